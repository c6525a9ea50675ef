/*
 * Maps the three business types of an interest object to their codes. With no getter, callers test
 * a raw code through the is* methods, each false for null or other codes.
 */
package kd.tmc.ifm.enums;

/**
 * 计息对象业务类型 (ifm_intobject biztype).
 */
public enum IntObjectTypeEnum {
    INTERNAL("internal"),
    BANK("bank"),
    EXTERNAL("external");

    private final String value;

    IntObjectTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isInternalIntObject(String bizType) {
        return INTERNAL.value.equals(bizType);
    }

    public static boolean isBankIntObject(String bizType) {
        return BANK.value.equals(bizType);
    }

    public static boolean isExtIntObject(String bizType) {
        return EXTERNAL.value.equals(bizType);
    }
}
