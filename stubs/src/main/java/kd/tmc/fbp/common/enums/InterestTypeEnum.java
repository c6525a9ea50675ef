// Stand-in for the treasury base library's fixed/floating interest type enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum InterestTypeEnum {
    FIXED("fixed"), FLOAT("float");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isFixed(String interestType) {
        return FIXED.value.equals(interestType);
    }

    public static boolean isFloat(String interestType) {
        return FLOAT.value.equals(interestType);
    }
}
