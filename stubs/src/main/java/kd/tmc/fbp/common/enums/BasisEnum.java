// Stand-in for the treasury base library's interest basis enum; names equal the stored values.
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    Actual_365, Actual_360, Actual_Actual;

    /** The constant named by the stored value, or null when the value is empty or unknown. */
    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (basis.name().equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
