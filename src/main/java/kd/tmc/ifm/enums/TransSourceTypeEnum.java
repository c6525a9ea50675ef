/*
 * Recognises one source-bill type, the pay acceptance bill, by exact match of its entity code, so
 * null or any other code gives false.
 */
package kd.tmc.ifm.enums;

/**
 * 交易处理单源单类型 (sourcebilltype).
 */
public enum TransSourceTypeEnum {
    IFM_PAYACCEPTANCEBILL("ifm_payacceptancebill");

    private final String value;

    TransSourceTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isIfmPayacceptancebill(String sourceBillType) {
        return IFM_PAYACCEPTANCEBILL.value.equals(sourceBillType);
    }
}
