package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 获取副号信息返回信息
 */
public class RespSubphoneInfo implements Serializable {
	public RespResult result;
	public SubphoneInfo subPhoneinfo;

	public SubphoneInfo getSubPhoneinfo() {
		return subPhoneinfo;
	}

	@Override
	public String toString() {
		return "RespSubphoneInfo [result=" + result + ", subPhoneinfo=" + subPhoneinfo + "]";
	}
}
