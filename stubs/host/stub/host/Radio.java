/*
 * Stand-in for the phone's radio side as Android hands it to apps, which Robolectric does not have:
 * an incoming SMS (GSM SMS-DELIVER PDUs, sent as SMS_DELIVER to the default SMS app's receiver and
 * then as the ordered SMS_RECEIVED to every app; when another app is the default SMS app, that app
 * stores the message in the inbox first), and incoming calls (the call state, the PHONE_STATE
 * broadcasts and, when the call ends, the missed call in the call log). The telephony service
 * ("phone") answers ITelephony.endCall, which the app calls by reflection, as Android did before
 * API 28: a ringing call ends there.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Radio {

	/** The hidden method that ITelephony had before API 28. */
	public interface EndCall {
		boolean endCall();
	}

	private final Application app;
	private final TelephonyManager tm;
	/** numbers of the calls the app ended */
	public final List<String> endedCalls = new ArrayList<>();
	private String ringing;
	private long lastStamp;

	/** Puts the telephony service that answers endCall in place of Robolectric's. */
	public Radio(Application app) {
		this.app = app;
		this.tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		IBinder old = ServiceManager.getService(Application.TELEPHONY_SERVICE);
		Object base = old == null ? null : old.queryLocalInterface(ITelephony.class.getName());
		ITelephony phone = (ITelephony) Proxy.newProxyInstance(Radio.class.getClassLoader(),
				new Class<?>[] { ITelephony.class, EndCall.class }, (proxy, m, args) -> {
					if (m.getName().equals("endCall") && m.getParameterCount() == 0) return endCall();
					if (m.getName().equals("asBinder")) return null;
					try {
						return base == null ? null : m.invoke(base, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		ShadowServiceManager.addBinderService(Application.TELEPHONY_SERVICE, ITelephony.class, phone);
	}

	// ******************** SMS ********************

	/** An SMS from this number arrives now, as the radio delivers it. */
	public void receiveSms(String from, String body) {
		// the SMS centre stamps to the second; one message a second, as apps that match a message
		// by sender and time expect
		long now;
		while ((now = System.currentTimeMillis() / 1000 * 1000) <= lastStamp) {
			Host.settle(50);
		}
		lastStamp = now;
		Object[] pdus = pdus(from, body, now);
		String defaultApp = Telephony.Sms.getDefaultSmsPackage(app);
		if (app.getPackageName().equals(defaultApp)) {
			Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(defaultApp);
			app.sendBroadcast(deliver.putExtra("pdus", pdus).putExtra("format", "3gpp"));
		} else {
			// the default SMS app (not this one) keeps it
			ContentValues v = new ContentValues();
			v.put("address", from);
			v.put("body", body);
			v.put("date", now);
			app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
		}
		Host.settle(100);
		Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		received.putExtra("pdus", pdus).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(received, "android.permission.RECEIVE_SMS");
		Host.settle(100);
	}

	/** GSM SMS-DELIVER PDUs in UCS-2, 70 characters each, stamped with this time (UTC). */
	static Object[] pdus(String from, String body, long time) {
		List<Object> parts = new ArrayList<>();
		for (int i = 0; i < Math.max(1, body.length()); i += 70) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(0x00); // no SMSC
			o.write(0x04); // SMS-DELIVER, no more messages
			String digits = from.startsWith("+") ? from.substring(1) : from;
			o.write(digits.length());
			o.write(from.startsWith("+") ? 0x91 : 0x81);
			semiOctets(o, digits);
			o.write(0x00); // PID
			o.write(0x08); // DCS: UCS-2
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(time);
			semiOctets(o, String.format("%02d%02d%02d%02d%02d%02d00", c.get(Calendar.YEAR) % 100,
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
			byte[] ud = body.substring(i, Math.min(body.length(), i + 70)).getBytes(StandardCharsets.UTF_16BE);
			o.write(ud.length);
			o.write(ud, 0, ud.length);
			parts.add(o.toByteArray());
		}
		return parts.toArray();
	}

	private static void semiOctets(ByteArrayOutputStream o, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			o.write(hi << 4 | lo);
		}
	}

	// ******************** calls ********************

	/** A call from this number rings. */
	public void ring(String number) {
		ringing = number;
		state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
		Host.settle(100);
	}

	/** The caller gives up before anyone answers: a missed call. */
	public void callerHangsUp() {
		if (ringing != null) {
			end();
		}
		Host.settle(100);
	}

	private boolean endCall() {
		if (ringing == null) {
			return false;
		}
		endedCalls.add(ringing);
		// the radio ends the call after the app's request returns
		new Handler(Looper.getMainLooper()).post(this::end);
		return true;
	}

	private void end() {
		String number = ringing;
		ringing = null;
		state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, number);
		// the call log gets the missed call once the call is over
		new Handler(Looper.getMainLooper()).post(() -> {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, number);
			v.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
			v.put(CallLog.Calls.DURATION, 0);
			v.put(CallLog.Calls.NEW, 1);
			app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		});
	}

	private void state(int state, String extra, String number) {
		shadowOf(tm).setCallState(state, number);
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, extra);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(i);
	}
}
