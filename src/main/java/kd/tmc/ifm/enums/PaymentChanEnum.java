package kd.tmc.ifm.enums;

/**
 * 支付渠道 (paymentchannel); BEI is the bank-enterprise interface.
 */
public enum PaymentChanEnum {
    BEI("bei");

    private final String value;

    PaymentChanEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
