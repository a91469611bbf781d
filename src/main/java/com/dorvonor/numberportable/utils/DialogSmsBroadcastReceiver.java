/*
 * Shows the quick-reply SMS window when a "show.sms.dialog" broadcast arrives, building a
 * SmsDialogView from the SmsInfo in the "smsinfo" extra and keeping it in Common.dialogView.
 */
package com.dorvonor.numberportable.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.numberportable.bean.SmsInfo;
import com.dorvonor.numberportable.view.SmsDialogView;

/**
 * 快速回复短信框的广播监听
 *
 */
public class DialogSmsBroadcastReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("show.sms.dialog".equals(intent.getAction())){
			// Only one window is kept: any previous one is hidden and dropped before the new one
			// is built.
			if(Common.dialogView!=null){
				Common.dialogView.hideWindow();
				Common.dialogView=null;
			}
			SmsInfo smsInfo=(SmsInfo)intent.getExtras().get("smsinfo");
			Common.dialogView=new SmsDialogView(context,smsInfo._id,smsInfo.threadId,smsInfo.address,smsInfo.body,smsInfo.tmb);
			Common.dialogView.show();
		}
	}

}
