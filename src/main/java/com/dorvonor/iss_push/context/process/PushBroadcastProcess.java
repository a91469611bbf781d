/*
 * Acts on parsed push traffic on the device: it stores notifications and messages, asks the app to
 * show notifications through a package-scoped broadcast, takes the client offline when the server
 * sends a leave period, and applies connection strategies. PushSharedPreferencesUtil settings are
 * the shared state. connect_strategyProcess and the strategy handlers write clientUUID,
 * connectStrategy and the keep and space times, which the insert paths and the online and offline
 * handlers read back later. Every call that arms a StrategyAlarmUtil alarm is preceded by a
 * cancel.
 */
package com.dorvonor.iss_push.context.process;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.iss_push.context.dao.NotifictionInfoDAO;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.context.util.StrategyAlarmUtil;
import com.dorvonor.iss_push.entity.ConnectStrategyInfo;
import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.LogUtil;

/**
 * 处理推送的通知和消息
 */
public class PushBroadcastProcess {
	/**
	 * push推送的广播通知处理
	 * 
	 * @param info
	 */
	public static void notificationProcess(Context context,NotifictionInfo info) {

		String notificationTitle = info.title;
		String notificationMessage = info.notifiction;
		// 保存所需要的数据
		NotifictionInfoDAO notificationDao = new NotifictionInfoDAO(context);
		PushSharedPreferencesUtil pushSharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		
		//设置账户返回信息
		String clientUUID= pushSharedPreferencesUtil.getValue("clientUUID");
		if (clientUUID != null){
			// Stamps the stored client UUID onto the record before it is saved.
			info.name = clientUUID;
		}
		// The value returned by insert, as text, becomes the notification id carried by the
		// broadcast, so the receiver gets the key of the stored row.
		long iid = notificationDao.insert(new ContentValues[]{notificationDao.DTO2ContentValues(info)});
		String notificationId = ""+iid;
		int type = info.type;

		// The action is the stored sp_packageName value followed by a fixed suffix, and setPackage
		// limits delivery to this app's own package.
		Intent notificationIntent = new Intent(pushSharedPreferencesUtil.getValue("sp_packageName")+"com.dorvonor.iss_push.context.broadcast_receive.SHOW_NOTIFICATION");
		
		notificationIntent.putExtra("NOTIFICATION_ID", notificationId);
		notificationIntent.putExtra("NOTIFICATION_TITLE", notificationTitle);
		notificationIntent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
		notificationIntent.putExtra("NOTIFICATION_TYPE", type);
		notificationIntent.setPackage(context.getPackageName());

		context.sendBroadcast(notificationIntent);
		// 收到通知 且 服务器让客户端离线leave>0,则处理离线
		if (info.leave > 0) {

			// leave is passed as the space argument; the log below reports it in minutes.
			OfflineProcess(context,0,info.leave);
			// 收到数据 且 服务器让客户端离线leave>0,则处理离线结束
			LogUtil.log(context.getClass(), "收到通知   "+"且 服务器让客户端离线" +info.leave+"分钟");

		}
	}


	/**
	 * push推送的消息处理
	 * 
	 * @param info
	 */
	public static void msgProcess(Context context,NotifictionInfo info) {


		//设置账户返回信息
		PushSharedPreferencesUtil pushSharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		
		String clientUUID= pushSharedPreferencesUtil.getValue("clientUUID");
		if (clientUUID != null){
			info.name = clientUUID;
		}
		
		/**以下为更新数据库**/
		NotifictionInfoDAO notificationDao = new NotifictionInfoDAO(context);
		// Unlike notificationProcess, a message is only stored and no broadcast is sent.
		notificationDao.insert(new ContentValues[]{notificationDao.DTO2ContentValues(info)});
		// 收到数据 且 服务器让客户端离线leave>0,则处理离线
		if (info.leave > 0) {

			LogUtil.log(context.getClass(), "收到消息   "+"且 服务器让客户端离线" +info.leave+"分钟");
			OfflineProcess(context,0,info.leave);
			// 收到数据 且 服务器让客户端离线leave>0,则处理离线结束

		}
	}


	/**
	 * 连接策略处理
	 * 
	 * @param connectStrategyInfo
	 */
	public static void connect_strategyProcess(Context context,ConnectStrategyInfo connectStrategyInfo) {
		
		String connect_strategy = connectStrategyInfo.connect_strategy;
		// 保存所需要的数据
		PushSharedPreferencesUtil pushSharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		
		// A non-empty UUID is saved even when no strategy code is present.
		if(connectStrategyInfo.uuid != null && !"".equals(connectStrategyInfo.uuid) ){
			pushSharedPreferencesUtil.setValue("clientUUID", connectStrategyInfo.uuid);
		}
		
		if(connect_strategy == null || "".equals(connect_strategy) ){
			return;
		}
		// The code is saved before it is acted on so the online and offline handlers can replay it
		// later; values other than 1, 2 and 3 match no case.
		pushSharedPreferencesUtil.setValue("connectStrategy",connect_strategy);

		switch (Integer.parseInt(connect_strategy)) {
			case 1:
				longconnStrategyProcess(context);
				break;
			case 2:
				keepconnStrategyProcess(context,connectStrategyInfo.keep,connectStrategyInfo.space);

				break;
			case 3:
				intervalconnStrategyProcess(context,connectStrategyInfo.keep,connectStrategyInfo.space);
				break;
		}
	}

	public static void longconnStrategyProcess(Context context) {
		LogUtil.log(PushBroadcastProcess.class, "长连接处理");
		StrategyAlarmUtil.cancelAlerm(context);

		// A long connection needs no alarm, so the alarm is only cancelled and both stored times
		// are reset to 0.
		saveConnectKeepAndSpaceTime(context,0,0);
	}

	/**
	 * 保持连接处理
	 */
	public static void keepconnStrategyProcess(Context context,int keep, int space) {
		LogUtil.log(PushBroadcastProcess.class, "保持连接处理："+"保持" + keep + "断开" + space);
		saveConnectKeepAndSpaceTime(context,keep, space);
		StrategyAlarmUtil.cancelAlerm(context);
		StrategyAlarmUtil.AlerMManager(context,keep, space, true);
	}

	/**
	 * 间隔连接处理
	 */

	public static void intervalconnStrategyProcess(Context context,int keep, int space) {
		LogUtil.log(PushBroadcastProcess.class, "间隔连接处理:"+"间隔时间" + space + "保持1");

		saveConnectKeepAndSpaceTime(context,keep, space);
		StrategyAlarmUtil.cancelAlerm(context);
		// The real keep, which the parser sets to 0 for this strategy, is stored, but the alarm is
		// armed with a fixed keep of 1 and the given space.
		StrategyAlarmUtil.AlerMManager(context,1, space, true);
	}

	/**
	 * 
	 * 保存保持连接时间和断开连接时间
	 */
	public static void saveConnectKeepAndSpaceTime(Context context,int keepTime, int spaceTime) {
		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
		pspu.setValue("sp_conntect_keep_time", keepTime+"");
		pspu.setValue("sp_conntect_space_time", spaceTime+"");
	}
	
	public static void OfflineProcess(final Context context,final int keep, final int space){
		// 收到数据 且 服务器让客户端离线leave>0,则处理离线
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a new thread so the caller does not wait for the client to stop for the
				// given space.
				SDK_ClientUtil.getSDK_Client(context).stop(space);
			}
		}).start();
	}

	public static void modifyIpAndPortProcess(Context context,String modify_push_ip, String modify_push_port){
		// 更换push Ip 动作
		LogUtil.log(context.getClass(), "更换push Ip处理");
		Intent modify_ip_and_port = new Intent();
		modify_ip_and_port.putExtra("push_ip", modify_push_ip);
		modify_ip_and_port.putExtra("push_port", modify_push_port);
		// The action follows the same stored package prefix as the notification broadcast.
		modify_ip_and_port.setAction(new PushSharedPreferencesUtil(context).getValue("sp_packageName")+"com.dorvonor.iss_push.context.broadcast_receive.modify_ip_and_port");
		modify_ip_and_port.setPackage(context.getPackageName());
		// 更换push Ip 动作结束

		context.sendBroadcast(modify_ip_and_port);
	}

	public static void connStrategyOnLineProcess(Context context) {
		// 读取已保存的连接策略
		StrategyAlarmUtil.cancelAlerm(context);
		PushSharedPreferencesUtil pushSharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		String s_keep = pushSharedPreferencesUtil.getValue("sp_conntect_keep_time");				
		String s_space = pushSharedPreferencesUtil.getValue("sp_conntect_space_time");
		String connect_strategy = pushSharedPreferencesUtil.getValue("connectStrategy");
		
		// -1 marks a time that was never saved or was empty, and it is passed unchanged to the
		// alarm.
		int keep = -1,space=-1;
		if(s_keep != null && !"".equals(s_keep)){
			keep = Integer.parseInt(s_keep);
		}
		if(s_space != null && !"".equals(s_space)){
			space = Integer.parseInt(s_space);
		}
		
		if(connect_strategy == null || "".equals(connect_strategy) ){
			return;
		}
		
		// Strategy 1 schedules nothing here, which leaves only the cancel above in effect.
		switch (Integer.parseInt(connect_strategy)) {
		case 2://保持连接
			StrategyAlarmUtil.AlerMManager(context,keep, space, true);
			break;
		case 3://间隔连接
			StrategyAlarmUtil.AlerMManager(context,1, space, true);
			break;
		}
	}

	public static void connStrategyOffLineProcess(Context context) {
		// 读取已保存的连接策略
		StrategyAlarmUtil.cancelAlerm(context);
		PushSharedPreferencesUtil pushSharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		String s_keep = pushSharedPreferencesUtil.getValue("sp_conntect_keep_time");				
		String s_space = pushSharedPreferencesUtil.getValue("sp_conntect_space_time");
		String connect_strategy = pushSharedPreferencesUtil.getValue("connectStrategy");
		
		int keep = -1,space=-1;
		if(s_keep != null && !"".equals(s_keep)){
			keep = Integer.parseInt(s_keep);
		}
		if(s_space != null && !"".equals(s_space)){
			space = Integer.parseInt(s_space);
		}
		
		if(connect_strategy == null || "".equals(connect_strategy) ){
			return;
		}
		
		// Offline, strategies 1, 2 and 3 each re-arm an alarm with false as the last argument;
		// strategy 1, which has no stored times, uses the fixed values 0 and 3.
		switch (Integer.parseInt(connect_strategy)) {
		case 1://长连接
			StrategyAlarmUtil.AlerMManager(context,0, 3, false);
			break;
		case 2://保持连接
			StrategyAlarmUtil.AlerMManager(context,keep, space, false);
			break;
		case 3://间隔连接
			StrategyAlarmUtil.AlerMManager(context,1, space, false);
			break;
		}
	}


}
