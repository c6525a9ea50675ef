package kd.tmc.ifm.enums;

/**
 * 收款单单据状态 (cas_recbill billstatus), walked back when a settled interest bill is cleared.
 */
public enum BillStatusEnum {
    SUBMIT("B"),
    AUDIT("C"),
    PAY("D");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
