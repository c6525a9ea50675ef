package kd.tmc.ifm.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 交易明细交易类型 (ifm_transdetail biztype). Each type lists the "pay_"/"rec_" + trans type keys
 * (see TransTypeEnum) it covers; any other key is an ordinary transaction (PT).
 */
public enum TradeTypeEnum {
    PT("pt"),
    DF("df", "pay_1", "pay_14"),
    NZ("nz", "pay_2", "rec_2", "rec_4"),
    XB("xb", "pay_3", "rec_3"),
    SH("sh", "pay_5", "rec_5"),
    KK("kk", "pay_6", "pay_10"),
    DK("dk", "rec_7", "rec_8"),
    JX("jx", "pay_9"),
    DQ("dq", "pay_11", "rec_11", "pay_12", "rec_12", "rec_15");

    private final String detailType;

    private final List<String> keys;

    TradeTypeEnum(String detailType, String... keys) {
        this.detailType = detailType;
        this.keys = Arrays.asList(keys);
    }

    public String getDetailType() {
        return detailType;
    }

    public static String translate(String key) {
        for (TradeTypeEnum type : values()) {
            if (type.keys.contains(key)) {
                return type.detailType;
            }
        }
        return PT.detailType;
    }
}
