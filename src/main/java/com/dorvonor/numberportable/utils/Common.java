/*
 * Fetches and caches the device's main phone number and holds app-wide static references: a
 * context, the ringing view, the SMS dialog view and a map. getPhone returns the number saved in
 * settings. When that is null or empty, it also starts GetPhoneNumber, which queries YZNLCtrlSync
 * on a background thread and saves a non-empty result. It then reports to the caller's handler,
 * either with what 0 and the number in obj, or with what -2 and an error text under "retmsg".
 */
package com.dorvonor.numberportable.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvonor.numberportable.ecop.EcopCode;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.view.CallRingingView;
import com.dorvonor.numberportable.view.SmsDialogView;
import com.draderex.openability.yznl.YZNLCtrlSync;

import java.util.HashMap;

/**
 * 获取本机号码的工具类
 *
 */
public class Common {
	public static final String TAG = "====getPhone====";
	/**
	 * Set by getPhone; code that reads it before the first getPhone call sees null.
	 */
	public static Context context;
	public static CallRingingView cfv = null;
	public static SmsDialogView dialogView;
	
	/**
	 * 获取主号号码方法，如果存储中有就直接返回，没有就调用取号代码
	 * @param context
	 * @param handler
	 * @return 主号号码
	 */
	public static String getPhone(Context context, Handler handler){
		// Overwrites the shared static context on every call.
		Common.context = context;
		String masternumber=SettingUtil.getMainNumber(context);
		// With no saved number, the method still returns the null or empty value at once; the
		// number arrives later through the handler, and later calls read it from settings.
		if (masternumber==null||masternumber.equals("")) {
			GetPhoneNumber(context, handler);
		}
		return masternumber;
	}
	
	
	
	/**
	 *  通过sdk获取主号号码 开线程
	 * @param context
	 * @param handler
	 */
	public static void GetPhoneNumber(final Context context, final Handler handler){
		
		// A new thread starts on every call, so repeated calls made before the first save can run
		// several lookups.
		new Thread()
		{
			public void run() 
			{	
				YZNLCtrlSync mYcs = new YZNLCtrlSync(context);
				String imsi = SIMSUtil.getSavedIMSI(context);
				String osver = android.os.Build.VERSION.RELEASE;
				String imei = SIMSUtil.getIMEI(context);
				String model = android.os.Build.MODEL;
				String phoneNum = mYcs.getPhone(imsi, imei, osver,model);
				if (TextUtils.isEmpty(phoneNum)) {
					Debug.e(TAG, EcopCode.GETNUMBER_ERROR);
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", EcopCode.GETNUMBER_ERROR);
					Message message = new Message();
					message.what = -2;
					message.setData(bundle);
					if (handler != null){
						handler.sendMessage(message);
					} else{
						Debug.e(TAG, "handler is null");
					}
				} else {
					Debug.e(TAG, phoneNum);
					// Saved before the handler is notified, so a handler that calls getPhone again
					// gets the stored number.
					SettingUtil.saveMainNumber(context, phoneNum);
					if (handler != null){
						Message message = new Message();
						message.what = 0;
						message.obj = phoneNum;
						handler.sendMessage(message);
					} else{
						Debug.e(TAG, "handler is null");
					}
				}
			}
		}.start();
	}
	
	
	
	public static HashMap<Long, String> recoverMap = new HashMap<Long, String>();

}
