package com.draderex.openability.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NomalUtil {

	/**
	 * 当前网络: 0 无网络, 1 WLAN 等非移动网络, 2 移动网络直连 (net 类接入点),
	 * 移动网络的 WAP 接入点: 21 cmwap, 22 uniwap, 23 3gwap, 24 ctwap.
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase(Locale.US);
		if (apn.startsWith("cmwap")) {
			return 21;
		} else if (apn.startsWith("uniwap")) {
			return 22;
		} else if (apn.startsWith("3gwap")) {
			return 23;
		} else if (apn.startsWith("ctwap")) {
			return 24;
		}
		return 2;
	}
}
