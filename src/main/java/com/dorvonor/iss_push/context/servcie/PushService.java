/*
 * Android Service that holds the push client's connection. onCreate gets the SDK_Client and
 * registers five receivers, four of which are built with this Service. onStartCommand and connect
 * open the connection on a worker thread using the server IP and port stored in the preferences,
 * while disconnect and onDestroy close it. Connect and disconnect work runs off the main thread,
 * and onDestroy undoes every registration made in onCreate.
 */
package com.dorvonor.iss_push.context.servcie;

import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_GET_CONNECT_STRATEGY_TIME;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PACKAGENAME;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PUSH_IP;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PUSH_PORT;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorvonor.iss_push.context.broadcast_receive.ConnectionChangeReceiver;
import com.dorvonor.iss_push.context.broadcast_receive.ModifyIPAndPortReceiver;
import com.dorvonor.iss_push.context.broadcast_receive.NotificationBroadcastReceiver;
import com.dorvonor.iss_push.context.broadcast_receive.ScreenStateChangeReceiver;
import com.dorvonor.iss_push.context.broadcast_receive.StrategyAlarmReceiver;
import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.context.util.StrategyAlarmUtil;
import com.dorvonor.iss_push.netty.client.SDK_Client;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.iss_push.util.LogUtil;

import java.io.IOException;

public class PushService extends Service {
	/**
	 * 消息推送SDK 与服务器交互的客户端单例
	 */
	private SDK_Client client;
	/**
	 * Set while a stop runs on its worker thread, so a disconnect call made during that time
	 * starts no second thread.
	 */
	private boolean isdisconnecting = false;

	/**
	 * NOTIFICATION 相关的 各个广播
	 */
	private NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();// 消息提醒操作
	private StrategyAlarmReceiver strategyAlarmReceiver = new StrategyAlarmReceiver(
			this);
	private ModifyIPAndPortReceiver modifyIpAndPortReceiver = new ModifyIPAndPortReceiver(
			this);
	private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver(
			this);
	private ScreenStateChangeReceiver screenStateChangeReceiver = new ScreenStateChangeReceiver(this);

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the Service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		client = SDK_ClientUtil.getSDK_Client(this);
		// 通知广播接收
		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(this);

		IntentFilter filter = new IntentFilter();
		// The action name is prefixed with the package name that PushServiceManager saved, so each
		// host app registers its own distinct action. The click and clear actions carry no prefix.
		filter.addAction(pspu.getValue(SP_PACKAGENAME)
				+ "com.dorvonor.iss_push.context.broadcast_receive.SHOW_NOTIFICATION");
		filter.addAction("com.dorvonor.iss_push.context.broadcast_receive.NOTIFICATION_CLICKED");
		filter.addAction("com.dorvonor.iss_push.context.broadcast_receive.NOTIFICATION_CLEARED");
		registerReceiver(notificationBroadcastReceiver, filter);

		// 网络变化相关数据
		IntentFilter filter2 = new IntentFilter();
		// Delivers network connectivity changes to connectionChangeReceiver.
		filter2.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter2);

		// 策略定时广播
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(pspu.getValue(SP_PACKAGENAME)
				+ "com.dorvonor.iss_push.context.broadcast_receive.strategy_alarm");
		registerReceiver(strategyAlarmReceiver, filter3);

		// PUSHIP，PORT变化相关广播的注册
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(pspu.getValue(SP_PACKAGENAME)
				+ "com.dorvonor.iss_push.context.broadcast_receive.modify_ip_and_port");
		registerReceiver(modifyIpAndPortReceiver, filter4);

		// 屏幕点亮的广播注册
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction(Intent.ACTION_SCREEN_ON); 
		registerReceiver(screenStateChangeReceiver, filter5);

		// The strategy timestamp is reset to an empty string each time the Service is created.
		pspu.setValue(SP_GET_CONNECT_STRATEGY_TIME, "");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// connect returns as soon as its thread starts, so connUrlTimes is set on the client
		// before or while that thread runs.
		connect();
		client.connUrlTimes = 1;
		LogUtil.log(getClass(), "onStartCommand");
		// Returns the default start mode of the base Service.
		return super.onStartCommand(intent, flags, startId);
	}

	private void start() {
		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(this);
		String ip = Base64Util.Base64DecodeToString(pspu.getValue(SP_PUSH_IP));
		String portInfo = Base64Util.Base64DecodeToString(pspu
				.getValue(SP_PUSH_PORT));
		// Empty port text counts as 0. A port of 0 or an empty IP means no address is stored, so
		// no connection is tried.
		int port = "".equals(portInfo) ? 0 : Integer.parseInt(portInfo);
		if (ip == null || "".equals(ip) || port == 0) {
			return;
		} else {
			try {
				// An IOException from the client is only printed, and the Service stays alive
				// without a connection.
				client.start(ip, port);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void stop(int leave) {
		client.stop(leave);
	}

	public void connect() {
		LogUtil.log(getClass(), "连接操作connect()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An unconnected client is started. An already connected one gets the online
				// strategy processing instead of a second connection.
				if (!client.isConnected()) {
					start();
				}else{
					PushBroadcastProcess.connStrategyOnLineProcess(PushService.this);
				}
			}
		}).start();
	}
	
	/**
	 * 在后台线程中断开连接，leave 原样传给客户端的 stop
	 * */
	public void disconnect(final int leave) {
		LogUtil.log(getClass(), "断开操作disconnect()");
		if (!isdisconnecting) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					isdisconnecting = true;
					stop(leave);
					isdisconnecting = false;
				}
			}).start();
		}
	}

	/*************************** 停止 PUSH 服务 ************************************/
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every receiver registered in onCreate is removed here. Unregistering one that was never
		// registered throws IllegalArgumentException, so this list and onCreate must stay in step.
		unregisterReceiver(notificationBroadcastReceiver);
		unregisterReceiver(strategyAlarmReceiver);
		unregisterReceiver(modifyIpAndPortReceiver);
		unregisterReceiver(connectionChangeReceiver);
		unregisterReceiver(screenStateChangeReceiver);

		// Unlike disconnect, stop(0) runs on the calling thread here; the strategy alarm is
		// cancelled after it.
		stop(0);
		StrategyAlarmUtil.cancelAlerm(this);
	}

}
