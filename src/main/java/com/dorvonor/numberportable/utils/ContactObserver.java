/*
 * Reacts to contact database changes by starting a background refresh of the app's contact table.
 * onChange records the change time and compares it with PhoneReceiver.callIDLETime. It runs
 * ContactTableAsyncTask only when the two are more than 10 seconds apart and the static isChange
 * flag is set. That task refreshes ContactInfoProvider and requeries all contacts. Both timestamps
 * are then reset, so each change is judged on its own.
 */
package com.dorvonor.numberportable.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;

/**
 * 监听联系人数据库内容变化的类
 *
 *
 */
public class ContactObserver extends ContentObserver {
	public static boolean isChange = false;     //当前是否有变化
	Context context = null;
	public static long contactChangeTime = 0;  //获取时间
	ContactTableAsyncTask contactTask=null;

	public ContactObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	// 联系人数据库变化的回调
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		contactChangeTime = System.currentTimeMillis();
		long callIDLETime = PhoneReceiver.callIDLETime;
		// With no recorded call-end time and isChange set, this waits one second on the calling
		// thread before deciding.
		if (callIDLETime == 0) {
			try {
				if (isChange) {
					Thread.sleep(1000);
				}

			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		}

		// 联系人DB变化与通话结束时间相差超过10s时才刷新联系人
		if (Math.abs(PhoneReceiver.callIDLETime - contactChangeTime) > 10000) {
			// 刷新联系人任务
			if (isChange) {
				// Reached only when the gap between callIDLETime and contactChangeTime exceeds
				// 10000 ms: with callIDLETime 0 the gap is the whole current epoch time, so the
				// refresh runs; a change 3000 ms after a call ended is skipped.
				contactTask=new ContactTableAsyncTask(context);
				contactTask.execute();
			}
		}
		// Resetting both stamps, including the one held by PhoneReceiver, means the next change is
		// compared against a fresh call-end time.
		contactChangeTime = 0;
		PhoneReceiver.callIDLETime = 0;

	}

	// 刷新联系人信息表的异步任务
	private class ContactTableAsyncTask extends AsyncTask<Void, Void, Cursor> {
		Context context;

		public ContactTableAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// doInBackground returns null, so onPostExecute always receives null and does nothing.
			ContactInfoProvider.refreshContact();
			ContactInfoProvider CIP=new ContactInfoProvider();
			CIP.queryAllInContactsTable(context);
			return null;
		}

		@Override
		protected void onPostExecute(Cursor cur) {
		}
	}
}
