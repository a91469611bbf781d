package com.dorvonor.numberportable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 主界面点“拨号”标签时启动：通知拨号界面（广播 com.show.keyboard）显示或隐藏拨号盘；
 * 带 clear=true 时让拨号界面清空输入的号码。
 */
public class ShowKeyBoardService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent keyboard = new Intent("com.show.keyboard");
		keyboard.putExtra("clear", intent != null && intent.getBooleanExtra("clear", false));
		sendBroadcast(keyboard);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
