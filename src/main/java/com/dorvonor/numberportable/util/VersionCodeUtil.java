/*
 * Copies the configured versionCode into the "data" SharedPreferences and reads it back.
 */
package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取版本号工具
 */
public class VersionCodeUtil {
	public static void saveVersionCode(Context ctx) {
		SharedPreferences sharedata = ctx.getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		try {
			editor.putString("versionCode",
					ConfigUtil.getValue(ctx, "versionCode"));
		} catch (Exception e) {
			Debug.e(e);
		}
		// Runs even when the config read failed, which keeps the previously stored value.
		editor.commit();
	}

	public static String getVersionCode(Context ctx) {
		SharedPreferences sharedata = ctx.getSharedPreferences("data", 0);
		// Returns "0+" until a value has been saved.
		String versionCode = sharedata.getString("versionCode", "0+");
		return versionCode;
	}
}
