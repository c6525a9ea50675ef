// Stand-in for the treasury base library's rounding rule enum: give rounds down, carry up, round half up.
package kd.tmc.fbp.common.enums;

public enum RoundRuleEnum {
    give, carry, round;

    public String getValue() {
        return name();
    }
}
