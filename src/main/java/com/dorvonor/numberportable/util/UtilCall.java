package com.dorvonor.numberportable.util;

import android.content.Context;
import android.provider.CallLog;
import android.widget.Toast;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contacts.receiver.EventBroadCastReceiver;

/**
 * 旧版通话界面的拨号与通话记录查询
 */
public class UtilCall {

	/** 通话记录列表：_id、号码、时间、类型、名称，最后一列在按号码分组时为条数 */
	public static final String[] CALL_THREAD_PROJECTION = new String[] { CallLog.Calls._ID,
			CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.DURATION };

	/**
	 * 用所选号码拨打：主号（或 vn 为空）直接拨，副号加 "12583" + CallingID 前缀。
	 * 记下这是从本应用拨出的（isHomeExit = 2），去电时 PhoneReceiver 据此显示号码提示框
	 */
	public static void call(Context context, String number, ViceNumberInfo vn) {
		EventBroadCastReceiver.isHomeExit = 2;
		ContactOperate.call(context, number, vn == null ? null : vn.CallingID);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
