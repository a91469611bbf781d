// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent, jar not available):
// keeps the app's push settings (enabled, the intent service class); the vendor's push server is
// not rebuilt: the host's side hands a message to deliverMessage, which starts the app's intent
// service with it, as the SDK does.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private boolean debugMode;
	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
		com.umeng.analytics.MobclickAgent.calls.add("onAppStart");
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> cls) {
		pushIntentServiceClass = cls;
	}

	/**
	 * A message from the push server (its JSON) goes to the intent service set with
	 * setPushIntentServiceClass, in the "body" extra. Nothing is delivered while push is not enabled.
	 */
	public boolean deliverMessage(String json) {
		if (!enabled || pushIntentServiceClass == null) {
			return false;
		}
		context.startService(new Intent(context, pushIntentServiceClass).putExtra("body", json));
		return true;
	}
}
