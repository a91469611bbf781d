/*
 * Handles the outgoing-call broadcast, and for any other action registers a call-state listener
 * with the TelephonyManager. On an outgoing call, if the call-frame setting is on and isHomeExit
 * is 2, it shows a CallFrameView for a vice number. The listener hides that frame when the phone
 * returns to idle.
 */
package com.dorvonor.numberportable.contacts.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.view.CallFrameView;

import java.util.ArrayList;
import java.util.List;

public class PhoneReceiver extends BroadcastReceiver {
	String tag = "star";
	TelephonyManager tm = null;
	Context context;
	private List<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
	/**
	 * The field is static, so the shown frame is shared across receiver objects and can be hidden
	 * by a listener that a different instance registered.
	 */
	static CallFrameView cfv = null;
	/**
	 * When true, the next framed call uses the last entry of the vice list and clears the flag;
	 * otherwise the application's selected vice number is used.
	 */
	public static boolean isCanselViceNumber = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){//去电监听
        	//判断号码
        	boolean isFrame = SettingUtil.getCallFrame( context );
            if (isFrame && EventBroadCastReceiver.isHomeExit == 2) {
            	ViceNumberInfo vn;
            	if(isCanselViceNumber){
            		isCanselViceNumber = false;
    				viceList = NumberNameProvider.query(context);
    				vn = viceList.get(viceList.size()-1);
    			}else{
    				AndroidApplication app = (AndroidApplication) context.getApplicationContext();
    				vn = app.getSelectedViceNumber();
    			}
            	cfv = new CallFrameView(context,vn);
            	cfv.show();
            }else{
            }
        }else{
        	// Every broadcast other than an outgoing call registers this instance's listener for
        	// call-state changes again.
        	tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
	}
	PhoneStateListener listener = new PhoneStateListener(){
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        super.onCallStateChanged(state, incomingNumber);
	        switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				//处于空闲状态（没有任何活动）,如在通话结束时
				setFrameGone();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//所处状态，来电话进行摘机时会调用
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				//处于手机来电响铃时
				break;
			default:
				break;
	        }
	    }
	};
	private void setFrameGone(){
		if(cfv!=null){
			cfv.hideWindow();
		}
	}
}
