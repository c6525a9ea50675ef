package kd.tmc.ifm.enums;

/**
 * 计息对象利率类型 (ifm_intobject interesttype): which of the product's rates apply.
 */
public enum IntObjectInterestTypeEnum {
    /**
     * The rate in force on the interest start date, for the whole period.
     */
    ENABLEDATE("enabledate"),
    /**
     * The first rate effective on or after the begin date of the run.
     */
    THISDRAWDATE("thisdrawdate"),
    /**
     * Every rate of the product, each from its effective date.
     */
    SUBSECTION("subsection");

    private final String value;

    IntObjectInterestTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown or missing type.
     */
    public static IntObjectInterestTypeEnum getByValue(String value) {
        for (IntObjectInterestTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
