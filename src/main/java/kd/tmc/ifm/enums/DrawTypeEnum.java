/*
 * Holds one draw type code, read through getValue for comparison with stored values.
 */
package kd.tmc.ifm.enums;

/**
 * 贷款提款类型 (drawtype).
 */
public enum DrawTypeEnum {
    DRAWING("drawing");

    private final String value;

    DrawTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
