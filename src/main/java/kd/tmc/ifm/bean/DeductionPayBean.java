package kd.tmc.ifm.bean;

/**
 * One paid entry of a settlement-centre deduction (ifm_deduction) to confirm.
 */
public class DeductionPayBean {
    private Long billId;
    private Long entryRowId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getEntryRowId() {
        return entryRowId;
    }

    public void setEntryRowId(Long entryRowId) {
        this.entryRowId = entryRowId;
    }
}
