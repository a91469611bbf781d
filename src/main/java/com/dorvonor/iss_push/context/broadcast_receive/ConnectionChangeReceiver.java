package com.dorvonor.iss_push.context.broadcast_receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvonor.iss_push.context.servcie.PushService;
import com.dorvonor.iss_push.context.util.NetWorkUtil;
import com.dorvonor.iss_push.util.LogUtil;

/**
 * 网络变化时，网络可用则重连通道（通道已连上时 connect 只重排连接策略的闹钟）。
 * 注册时收到的粘性广播不算变化，onStartCommand 已在连接。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private PushService pushService;

	public ConnectionChangeReceiver(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast()) {
			return;
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetWorkUtil.checkNet(context)) {
			LogUtil.log(ConnectionChangeReceiver.class, "网络可用，连接通道");
			pushService.connect();
		}
	}
}
