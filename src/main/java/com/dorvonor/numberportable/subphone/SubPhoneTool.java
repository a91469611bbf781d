package com.dorvonor.numberportable.subphone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.util.ConfigUtil;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.SettingUtil;

/**
 * 鉴权码过期或没有时，用主号、IMSI、IMEI 和渠道码向应用服务器自动注册，取得新的鉴权码并保存。
 * 结果发给 handler：1001 成功（obj 为鉴权码），1002 服务器拒绝（data "msg" 为服务器的说明），
 * 1003 请求失败（data "msg" 为提示）。
 */
public class SubPhoneTool {

	public static final int AUTH_SUCCESS = 1001;
	public static final int AUTH_REFUSED = 1002;
	public static final int AUTH_FAILED = 1003;

	private Activity activity;
	private Handler handler;

	public SubPhoneTool(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** 在后台线程中重新取得鉴权码 */
	public void getAuthCode() {
		new Thread() {
			@Override
			public void run() {
				Context context = activity.getApplicationContext();
				String channelCode = null;
				try {
					channelCode = ConfigUtil.getValue(context, "app_key");
				} catch (Exception e) {
					Debug.e(e);
				}
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				RespRegister resp = null;
				try {
					resp = GlobalDHTSDK.userAutoRegister(SettingUtil.getMainNumber(context),
							SettingUtil.getImsi(context), tm.getDeviceId(), channelCode);
				} catch (Exception e) {
					Debug.e(e);
				}
				Message msg = Message.obtain();
				if (resp != null && resp.result != null && "0000".equals(resp.result.id)) {
					SettingUtil.saveAuthCode(context, resp.authcode);
					msg.what = AUTH_SUCCESS;
					msg.obj = resp.authcode;
				} else {
					Bundle data = new Bundle();
					if (resp != null && resp.result != null) {
						msg.what = AUTH_REFUSED;
						data.putString("msg", resp.result.msg);
					} else {
						msg.what = AUTH_FAILED;
						data.putString("msg", "网络连接失败，请稍后重试");
					}
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
