/*
 * Stores, looks up and deletes number-to-sign pairs in the stranger_sign table through the
 * package's DatabaseHelper. Every method opens its own helper, runs one statement with bound
 * arguments and closes the helper in finally, so no connection is held between calls. SQL
 * exceptions are printed and swallowed. A caller sees them as a false or null result, or as a
 * silent no-op.
 */
package com.dorvonor.numberportable.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorvonor.numberportable.bean.StrangerSignBean;

/**
 * Purpose：本地数据库操作类
 * 表名：stranger_sign
 */
public class DBStrangerSignProvider {
	private Context context;

	public DBStrangerSignProvider(Context context) {

		this.context = context;
	}

	/**
	 * Purpose：存入number和sign
	 * @param ssbean
	 */
	public void AddSign(StrangerSignBean ssbean) {
		DatabaseHelper data = new DatabaseHelper(context);
		// 可写的数据库
		SQLiteDatabase db = data.getWritableDatabase();
		try {

			// Table and column names are formatted into the text, while the number and sign go in
			// as bound ? arguments.
			String sql = String.format("insert into %s(%s,%s) values(?,?)",
							"stranger_sign",
							StrangerSign.NUMBER,
							StrangerSign.SIGNCONTENT);
			db.execSQL(sql, new String[] { ssbean.getNumber(),
					ssbean.getSigncontent() });
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (data != null)
				data.close();
		}
	}

	/**
	 * Purpose：判断本地库里是否有标记
	 * @param number
	 * @return
	 */
	public boolean isSingBean(String number) {
		boolean isfind = false;
		DatabaseHelper data = new DatabaseHelper(context);
		// 创建只读的数据库
		SQLiteDatabase db = data.getReadableDatabase();
		try {
			String sql = String.format(
					"select %s,%s from  %s where %s=?",
					StrangerSign.NUMBER,
					StrangerSign.SIGNCONTENT,
					"stranger_sign",
					StrangerSign.NUMBER);
			Cursor cursor = db.rawQuery(sql, new String[] { number });
			// The early return still runs finally, so the helper is closed.
			if (null == cursor) {
				return false;
			}

			// Any matching row counts; the sign column is selected but never read.
			if (cursor.getCount() > 0)
				isfind = true;

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (data != null)
				data.close();
		}
	
		return isfind;

	}

	/**
	 * Purpose：获取本地库里的标记
	 * @param number
	 * @return
	 */
	public StrangerSignBean getSingBean(String number) {
		StrangerSignBean ssbean = null;
		DatabaseHelper data = new DatabaseHelper(context);
		// 只读的数据库
		SQLiteDatabase db = data.getReadableDatabase();
		try {
			String sql = String.format(
					"select %s,%s from  %s where %s=?",
					StrangerSign.NUMBER,
					StrangerSign.SIGNCONTENT,
					"stranger_sign",
					StrangerSign.NUMBER);
			
			Cursor cursor = db.rawQuery(sql, new String[] { number });

			if (null == cursor) {

				return null;
			}

			// When a number has several rows, the last row read wins; when it has none, ssbean
			// stays null.
			while (cursor.moveToNext()) {
				ssbean = new StrangerSignBean();
				ssbean.setNumber(cursor.getString(0));
				ssbean.setSigncontent(cursor.getString(1));
			}

		} catch (Exception e) {
		
			e.printStackTrace();
		} finally {
			if (data != null)
				data.close();
		}
		return ssbean;

	}

	/**
	 * Purpose：删除本地库里的标记
	 * @param number
	 */
	public void deleteSignBean(String number){
		DatabaseHelper data = new DatabaseHelper(context);
		// 可写的数据库
		SQLiteDatabase db = data.getWritableDatabase();
		try {
			String sql = String.format("delete from %s where %s=?",
					"stranger_sign",
					StrangerSign.NUMBER);
			// Removes every row stored for the number, not just one.
			db.execSQL(sql, new String[] { number ,});
			
		} catch (Exception e) {
		
			e.printStackTrace();
		} finally {
			if (data != null)
				data.close();
		}

	}

	/**
	 * StrangerSign 数据库表 列 部分常量
	 */
	public static final class StrangerSign implements BaseColumns {

		public static final String _ID = "_id";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				Uri.parse("content://StrangerSign"), "stranger_sign");

		/**
		 * 号码
		 */
		public static final String NUMBER = "number";

		/**
		 * 标记
		 */
		public static final String SIGNCONTENT = "sign";

	}

}
