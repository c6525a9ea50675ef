package kd.tmc.ifm.enums;

/**
 * 预提单操作类型 (biztype): a pre-interest bill or its reverse bill.
 */
public enum PreIntOperateTypeEnum {
    PREINT("preint"),
    REVERSEINT("reversepreint");

    private final String value;

    PreIntOperateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
