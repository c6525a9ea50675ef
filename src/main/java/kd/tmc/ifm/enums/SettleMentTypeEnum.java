/*
 * Classifies a settlement-type code as business or bank through two static checks, with no getter
 * for the code itself.
 */
package kd.tmc.ifm.enums;

/**
 * 结算方式类别 (bd_settlementtype settlementtype).
 */
public enum SettleMentTypeEnum {
    BUSINESS("business"),
    BANK("bank");

    private final String value;

    SettleMentTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Null or any other code makes both checks false, so a code can be neither business nor bank.
     */
    public static boolean isBusiness(String settlementType) {
        return BUSINESS.value.equals(settlementType);
    }

    public static boolean isBank(String settlementType) {
        return BANK.value.equals(settlementType);
    }
}
