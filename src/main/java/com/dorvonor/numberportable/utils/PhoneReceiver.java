/*
 * Reacts to outgoing-call and phone-state broadcasts to show or hide a floating call view and to
 * block unwanted incoming calls. While a call rings, interceptPhone checks the number against the
 * configured blocking mode. On a match, handCall ends the call and waits for the call log to
 * change, then records the newest log entry once. When the phone goes idle, a call that rang under
 * four seconds and was not blocked is handled the same way with type 0. Static fields carry timing
 * and the floating-view state between broadcasts and the state listener.
 */
package com.dorvonor.numberportable.utils;

import android.content.BroadcastReceiver;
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

import com.android.internal.telephony.ITelephony;
import com.dorvonor.numberportable.DialogActivity;
import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactNameUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.view.CallRingingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneReceiver extends BroadcastReceiver {
	
	/**
	 * An outgoing call shows the floating view only while this is true, and the idle handler
	 * clears it one second after a call ends.
	 */
	public static boolean comeFromDHT = false;
	public static String callingID = "-1"; // 当前呼叫使用的 callingID
	public static long callIDLETime = 0; // 进入空闲状态的时间
	public static long callCutTime = 0; // 摘机时间
	
	public static long endTime =0;
	/**
	 * Time of the first RINGING broadcast of a call; 0 means no ring is being timed, and the idle
	 * branch resets it to 0 after measuring.
	 */
	public static long beginTime = 0;
	
	/**
	 * The listener's first idle transition only increments this, the second dismisses the view and
	 * resets it to 0.
	 */
	static int isCut = 0; // 空闲状态计数，再次进入空闲状态时关闭悬浮窗
	Context context;
	String incomingNumber;
	InterceptProvider provider;
	TelephonyManager tm = null; // 电话管理器
	private List<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
	boolean isIntercept = false; // 电话是否被拦截
	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx;
		//创建数据库对象 
		provider = new InterceptProvider(ctx);
		
		// 获取电话管理器
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		viceList = ViceNumberProvider.getViceNumbers(context,callingID); // 返回一组ViceNumerInfo
		ViceNumberInfo vn = null;
		if (null != viceList && viceList.size() > 0){ // 若获得号码存在非空状态
			vn = viceList.get(0);  // 获取列表第一个存储的号码
		}else { // 否则获取主号码
			vn = new ViceNumberInfo();
			vn.CallingID = "0";
			vn.Number = SettingUtil.getMainNumber(context);
		}
		
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {  // 去电
			incomingNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			vn.Number = incomingNumber;
			boolean isFrame = SettingUtil.getCallFrame(context); //是否弹泡泡窗口
			// The bubble appears only for numbers starting with 12583 and longer than six
			// characters, and only when both comeFromDHT and the bubble setting are true; an
			// existing view is reused.
			if (comeFromDHT && isFrame && incomingNumber.startsWith("12583") && incomingNumber.length() > 6) {
				if (Common.cfv == null) {
					Common.cfv = new CallRingingView(context, incomingNumber);
					Common.cfv.show();
				}else{
					Common.cfv.show();
				}
				
			}
		}else{  //来电处理 
			//得到来电号码  
			incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			//响铃状态
			if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				// Only the first RINGING broadcast sets the start, so repeated ringing broadcasts
				// do not push it forward.
				if(beginTime == 0){
					beginTime = System.currentTimeMillis();
				}
				vn.Number = incomingNumber;
				isIntercept = interceptPhone(incomingNumber);
					if (incomingNumber != null && incomingNumber.startsWith("12583") && incomingNumber.length() >6 ) {
						if (Common.cfv == null) {
							Common.cfv = new CallRingingView(context, incomingNumber);
							Common.cfv.showTiming();
						}else{
							Common.cfv.showTiming();
						}
					}
			}
			
			if(tm.getCallState() == TelephonyManager.CALL_STATE_IDLE){
				setFrameGone();
				endTime = System.currentTimeMillis();
				// Ring length in ms: ringing at 1000 and idle at 3500 gives 2500, below 4000, so
				// the call is ended and logged as type 0. With no ring timed, beginTime is 0 and
				// mm is the whole current time, which never passes the check.
				long mm = endTime -beginTime;
				System.err.println("mm:"+mm);
				System.out.println("mm:"+mm);
				beginTime = 0;
				if(isIntercept){
					System.err.println("已经拦截了");
				}else{
					if(mm<4000){
						System.err.println("响铃一声的电话");
						Utils.number =incomingNumber;
						handCall(incomingNumber, 0);
						return ;
					}else{
						System.err.println("不是响铃一声的电话");
					}
				}
				setFrameGone();
			}
			// Registered on every non-outgoing broadcast so OFFHOOK and IDLE times and the view
			// counter are tracked.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}
	
	//按拦截模式拦截来电
		private boolean interceptPhone(String incomingNumber) {
			// Returns true only when blocking is enabled and the number matches the mode, and each
			// match ends the call with the mode as record type. Modes 0 and 1 both use the
			// blacklist, 2 blocks non-contacts, 3 blocks numbers missing from the whitelist, 4
			// blocks everything, other values block nothing.
			boolean isInterceptFlag = false;
			boolean ifIntercept = false;
			ifIntercept = GuideProvider.getIfInterceptSms(context);
			if (ifIntercept) {
				int interceptMode = 0;
				interceptMode = GuideProvider.getInterceptMode(context);
				switch (interceptMode) {
				case 0: // 黑名单
				case 1:
					if (provider.isInBlackList(incomingNumber)) {
						isInterceptFlag = true;
						System.err.println("拦截到黑名单");
						handCall(incomingNumber,1);
					}	
					break;
				case 2: // 非通讯录 	
					if (!ContactNameUtil.isMyContact(context, incomingNumber)) {
						isInterceptFlag = true;
						System.err.println("拦截到不在通讯录");
						handCall(incomingNumber, 2);
					}
					break;
				case 3://非白名单
					if (!provider.isInWhiteList(incomingNumber)) {
						isInterceptFlag = true;
						handCall(incomingNumber, 3);
					}
					break;
				case 4:
					isInterceptFlag =true;
					handCall(incomingNumber, 4);
					break;
				default:
					break;
				}
			}
			return isInterceptFlag;
		}
	
//	挂断电话，并在通话记录变化后写入拦截记录
	private void handCall(String incomingNumber,int callType) {
		// The call is ended first, then a fresh observer waits for its call-log entry, whose id is
		// what the intercept record stores.
		endCall();
		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI,true, new CallLogChangeListener(new Handler(), incomingNumber, callType));
	}

	//将最新一条通话记录插入数据库中
	private void insertDB(final String incomingNumber,final int callType) {
		ContentResolver resolver = context.getContentResolver();
		// Sorting by date descending with limit 1 yields only the newest row; a null cursor or
		// empty log writes nothing.
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {"_id", CallLog.Calls.NUMBER }, null, null, " date desc limit 1");
		if (cursor == null) {
			return;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		int id = cursor.getInt(0);
		if (!cursor.isClosed()) {
			cursor.close();
		}
		// Skips ids already recorded, so repeated change notifications do not add duplicate
		// records.
		boolean flag = provider.isInPhoneDB(id);
		if (!flag) {
			updataDB(incomingNumber, callType, id);
		}
	}
	
	public class CallLogChangeListener extends ContentObserver{
		private String incomingNumber; //来电号码
		private int type;//拦截类型
		
		public CallLogChangeListener(Handler handler,String incomingNumber,int type) {
			super(handler);
			this.incomingNumber = incomingNumber;
			this.type = type;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
				// The observer removes itself after one change, so each ended call gives at most
				// one insert attempt.
				insertDB(incomingNumber, type);
				unregisterContentObserver(this);
		}
	}
	
	public void unregisterContentObserver(CallLogChangeListener obeserver){
		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		resolver.unregisterContentObserver(obeserver);
	}
	
	private void updataDB(String incomingNumber, int type, int call_id) {
		System.err.println("插入数据库中.........................................");
		InterceptPhone info = new InterceptPhone();
		info.call_id = call_id;
		info.number = incomingNumber;
		info.type = type;
		provider.addInterceptPhone(info);// 插入拦截记录
		
		refreshInterceptList();
		provider.getAllInterceptRecordCursor();
		
		// 未完成开关设置时弹出提示对话框
		boolean isSet = GuideProvider.isHasSetOffOn(context.getApplicationContext());
		// One-ring calls (type 0) never open the dialog; FLAG_ACTIVITY_NEW_TASK is needed to start
		// an activity from a receiver context.
		if( !isSet && type > 0){
			Intent intent = new Intent(context,DialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 刷新拦截列表
	 */
	private void refreshInterceptList(){
		Intent in = new Intent();
		in.setAction("com.refresh.intercept.phone");
		context.sendBroadcast(in);
	}
	
	private void endCall(){
			try {
				// ServiceManager is not public API, so it is reached by reflection to get the
				// telephony binder; any reflection failure is only printed and the call keeps
				// ringing.
				Class<?> c = Class.forName("android.os.ServiceManager");
				// 取得ServiceManager的getService方法
				Method getService = c.getMethod("getService", String.class);
				// 获取服务的代理对象
				IBinder b = (IBinder) getService.invoke(null,Context.TELEPHONY_SERVICE);
				// 借助ITelephony.Stub.asInterface解除隐藏
				ITelephony telService = ITelephony.Stub.asInterface(b);
				// 挂断电话（endCall 在新版本的 ITelephony 中已去掉，按名反射调用）
				telService.getClass().getMethod("endCall").invoke(telService);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	}

		/***
		 * 来电状态监听
		 */
		PhoneStateListener listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK: // 通话状态
					// 记录摘机时间
					callCutTime = System.currentTimeMillis(); 
					break;
				case TelephonyManager.CALL_STATE_IDLE://拨号或者 接听过后的消失视图
					if(isCut>0){
						setFrameGone();
						isCut = 0;
						
					}else{
						isCut++;
					}
					
					callIDLETime = System.currentTimeMillis();
					Thread.interrupted();
					
					if(comeFromDHT){
						ContactObserver.isChange = false;
					}else{
						ContactObserver.isChange = true;
					}
					
					// A new Timer per idle transition clears comeFromDHT after one second on the
					// timer's own thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							comeFromDHT = false;
						}
					}, 1*1000);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					System.out.println("-----来电");
					
					break;
				}
			}

		};
		
		/**
		 * Does nothing when no view is shown, so the idle branch may call it twice.
		 */
		private void setFrameGone(){
			if (Common.cfv != null){
				Common.cfv.dismiss();
				Common.cfv = null;
				callingID = "-1"; 
			}
		}
}
