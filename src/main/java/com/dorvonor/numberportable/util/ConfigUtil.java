package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data 配置值
 */
public class ConfigUtil {

	/**
	 * @return 配置值的文本，没有该项时为 null
	 */
	public static String getValue(Context context, String key) throws NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		if (info.metaData == null || info.metaData.get(key) == null) {
			return null;
		}
		return String.valueOf(info.metaData.get(key));
	}
}
