// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent, jar not available):
// records each call in memory and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** Recorded calls, e.g. "onEvent 100001", "onResume UserGuideActivity". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		calls.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent " + eventId);
	}
}
