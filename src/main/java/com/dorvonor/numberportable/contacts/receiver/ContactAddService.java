/*
 * Watches the system contacts table and decides, after each change that is a newly added contact,
 * whether to launch ContactAddActivity so the user can file the contact under a vice-number group.
 * onCreate gets the ContactGroupProvider instance and starts loading the existing raw contacts on
 * a worker thread. It then registers ContactContent as an observer on Contacts.CONTENT_URI. A
 * prompt needs three things: the contact is not already in the group of any active vice number,
 * the "addContactPrompt" preference is true, and either no running task has this app on top or
 * EventBroadCastReceiver.isHomeExit is 1. Binding is not offered, because onBind returns null.
 */
package com.dorvonor.numberportable.contacts.receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactAddService extends Service {
	ContactContent content;
	DataReceiver dataReceiver;
	MenuPopupWindow exitPw;
    ContactGroupProvider provider;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		provider = ContactGroupProvider.getInstance(this);
		// getOldRawContacts runs on its own thread so onCreate returns at once. Nothing here waits
		// for it, so the observer can fire before it finishes.
		new Thread(){
        	@Override
        	public void run() {
        		ContactGroupProvider.getOldRawContacts();
        	}
        }.start();
		// new Handler() binds to the looper of the thread running onCreate, which is the main
		// thread for a service, so onChange is delivered there. With notifyForDescendants false,
		// only changes reported on that exact URI or its ancestors arrive.
		content = new ContactContent(new Handler());
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, content);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	/**
	 * Scans up to 1000 running tasks and returns true as soon as a task's top activity belongs to
	 * the fixed package "com.dorvonor.numberportable". The comparison never uses the PackageName
	 * argument. If the system refuses with a SecurityException, the result is false.
	 */
	public static boolean isServiceStarted(Context context, String PackageName) {  
	    boolean isStarted = false;  
	    ActivityManager mActivityManager = null;  
	    int intGetTastCounter = 1000;  
	    try {  
	        mActivityManager = (ActivityManager) context.getSystemService(  
	                Context.ACTIVITY_SERVICE);  
	        List<ActivityManager.RunningTaskInfo> mRunningService = mActivityManager  
	                .getRunningTasks(intGetTastCounter);  // 获取运行的任务  
	        Iterator<ActivityManager.RunningTaskInfo> iterator = mRunningService.iterator();
	        while (iterator.hasNext()) {  
	            ActivityManager.RunningTaskInfo amService = iterator.next();
	            if (amService.topActivity.getPackageName().equals("com.dorvonor.numberportable")) {  // 判断任务栈顶是否为本应用
	                isStarted = true;  
	                break;  
	            }  
	        }  
	    } catch (SecurityException e) {  
	        e.printStackTrace();  
	    }  
	    return isStarted;  
	}  
	private class DataReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	private class ContactContent extends ContentObserver{
		public ContactContent(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The result is "" when the change is not an added or saved contact, and otherwise the
			// id of that contact as text.
			String addContactId = ContactGroupProvider.isAddNewContact();
			if ("".equals(addContactId)) {
				//不是添加和保存联系人的操作
			}else {
				//发出通知，提示将联系人添加到靓号分组
				
				ContactGroupProvider.getInstance(ContactAddService.this);
                ArrayList<ViceNumberInfo> vices = NumberNameProvider.query(ContactAddService.this);
				// A null list, or a list with exactly one entry, ends the handling with no prompt.
				if(vices == null || vices.size()==1){//数据为空的时候，不提示。
					return;
				}
				
				boolean isInGroup = false;
				for(int i=0; i<vices.size(); i++){//查询
					ViceNumberInfo vice = vices.get(i);
					if(!vice.CallingID.equals("0")){
						// Only entries whose CallingID is not "0" are checked, and each group is
						// found by the entry's NickName.
						String groupId = ContactGroupProvider.queryGroupInGroupTable(vice.NickName);
						// For example, contacts ",12,5" becomes ",12,5,", which contains ",5," for
						// id 5, while id 1 gives no match because ",1," is absent.
						String contacts = ContactGroupProvider.queryContactFromGroupInGroupTable(groupId);
						// Group members come back as a string of ids, each prefixed by a comma; with
						// a comma appended, membership is a substring search for ","+id+",".
						if((contacts+",").indexOf(","+addContactId+",")==-1){
						}else{
							//已经在分组中
							isInGroup = true;
						}
					}
				}
				// The second argument is passed as null. True means a task with this app's
				// activity on top is running.
				boolean activtyStart = ContactAddService.isServiceStarted(ContactAddService.this, null);
				boolean canAddContactPrompt = ContactGroupProvider.sp.getBoolean("addContactPrompt", true);
				// Both branches build the same intent. The second branch is reached when the app
				// is on top but isHomeExit is 1. FLAG_ACTIVITY_NEW_TASK is needed to start an
				// activity from a service context, and the id travels as the "contactid" extra
				// that ContactAddActivity reads.
				if(!isInGroup && canAddContactPrompt && !activtyStart){//已经菜靓号通后台，直接跳出Activity
					//跳出activity提示
					Intent intent = new Intent(ContactAddService.this, ContactAddActivity.class);
	          		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle serviceData = new Bundle();
					serviceData.putString("contactid",addContactId);
					intent.putExtras(serviceData);
	          		ContactAddService.this.startActivity(intent);
				}else if(!isInGroup && canAddContactPrompt && EventBroadCastReceiver.isHomeExit == 1){
					//已经在home界面，直接跳出view.
					//跳出activity提示
					   Intent intent = new Intent(ContactAddService.this, ContactAddActivity.class);
	          		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    Bundle serviceData = new Bundle();
						serviceData.putString("contactid",addContactId);
						intent.putExtras(serviceData);
	          		    ContactAddService.this.startActivity(intent);
				}else{
				}
			}
		}
	}
}
