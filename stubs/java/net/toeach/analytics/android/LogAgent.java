// Stand-in for the toeach analytics SDK (net.toeach.analytics.android.LogAgent, jar not
// available): records the calls in memory and sends nothing.
package net.toeach.analytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogAgent {

	/** Recorded calls, e.g. "onEvent 401 13800000000". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final Context context;
	private String phoneNumber;

	public LogAgent(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void onEvent(String eventId) {
		calls.add("onEvent " + eventId + " " + phoneNumber);
	}

	public void login() {
		calls.add("login " + phoneNumber);
	}

	public void logout() {
		calls.add("logout " + phoneNumber);
	}
}
