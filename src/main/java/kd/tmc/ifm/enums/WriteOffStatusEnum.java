/*
 * Maps write-off status values to localized names. getName(String) scans the four constants and
 * returns the first matching name, or null when nothing matches.
 */
package kd.tmc.ifm.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum WriteOffStatusEnum {
	/**
	 * 已冲销
	 */
	WRITEOFF(new MultiLangEnumBridge("已冲销","WriteOffStatusEnum_0","tmc-ifm-common"),"writeoff"),

	/**
	 * 未冲销
	 */
	NO_WRITEOFF(new MultiLangEnumBridge("未冲销","WriteOffStatusEnum_1","tmc-ifm-common"),"no_writeoff"),

	/**
	 * 部分冲销
	 */
	PART_WRITEOFF(new MultiLangEnumBridge("部分冲销","WriteOffStatusEnum_2","tmc-ifm-common"),"part_writeoff"),

	/**
	 * 红字冲销
	 */
	RED_WRITEOFF(new MultiLangEnumBridge("红字冲销","WriteOffStatusEnum_3","tmc-ifm-common"),"red_writeoff");

	private MultiLangEnumBridge bridge;
	
	private String value;
	
	/**
	 * Takes the bridge first and the value second, the reverse order of TransTypeEnum's
	 * constructor.
	 */
	WriteOffStatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}
	
	public String getName() {
		return bridge.loadKDString();
	}

	public String getValue() {
		return value;
	}

	public static String getName(String value) {
		String name = null;
		for (WriteOffStatusEnum status : WriteOffStatusEnum.values()) {
			// The constant's value is the receiver of equals, so a null argument finds no match
			// and yields null instead of throwing.
			if(status.getValue().equals(value)) {
				name = status.getName();
				break;
			}
		}
		return name;
	}
}
