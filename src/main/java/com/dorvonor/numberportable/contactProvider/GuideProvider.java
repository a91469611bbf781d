package com.dorvonor.numberportable.contactProvider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All keys share the one private file GUIDE_NAME and are written with a synchronous commit.
 */
public class GuideProvider {
	private static final String GUIDE_NAME = "GUIDE_NAME";
	public static final String isFirstShowVice = "isFirstShowVice";
	public static final String isFirstClose = "isFirstClose";

	/**
	 * Returns true only on the first call for each view_tag, because the call itself stores false.
	 * Tags share the key space with every other key in this file.
	 */
	public static boolean getFirstShowScroll(Context context, String view_tag) {
		SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
		boolean isFirst = guideData.getBoolean(view_tag, true);
		if (isFirst) {
			SharedPreferences.Editor edit = guideData.edit();
			edit.putBoolean(view_tag, false);
			edit.commit();
		}

		return isFirst;
	}
	
	/**
	 * 保存手机通话存储的数据
	 * @param context
	 * @param name
	 */
	public static void saveCallTableName(Context context,String name){
			SharedPreferences.Editor edit = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit();
			edit.putString("callName", name);
			edit.commit();
	}
		
	/**
	 * 获取手机通话存储的数据
	 * @param context
	 */
	public static String getCallTableName(Context context){
		SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
		// Returns null until a name has been saved.
		return guideData.getString("callName", null);
	}
	
	
	/**
	 * 保存是否是第一次显示无网络提示语的状态
	 * @param context
	 */
	public static void saveIsFirstTimeShowNoNet(Context context){
			SharedPreferences.Editor edit = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit();
			// Only false is ever written, so nothing here sets the flag back to true.
			edit.putBoolean("isFirstShowNoNet", false);
			edit.commit();
	}
	
	/**
	 * 获取是否是第一次显示无网络提示语的状态
	 * @param context
	 * @return
	 */
	public static boolean getIsFirstShowNoNet(Context context){
			SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
			return guideData.getBoolean("isFirstShowNoNet", true);
		
	}
	
	/**
	 * 保存屏幕高度像素
	 * @param context
	 * @param height
	 */
	public static void saveHeightPixels(Context context,int height){
			SharedPreferences.Editor edit = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit();
			edit.putInt("heightPixels", height);
			edit.commit();
	}
	
	/**
	 * 获取屏幕高度像素
	 * @param context
	 * @return
	 */
	public static int getheightPixels(Context context){
			SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
			// Returns 0 until a height has been saved.
			return guideData.getInt("heightPixels", 0);
		
	}
	
	/**
	 * 保存是否是安卓系统
	 * @param context
	 * @param isAndroid
	 */
	public static void saveIsAndroid(Context context,boolean isAndroid){
			SharedPreferences.Editor edit = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit();
			edit.putBoolean("isAndroid", isAndroid);
			edit.commit();
	}
	
	/**
	 * 获取是否是安卓系统
	 * @param context
	 * @return
	 */
	public static boolean getIsAndroid(Context context){
			SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
			// Defaults to false, while ifUseECOP below defaults to true.
			return guideData.getBoolean("isAndroid", false);
	}
	
    public static void saveIfUseECOP(Context context, boolean ifUseECOP) {
        SharedPreferences.Editor edit = context.getSharedPreferences(GUIDE_NAME,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean("ifUseECOP", ifUseECOP);
        edit.commit();
    }
    
    public static boolean getIfUseECOP(Context context) {
        SharedPreferences guideData = context.getSharedPreferences(GUIDE_NAME,
                Context.MODE_PRIVATE);
        return guideData.getBoolean("ifUseECOP", true);
    }
	

	private static boolean getBool(Context context, String key, boolean def) {
		return context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	private static void putBool(Context context, String key, boolean value) {
		context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	private static String getStr(Context context, String key) {
		return context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void putStr(Context context, String key, String value) {
		context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 软件内是否使用主号打电话（默认使用） */
	public static boolean getMainNumberState(Context context) { return getBool(context, "mainNumberState", true); }
	public static void saveMainNumberState(Context context, boolean state) { putBool(context, "mainNumberState", state); }
	/** 软件内是否使用主号发短信（默认使用） */
	public static boolean getMainSmsState(Context context) { return getBool(context, "mainSmsState", true); }
	public static void saveMainSmsState(Context context, boolean state) { putBool(context, "mainSmsState", state); }
	/** 关闭主号后的通话提示是否已显示过 */
	public static boolean getCallDailogState(Context context) { return getBool(context, "callDailogState", false); }
	public static void saveCallDailogState(Context context, boolean state) { putBool(context, "callDailogState", state); }
	public static boolean getMessageDailogState(Context context) { return getBool(context, "messageDailogState", false); }
	public static void saveMessageDailogState(Context context, boolean state) { putBool(context, "messageDailogState", state); }

	/** 短信界面默认显示 */
	public static void saveSmsDefaultShow(Context context, boolean show) { putBool(context, "smsDefaultShow", show); }
	public static boolean getSmsDefaultShow(Context context) { return getBool(context, "smsDefaultShow", true); }

	public static boolean getIsXiaoMi(Context context) { return getBool(context, "isXiaoMi", false); }
	public static void saveIsXiaoMi(Context context, boolean isXiaoMi) { putBool(context, "isXiaoMi", isXiaoMi); }

	/** 是否已把旧副号前缀迁移为12583 */
	public static boolean getIsDHTTOYKDH(Context context) { return getBool(context, "isDHTTOYKDH", false); }
	public static void saveisDHTTOYKDH(Context context, boolean done) { putBool(context, "isDHTTOYKDH", done); }

	/** 双卡时拨号界面的提示条是否显示 */
	public static boolean isShowTips(Context context) { return getBool(context, "showTips", true); }
	public static void saveHasShowTips(Context context, boolean show) { putBool(context, "showTips", show); }

	/** 副号开关机提示“不再显示” */
	public static boolean isHasSetOffOn(Context context) { return getBool(context, "hasSetOffOn", false); }
	public static void saveHasSetOffOn(Context context, boolean set) { putBool(context, "hasSetOffOn", set); }

	public static boolean isFirstRefreshSms(Context context) { return getBool(context, "firstRefreshSms", true); }
	public static void saveFirstRefreshSms(Context context, boolean first) { putBool(context, "firstRefreshSms", first); }
	public static boolean isFirstComeInInterceptSms(Context context) { return getBool(context, "firstComeInInterceptSms", true); }
	public static void saveFirstComeInInterceptSms(Context context, boolean first) { putBool(context, "firstComeInInterceptSms", first); }

	/** 短信拦截开关 */
	public static boolean getIfInterceptSms(Context context) { return getBool(context, "ifInterceptSms", true); }
	public static void saveIfInterceptSms(Context context, boolean intercept) { putBool(context, "ifInterceptSms", intercept); }
	/** 陌生人拦截模式：R.array.intercept_mode 的下标 */
	public static int getInterceptMode(Context context) {
		return context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).getInt("interceptMode", 0);
	}
	public static void saveInterceptMode(Context context, int mode) {
		context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE).edit().putInt("interceptMode", mode).commit();
	}

	/** 免费体验：保存的候选号码 "保存时间;号码" */
	public static String getNormalViceInfo(Context context) { return getStr(context, "normalViceInfo"); }
	public static void saveNormalViceInfo(Context context, String info) { putStr(context, "normalViceInfo", info); }
	public static String getFreeViceInfo(Context context) { return getStr(context, "freeViceInfo"); }
	public static void saveFreeViceInfo(Context context, String info) { putStr(context, "freeViceInfo", info); }

	/** 副号1-3：拒接来电、拒收短信、开关机状态，及定时开关机（开关、周期、时间 "HHMM;HHMM"） */
	public static boolean getFuhaoNocall1(Context context) { return getBool(context, "fuhaoNocall1", false); }
	public static boolean getFuhaoNocall2(Context context) { return getBool(context, "fuhaoNocall2", false); }
	public static boolean getFuhaoNocall3(Context context) { return getBool(context, "fuhaoNocall3", false); }
	public static void saveFuhaoNocall1(Context context, boolean b) { putBool(context, "fuhaoNocall1", b); }
	public static void saveFuhaoNocall2(Context context, boolean b) { putBool(context, "fuhaoNocall2", b); }
	public static void saveFuhaoNocall3(Context context, boolean b) { putBool(context, "fuhaoNocall3", b); }
	public static boolean getFuhaoNoSms1(Context context) { return getBool(context, "fuhaoNoSms1", false); }
	public static boolean getFuhaoNoSms2(Context context) { return getBool(context, "fuhaoNoSms2", false); }
	public static boolean getFuhaoNoSms3(Context context) { return getBool(context, "fuhaoNoSms3", false); }
	public static void saveFuhaoNoSms1(Context context, boolean b) { putBool(context, "fuhaoNoSms1", b); }
	public static void saveFuhaoNoSms2(Context context, boolean b) { putBool(context, "fuhaoNoSms2", b); }
	public static void saveFuhaoNoSms3(Context context, boolean b) { putBool(context, "fuhaoNoSms3", b); }
	public static boolean getFuhaoOpenOff1(Context context) { return getBool(context, "fuhaoOpenOff1", true); }
	public static boolean getFuhaoOpenOff2(Context context) { return getBool(context, "fuhaoOpenOff2", true); }
	public static boolean getFuhaoOpenOff3(Context context) { return getBool(context, "fuhaoOpenOff3", true); }
	public static void saveFuhaoOpenOff1(Context context, boolean b) { putBool(context, "fuhaoOpenOff1", b); }
	public static void saveFuhaoOpenOff2(Context context, boolean b) { putBool(context, "fuhaoOpenOff2", b); }
	public static void saveFuhaoOpenOff3(Context context, boolean b) { putBool(context, "fuhaoOpenOff3", b); }
	public static boolean getFuhaoOpenOffOnTime1(Context context) { return getBool(context, "fuhaoOpenOffOnTime1", false); }
	public static boolean getFuhaoOpenOffOnTime2(Context context) { return getBool(context, "fuhaoOpenOffOnTime2", false); }
	public static boolean getFuhaoOpenOffOnTime3(Context context) { return getBool(context, "fuhaoOpenOffOnTime3", false); }
	public static void saveFuhaoOpenOffOnTime1(Context context, boolean b) { putBool(context, "fuhaoOpenOffOnTime1", b); }
	public static void saveFuhaoOpenOffOnTime2(Context context, boolean b) { putBool(context, "fuhaoOpenOffOnTime2", b); }
	public static void saveFuhaoOpenOffOnTime3(Context context, boolean b) { putBool(context, "fuhaoOpenOffOnTime3", b); }
	public static String getFuhaoOpenOffCycle1(Context context) { return getStr(context, "fuhaoOpenOffCycle1"); }
	public static String getFuhaoOpenOffCycle2(Context context) { return getStr(context, "fuhaoOpenOffCycle2"); }
	public static String getFuhaoOpenOffCycle3(Context context) { return getStr(context, "fuhaoOpenOffCycle3"); }
	public static void saveFuhaoOpenOffCycle1(Context context, String s) { putStr(context, "fuhaoOpenOffCycle1", s); }
	public static void saveFuhaoOpenOffCycle2(Context context, String s) { putStr(context, "fuhaoOpenOffCycle2", s); }
	public static void saveFuhaoOpenOffCycle3(Context context, String s) { putStr(context, "fuhaoOpenOffCycle3", s); }
	public static String getFuhaoOpenOffTime1(Context context) { return getStr(context, "fuhaoOpenOffTime1"); }
	public static String getFuhaoOpenOffTime2(Context context) { return getStr(context, "fuhaoOpenOffTime2"); }
	public static String getFuhaoOpenOffTime3(Context context) { return getStr(context, "fuhaoOpenOffTime3"); }
	public static void saveFuhaoOpenOffTime1(Context context, String s) { putStr(context, "fuhaoOpenOffTime1", s); }
	public static void saveFuhaoOpenOffTime2(Context context, String s) { putStr(context, "fuhaoOpenOffTime2", s); }
	public static void saveFuhaoOpenOffTime3(Context context, String s) { putStr(context, "fuhaoOpenOffTime3", s); }
}
