package com.dorvonor.numberportable.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 拦截短信表 intercept_sms，经 DBContentProvider 访问
 */
public class DBTableInterceptSms {

	public static final class InterceptSmsColums implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://DBContentProvider/"
				+ DBContentProvider.TABLE_INTERCEPT_SMS);
		public static final String THREAD_ID = "thread_id";
		public static final String NUMBER = "number";
		public static final String BODY = "body";
		/** 1 广告 2 黑名单 3 按拦截模式 */
		public static final String TYPE = "type";
		public static final String DATE = "date";
		public static final String TEMP_ID = "temp_id";
	}
}
