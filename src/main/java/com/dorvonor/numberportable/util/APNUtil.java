package com.dorvonor.numberportable.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * 读取系统设置中当前的接入点
 */
public class APNUtil {

	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * @return 当前接入点名称（如 cmwap、cmnet），读不到时为 null
	 */
	public static String getCurrentAPNFromSetting(ContentResolver resolver) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(PREFERRED_APN_URI, new String[] { "apn" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// 无权读取接入点时当作未知
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
