package com.dorvonor.numberportable.util;

import android.os.Build;

import java.util.HashMap;

/**
 * 全局数据：联系人号码表、副号默认号码表、当前显示的副号等
 */
public class GlobalData {

	public final static String VERSION_SDK = Build.VERSION.SDK;

	/** 是否已取得读写短信的权限 */
	public static boolean HaveSmsPermission = false;

	/** 当前接入点是否为 cmwap */
	public static boolean isCmWap = false;

	/** 号码 -> {联系人id, 姓名, 头像id, 拼音} */
	public static HashMap<String, Object[]> contactsIdNumberMap = new HashMap<String, Object[]>();

	/** 号码 -> 默认外呼号码 */
	private static HashMap<String, String> viceDefaultNumberMap = new HashMap<String, String>();

	private static String showNumber;

	public static HashMap<String, Object[]> getContactsIdNumberMap() {
		return contactsIdNumberMap;
	}

	public static HashMap<String, String> getViceDefaultNumberMap() {
		return viceDefaultNumberMap;
	}

	public static void setViceDefaultNumberMap(HashMap<String, String> map) {
		viceDefaultNumberMap = map;
	}

	public static String getShowNumber() {
		return showNumber;
	}

	public static void setShowNumber(String number) {
		showNumber = number;
	}

	/**
	 * 号码按分组加副号前缀：callingId 为 1-3 时为 "12583" + callingId + 号码，"0" 或其他为原号码
	 */
	public static String getVicePre(String callingId, String number) {
		String num = ContactUtil.getNumber(number);
		if ("1".equals(callingId) || "2".equals(callingId) || "3".equals(callingId)) {
			return "12583" + callingId + num;
		}
		return num;
	}
}
