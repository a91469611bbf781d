/*
 * Four public string constants: a last-apply key and a first-get key, each in a free and a regular
 * form.
 */
package com.dorvonor.numberportable.util;

public class ViceUtil {
	public static final String FREE_APPLY_LASTTIME="freeapplylastime";//上次免费申请副号时间
	public static final String FREE_GET_ALIASNUMBER_TIME="freegetime";//副号第一次获取时间
	public static final String APPLY_LASTTIME="applylastime";//上次申请副号时间
	public static final String GET_ALIASNUMBER_TIME="getime";//副号第一次获取时间
	
}
