package kd.tmc.ifm.enums;

/**
 * 分期计息汇总单计息类型 (interesttype): HBFX for type "1", FX otherwise.
 */
public enum InterestSettleTypeEnum {
    HBFX("hbfx"),
    FX("fx");

    private final String value;

    InterestSettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
