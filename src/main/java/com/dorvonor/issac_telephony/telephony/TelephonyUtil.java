/*
 * Reads device details: phone number, IMEI and IMSI from TelephonyManager, model, maker and
 * Android version from Build, and screen size from the activity's display. It also maps a few IMSI
 * prefixes to a fixed carrier name and collects label, icon, package name and version data for an
 * installed package or a package archive file. The methods hold no state and need only the Context
 * or Activity passed in.
 */
package com.dorvonor.issac_telephony.telephony;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Build.VERSION;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机电话工具类<br/>
 * 1. 得到手机号<br/>
 * 2. 得到手机类型，即型号<br/>
 * 3. 得到手机生产商<br/>
 * 4. 得到手机SDK版本<br/>
 * 5. 得到手机安卓版本<br/>
 * 6. 获取手机IMEI，即设备ID<br/>
 * 7. 获取手机IMSI，即手机卡识别码<br/>
 * 8. 获取手机服务商信息：根据IMSI号即可查询<br/>
 * 9. 获取手机分辨率<br/>
 * 10.获得安装的某个apk的信息<br/>
 * 11.获得某个未安装的apk的信息<br/>
 */
public class TelephonyUtil {
	// 包信息Map的键
	public static String APPLICATION_LABEL = "application_label";
	/**
	 * These public static strings are the keys of the maps built by getInstallAPKInfo and
	 * getUninstallAPKInfo, so readers must look values up by them.
	 */
	public static String APPLICATION_ICON = "application_icon";
	public static String PACKAGE_NAME = "package_name";
	public static String VERSION_NAME = "version_name";
	public static String VERSION_CODE = "version_code";

	/**
	 * 得到手机号，需权限<uses-permission android:name="android.permission.READ_PHONE_STATE"/>
	 * @param cxt 上下文对象
	 * @return 如果能得到，则为正确手机号，否则为null
	 */
	public String getPhoneNumber(Context cxt) {
		// The result comes straight from TelephonyManager and may be null or empty.
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 得到手机类型，即型号
	 * @return 如果能得到，则为型号，否则为null
	 */
	public String phoneModel() {
		return Build.MODEL;
	}

	/**
	 * 得到手机生产商
	 * @return 如果能得到，则为生产商，否则为null
	 */
	public String phoneManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 得到手机SDK版本
	 * @return SDK版本
	 */
	public int phoneVersionSDK() {
		return VERSION.SDK_INT;
	}

	/**
	 * 得到手机安卓版本
	 * @return 如果能得到，则为安卓版本，否则为null
	 */
	public String phoneVersionRelease() {
		return VERSION.RELEASE;
	}

	/**
	 * 获取手机IMEI，即设备ID
	 * @param cxt 上下文对象
	 * @return 如果能得到，则为设备ID
	 */
	public String getIMEI(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取手机IMSI，即手机卡识别码
	 * @param cxt 上下文对象
	 * @return 如果能得到，则为手机卡识别码
	 */
	public String getIMSI(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * 获取手机服务商信息：根据IMSI号即可查询
	 * @param IMSI 手机卡识别码
	 * @return 如果能得到服务商，则为服务商；否则没有则为null
	 */
	public String getProvidersName(String IMSI) {
		String ProvidersName = null;
		// IMSI must be non-null, since startsWith is called on it. Checks run in order:
		// "460021234567890" matches the second test of the first branch and gets the same name as
		// "46000…", while a prefix matching none of the four, such as "46011…", leaves the result
		// null.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}

	/**
	 * 获取手机分辨率
	 * @param activity 当前Activity
	 * @return 分辨率，类似这样，720*1280
	 */
	public String getPhoneResolution(Activity activity) {
		// 得到DisplayMetrics对象
		DisplayMetrics dm = new DisplayMetrics();

		// 给dm赋值
		Display display = activity.getWindowManager().getDefaultDisplay();
		// getMetrics fills dm in place with the default display's current pixel size.
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Width comes first, e.g. 720 wide and 1280 high gives "720*1280".
		return new StringBuilder().append(screenWidth).append("*").append(screenHeight).toString();
	}

	/**
	 * 获得安装的某个apk的信息
	 * @param context 上下文对象
	 * @param packageStr 包名
	 * @return map集合，包括应用名称、图标、包名、版本名、版本号
	 */
	public Map<String, Object> getInstallAPKInfo(Context context,String packageStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		PackageManager pm = context.getPackageManager();
		try {
			// An unknown package name throws NameNotFoundException, which is caught below, so the
			// method then returns an empty map.
			PackageInfo packageInfo = pm.getPackageInfo(packageStr, PackageManager.GET_ACTIVITIES);
			if(packageInfo!=null){
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				map.put(APPLICATION_LABEL, pm.getApplicationLabel(appInfo).toString()); // 应用名称
				map.put(APPLICATION_ICON, pm.getApplicationIcon(appInfo)); // 图标
				map.put(PACKAGE_NAME, packageInfo.packageName); // 包名
				map.put(VERSION_NAME, packageInfo.versionName); // 版本名
				// versionCode is stored as a boxed Integer, the label as a String and the icon as
				// whatever getApplicationIcon returns.
				map.put(VERSION_CODE, packageInfo.versionCode); // 版本号
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取没有安装的某个包的信息，这里archiveFilePath是全包的路径。
	 * @param context 上下文对象
	 * @param archiveFilePath 包的全路径
	 * @return map集合
	 */
	public Map<String, Object> getUninstallAPKInfo(Context context,String archiveFilePath) {
		Map<String, Object> map = new HashMap<String, Object>();
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		// A missing or unreadable archive gives null here, and the method returns an empty map.
		if(packageInfo!=null){
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Setting both paths to the archive lets getApplicationLabel and getApplicationIcon
			// load their resources from that file, since the package is not installed.
			appInfo.sourceDir = archiveFilePath;
			appInfo.publicSourceDir = archiveFilePath;
			map.put(APPLICATION_LABEL, pm.getApplicationLabel(appInfo).toString()); // 应用名
			map.put(APPLICATION_ICON, pm.getApplicationIcon(appInfo)); // 图标
			map.put(PACKAGE_NAME, packageInfo.packageName); // 包名
			map.put(VERSION_NAME, packageInfo.versionName); // 版本名
			map.put(VERSION_CODE, packageInfo.versionCode); // 版本号
		}
		return map;
	}

}
