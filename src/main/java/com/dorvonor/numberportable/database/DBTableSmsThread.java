package com.dorvonor.numberportable.database;

import android.net.Uri;

/**
 * DBContentProvider 的短信会话表 sms_thread
 */
public class DBTableSmsThread {

	public static final class DBTableSmsThreadColums {
		public static final Uri CONTENT_URI = Uri.parse("content://" + DBTableDescribe.AUTHORITY + "/"
				+ DBContentProvider.TABLE_SMS_THREAD);
	}
}
