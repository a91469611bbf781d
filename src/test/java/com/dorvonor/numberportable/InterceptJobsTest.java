package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.DBTableInterceptSms;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.login.fragment.Fragment3;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NotificitionService;
import com.dorvonor.numberportable.utils.Common;
import com.dorvonor.numberportable.utils.PhoneReceiver;
import com.dorvonor.vice.UpdateViceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.appserver.AppServer;
import stub.host.Host;
import stub.host.Radio;

/** Jobs 39-43: interception of SMS and calls, the interception screen, black and white lists, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterceptJobsTest.FirstTabHost.class)
public class InterceptJobsTest {
	static final String BLACK = "13900000001", FRIEND = "13700000001", STRANGER = "13900000003";

	/** Robolectric's ShadowTabHost does not select the first tab added; TabHost does, calling its listener. */
	@Implements(TabHost.class)
	public static class FirstTabHost extends ShadowTabHost {
		@Implementation
		@Override
		protected void addTab(TabHost.TabSpec spec) {
			boolean first = getCurrentTab() == -1;
			super.addTab(spec);
			if (first) setCurrentTab(0);
		}
	}

	Host host;
	Radio radio;
	InterceptProvider db;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		Fragment3.USER_CHECK = true;
		PhoneReceiver.beginTime = 0;
		Common.cfv = null;
		ContactInfoProvider.contactsTableMatrixCursor = null;
		GlobalData.contactsIdNumberMap.clear();
		controllers.clear();
		host = Host.start();
		radio = new Radio(host.app);
		// the user made this app the default SMS app
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(host.app.getPackageName());
		db = new InterceptProvider(host.app);
		ContentResolver r = host.app.getContentResolver();
		ContentValues v = new ContentValues();
		v.put("account_name", "phone");
		long raw = ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v.clear();
		v.put("raw_contact_id", raw);
		v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
		v.put("data1", "张三");
		r.insert(ContactsContract.Data.CONTENT_URI, v);
		v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		v.put("data1", FRIEND);
		r.insert(ContactsContract.Data.CONTENT_URI, v);
		// AndroidApplication started NotificitionService: run it as Android would
		Intent service;
		while ((service = shadowOf(host.app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(NotificitionService.class.getName())) {
				Robolectric.buildService(NotificitionService.class, service).create().startCommand(0, 1);
			}
		}
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ******************** SMS ********************

	@Test
	public void blockedSmsIsKeptAndRecoveredIntoTheInbox() {
		ActivitySeting settings = settings(host);
		list(BLACK, 2);
		sms(BLACK, "黑名单的短信");
		sms(STRANGER, "恭喜中奖，请回复");
		sms(FRIEND, "晚上一起吃饭");
		assertEquals(List.of(FRIEND + ":晚上一起吃饭"), inbox());
		assertEquals(List.of(BLACK + ":2:黑名单的短信", STRANGER + ":1:恭喜中奖，请回复"), blocked());
		assertTrue(host.openAbility.actions().contains("smsfilter"));

		Host.settle(5000); // the user looks a while later
		ActivitySMSInterception screen = interception(settings);
		ListView spam = page(screen, 0).findViewById(R.id.contactlist);
		assertTrue(texts(spam).containsAll(List.of("黑名单", "广告短信", "恭喜中奖，请回复")));
		int row = 1;
		while (!BLACK.equals(((Cursor) spam.getItemAtPosition(row)).getString(3))) row++;
		spam.getOnItemLongClickListener().onItemLongClick(spam, null, row, row);
		pick(0);
		confirm();
		assertEquals(List.of(FRIEND + ":晚上一起吃饭", BLACK + ":黑名单的短信"), inbox());
		assertEquals(List.of(STRANGER + ":1:恭喜中奖，请回复"), blocked());
	}

	@Test
	public void longPressedSmsIsDeletedAfterTheListRedraws() {
		ActivitySeting settings = settings(host);
		list(BLACK, 2);
		sms(BLACK, "黑名单的短信");
		sms(STRANGER, "恭喜中奖，请回复");
		GuideProvider.saveFirstRefreshSms(host.app, false); // pulled before: the banner shows the network state
		ActivitySMSInterception screen = interception(settings);
		ListView spam = page(screen, 0).findViewById(R.id.contactlist);
		assertEquals(BLACK, ((Cursor) spam.getItemAtPosition(2)).getString(3)); // below the newer one
		spam.getOnItemLongClickListener().onItemLongClick(spam, null, 2, 2);
		pick(1); // delete
		// the network drops: the list's timer shows the banner and the list redraws under the dialog
		shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		Host.settle(300);
		confirm();
		assertEquals(List.of(STRANGER + ":1:恭喜中奖，请回复"), blocked());
	}

	@Test
	public void eachModeBlocksItsSmsAndTheSwitchOrAFilterFailureLetsThemThrough() {
		list(BLACK, 2);
		list(STRANGER, 1);
		GuideProvider.saveInterceptMode(host.app, 1); // blacklist only: no ad judgement
		sms("13900000004", "恭喜中奖");
		GuideProvider.saveInterceptMode(host.app, 2); // not in the contacts
		sms(FRIEND, "m2 friend");
		sms(STRANGER, "m2 stranger");
		GuideProvider.saveInterceptMode(host.app, 3); // not in the white list
		sms(STRANGER, "m3 white");
		sms(FRIEND, "m3 friend");
		GuideProvider.saveInterceptMode(host.app, 4); // all
		sms(STRANGER, "m4 white");
		GuideProvider.saveIfInterceptSms(host.app, false);
		sms(BLACK, "off");
		GuideProvider.saveIfInterceptSms(host.app, true);
		GuideProvider.saveInterceptMode(host.app, 0);
		host.openAbility.stop();
		sms("13900000004", "中奖 filter down");
		assertEquals(List.of("13900000004:恭喜中奖", FRIEND + ":m2 friend", STRANGER + ":m3 white", BLACK + ":off",
				"13900000004:中奖 filter down"), inbox());
		assertEquals(List.of(STRANGER + ":3:m2 stranger", FRIEND + ":3:m3 friend", STRANGER + ":3:m4 white"), blocked());
	}

	// ******************** calls ********************

	@Test
	public void blockedCallIsEndedAndRecordedRingOnceAndViceOverlay() {
		host.launch();
		list(BLACK, 2);
		List<String> refresh = new ArrayList<>();
		host.app.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context c, Intent i) {
				refresh.add(i.getAction());
			}
		}, new android.content.IntentFilter("com.refresh.intercept.phone"));
		radio.ring(BLACK);
		Host.settle(300);
		assertEquals(List.of(BLACK), radio.endedCalls);
		assertEquals(List.of(BLACK + ":1"), calls());
		assertEquals(1, refresh.size());
		Intent prompt = shadowOf(host.app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());

		radio.ring(STRANGER); // rings once, the caller gives up at once
		radio.callerHangsUp();
		Host.settle(300);
		assertEquals(List.of(BLACK + ":1", STRANGER + ":0"), calls());
		assertEquals(1, radio.endedCalls.size());

		radio.ring("12583213800000009"); // a call to vice number 2
		assertEquals(List.of("13800000009 呼叫您的副号2"), overlays());
		radio.callerHangsUp();
		assertEquals(List.of(), overlays());
	}

	@Test
	public void hiddenNumberCallRingsWithoutOverlay() {
		radio.ring(null); // a private number: the broadcast carries no incoming number
		assertNull(Common.cfv);
		radio.ring("12583213800000009"); // the receiver still works for the next call
		assertEquals(List.of("13800000009 呼叫您的副号2"), overlays());
	}

	@Test
	public void callsAreEndedByModeAndNotWhenSwitchedOff() {
		list(STRANGER, 1);
		GuideProvider.saveInterceptMode(host.app, 2);
		radio.ring(FRIEND);
		radio.callerHangsUp();
		radio.ring("13900000004");
		GuideProvider.saveInterceptMode(host.app, 3);
		radio.ring(STRANGER);
		radio.callerHangsUp();
		radio.ring(FRIEND);
		GuideProvider.saveInterceptMode(host.app, 4);
		radio.ring(STRANGER);
		GuideProvider.saveIfInterceptSms(host.app, false);
		radio.ring("13900000005");
		radio.callerHangsUp();
		Host.settle(300);
		assertEquals(List.of("13900000004", FRIEND, STRANGER), radio.endedCalls);
		assertTrue(calls().containsAll(List.of("13900000004:2", FRIEND + ":3", STRANGER + ":4")));
	}

	// ******************** screens ********************

	@Test
	public void screenSyncsServerSmsListsCallsBlacklistsAndClears() {
		ActivitySMSInterception screen = interception();
		AppServer.Vice vice = new AppServer.Vice();
		vice.subphone = "14700000001";
		vice.blockSms = true;
		host.appServer.subscriber(Host.LINE_NUMBER).vices.add(vice);
		assertTrue(host.appServer.deliverSms(vice.subphone, "13200000001", "副号拒收期间的短信"));
		View spamPage = page(screen, 0);
		ListView spam = spamPage.findViewById(R.id.contactlist);
		long t = SystemClock.uptimeMillis();
		spam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		spam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
		spam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
		assertTrue(Host.waitUntil(() -> blocked().size() == 1, 5000));
		Host.settle(300);
		assertEquals(List.of("13200000001:0:副号拒收期间的短信"), blocked());
		assertTrue(texts(spamPage).containsAll(List.of("13200000001", "副号拒收", "副号拒收期间的短信")));
		screen.findViewById(R.id.selection_ok).performClick(); // clear
		confirm();
		assertEquals(List.of(), blocked());

		radio.ring(STRANGER);
		radio.callerHangsUp();
		screen.findViewById(R.id.spamCall).performClick();
		Host.settle(300);
		View callPage = page(screen, 1);
		assertTrue(texts(callPage).containsAll(List.of(STRANGER, "(1)", "响一声")));
		ListView calls = callPage.findViewById(R.id.intercept_call_list);
		calls.performItemClick(null, 0, 0);
		pick(1); // to the black list
		confirm();
		assertEquals(List.of(STRANGER), numbers(2));
		screen.findViewById(R.id.selection_ok).performClick();
		confirm();
		assertEquals(List.of(), calls());
		assertTrue(texts(callPage).contains("还没有骚扰电话记录"));
	}

	@Test
	public void numbersAddedFromCallLogSmsContactsTypedAndRemoved() {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, "13600000001");
		v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		host.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		v.clear();
		v.put("address", "13500000001");
		v.put("body", "hi");
		host.app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		ActivitySMSInterception screen = interception();
		screen.findViewById(R.id.blackandwhitelist).performClick();
		Host.settle(300);
		addFrom(screen, 0); // call log
		addFrom(screen, 1); // SMS
		addFrom(screen, 2); // contacts
		typeIn(screen, "13300000009");
		assertEquals(List.of("13300000009", FRIEND, "13500000001", "13600000001"), numbers(2));
		View lists = page(screen, 2);
		assertTrue(texts(lists).containsAll(List.of("张三", "13300000009", "拦截短信0条")));

		TabHost tabs = lists.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		Host.settle(300);
		typeIn(screen, "13300000008");
		assertEquals(List.of("13300000008"), numbers(1));

		sms("13600000001", "拦下的短信"); // removing it from the black list brings it back
		tabs.setCurrentTab(0);
		Host.settle(300);
		ListView black = lists.findViewById(R.id.contactlist);
		black.performItemClick(null, 3, 3); // 13600000001
		pick(0);
		confirm();
		assertEquals(List.of("13300000009", FRIEND, "13500000001"), numbers(2));
		assertEquals(List.of("13500000001:hi", "13600000001:拦下的短信"), inbox());
		assertEquals(List.of(), blocked());
		tabs.setCurrentTab(1);
		Host.settle(300);
		ListView white = lists.findViewById(R.id.contactlist);
		white.performItemClick(null, 0, 0);
		pick(0);
		assertEquals(List.of(), numbers(1));
	}

	@Test
	public void addingRefusesTheOtherListsNumbersSkipsRepeatsAndChecksTyping() {
		list(FRIEND, 1);
		list("13300000009", 2);
		ActivitySMSInterception screen = interception();
		screen.findViewById(R.id.blackandwhitelist).performClick();
		Host.settle(300);
		ActivityAddWhiteOrBlack picker = open(screen, 2, ActivityAddWhiteOrBlack.class);
		picker.findViewById(R.id.btn_left).performClick(); // select all: the friend is on the white list
		picker.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitUntil(() -> "先把白名单 的人取消，然后再去添加到黑名单".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(picker.isFinishing());
		assertEquals(List.of("13300000009"), numbers(2));

		ActivityAddWhiteOrBlackNumber typing = open(screen, 3, ActivityAddWhiteOrBlackNumber.class);
		String[][] cases = { { "", "请输入号码" }, { "1380", "请输入正确的格式（号码1开头，长度为5-20位数字）" },
				{ "+86" + FRIEND, "请输入正确的格式（号码1开头，长度为5-20位数字）" },
				{ FRIEND, "先把白名单 的人取消，然后再去添加到黑名单" }, { "13300000009", "添加成功！" } };
		for (String[] c : cases) {
			((EditText) typing.findViewById(R.id.editViceName)).setText(c[0]);
			typing.findViewById(R.id.add).performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(typing.isFinishing());
		assertEquals(List.of("13300000009"), numbers(2));
		assertEquals(List.of(FRIEND), numbers(1));
	}

	@Test
	public void interceptionSwitchAndModeFromSettings() {
		ActivitySMSInterception screen = interception();
		list(BLACK, 2);
		screen.findViewById(R.id.interception_set).performClick();
		ActivityInterceptSetting setting = next(ActivityInterceptSetting.class);
		assertEquals("拦截黑名单和广告短信", ((TextView) setting.findViewById(R.id.intercept_name)).getText().toString());
		setting.findViewById(R.id.onoff_MessageIntercept).performClick(); // off
		sms(BLACK, "switched off");
		setting.findViewById(R.id.onoff_MessageIntercept).performClick(); // on
		setting.findViewById(R.id.layout_set).performClick();
		ActivityInterceptMode mode = next(ActivityInterceptMode.class);
		ListView modes = mode.findViewById(R.id.lv_mode);
		shadowOf(modes).populateItems();
		shadowOf(modes).performItemClick(4);
		assertTrue(mode.isFinishing());
		back(setting);
		assertEquals("拦截所有号码", ((TextView) setting.findViewById(R.id.intercept_name)).getText().toString());
		sms(FRIEND, "mode all");
		assertEquals(List.of(BLACK + ":switched off"), inbox());
		assertEquals(List.of(FRIEND + ":3:mode all"), blocked());
	}

	// ******************** helpers ********************

	/** From the start: guide, login, number manager, settings, interception. */
	ActivitySMSInterception interception() {
		return interception(settings(host));
	}

	ActivitySMSInterception interception(ActivitySeting settings) {
		settings.findViewById(R.id.smsi_layout).performClick();
		return next(ActivitySMSInterception.class);
	}

	/** From the start: guide, login with the dynamic password, number manager, settings. */
	static ActivitySeting settings(Host host) {
		UserGuideActivity guide = (UserGuideActivity) host.launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		Host.settle(200);
		guide.findViewById(R.id.btn_gotomain).performClick();
		ActivityCheckPhoneNumber check = next(host, ActivityCheckPhoneNumber.class);
		((EditText) check.findViewById(R.id.editViceName)).setText(Host.LINE_NUMBER);
		check.findViewById(R.id.yes_btn).performClick();
		assertTrue(Host.waitUntil(() -> host.appServer.lastSmsCode(Host.LINE_NUMBER) != null, 5000));
		((EditText) check.findViewById(R.id.intput_check_number)).setText(host.appServer.lastSmsCode(Host.LINE_NUMBER));
		check.findViewById(R.id.next_btn).performClick();
		assertTrue(Host.waitUntil(check::isFinishing, 5000));
		ActivityMain main = next(host, ActivityMain.class);
		StartJobsTest.syncReported(host);
		// the number-manager tab (Robolectric does not embed a TabActivity's tab activities)
		ActivityNumberManager numbers = Robolectric.buildActivity(ActivityNumberManager.class,
				new Intent(main, ActivityNumberManager.class)).setup().get();
		Host.settle(300);
		numbers.findViewById(R.id.layoutSetting).performClick();
		return next(host, ActivitySeting.class);
	}

	static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

	/** Builds the activity that was started last, as Android would show it. */
	static <T extends Activity> T next(Host host, Class<T> cls) {
		Intent i = shadowOf(host.app).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		controllers.put(c.get(), c);
		Host.settle(300);
		return c.get();
	}

	<T extends Activity> T next(Class<T> cls) {
		return next(host, cls);
	}

	/** The screen comes back on top after the one it opened finished. */
	static void back(Activity a) {
		controllers.get(a).pause().resume();
		Host.settle(300);
	}

	/** Opens "add" on the black/white list page and picks this source. */
	<T extends Activity> T open(ActivitySMSInterception screen, int item, Class<T> cls) {
		screen.findViewById(R.id.selection_ok).performClick();
		pick(item);
		return next(cls);
	}

	void addFrom(ActivitySMSInterception screen, int item) {
		ActivityAddWhiteOrBlack picker = open(screen, item, ActivityAddWhiteOrBlack.class);
		ListView rows = picker.findViewById(R.id.listView);
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(0);
		picker.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitUntil(picker::isFinishing, 3000));
	}

	void typeIn(ActivitySMSInterception screen, String number) {
		ActivityAddWhiteOrBlackNumber typing = open(screen, 3, ActivityAddWhiteOrBlackNumber.class);
		((EditText) typing.findViewById(R.id.editViceName)).setText(number);
		typing.findViewById(R.id.add).performClick();
		assertTrue(typing.isFinishing());
		back(screen);
	}

	/** An SMS arrives; then the app's work on it (receivers, the SMS observer's task) is let finish. */
	void sms(String from, String body) {
		radio.receiveSms(from, body);
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		new android.os.AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				done.set(true);
				return null;
			}
		}.execute();
		assertTrue(Host.waitUntil(done::get, 10000));
		Host.settle(100);
	}

	List<String> overlays() {
		List<String> out = new ArrayList<>();
		WindowManager wm = (WindowManager) host.app.getSystemService(android.content.Context.WINDOW_SERVICE);
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			TextView t = v.findViewById(R.id.ringing_person_number);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	static View page(ActivitySMSInterception screen, int i) {
		return screen.getSupportFragmentManager().getFragments().get(i).getView();
	}

	static void pick(int item) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView l = d.findViewById(R.id.listView);
		l.performItemClick(null, item, item);
		Host.settle(200);
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
		Host.settle(300);
	}

	void list(String number, int type) {
		NumberListInfo info = new NumberListInfo();
		info.number = number;
		info.type = type;
		db.addNumberList(info);
	}

	List<String> numbers(int type) {
		List<String> out = new ArrayList<>();
		for (NumberListInfo i : db.queryAllNumberListByType(type)) out.add(i.number);
		return out;
	}

	List<String> inbox() {
		return rows(Uri.parse("content://sms/inbox"), "_id", "address", "body");
	}

	List<String> blocked() {
		return rows(DBTableInterceptSms.InterceptSmsColums.CONTENT_URI, "_id", "number", "type", "body");
	}

	List<String> calls() {
		List<String> out = new ArrayList<>();
		Cursor c = db.getAllInterceptRecordCursor();
		while (c.moveToNext()) out.add(0, c.getString(1) + ":" + c.getInt(2));
		c.close();
		return out;
	}

	List<String> rows(Uri uri, String order, String... columns) {
		List<String> out = new ArrayList<>();
		Cursor c = host.app.getContentResolver().query(uri, columns, null, null, order);
		while (c.moveToNext()) out.add(c.getString(0) + ":" + c.getString(1) + (columns.length > 2 ? ":" + c.getString(2) : ""));
		c.close();
		return out;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
