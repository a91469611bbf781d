package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 配置更新返回信息：dataver 为服务器当前的配置数据版本
 */
public class RespConfUpdate implements Serializable {
	public RespResult result;
	public String dataver;

	@Override
	public String toString() {
		return "RespConfUpdate [result=" + result + ", dataver=" + dataver + "]";
	}
}
