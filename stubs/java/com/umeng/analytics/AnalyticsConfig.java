// Stand-in for Umeng analytics (com.umeng.analytics.AnalyticsConfig, jar not available):
// keeps the channel set by the app and sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	private static String channel;

	public static void setChannel(String c) {
		channel = c;
		MobclickAgent.calls.add("setChannel " + c);
	}
}
