/*
 * Posts a system notification whose tap opens an activity named by the stored
 * notificationActivityClassName setting, passing it the id, title, message and URI as extras. The
 * icon resource id also comes from settings. Each call builds a PendingIntent keyed by the numeric
 * notification id and posts the notification under a random id.
 */
package com.dorvonor.iss_push.context.dto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;

import java.util.Random;

public class Notifier {
    private static final Random random = new Random(System.currentTimeMillis());
    private  Context context = null;
    private PushSharedPreferencesUtil pspu = null;

    
    /**
     * A {@link NotificationManager} instance to post notifications to the
     * system.
     */
    private NotificationManager notificationManager;

    public Notifier(Context context) {
        this.context = context;
        pspu = new PushSharedPreferencesUtil(context);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String notificationId, String notificationTitle,
			String notificationMessage, String notificationUri) {
    	
		/***
		 * 点击通知时打开的Activity，由配置中的类名指定
		 */
    	Intent intent;
    	String tempActivityClassName  = new PushSharedPreferencesUtil(context).getValue("notificationActivityClassName");
    	// The stored value is used as the intent action, not as a component, so the target
    	// activity must answer to that action.
    	intent = new Intent(tempActivityClassName); 
		
		intent.putExtra("notificationId", notificationId);
		intent.putExtra("notificationTitle", notificationTitle);
		intent.putExtra("notificationMessage", notificationMessage);
		intent.putExtra("notificationUri", notificationUri);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// notificationId must be a decimal integer string or parseInt throws
		// NumberFormatException. It becomes the PendingIntent request code, so with
		// FLAG_UPDATE_CURRENT a second call with the same id replaces the extras of the first
		// pending intent.
		int ir = Integer.parseInt(notificationId);
		PendingIntent contentIntent = PendingIntent.getActivity(context, ir, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
        // Generate a {@link Notification}
        Notification notification = new Notification();
        String notificationIcon = pspu.getValue("notificationIcon");
        // An empty icon setting gives icon 0; any other value must parse as an integer resource
        // id.
        notification.icon = "".equals(notificationIcon)?0:Integer.parseInt(notificationIcon);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.when = System.currentTimeMillis();
        notification.tickerText = notificationMessage;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, notificationTitle, notificationMessage, contentIntent);
		// Post the {@ link Notification} to the {@ link NotificationManager}.
		int iid = random.nextInt();
        notificationManager.notify(iid, notification);
    }
}
