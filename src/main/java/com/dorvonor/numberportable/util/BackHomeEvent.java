package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 版本记录：当前安装的版本与上次退出时保存的版本，用于判断是否升级
 */
public class BackHomeEvent {

	private static BackHomeEvent instance;

	public static synchronized BackHomeEvent getInstance() {
		if (instance == null) {
			instance = new BackHomeEvent();
		}
		return instance;
	}

	/** 当前安装的版本名 */
	public String getNowVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Debug.e(e);
			return null;
		}
	}

	/** 保存过的版本名，未保存时为 "0" */
	public String getXMLVersion(Context context) {
		return context.getSharedPreferences("version", Context.MODE_PRIVATE).getString("xmlVersion", "0");
	}

	public void saveXMLVersion(Context context, String version) {
		context.getSharedPreferences("version", Context.MODE_PRIVATE).edit()
				.putString("xmlVersion", version).commit();
	}
}
