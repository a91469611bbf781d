package com.dorvonor.numberportable.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.ActivityShowMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.SmsPopupActivity;
import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.bean.SmsInfo;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.utils.Common;
import com.dorvonor.numberportable.view.SmsDialogView;
import com.dorvonor.vice.UpdateViceInfo;
import com.draderex.openability.smsfilter.SmsFilterCtrlSync;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SmsContentObserver extends ContentObserver {
	DialogNumberManager InputDialog;
	private Context context;
	ContentResolver contentResolver;
	SmsDialogView dialogView;
	private NotificationManager mNotificationManager;
	private Notification notification;
	String[] selectSqlArray;
	private SmsInfo smsInfo;
	Cursor[] unReadCursors;
	/**
	 * -1 until init finds the newest inbox message. Rows not later than this are treated as
	 * already handled.
	 */
	private long lastReceiveSmsTime = -1;
	private static HashMap<String, Object[]> contactsIdNumberMap = GlobalData
			.getContactsIdNumberMap();
	private HashMap<String, SmsInfo> smsMap = new HashMap<String, SmsInfo>();
	private int lastUnReadCount = 0;
	boolean isXiaoMi = false;

	private ProcessAsyncTask paTask = null;
	private int read = 0;
	private long tempId = -1;
	private boolean isViceMsg = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (SettingUtil.getSmsWindow(context)) {
					if (notification != null) {
						ContentValues values = new ContentValues();
						values.put("read", "1");
						contentResolver.update(Uri.parse("content://sms/inbox"), values,
								" _id=?", new String[] { "" + tempId });
						showDialogOnWindow();
					}
				}
			}
		}
	};


	public SmsContentObserver(Context context) {
		// The observer's callbacks and the field handlers bind to the constructing thread's
		// Looper, so construct this on a thread that has one.
		super(new Handler());
		init();
		this.activity=activity;
	}

	private void init() {
		// The application context is used, not the argument, so the observer does not hold an
		// activity context.
		context = AndroidApplication.getApplication();
		contentResolver = context.getContentResolver();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Cursor cursor = contentResolver.query(Uri.parse("content://sms/inbox"),
				new String[] { "address", "type", "date", "thread_id" },
				" trim(address) <> '' and thread_id > 0 and type = 1 ",
				null, " date desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastReceiveSmsTime = cursor.getLong(cursor
						.getColumnIndex("date"));
			}
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Returns false only when the first row lacks a "seen" column. A null cursor or an empty table
	 * gives true. The result is cached on first use in doInBackground.
	 */
	public boolean getIsAndroid(Context context) {
		boolean ifContainSeen = true;
		Cursor c = context.getContentResolver().query(
				Uri.parse("content://sms/"), null, null, null, null);
		if (c != null) {
			Log.e("SmsContentObserver", "getIsAndroid query");
			if (c.moveToFirst()) {
				if (c.getColumnIndex("seen") < 0) {
					ifContainSeen = false;
				} else {
					c.close();
					Log.e("SmsContentObserver", "begin");
				}
			}
		}
		return ifContainSeen;
	}

	private void queryAndShowNotifition(long tempId, long smsDate, String body,
			int threadId, String beforeNumber, String address) {// 查询最新的一条未读取信息并且发送通知

		// A message already marked read gets no notification. lastReceiveSmsTime is not advanced
		// in that case.
		if (read == 1) {
			return;
		}
		lastReceiveSmsTime = smsDate;
		ThreadMsgBean tmb = new ThreadMsgBean();

		String afterNumber = ContactUtil.getNumber(beforeNumber);
		String display_name = beforeNumber;
		tmb.setThreadId(threadId);

		Object[] contactInfos = null;
		if (GlobalData.getContactsIdNumberMap().size() > 0) {
			contactInfos = GlobalData.getContactsIdNumberMap().get(afterNumber);
		} else {
			Cursor cursorContacts = null;

			// Numbers of 11 or more digits are matched as a suffix, so "13800138000" also finds
			// "+8613800138000". Shorter numbers need an exact match.
			if (afterNumber.length() >= 11) {
				cursorContacts = contentResolver
						.query(ContactsContract.Data.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
										ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
										ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
								ContactsContract.Data.MIMETYPE
										+ "='vnd.android.cursor.item/phone_v2' and "
										+ ContactsContract.CommonDataKinds.Phone.NUMBER
										+ " like ?", new String[] { "%" + afterNumber }, null);
			} else {
				cursorContacts = contentResolver.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
						ContactsContract.Data.MIMETYPE
								+ "='vnd.android.cursor.item/phone_v2' and "
								+ ContactsContract.CommonDataKinds.Phone.NUMBER
								+ " =?", new String[] { afterNumber }, null);
			}
			if (cursorContacts != null)
				if (cursorContacts.moveToFirst()) {
					// Layout matches the GlobalData map entries: contact id, display name, photo
					// id.
					contactInfos = new Object[] { cursorContacts.getInt(1), cursorContacts.getString(2),
							cursorContacts.getInt(3) };
				}

		}

		String[] addressToNameArray = new String[] { display_name, display_name };
		if (contactInfos != null) {
			int contactId = Integer.parseInt(contactInfos[0].toString());
			String display_name1 = (String) contactInfos[1];
			addressToNameArray[1] = display_name1;
			tmb.setContactId(contactId);
		}
		tmb.setAddressToNameArray(addressToNameArray);

		// Only vice-number messages produce a notification or popup.
		if (isViceMsg) {
			Log.e("SmsContentObserver_currentNumber", currentNumber);
			Log.e("SmsContentObserver_afterNumber", afterNumber);
			// When the sender is the number currently open, mark the message read and drop its
			// entry instead of notifying.
			if (!"".equals(currentNumber)
					&& ContactUtil.getNumber(currentNumber).equals(afterNumber)) {
				cancelNotification(afterNumber);
				ContentValues cv = new ContentValues();
				cv.put("read", 1);
				SmsUtil.updateSingleMsg(context, tempId, cv);
			} else {
				notification = createNotification(tmb.getAddressToNameArray()[1] + ":"
						+ body);
				notification.when = System.currentTimeMillis();

				Intent notificationIntent = new Intent();
				getUnreadCount();

				// With several senders unread, the intent opens the main screen. With one sender,
				// it opens that conversation.
				if (smsMap.size() > 1)
					notificationIntent.setClass(context, ActivityMain.class);
				else
					notificationIntent.setClass(context, ActivityShowMessage.class);

				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent.putExtra("threadMsgBean", tmb);
				notificationIntent.putExtra("threadId", (long) threadId);
				notificationIntent.putExtra("isFromNotification", true);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentView = this.getRemoteViews();
				notification.contentIntent = contentIntent;
				notification.icon = R.drawable.h_message_dot_small;

				// getRemoteViews returns null when nothing is unread, and then nothing is posted.
				if (notification.contentView != null)
					showNotifi();

				smsInfo = new SmsInfo();
				smsInfo._id = (int) tempId;
				smsInfo.threadId = threadId;
				smsInfo.address = address;
				smsInfo.body = body;
				smsInfo.tmb = tmb;
				// Handled on the handler's thread. It marks the message read and shows the popup
				// only if the SMS window setting is on.
				handler.sendEmptyMessage(1001);
				Log.e("notification", "445");
			}
		}
	}

	private void showDialogOnWindow() {
		if (isViceMsg) {
			// Only one popup is kept; an existing one is finished before the new one starts.
			if (SmsPopupActivity.instance != null) {
				SmsPopupActivity.instance.finish();
				SmsPopupActivity.instance = null;
			}
			context.startActivity(getPopupIntent());
		}
	}

	/** 获取弹框的Intent */
	public Intent getPopupIntent() {
		Intent popup = new Intent(context, SmsPopupActivity.class);
		// Intent主要用于弹框的activity
		popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle bundle = new Bundle();
		bundle.putParcelable("smsinfo", smsInfo);
		popup.putExtras(bundle);
		return popup;
	}

	/**
	 * Builds the notification body from smsMap as filled by getUnreadCount. Returns null when the
	 * map is empty.
	 */
	private RemoteViews getRemoteViews() {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		long date = 0;
		String viceName = "主";
		int count = 0;
		int tempCount = 0;

		count = getUnreadCount();

		if (smsMap != null) {
			String body = "";
			if (smsMap.size() > 1) {
				for (String nm : smsMap.keySet()) {
					if (nm.startsWith("125831") || nm.startsWith("125832") || nm.startsWith("125833"))
						body += nm + "、";
					else
						body += nm + "、";

					if (date == 0)
						date = smsMap.get(nm).date;
				}
				body = body.subSequence(0, body.length() - 1).toString();
				String title = "您有" + count + "条新消息";
				remoteViews.setTextViewText(R.id.tvCount, title);
				remoteViews.setTextViewText(R.id.tvInfo, body);
				remoteViews.setTextViewText(
						R.id.tvTime,
						UtilDate.getDate(System.currentTimeMillis(),
								date));

			} else if (smsMap.size() == 1) {
				body = "发来" + count + "条信息";
				for (String nm : smsMap.keySet()) {
					body += nm + "、";
					tempCount = smsMap.get(nm).count;
					date = smsMap.get(nm).date;
					// A single unread message shows the sender's name and the body. Several show
					// the address and a count.
					if (tempCount == 1) {
						Object[] ojbs = GlobalData.getContactsIdNumberMap().get(
								ContactUtil.getNumber(nm));
						if (ojbs != null)
							remoteViews.setTextViewText(R.id.tvCount, ojbs[1].toString());
						else
							remoteViews.setTextViewText(R.id.tvCount, nm);
						remoteViews.setTextViewText(R.id.tvInfo,
								smsMap.get(nm).body == null ? "" : smsMap.get(nm).body);

						// The label defaults to "主". Address prefixes 125831 to 125833 map to 副1
						// to 副3.
						if (nm.startsWith("125831"))
							viceName = "副1";
						else if (nm.startsWith("125832"))
							viceName = "副2";
						else if (nm.startsWith("125833"))
							viceName = "副3";
						remoteViews.setViewVisibility(R.id.tvViceName, View.VISIBLE);
						remoteViews.setTextViewText(R.id.tvViceName, viceName);
					} else {
						remoteViews.setTextViewText(R.id.tvCount, nm);
						remoteViews.setTextViewText(R.id.tvInfo, tempCount + "条新消息");
					}
					remoteViews.setTextViewText(
							R.id.tvTime,
							UtilDate.getDate(System.currentTimeMillis(),
									date));
				}
			} else
				remoteViews = null;
		} else if (smsMap == null || smsMap.size() == 0) {
			removeAllNotification();
		}
		return remoteViews;
	}

	/**
	 * 按当前拦截模式处理短信，拦截并删除时返回true
	 */
	public boolean interceptSms(String address, long temp_id, int threadId,
			String body, long date) {
		boolean isIntercept = false;
		boolean ifInterceptSms = GuideProvider.getIfInterceptSms(context);
		if (ifInterceptSms) {
			int interceptMode = GuideProvider.getInterceptMode(context);
			InterceptProvider provider = new InterceptProvider(context);

			switch (interceptMode) {
			// Mode 0 checks the black list first. Only when that misses does it ask
			// SmsFilterCtrlSync, and those hits are recorded with type 1.
			case 0:
				isIntercept = interceptBlackNumberList(address, temp_id,
						threadId, body, date, provider);
				if (!isIntercept) {
					SmsFilterCtrlSync mSmsFilterCtrlSync = new SmsFilterCtrlSync(
							context);
					boolean flag = mSmsFilterCtrlSync.SmsFilter(ContactUtil.getNumber(address),
							body);
					System.err.println("ContentObserver:flag:" + flag
							+ " address:" + address + " body:" + body);
					if (flag) {
						InterceptSmsAndDelete(address, temp_id, threadId,
								body, date, provider, 1);
						isIntercept = true;
					}
				} else
					return true;
				break;
			case 1:
				isIntercept = interceptBlackNumberList(address, temp_id,
						threadId, body, date, provider);
				break;
			// Mode 2 keeps messages from contacts and intercepts all others with type 3.
			case 2:
				if (ContactNameUtil.isMyContact(context, address)) {
					return false;
				} else {
					InterceptSmsAndDelete(address, temp_id, threadId, body,
							date, provider, 3);
					isIntercept = true;
				}
				break;
			case 3:
				isIntercept = isInWhiteList(address, provider);
				if (!isIntercept) {
					InterceptSmsAndDelete(address, temp_id, threadId, body,
							date, provider, 3);
				}
				// White-list mode: a number on the list is let through, and everything else is
				// recorded and deleted. The flag is inverted so it still means "intercepted".
				isIntercept = !isIntercept;
				break;

			// Mode 4 intercepts every message.
			case 4:
				InterceptSmsAndDelete(address, temp_id, threadId, body, date,
						provider, 3);
				isIntercept = true;
				
				break;
			}
		}
		return isIntercept;
	}

	private boolean isInWhiteList(String address, InterceptProvider provider) {
		ArrayList<NumberListInfo> whiteNumberlist = provider
				.queryAllNumberListByType(1);
		boolean isInWhiteList = false;
		for (NumberListInfo info : whiteNumberlist) {
			if (info.number.equals(ContactUtil.getNumber(address))) {
				isInWhiteList = true;
				break;
			}
		}
		return isInWhiteList;
	}

	private boolean isInBlackList(String address, InterceptProvider provider) {
		ArrayList<NumberListInfo> whiteNumberlist = provider
				.queryAllNumberListByType(2);
		boolean isInWhiteList = false;
		for (NumberListInfo info : whiteNumberlist) {
			if (info.number.equals(ContactUtil.getNumber(address))) {
				isInWhiteList = true;
				break;
			}
		}
		return isInWhiteList;
	}

	private void InterceptSmsAndDelete(String address, long temp_id,
			int threadId, String body, long date, InterceptProvider provider,
			int type) {
		InterceptSms smsInfo = new InterceptSms();
		smsInfo.body = body;
		smsInfo.date = date;
		smsInfo.number = ContactUtil.getNumber(address);
		smsInfo.thread_id = threadId;
		// Goes through a String to an int, so an id outside int range throws
		// NumberFormatException.
		smsInfo.temp_id = Integer.valueOf(temp_id + "");
		smsInfo.type = type;
		System.err.println("ContentObserver[address" + address + "tempId:"
				+ temp_id + " threadId:" + threadId + " date:" + date);
		// If the row is already recorded, the message is neither added again nor deleted here, so
		// each message is stored once.
		if (provider.isInDB(smsInfo)) {
			System.err.println("ContentObserver在广播里已插入数据库。。。。。");
		} else {
			provider.addInterceptSms(smsInfo);
			System.err.println("ContentObserver删除信息内容："
					+ body + "号码：" + address);
			int delete = contentResolver.delete(Uri.parse("content://sms/"),
					" _id = ? ", new String[] { temp_id + "" });
			System.err.println("拦截到信息ContentObserver :delete _id = " + delete);
		}
	}

	private boolean interceptBlackNumberList(String address, long temp_id,
			int threadId, String body, long date, InterceptProvider provider) {
		boolean isIntercept = false;

		ArrayList<NumberListInfo> queryAllNumberListByType = provider
				.queryAllNumberListByType(2);
		for (NumberListInfo info : queryAllNumberListByType) {
			if (info.number.equals(ContactUtil.getNumber(address))) {
				InterceptSmsAndDelete(address, temp_id, threadId, body, date,
						provider, 2);
				isIntercept = true;
				break;
			}
		}
		return isIntercept;
	}

	/**
	 * Refills smsMap with one entry per row, keyed by raw address. Two threads with the same
	 * address leave only the later row. Returns the total unread count, or 0 on error.
	 */
	public int getUnreadCount() {
		Cursor cursor = null;
		String mainSmsString = "";

		if (!GuideProvider.getMainSmsState(context)) {
			// When this setting is off, only these rows are counted: type 3, addresses starting
			// with 12583 that are longer than 8 characters, or bodies with one of these two
			// prefixes. The AND applies only to the address test.
			mainSmsString = " and ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
		}

		int count = 0;
		try {
			if (isXiaoMi) {
				cursor = contentResolver
						.query(Uri.parse("content://sms/inbox"),
								new String[] { " thread_id,count(read),address,body,date from sms where deleted = 0 and read=0  "
										+ mainSmsString
										+ " group by thread_id order by date desc --" },
								null, null, "");
			} else {
				// The provider wraps the selection in parentheses. The leading ") " closes its
				// group, "1>1" empties the provider's own select, and the union supplies one row
				// per thread with the unread count in column 1. The trailing "group by (thread_id"
				// reopens the parenthesis the provider then closes.
				String selectString = " 1>1) "
						+ "union select thread_id,count(read),address,body,date from sms where read=0 "
						+ mainSmsString + " group by (thread_id ";
				cursor = contentResolver
						.query(Uri.parse("content://sms/inbox"),
								new String[] { "thread_id", "read", "address", "body", "date" },
								selectString,
								null, " date desc");
			}
			if (cursor != null) {
				// Cleared only when the query returns a cursor; otherwise the previous contents
				// stay.
				smsMap.clear();
				while (cursor.moveToNext()) {
					int threadCount = cursor.getInt(1);
					String beforeNumber = cursor.getString(2);
					ContactUtil.getNumber(cursor
							.getString(2));
					SmsInfo info = new SmsInfo();
					info.threadId = cursor.getInt(0);
					info.body = cursor.getString(3);
					info.count = threadCount;
					info.date = cursor.getLong(4);
					count += threadCount;
					smsMap.put(beforeNumber, info);
				}
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Each change starts a fresh task and requests cancellation of the previous one.
		if (paTask != null) {
			paTask.cancel(true);
		}
		paTask = new ProcessAsyncTask();
		paTask.execute();
	}

	public void notify(int resId) {
	}

	public Notification createNotification(String tickerText) {
		int icon = R.drawable.h_message_dot_small;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	public Notification getNoSoundNotification(String tickerText) {
		int icon = R.drawable.h_message_dot_small;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	public void cancelNotification(String address) {
		if (smsMap.containsKey(address)) {
			smsMap.remove(address);
			if (smsMap.size() == 0) {
				// Id 0 is the SMS notification. Id 1 is used by showNotify for vice-update
				// notices.
				mNotificationManager.cancel(0);
				Log.e("beform", "cancelNotification++++" + smsMap.size());
			} else {
				try {
					show("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		Log.e("cancelNotification", smsMap.size() + "++");
	}

	public void show(String body) {
		Intent notificationIntent = new Intent();
		String addresses = "";
		String text = "";
		int count = 0;
		int threadId = 0;
		int contactId = -1;
		ThreadMsgBean tmb = new ThreadMsgBean();
		String smsType = "";

		if (smsMap != null) {
			if (smsMap.size() > 1) {
				for (String nm : smsMap.keySet()) {
					addresses += nm + "、";
					count = count + smsMap.get(nm).count;
				}
				addresses.subSequence(0, addresses.length() - 2).toString();
				text = "您有" + count + "条新消息";
				smsType = text;
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent.setClass(context, ActivityMain.class);

			} else {
				notificationIntent.setClass(context, ActivityShowMessage.class);
				String[] addressToNameArray = new String[2];

				for (String nm : smsMap.keySet()) {
					count += smsMap.get(nm).count;
					if (smsMap.get(nm).count == 1) {
						text = smsMap.get(nm).body;
					} else {
						text = "您有" + count + "条新消息";
						smsType = "发来" + count + "条信息";
					}
					addressToNameArray[0] = nm;
					addressToNameArray[1] = nm;

					if (GlobalData.getContactsIdNumberMap().size() > 0) {
						Object[] objs = GlobalData.getContactsIdNumberMap().get(
								ContactUtil.getNumber(nm));
						if (objs != null) {
							contactId = Integer.parseInt(objs[0].toString());
							addressToNameArray[1] = (String) objs[1];
						}
					}

					threadId = smsMap.get(nm).threadId;
				}
				tmb.setThreadId(threadId);
				tmb.setGroup(false);
				tmb.setAddressToNameArray(addressToNameArray);
				tmb.setContactId(contactId);
			}
		} else {
			notificationIntent.setClass(context, ActivityMain.class);
		}

		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("threadId", threadId);
		notificationIntent.putExtra("threadMsgBean", tmb);
		notificationIntent.putExtra("isFromNotification", true);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 获得通知
		notification = getNoSoundNotification(body);
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.h_message_dot_small;
		notification.contentView = getRemoteViews();
		if (notification.contentView != null)
			showNotifi();

	}

	/**
	 * lastUnReadCount is refreshed even when the receive setting suppresses the notification. The
	 * background task compares against it to decide whether to re-show.
	 */
	public void showNotifi() {
		try {
			if (SettingUtil.getMessageReceive(context) && notification != null)
				mNotificationManager.notify(0, notification);
			lastUnReadCount = getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		Cursor cursor = null;

		String mainSmsString = "";

		if (!GuideProvider.getMainSmsState(context)) {
			mainSmsString = " and  ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
		}
		if (isXiaoMi) {
			cursor = contentResolver
					.query(Uri.parse("content://sms/inbox"),
							new String[] { " thread_id,count(read),address,body,date from sms where read=0  "
									+ mainSmsString
									+ " group by thread_id order by date desc --" },
							null, null, "");
		} else {
			String selectString = " 1>1) union select thread_id,count(read),address,body,date from sms " +
					" where read=0 " + mainSmsString + " group by (thread_id ";
			cursor = contentResolver
					.query(Uri.parse("content://sms/inbox"),
							new String[] { "thread_id", "read", "address", "body", "date" },
							selectString,
							null, " date desc");
		}
		int count = 0;

		if (cursor != null) {
			int tempC = 0;
			while (cursor.moveToNext()) {
				tempC = cursor.getInt(1);
				count += tempC;
			}
			cursor.close();
			return count;
		}
		return count;

	}

	public void removeAllNotification() {
		mNotificationManager.cancelAll();
	}

	public class ProcessAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Boolean isAndroid = true;
			// Read on every change, so getUnreadCount and getCount use the current setting.
			isXiaoMi = GuideProvider.getIsXiaoMi(context);

			if (GuideProvider.getFirstShowScroll(context, "isGetFirst")) {
				isAndroid = getIsAndroid(context);
				GuideProvider.saveIsAndroid(context, isAndroid);
			} else {
				isAndroid = GuideProvider.getIsAndroid(context);
			}

			long date = -1;
			int type = 0;
			String[] project = new String[] { "_id", "date", "address",
					"body", "thread_id", "type", "read" };
			// AND binds tighter than OR, so this matches the newest row that is either an incoming
			// message with a non-blank address and a positive thread id, or any row of type 3.
			String selection = " _id in (select max(_id) from sms where trim(address) <> '' and thread_id > 0 and type = 1 or type=3) ";
			Cursor cursor = contentResolver.query(
					Uri.parse("content://sms/inbox"), project, selection,
					null, "");

			String body = "";
			String beforeNumber = null;
			String address = null;
			int threadId = 0;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					date = cursor.getLong(cursor.getColumnIndex("date"));
					type = cursor.getInt(cursor.getColumnIndex("type"));
					threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
					tempId = cursor.getLong(cursor.getColumnIndex("_id"));
					body = cursor.getString(cursor.getColumnIndex("body"));
					beforeNumber = cursor.getString(cursor
							.getColumnIndex("address"));
					address = cursor.getString(cursor.getColumnIndex("address"));
					read = cursor.getInt(cursor.getColumnIndex("read"));
				}
			}

			// A message counts as vice when its address starts with 12583 or its body starts with
			// 【副号.
			isViceMsg = false;
			if (address != null && (address.startsWith("12583") || body.startsWith("【副号")))
				isViceMsg = true;
			
			// Type 3 rows are not handled further; return before any notification work.
			if (type == 3) {
				if (cursor != null)
					cursor.close();
				return null;
			}

			String containBody = Common.recoverMap.get(date);
			
			// A row counts as new when it is later than the last handled message, or when its body
			// equals the entry Common.recoverMap holds for that date.
			if ((cursor != null && date > lastReceiveSmsTime)
					|| (cursor != null && containBody != null && body
							.equals(containBody))) {
				ContentValues cv = new ContentValues();
				if (isAndroid)
					cv.put("seen", Integer.valueOf(1));
				else
					cv.put("security", Integer.valueOf(1));
				cv.put("thread_id", Integer.valueOf(threadId));
				// Replies from 12583 are matched by exact address and body prefix. Success and
				// cancel results trigger updateVice through updateHandler.
				if (beforeNumber.equals("12583")
						&& body.startsWith("【副号办理成功】")) {
					updateHandler.sendEmptyMessage(0);
					Log.i("star", "number end");
				} else if (beforeNumber.equals("12583")
						&& body.startsWith("【副号办理失败】")) {
					ViceNumberProvider.updateViceToFail(context);
					Intent intent = new Intent();
					intent.setAction("ACTION_UPDATE_VICE");
					context.sendBroadcast(intent);
					Log.i("star", "bind fail");
				} else if (beforeNumber.equals("12583")
						&& body.startsWith("【副号取消成功】")) {
					String viceNumber = "";
					int index = body.indexOf("一卡多号副号");
					if (index >= 0) {
						// Takes the 11 characters after the 6-character marker. The body must have
						// at least 11 characters after the marker, or substring throws.
						viceNumber = body.substring(index + 6, index + 6 + 11);
					}

					ViceNumberProvider.cancelViceNumberBussinessStatus(context,
							viceNumber);
					updateHandler.sendEmptyMessage(0);
					Log.i("star", "cancel succed");
				} else if (beforeNumber.equals("12583")
						&& body.startsWith("【副号取消失败】")) {
					String viceNumber = "";
					int index = body.indexOf("一卡多号副号");
					if (index >= 0) {
						viceNumber = body.substring(index + 6, index + 6 + 11);
					}
					ViceNumberProvider.setViceNumberBussinessStatus(context,
							viceNumber, "1");

					ViceNumberProvider.deleteCancelingVice(viceNumber, context);

					updateHandler.sendEmptyMessage(0);
					Log.i("star", "cancel fail");
				} else if ((beforeNumber.equals("12583")
						|| beforeNumber.equals("+12583") || beforeNumber
						.equals("+8612583")) && body.contains("SMS(")) {
					// The code is the text between the first "(" and the first ")" in the body.
					String smsCode = body.substring(body.indexOf("(") + 1,
							body.indexOf(")"));
					SettingUtil.saveSMSCode(context, smsCode);
				}

				Timestamp t = new Timestamp(new Date().getTime());
				SimpleDateFormat tempDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				System.err.println("currentDate" + tempDate.format(t));
				System.err.println("sql time:" + tempDate.format(new Date(date)));
				cursor.close();
				String mode = Build.MODEL;
				long durtion = t.getTime() - date;

				// Messages older than the model's threshold are notified without going through
				// interception: 60 s on M8/M9, 16 s on Coolpad 8729, otherwise outside ±5 s of
				// now. For example, a row dated 7000 ms ago on another model is notified at once.
				if ("M8".equals(mode) || "M9".equals(mode)) {
					if (durtion > 60000) {
						queryAndShowNotifition(tempId, date, body, threadId,
								beforeNumber, address);
						return null;
					}
				} else if("Coolpad 8729".equals(mode)){
					if (durtion > 16000) {
						queryAndShowNotifition(tempId, date, body, threadId,
								beforeNumber, address);
						return null;
					}
				}else {
					if (durtion > 5000 || durtion < -5000) {
						queryAndShowNotifition(tempId, date, body, threadId,
								beforeNumber, address);
						return null;
					}
				}

				// Interception only runs for recent messages. An intercepted message has been
				// deleted, so no notification follows.
				if (interceptSms(address, tempId, threadId, body, date)) {
					return null;
				}

				queryAndShowNotifition(tempId, date, body, threadId,
						beforeNumber, address);
			} else {
				int unCount = getUnreadCount();
				if (smsMap.size() == 0) {
					mNotificationManager.cancel(callingID.hashCode());
					Log.e("beform", "cancelNotification+++++" + smsMap.size());
				} else {
					try {
						Object[] contactInfos = null;
						cursor.moveToFirst();
						String afterNumber = ContactUtil.getNumber(cursor.getString(cursor.getColumnIndex("address")));
						if (GlobalData.getContactsIdNumberMap().size() > 0) {
							contactInfos = GlobalData.getContactsIdNumberMap().get(afterNumber);
						} else {
							Cursor cursorContacts = null;

							if (afterNumber.length() >= 11) {
								cursorContacts = contentResolver
										.query(ContactsContract.Data.CONTENT_URI,
												new String[] {
														ContactsContract.CommonDataKinds.Phone.NUMBER,
														ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
														ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
														ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
												ContactsContract.Data.MIMETYPE
														+ "='vnd.android.cursor.item/phone_v2' and "
														+ ContactsContract.CommonDataKinds.Phone.NUMBER
														+ " like ?", new String[] { "%" + afterNumber }, null);
							} else {
								cursorContacts = contentResolver
										.query(ContactsContract.Data.CONTENT_URI,
												new String[] {
														ContactsContract.CommonDataKinds.Phone.NUMBER,
														ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
														ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
														ContactsContract.CommonDataKinds.Phone.PHOTO_ID },
												ContactsContract.Data.MIMETYPE
														+ "='vnd.android.cursor.item/phone_v2' and "
														+ ContactsContract.CommonDataKinds.Phone.NUMBER
														+ " =?", new String[] { afterNumber }, null);
							}
							if (cursorContacts != null && cursorContacts.moveToFirst()) {
								contactInfos = new Object[3];
								contactInfos[0] = cursorContacts.getInt(1);
								contactInfos[1] = cursorContacts.getString(2);
								contactInfos[2] = cursorContacts.getInt(3);
							}
							cursorContacts.close();
						}

						String tempBody = cursor.getString(cursor
								.getColumnIndex("body"));
						if (contactInfos != null) {
							String displayName = (String) contactInfos[1];
							tempBody = displayName + ":" + tempBody;
						}
						// Re-show only when the unread total changed since the last post, or when
						// nothing had been counted yet, and only if a notification was posted
						// before.
						if (lastUnReadCount != 0) {
							if (unCount != lastUnReadCount
									&& notification != null) {
								show(tempBody);
							}
						} else if (notification != null)
							show(tempBody);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (cursor != null)
				cursor.close();
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateVice();
				break;
			}
		}
	};

	Handler updateViceHandler = new Handler() {
		public void handleMessage(Message msg) {
			int resCode = msg.what;
			switch (resCode) {
			// 升级过程中出现异常
			case 0:
				// For these two result codes, the numbers being cancelled are cleared before the
				// failure notice.
				if (msg.arg1 == -100000 || msg.arg1 == -100200) {
					ViceNumberProvider.deleteAllCanclingNumber(context);
				}
				showNotify(context.getResources().getString(
						R.string.msnUpdateViceFail), "副号信息更新", context
						.getResources().getString(R.string.msnUpdateViceFail),
						true);
				break;

			// 升级成功
			case 1:
				showNotify(context.getResources().getString(
						R.string.login_update_success), "副号信息更新", context
						.getResources().getString(
								R.string.login_update_success), false);
				Intent intent = new Intent();
				intent.setAction("ACTION_UPDATE_VICE");
				context.sendBroadcast(intent);
				break;

			case 4:
				ViceNumberProvider.deleteAllCanclingNumber(context);
				Intent intent1 = new Intent();
				intent1.setAction("ACTION_UPDATE_VICE");
				context.sendBroadcast(intent1);
				break;
			}
		}
	};

	ActivityMain activity;

	private String callingID = "";
	private String currentNumber = "";

	public void setCurrentNumberNotificationID(String currentNumber) {
		this.currentNumber = currentNumber;
	}

	public void updateVice() {
		if (NetUtil.checkNetStatus(context) && ActivityMain.activiy != null) {
			UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(
					ActivityMain.activiy, updateViceHandler);
			// Starts a new update only after the previous one has finished.
			if (UpdateViceInfo.isFinish) {
				updateViceInfo.execute();
			}
		}
	}

	private void showNotify(String tickerText, String title, String context1,
			boolean isFalied) {
		int icon = R.drawable.h_message_dot_small;
		long when = System.currentTimeMillis();

		Notification noti = new Notification(icon, tickerText, when);
		noti.defaults = Notification.DEFAULT_ALL;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent();
		if (isFalied)
			notificationIntent.putExtra("FromNotification", true);
		notificationIntent.setClass(context, ActivityMain.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 1);

		noti = new NotificationCompat.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setDefaults(noti.defaults).setAutoCancel(true).setContentTitle(title).setContentText(context1)
				.setContentIntent(contentIntent).build();

		mNotificationManager.notify(1, noti);
	}

}
