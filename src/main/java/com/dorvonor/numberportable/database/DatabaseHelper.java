package com.dorvonor.numberportable.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用本地数据库：副号(viceinfo)、取消中的副号(vicecancel)、陌生人标记(stranger_sign)、
 * 拦截短信(intercept_sms)、拦截电话(intercept_phone)、黑白名单(number_list)、友盟推送消息(umeng_msg)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "numberportable.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_INTERCEPT_SMS = "intercept_sms";
	public static final String TABLE_INTERCEPT_PHONE = "intercept_phone";
	public static final String TABLE_NUMBER_LIST = "number_list";
	public static final String TABLE_UMENG_MSG = "umeng_msg";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 同步下来的副号默认为已绑定(1)，时间为0
		db.execSQL("CREATE TABLE viceinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CallingID TEXT, Number TEXT, NickName TEXT, CallingPfx TEXT,"
				+ "Status INTEGER DEFAULT 0, ProfileID INTEGER DEFAULT 0,"
				+ "bussinessStatus INTEGER DEFAULT 1, time INTEGER DEFAULT 0,"
				+ "VLRChanged INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE vicecancel (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CallingID TEXT, Number TEXT)");
		db.execSQL("CREATE TABLE stranger_sign (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "number TEXT, sign TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_INTERCEPT_SMS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ "number TEXT, body TEXT, type INTEGER, date INTEGER, temp_id INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_INTERCEPT_PHONE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, p_number TEXT,"
				+ "type INTEGER, date INTEGER, call_id INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_NUMBER_LIST
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_UMENG_MSG
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msguu TEXT, title TEXT,"
				+ "content TEXT, isread TEXT, msgurl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
