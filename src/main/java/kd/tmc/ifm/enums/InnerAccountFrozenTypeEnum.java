package kd.tmc.ifm.enums;

/**
 * 内部账户冻结类型 (ifm_accountfrozen frozentype).
 */
public enum InnerAccountFrozenTypeEnum {
    ACCOUNT_FROZEN("accountfrozen"),
    ACCOUNT_THAW("accountthaw"),
    AMOUNT_FROZEN("amountfrozen"),
    AMOUNT_THAW("amountthaw"),
    /**
     * Any other or missing type; callers switch on the result, so it is never null.
     */
    UNKNOWN("");

    private final String value;

    InnerAccountFrozenTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static InnerAccountFrozenTypeEnum getByValue(String value) {
        for (InnerAccountFrozenTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
