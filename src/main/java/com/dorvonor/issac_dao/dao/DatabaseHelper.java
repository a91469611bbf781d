package com.dorvonor.issac_dao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * 按“表名 -> 建表语句”建库的 SQLiteOpenHelper
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private Map<String, String> createTableSqls;

	public DatabaseHelper(Context context, String databaseName, Map<String, String> createTableSqls) {
		super(context, databaseName, null, VERSION);
		this.createTableSqls = createTableSqls;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : createTableSqls.values()) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
