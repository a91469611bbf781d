/*
 * Background service that watches incoming calls and records the ones it intercepts. onCreate
 * registers a PhoneStateListener for call-state changes. Each time a call starts ringing, a
 * CallLogChangeListener carrying that number is registered on the call log. On its first change,
 * the observer reads the newest call-log row id and records the call, either as type 0 when
 * Utils.number is set or through the mode rules in interceptPhone, and then unregisters itself.
 * Every record goes through InterceptProvider and is followed by a refresh broadcast.
 */
package com.dorvonor.numberportable.callrecord;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.ContactNameUtil;
import com.dorvonor.numberportable.util.ContactUtil;

@SuppressWarnings("deprecation")
public class PhoneService extends Service {
	TelephonyManager telephonyManager;
	MyPhoneLinstener myPhoneLinstener;
	Context context;

	/**
	 * Created once in onCreate and shared by updataDB, which both the listener path and the
	 * observers reach.
	 */
	InterceptProvider provider;

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound; returning null refuses any bind request.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.context = this;
		//初始化数据库
		this.provider = new InterceptProvider(this);
		/** 得到具体对象 **/
		this.telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(TELEPHONY_SERVICE);
		/** 建立一个监听对象，监听电话状态改变 **/
		myPhoneLinstener = new MyPhoneLinstener();
		/** 监听电话 **/
		telephonyManager.listen(myPhoneLinstener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only call-state callbacks stop here. An observer already registered for a ringing call stays
	 * registered until its own onChange removes it.
	 */
	@Override
	public void onDestroy() {
		/** 取消拦截通知监听 **/
		telephonyManager.listen(myPhoneLinstener,
				PhoneStateListener.LISTEN_NONE);
		myPhoneLinstener = null;

		super.onDestroy();
	}

	/**
	 * 取消内容监听
	 */
	public void unregisterContentObserver(CallLogChangeListener contentObserver) {
		this.getApplicationContext().getContentResolver()
				.unregisterContentObserver(contentObserver);
	}

	/**
	 * Called by CallLogChangeListener when Utils.number is null, to run the mode rules for that
	 * call.
	 */
	public void interceptOthers(String incomingNumber, int call_id) {
		interceptPhone(incomingNumber, call_id);
	}

	/**
	 * 拦截电话
	 *
	 * @param incomingNumber
	 *            拨入号码
	 */
	private void interceptPhone(String incomingNumber, int call_id) {
		// Nothing is recorded unless GuideProvider.getIfInterceptSms returns true; the mode then
		// decides which calls count.
		boolean ifIntercept = GuideProvider.getIfInterceptSms(context);
		System.err.println("开启拦截模式" + ifIntercept);
		if (ifIntercept) {
			int interceptMode = GuideProvider.getInterceptMode(context);
			// The mode picks both the rule and the stored type. Modes 0 and 1 record blacklisted
			// numbers as type 1. Mode 2 records numbers not in contacts as type 2. Mode 3 records
			// numbers not on the white list as type 3. Mode 4 records every call as type 4. Other
			// modes record nothing. For example, mode 3 with a number absent from the white list
			// stores a type-3 record.
			switch (interceptMode) {
			case 0:
			case 1:
				if (provider.isInBlackList(incomingNumber)) {
					System.err.println("拦截到黑名单");
					updataDB(incomingNumber, 1,call_id);
				}
				
				break;
			case 2:
				if (!ContactNameUtil.isMyContact(context, incomingNumber)) {// 不在通讯录
					System.err.println("拦截到不在通讯录");
					updataDB(incomingNumber, 2,call_id);
				}
				
				break;
			case 3:
				if (!provider.isInWhiteList(incomingNumber)) {// 不在白名单
					updataDB(incomingNumber, 3,call_id);
				}
				
				break;
			case 4:
				updataDB(incomingNumber,4,call_id);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores an InterceptPhone with the call-log row id, the number and the type, then broadcasts
	 * the refresh action.
	 */
	private void updataDB(String incomingNumber, int type,int call_id) {
		InterceptPhone info = new InterceptPhone();
		info.call_id = call_id;
		info.number = incomingNumber;
		info.type = type;
		provider.addInterceptPhone(info);
		// 刷新界面
		refreshInterceptList();
		provider.getAllInterceptRecordCursor();
	}

	/**
	 * 电话状态监听器
	 */
	public class MyPhoneLinstener extends PhoneStateListener {
		View view = null;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Only RINGING does any work; idle and off-hook are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					/**  注册数据监听  **/
					ContentResolver contentResolver = PhoneService.this.getApplicationContext().getContentResolver();
					// A new observer is registered for each ringing call, watching the whole
					// call-log URI and its descendants. Its Handler belongs to the thread running
					// this callback, so onChange is delivered there.
					contentResolver.registerContentObserver(
							CallLog.Calls.CONTENT_URI, true,
							new CallLogChangeListener(new Handler(),
									incomingNumber));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 发送广播，刷新拦截列表
	 */
	private void refreshInterceptList() {
		// Sent with no extras, so receivers only learn that the intercept list changed.
		Intent in = new Intent();
		in.setAction("com.refresh.intercept.phone");
		this.context.sendBroadcast(in);
	}

	/**
	 * 用户监听通话记录是否变化，专门实现来电拦截
	 */
	public class CallLogChangeListener extends ContentObserver { // 自定义监听类

		/**
		 * Held after ContactUtil.getNumber, and this form is what gets stored and checked against
		 * the lists.
		 */
		private String incomingNumber;

		public CallLogChangeListener(Handler handler, String incomingNumber) {
			super(handler);
			this.incomingNumber = ContactUtil.getNumber(incomingNumber);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			ContentResolver resolver = PhoneService.this.context
					.getContentResolver();
			// The sort order ends with "limit 1", so only the newest row by date comes back. Its
			// _id is taken as the row for the call that just rang.
			Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
					"_id", "number" }, null, null, " date desc limit 1");
			c.moveToFirst();
			int id = c.getInt(0);
			System.err.println("数据库发生了变化id------------------------------------------"
					+ id);
			// A non-null Utils.number diverts the call: it is stored as type 0 without checking
			// the mode rules. The field is then reset to null, so the next call is checked
			// normally.
			if (Utils.number != null) {
				InterceptPhone info = new InterceptPhone();
				info.call_id = id;
				info.number = incomingNumber;
				info.type = 0;

				updataDB(incomingNumber, 0,id);
				Utils.number = null;
				
			}else{
				interceptOthers(incomingNumber, id);
			}

			// Removing the observer after its first change keeps a later call-log edit from
			// recording the same call again.
			unregisterContentObserver(this);
		}

	}

}
