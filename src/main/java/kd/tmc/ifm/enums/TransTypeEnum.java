/*
 * Maps transaction-type codes to localized display names and lets callers test a raw code against
 * one type or a group of types. Each constant pairs a string code with a MultiLangEnumBridge.
 * getName(String) scans the constants for a code and resolves its text. The isXxx predicates
 * compare a value with one constant's code, and the grouped predicates OR several of them
 * together.
 */
package kd.tmc.ifm.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum TransTypeEnum {
    INNER_AGENT_PAY	("1", new MultiLangEnumBridge("内部代付",  "TransTypeEnum_0" , "tmc-ifm-common") ) ,
    INNER_TRANSFER ( "2", new MultiLangEnumBridge("内部转账" ,"TransTypeEnum_1", "tmc-ifm-common") )   ,
    INNER_FUND_TRANSFER("3", new MultiLangEnumBridge("资金下拨", "TransTypeEnum_2", "tmc-ifm-common") ),
    /**
     * Resource keys do not follow the codes (code "6" uses key _15, code "15" uses key _16), so
     * neither can be derived from the other.
     */
    INNER_DEDUCTION("6", new MultiLangEnumBridge("内部扣款","TransTypeEnum_15" , "tmc-ifm-common") ),
    LOAN_REGAIN("7", new MultiLangEnumBridge("贷款收回", "TransTypeEnum_7", "tmc-ifm-common")),
    LOAN_INTEREST("8", new MultiLangEnumBridge("贷款结息", "TransTypeEnum_8", "tmc-ifm-common")),
    CURRENT_INTEREST("9", new MultiLangEnumBridge("存款结息", "TransTypeEnum_9", "tmc-ifm-common")),

    INNER_FUND_RECEIVE("4", new MultiLangEnumBridge("内部收款", "TransTypeEnum_3", "tmc-ifm-common")),
    INNER_FUND_COLLECTION("5", new MultiLangEnumBridge("资金上划","TransTypeEnum_5" , "tmc-ifm-common") ),

    @Deprecated
    BANK_DEDUCTION("10", new MultiLangEnumBridge("银行扣款","TransTypeEnum_10" , "tmc-ifm-common") ),
    DEPOSIT("11", new MultiLangEnumBridge("活转定", "TransTypeEnum_11", "tmc-ifm-common") ),
    RELEASE("12", new MultiLangEnumBridge("定转活", "TransTypeEnum_12", "tmc-ifm-common") ),
    REVENUE("15", new MultiLangEnumBridge("定期收益", "TransTypeEnum_16", "tmc-ifm-common") ),
    LINKAGE_PAY	("14", new MultiLangEnumBridge("联动支付",  "TransTypeEnum_14" , "tmc-ifm-common") ) ,
    ;

    private String value;

    private MultiLangEnumBridge bridge = null;

    TransTypeEnum(String value,MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }


    /**
     * Linear scan over all constants that returns null when no code matches, including for a null
     * argument, because the constant's code is the receiver of equals. For example "3" yields the
     * name of INNER_FUND_TRANSFER.
     */
    public static String getName(String value) {
        return Arrays.stream(TransTypeEnum.values()).filter(t -> t.value.equals(value)).map(TransTypeEnum::getName).findFirst().orElse(null);
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * As in every single-type check, the constant's code is the receiver of equals, so null or a
     * non-String such as Integer 1 gives false rather than an exception.
     */
    public static boolean isAgentPay(Object value) {
        return INNER_AGENT_PAY.getValue().equals(value);
    }
    
    public static boolean isBankDeduction(Object value) {
        return BANK_DEDUCTION.getValue().equals(value);
    }

    public static boolean isLinkagePAY(Object value) {
        return LINKAGE_PAY.getValue().equals(value);
    }

    public static boolean isInnerTransfer(Object value) {
        return INNER_TRANSFER.getValue().equals(value);
    }

    public static boolean isInnerFundTransfer(Object value) {
        return INNER_FUND_TRANSFER.getValue().equals(value);
    }

    public static boolean isInnerFundCollection(Object value) {
        return INNER_FUND_COLLECTION.getValue().equals(value);
    }

    public static boolean isRelease(Object value) {
        return RELEASE.getValue().equals(value);
    }

    public static boolean isDeposit(Object value) {
        return DEPOSIT.getValue().equals(value);
    }

    public static boolean isInnerDeduction(Object value) {
        return INNER_DEDUCTION.getValue().equals(value);
    }
    public static boolean isLoanRegain(Object value) {
        return LOAN_REGAIN.getValue().equals(value);
    }
    public static boolean isLoanInterest(Object value) {
        return LOAN_INTEREST.getValue().equals(value);
    }



    /**
     * True for codes 3, 2, 12, 11, 6, 7 and 8. For example "7" matches through isLoanRegain, while
     * "1" and "14" give false.
     */
    public static boolean isAutoPayType(String transType) {
        return   isInnerFundTransfer(transType) || isInnerTransfer(transType) || isRelease(transType) || isDeposit(transType) ||
                isInnerDeduction(transType)  || isLoanRegain(transType)  || isLoanInterest(transType);
    }

    /**
     * True for codes 1, 2, 6 and 14. Codes 2 and 6 also belong to the auto-pay group, so the
     * groups overlap.
     */
    public static boolean isInnerPayType(String  transType){
        return isAgentPay(transType)||isInnerTransfer(transType) || isInnerDeduction(transType) || isLinkagePAY(transType);
    }

    /**
     * True only for codes 1 and 3.
     */
    public static boolean isBookJournalType(String transType) {
        return isAgentPay(transType)||isInnerFundTransfer(transType);
    }


}
