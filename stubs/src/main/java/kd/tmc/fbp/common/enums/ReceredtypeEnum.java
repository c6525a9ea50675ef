// Stand-in for the treasury base library's transaction detail receipt-record type enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum ReceredtypeEnum {
    ACCOUNTED("accounted"), Pending("pending");

    private final String value;

    ReceredtypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
