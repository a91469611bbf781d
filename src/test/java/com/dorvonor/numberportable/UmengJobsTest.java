package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.dorvonor.numberportable.database.DBTableUmengMsg.MessageColums;
import com.dorvonor.numberportable.login.fragment.Fragment3;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.MyPushIntentService;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.host.Host;

/** Jobs 48 and 50: Umeng push messages, usage statistics. */
@RunWith(RobolectricTestRunner.class)
public class UmengJobsTest {
	static final String MESSAGE = "{\"msg_id\":\"uu001\",\"body\":{\"title\":\"新功能\",\"text\":\"副号可以定时开关机了\"},"
			+ "\"extra\":{\"0\":\"http://127.0.0.1/news.html\",\"1\":\"ignored\"}}";

	Host host;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		Fragment3.USER_CHECK = true;
		MobclickAgent.calls.clear();
		// the SDK's singletons would keep an earlier test's application
		ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
		ReflectionHelpers.setStaticField(UTrack.class, "instance", null);
		InterceptJobsTest.controllers.clear();
		host = Host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void pushMessageStoredNotifiedListedAndOpened() {
		host.launch();
		deliver(MESSAGE);
		assertEquals(List.of("uu001|新功能|副号可以定时开关机了|NO|http://127.0.0.1/news.html"), messages());
		assertTrue(UTrack.getInstance(host.app).clicks.contains("uu001"));
		Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
		assertEquals("新功能", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityUmengMessage.class.getName(), open.getComponent().getClassName());
		assertEquals("uu001", open.getStringExtra("msg_id"));

		ActivitySeting settings = InterceptJobsTest.settings(host);
		settings.findViewById(R.id.goshowmsg).performClick();
		ActivityUmengList list = InterceptJobsTest.next(host, ActivityUmengList.class);
		ListView rows = list.findViewById(R.id.listview);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(0);
		assertTrue(InterceptJobsTest.texts(row).containsAll(List.of("新功能", "副号可以定时开关机了")));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgNewMessage).getVisibility());
		shadowOf(rows).performItemClick(0);
		ActivityUmengMessage shown = InterceptJobsTest.next(host, ActivityUmengMessage.class);
		assertTrue(InterceptJobsTest.texts(shown.getWindow().getDecorView()).containsAll(List.of("新功能", "副号可以定时开关机了")));
		assertEquals(List.of("uu001|新功能|副号可以定时开关机了|YES|http://127.0.0.1/news.html"), messages());
		InterceptJobsTest.back(list);
		shadowOf(rows).populateItems();
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.imgNewMessage).getVisibility());
	}

	@Test
	public void aMessageWithAnExtraKeyThatIsNoNumberIsDropped() {
		host.launch();
		deliver("{\"msg_id\":\"uu002\",\"body\":{\"title\":\"t\",\"text\":\"x\"},\"extra\":{\"url\":\"http://127.0.0.1/\"}}");
		assertEquals(List.of(), messages());
		assertNull(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111));
	}

	@Test
	public void trackedButtonReachesServerStatisticsAndAnalytics() {
		ActivitySeting settings = InterceptJobsTest.settings(host);
		settings.findViewById(R.id.smsi_layout).performClick();
		assertTrue(Host.waitUntil(() -> statistic("100501") != null, 5000));
		Map<String, String> s = statistic("100501");
		assertEquals(SettingUtil.getAuthCode(host.app), s.get("authcode"));
		assertEquals(SettingUtil.getAppkey(host.app), s.get("channelCode"));
		assertEquals(Host.IMSI, s.get("imsi"));
		assertEquals(SIMSUtil.getIMEI(host.app), s.get("imei"));
		assertTrue(MobclickAgent.calls.contains("onEvent 100501"));
	}

	/** The push service hands the message to the app's service (Android runs the service the SDK starts). */
	void deliver(String json) {
		assertTrue(PushAgent.getInstance(host.app).deliverMessage(json));
		Intent i;
		while ((i = shadowOf(host.app).getNextStartedService()) != null
				&& !i.getComponent().getClassName().equals(MyPushIntentService.class.getName())) {
		}
		assertNotNull(i);
		MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class, i).create().startCommand(0, 1).get();
		assertTrue(Host.waitUntil(() -> shadowOf(service).isStoppedBySelf(), 5000)); // done with the message
	}

	List<String> messages() {
		List<String> out = new ArrayList<>();
		Cursor c = host.app.getContentResolver().query(MessageColums.UMENG_MSG_URI, null, null, null, null);
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex(MessageColums.MSGUU)) + "|" + c.getString(c.getColumnIndex(MessageColums.TITLE))
					+ "|" + c.getString(c.getColumnIndex(MessageColums.CONTENT)) + "|" + c.getString(c.getColumnIndex(MessageColums.ISREAD))
					+ "|" + c.getString(c.getColumnIndex(MessageColums.MSGURL)));
		}
		c.close();
		return out;
	}

	Map<String, String> statistic(String opid) {
		synchronized (host.appServer) {
			for (Map<String, String> s : host.appServer.statistics) if (opid.equals(s.get("opid"))) return s;
		}
		return null;
	}
}
