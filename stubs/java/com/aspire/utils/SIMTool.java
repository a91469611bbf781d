// Stand-in for com.aspire.utils.SIMTool (dual-SIM helper jar, not available): hands on to
// Android's TelephonyManager. A phone with one slot has no second card.
package com.aspire.utils;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SIMTool {

	public static boolean isDualSIM(TelephonyManager tm) {
		return tm.getPhoneCount() > 1;
	}

	/**
	 * @param second false for the first slot, true for the second
	 * @return the card's IMSI, or null when there is none
	 */
	public static String getIMSI(boolean second, TelephonyManager tm) {
		if (!second) {
			return tm.getSubscriberId();
		}
		if (!isDualSIM(tm)) {
			return null;
		}
		try {
			Method m = TelephonyManager.class.getMethod("getSubscriberId", int.class);
			return (String) m.invoke(tm, 1);
		} catch (Exception e) {
			return null;
		}
	}
}
