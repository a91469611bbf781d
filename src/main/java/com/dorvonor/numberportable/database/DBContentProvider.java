/*
 * Exposes two SQLite databases through content URIs under the DBContentProvider authority. The
 * nested helper owns the haoxie database and its haoxie table, reached through haoxie and
 * haoxie/#. The package-level DatabaseHelper backs intercept_sms and umeng_msg, and the last path
 * segment of those URIs is used directly as the table name. Each operation matches the URI, picks
 * the database and table, runs the SQL and notifies observers of the URI. Unmatched or unsupported
 * URIs throw IllegalArgumentException, except in insert, which throws SQLException.
 */
package com.dorvonor.numberportable.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DBContentProvider extends ContentProvider {
	public static final String TRUE = "1";
	public static final String FALSE = "0";

	/**
	 * Codes returned by uriMatcher.match; each one stands for a URI pattern that the switches
	 * below handle.
	 */
	private static final int FU_HAO =0;
	private static final int FU_HAO_ID =1;
	private static final int SMS_THREAD =2;
	private static final int INTERCEPT_SMS = 3;
	private static final int UMENG_MSG = 4;
	public static final String TABLE_SMS_THREAD="sms_thread";
	public static final String TABLE_INTERCEPT_SMS = "intercept_sms";
	private static final UriMatcher uriMatcher;
	
	private DatabaseHelper openHelper;
	/**
	 * The name is fully qualified because, inside this file, the nested DatabaseHelper class
	 * shadows the package class of the same name.
	 */
	private com.dorvonor.numberportable.database.DatabaseHelper openHelper_old;

	// 静态成员变量, 用来注册URI和URI_CODE的.

	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("DBContentProvider", "haoxie", FU_HAO);// 按照路径进行匹配
		// # matches only a numeric segment, so haoxie/5 maps to FU_HAO_ID while haoxie/abc matches
		// nothing.
		uriMatcher.addURI("DBContentProvider", "haoxie/#", FU_HAO_ID);
		uriMatcher.addURI("DBContentProvider", "sms_thread", SMS_THREAD);
		uriMatcher.addURI("DBContentProvider", "intercept_sms", INTERCEPT_SMS);
		uriMatcher.addURI("DBContentProvider", "umeng_msg", UMENG_MSG);
		
	}

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		openHelper_old  = new com.dorvonor.numberportable.database.DatabaseHelper(getContext());
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int count;
		// delete handles only the haoxie URIs on this helper; any other code throws before a row
		// is touched.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case FU_HAO://按照路径进行匹配的
			count = db.delete(DatabaseHelper.TABLE_FU_HAO, selection,
					selectionArgs);
			break;
			//按照路径进行匹配的
		case FU_HAO_ID:
			String rowId = uri.getPathSegments().get(1);
			count = db.delete(
					DatabaseHelper.TABLE_FU_HAO,
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {

		// Only the haoxie URIs have a MIME type; the other matched URIs throw here.
		switch (uriMatcher.match(uri)) {
		case FU_HAO:
			return "vnd.android.cursor.dir/DBContentProvider.haoxie";
		case FU_HAO_ID:
			return "vnd.android.cursor.item/DBContentProvider.haoxie";
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		long rowId = 0;
		Uri insertUri = null;

		// FU_HAO, FU_HAO_ID and SMS_THREAD share one case and are told apart by matching again. An
		// insert through haoxie/# ignores the id and adds a new row to haoxie.
		switch (uriMatcher.match(uri)) {

		case FU_HAO:
		case FU_HAO_ID:
			case SMS_THREAD:
				if(uriMatcher.match(uri)==SMS_THREAD){
					rowId = db.insert(TABLE_SMS_THREAD,
							null,
							values);
					// db.insert returns -1 on failure, so insertUri stays null and control reaches
					// the SQLException at the end.
					if (rowId > 0) {// 如果添加成功
						 insertUri = ContentUris.withAppendedId(DBTableSmsThread.DBTableSmsThreadColums.CONTENT_URI,
								rowId);
				
					}
				}else{
					rowId = db.insert(DatabaseHelper.TABLE_FU_HAO,
							null,
							values);
					if (rowId > 0) {// 如果添加成功
						 insertUri = ContentUris.withAppendedId(DBTableDescribe.FuHaoTable.CONTENT_URI,
								rowId);
				
					}
				}

			if(insertUri != null){
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
			case INTERCEPT_SMS:
			case UMENG_MSG:
				SQLiteDatabase database = openHelper_old.getWritableDatabase();
				rowId = database.insert(uri.getLastPathSegment(),
						null,
						values);
				if (rowId > 0) {// 如果添加成功
					insertUri = ContentUris.withAppendedId(uri,
							rowId);

				}
				if(insertUri != null){
					getContext().getContentResolver().notifyChange(insertUri, null);
					return insertUri;
				}
				break;
			default:
			break;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// 查询
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// 查询指定表中的数据
		SQLiteDatabase db = openHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case FU_HAO:
			qb.setTables(DatabaseHelper.TABLE_FU_HAO);
			break;
		case FU_HAO_ID:
			qb.setTables(DatabaseHelper.TABLE_FU_HAO);
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		case INTERCEPT_SMS:
		case UMENG_MSG:
			// These two URIs switch to the other database, with the table taken from the last path
			// segment.
			db = openHelper_old.getWritableDatabase();
			qb.setTables(uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified uses the default
		String orderBy;
		// With no sortOrder, rows come back by _id in ascending order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(db, projection,
				selection,
				selectionArgs,
				null,
				null,
				orderBy);
		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case FU_HAO:
			count = db.update(
					DatabaseHelper.TABLE_FU_HAO,
					values,
					selection,
					selectionArgs);
			break;
		case FU_HAO_ID:
			String rowId = uri.getPathSegments().get(1);
			count = db.update(
					DatabaseHelper.TABLE_FU_HAO,
					values,
					"_id"
							+ "="
							+ rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		// Of the two URIs on the other database, only umeng_msg can be updated; intercept_sms
		// falls to the default case and throws.
		case UMENG_MSG:
			count = openHelper_old.getWritableDatabase().update(uri.getLastPathSegment(),
					values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = DatabaseHelper.class
				.getCanonicalName();
		// 数据库名 和 表名
		private static final String DATABASE_NAME = "haoxie";
		private static final int DATABASE_VERSION = 1;
		private static final String TABLE_FU_HAO = "haoxie";

		DatabaseHelper(Context context) {
			// With DATABASE_VERSION 1 and an empty onUpgrade, the haoxie table is only ever
			// created by onCreate on a fresh database file.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * sql语句执行 字符串
		 */
		private static final String SQL_CREATE_TABLE_FU_HAO = "CREATE TABLE " + TABLE_FU_HAO + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contact_id TEXT,"
				+ "photo_id TEXT,"
				+ "contact_name TEXT,"
				+ "contact_number TEXT,"
				+ "calling_id TEXT,"
				+ "fu_hao_name TEXT,"
				+ "fu_hao_number TEXT)";

		/**
		 * 创建数据库时调用的
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Runs once, when the database file is first created; the table gets an autoincrement
			// _id and text columns for contact and fu_hao data.
			db.execSQL(SQL_CREATE_TABLE_FU_HAO);// 只执行sql 语句 没有返回值
		}

		/**
		 * 数据库版本 升级
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
