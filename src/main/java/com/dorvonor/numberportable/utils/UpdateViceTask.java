/*
 * Refreshes the vice numbers in the background. It logs in through MNCMClient by IMSI, and when
 * the login asks for one it waits for and submits an SMS code. It then stores the fetched numbers
 * with ViceNumberProvider. Callers take the shared instance from getInstance and execute it with
 * the IMSI and a mode of "login", "main" or "msg". Progress codes carry the outcome to the UI
 * thread, and the final code 1 clears all shared state so the next getInstance builds a new task.
 */
package com.dorvonor.numberportable.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.CMWAP2CMNETUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;

import java.util.ArrayList;

public class UpdateViceTask extends AsyncTask<String, Integer, Void> {

	/**
	 * Stays set until CloseTask, so until then getInstance hands back the same, possibly running,
	 * task.
	 */
	static UpdateViceTask task;
	static Context context;
	public static boolean isFinish = true;
	 
	private MNCMClient mncmClient;
	private ArrayList<ViceNumberInfo> updatelist ;	
	private int times = 1;
	private final int UPDATE_VICENUMBER_SUCCESSED = 1;
	private final int UPDATE_VICENUMBER_FAILED = -1;
	private final int INPUT_SMSCODE = 4;
	private int loginErrorCode = 0;  //登录时返回的错误码
	private static Handler handler = null;
	/**
	 * Holds the getForPassword result when ApplySMSCode skips the SMS wait. The login steps then
	 * use it as the login result and reset it to 0.
	 */
	static int haveVice = 0;
	public static long insertTime = 0;
	/**
	 * ApplySMSCode compares this with insertTime, but this class never assigns it, so only an
	 * outside write can end the wait early.
	 */
	public static long smsCodeTime = 0;
	
	/**
	 * 单例设计模式 
	 */ 
	private UpdateViceTask() {}
	
	/**
	 * Each call replaces the static context and handler even when it returns the existing task, so
	 * only the last caller gets the messages.
	 */
	public  static UpdateViceTask getInstance(Context ctx, Handler hd){
		context = ctx;
		handler = hd;
		if(task!=null){
			return task;
			
		} else {
			task = new UpdateViceTask();
			return task;
		}
	}
	

	/**
	 * 1.先登录，登录之前先判断该IMSI是否有变化，如果变化了执行删除接口
	 * 如果登录返回值是 -30 或者 -100210，请求验证码，然后重新登录
	 * 2.登录成功之后，获取要更新的子号码
	 * 3.成功之后，更新本地的数据库
	 */
	protected Void doInBackground(String... p) {
		
		isFinish = false;
		// The context must be an Activity; this cast is outside any try block.
		mncmClient = new MNCMClient((Activity) context);
		String imsi; 
		if (p[1].equals("login")) {  //提升例行更新 
			
			imsi = p[0]; 
			AndroidApplication app = (AndroidApplication) context.getApplicationContext();
			app.setUpdateViceFinish(false);
			app.setIsUpdateViceSuccess(0);
			if (!NetUtil.checkNetStatus(context)) {
				app.setIsUpdateViceSuccess(2);
				publishProgress(UPDATE_VICENUMBER_SUCCESSED);
				return null;
			}
			int errorcode = 0;
			
			ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(context, false);
			app.setLoginState(errorcode);	
			try {
				// A new or changed SIM first has its IMSI record deleted and an SMS code requested
				// before the normal login.
				if (isFirstTime(imsi)) {
					mncmClient.perform_TASK_IMSIDEL(imsi);
					boolean isOK = ApplySMSCode(mncmClient, imsi);
					if (!isOK) {
						app.setShowDialog(true);
					}
				}
				
				errorcode = mncmClient.perform_LOGIN_byIMSI_ForLogin(imsi);
				// Trace: the login returns -30, and ApplySMSCode gets -100000, stores it in
				// haveVice and returns true. errorcode then becomes -100000, haveVice resets to 0,
				// and the negative value leads to progress code 3.
				if (errorcode == -30 || errorcode == -100210) {
					boolean isOK = ApplySMSCode(mncmClient, imsi);
					if (!isOK) {
						app.setShowDialog(true);
						
					} else {
						if (isOK && haveVice != 0) {
							errorcode = haveVice;
							app.setShowDialog(false);
							haveVice = 0;
						} else {
							app.setShowDialog(false);
							errorcode = mncmClient.perform_LOGIN_byIMSI_ForLogin(imsi);
							
						}
					}
				}
				
				// A positive code means logged in. An empty update list triggers one more login
				// with perform_LOGIN_byIMSI and a second fetch.
				if (errorcode > 0) {  
						
					updatelist = mncmClient.getUpdateViceList();
					boolean isUpdate = true;
					if (updatelist.size() > 0) {
						isUpdate = updateVice(app, list, isUpdate);
					} else {
					//如果第一次更新失败,重新登陆 然后再更新,再不行返回 
						errorcode = mncmClient.perform_LOGIN_byIMSI();
						if (errorcode > 0) {
							updatelist = mncmClient.getUpdateViceList();
							isUpdate = updateVice(app, list, isUpdate);
						}
					}
					
					// The provider is written only when updateVice reported a change and the
					// fetched list is not empty.
					if (isUpdate) {
						if (updatelist.size() > 0) {  
							ViceNumberProvider.updateViceNumbers(context, updatelist);   
						}
					} 
					publishProgress(2);
				}
				else { 
					publishProgress(3);
				}
				app.setLoginState(errorcode);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the try block, so the network switch and the finish flag still
			// happen when a login step throws.
			CMWAP2CMNETUtil.cMWAP2CMNET(context);
			app.setUpdateViceFinish(true);
		}
		
		
		if (p[1].equals("main") || p[1].equals("msg")) {  //主界面例行更新
			
			int resultCode = mncmClient.perform_LOGIN_byIMSI();
			Log.e("star", "---------主界面：" + resultCode);
			// Same SMS flow as the login branch, but a failed wait sends code 4 so the UI can ask
			// for the code, then code 1 closes the task.
			if (resultCode == -30 || resultCode == -100210) {
				imsi = SIMSUtil.getSavedIMSI(context);
				boolean isOK = ApplySMSCode(mncmClient, imsi);
				if (!isOK) {
					publishProgress(INPUT_SMSCODE);
					publishProgress(UPDATE_VICENUMBER_SUCCESSED);
					return null;
				} else {
					if (isOK && haveVice != 0) {
						resultCode = haveVice;
						haveVice = 0;
					} else {
						resultCode = mncmClient.perform_LOGIN_byIMSI();
					}
				}
			}
			
			Log.e("star", "---------主界面最后的返回值是：" + resultCode);
			
			if (resultCode > 0) {  
				ArrayList<ViceNumberInfo> viceNumberList= mncmClient.perform_READDATA_forCheck();
				if (viceNumberList.size() > 0) {  
					ViceNumberProvider.updateViceNumbers(context, viceNumberList);   
				}
				publishProgress(2);
			}
			else { 
				this.loginErrorCode = resultCode;
				publishProgress(3);
			}
		
		}
		
		// Progress updates run on the UI thread in the order posted. So any earlier 2, 3 or 4 is
		// handled while the handler is still set, and this 1 then closes the task.
		publishProgress(UPDATE_VICENUMBER_SUCCESSED);
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		if (values[0] ==  UPDATE_VICENUMBER_SUCCESSED) { 
			CloseTask();
		}
		else if (values[0] ==  2) {  
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.updateViceSuccess);
			if (handler != null) {
				handler.sendEmptyMessage(UPDATE_VICENUMBER_SUCCESSED);
			} 
		} else if (values[0] ==  3) {  
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.updateViceFailed);
			if (handler != null) {
				Message msg = new Message();
				msg.what = UPDATE_VICENUMBER_FAILED;
				// This is 0 unless the main or msg branch stored a failed login result.
				msg.arg1 = loginErrorCode;
				handler.sendMessage(msg);
			}
		} else if (values[0] ==  4) {  //输入短信验证码
			if (handler != null) {
				Message msg = new Message();
				msg.what = INPUT_SMSCODE;
				handler.sendMessage(msg);
			}
		}
		super.onProgressUpdate(values);
	}


	/**
	 * Returns true when the fetched list differs from the local one, and records the outcome on
	 * app: 1 changed, 3 unchanged, 0 once the retries run out.
	 */
	public boolean updateVice(AndroidApplication app,
			ArrayList<ViceNumberInfo> list, boolean isUpdate) {
		if (updatelist.size() > 0) {  
			
			// Entries are compared only when the local list has exactly one more entry, e.g. 4
			// local against 3 fetched. Any other size difference counts as a change.
			if (list.size()-1 == updatelist.size()) { 
				for (ViceNumberInfo vn : updatelist) {
					isUpdate = true;
					
					for (ViceNumberInfo n : list) {
						
						// A fetched entry matches when some local entry has the same CallingID and
						// NickName and its Number occurs inside the fetched Number. The first
						// fetched entry without a match marks the list as changed.
						if (n.CallingID.equals(vn.CallingID)
								&& n.NickName.equals(vn.NickName)) {
							if (vn.Number.contains(n.Number)
									|| vn.Number.equals(n.Number)) { 
								isUpdate = false; 
								break;
							}  
						} 
					}
					if (isUpdate) {  
						break;
					}
				}
			} else { 
				isUpdate = true;
				app.setIsUpdateViceSuccess(1);
			}
			if (!isUpdate) {
				app.setIsUpdateViceSuccess(3);			
			}
			else { 
				app.setIsUpdateViceSuccess(1);		
			}
		} else { 
			//更新失败之后，再更新5次，如果还不成功，就不再更新了，等待下次操作再来更新 
			if ( times <= 5) {
				// times starts at 1, so an empty list is fetched again at most five times. The
				// sixth empty result sets status 0, and CloseTask resets the count.
				times ++;
				updatelist = mncmClient.getUpdateViceList();
				// The nested call records its status on app, but this call returns the isUpdate it
				// was given.
				updateVice(app, list, isUpdate); 
			} else {
				app.setIsUpdateViceSuccess(0);	
			}
			
		}
		return isUpdate;
	}
	
	
	/** 判断是否是第一次登录，即登录的IMSI 与保存的 savedIMSI 不一致，
	 * 或者说 判断是否是换了SIM卡
	 */
	private boolean isFirstTime(String imsi) {
		String SavedImsi = SIMSUtil.getSavedIMSI(context);
		
		if (SavedImsi == null || SavedImsi.equals("")) {
			return true;
		}
		
		return !(imsi.equals(SavedImsi));
	}
	
	
	/**
	 * AsyncTask instances execute only once, so everything is cleared here and the next
	 * getInstance creates a new task.
	 */
	private void CloseTask() {
		task = null;
		context = null;
		isFinish = true;
		mncmClient = null;
		times = 1;
		updatelist = null;
		handler = null;
	}
	
	
	
	/**
	 *  发送验证码或者弹窗
	 * */
	
	public static boolean ApplySMSCode(MNCMClient mncmClient, String imsi){
		
		// Blocks for up to 15 seconds and reads the static context set by getInstance, so it must
		// run off the main thread after getInstance.
		long passwordResult = mncmClient.getForPassword(imsi);
		insertTime = System.currentTimeMillis();
		Log.e("star", "-------请求验证码：" + passwordResult);
		
		// For -100000 and -100200 there is no SMS wait; the value goes to haveVice and true is
		// returned.
		if (passwordResult != -100000 && passwordResult != -100200) {
			//循环判断
			for (int i = 0; i < 3; i++) {
				// Polls three times, 5 seconds apart, and stops once smsCodeTime is no longer
				// before insertTime.
				if (insertTime <= smsCodeTime) {
					Log.e("star", "-------睡了" + i + "次后中断了");
					break;
				}
		        try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}   
		        Log.e("star", "-------睡了" + (i + 1) + "次");
			}
			
			// The check here is strictly later, so a smsCodeTime equal to insertTime ends the wait
			// but still returns false.
			if (insertTime < smsCodeTime) {  
				String smsCode = SettingUtil.getSMSCode(context);  //获取验证码 
				int CodeResult = mncmClient.PasswordForWEB(imsi, smsCode);
				Log.e("star", "-------成功后的验证码是：" + smsCode + " 验证码提交返回 " + CodeResult);
				return CodeResult > 0;
			} else { 
				Log.e("star", "-------超时了，弹框");
				return false;
			}
		} else {
			haveVice = (int) passwordResult;
			return true;
		}
		
	}
	
	
	/**
	 * 登录判断
	 * */
	public static int LoginBYSMSCode(MNCMClient mncmClient, String imsi, String smsCode) {
		
		// Submits a code entered elsewhere and returns the raw result; ApplySMSCode counts a
		// positive value as success.
		int CodeResult = mncmClient.PasswordForWEB(imsi, smsCode);
		Log.e("star", "-------成功后的验证码是：" + smsCode + " 验证码提交返回 " + CodeResult);
		return CodeResult;
		
	}
	
}
