package com.dorvonor.numberportable.util;

import android.util.Log;

/**
 * 调试日志
 */
public class Debug {

	private static final String TAG = "numberportable";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Throwable e) {
		Log.d(TAG, String.valueOf(e), e);
	}

	public static void d(Class<?> cls, Exception e) {
		Log.d(cls.getSimpleName(), String.valueOf(e), e);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
