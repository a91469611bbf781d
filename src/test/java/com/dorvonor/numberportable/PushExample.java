package com.dorvonor.numberportable;

import android.content.Context;

import com.dorvonor.iss_push.context.push.PushServiceManager;

/**
 * What an app does to use the push SDK: hand PushServiceManager the notification icon, its
 * 32-character mark, the Activity that opens a notification and the action of its push service
 * (ClientPushService), then start it. The SDK asks the dispatcher for the push server and starts the
 * service, which keeps the connection.
 */
public class PushExample {
	/** the app's mark at the push platform (a made-up one for the stand-in) */
	public static final String MARK = "0123456789abcdef0123456789abcdef";
	public static final String SERVICE_ACTION = "com.dorvonor.numberportable.ClientPushService";

	public static PushServiceManager start(Context context) {
		PushServiceManager manager = PushServiceManager.getInstance(context, R.drawable.ic_launcher, MARK,
				NotificationActivity.class.getName(), SERVICE_ACTION);
		manager.startService();
		return manager;
	}
}
