package com.dorvonor.issac_globaldht_ndk.bean;

/**
 * 版本检测上报的终端信息
 */
public class DeviceInfo {
	public String phonenumber;
	public String imei;
	/**
	 * 机型
	 */
	public String type;
}
