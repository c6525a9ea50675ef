/*
 * Lists the three deduction type codes. Each is* check compares a raw code with one constant, so
 * null or an unknown code makes all three return false.
 */
package kd.tmc.ifm.enums;

/**
 * 结算中心扣款单扣款类型 (deductiontype).
 */
public enum DeductionTypeEnum {
    DEDUCTION("deduction"),
    AGENT_DEDUCTION("agentdeduction"),
    CENTER_AGENT("centeragent");

    private final String value;

    DeductionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isDeduction(String type) {
        return DEDUCTION.value.equals(type);
    }

    public static boolean isAgentDeduction(String type) {
        return AGENT_DEDUCTION.value.equals(type);
    }

    public static boolean isCenterAgent(String type) {
        return CENTER_AGENT.value.equals(type);
    }
}
