/*
 * Turns a per-app show-notification broadcast into either a system notification or an activity
 * launch. The extras carry id, title, message, uri and a type, and the type picks the path.
 */
package com.dorvonor.iss_push.context.broadcast_receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.iss_push.context.dto.Notifier;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {


	public NotificationBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PushSharedPreferencesUtil sharedPreferencesUtil = new PushSharedPreferencesUtil(context);
		// The constant is on the left, so an intent with no action simply fails this test.
		if((sharedPreferencesUtil.getValue("sp_packageName")+"com.dorvonor.iss_push.context.broadcast_receive.SHOW_NOTIFICATION").equals(action)){

			String id =	intent.getStringExtra("NOTIFICATION_ID");
			String title = intent.getStringExtra("NOTIFICATION_TITLE");
			String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String uri = intent.getStringExtra("NOTIFICATION_URI");
			// A missing type extra reads as 0, so senders that omit it get the system
			// notification. Types other than 0 and 1 show nothing.
			int notification_type = intent.getIntExtra("NOTIFICATION_TYPE", 0);
			if(notification_type==0){
				//默认系统悬浮显示
				Notifier notifier = new Notifier(context);
				notifier.notify(id, title, message, uri);
			}else if(notification_type==1){
				//客户端app activity显示
				String className = sharedPreferencesUtil.getValue("msgActivityClassName");
				// The name stored under msgActivityClassName becomes the intent's action, not an
				// explicit component. The uri extra is not forwarded on this path.
				Intent activity_intent = new Intent(className);
				activity_intent.putExtra("NOTIFICATION_ID", id);
				activity_intent.putExtra("NOTIFICATION_TITLE", title);
				activity_intent.putExtra("NOTIFICATION_MESSAGE", message);
				activity_intent.putExtra("NOTIFICATION_TYPE", notification_type);
				// A receiver's context is not an Activity, so Android needs a new task to start
				// one from here.
				activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//不加这个会抛异常
				context.startActivity(activity_intent);
			}



		}


	}
}
