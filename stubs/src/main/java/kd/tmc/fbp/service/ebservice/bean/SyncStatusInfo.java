// Stand-in for the treasury base library's bank payment status bean; only the members this module calls.
package kd.tmc.fbp.service.ebservice.bean;

import java.util.List;

public class SyncStatusInfo {
    private Long bankBillId;
    private String batchSeqId;
    private List<SyncStatusDetail> detailList;

    public Long getBankBillId() {
        return bankBillId;
    }

    public void setBankBillId(Long bankBillId) {
        this.bankBillId = bankBillId;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    /** Not kept: nothing here reads it back. */
    public void setBankPayStatus(String bankPayStatus) {
    }

    public List<SyncStatusDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<SyncStatusDetail> detailList) {
        this.detailList = detailList;
    }

    /** Not kept: nothing here reads it back. */
    public void setPayBillId(Long payBillId) {
    }
}
