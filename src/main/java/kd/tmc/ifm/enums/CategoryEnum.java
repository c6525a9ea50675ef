package kd.tmc.ifm.enums;

/**
 * 存款产品类别 (ifm_product category); HQCK is the demand deposit (活期).
 */
public enum CategoryEnum {
    HQCK("hqck");

    private final String value;

    CategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
