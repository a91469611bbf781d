/*
 * When the screen turns on, reconnects the push channel if three things hold: the SDK client
 * reports it is down, the shared ConstantUtil.NEED_SCREEN_ON_CONNECT flag allows it, and wifi is
 * connected after a two-second pause. Mobile data alone never triggers a reconnect here.
 */
package com.dorvonor.iss_push.context.broadcast_receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvonor.iss_push.context.servcie.PushService;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

/**
 * 屏幕点亮时,若通道未连接且wifi已连接，进行重连
 */
public class ScreenStateChangeReceiver extends BroadcastReceiver {

	private PushService pushService;

	public ScreenStateChangeReceiver(PushService pushService){
		this.pushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_SCREEN_ON.equals(action)){
			LogUtil.log(ScreenStateChangeReceiver.class, "ConstantUtil.NEED_SCREEN_ON_CONNECT="+ConstantUtil.NEED_SCREEN_ON_CONNECT+"----client isconnected="+SDK_ClientUtil.getSDK_Client(context).isConnected());
			// Connection state and flag are read before the pause, but the wifi state is read
			// after it.
			if(!SDK_ClientUtil.getSDK_Client(context).isConnected()&&ConstantUtil.NEED_SCREEN_ON_CONNECT){//服务端通道未连接，并且需要亮屏重连
				try{
					// Blocks the calling thread for two seconds. An interrupt is only printed, and
					// the wifi check still runs.
					Thread.currentThread().sleep(2000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State wifiState = wifi.getState();
				if (NetworkInfo.State.CONNECTED == wifiState) {
					pushService.connect();
				}
			}

		}
	}
}
