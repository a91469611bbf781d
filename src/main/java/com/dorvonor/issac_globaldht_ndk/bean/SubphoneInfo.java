package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 副号信息
 */
public class SubphoneInfo implements Serializable {
	public String subphone;
	/**
	 * 定时开机、关机时间 HHmm，未开启定时为 null
	 */
	public String ontime;
	public String offtime;
	/**
	 * 定时生效的星期，周一到周日各一位，如 "1111100"
	 */
	public String date;
	/**
	 * 状态：0 开机，1 关机，2 开机且不接电话，3 开机且不收短信，4 开机且都不收
	 */
	public String state;

	@Override
	public String toString() {
		return "SubphoneInfo [subphone=" + subphone + ", ontime=" + ontime
				+ ", offtime=" + offtime + ", date=" + date + ", state=" + state + "]";
	}
}
