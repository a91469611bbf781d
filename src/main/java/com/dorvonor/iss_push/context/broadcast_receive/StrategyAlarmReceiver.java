/*
 * Carries out the timed online/offline strategy: each alarm broadcast says whether the channel
 * should now go online or offline, and the receiver connects or disconnects its PushService. While
 * ConstantUtil reports encoding or decoding in progress, the disconnect is skipped and
 * PushBroadcastProcess.connStrategyOnLineProcess is called instead.
 */
package com.dorvonor.iss_push.context.broadcast_receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.servcie.PushService;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.context.util.StrategyAlarmUtil;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

/**
 * 接收闹钟广播,实现多久断开多久连接的策略
 */
public class StrategyAlarmReceiver extends BroadcastReceiver {
	private PushService pushService;

	public StrategyAlarmReceiver(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PushSharedPreferencesUtil sharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		if(action.equals(sharedPreferencesUtil.getValue("sp_packageName")+"com.dorvonor.iss_push.context.broadcast_receive.strategy_alarm")){
			// Missing extras default to iskeep true, keep 0 and space 0, so a bare intent takes
			// the disconnect branch.
			boolean iskeep = intent.getBooleanExtra("iskeep", true);//当前标志是否是继续保持在线状态，true保持在线，false断开连接
			int keep =  intent.getIntExtra("keep",0);//保持在线时长
			int space =  intent.getIntExtra("space",0);//断开间隔时间
			// When iskeep is false the channel is connected whatever keep is. keep only decides
			// the logging and, at 0, cancels the alarm so no further cycles fire. A negative keep
			// connects without doing either.
			if(!iskeep){
				//断开--》开启
				if(keep>0){//大于0说明多久断开多久连接策略
					LogUtil.log(context.getClass(), "闹钟 执行连接操作----开始保持连接"+keep+"分钟");
				}else if(keep==0){//等于0说明永久连接,不需要再执行闹钟信道连接操作，cancel
					LogUtil.log(context.getClass(), "闹钟 执行连接操作");
					StrategyAlarmUtil.cancelAlerm(context);
				}

				//连接通道
				pushService.connect();
			}else{
				//(不在接收或发送数据才能断开通道)开启--》断开

				if(!ConstantUtil.is_decodeing&&!ConstantUtil.is_encodeing){//不在解密或编码

					// space is only logged; it does not change the disconnect.
					LogUtil.log(context.getClass(), "闹钟 执行断开操作----开始断开连接"+space+"分钟");
					//断开信道
					pushService.disconnect(0);
				}else{
					LogUtil.log(context.getClass(), "通道在接收或发送数据   继续保持上线");
					PushBroadcastProcess.connStrategyOnLineProcess(context);
				}
			}



		}
	}
}
