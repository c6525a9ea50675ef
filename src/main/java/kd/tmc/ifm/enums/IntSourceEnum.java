package kd.tmc.ifm.enums;

/**
 * 银行计息余额来源: the bank journal (cas_accountbalance) or, otherwise, the bank balance (bei_bankbalance).
 */
public enum IntSourceEnum {
    BANKJOURNAL("bankjournal");

    private final String value;

    IntSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
