// Stand-in for the treasury base library's bank payment status detail bean; only the members this module calls.
package kd.tmc.fbp.service.ebservice.bean;

public class SyncStatusDetail {
    private Long payBillEntryId;

    /** Not kept: nothing here reads it back. */
    public void setBankDetailSeqId(String bankDetailSeqId) {
    }

    public Long getPayBillEntryId() {
        return payBillEntryId;
    }

    public void setPayBillEntryId(Long payBillEntryId) {
        this.payBillEntryId = payBillEntryId;
    }
}
