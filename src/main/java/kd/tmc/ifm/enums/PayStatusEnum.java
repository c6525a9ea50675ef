/*
 * Holds the one payment-status code of a deduction entry, which getValue returns as the stored
 * string.
 */
package kd.tmc.ifm.enums;

/**
 * 结算中心扣款单分录支付状态 (paystatus).
 */
public enum PayStatusEnum {
    SUCCEED("succeed");

    private final String value;

    PayStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
