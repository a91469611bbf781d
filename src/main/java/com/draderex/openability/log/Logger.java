package com.draderex.openability.log;

import android.util.Log;

/**
 * 能力平台 SDK 的日志.
 */
public class Logger {

	private static final String TAG = "openability";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
