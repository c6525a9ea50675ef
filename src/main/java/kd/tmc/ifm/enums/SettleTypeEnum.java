package kd.tmc.ifm.enums;

/**
 * 利息结算类型 (inttype); JX is 结息.
 */
public enum SettleTypeEnum {
    JX("jx");

    private final String value;

    SettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
