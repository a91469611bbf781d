/*
 * Holds string codes for user actions, grouped by screen, and reports one code at a time to the
 * GlobalDHTSDK statistics call. Callers pass a context and one of these constants to goToMaidian.
 * That method reads the device IMEI, the saved IMSI, the app key and the auth code on a new
 * thread, then hands them with the code to GlobalDHTSDK.userStatistics. The constants are plain
 * values. Besides them, the class keeps only one instance, created when the class loads.
 */
package com.dorvonor.numberportable.utils;

import android.content.Context;

import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;

public class BuriedPoint {
	
	//新号务快速体验
	public static final String EXPERIENCE_IMMEDIATELY = "100001";
	
	///**********************拨打界面**************************
	
	public static String CALL_BY_MAIN_ON_CALLING = "100101";
	
	public static String CALL_BY_VICE_ON_CALLING = "100102";

	public static String CALLING_LIST_LONGCLICK = "100103";
	
	public static String CALLING_LIST_MAINGROUP = "100104";
	
	public static String CALLING_LIST_VICEGROUP = "100105";
	
	///**********************短信界面**************************

	public static String MSG_LONG_SEND_MAIN = "100201";
	
	public static String MSG_LONG_SEND_VICE = "100202";

	public static String MSG_SHORT_SEND = "100203";

	public static String MSG_SHOWWD_SEND = "100204";
	
	public static String MSG_LIST_MAINGROUP = "100205";
	
	public static String MSG_LIST_VICEGROUP = "100206";

	///**********************联系人界面**************************
	
	public static String CANTACTDETAL_NUMBER_MAIN = "100301";
	
	public static String CANTACTDETAL_NUMBER_VICE = "100302";

	public static String CANTACTDETAL_CALLLOG = "100303";
	

	public static String EDITGROUP = "100304";
	
	public static String NEWONE = "100305";
	
	
	///**********************设置界面**************************
	
	public static String SETTING_SAORAO = "100501";
	
	public static String SETTING_SOFT_MAIN_OPEN = "100502";
	
	public static String SETTING_SOFT_MAIN_CLOSE = "100503";
	
	public static String SETTING_TIP = "100504";
	
	public static String SETTING_SIM = "100505";
	
	public static String SETTING_HELP = "100506";
	
	public static String SETTING_ABOUT = "100507";
	
	///**********************升级提示**************************

	public static final String UPDATE_BUTTON = "100414";
	
	public static final String UPDATE_PULL_DOWN = "100415";
	
	///**********************申请副号**************************
	
	public static final String APPLY_NEW_NO_FUHAO = "100401";
	
	public static final String APPLY_BINDING_NO_FUHAO = "100402";
	
	public static final String APPLY_NEW_FUHAO = "100403";
	
	public static final String APPLY_BINDING_FUHAO = "100404";
	
	public static final String APPLY_NEW_NO_FUHAO_CONFIRM = "100405";
	
	public static final String APPLY_NEW_NO_FUHAO_DIALOG_CONFIRM = "100406";
	
	public static final String APPLY_NEW_NO_FUHAO_DIALOG_CANCEL = "100407";
	
	public static final String APPLY_NEW_NATIVE_PLACE_NO_FUHAO = "100408";
	
	public static final String YAO_YI_YAO = "100409";
	
	public static final String YAO_YI_YAO_CONFIRM = "100410";
	
	public static final String YAO_YI_YAO_DIALOG_CONFIRM = "100411";
	
	public static final String YAO_YI_YAO_DIALOG_CANCEL = "100412";
	
	public static final String YAO_YI_YAO_NO_FUHAO = "100413";
	
	///**********************副号设置**************************
	
	public static final String FUHAO_SWITCH_ON = "100416";
	
	public static final String FUHAO_SWITCH_OFF = "100417";
	
	public static final String TIMING_ENTRY = "100418";
	
	public static final String TIMING_SWITCH_ON = "100419";
	
	public static final String TIMING_SWITCH_OFF = "100420";
	
	public static final String DO_NOT_ANSWER_SWITCH_ON = "100421";
	
	public static final String DO_NOT_ANSWER_SWITCH_OFF = "100422";
	
	public static final String NOT_RECEIVE_SMS_SWITCH_ON = "100423";
	
	public static final String NOT_RECEIVE_SMS_SWITCH_OFF = "100424";
	
	public static final String FUHAO_CANCEL = "100425";
	
	
	/**
	 * Private, so instances come only from the static field below through getInstance.
	 */
	private BuriedPoint(){
		
	};
	
	/**
	 * Built when the class loads; getInstance returns this one object and creates a new one only
	 * if the field is null.
	 */
	private static BuriedPoint buriedPoint = new BuriedPoint();

	public static BuriedPoint getInstance() {
		if (null == buriedPoint) {
			buriedPoint = new BuriedPoint();
		}
		return buriedPoint;
	}

	/**
	 * 埋点统计
	 */
	public static void goToMaidian(final  Context context,final String opid) {

		try {
			new Thread() {
				public void run() {
					String imei = SIMSUtil.getIMEI(context);
					String imsi = SIMSUtil.getSavedIMSI(context);
					String channelcode = SettingUtil.getAppkey(context);
					String authcode = SettingUtil.getAuthCode(context);
					// The opid is sent unchanged as the last argument, after the auth code, the
					// app key as channel code, the IMSI and the IMEI.
					GlobalDHTSDK.userStatistics(authcode, channelcode, imsi, imei,opid);
					
				};
			}.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
