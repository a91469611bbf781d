/*
 * Reacts to the system close-dialogs broadcast only when its reason is "homekey". If the version
 * from BackHomeEvent.getNowVersion equals the stored one, it sets isHomeExit to 1. Otherwise it
 * stores the new version and tears the app down: it finishes the tracked activities and
 * LoginActivity, removes notifications, recycles cached photo bitmaps, clears the photo and
 * contact maps, closes the two shared cursors and kills its own process.
 */
package com.dorvonor.numberportable.contacts.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.MessagesViewPager;
import com.talnolin.numberportable.LoginActivity;

import java.util.Iterator;
import java.util.Set;

public class EventBroadCastReceiver extends BroadcastReceiver {

	static final String SYSTEM_HOME_KEY = "homekey";
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_RECENT_APPS = "recentapps";
	/**
	 * Starts at 0 and is set to 1 here on a home press with an unchanged version, and to 2 by
	 * UtilCall when the app places a call. ContactAddService tests for 1, PhoneReceiver for 2.
	 */
	public static int isHomeExit = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {// 监听系统关闭对话框事件
			String reason = intent.getStringExtra(SYSTEM_REASON);
			if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
				String nowVersion = BackHomeEvent.getInstance().getNowVersion(
						context);
				// A null current version becomes "" so compareTo cannot throw on it; xmlVersion
				// must still be non-null. Only equal versus not equal matters here.
				if (nowVersion == null) {
					nowVersion = "";
				}
				String xmlVersion = BackHomeEvent.getInstance().getXMLVersion(
						context);
				int value = nowVersion.compareTo(xmlVersion);
				if(value == 0){
					isHomeExit = 1;
				}else{
					BackHomeEvent.getInstance().saveXMLVersion(context,nowVersion);
					//新的版本保存
					for(Activity ac:ActivityBase.listActivity){
						if(ac!=null) ac.finish();
					}
					ActivityBase.listActivity.clear();
					if(LoginActivity.instance != null && !LoginActivity.instance.isFinishing()){
						LoginActivity.instance.finish();
					}
					
					AndroidApplication myApp = (AndroidApplication)context.getApplicationContext();//通用获取
					myApp.removeAllNotification();
					
					Set<Integer> se=MessagesViewPager.photosMap.keySet();
					Iterator<Integer> iter=se.iterator();
					while(iter.hasNext()){
						Integer integer=iter.next();
						Bitmap temp=MessagesViewPager.photosMap.get(integer);
						if(temp!=null){
						temp.recycle();
						// System.gc is only a request to the runtime and is made once for each
						// bitmap that was recycled.
						System.gc();
						}
					}
					MessagesViewPager.getContactsIdNumberMap().clear();
					MessagesViewPager.getphotosMap().clear();
					if (ContactGroupProvider.contactsTableMatrixCursor != null) {
						ContactGroupProvider.contactsTableMatrixCursor.close();
						
					}
					ContactGroupProvider.contactsTableMatrixCursor = null;
					if(ContactGroupProvider.phoneTableMatrixCursor != null){
						ContactGroupProvider.phoneTableMatrixCursor.close();
					}
					ContactGroupProvider.phoneTableMatrixCursor = null;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	}
}
