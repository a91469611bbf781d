package com.dorvonor.numberportable.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.GlobalData;

import java.util.ArrayList;

/**
 * 监听 Home 键（ACTION_CLOSE_SYSTEM_DIALOGS，reason 为 "homekey"）：版本未变时只记下 isHomeExit，
 * 版本变了则保存新版本、关闭登记过的界面、清除通知和联系人缓存后结束进程。
 */
public class EventBroadCastReceiver extends BroadcastReceiver {

	static final String SYSTEM_HOME_KEY = "homekey";
	static final String SYSTEM_REASON = "reason";

	/** 主要界面在 onCreate 中登记，版本升级后按 Home 键时一起关闭 */
	public static ArrayList<Activity> baseActivities = new ArrayList<Activity>();

	/** 0：未按 Home 键；1：版本未变时按了 Home 键 */
	public static int isHomeExit = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			return;
		}
		String reason = intent.getStringExtra(SYSTEM_REASON);
		if (!SYSTEM_HOME_KEY.equals(reason)) {
			return;
		}
		String nowVersion = BackHomeEvent.getInstance().getNowVersion(context);
		if (nowVersion == null) {
			nowVersion = "";
		}
		String xmlVersion = BackHomeEvent.getInstance().getXMLVersion(context);
		if (nowVersion.equals(xmlVersion)) {
			isHomeExit = 1;
		} else {
			BackHomeEvent.getInstance().saveXMLVersion(context, nowVersion);
			for (Activity ac : baseActivities) {
				if (ac != null) ac.finish();
			}
			baseActivities.clear();
			AndroidApplication myApp = (AndroidApplication) context.getApplicationContext();
			myApp.removeAllNotification();
			GlobalData.contactsIdNumberMap.clear();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
