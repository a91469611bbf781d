/*
 * Keeps a phone's secondary numbers in two SQLite tables through DatabaseHelper: viceinfo holds
 * each number with a business-status code and a time, and vicecancel holds numbers queued for
 * cancellation. updateViceNumbers is the central path. It takes a fetched list and checks it
 * against locally stored status-2 and status-0 rows, deleting the rows it resolves and building
 * user-facing DialogMessage results. It publishes those results through MultiMsgUtil's static
 * fields, then replaces the status-1 rows with the fresh list. The other methods each run one
 * read, insert, update or delete keyed by number, CallingID or status; each opens a new
 * DatabaseHelper and closes it in finally, and most catch errors and return false, 0 or an empty
 * list. deletedViceNotes also removes matching call-log and SMS entries on a background AsyncTask.
 */
package com.dorvonor.numberportable.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.dorvonor.numberportable.bean.DialogMessage;
import com.dorvonor.numberportable.bean.DialogMessageType;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.database.DatabaseHelper;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.MultiMsgUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.ArrayList;

/**
 * All members are static and there are no fields, so state between calls lives only in the
 * database and in the MultiMsgUtil static fields set by updateViceNumbers.
 */
public class ViceNumberProvider {

	/**
	 * Empties viceinfo whatever the status and leaves vicecancel untouched; returns false only if
	 * opening the database or the delete throws, after logging the message.
	 */
	public static boolean deleteAll(Context context) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from viceinfo ";
			db.execSQL(sql);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			// dbHelper stays null if the constructor throws, and this guard keeps finally from
			// throwing a NullPointerException that would hide the logged error.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * Removes rows whose status is below 2, so status 0 and 1 rows go while status 2, 3 and higher
	 * rows are kept.
	 */
	public static boolean deleteAllCanclingNumber(Context context){
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"delete from %s where %s<2",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS);
			db.execSQL(sql);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * Removes only rows with status exactly 2, the status insertDeailingViceNumber writes and
	 * updateViceNumbers treats as pending.
	 */
	public static boolean deleteAllBinding(Context context){
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"delete from %s where %s=2",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS);
			db.execSQL(sql);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * count(*) yields one row, so the loop runs once and count takes that value; an empty table
	 * gives 0, and a logged error also gives 0, so callers cannot tell the two apart.
	 */
	public static int getViceNumberCount(Context context) {
		int count = 0;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = String.format(
					"select count(*) from %s",
					"viceinfo");
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return 0;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return count;
	}

	/**
	 * Counts every viceinfo row whatever its status, with the same query, result and error
	 * handling as getViceNumberCount.
	 */
	public static int getValidViceNumberCount(Context context) {
		int count = 0;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = String.format(
					"select count(*) from  %s",
					"viceinfo");
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return 0;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return count;
	}
	/**
	 * Records a number as status 2 stamped with the current time; updateViceNumbers later measures
	 * its timeout from that time. Columns not listed in the insert take the table's defaults.
	 */
	public static boolean insertDeailingViceNumber(Context context,String number){
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"insert into %s(%s,%s,%S) values(?,?,?)",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER,
					ViceNumberInfo.ViceNumberInofColumns.TIME);
			// Bound positionally in the order of the column names above: status, number, time.
			Object[] bindArgs = { 2,
					number, UtilDate.getCurrentDate()};
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	/**
	 * Deletes status-1 rows; updateViceNumbers calls it just before inserting the fetched list, so
	 * those rows are replaced rather than duplicated.
	 */
	private static boolean clearViceNumber(Context context) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"delete from %s where %s=1",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS);
			db.execSQL(sql);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}

	/**
	 * Returns true unless the insert block at the end throws, since that block has no catch and
	 * the exception reaches the caller. The list passed in is changed in place: numbers lose a
	 * leading "86" and numbers still being cancelled are removed, so the caller's list and its
	 * elements change too.
	 */
	public static boolean updateViceNumbers(Context context,
			ArrayList<ViceNumberInfo> m_viceList) {
		// 去掉号码开头的“86”
		m_viceList = replaceStartStr(m_viceList, "86");
		// Holds one message per pending status-2 or status-0 row, applications first and then
		// cancellations, each in the CallingID order getViceNumbers returns.
		ArrayList<DialogMessage> dialogMessageList = new ArrayList<DialogMessage>();
		// Read once so that every row in both loops is timed against the same instant.
		long now = UtilDate.getCurrentDate();
		// Must be read before clearViceNumber and the inserts below, so that it reflects the
		// stored state from before this update.
		ArrayList<ViceNumberInfo> appliedViceList = getViceNumbers(context, 2);
		for (ViceNumberInfo viceNumberInfo : appliedViceList) {
			// A pending application whose number now appears in the fetched list has succeeded.
			// Its row is deleted here, and the number returns as a new row from the insert loop at
			// the end. The match is exact string equality on the already stripped numbers.
			if (checkViceNumberIsInList(m_viceList, viceNumberInfo.Number)) {
				deleteViceNumberByNumber(context, viceNumberInfo.Number);
				DialogMessage dialogMessage = new DialogMessage();
				dialogMessage.dialogMessageType = DialogMessageType.APPLY_SUCCESS;
				dialogMessage.message = "副号" + viceNumberInfo.Number + "申请成功.赶快使用吧!";
				dialogMessageList.add(dialogMessage);
				continue;
			}
			// Example: a row stamped at time T counts as failed once now minus T exceeds
			// H24_AS_MILLISECOND; at exactly that interval it is still reported as in progress,
			// because the test is strict.
			long time_interval = now - viceNumberInfo.time;
			if (time_interval > UtilDate.H24_AS_MILLISECOND) {
				deleteViceNumberByNumber(context, viceNumberInfo.Number);
				DialogMessage dialogMessage = new DialogMessage();
				dialogMessage.dialogMessageType = DialogMessageType.APPLY_FAILED;
				dialogMessage.message = "对不起,副号" + viceNumberInfo.Number
						+ "申请失败.你可以重新申请一个副号.";
				dialogMessageList.add(dialogMessage);
				continue;
			}
			// Neither confirmed nor expired, so the row stays unchanged and the next update checks
			// it again.
			DialogMessage dialogMessage = new DialogMessage();
			dialogMessage.dialogMessageType = DialogMessageType.APPLY_HANDLING;
			dialogMessage.message = "您的副号" + viceNumberInfo.Number + "正在受理中，请稍后再试.";
			dialogMessageList.add(dialogMessage);
		}

		// Status-0 rows get the opposite test: a cancellation has succeeded when the number is
		// absent from the fetched list.
		ArrayList<ViceNumberInfo> canclingViceList = getViceNumbers(context, 0);
		for (ViceNumberInfo viceNumberInfo : canclingViceList) {
			if (!checkViceNumberIsInList(m_viceList, viceNumberInfo.Number)) {
				deleteViceNumberByNumber(context, viceNumberInfo.Number);
				DialogMessage dialogMessage = new DialogMessage();
				dialogMessage.dialogMessageType = DialogMessageType.CANCLE_SUCCESS;
				dialogMessage.message = "您的副号" + viceNumberInfo.Number + "取消成功.";
				dialogMessageList.add(dialogMessage);
				continue;
			}

			// Same strict timeout as for applications, measured from the time last written by
			// setViceNumberBussinessStatus or setViceNumberStatus.
			long time_interval = now - viceNumberInfo.time;
			if (time_interval > UtilDate.H24_AS_MILLISECOND) {
				deleteViceNumberByNumber(context, viceNumberInfo.Number);
				DialogMessage dialogMessage = new DialogMessage();
				dialogMessage.dialogMessageType = DialogMessageType.CANCLE_FAILED;
				dialogMessage.message = "对不起,副号" + viceNumberInfo.Number
						+ "取消失败.你可以尝试拨打12583取消副号.";
				dialogMessageList.add(dialogMessage);
				continue;
			}
			// 取消中的副号不再重新写入数据库
			m_viceList = deleteViceNumberInfoFromList(m_viceList,
					viceNumberInfo.Number);

			// The status-0 row remains, so the number keeps showing as cancelling until the
			// fetched list drops it or the timeout passes.
			DialogMessage dialogMessage = new DialogMessage();
			dialogMessage.dialogMessageType = DialogMessageType.CANCLE_HANDLING;
			dialogMessage.message = "您的副号" + viceNumberInfo.Number + "正在取消中，请稍后再试.";
			dialogMessageList.add(dialogMessage);
		}
		
		// Replaces the shared list outright, so messages from an earlier call are dropped even
		// when this call produces none.
		MultiMsgUtil.dialogMessgeList=dialogMessageList;
		// isNewUpdate is recomputed only when no message was produced; otherwise it keeps its
		// earlier value.
		if (dialogMessageList.size() <= 0) {
			
			// Counts status-1 rows before clearViceNumber deletes them; a non-empty result means
			// bound numbers were already stored locally, and isNewUpdate is set false.
			if (getViceNumbers(context,1).size() > 0) {
				MultiMsgUtil.isNewUpdate=false;
			}else {
				if (m_viceList.size()<0) {
					MultiMsgUtil.isNewUpdate=false;
				}else {
					MultiMsgUtil.isNewUpdate=true;
				}
			}

		}

		// 清除数据库中已绑定的副号
		clearViceNumber(context);
		// 将最新的副号添加到数据库中
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// The helper above is created outside this try, so a constructor failure also escapes.
		// clearViceNumber's false result is not checked, so the inserts go ahead either way.
		try {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Each fetched number becomes one row. Business status and time are not in the column
		// list, so they take the table's defaults. With an empty list nothing is inserted, and
		// viceinfo keeps only rows of other statuses.
		for (ViceNumberInfo viceNumberInfo : m_viceList) {
			String sql = String
					.format("insert into %s(%s,%s,%s,%s,%s,%s,%s) values(?,?,?,?,?,?,?)",
							"viceinfo",
							ViceNumberInfo.ViceNumberInofColumns.CALLINGID,
							ViceNumberInfo.ViceNumberInofColumns.CALLINGPFX,
							ViceNumberInfo.ViceNumberInofColumns.NICKNAME,
							ViceNumberInfo.ViceNumberInofColumns.NUMBER,
							ViceNumberInfo.ViceNumberInofColumns.PROFILEID,
							ViceNumberInfo.ViceNumberInofColumns.STATUS,
							ViceNumberInfo.ViceNumberInofColumns.VLRChanged);
			// bindArgs order must match the column order in the format string; readers later turn
			// the stored Status back into a boolean by comparing the integer with 1.
			Object[] bindArgs = { viceNumberInfo.CallingID,
					viceNumberInfo.CallingPfx, viceNumberInfo.NickName,
					viceNumberInfo.Number, viceNumberInfo.ProfileID,
					viceNumberInfo.Status, viceNumberInfo.VLRChanged };
			db.execSQL(sql, bindArgs);
		}
		} finally {
			dbHelper.close();
		}

		// The deletes inside the loops swallow their own errors, so a failed delete still leaves
		// this method returning true.
		return true;
	}

	/**
	 * Stores the on/off flag as "1" or "0" and refreshes the time on every row with this number,
	 * whatever its business status. Returns true even if no row matched, since execSQL reports no
	 * row count.
	 */
	public static boolean setViceNumberStatus(Context context, String number,
			boolean status) {
		DatabaseHelper dbHelper = null;
		try {
			int status_int = 0;
			// true gives 1 and false gives 0; the initial 0 is overwritten in both cases.
			status_int = status == true ? 1 : 0;
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("update  %s set %s=?,%s=? where %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.STATUS,
					ViceNumberInfo.ViceNumberInofColumns.TIME,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { String.valueOf(status_int),
					UtilDate.getCurrentDate(), number };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * Moves every status-2 row to status 3 in one statement, leaving time unchanged.
	 * updateViceNumbers only scans status 2 and 0, so rows moved to 3 leave its timeout handling;
	 * deleteFailedViceNumber removes them one number at a time.
	 */
	public static boolean updateViceToFail(Context context){
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("update  %s set %s=? where %s=2",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS);
			// The one bound value fills the set placeholder, while the 2 in the where clause is
			// literal SQL.
			Object[] bindArgs = { String.valueOf(3),
					};
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * Deletes only a status-3 row with this number, so the same number under any other status is
	 * kept.
	 */
	public static boolean deleteFailedViceNumber(Context context,String viceNumber){
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("delete from %s where %s=3 and %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { viceNumber,
					};
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * Writes the caller's status string as given and stamps the current time, which is the time
	 * updateViceNumbers later checks for status 0 and 2 rows.
	 */
	public static boolean setViceNumberBussinessStatus(Context context,
			String number, String bussinessStatus) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("update  %s set %s=?,%s=? where %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
					ViceNumberInfo.ViceNumberInofColumns.TIME,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { bussinessStatus,
					UtilDate.getCurrentDate(), number };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}

	/**
	 * Removes every viceinfo row with this number whatever its status; vicecancel rows are handled
	 * by deleteDB and deleteCancelingVice instead.
	 */
	public static boolean cancelViceNumberBussinessStatus(Context context,
			String number) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("delete from %s where %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { number };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}

	/**
	 * Renames every row carrying this number; returns true even when no row matched.
	 */
	public static boolean updateViceNumberName(Context context,
			String viceNumber, String name) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("update  %s set %s=? where %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.NICKNAME,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { name, viceNumber };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			return false;
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}

	/**
	 * The first entry is the main number, built from SettingUtil and never stored in viceinfo,
	 * followed by the stored rows. VLRChanged is not read here, so it is left unset on every
	 * entry.
	 */
	public static ArrayList<ViceNumberInfo> getNumbers(Context context,
			boolean containNotApplied) {
		ArrayList<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
		DatabaseHelper dbHelper = null;
		try {

			ViceNumberInfo mianNumberInfo = new ViceNumberInfo();
			mianNumberInfo.CallingID = "0";
			mianNumberInfo.NickName = "主号";
			// Example: a main number "86123" becomes "123"; because startsWith was checked first,
			// replaceFirst removes exactly that leading pair.
			if (SettingUtil.getMainNumber(context).startsWith("86")) {
				mianNumberInfo.Number = SettingUtil.getMainNumber(context)
						.replaceFirst("86", "");
			} else {
				mianNumberInfo.Number = SettingUtil.getMainNumber(context);
			}
			mianNumberInfo.Status = true;
			viceList.add(mianNumberInfo);

			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "";
			// false keeps only status-1 rows, ordered by CallingID; true returns rows of every
			// status in table order.
			if (!containNotApplied) {
				sql = String.format(
						"select * from  %s where %s=1 order by %s asc",
						"viceinfo",
						ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
						ViceNumberInfo.ViceNumberInofColumns.CALLINGID);
			} else {
				sql = String
						.format("select * from  %s",
								"viceinfo");
			}

			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ViceNumberInfo viceInfo = new ViceNumberInfo();
				viceInfo.bussinessStatus = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS));
				viceInfo.CallingID = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGID));
				viceInfo.CallingPfx = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGPFX));
				viceInfo.NickName = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NICKNAME));
				viceInfo.Number = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NUMBER));
				viceInfo.ProfileID = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.PROFILEID));
				viceInfo.Status = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.STATUS)) == 1;
				viceInfo.time = cursor
						.getLong(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.TIME));
				viceList.add(viceInfo);
			}
			cursor.close();

		} catch (Exception e) {
			// The list is not reset on error, so callers may get the main-number entry plus any
			// rows read before the failure, unlike getViceNumbers, which returns an empty list.
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return viceList;
	}

	/**
	 * Loads the rows with one business status, or all rows for -2, sorted by CallingID; the status
	 * is bound as a string parameter. updateViceNumbers calls it with 0, 1 and 2.
	 */
	public static ArrayList<ViceNumberInfo> getViceNumbers(Context context,
			int bussinessStatus) {
		ArrayList<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
		DatabaseHelper dbHelper = null;
		try {

			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor;
			// -2 表示查询全部状态
			if (bussinessStatus != -2) {
				String sql = String.format(
						"select * from  %s where %s=? order by %s asc",
						"viceinfo",
						ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
						ViceNumberInfo.ViceNumberInofColumns.CALLINGID);
				cursor = db.rawQuery(sql, new String[]{String.valueOf(bussinessStatus)});
			} else {
				String sql = String.format(
						"select * from  %s order by %s asc",
						"viceinfo",
						ViceNumberInfo.ViceNumberInofColumns.CALLINGID);
				cursor = db.rawQuery(sql, null);
			}
			while (cursor.moveToNext()) {
				ViceNumberInfo viceInfo = new ViceNumberInfo();
				// Each field is looked up by column name, so column order in the table does not
				// matter here.
				viceInfo.bussinessStatus = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS));
				viceInfo.CallingID = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGID));
				viceInfo.CallingPfx = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGPFX));
				viceInfo.NickName = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NICKNAME));
				viceInfo.Number = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NUMBER));
				viceInfo.ProfileID = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.PROFILEID));
				viceInfo.Status = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.STATUS)) == 1;
				viceInfo.time = cursor
						.getLong(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.TIME));
				viceInfo.VLRChanged = cursor.getInt(cursor.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.VLRChanged));
				viceList.add(viceInfo);
			}
			cursor.close();

		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			// A partly filled list is thrown away, so callers see either every matching row or
			// none.
			viceList = new ArrayList<ViceNumberInfo>();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return viceList;
	}

	/**
	 * Finds status-1 rows whose CallingID equals the argument, with both values bound as strings;
	 * returns an empty list when none match or on error.
	 */
	public static ArrayList<ViceNumberInfo> getViceNumbers(Context context,
			String callingID) {
		ArrayList<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
		DatabaseHelper dbHelper = null;
		try {

			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = String
					.format("select * from  %s where %s=? and %s=?",
							"viceinfo",
							ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS,
							ViceNumberInfo.ViceNumberInofColumns.CALLINGID);
			Cursor cursor = db.rawQuery(sql, new String[] {
					"1",
					callingID });

			while (cursor.moveToNext()) {
				ViceNumberInfo viceInfo = new ViceNumberInfo();
				viceInfo.bussinessStatus = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.BUSSNESSSTATUS));
				viceInfo.CallingID = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGID));
				viceInfo.CallingPfx = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGPFX));
				viceInfo.NickName = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NICKNAME));
				viceInfo.Number = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NUMBER));
				viceInfo.ProfileID = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.PROFILEID));
				viceInfo.Status = cursor
						.getInt(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.STATUS)) == 1;
				viceInfo.time = cursor
						.getLong(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.TIME));
				viceInfo.VLRChanged = cursor.getInt(cursor.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.VLRChanged));
				viceList.add(viceInfo);
			}
			cursor.close();

		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			viceList = new ArrayList<ViceNumberInfo>();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return viceList;
	}

	/**
	 * Deletes every row with this number whatever its status. Errors are logged and swallowed, so
	 * updateViceNumbers carries on and still records its message.
	 */
	private static void deleteViceNumberByNumber(Context context, String number) {
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("delete from %s where %s=?",
					"viceinfo",
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { number };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Linear scan with exact, case-sensitive String.equals; each element's Number must be
	 * non-null, since a null one would throw a NullPointerException here.
	 */
	private static boolean checkViceNumberIsInList(
			ArrayList<ViceNumberInfo> m_viceList, String number) {
		for (ViceNumberInfo viceNumberInfo : m_viceList) {
			if (viceNumberInfo.Number.equals(number)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes matching entries from the list passed in and returns that same instance, so the
	 * caller's reference also sees the removal.
	 */
	private static ArrayList<ViceNumberInfo> deleteViceNumberInfoFromList(
			ArrayList<ViceNumberInfo> m_viceList, String number) {
		ArrayList<ViceNumberInfo> viceList = m_viceList;
		for (int i = 0; i < m_viceList.size(); i++) {
			ViceNumberInfo viceNumberInfo = m_viceList.get(i);
			if (viceNumberInfo.Number.equals(number)) {
				viceList.remove(viceNumberInfo);
			}
		}
		return viceList;

	}

	/**
	 * Changes each element in place: a number starting with the literal "86" loses its first two
	 * characters, so "86123" becomes "123". Returns the same list.
	 */
	private static ArrayList<ViceNumberInfo> replaceStartStr(
			ArrayList<ViceNumberInfo> m_viceList, String Str) {
		for (ViceNumberInfo viceNumberInfo : m_viceList) {
			if (viceNumberInfo.Number.startsWith("86")) {
				viceNumberInfo.Number = viceNumberInfo.Number.substring(2);
			}
		}
		return m_viceList;
	}

	/**
	 * Reads vicecancel, not viceinfo, and fills only CallingID and Number on each entry; returns
	 * an empty list on error.
	 */
	public static ArrayList<ViceNumberInfo> getViceNumbers(Context context) {
		ArrayList<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
		DatabaseHelper dbHelper = null;
		try {

			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from  %s",
					"vicecancel");
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ViceNumberInfo viceInfo = new ViceNumberInfo();
				viceInfo.CallingID = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.CALLINGID));
				viceInfo.Number = cursor
						.getString(cursor
								.getColumnIndex(ViceNumberInfo.ViceNumberInofColumns.NUMBER));
				viceList.add(viceInfo);
			}
			cursor.close();

		} catch (Exception e) {
			Debug.e(ViceNumberProvider.class.getName(), e.getMessage());
			viceList = new ArrayList<ViceNumberInfo>();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return viceList;
	}

	/**
	 * 将此副号保存至取消数据库中
	 * */
	public static void insertDB(String viceId, String cancelingViceNumber,
			Context context) {
		// Errors are printed with printStackTrace rather than logged through Debug, and the caller
		// gets no result either way.
		DatabaseHelper dbHelper = null;
		try{
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("insert into %s(%s,%s) values(?,?)",
					"vicecancel",
					ViceNumberInfo.ViceNumberInofColumns.CALLINGID,
					ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			Object[] bindArgs = { viceId, cancelingViceNumber };
			db.execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 将此副号从取消数据库中删除
	 * */
	public static void deleteDB(String viceId, Context context) {
		// Removes vicecancel rows by CallingID, while deleteCancelingVice removes them by a number
		// suffix.
		DatabaseHelper dbHelper = null;
		try{
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("delete from %s where %s=?",
					"vicecancel",
					ViceNumberInfo.ViceNumberInofColumns.CALLINGID);
			Object[] bindArgs = { viceId };
			db.execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 从取消数据库中删除以此号码结尾的副号
	 */
	public static void deleteCancelingVice(String viceNumber, Context context) {
		DatabaseHelper dbHelper = null;
		try{
			dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String
					.format("delete from %s where %s like ?",
							"vicecancel",
							ViceNumberInfo.ViceNumberInofColumns.NUMBER);
			// The leading % makes LIKE match any stored number ending in viceNumber, so "45" also
			// removes "12345"; any % or _ inside viceNumber also acts as a wildcard.
			Object[] bindArgs = { "%" + viceNumber };
			db.execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	

	/**
	 * Starts an AsyncTask that deletes, off the calling thread, call-log entries whose number
	 * contains "12583" followed by viceId, and SMS whose address contains the same text. Returns
	 * at once, without waiting or reporting success.
	 */
	public static void deletedViceNotes(String viceId, Context context) {
		class ThreadsTask extends AsyncTask<Void, Void, Void> {
			
			
			@Override
			protected Void doInBackground(Void... params) {
				// Both deletes share one try, so if the call-log delete throws, the SMS delete is
				// skipped and the error is only printed. The % on both sides lets the match fall
				// anywhere in the stored number or address.
				try {
					context.getContentResolver().delete(
							CallLog.Calls.CONTENT_URI, " number like ?",
							new String[] { "%12583" + viceId + "%" });
					context.getContentResolver().delete(
							Uri.parse("content://sms/"), " address like ?",
							new String[] { "%12583" + viceId + "%" });
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}
		ThreadsTask task = new ThreadsTask();
		task.execute();
	}
}
