package com.dorvonor.numberportable.util;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.Draft;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.LoadingProgressBarView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThreadMsgMenuUtil {

	/**
	 * Set once by the first init call and reused by every later call, even when a later call
	 * passes a different context.
	 */
	static ContentResolver contentResolver;
	/**
	 * Replaced on every init call, and set to the application object when the no-argument init
	 * runs.
	 */
	static Context context;
    /**
     * Goes in front of a calling id and a contact number to form a vice-number address. The
     * senders add no prefix when the calling id is "0".
     */
    private final static String VICE_NUMBER_SEND_MSG_PREFIX = "10658368";
    /**
     * Message code sent to the caller's Handler after deleteThreadMsg finishes its background
     * work.
     */
    public static final int RESET_CHOOSED_MAP = 256;
	/** 删除短信 SMS **/
	public static void deleteThreadMsg(View view, Context context, final boolean isMainNumber, final ViceNumberInfo vni, final ArrayList<ViceNumberInfo> viceNumbers, final Collection<ThreadMsgBean> thmList, final Handler handler) {
		// Shows a progress view over view and deletes messages of the selected threads on an
		// AsyncTask. For each ThreadMsgBean it builds a WHERE clause, collects the matching ids
		// with group_concat and removes them with one delete. Any exception ends the loop, so
		// later threads stay untouched, but onPostExecute still hides the progress and sends
		// RESET_CHOOSED_MAP.
		ThreadMsgMenuUtil.init(context);
		final LoadingProgressBarView progress = new LoadingProgressBarView(context);
		progress.show(view);
		
		class ThreadsTask extends AsyncTask<Void, Void, Void> {
		    public ThreadsTask() {
		      super();
		    }

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					for (ThreadMsgBean tmb : thmList) {
						// Only the first address is used, and only the vice-number branch reads
						// it.
						String address = tmb.getAddressToNameArray()[0];
						StringBuffer sql = new StringBuffer("");
		  				// Main number: deletes the thread except rows that belong to a vice
		  				// number. AND binds tighter than OR, so each group reads (address not
		  				// prefixed and body not tagged with that vice number) or type=3. Draft
		  				// rows are therefore deleted in every case.
		  				if (isMainNumber) {
		  					sql.append(" thread_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tmb.getThreadId())));
		  					for (ViceNumberInfo temp : viceNumbers) {
			  					Integer callingId = Integer.valueOf(temp.CallingID);
			  					// A calling id of 0 adds no exclusion clause.
			  					if (callingId == 0) {
			  						continue;
			  					}
			  					sql.append(" and (address not like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'");
			  					sql.append(" and body not like " + DatabaseUtils.sqlEscapeString("[%" + temp.Number + "]%") + " and body not like " + DatabaseUtils.sqlEscapeString("【%" + temp.Number + "】%") + " or type=3)");
		  					}
		  				}
		  				else //子号码
		  				{
		  					// Vice number, single recipient: matches rows whose address is prefix
		  					// + callingId + address. It also matches rows whose body carries the
		  					// vice number in [..] or 【..】 and whose address has the same tail.
		  					if (tmb.isGroup() == false) { // 不为ＴＯ群发组
			  					Integer callingId = Integer.valueOf(vni.CallingID);
			  					address = formatAddress(address);
			  					sql.append(" address = " + DatabaseUtils.sqlEscapeString(VICE_NUMBER_SEND_MSG_PREFIX + callingId + address));
			  					int flag = 11;
			  					int addressLength = address.length();
								// addressLength is the length before trimming, so an address of 11
								// or more characters is compared by its last 11 characters and a
								// shorter one by exact match. substr is 1-based: for a stored
								// address of 13 characters, substr(address,3) returns the final
								// 11.
								if (addressLength > flag) {
			  	    				address = address.substring(addressLength - flag);
			  	    			}
			  					if (addressLength >= flag) {
				  					sql.append(" or ((body like " + DatabaseUtils.sqlEscapeString("[%" + vni.Number + "]%") + " or body like " + DatabaseUtils.sqlEscapeString("【%" + vni.Number + "】%") + ") and substr(address,length(address)-10) =" + DatabaseUtils.sqlEscapeString(address) + ") and length(address)>10");  // for locale phone address
			  					} else {
									sql.append(" or ((body like " + DatabaseUtils.sqlEscapeString("[%" + vni.Number + "]%") + " or body like " + DatabaseUtils.sqlEscapeString("【%" + vni.Number + "】%") + ") and address =" + DatabaseUtils.sqlEscapeString(address) + ")");  // for locale phone address
								}
		  					} else {
		  						 // Group recipients: the whole thread is deleted by its id.
		  						 sql.append(" thread_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tmb.getThreadId())));
		  					}
		  				}
		  				
						// The projection turns the query into a select of the matching _id values,
						// joined by ===. The trailing -- comments out the text the provider
						// appends.
						Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), new String[]{
								"group_concat(_id,'===') as sms_ids from sms where" + sql.toString() + "--"
						}, null, null, "");
						if (cursor != null && cursor.moveToFirst()) {
							String smsIDs = cursor.getString(0);
							// 没有匹配的短信时 group_concat 返回 null
							if (smsIDs != null) {
								// Turns 12===15===20 into 12,15,20 for the in() list. Without a
								// match, group_concat returns null and nothing is deleted.
								smsIDs = smsIDs.replace("===", ",");
								contentResolver.delete(Uri.parse("content://sms/"), "_id in(" + smsIDs + ")", null);
							}
						}
						
						if (cursor != null) {
							cursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onPostExecute(Void result) {
				progress.hidden();
				handler.sendEmptyMessage(RESET_CHOOSED_MAP);
			}
		}
		// doInBackground runs on a worker thread. onPostExecute then runs on the main thread.
		new ThreadsTask().execute((Void) null);
	}

	/**
	 * Stores the context on every call but fetches the resolver only once.
	 */
	private static void init(Context context) {
		ThreadMsgMenuUtil.context = context;
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
	}
	
	/**
	 * Same as init(Context), for callers that have no context; it uses the application object.
	 */
	private static void init() {
		context = AndroidApplication.getApplication();
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
	}
	
	/**
	 * Deletes the rows whose _id is in smsIds on an AsyncTask while a progress view shows over
	 * view. No handler is notified afterwards.
	 */
	public static void deleteMsgBySmsIDs(View view, Context context, final long[] smsIds) {
		init(context);
		
		final LoadingProgressBarView progress = new LoadingProgressBarView(context);
		progress.show(view);
		
		class ThreadsTask extends AsyncTask<Void, Void, Void> {
		    public ThreadsTask() {
		      super();
		    }

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					StringBuilder smsIDs = new StringBuilder();
					for (long smsId : smsIds) {
						smsIDs.append(smsId).append(",");
					}
					// For {4,9} the builder holds 4,9, and the trailing comma is dropped, giving
					// _id in(4,9). With an empty array the selection reads _id in(), and any
					// exception from it is caught and printed.
					if (smsIDs.lastIndexOf(",") > 0) {
						smsIDs.deleteCharAt(smsIDs.length() - 1);
					}
					
					contentResolver.delete(Uri.parse("content://sms/"), "_id in(" + smsIDs + ")", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onPostExecute(Void result) {
				progress.hidden();
			}
		}
		new ThreadsTask().execute((Void) null);
	}
	
	/** 删除短信 SMS **/
	public static void deleteSingleMsgNoPDialog(Context context, long smsId) {
		// Deletes one row by _id, synchronously on the caller's thread and without a progress
		// view.
		ThreadMsgMenuUtil.init(context);
		
		String sql = "_id = " + smsId;
		contentResolver.delete(Uri.parse("content://sms/"), sql, null);
	}
	
	/** 删除短信 SMS **/
	public static void deleteSingleMsgNoPDialog(Context context, long time, long thread_id) {
		// Deletes every row in the thread stamped exactly with time. A batch inserted by
		// insertFSendMsg shares one time, so all of its rows go together.
		ThreadMsgMenuUtil.init(context);
		
		String sql = "date = " + time + " and thread_id=" + thread_id;
		contentResolver.delete(Uri.parse("content://sms/"), sql, null);
	}

	/** 插入短信 SMS **/
	
	public static void insertSingleMsg(Context context, long thread_id ,String sendMsg, String sendAddress) {
		// Inserts a type 2 row for one address, sends it, then removes the thread's drafts. The
		// row is inserted before sending so that its id, the last segment of the returned Uri, can
		// be passed to sendSMS.
		ThreadMsgMenuUtil.init(context);
		ContentValues cv = new ContentValues();
		cv.put("thread_id", thread_id);
		
		cv.put("date", System.currentTimeMillis());
		
		cv.put("body", sendMsg);
		cv.put("type", 2);
		cv.put("address", sendAddress);
		
		// Sets seen when GuideProvider.getIsAndroid returns true and security otherwise. The
		// inserts further down repeat the same choice.
		boolean isAndroid = GuideProvider.getIsAndroid(context);
		if (isAndroid) {
			cv.put("seen", 1);
		} else {
			cv.put("security", 1);
		}
		Uri result = contentResolver.insert(Uri.parse("content://sms/"), cv);
		
		Long smsId = Long.valueOf(result.getLastPathSegment());
		sendSMS(context, smsId, sendAddress, sendMsg);
		
		// Once sent, any draft (type 3) stored in the same thread is removed.
		String sql = "thread_id = ? and type = 3";
		contentResolver.delete(Uri.parse("content://sms/"), sql, new String[]{String.valueOf(thread_id)});
	}
	
	/**
	 * Inserts and sends one row per address. All rows share thread_id and one timestamp, so
	 * updateFSendMsg and insertAndUpdateFSendMsg can later select the whole batch by date and
	 * thread.
	 */
	public static void insertFSendMsg(Context context, long thread_id ,String sendMsg, String[] sendAddresses, String prefix) {
		ThreadMsgMenuUtil.init(context);
		
		long time = System.currentTimeMillis();
		
		for (String address : sendAddresses) {
			ContentValues cv = new ContentValues();
			
			cv.put("thread_id", thread_id);
			cv.put("date", time);
			cv.put("body", sendMsg);
			cv.put("type", 2);
			if ("".equals(prefix)) {
				cv.put("address", address);
			} else {
				cv.put("address", prefix + address);
			}
			
			boolean isAndroid = GuideProvider.getIsAndroid(context);
			if (isAndroid) {
				cv.put("seen", 1);
			} else {
				cv.put("security", 1);
			}
			Uri result = contentResolver.insert(Uri.parse("content://sms/"), cv);
			Long smsId = Long.valueOf(result.getLastPathSegment());
			// The message is sent to the same address that is stored, prefix included.
			sendSMS(context, smsId, "".equals(prefix) ? address : prefix + address, sendMsg);
		}
	}

	/**
	 * Records smsId with the application together with the number of parts about to be sent, then
	 * sends every part. All parts use the same sent and delivered broadcasts, built with request
	 * code 0 and flags 0.
	 */
	private static void sendSMS(Context context, Long smsId, String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		
		// 建立sent和delivered两个PendingIntent
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

		Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		
		AndroidApplication androidApplication = AndroidApplication.getApplication();
		// A text longer than 70 characters is split by divideMessage, and each part is sent by its
		// own sendTextMessage call. If three parts come back, {smsId, 3} is recorded first.
		if (message.length() > 70) {
			ArrayList<String> msgs = sms.divideMessage(message);
			
			androidApplication.addSendingMsgsListAtLast(new long[]{smsId, msgs.size()});
			
			for (String msg : msgs) {
				sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
			}
		} else {
			androidApplication.addSendingMsgsListAtLast(new long[]{smsId, 1});
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}
	
	/** 修改短信 SMS **/
	public static int updateSingleMsg(Context context, long smsId, ContentValues cv) {
		// Writes the given values to the row with this _id and returns the provider's count of
		// updated rows.
		ThreadMsgMenuUtil.init(context);
		return contentResolver.update(Uri.parse("content://sms/"), cv, "_id = " + smsId, null);
	}
	
	/**
	 * Changes only the type column of one row and returns the updated row count.
	 */
	public static int updateSingleMsg(Context context, long smsId, int msgType) {
		ThreadMsgMenuUtil.init(context);
		ContentValues cv = new ContentValues();
		cv.put("type", msgType);
		return contentResolver.update(Uri.parse("content://sms/"), cv, "_id = " + smsId, null);
	}
	
	/** 保存单条草稿信息 **/
	public static void insertSingleMsgToDraft(Context context, String msg, String sendAddress) {
		// Replaces the thread's drafts with one new draft. It finds the non-group thread for the
		// address, or creates one, deletes that thread's type 3 rows and inserts a draft row that
		// has no address column.
		ThreadMsgMenuUtil.init(context);
		
		long threadID = getThreadIDByPhoneNumber(context, sendAddress);
		// -1 means no single-recipient thread holds a message for this address, so Telephony
		// creates or returns the thread id.
		if (threadID == -1) {
			threadID = getOrCreateThreadId(context, sendAddress);
		}
		// thread_id is compared with a quoted literal. Under SQLite's integer affinity for the
		// column, that literal still matches the numeric value.
		String sql = "thread_id = '" + threadID + "' and type = 3";
		contentResolver.delete(Uri.parse("content://sms/"), sql, null); // （新的草稿信息）删除旧的草稿信息
		
		ContentValues cv = new ContentValues();
		threadID = getThreadIDByPhoneNumber(context, sendAddress);
		if (threadID == -1) {
			threadID = getOrCreateThreadId(context, sendAddress);
		}
		
		cv.put("thread_id", threadID);
		cv.put("date", System.currentTimeMillis());
		cv.put("body", msg);
		cv.put("type", 3);
		boolean isAndroid = GuideProvider.getIsAndroid(context);
		if (isAndroid) {
			cv.put("seen", 1);
		} else {
			cv.put("security", 1);
		}
		contentResolver.insert(Uri.parse("content://sms/"), cv);
	}
	
	/**
	 * Splits sendAddressFull on ===, puts the parts into a set and resolves the group thread for
	 * that set. It deletes the old drafts there, then inserts one draft row per array entry with
	 * the same time and no address. For a===b===a the set has two recipients, but three rows are
	 * written.
	 */
	public static void insertFSendMsgToDraft(Context context, String msg, String sendAddressFull) {
		ThreadMsgMenuUtil.init(context);
		
		String[] addressArray = sendAddressFull.split("===");
		
		Set<String> recipients = new HashSet<String>();
		for (String address : addressArray) {
			recipients.add(address);
		}
		long FSThreadID = ThreadMsgMenuUtil.getOrCreateThreadId(context, recipients); // 群发信息的threadID由此获取
		String sql = "thread_id = '" + FSThreadID + "' and type = 3";
		contentResolver.delete(Uri.parse("content://sms/"), sql, null); // （新的草稿信息）删除旧的草稿信息
		
		long time = System.currentTimeMillis();
		FSThreadID = ThreadMsgMenuUtil.getOrCreateThreadId(context, recipients); // 群发信息的threadID由此获取
		for (int i = 0; i < addressArray.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("thread_id", FSThreadID);
			cv.put("date", time);
			cv.put("body", msg);
			cv.put("type", 3);
			boolean isAndroid = GuideProvider.getIsAndroid(context);
			if (isAndroid) {
				cv.put("seen", 1);
			} else {
				cv.put("security", 1);
			}
			contentResolver.insert(Uri.parse("content://sms/"), cv);
		}
	}
	
	/**
	 * Removes every type 3 row of the thread.
	 */
	public static void deleteDraftMsg(Context context, long threadID) {
		ThreadMsgMenuUtil.init(context);
		String sql = "thread_id = '" + threadID + "' and type = 3";
		contentResolver.delete(Uri.parse("content://sms/"), sql, null);
	}
	
	/**
	 * Saves sendMsg as a separate single-address draft for each contact. Unless callingID is "0",
	 * each address is prefixed with VICE_NUMBER_SEND_MSG_PREFIX and the calling id.
	 */
	public static void insertSingleMsgToDraft(Context context, String callingID, String sendMsg, ArrayList<ContactsEditText.MyContact> sendContacts) throws RemoteException, OperationApplicationException {
		ThreadMsgMenuUtil.init(context);
		
		String prefix = "";
		if (!callingID.equals("0")) {
			prefix = VICE_NUMBER_SEND_MSG_PREFIX + callingID;
		}
			
		for (ContactsEditText.MyContact myContact : sendContacts) {
			insertSingleMsgToDraft(context, sendMsg, prefix + myContact.getNumber());
		}
	}
	
	/** 添加单条信息内容 
	 * @throws OperationApplicationException 
	 * @throws RemoteException **/
	public static void insertSingleMsg(Context context, String callingID, int filterID, String sendMsg, ArrayList<ContactsEditText.MyContact> sendContacts, boolean isFSend) throws RemoteException, OperationApplicationException {
		// Resolves one thread for the whole recipient set, then inserts and sends one message per
		// contact. Afterwards it deletes each recipient's drafts in one applyBatch. Nothing is
		// inserted or sent when getOrCreateThreadId returns -1.
		ThreadMsgMenuUtil.init(context);
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		Set<String> recipients = new HashSet<String>();
		
		for (ContactsEditText.MyContact myContact : sendContacts) {
			// formatAddress writes back into the contact's own number field, so the caller's list
			// holds the normalised numbers afterwards.
			myContact.number = formatAddress(myContact.number);
			if (!callingID.equals("0")) {
				recipients.add(ThreadMsgMenuUtil.VICE_NUMBER_SEND_MSG_PREFIX + callingID + myContact.number);
			} else {
				recipients.add(myContact.number);
			}
		}
		long FSThreadID = ThreadMsgMenuUtil.getOrCreateThreadId(context, recipients);
		
		if (FSThreadID >= 0) { // 群发信息的threadID由此获取,其一 
			long time = System.currentTimeMillis();
			for (ContactsEditText.MyContact myContact : sendContacts) {
				ContentValues cv = new ContentValues();
				String address = myContact.getNumber();
				
				// A single contact uses the thread found for its bare number, or a newly created
				// thread. When isFSend is true, the set's thread then overrides it. With two or
				// more contacts and isFSend false, no thread_id is put.
				if (sendContacts.size() == 1) {
					int tId = ThreadMsgMenuUtil.getThreadIDByPhoneNumber(context, address);
					cv.put("thread_id", tId == -1 ? ThreadMsgMenuUtil.getOrCreateThreadId(context, address) : tId);
				} 
				if (isFSend) {
					cv.put("thread_id", FSThreadID); // 群发信息的threadID由此获取,其二
				}
				cv.put("date", time);
				cv.put("body", sendMsg);
				cv.put("type", 2);
				// When callingID is not "0", both the stored address and the address sent to carry
				// the vice prefix.
				if (!callingID.equals("0")) {
					address = ThreadMsgMenuUtil.VICE_NUMBER_SEND_MSG_PREFIX + callingID + address;
				}
				cv.put("address", address);
				boolean isAndroid = GuideProvider.getIsAndroid(context);
				if (isAndroid) {
					cv.put("seen", 1);
				} else {
					cv.put("security", 1);
				}
				Uri result = contentResolver.insert(Uri.parse("content://sms/"), cv);
				Long smsId = Long.valueOf(result.getLastPathSegment());
				sendSMS(context, smsId, address, sendMsg);
			}
			
			// 删除草稿
			for (String recipient : recipients) {
				// Drafts are matched by each recipient's thread and deleted together in one batch,
				// after all messages were sent.
				ContentProviderOperation operation = ContentProviderOperation.newDelete(Uri.parse("content://sms/"))
																			 .withSelection("thread_id=? and type=?", new String[] { String.valueOf(getThreadIDByPhoneNumber(context, recipient)), "3" })
																			 .build();
				operations.add(operation);
			}
			// The batch runs only after every message was sent. If it fails, the RemoteException
			// or OperationApplicationException reaches the caller after the texts are already out.
			contentResolver.applyBatch(Uri.parse("content://sms/").getAuthority(), operations);
		}
	}
	
	/** 获取线程表中的最大ID **/
	public static int getMaxThreadId(Context context) {
		// The projection makes this a max(_id) query on the threads table. The result is cast to
		// int and stays 0 when no row comes back.
		ThreadMsgMenuUtil.init(context);
		
		int maxThreadId = 0;
		Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
				new String[]{
					"max(_id)from threads--"
				},
				null, null, "");
		if (cursor != null && cursor.moveToFirst()) {
			maxThreadId = (int) cursor.getLong(0);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return maxThreadId;
	}
	
	/** 判断线程表中是否存在该ID **/
	public static boolean isExistThreadId(Context context, int threadId) {
		// True when the threads table has any row with this _id.
		ThreadMsgMenuUtil.init(context);
		
		boolean isExist = false;
		Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
				new String[]{
					"* from threads where _id =" + threadId + "--"
				},
				null, null, "");
		if (cursor != null && cursor.moveToFirst()) {
			isExist = true;
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return isExist;
	}
	
	/** 通过号码查找相应的threadID号 **/
	public static int getThreadIDByPhoneNumber(Context context, String address) {
		// Returns the thread of the first matching message among single-recipient threads, or -1.
		// An address of 11 or more characters is matched on its last 11: 001234567890123 (15
		// characters) becomes 34567890123 and is compared with the tail of stored addresses longer
		// than 10 characters. A shorter address must match exactly.
		ThreadMsgMenuUtil.init(context);
		int threadID = -1; // 当前不存在该线程ID
		int length = address.length();
		String notGroupThreadIDs = getNotGroupThreadIDs();
		
		// Without any single-recipient thread no match is possible.
		if ("".equals(notGroupThreadIDs)) {
			return -1;
		}
		
		// 兼容性处理，只取号码后11位
		if (length > 11) {
			address = address.substring(length - 11);
		}
		
		Cursor cursor = null;
		if (length >= 11) {
			cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
				    	"thread_id from sms where substr(address,length(address)-10) = " + DatabaseUtils.sqlEscapeString(address) + " and thread_id in(" + notGroupThreadIDs + ") and length(address)>10 --"
					},
					null, null, "");		
					
		} else {
			cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
					   	"thread_id from sms where address = " + DatabaseUtils.sqlEscapeString(address) + " and thread_id in(" + notGroupThreadIDs + ") --"
					},
					null, null, "");	
		}
		
		if (cursor != null && cursor.moveToFirst()) {
			threadID = (int) cursor.getLong(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return threadID;
	}
	
	// 打电话专用
	public static int getThreadIDByPhoneNumberForCall(Context context, String address, ViceNumberInfo vni) {
		// Like getThreadIDByPhoneNumber, but reads every matching row and keeps the first whose
		// address or body fits the calling identity in vni.
		ThreadMsgMenuUtil.init(context);
		
		int threadID = -1; // 当前不存在该线程ID
		int length = address.length();

		String notGroupThreadIDs = getNotGroupThreadIDs();
		if (notGroupThreadIDs == null || "".equals(notGroupThreadIDs)) {
			return -1;
		}
		
		// 兼容性处理，只取号码后11位
		if (length > 11) {
			address = address.substring(length - 11);
		}
		
		Cursor cursor = null;
		if (length >= 11) {
			cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
				    	"thread_id,address,body from sms where substr(address,length(address)-10) = " + DatabaseUtils.sqlEscapeString(address) + " and thread_id in(" + notGroupThreadIDs + ") and length(address)>10 --"
					},
					null, null, "");		
					
		} else {
			cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
					   	"thread_id,address,body from sms where address = " + DatabaseUtils.sqlEscapeString(address) + " and thread_id in(" + notGroupThreadIDs + ") --"
					},
					null, null, "");	
		}
		
		if (cursor != null) {
			while(cursor.moveToNext()) {
				threadID = (int) cursor.getLong(0);
				String addre = cursor.getString(1);
				String body = cursor.getString(2);
				String msgprefix = "10658368" + vni.CallingID;
				String msgbodyfix = "[TO: " + vni.Number + "]";
				
				// Main number (CallingID "0"): a row with a prefixed address, or a body that
				// starts with the [TO: number] tag, is skipped. The first other row wins.
				if (vni.CallingID.equals("0")) { // 主号码
					if (addre.startsWith(msgprefix)||body.startsWith(msgbodyfix)) {
						threadID = -1;
					} else {
						break;
					}
				} else {
					// Vice number: the first row whose address starts with the prefix and this
					// calling id, or whose body starts with its tag, wins. Each rejected row sets
					// -1 before the next row is read, so the result is -1 when no row fits.
					if (addre.startsWith(msgprefix)) { 
						break;
					} else if (body.startsWith(msgbodyfix)) {
						break;
					} else {
						threadID = -1;
					}
				}
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return threadID;
	}
	
	/**
	 * Strips the prefix plus one following digit 1, 2 or 3 when the address is longer than 9
	 * characters. The prefix, then 2, then 12345 gives 12345. Any other address is returned
	 * unchanged.
	 */
	public static String formatViceAddress(String address) {
		String changeAddress = address;
		int length = address.length();
		
		int signLength = VICE_NUMBER_SEND_MSG_PREFIX.length();
		
		if ((address.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "1")
				|| address.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "2") 
				|| address.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "3")) 
				&& length > signLength + 1) // 106583681,106583682,106583683
		{
			changeAddress = address.substring(VICE_NUMBER_SEND_MSG_PREFIX.length() + 1);
		}
		
		return changeAddress;
	}
	
	/**
	 * Normalises an address: removes dashes, strips the vice prefix with digit 1, 2 or 3, then
	 * removes at most one leading marker (0…86, +86, 86 or 12593). A null address yields an empty
	 * string.
	 */
	public static String formatAddress(String address) {
		String changeAddress = "";
		if (address != null) {
			changeAddress = address.replace("-", "");
			
			// length is taken after dashes are removed but before the prefix is stripped. The
			// marker checks below therefore test this earlier length.
			int length = changeAddress.length();
			int signLength = VICE_NUMBER_SEND_MSG_PREFIX.length();
			
			// 大号码去掉前缀
			if ((changeAddress.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "1")
					|| changeAddress.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "2") 
					|| changeAddress.startsWith(VICE_NUMBER_SEND_MSG_PREFIX + "3")) 
					&& length > signLength + 1) { // 106583681,106583682,106583683
				changeAddress = changeAddress.substring(VICE_NUMBER_SEND_MSG_PREFIX.length() + 1);
			}
			
			// 兼容前缀86
			if (changeAddress.matches("0+86\\d*") && length >= 14) {
				changeAddress = changeAddress.replaceFirst("0+86", "");
			} else if (changeAddress.startsWith("+86") && length >= 14) {
				changeAddress = changeAddress.replace("+86", "");
			} else if (changeAddress.startsWith("86") && length >= 13) {
				changeAddress = changeAddress.replaceFirst("86", "");
			} else if (changeAddress.startsWith("12593") && length >= 16) {
				changeAddress = changeAddress.replaceFirst("12593", "");
			}
		}
		return changeAddress;
	}

	/** 获取最新一条信息thread_id **/
	public static int getLastSmsThreadID(Context context) {
		// With a bare max() aggregate, SQLite takes the other columns from the row holding the
		// maximum, so thread_id belongs to the newest message. The result is 0 when no row comes
		// back.
		ThreadMsgMenuUtil.init(context);
		
		int threadId = 0;
		Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
				new String[]{
					"* ,max(date) from sms--"
				},
				null, null, "");
		if (cursor != null && cursor.moveToFirst()) {
			threadId = (int) cursor.getLong(cursor.getColumnIndex("thread_id"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return threadId;
	}
	
	/**
	 * Wraps the single recipient in a set for the set-based overload.
	 */
	private static long getOrCreateThreadId(
            Context context, String recipient) {
        Set<String> recipients = new HashSet<String>();
        recipients.add(recipient);
        return getOrCreateThreadId(context, recipients);
    }
	
	/**
	 * Calls Telephony.Threads.getOrCreateThreadId, prints any exception and returns -1 in that
	 * case. Only insertSingleMsg checks for -1.
	 */
	private static long getOrCreateThreadId(Context context, Set<String> recipients) {
		long threadId = -1;
		try {
			threadId = Telephony.Threads.getOrCreateThreadId(context, recipients);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return threadId;
    }
	
	/**
	 * 查找原有短信地址，支持群发短信分离
	 * @return 返回数组：是否群发("true"/"false")及短信地址，多个地址以"==="分隔
	 */
	public static String[] findAddressByThreadID(Context context, long threadId) {
		// Reads the thread's space-separated recipient_ids and turns them into an in() list for
		// canonical_addresses. It joins those addresses with === and counts them. Two recipients
		// give {"true", "a===b"}, one gives {"false", "a"}, and a missing thread gives {"false",
		// ""}.
		ThreadMsgMenuUtil.init(context);
		
		String address = "";
		String isGroup = "false"; // false为单个地址，true为两个或以上
		String unionIds;
		Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
				new String[]{
					"recipient_ids from threads where _id = " + threadId + "--"
				},
				null, null, "");
		if (cursor != null && cursor.moveToFirst()) {
			unionIds = cursor.getString(0).replace(" ", ",");
			Cursor addressCursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
						"group_concat(address,'==='),count(*) as address_counts from canonical_addresses where _id in (" + unionIds + ")--"
					},
					null, null, "");
			int address_counts = 0;
			if (addressCursor != null && addressCursor.moveToFirst()) {
				address_counts = 0;
				address = addressCursor.getString(address_counts);
				if (address == null) {
					address = "";
				}
				address_counts = addressCursor.getInt(1);
				String ads = "";
				// An address containing [{ is split on }, and each piece keeps the text between
				// its first = and its first comma; the kept parts are joined with ===.
				// address_counts becomes the number of pieces. When nothing is extracted, the raw
				// string stays.
				if (address != null && address.contains("[{")) {
					if (address.contains("},")) {
						String[] strs = address.split("},");
						for (int i=0;i<strs.length;i++) {
							String str = strs[i];
							if (i == 0) {
								ads += str.substring(str.indexOf("=") + 1, str.indexOf(","));
							} else {
								ads += "===" + str.substring(str.indexOf("=") + 1, str.indexOf(","));
							}
						}
						address_counts = strs.length;
					} else {
						ads = address.substring(address.indexOf("=") + 1, address.indexOf(","));
						address_counts = 1;
					}
					
					if (!ads.equals("")) {
						address = ads;
					}
				}
			}
			
			if (address_counts > 1) {
				isGroup = "true";
			}
			
			if (addressCursor != null) {
				addressCursor.close();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return new String[]{isGroup, address};
	}

	/**
	 * 根据threadID取草稿信息
	 * @param threadID	需要取草稿信息回话记录的threadID
	 * @return 	返回草稿信息的实体类，如果没有草稿信息，返回null 
	 */
	public static Draft getDraftInfoByThreadID(int threadID) {
		// Returns the body and date of the first type 3 row of the thread as a Draft, or null.
		// init() supplies the application context.
		ThreadMsgMenuUtil.init();
		Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
				new String[]{
					"body,date from sms where type = 3 and thread_id = " + threadID + "--"
				},
				null, null, "");
		
		if (cursor != null && cursor.moveToFirst()) {
			String body = cursor.getString(0);
			long time = cursor.getLong(1);
			cursor.close();
			
			Draft draft = new Draft(body, time);
			return draft;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			
			return null;
		}
	}
	/**
	 * 取得草稿信息通信记录的threadID_Bodys
	 * @return	返回线程ID与草稿信息的文本的map
	 */
	public static Map<Long, String> getDraftInfo() {
		// Maps each thread that has drafts to a draft body. Rows come newest first and put
		// overwrites, so a thread with several drafts keeps its oldest body. The result is an
		// empty map when there are no drafts, and null when the query gives no cursor or throws.
		Map<Long, String> draftMap = null;
		ThreadMsgMenuUtil.init();
		Cursor cursor = null;
		try {
			draftMap = new HashMap<Long, String>();
			cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
						"thread_id,body from sms where type=3 order by date desc--"
					},
					null, null, "");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					draftMap.put(cursor.getLong(0), cursor.getString(1));
				}
				cursor.close();
				return draftMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Marks every row of the batch that shares date and thread as type 2.
	 */
	public static void updateFSendMsg(Context context, int threadId, long date, Collection<String> sendAddresses) {
		ThreadMsgMenuUtil.init(context);
		
		String sql = "date = " + date + " and thread_id=" + threadId;
		
		ContentValues updateCV = new ContentValues();
		updateCV.put("type", 2);
		contentResolver.update(Uri.parse("content://sms/"), updateCV, sql, null);
	}
	
	/**
	 * insertAndUpdateFSendMsg(重发)
	 */
	public static void insertAndUpdateFSendMsg(Context context, int threadId, long date, String sendMsg, String[] sendAddresses) {
		// Resends a batch. Every row with the old date moves to a new timestamp, the rows of the
		// listed addresses at that timestamp are deleted, and new type 2 rows are inserted and
		// sent for those addresses. Unlisted rows of the batch keep the new date, so the whole
		// batch still shares one time.
		ThreadMsgMenuUtil.init(context);
		
		long changeTime = System.currentTimeMillis();
		
		// 1.update
		String sql = "date = " + date + " and thread_id=" + threadId;
		
		ContentValues updateCV = new ContentValues();
		updateCV.put("date", changeTime);
		contentResolver.update(Uri.parse("content://sms/"), updateCV, sql, null);
		// 2.delete
		for (String address : sendAddresses) {
			String deleteSql = "date = " + changeTime + " and thread_id=" + threadId + " and address = ?";
			contentResolver.delete(Uri.parse("content://sms/"), deleteSql, new String[]{address});
		}
		// 3.insert
		for (String address : sendAddresses) {
			ContentValues cv = new ContentValues();
			cv.put("thread_id", threadId);
			cv.put("date", changeTime);
			cv.put("body", sendMsg);
			cv.put("type", 2);
			cv.put("address", address);
			boolean isAndroid = GuideProvider.getIsAndroid(context);
			if (isAndroid) {
				cv.put("seen", 1);
			} else {
				cv.put("security", 1);
			}
			Uri result = contentResolver.insert(Uri.parse("content://sms/"), cv);
			
			Long smsId = Long.valueOf(result.getLastPathSegment());
			sendSMS(context, smsId, address, sendMsg);
		}
	}

	/**
	 * Inserts cv into the SMS table without sending anything.
	 */
	public static void insertSingleMsgToSms(Context context, ContentValues cv) {
		ThreadMsgMenuUtil.init(context);
		contentResolver.insert(Uri.parse("content://sms/"), cv);
	}
	/**
	 * On a separate thread, groups messages of single-recipient threads by the last 11 characters
	 * of their address. Every other message with the same tail moves into the thread SQLite
	 * reports for that group, which merges conversations whose addresses differ only in the front
	 * part. The method returns at once and reports no completion.
	 */
	public static void updateSmsThreadID() {
		ThreadMsgMenuUtil.init();
		new Thread() {
			@Override
			public void run() {
				String notGroupThreadIDs = getNotGroupThreadIDs();
				if (notGroupThreadIDs != null && !"".equals(notGroupThreadIDs)) {
					Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
							new String[]{
						    	"substr(address,length(address)-10) as real_address,thread_id from sms where real_address <> '' and thread_id in (" + notGroupThreadIDs + ") and length(address)>10 group by real_address" + "--"
							},
							null, null, "");
					// SQLite allows the real_address alias in WHERE, and with GROUP BY each
					// group's thread_id comes from one of its rows.
					while (cursor != null && cursor.moveToNext()) {
						String address = cursor.getString(0);
						long threadID = cursor.getLong(1);
						
						String sql = "substr(address,length(address)-10) = ? and thread_id <>" + threadID + " and length(address)>10"; // for locale phone address
						
						ContentValues updateCV = new ContentValues();
						updateCV.put("thread_id", threadID);
						contentResolver.update(Uri.parse("content://sms/"), updateCV, sql, new String[]{address});
					}
					
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}.start();
	}
	/**
	 * Returns a comma list of the ids of threads whose trimmed recipient_ids hold no space,
	 * meaning one recipient. It returns "" on failure, and group_concat yields null when no thread
	 * qualifies; getThreadIDByPhoneNumberForCall and updateSmsThreadID test for that null.
	 */
	private static String getNotGroupThreadIDs() {
		String notGroupThreadIDs = "";
		try {
			ThreadMsgMenuUtil.init();
			Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), 
					new String[]{
						"group_concat(_id,',') as thread_ids from threads where trim(recipient_ids) not like '% %' --"
					},
					null, null, "");
			if (cursor != null && cursor.moveToFirst()) {
				notGroupThreadIDs = cursor.getString(0);
			}
			
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notGroupThreadIDs;
	}
}
