package kd.tmc.ifm.enums;

/**
 * 预提方式 (settlement-centre setting preintway). REDWRITEOFF reverses earlier pre-interest bills;
 * CEBTF starts a pre-interest run after the later of the last pre-interest and the last settled interest.
 */
public enum PreIntWayEnum {
    REDWRITEOFF("redwriteoff"),
    CEBTF("cebtf");

    private final String value;

    PreIntWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isRedWriteOffParam(String preIntWay) {
        return REDWRITEOFF.value.equals(preIntWay);
    }
}
