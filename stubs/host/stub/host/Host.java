/*
 * The host's part of a run under Robolectric, shared by the start (Start) and the tests: the phone
 * (a China Mobile SIM that is ready, with an IMSI, a line number and an IMEI; a connected network;
 * the permissions the app asks for; an SMS service), the phone's own data (SMS/MMS store, call log, contacts store),
 * the stand-in servers on 127.0.0.1 with the settings pointed at them, and the launch of the
 * manifest's launcher activity.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.appserver.AppServer;
import stub.ecop.EcopGateway;
import stub.openability.OpenAbilityServer;
import stub.version.VersionServer;

public class Host {

	/** China Mobile (46000) SIM of the phone */
	public static final String IMSI = "460001234567890";
	public static final String LINE_NUMBER = "13800138000";
	public static final String IMEI = "861234567890123";

	public final Application app;
	public final AppServer appServer;
	public final OpenAbilityServer openAbility;
	public final VersionServer versionServer;
	public final EcopGateway ecopGateway;

	private Host(Application app, AppServer appServer, OpenAbilityServer openAbility, VersionServer versionServer,
			EcopGateway ecopGateway) {
		this.app = app;
		this.appServer = appServer;
		this.openAbility = openAbility;
		this.versionServer = versionServer;
		this.ecopGateway = ecopGateway;
	}

	/** Sets up the phone, its data stores and the stand-in servers; call stop() at the end. */
	public static Host start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS,
				Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.CALL_PHONE);
		setSim(app, IMSI);
		installSmsService();
		// AsyncTasks run one after another, as on the phone, on a queue of this run's own: a task
		// that an earlier run left waiting (e.g. ActivityMain's ShowToastTask) can't hold it up.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		}));

		SmsStore.install();
		CallLogStore.install();
		ContactsStore.install();
		WscpStore.install();

		AppServer appServer = AppServer.start();
		System.setProperty("globaldht.url", appServer.url());
		OpenAbilityServer openAbility = new OpenAbilityServer();
		System.setProperty("openability.url", openAbility.start());
		System.setProperty("openability.proxy.wap", "127.0.0.1");
		System.setProperty("openability.proxy.ctwap", "127.0.0.1");
		VersionServer versionServer = new VersionServer().start();
		System.setProperty("versioncheck.url", versionServer.url());
		EcopGateway ecopGateway = new EcopGateway().start();
		System.setProperty("ecop.url", ecopGateway.url());
		return new Host(app, appServer, openAbility, versionServer, ecopGateway);
	}

	/** Puts a ready SIM with this IMSI into the phone's only slot; null or "" takes the SIM out. */
	public static void setSim(Context context, String imsi) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean present = imsi != null && !imsi.isEmpty();
		shadowOf(tm).setPhoneCount(1);
		shadowOf(tm).setSimState(present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm).setSubscriberId(present ? imsi : null);
		shadowOf(tm).setSimOperator(present ? imsi.substring(0, 5) : "");
		shadowOf(tm).setNetworkOperator(present ? imsi.substring(0, 5) : "");
		shadowOf(tm).setLine1Number(present ? LINE_NUMBER : null);
		shadowOf(tm).setDeviceId(IMEI);
	}

	/**
	 * The phone's SMS service "isms", which Robolectric lacks (SmsManager.divideMessage then throws
	 * "Sms is not supported"): every call answers the default (subscription 0); the messages sent
	 * are recorded by Robolectric's ShadowSmsManager.
	 */
	private static void installSmsService() {
		Binder binder = new Binder();
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == boolean.class ? (Object) false
						: method.getReturnType() == int.class ? (Object) 0
						: method.getReturnType() == long.class ? (Object) 0L : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/** Starts the launcher activity of the manifest (MAIN/LAUNCHER) and lets it settle. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null || intent.getComponent() == null) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			settle(2000);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and lets background threads work) for about ms milliseconds. */
	public static void settle(long ms) {
		waitUntil(() -> false, ms);
	}

	/** Runs the main looper until the condition holds or ms milliseconds have passed; returns the condition. */
	public static boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	public void stop() {
		appServer.stop();
		openAbility.stop();
		versionServer.stop();
		ecopGateway.stop();
	}
}
