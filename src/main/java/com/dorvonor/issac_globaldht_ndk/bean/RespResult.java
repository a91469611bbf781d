package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 接口反馈码：id 为 "0000" 表示成功（版本接口为 "1"），msg 为说明
 */
public class RespResult implements Serializable {
	public String id;
	public String msg;

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "RespResult [id=" + id + ", msg=" + msg + "]";
	}
}
