package com.dorvonor.numberportable.callrecord;

import android.provider.CallLog;

/**
 * 通话记录公用常量与状态
 */
public class Utils {

	/** 来电 */
	public static final int CALL_RECEIVE = CallLog.Calls.INCOMING_TYPE;
	/** 去电 */
	public static final int CALL_DIAL = CallLog.Calls.OUTGOING_TYPE;
	/** 未接 */
	public static final int CALL_MISS = CallLog.Calls.MISSED_TYPE;
	/** 语音信箱 */
	public static final int VOICEMAIL_TYPE = CallLog.Calls.VOICEMAIL_TYPE;
	/** 拒接（挂断） */
	public static final int CUT_DOWN = CallLog.Calls.REJECTED_TYPE;

	/** 响一声的来电号码，写入拦截记录后清空 */
	public static String number = null;

	/** 切换SIM卡后是否需要弹出提示 */
	public static boolean showDialog = false;
}
