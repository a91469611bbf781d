package com.dorvonor.numberportable.database;

import android.net.Uri;

/**
 * DBContentProvider 的表描述
 */
public class DBTableDescribe {

	public static final String AUTHORITY = "DBContentProvider";

	/** 号码分组表 haoxie */
	public static final class FuHaoTable {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/haoxie");
	}
}
