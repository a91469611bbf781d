package com.dorvonor.numberportable.callrecord;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.AbstractCursor;
import android.provider.CallLog;

import com.dorvonor.numberportable.util.ContactUtil;
import com.isoft.contactmanager.FindBelongTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通话记录读取：按号码分组的通话列表（全部/主号/副号1..3），单个号码的全部记录，号码归属地
 */
public class CallRecordManager1 {

	/** 分组游标的列：记录id、号码（最近一次的原始号码）、时间、类型、缓存的姓名、该号码的通话次数 */
	public static final String[] CALL_LIST_COLUMNS = { "_id", "number", "date", "type", "name", "count" };

	private static final String[] PROJECTION = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION };

	private static CallRecordManager1 instance;

	private Context context;

	private CallRecordManager1(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized void createInstance(Activity activity) {
		if (instance == null) {
			instance = new CallRecordManager1(activity);
		}
	}

	public static CallRecordManager1 getInstance() {
		return instance;
	}

	public Cursor initCallListCursor() {
		return initCallListCursor("-2");
	}

	/**
	 * callingID："-2" 全部记录，"-3" 只有经副号的记录，"0" 主号（不带12583x前缀）的记录，"1".."3" 该副号的记录。
	 * 每个号码（去掉前缀后）一行，取最近一次的记录，count 为该分组里该号码的记录数。requery() 重新读取通话记录
	 */
	public Cursor initCallListCursor(String callingID) {
		return new CallListCursor(callingID);
	}

	private ArrayList<Object[]> loadCallList(String callingID) {
		ArrayList<Object[]> ordered = new ArrayList<Object[]>();
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (c == null) {
			return ordered;
		}
		Map<String, Object[]> rows = new HashMap<String, Object[]>();
		while (c.moveToNext()) {
			String number = c.getString(1) == null ? "" : c.getString(1);
			if (!inGroup(number, callingID)) {
				continue;
			}
			String key = ContactUtil.getNumber(number);
			Object[] row = rows.get(key);
			if (row == null) {
				row = new Object[] { c.getLong(0), number, c.getLong(2), c.getInt(3), c.getString(4), 1 };
				rows.put(key, row);
				ordered.add(row);
			} else {
				row[5] = (Integer) row[5] + 1;
			}
		}
		c.close();
		return ordered;
	}

	/** 分组后的通话列表，requery 时按同一分组重新读取 */
	private class CallListCursor extends AbstractCursor {
		private final String callingID;
		private ArrayList<Object[]> rows;

		CallListCursor(String callingID) {
			this.callingID = callingID;
			this.rows = loadCallList(callingID);
		}

		@Override
		public boolean requery() {
			rows = loadCallList(callingID);
			mPos = -1;
			return super.requery();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public String[] getColumnNames() {
			return CALL_LIST_COLUMNS;
		}

		private Object get(int column) {
			return rows.get(mPos)[column];
		}

		@Override
		public String getString(int column) {
			Object value = get(column);
			return value == null ? null : value.toString();
		}

		@Override
		public short getShort(int column) {
			return (short) getLong(column);
		}

		@Override
		public int getInt(int column) {
			return (int) getLong(column);
		}

		@Override
		public long getLong(int column) {
			Object value = get(column);
			return value instanceof Number ? ((Number) value).longValue() : 0;
		}

		@Override
		public float getFloat(int column) {
			return getLong(column);
		}

		@Override
		public double getDouble(int column) {
			return getLong(column);
		}

		@Override
		public boolean isNull(int column) {
			return get(column) == null;
		}
	}

	/** 号码经哪个号码通话：12583 + 1..3 开头为副号，其他为主号 */
	public static String getCallingId(String number) {
		if (number != null && number.length() > 6 && number.startsWith("12583")) {
			char id = number.charAt(5);
			if (id >= '1' && id <= '3') {
				return String.valueOf(id);
			}
		}
		return "0";
	}

	private static boolean inGroup(String number, String callingID) {
		if ("-2".equals(callingID)) {
			return true;
		}
		String id = getCallingId(number);
		if ("-3".equals(callingID)) {
			return !"0".equals(id);
		}
		return id.equals(callingID);
	}

	/** 按号码（去掉前缀后比较）取全部通话记录，时间倒序 */
	public ArrayList<DialRecordData> getAllCallRecordByOneNum(String num) {
		ArrayList<DialRecordData> list = new ArrayList<DialRecordData>();
		String target = ContactUtil.getNumber(num);
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			if (target.equals(ContactUtil.getNumber(c.getString(1)))) {
				list.add(new DialRecordData(c.getString(0), c.getString(1), c.getString(4), c.getLong(2),
						c.getLong(5), c.getInt(3)));
			}
		}
		c.close();
		return list;
	}

	/** 查出通话记录里每个号码的归属地，放入 placeMap（键为去掉前缀的号码） */
	public void getCallNum(Map<String, String> placeMap, Activity activity) {
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			String number = ContactUtil.getNumber(c.getString(0));
			if (number.length() > 0 && !placeMap.containsKey(number)) {
				String place = FindBelongTo.getAddressByNumber(number, activity);
				placeMap.put(number, place == null ? "" : place);
			}
		}
		c.close();
	}
}
