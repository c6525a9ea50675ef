// Stand-in for the treasury base library's bill status enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C"), BEING("D");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isAudit(String billStatus) {
        return AUDIT.value.equals(billStatus);
    }
}
