package com.dorvonor.numberportable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拦截数据库操作：黑白名单(number_list, type 1 白名单 2 黑名单)、拦截电话(intercept_phone)、拦截短信(intercept_sms)。
 * 号码比较时两边都经 ContactUtil.getNumber 处理（去掉 +86、12583x 等前缀）。
 */
public class InterceptProvider {

	private Context context;
	private DatabaseHelper helper;

	public InterceptProvider(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static boolean sameNumber(String a, String b) {
		return ContactUtil.getNumber(a).equals(ContactUtil.getNumber(b));
	}

	// ******************** 黑白名单 ********************

	public void addInterceptNumberList(NumberListInfo info) {
		ContentValues values = new ContentValues();
		values.put("number", info.number);
		values.put("type", info.type);
		db().insert(DatabaseHelper.TABLE_NUMBER_LIST, null, values);
	}

	public void addInterceptNumberList(ArrayList<NumberListInfo> infos) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (NumberListInfo info : infos) {
				addInterceptNumberList(info);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addNumberList(NumberListInfo info) {
		addInterceptNumberList(info);
	}

	public ArrayList<NumberListInfo> queryAllNumberListByType(int type) {
		ArrayList<NumberListInfo> list = new ArrayList<NumberListInfo>();
		Cursor c = db().query(DatabaseHelper.TABLE_NUMBER_LIST, new String[] { "_id", "number", "type" },
				"type=?", new String[] { String.valueOf(type) }, null, null, "_id desc");
		while (c.moveToNext()) {
			NumberListInfo info = new NumberListInfo();
			info._id = c.getInt(0);
			info.number = c.getString(1);
			info.type = c.getInt(2);
			list.add(info);
		}
		c.close();
		return list;
	}

	/** 按号码查名单记录（黑或白），没有返回null */
	public NumberListInfo getNumberListByTypeAndNumber(String number) {
		for (int type = 1; type <= 2; type++) {
			for (NumberListInfo info : queryAllNumberListByType(type)) {
				if (sameNumber(info.number, number)) {
					return info;
				}
			}
		}
		return null;
	}

	private boolean isInList(String number, int type) {
		for (NumberListInfo info : queryAllNumberListByType(type)) {
			if (sameNumber(info.number, number)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInBlackList(String number) {
		return isInList(number, 2);
	}

	public boolean isInWhiteList(String number) {
		return isInList(number, 1);
	}

	public void deleteNumberListById(int id) {
		db().delete(DatabaseHelper.TABLE_NUMBER_LIST, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteNumberListByNumber(String number) {
		for (int type = 1; type <= 2; type++) {
			for (NumberListInfo info : queryAllNumberListByType(type)) {
				if (sameNumber(info.number, number)) {
					deleteNumberListById(info._id);
				}
			}
		}
	}

	// ******************** 拦截电话 ********************

	/** 未给时间时取通话记录里 call_id 那条的时间，没有则取当前时间 */
	public void addInterceptPhone(InterceptPhone info) {
		long date = info.date;
		if (date == 0) {
			date = System.currentTimeMillis();
			try {
				Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.DATE }, "_id=?",
						new String[] { String.valueOf(info.call_id) }, null);
				if (c != null) {
					if (c.moveToFirst()) {
						date = c.getLong(0);
					}
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ContentValues values = new ContentValues();
		values.put("p_number", info.number);
		values.put("type", info.type);
		values.put("date", date);
		values.put("call_id", info.call_id);
		db().insert(DatabaseHelper.TABLE_INTERCEPT_PHONE, null, values);
	}

	/** 按号码分组的拦截电话：最近一次的时间和类型，times 为拦截次数，最新在前 */
	public Cursor getAllInterceptRecordCursor() {
		return db().rawQuery("select _id, p_number, type, max(date) as date, count(*) as times from "
				+ DatabaseHelper.TABLE_INTERCEPT_PHONE + " group by p_number order by date desc", null);
	}

	public boolean isInPhoneDB(int callId) {
		Cursor c = db().query(DatabaseHelper.TABLE_INTERCEPT_PHONE, new String[] { "_id" }, "call_id=?",
				new String[] { String.valueOf(callId) }, null, null, null);
		boolean in = c.getCount() > 0;
		c.close();
		return in;
	}

	public void deleteAllPhoneRecord() {
		db().delete(DatabaseHelper.TABLE_INTERCEPT_PHONE, null, null);
	}

	public boolean deleteInterceptPhoneByNumber(String number) {
		return db().delete(DatabaseHelper.TABLE_INTERCEPT_PHONE, "p_number=?", new String[] { number }) > 0;
	}

	/** 这些号码被拦截的电话，键为通话记录的 _id(call_id) */
	public HashMap<Integer, InterceptPhone> getOnePersonInterceptPhone(ArrayList<String> numbers) {
		HashMap<Integer, InterceptPhone> map = new HashMap<Integer, InterceptPhone>();
		Cursor c = db().query(DatabaseHelper.TABLE_INTERCEPT_PHONE,
				new String[] { "_id", "p_number", "type", "date", "call_id" }, null, null, null, null, null);
		while (c.moveToNext()) {
			for (String number : numbers) {
				if (sameNumber(c.getString(1), number)) {
					InterceptPhone info = new InterceptPhone();
					info._id = c.getInt(0);
					info.number = c.getString(1);
					info.type = c.getInt(2);
					info.date = c.getLong(3);
					info.call_id = c.getInt(4);
					map.put(info.call_id, info);
					break;
				}
			}
		}
		c.close();
		return map;
	}

	// ******************** 拦截短信 ********************

	public void addInterceptSms(InterceptSms info) {
		ContentValues values = new ContentValues();
		values.put("thread_id", info.thread_id);
		values.put("number", info.number);
		values.put("body", info.body);
		values.put("type", info.type);
		values.put("date", info.date);
		values.put("temp_id", info.temp_id);
		db().insert(DatabaseHelper.TABLE_INTERCEPT_SMS, null, values);
	}

	/** 同一条短信（时间和内容相同）是否已记录 */
	public boolean isInDB(InterceptSms info) {
		Cursor c = db().query(DatabaseHelper.TABLE_INTERCEPT_SMS, new String[] { "number" },
				"date=? and body=?", new String[] { String.valueOf(info.date), String.valueOf(info.body) },
				null, null, null);
		boolean in = false;
		while (c.moveToNext()) {
			if (sameNumber(c.getString(0), info.number)) {
				in = true;
				break;
			}
		}
		c.close();
		return in;
	}

	public ArrayList<InterceptSms> queryInterceptSmsWithNumber(String number) {
		ArrayList<InterceptSms> list = new ArrayList<InterceptSms>();
		Cursor c = db().query(DatabaseHelper.TABLE_INTERCEPT_SMS,
				new String[] { "_id", "thread_id", "number", "body", "type", "date", "temp_id" },
				null, null, null, null, "date asc");
		while (c.moveToNext()) {
			if (sameNumber(c.getString(2), number)) {
				InterceptSms info = new InterceptSms();
				info._id = c.getInt(0);
				info.thread_id = c.getInt(1);
				info.number = c.getString(2);
				info.body = c.getString(3);
				info.type = c.getInt(4);
				info.date = c.getLong(5);
				info.temp_id = c.getInt(6);
				list.add(info);
			}
		}
		c.close();
		return list;
	}

	public void deleteInterceptSmsById(int id) {
		db().delete(DatabaseHelper.TABLE_INTERCEPT_SMS, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteAllInterceptSms() {
		db().delete(DatabaseHelper.TABLE_INTERCEPT_SMS, null, null);
	}
}
