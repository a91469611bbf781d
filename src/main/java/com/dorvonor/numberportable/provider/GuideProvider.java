package com.dorvonor.numberportable.provider;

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
	
}
