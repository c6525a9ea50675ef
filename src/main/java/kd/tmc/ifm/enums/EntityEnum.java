package kd.tmc.ifm.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * Downstream bills named in messages; the name reads as "%s单据".
 */
public enum EntityEnum {
    CAS_PAYBILL("cas_paybill", new MultiLangEnumBridge("付款", "EntityEnum_0", "tmc-ifm-common"));

    private final String value;

    private final MultiLangEnumBridge bridge;

    EntityEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns "" for an entity not listed here.
     */
    public static String getName(String entityNumber) {
        for (EntityEnum entity : values()) {
            if (entity.value.equals(entityNumber)) {
                return entity.bridge.loadKDString();
            }
        }
        return "";
    }
}
