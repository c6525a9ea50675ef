// Stand-in for the treasury base library's bank payment status detail bean; only the members this module calls.
package kd.tmc.fbp.service.ebservice.bean;

public class SyncStatusDetail {
    private Long payBillEntryId;
    private String bankDetailSeqId;

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public Long getPayBillEntryId() {
        return payBillEntryId;
    }

    public void setPayBillEntryId(Long payBillEntryId) {
        this.payBillEntryId = payBillEntryId;
    }
}
