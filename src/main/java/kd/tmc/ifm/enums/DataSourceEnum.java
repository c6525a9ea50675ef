/*
 * Holds one data source code, read through getValue as the string stored on the bill.
 */
package kd.tmc.ifm.enums;

/**
 * 利息单数据来源 (ifm_currentintbill datasource).
 */
public enum DataSourceEnum {
    HAND("hand");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
