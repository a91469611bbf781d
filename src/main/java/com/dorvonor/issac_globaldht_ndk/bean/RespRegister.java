package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 注册返回信息
 */
public class RespRegister implements Serializable {
	/**
	 * 反馈码
	 */
	public RespResult result;
	/**
	 * 鉴权码
	 */
	public String authcode;

	public RespResult getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "RespRegister [result=" + result + ", authcode=" + authcode + "]";
	}
}
