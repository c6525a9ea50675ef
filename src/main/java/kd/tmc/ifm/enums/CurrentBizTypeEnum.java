/*
 * Maps the two interest bill business types to their stored codes. isPreInt tests a raw code and
 * gives false for null or any other code.
 */
package kd.tmc.ifm.enums;

/**
 * 存款利息单业务类型 (ifm_currentintbill biztype).
 */
public enum CurrentBizTypeEnum {
    PREINT("preint"),
    CURRENTINT("currentint");

    private final String value;

    CurrentBizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isPreInt(String bizType) {
        return PREINT.value.equals(bizType);
    }
}
