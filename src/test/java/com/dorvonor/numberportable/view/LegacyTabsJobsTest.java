package com.dorvonor.numberportable.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.ActivitySelectNumber;
import com.dorvonor.numberportable.ActivityThreadMsgBatchDeleted;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.PhoneService;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.contacts.receiver.EventBroadCastReceiver;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.NotificitionService;
import com.dorvonor.numberportable.util.SettingUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.host.Host;

/** The older version's tabs built on ActivityBase and their screens, and its call frame and call interception. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTabsJobsTest {
	private Host host;
	private AndroidApplication app;
	private ViceNumberInfo work;

	@Before
	public void setUp() throws Exception {
		host = Host.start();
		app = (AndroidApplication) host.app;
		EventBroadCastReceiver.isHomeExit = 0;
		ActivityBase.listActivity.clear();
		// the service the application starts (its SMS observer learns the SMS table's columns)
		Robolectric.buildService(NotificitionService.class).create();
		SettingUtil.saveMainNumber(app, Host.LINE_NUMBER);
		work = new ViceNumberInfo();
		work.Number = "13900000001";
		work.NickName = "工作";
		work.CallingID = "1";
		work.Status = true;
		ViceNumberProvider.updateViceNumbers(app, new ArrayList<>(List.of(work)));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private long addContact(String name, String number) {
		ContentResolver cr = app.getContentResolver();
		ContentValues v = new ContentValues();
		v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		return raw;
	}

	private void incomingSms(String address, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		v.put("read", 0);
		v.put("type", 1);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	/** An old-generation screen with the contacts loaded into memory, as the old login did at start. */
	private ActivityBase oldScreen() {
		ActivityBase a = Robolectric.buildActivity(ActivityBase.class).setup().get();
		ContactGroupProvider.getInstance(a);
		ContactGroupProvider.queryAllInContactsTable();
		return a;
	}

	/** The old main screen's call tab; returns the first number's page. */
	private CallListView callTab(ActivityBase a) {
		RelativeLayout main = new RelativeLayout(a);
		a.setContentView(main);
		CallView calls = new CallView(a, null, main, app);
		main.addView(calls);
		return (CallListView) calls.vpCall.getAdapter().instantiateItem(calls.vpCall, 0);
	}

	private static View popupContent(Object menuPopupWindow) throws Exception {
		Field f = MenuPopupWindow.class.getDeclaredField("menuPopUp");
		f.setAccessible(true);
		return ((PopupWindow) f.get(menuPopupWindow)).getContentView();
	}

	private static List<String> overlayTexts(Context c) {
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		List<String> texts = new ArrayList<>();
		for (View v : wm.getViews()) {
			if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/** The old message page, one list of conversations for each number, shown in the activity. */
	private static MessagesViewPager messagesPage(ActivityBase a) {
		FrameLayout main = new FrameLayout(a);
		ViewPager vp = new ViewPager(a);
		vp.setId(R.id.vp_all_messsages);
		main.addView(vp);
		a.setContentView(main);
		return new MessagesViewPager(main, a);
	}

	/** The old message page's list of the main number's conversations, a header row first. */
	private static ListView mainConversations(ActivityBase a) {
		return messagesPage(a).msgViewList.get(0).msgListView;
	}

	/** Opens the list's first conversation and deletes its only message by long press. */
	private ActivityController<ActivityConversationShow> openAndEmpty(ActivityBase a, ListView threads) {
		assertTrue(Host.waitUntil(() -> threads.getAdapter().getCount() == 2, 3000));
		shadowOf(threads).performItemClick(1);
		ActivityController<ActivityConversationShow> c = Robolectric.buildActivity(ActivityConversationShow.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ListView msgs = c.get().findViewById(R.id.lv_messages);
		assertTrue(Host.waitUntil(() -> msgs.getCount() == 1, 3000));
		msgs.getOnItemLongClickListener().onItemLongClick(msgs, msgs.getAdapter().getView(0, null, msgs), 0, 0);
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menus);
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2); // 删除
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(Host.waitUntil(() -> msgs.getCount() == 0, 3000));
		return c;
	}

	/** The bodies of the drafts in the SMS store. */
	private List<String> drafts() {
		List<String> out = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "body" },
				"type=?", new String[] { "3" }, "_id")) {
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	/** Writes this in the conversation and leaves it with the back key, which keeps it as a draft. */
	private static void leaveWithDraft(ActivityConversationShow c, String text) {
		((EditText) c.findViewById(R.id.et_send_msg)).setText(text);
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.isFinishing());
	}

	/** On a number's call page, T9 digits find a contact by the pinyin of the name, and the call goes out as that number. */
	@Test
	public void callTabT9Search() {
		addContact("张三", "13512345678");
		addContact("李四", "13587654321");
		app.setSelectedViceNumber(work);
		SettingUtil.setCallWindow(app); // no confirmation before calling
		ActivityBase a = oldScreen();
		CallListView page = callTab(a);
		for (int id : new int[] { R.id.img_num_9, R.id.img_num_4, R.id.img_num_2, R.id.img_num_6 }) {
			page.findViewById(id).performClick();
		}
		ListView search = page.findViewById(R.id.call_listviewSearch);
		assertTrue(Host.waitUntil(() -> search.getAdapter().getCount() > 0, 5000));
		assertEquals(1, search.getAdapter().getCount());
		View row = search.getAdapter().getView(0, null, search);
		assertEquals("张三", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		row.findViewById(R.id.call_img_callOut).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12583113512345678", call.getDataString());
	}

	/** With no number selected yet, the call page's dial pad messages and calls the typed number, and a T9 match is called as the main number. */
	@Test
	public void callTabWithoutSelectedNumber() {
		addContact("张三", "13512345678");
		SettingUtil.setCallWindow(app);
		ActivityBase a = oldScreen();
		CallListView page = callTab(a);
		for (char d : "10086".toCharArray()) {
			page.findViewById(a.getResources().getIdentifier("img_num_" + d, "id", a.getPackageName())).performClick();
		}
		assertTrue(Host.waitUntil(() -> page.findViewById(R.id.call_layoutOther).getVisibility() == View.VISIBLE, 5000));
		page.findViewById(R.id.call_layoutSendMsg).performClick();
		Intent msg = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCreateMessage.class.getName(), msg.getComponent().getClassName());
		assertEquals("10086", ((ContactsEditText.MyContact) msg.getSerializableExtra("myContact")).number);
		page.findViewById(R.id.img_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertTrue(Host.waitUntil(() -> "主号呼叫".equals(((TextView) page.findViewById(R.id.txt_dialName)).getText().toString()), 5000));

		for (int id : new int[] { R.id.img_num_9, R.id.img_num_4, R.id.img_num_2, R.id.img_num_6 }) {
			page.findViewById(id).performClick();
		}
		ListView search = page.findViewById(R.id.call_listviewSearch);
		assertTrue(Host.waitUntil(() -> search.getAdapter().getCount() == 1, 5000));
		search.getAdapter().getView(0, null, search).findViewById(R.id.call_img_callOut).performClick();
		assertEquals("tel:13512345678", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** A vice number's message page lists its conversations; the reply goes out through that number; threads are deleted in a batch. */
	@Test
	public void messagesConversationAndBatchDelete() throws Exception {
		addContact("张三", "13512345678");
		incomingSms("13587654321", "主号的短信");
		incomingSms("10658368113512345678", "[TO:13900000001]你好，工作号");
		ActivityBase a = oldScreen();
		MessagesViewPager messages = messagesPage(a);
		ListView vice = messages.msgViewList.get(1).msgListView;
		assertTrue(Host.waitUntil(() -> vice.getAdapter().getCount() == 2, 3000)); // header and one thread
		assertEquals("张三", ((com.dorvonor.numberportable.bean.ThreadMsgBean) vice.getAdapter().getItem(1)).getAddressToNameArray()[1]);

		shadowOf(vice).performItemClick(1);
		ActivityConversationShow c = Robolectric.buildActivity(ActivityConversationShow.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.et_send_msg)).setText("收到");
		c.findViewById(R.id.btn_msg_send).performClick();
		assertEquals("10658368113512345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("收到", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		((ViewPager) a.findViewById(R.id.vp_all_messsages)).setCurrentItem(1);
		messages.createAndShowPopMenu(a);
		popupContent(messages.popUpWindow).findViewById(0).performClick();
		ActivityThreadMsgBatchDeleted d = Robolectric.buildActivity(ActivityThreadMsgBatchDeleted.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView threads = d.findViewById(R.id.lv_messages);
		assertTrue(Host.waitUntil(() -> threads.getAdapter().getCount() == 1, 3000));
		shadowOf(threads).performItemClick(0);
		d.findViewById(R.id.btn_deleted).performClick();
		Field prompt = ActivityThreadMsgBatchDeleted.class.getDeclaredField("promptPopupWindow");
		prompt.setAccessible(true);
		popupContent(prompt.get(d)).findViewById(R.id.btn_confirm).performClick();
		assertTrue(Host.waitUntil(() -> {
			Cursor left = app.getContentResolver().query(Uri.parse("content://sms"), null, "address like '10658368%'", null, null);
			int n = left.getCount();
			left.close();
			return n == 0;
		}, 3000));
		Cursor mainThread = app.getContentResolver().query(Uri.parse("content://sms"), null, "address='13587654321'", null, null);
		assertEquals(1, mainThread.getCount());
		mainThread.close();
	}

	/**
	 * Written to after its last message went, a conversation loads again; leaving it and coming back
	 * still shows it, and no cursor the screen manages is closed (a restart requeries them all; under
	 * Robolectric the shadow keeps that list and does not requery).
	 */
	@Test
	public void reloadedConversationSurvivesLeavingAndComingBack() {
		incomingSms("13587654321", "主号的短信");
		ActivityBase a = oldScreen();
		ActivityController<ActivityConversationShow> c = openAndEmpty(a, mainConversations(a));
		((EditText) c.get().findViewById(R.id.et_send_msg)).setText("重新开始");
		c.get().findViewById(R.id.btn_msg_send).performClick();
		Host.settle(500);
		c.pause().stop().restart().start().resume();
		ListView msgs = c.get().findViewById(R.id.lv_messages);
		assertTrue(Host.waitUntil(() -> msgs.getCount() == 1, 3000));
		for (Cursor managed : shadowOf(c.get()).getManagedCursors()) {
			assertFalse("managed but closed, a restart would requery it: " + managed, managed.isClosed());
		}
	}

	/** A conversation left with a draft after its last message went lists that draft; saved again, it replaces the draft. */
	@Test
	public void draftOfAThreadHoldingOnlyADraftIsReplaced() {
		incomingSms("13587654321", "主号的短信");
		ActivityBase a = oldScreen();
		ListView threads = mainConversations(a);
		leaveWithDraft(openAndEmpty(a, threads).get(), "第一稿");
		assertEquals(List.of("第一稿"), drafts());
		assertTrue(Host.waitUntil(() -> threads.getAdapter().getCount() == 2 && "草稿".equals(((TextView) threads.getAdapter()
				.getView(1, null, threads).findViewById(R.id.tv_msg_status)).getText().toString()), 3000));
		shadowOf(threads).performItemClick(1);
		ActivityConversationShow c = Robolectric.buildActivity(ActivityConversationShow.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("第一稿", ((EditText) c.findViewById(R.id.et_send_msg)).getText().toString());
		leaveWithDraft(c, "第二稿");
		assertEquals(List.of("第二稿"), drafts());
	}

	/** The contacts tab opens a contact; picking another number for the contact moves it into that number's group. */
	@Test
	public void contactsTabContactViewAndNumberPicker() {
		long id = addContact("张三", "13512345678");
		ActivityBase a = oldScreen();
		ContactsViewPager contacts = new ContactsViewPager(a);
		a.setContentView(contacts);
		ContactView mainGroup = (ContactView) contacts.list.get(contacts.list.size() - 1);
		assertEquals("main", mainGroup.whichViceGroup);
		ListView rows = (ListView) mainGroup.getChildAt(1);
		assertTrue(Host.waitUntil(() -> rows.getAdapter().getCount() == 1, 3000));
		shadowOf(rows).performItemClick(0);
		ActivityContactView view = Robolectric.buildActivity(ActivityContactView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("张三", ((TextView) view.findViewById(R.id.txt_name)).getText().toString());

		view.findViewById(R.id.layout_belongs_number).performClick();
		IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
		ActivitySelectNumber picker = Robolectric.buildActivity(ActivitySelectNumber.class, pick.intent).setup().get();
		ListView numbers = picker.findViewById(R.id.sel_listView);
		for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
			if ("工作".equals(((ViceNumberInfo) numbers.getAdapter().getItem(i)).NickName)) {
				shadowOf(numbers).performItemClick(i);
			}
		}
		shadowOf(view).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("工作(13900000001)", ((TextView) view.findViewById(R.id.txt_number)).getText().toString());
		assertEquals("工作", ContactGroupProvider.getContactInWhichGroup((int) id));
	}

	/** With no number selected, calling a number from the contact's page places the call as the main number. */
	@Test
	public void contactViewCallWithoutSelectedNumber() {
		addContact("张三", "13512345678");
		SettingUtil.setCallWindow(app);
		ActivityBase a = oldScreen();
		ContactsViewPager contacts = new ContactsViewPager(a);
		a.setContentView(contacts);
		ListView rows = (ListView) ((ContactView) contacts.list.get(contacts.list.size() - 1)).getChildAt(1);
		assertTrue(Host.waitUntil(() -> rows.getAdapter().getCount() == 1, 3000));
		shadowOf(rows).performItemClick(0);
		ActivityContactView view = Robolectric.buildActivity(ActivityContactView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView phones = view.findViewById(R.id.list_phone);
		phones.getAdapter().getView(0, null, phones).findViewById(R.id.layoutCall).performClick();
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13512345678", call.getDataString());
	}

	/**
	 * A call placed from the call tab shows which number it goes out as, until the line is idle
	 * again; the call service records a blacklisted caller's call as intercepted.
	 */
	@Test
	public void callFrameAndInterception() {
		app.setSelectedViceNumber(work);
		SettingUtil.setCallWindow(app);
		ActivityBase a = oldScreen();
		CallListView page = callTab(a);
		for (char d : "13512345678".toCharArray()) {
			page.findViewById(a.getResources().getIdentifier("img_num_" + d, "id", a.getPackageName())).performClick();
		}
		page.findViewById(R.id.img_call).performClick();
		assertEquals("tel:12583113512345678", shadowOf(a).getNextStartedActivity().getDataString());
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "12583113512345678"));
		Host.settle(100);
		assertTrue(overlayTexts(app).contains("正在使用工作(13900000001)呼出"));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.settle(100);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.settle(100);
		assertFalse(overlayTexts(app).contains("正在使用工作(13900000001)呼出"));

		GuideProvider.saveIfInterceptSms(app, true);
		GuideProvider.saveInterceptMode(app, 0);
		InterceptProvider intercept = new InterceptProvider(app);
		NumberListInfo black = new NumberListInfo();
		black.number = "13566667777";
		black.type = 2;
		intercept.addInterceptNumberList(black);
		Robolectric.buildService(PhoneService.class).create();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13566667777");
		Host.settle(100);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13566667777");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		assertTrue(Host.waitUntil(() -> {
			Cursor c = intercept.getAllInterceptRecordCursor();
			boolean found = c.moveToFirst() && "13566667777".equals(c.getString(1)) && c.getInt(2) == 1;
			c.close();
			return found;
		}, 3000));
	}
}
