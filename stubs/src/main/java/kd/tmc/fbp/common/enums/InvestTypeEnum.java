// Stand-in for the treasury base library's deposit variety type enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum InvestTypeEnum {
    NOTICE("notice"), FIXED("fixed");

    private final String value;

    InvestTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isNotice(String investType) {
        return NOTICE.value.equals(investType);
    }

    public static boolean isFixed(String investType) {
        return FIXED.value.equals(investType);
    }
}
