/*
 * Lists the four release-type codes, each stored as its own constant name; isAgreeon tests a
 * stored code against agreeon's value.
 */
package kd.tmc.ifm.enums;

/**
 * 解活类型 (releasetype); the codes equal the constant names.
 */
public enum ReleaseTypeEnum {
    temporary("temporary"),
    inadvance("inadvance"),
    expire("expire"),
    agreeon("agreeon");

    private final String value;

    ReleaseTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares by value, so a null or differently cased code gives false rather than throwing.
     */
    public static boolean isAgreeon(String releaseType) {
        return agreeon.value.equals(releaseType);
    }
}
