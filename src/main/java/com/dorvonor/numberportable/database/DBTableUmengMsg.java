package com.dorvonor.numberportable.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 友盟推送消息表 umeng_msg，经 DBContentProvider 访问
 */
public class DBTableUmengMsg {

	public static final class MessageColums implements BaseColumns {
		public static final Uri UMENG_MSG_URI = Uri.parse("content://DBContentProvider/"
				+ DatabaseHelper.TABLE_UMENG_MSG);
		public static final String MSGUU = "msguu";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		/** "NO" 未读, "YES" 已读 */
		public static final String ISREAD = "isread";
		public static final String MSGURL = "msgurl";
	}
}
