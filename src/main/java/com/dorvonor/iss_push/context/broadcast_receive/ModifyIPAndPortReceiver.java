/*
 * Listens for a per-app broadcast about changing the push server's IP and port, and reacts only by
 * telling the PushService it was built with to disconnect. It never reads a new address itself.
 * The action must be the stored sp_packageName value followed by the fixed suffix.
 */
package com.dorvonor.iss_push.context.broadcast_receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.iss_push.context.servcie.PushService;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.util.LogUtil;

/**
 * 接收更换PushIP和Port 的广播
 */
public class ModifyIPAndPortReceiver extends BroadcastReceiver{
	private PushService pushService;

	public ModifyIPAndPortReceiver(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PushSharedPreferencesUtil sharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		if(action.equals(sharedPreferencesUtil.getValue("sp_packageName")+"com.dorvonor.iss_push.context.broadcast_receive.modify_ip_and_port")){
			LogUtil.log(context.getClass(), "收到更换push Ip /port广播");
			//当收到广播之后 断开通道
			pushService.disconnect(-1);
		}
	}
}
