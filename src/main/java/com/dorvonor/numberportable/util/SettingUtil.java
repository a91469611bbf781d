package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.cmcc.mncm.UpdateViceThread;
import com.dorvonor.numberportable.utils.UpdateViceTask;

/**
 * 设置项存储：所有设置保存在私有文件 "setting" 中，同步提交。
 */
public class SettingUtil {

	private static final String SETTING_NAME = "setting";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	private static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	/** 开关项：每次调用取反 */
	private static void toggle(Context context, String key, boolean def) {
		putBoolean(context, key, !getBoolean(context, key, def));
	}

	// ---------------- 登录信息 ----------------

	/** 主号码 */
	public static String getMainNumber(Context context) {
		return getString(context, "mainNumber");
	}

	public static void saveMainNumber(Context context, String number) {
		putString(context, "mainNumber", number);
	}

	/** 换卡前的主号码 */
	public static void saveOldMainNumber(Context context, String number) {
		putString(context, "oldMainNumber", number);
	}

	/** 服务器下发的鉴权码，未取得时为 null */
	public static String getAuthCode(Context context) {
		return sp(context).getString("authCode", null);
	}

	public static void saveAuthCode(Context context, String authCode) {
		putString(context, "authCode", authCode);
	}

	/** 当前使用的SIM卡的IMSI：登录时保存的优先，否则读手机 */
	public static String getImsi(Context context) {
		String imsi = SIMSUtil.getSavedIMSI(context);
		if (imsi == null || imsi.equals("")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}
		return imsi;
	}

	/** 短信验证码 */
	public static String getSMSCode(Context context) {
		return getString(context, "smsCode");
	}

	/** 存验证码，并记下收到的时间（登录线程等到这个时间晚于请求时间才取码） */
	public static void saveSMSCode(Context context, String code) {
		putString(context, "smsCode", code);
		UpdateViceTask.smsCodeTime = UpdateViceThread.smsCodeTime = System.currentTimeMillis();
	}

	/** 渠道码（manifest 中的 app_key） */
	public static String getAppkey(Context context) {
		return getString(context, "appkey");
	}

	public static void saveAppkey(Context context, String appkey) {
		putString(context, "appkey", appkey);
	}

	/** 是否首次登录（主界面提示更新结果用） */
	public static boolean getIsFirstLogin(Context context) {
		return getBoolean(context, "isFirstLogin", true);
	}

	public static void saveIsFirstLogin(Context context, boolean first) {
		putBoolean(context, "isFirstLogin", first);
	}

	/** 是否需要显示引导页 */
	public static boolean isClickButtonOfWelcome(Context context) {
		return getBoolean(context, "isClickButtonOfWelcome", false);
	}

	public static void SaveisClickButtonOfWelcome(Context context, boolean click) {
		putBoolean(context, "isClickButtonOfWelcome", click);
	}

	// ---------------- 双卡 ----------------

	/** 使用的卡槽：1 或 2 */
	public static int getWhichSIM(Context context) {
		return sp(context).getInt("whichSIM", 1);
	}

	public static void saveWhichSIM(Context context, int which) {
		sp(context).edit().putInt("whichSIM", which).commit();
	}

	public static void saveDoubleSIM(Context context, boolean doubleSim) {
		putBoolean(context, "doubleSIM", doubleSim);
	}

	// ---------------- 界面 ----------------

	/** 主界面上次的标签页，-1 表示没有 */
	public static int getTabIndex(Context context) {
		return sp(context).getInt("tabIndex", -1);
	}

	public static void saveTabIndex(Context context, int index) {
		sp(context).edit().putInt("tabIndex", index).commit();
	}

	/** 号码管理页上次显示的副号 */
	public static String getShowViceNumber(Context context) {
		return getString(context, "showViceNumber");
	}

	public static void saveShowViceNumber(Context context, String number) {
		putString(context, "showViceNumber", number);
	}

	public static boolean getIfShowNew(Context context) {
		return getBoolean(context, "ifShowNew", true);
	}

	public static void saveShowNew(Context context, boolean show) {
		putBoolean(context, "ifShowNew", show);
	}

	public static boolean getIfShowFree(Context context) {
		return getBoolean(context, "ifShowFree", true);
	}

	public static void saveShowFree(Context context, boolean show) {
		putBoolean(context, "ifShowFree", show);
	}

	public static boolean getShowNewIcon(Context context) {
		return getBoolean(context, "showNewIcon", true);
	}

	public static void saveShowNewIcon(Context context, boolean show) {
		putBoolean(context, "showNewIcon", show);
	}

	/** 是否有新版本 */
	public static void saveNewVersion(Context context, boolean hasNew) {
		putBoolean(context, "newVersion", hasNew);
	}

	public static void saveShowSms(Context context, boolean show) {
		putBoolean(context, "showSms", show);
	}

	public static String getSavedDefaultNumber(Context context) {
		return getString(context, "defaultNumber");
	}

	public static void saveDefaultNumber(Context context, String number) {
		putString(context, "defaultNumber", number);
	}

	public static String getSavedDisplayPage(Context context) {
		return getString(context, "displayPage");
	}

	public static void saveDisplayPage(Context context, String page) {
		putString(context, "displayPage", page);
	}

	public static boolean getDisplayAutoRotateScreen(Context context) {
		return getBoolean(context, "autoRotateScreen", false);
	}

	public static void saveDisplayAutoRotateScreen(Context context, boolean rotate) {
		putBoolean(context, "autoRotateScreen", rotate);
	}

	public static boolean getDisplayNumberOnTitle(Context context) {
		return getBoolean(context, "numberOnTitle", true);
	}

	public static void saveDisplayNumberOnTitle(Context context, boolean show) {
		putBoolean(context, "numberOnTitle", show);
	}

	// ---------------- 开关 ----------------

	/** 副号短信接收提醒 */
	public static boolean getMessageReceive(Context context) {
		return getBoolean(context, "messageReceive", true);
	}

	public static void saveMessageReceive(Context context) {
		toggle(context, "messageReceive", true);
	}

	/** 副号来电提示框 */
	public static boolean getCallFrame(Context context) {
		return getBoolean(context, "callFrame", true);
	}

	public static void setCallFrame(Context context) {
		toggle(context, "callFrame", true);
	}

	/** 拨号前确认窗口；勾选“不再提示”后关闭 */
	public static boolean getCallWindow(Context context) {
		return getBoolean(context, "callWindow", true);
	}

	public static void setCallWindow(Context context) {
		putBoolean(context, "callWindow", false);
	}

	/** 新短信弹窗 */
	public static boolean getSmsWindow(Context context) {
		return getBoolean(context, "smsWindow", true);
	}

	public static void saveSmsWindow(Context context, boolean show) {
		putBoolean(context, "smsWindow", show);
	}

	/** 副号来电提醒 */
	public static boolean getfuhaoCallRemind(Context context) {
		return getBoolean(context, "fuhaoCallRemind", true);
	}

	public static void savefuhaoCallRemind(Context context, boolean remind) {
		putBoolean(context, "fuhaoCallRemind", remind);
	}

	/** 新增联系人提示 */
	public static boolean getAddContact(Context context) {
		return getBoolean(context, "addContact", true);
	}

	public static void saveAddContact(Context context) {
		toggle(context, "addContact", true);
	}
}
