package com.dorvonor.iss_push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.push.PushServer.AFFIRM;
import static stub.push.PushServer.FEEDBACK;
import static stub.push.PushServer.INFORMATION;
import static stub.push.PushServer.LOGIN;
import static stub.push.PushServer.LOGIN_RESP;
import static stub.push.PushServer.MESSAGE;
import static stub.push.PushServer.NOTIFICATION;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dorvonor.iss_push.context.dao.NotifictionInfoDAO;
import com.dorvonor.iss_push.context.dao.PushFileInfoDAO;
import com.dorvonor.iss_push.context.dao.value.PushSDK_Value;
import com.dorvonor.iss_push.context.push.PushServiceManager;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.entity.DataInfo;
import com.dorvonor.iss_push.entity.MessageInfo;
import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.entity.PushFileInfo;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.issac_dao.dao.DAO;
import com.dorvonor.issac_file.context.file.FileUtil;
import com.dorvonor.numberportable.ClientPushService;
import com.dorvonor.numberportable.NotificationActivity;
import com.dorvonor.numberportable.PushExample;
import com.dorvonor.numberportable.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

import stub.push.PushDispatcher;
import stub.push.PushServer;

/** The push SDK from the example's start against the stand-in dispatcher and push server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until AndroidApplication compiles
public class PushSdkTest {
	private static final String KEY = "stand-in push key", IMSI = "460001234567890";
	private Application app;
	private PushServer server;
	private PushDispatcher dispatcher;
	private ServiceController<ClientPushService> service;
	private PushSharedPreferencesUtil prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the SDK's process-wide state, left over from the test before
		PushServiceManager.instance = null;
		SDK_ClientUtil.setSDK_ClientNull();
		DAO.db = null;
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
		server = new PushServer(KEY);
		server.start();
		dispatcher = new PushDispatcher(server);
		System.setProperty("push.key", KEY);
		System.setProperty("push.url", dispatcher.start());
		prefs = new PushSharedPreferencesUtil(app);
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		if (DAO.db != null)
			DAO.db.close();
		server.stop();
		dispatcher.stop();
		System.clearProperty("push.key");
		System.clearProperty("push.url");
		System.clearProperty("push.heartbeat");
	}

	/** The example's start: dispatcher, then ClientPushService connects; returns its first login. */
	private JsonObject start() {
		PushExample.start(app);
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ClientPushService.class.getName(),
				app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		service = Robolectric.buildService(ClientPushService.class, intent).create().startCommand(0, 1);
		until(() -> !server.frames(LOGIN).isEmpty());
		return server.frames(LOGIN).get(0).json;
	}

	/** P1: long login, uuid and long connection stored; after a drop the network's return logs in
	 * short; keep/space and interval strategies set their alarms. */
	@Test
	public void startLogsInAndFollowsStrategy() {
		JsonObject login = start();
		assertEquals(PushExample.MARK, dispatcher.marks.get(0));
		assertEquals(IMSI, login.get("imsi").getAsString());
		assertEquals(PushExample.MARK, login.get("uucode").getAsString());
		assertEquals(app.getPackageName(), login.get("app").getAsString());
		assertEquals(0, login.get("status").getAsInt());
		String uuid = server.uuids.get(IMSI + "|" + app.getPackageName());
		until(() -> uuid.equals(prefs.getValue("clientUUID")) && "1".equals(prefs.getValue("connectStrategy")));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		server.clients.close().awaitUninterruptibly();
		until(() -> !SDK_ClientUtil.getSDK_Client(app).isConnected());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> server.frames(LOGIN).size() == 2);
		JsonObject again = server.frames(LOGIN).get(1).json;
		assertEquals(uuid, again.get("uuid").getAsString());
		assertFalse(again.has("imsi"));
		assertEquals(1, again.get("status").getAsInt());

		server.send(LOGIN_RESP, "{\"uuid\":\"" + uuid + "\",\"keep\":\"5\",\"space\":\"10\",\"status\":\"1\"}");
		alarm(5, true);
		assertEquals("2", prefs.getValue("connectStrategy"));
		server.send(LOGIN_RESP, "{\"uuid\":\"" + uuid + "\",\"keep\":\"0\",\"space\":\"10\",\"status\":\"1\"}");
		alarm(1, true);
		assertEquals("3", prefs.getValue("connectStrategy"));
	}

	/** P2: a notification is stored and shown; NotificationActivity marks it clicked; the click goes
	 * back at the next AFFIRM and the server's reply clears the rows. */
	@Test
	public void notificationShownClickedAndFedBack() {
		start();
		server.notify(NOTIFICATION, "t1", "新功能", "副号短信已上线");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		until(() -> shadowOf(nm).getAllNotifications().size() == 1);
		NotifictionInfoDAO dao = new NotifictionInfoDAO(app);
		assertEquals("t1", dao.queryAll().get(0).taskid);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(),
				app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		assertEquals("副号短信已上线", ((TextView) screen.findViewById(R.id.textView_notifiction)).getText().toString());
		assertEquals(1, dao.queryAll().get(0).isclick);

		server.send(AFFIRM, "{\"status\":\"0\"}");
		until(() -> Integer.valueOf(1).equals(server.tasks.get("t1")) && dao.queryAll().isEmpty());
	}

	/** P3: a message (5) is stored as type 1 with its data; an information push (3) stores its data
	 * rows and the new dispatcher URL. */
	@Test
	public void messageAndInformationStored() {
		start();
		String url = "http://127.0.0.1:1/push/v2";
		server.notify(MESSAGE, "m1", "账单", "本月话费38元", "fee", "38");
		server.send(INFORMATION, "{\"taskid\":\"i1\",\"tasktime\":\"1700000000\",\"data\":{\"url\":\"" + url
				+ "\",\"page\":\"news\"},\"leave\":0,\"status\":1}");
		PushSDK_Value value = new PushSDK_Value();
		until(() -> value.getNotChickDataInfoNum(app) == 3 && !"".equals(prefs.getValue("newconnectUrl")));
		assertEquals(url, Base64Util.Base64DecodeToString(prefs.getValue("newconnectUrl")));
		List<MessageInfo> messages = value.getMessageInfo(app);
		assertEquals(1, messages.size());
		assertEquals("本月话费38元", messages.get(0).notifiction);
		Map<String, String> data = new HashMap<String, String>();
		for (DataInfo d : value.getDataInfo(app))
			data.put(d.taskid + "/" + d.key, d.value);
		assertEquals(Map.of("m1/fee", "38", "i1/url", url, "i1/page", "news"), data);
	}

	/** P4: an attachment in chunks is written to SDK_Download and recorded once its MD5 matches. */
	@Test
	public void attachmentWrittenAndRecorded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		byte[] file = "号码管家推送附件，分块下发。\n".repeat(6).getBytes(StandardCharsets.UTF_8);
		server.attachment("note.txt", file, 64);
		PushFileInfoDAO dao = new PushFileInfoDAO(app);
		until(() -> dao.queryAll().size() == 1);
		PushFileInfo info = dao.queryAll().get(0);
		assertEquals("note.txt", info.fileName);
		assertEquals(new File(FileUtil.SDPATH, "SDK_Download/note.txt").getCanonicalPath(),
				new File(info.fileAllPath).getCanonicalPath());
		assertArrayEquals(file, Files.readAllBytes(new File(info.fileAllPath).toPath()));
	}

	/** P5: AFFIRM status 1 moves the client to another server; status 2 there drops it with a
	 * reconnect alarm in 3 minutes; the alarm reconnects and heartbeats keep the line. */
	@Test
	public void redirectRefusalReconnectAndHeartbeat() {
		System.setProperty("push.heartbeat", "1");
		start();
		PushServer other = new PushServer(KEY);
		try {
			String to = "127.0.0.1:" + other.start();
			server.send(AFFIRM, "{\"status\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"" + other.port() + "\"}");
			until(() -> other.frames(LOGIN).size() == 1
					&& Base64Util.Base64DecodeToString(prefs.getValue("sp_push_ip_port_list")).startsWith(to + ",")
					&& server.clients.isEmpty());

			other.send(AFFIRM, "{\"status\":\"2\"}");
			ScheduledAlarm reconnect = alarm(3, false);
			assertFalse(SDK_ClientUtil.getSDK_Client(app).isConnected());
			alarms().fireAlarm(reconnect);
			until(() -> other.frames(LOGIN).size() == 2 && other.heartbeats.get() >= 2);
			assertEquals(2, other.connections.get());
			assertEquals(1, other.clients.size());
		} finally {
			other.stop();
		}
	}

	/** A redelivered task id is dropped: one row, one system notification. */
	@Test
	public void duplicateTaskIdDropped() {
		start();
		server.notify(NOTIFICATION, "t7", "标题", "内容");
		server.notify(NOTIFICATION, "t7", "标题", "内容");
		server.notify(MESSAGE, "m7", "标题", "其后一条");
		NotifictionInfoDAO dao = new NotifictionInfoDAO(app);
		until(() -> dao.queryAll().size() >= 2 && dao.queryAll().get(dao.queryAll().size() - 1).taskid.equals("m7"));
		assertEquals(2, dao.queryAll().size());
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
	}

	/** A frame that does not decrypt, a frame with an empty body and a strategy reply without status
	 * are dropped and the line goes on; feedback the server does not accept is sent again. */
	@Test
	public void badFrameAndRepliesTakeErrorPaths() {
		start();
		server.sendRaw(NOTIFICATION, "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
		server.sendRaw(NOTIFICATION, new byte[0]);
		server.send(LOGIN_RESP, "{\"uuid\":\"0\",\"keep\":\"1\",\"space\":\"1\"}");
		server.feedbackReplies.add("busy");
		server.notify(NOTIFICATION, "t9", "标题", "内容");
		NotifictionInfoDAO dao = new NotifictionInfoDAO(app);
		until(() -> dao.queryAll().size() == 1);
		NotifictionInfo row = dao.queryAll().get(0);
		assertEquals("t9", row.taskid);
		assertEquals("0", prefs.getValue("sp_conntect_keep_time")); // the reply without status changed nothing

		server.send(AFFIRM, "{\"status\":\"0\"}");
		until(() -> server.frames(FEEDBACK).size() == 2 && dao.queryAll().isEmpty());
		assertEquals(1, server.connections.get());
	}

	private org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** Waits for the strategy alarm due in the given minutes whose broadcast carries iskeep. */
	private ScheduledAlarm alarm(int minutes, boolean iskeep) {
		long at = SystemClock.elapsedRealtime() + minutes * 60000L;
		AtomicReference<ScheduledAlarm> found = new AtomicReference<ScheduledAlarm>();
		until(() -> {
			for (ScheduledAlarm a : alarms().getScheduledAlarms())
				if (a.getTriggerAtMs() == at
						&& shadowOf(a.operation).getSavedIntent().getBooleanExtra("iskeep", !iskeep) == iskeep)
					found.set(a);
			return found.get() != null;
		});
		return found.get();
	}

	/** Runs the main looper until done (and once more for what came before), at most 10 s. */
	private static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
