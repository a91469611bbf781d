package com.dorvonor.numberportable.util;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.Draft;
import com.dorvonor.numberportable.view.ContactsEditText.MyContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 短信库操作：发送(写入已发送并经SmsManager发出)、草稿、恢复到收件箱、修改状态。
 * 副号发送的地址为 "12583" + CallingID + 号码，由调用方拼好前缀传入。
 */
public class SmsUtil {

	private static final Uri SMS_URI = Uri.parse("content://sms/");

	/** 单条回复：写入已发送并发出；threadId<=0 时归入该号码(去前缀)的会话 */
	public static void insertSingleMsg(Context context, int threadId, String sendMsg, String sendAddress) {
		long thread = threadId > 0 ? threadId : getOrCreateThreadId(context, ContactUtil.getNumber(sendAddress));
		insertAndSend(context, thread, System.currentTimeMillis(), sendMsg, sendAddress);
	}

	/** 群发回复：每个号码一条，同一时间；地址为 prefix + 号码；threadId<=0 时归入全部地址的会话 */
	public static void insertFSendMsg(Context context, int threadId, String sendMsg, String[] sendAddresses, String prefix) {
		Set<String> recipients = new HashSet<String>();
		for (String address : sendAddresses) {
			recipients.add(prefix + address);
		}
		long thread = threadId > 0 ? threadId : getOrCreateThreadId(context, recipients);
		long time = System.currentTimeMillis();
		for (String address : sendAddresses) {
			insertAndSend(context, thread, time, sendMsg, prefix + address);
		}
	}

	/**
	 * 新建短信：单个收件人归入其号码的会话，群发(isFSend)归入全部收件人(带前缀)的会话。
	 * 发送后删除这些收件人的草稿。
	 */
	public static void insertSingleMsg(Context context, String prefix, int filterID, String sendMsg,
			ArrayList<MyContact> sendContacts, boolean isFSend) throws RemoteException, OperationApplicationException {
		ArrayList<MyContact> contacts = new ArrayList<MyContact>(sendContacts);
		Set<String> recipients = new HashSet<String>();
		for (MyContact contact : contacts) {
			recipients.add(prefix + contact.number);
		}
		long groupThread = isFSend ? getOrCreateThreadId(context, recipients) : 0;
		long time = System.currentTimeMillis();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (MyContact contact : contacts) {
			long thread = isFSend ? groupThread : getOrCreateThreadId(context, contact.number);
			insertAndSend(context, thread, time, sendMsg, prefix + contact.number);
			operations.add(ContentProviderOperation.newDelete(SMS_URI)
					.withSelection("thread_id=? and type=3", new String[] { String.valueOf(thread) }).build());
		}
		context.getContentResolver().applyBatch(SMS_URI.getAuthority(), operations);
	}

	/** 写入一条已发送短信并交给SmsManager，结果由 SENT_SMS_ACTION 广播回到 AndroidApplication */
	private static void insertAndSend(Context context, long threadId, long date, String sendMsg, String address) {
		ContentValues cv = new ContentValues();
		if (threadId > 0) {
			cv.put("thread_id", threadId);
		}
		cv.put("address", address);
		cv.put("body", sendMsg);
		cv.put("date", date);
		cv.put("type", 2);
		Uri uri = context.getContentResolver().insert(SMS_URI, cv);
		if (uri == null) {
			return;
		}
		SmsManager sms = SmsManager.getDefault();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"), 0);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
		// 同 ThreadMsgMenuUtil.sendSMS：超过70字才分段
		ArrayList<String> parts = sendMsg.length() > 70 ? sms.divideMessage(sendMsg)
				: new ArrayList<String>(Arrays.asList(sendMsg));
		AndroidApplication.getApplication().addSendingMsgsListAtLast(
				new long[] { Long.parseLong(uri.getLastPathSegment()), parts.size() });
		for (String part : parts) {
			sms.sendTextMessage(address, null, part, sentPI, deliverPI);
		}
	}

	/** 修改短信 */
	public static int updateSingleMsg(Context context, long smsId, ContentValues cv) {
		return context.getContentResolver().update(SMS_URI, cv, "_id=?", new String[] { String.valueOf(smsId) });
	}

	/** 修改短信类型，如 5 发送失败 */
	public static int updateSingleMsg(Context context, long smsId, int msgType) {
		ContentValues cv = new ContentValues();
		cv.put("type", msgType);
		return updateSingleMsg(context, smsId, cv);
	}

	/** 保存单条草稿(替换该会话原有草稿) */
	public static void insertSingleMsgToDraft(Context context, String msg, String sendAddress) {
		saveDraft(context, getOrCreateThreadId(context, sendAddress), msg, new String[] { sendAddress });
	}

	public static void insertSingleMsgToDraft(Context context, String msg, ArrayList<MyContact> receivers)
			throws RemoteException, OperationApplicationException {
		insertSingleMsgToDraft(context, msg, receivers.get(0).number);
	}

	/** 保存群发草稿，地址以"==="分隔 */
	public static void insertFSendMsgToDraft(Context context, String msg, String sendAddressFull) {
		String[] addresses = sendAddressFull.split("===");
		long threadId = getOrCreateThreadId(context, new HashSet<String>(Arrays.asList(addresses)));
		saveDraft(context, threadId, msg, addresses);
	}

	private static void saveDraft(Context context, long threadId, String msg, String[] addresses) {
		if (threadId <= 0) {
			return;
		}
		deleteDraftMsg(context, threadId);
		long time = System.currentTimeMillis();
		for (String address : addresses) {
			ContentValues cv = new ContentValues();
			cv.put("thread_id", threadId);
			cv.put("address", address);
			cv.put("date", time);
			cv.put("body", msg);
			cv.put("type", 3);
			context.getContentResolver().insert(SMS_URI, cv);
		}
	}

	public static void deleteDraftMsg(Context context, long threadID) {
		context.getContentResolver().delete(SMS_URI, "thread_id=? and type=3", new String[] { String.valueOf(threadID) });
	}

	/** 会话的草稿，没有时返回null */
	public static Draft getDraftInfoByThreadID(Context context, long threadID) {
		Cursor cursor = context.getContentResolver().query(SMS_URI, new String[] { "body", "date" },
				"thread_id=? and type=3", new String[] { String.valueOf(threadID) }, "date desc");
		Draft draft = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				draft = new Draft(cursor.getString(0), cursor.getLong(1));
			}
			cursor.close();
		}
		return draft;
	}

	/** 把短信写回收件箱(默认短信应用收信、恢复被拦截的短信) */
	public static void recoverMsg(Context context, String body, String address, Integer threadId, long date) {
		ContentValues cv = new ContentValues();
		if (threadId != null && threadId > 0) {
			cv.put("thread_id", threadId);
		}
		cv.put("address", address);
		cv.put("body", body);
		cv.put("date", date);
		cv.put("read", 0);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), cv);
	}

	/**
	 * 查找与该号码单聊的会话：号码不少于11位时按后11位比较(含带副号前缀的地址)，否则完全相同；
	 * 取最近的一个，没有时返回-1。
	 */
	public static Long getThreadIDByPhoneNumber(Context context, String address) {
		ContentResolver resolver = context.getContentResolver();
		address = ContactUtil.getNumber(address);
		String tail = address.length() > 11 ? address.substring(address.length() - 11) : address;
		Set<Long> single = new HashSet<Long>();
		Cursor threads = resolver.query(Telephony.Threads.CONTENT_URI, new String[] { "_id" },
				"recipient_ids not like ?", new String[] { "% %" }, null);
		if (threads != null) {
			while (threads.moveToNext()) {
				single.add(threads.getLong(0));
			}
			threads.close();
		}
		long threadId = -1;
		Cursor cursor = resolver.query(SMS_URI, new String[] { "thread_id", "address" }, "address like ?",
				new String[] { "%" + tail }, "date desc");
		if (cursor != null) {
			while (threadId < 0 && cursor.moveToNext()) {
				String a = cursor.getString(1);
				if (single.contains(cursor.getLong(0)) && (tail.length() == 11 || a.equals(tail))) {
					threadId = cursor.getLong(0);
				}
			}
			cursor.close();
		}
		return threadId;
	}

	private static long getOrCreateThreadId(Context context, String recipient) {
		Set<String> recipients = new HashSet<String>();
		recipients.add(recipient);
		return getOrCreateThreadId(context, recipients);
	}

	/** 出错时返回-1 */
	private static long getOrCreateThreadId(Context context, Set<String> recipients) {
		try {
			return Telephony.Threads.getOrCreateThreadId(context, recipients);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
