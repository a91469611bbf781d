package com.dorvonor.numberportable.provider;

import android.content.Context;

import com.dorvonor.numberportable.bean.ViceNumberInfo;

import java.util.ArrayList;

/**
 * 本机可用的号码及其名称：主号（CallingID "0"，名称“主号”）在前，之后是已开通的副号
 */
public class NumberNameProvider {

	public static ArrayList<ViceNumberInfo> query(Context context) {
		return ViceNumberProvider.getNumbers(context, false);
	}

	/**
	 * @return 该号码的名称，找不到时返回 defaultName
	 */
	public static String queryNameByNumber(Context context, String number, String defaultName) {
		for (ViceNumberInfo info : query(context)) {
			if (info.Number != null && info.Number.equals(number)) {
				return info.NickName;
			}
		}
		return defaultName;
	}
}
