/*
 * Holds the two contract status codes, compared with stored values through getValue.
 */
package kd.tmc.ifm.enums;

/**
 * 贷款合同状态 (contractstatus).
 */
public enum LoanContractStatusEnum {
    EXECUTING("executing"),
    REGISTERED("registered");

    private final String value;

    LoanContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
