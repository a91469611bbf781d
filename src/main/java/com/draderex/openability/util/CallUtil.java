/*
 * Static wrappers over the SharePreManager singleton that do nothing when the key is empty or the
 * context is null. updateTime and getList act only on the three last-time keys and ignore any
 * other key.
 */
package com.draderex.openability.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class CallUtil {
	
	/**
	 * Adds one to the int counter stored under the key, starting from 0 when the key is absent.
	 */
	public static void increaseCall(Context ctx, String key) {
		if (!TextUtils.isEmpty(key) && ctx != null) {
			SharePreManager.getInstance(ctx).increaseValue(key);
		}
	}
	
	/**
	 * Returns false when the arguments are missing, even though SharePreManager itself returns
	 * true for a key that was never stored.
	 */
	public static boolean isNeedUpdate(Context ctx, String key) {
		if (!TextUtils.isEmpty(key) && ctx != null) {
			return SharePreManager.getInstance(ctx).isNeedUpdate(key);
		}
		return false;
	}

	public static void updateTime(Context ctx, String key) {
		if (!TextUtils.isEmpty(key) && ctx != null) {
			if (key.equals(SharePreManager.KV_LAST_TIME_KEY)) {
				SharePreManager.getInstance(ctx).updateKv();
			} else if (key.equals(SharePreManager.YZNL_LAST_TIME_KEY)) {
				SharePreManager.getInstance(ctx).updateYznl();
			} else if (key.equals(SharePreManager.SMSFILTER_LAST_TIME_KEY)) {
				SharePreManager.getInstance(ctx).updateSmsFilter();
			}
		}
	}

	/**
	 * Returns null for a missing argument or an unknown key. For a known key it returns a list
	 * that is empty when all of its counters are 0.
	 */
	public static List<HashMap<String, String>> getList(Context ctx, String key) {
		List<HashMap<String, String>> list = null;
		if (!TextUtils.isEmpty(key) && ctx != null) {
			if (key.equals(SharePreManager.KV_LAST_TIME_KEY)) {
				list = SharePreManager.getInstance(ctx).getKvClick();
			} else if (key.equals(SharePreManager.YZNL_LAST_TIME_KEY)) {
				list = SharePreManager.getInstance(ctx).getYznlClick();
			} else if (key.equals(SharePreManager.SMSFILTER_LAST_TIME_KEY)) {
				list = SharePreManager.getInstance(ctx).getSmsFilterClick();
			}
		}
		return list;
	}
}
