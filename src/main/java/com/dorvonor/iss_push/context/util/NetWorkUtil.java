/*
 * Reports whether the device currently has a usable active network, logging the result either way.
 */
package com.dorvonor.iss_push.context.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvonor.iss_push.util.LogUtil;

public class NetWorkUtil {

	public static boolean checkNet(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = con.getActiveNetworkInfo();
		boolean b = false;
		// With no active network the service returns null, so a device with no connection at all
		// returns false instead of throwing.
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			b = true;
			LogUtil.log(NetWorkUtil.class, "网络判断----网络可用");
		}else{
			LogUtil.log(NetWorkUtil.class, "网络判断----网络不可用");
		}
		return b;
	}
}
