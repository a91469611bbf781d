/*
 * Schedules and cancels one broadcast alarm that drives the connection strategy: disconnect after
 * a keep period or reconnect after a space period, both given in minutes. The alarm's action is
 * the stored package name followed by a fixed suffix, so it differs per stored package name.
 */
package com.dorvonor.iss_push.context.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.util.LogUtil;

public class StrategyAlarmUtil {

	public static void AlerMManager(Context context, int keep, int space, boolean iskeep) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(new PushSharedPreferencesUtil(context).getValue("sp_packageName") + "com.dorvonor.iss_push.context.broadcast_receive.strategy_alarm");
		intent.putExtra("iskeep", iskeep);
		intent.putExtra("keep", keep);
		intent.putExtra("space", space);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// Keep is used only when iskeep is set and keep is non-zero; otherwise space is used, e.g.
		// space 10 fires after 600000 ms of elapsed time.
		if (iskeep && keep != 0) {
			LogUtil.log(context.getClass(), "设置闹钟     " + keep + "分钟后断开");
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + keep * 60 * 1000, pi);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + space * 60 * 1000, pi);
			LogUtil.log(context.getClass(), "设置闹钟     " + space + "分钟后重连");
		}
	}

	public static void cancelAlerm(Context context) {
		LogUtil.log(context.getClass(), "取消闹钟");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent sendIntent = new Intent();
		sendIntent.setAction(new PushSharedPreferencesUtil(context).getValue("sp_packageName") + "com.dorvonor.iss_push.context.broadcast_receive.strategy_alarm");
		// The same action and request code 0 are rebuilt here; PendingIntent matching ignores
		// extras, so this finds the alarm whatever keep or space it was set with.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

}
