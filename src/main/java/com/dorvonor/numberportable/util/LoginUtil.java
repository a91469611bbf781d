package com.dorvonor.numberportable.util;

import android.content.Context;

/**
 * 登录相关的存储
 */
public class LoginUtil {

	private static final String LOGIN_NAME = "login";

	/** 是否第一次安装 */
	public static boolean getInstallFirst(Context context) {
		return context.getSharedPreferences(LOGIN_NAME, Context.MODE_PRIVATE)
				.getBoolean("installFirst", true);
	}

	public static void saveInstallFirst(Context context, boolean first) {
		context.getSharedPreferences(LOGIN_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("installFirst", first).commit();
	}
}
