// Stand-in for the treasury base library's rate float sign enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum RateSignEnum {
    SUBTRACT("subtract");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
