// Stand-in for the treasury base library's interest category enum; names equal the stored values.
package kd.tmc.fbp.common.enums;

public enum InterTypeEnum {
    normal, overdue, extend;

    public String getValue() {
        return name();
    }
}
