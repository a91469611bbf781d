package com.dorvonor.numberportable.contacts.utils;

import android.util.Log;

/**
 * 联系人模块的调试日志
 */
public class ContactLog {

	private static final String TAG = "contact";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
