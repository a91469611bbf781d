package com.dorvonor.numberportable.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 当前接入点为 cmwap 时切换到同一运营商的 cmnet 接入点
 */
public class CMWAP2CMNETUtil {

	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

	public static void cMWAP2CMNET(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String apn = APNUtil.getCurrentAPNFromSetting(resolver);
		if (apn == null || !apn.equalsIgnoreCase("cmwap")) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(APN_URI, new String[] { "_id" }, "apn=?", new String[] { "cmnet" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("apn_id", cursor.getLong(0));
				resolver.update(APNUtil.PREFERRED_APN_URI, values, null, null);
				GlobalData.isCmWap = false;
			}
		} catch (Exception e) {
			// 系统不允许应用改接入点时保持原样
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
