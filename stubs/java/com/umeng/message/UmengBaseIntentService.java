// Stand-in for the Umeng push SDK (com.umeng.message.UmengBaseIntentService, jar not available):
// an IntentService that hands each delivered intent to onMessage, as the SDK's service does.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
