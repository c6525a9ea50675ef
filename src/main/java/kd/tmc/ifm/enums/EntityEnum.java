package kd.tmc.ifm.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * Downstream bills named in messages; the name reads as "%s单据".
 */
public enum EntityEnum {
    CAS_PAYBILL("cas_paybill", new MultiLangEnumBridge("付款", "EntityEnum_0", "tmc-ifm-common")),
    CAS_RECBILL("cas_recbill", new MultiLangEnumBridge("收款", "EntityEnum_1", "tmc-ifm-common")),
    IFM_TRANSHANDLEBILL("ifm_transhandlebill", new MultiLangEnumBridge("付款交易处理", "EntityEnum_2", "tmc-ifm-common")),
    IFM_RECTRANSBILL("ifm_rectransbill", new MultiLangEnumBridge("收款交易处理", "EntityEnum_3", "tmc-ifm-common"));

    private final String value;

    private final MultiLangEnumBridge bridge;

    EntityEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Returns "" for an entity not listed here.
     */
    public static String getName(String entityNumber) {
        for (EntityEnum entity : values()) {
            if (entity.value.equals(entityNumber)) {
                return entity.getName();
            }
        }
        return "";
    }
}
