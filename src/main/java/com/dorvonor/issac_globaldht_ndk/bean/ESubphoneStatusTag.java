package com.dorvonor.issac_globaldht_ndk.bean;

/**
 * 副号各开关的状态，getValue() 为发给服务器的值
 */
public enum ESubphoneStatusTag {
	subphone_state_on(0), subphone_state_off(1);

	private final int value;

	ESubphoneStatusTag(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
