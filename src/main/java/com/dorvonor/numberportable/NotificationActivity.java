/*
 * Shows a pushed notification's title and message from the launching intent's extras, and reports
 * the notification ID as clicked through SDK_ClientUtil. A TextView keeps its layout text when its
 * extra is missing.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;

/**
 * 通知展现的view
 */

public class NotificationActivity extends Activity {
	private TextView tv_notifiction;
	private TextView tv_title;
	private String notificationID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notifiction);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.textView_title);
		tv_notifiction = (TextView) findViewById(R.id.textView_notifiction);
		Intent it = getIntent();
		notificationID = it.getStringExtra("notificationId");
		String title = it.getStringExtra("notificationTitle");
		String message = it.getStringExtra("notificationMessage");
		it.getStringExtra("notificationUri");
		
		if (title != null) {
			tv_title.setText(title);
		}
		if (message != null) {
			tv_notifiction.setText(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first display, so coming back to this screen reports
		// the same ID again. The ID is null if the intent had no notificationId.
		SDK_ClientUtil.updateNotificationClicked(this, notificationID);
	}
	
}
