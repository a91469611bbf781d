/*
 * Holds the reply to a user-information request: a RespResult status plus a list of SubphoneList
 * entries, exposed as public fields with getters and setters. subPhoneList starts as an empty list
 * rather than null, and toString prints both fields.
 */
package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取用户信息返回信息
 */
public class RespUserInfo implements Serializable {
	/**
	 * 反馈码
	 */
	public RespResult result;
	/**
	 * 用户信息
	 */
	public ArrayList<SubphoneList> subPhoneList = new ArrayList<SubphoneList>(0);

	public RespResult getResult() {
		return result;
	}

	public void setResult(RespResult result) {
		this.result = result;
	}

	public ArrayList<SubphoneList> getSubPhoneList() {
		return subPhoneList;
	}

	public void setSubPhoneList(ArrayList<SubphoneList> subPhoneList) {
		this.subPhoneList = subPhoneList;
	}

	@Override
	public String toString() {
		return "RespUserInfo [result=" + result + ", subPhoneList="
				+ subPhoneList + "]";
	}

}
