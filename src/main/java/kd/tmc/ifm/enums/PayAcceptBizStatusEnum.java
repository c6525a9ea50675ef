/*
 * Holds the two business-status codes of a pay acceptance bill, each constant carrying the stored
 * lowercase code that getValue returns.
 */
package kd.tmc.ifm.enums;

/**
 * 内部结算受理单业务状态 (ifm_payacceptancebill bizstatus).
 */
public enum PayAcceptBizStatusEnum {
    ACCEPTED("accepted"),
    PAID("paid");

    private final String value;

    PayAcceptBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
