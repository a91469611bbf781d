package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.DBStrangerSignProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.numberportable.utils.PhoneReceiver;
import com.dorvonor.vice.UpdateViceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stub.host.Host;

/**
 * Jobs 20-24: the calls tab of the main screen (reached from the launcher), calling through the main
 * or a vice number, the multi-select of call records, a number's detail page and the default
 * outgoing number, against the host's call-log and contacts stand-ins and the stand-in app server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
	static final String MAIN = Host.LINE_NUMBER, VICE1 = "13512341234", VICE2 = "13612341234";
	static final String ZHANG = "13911112222", LI = "13733334444", STRANGER = "13800001111";
	static final int[] KEYS = { R.id.button11, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	Host host;
	long zhangId;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		EventBroadCastReceiver.baseActivities.clear();
		UserGuideActivity.instance = null;
		UserGuideActivity.IS_FIRST_CHECK = true;
		ReflectionHelpers.setStaticField(ActivityMain.class, "index1", 0);
		ReflectionHelpers.setStaticField(ActivityMain.class, "currentTabIndex", 0);
		ReflectionHelpers.setStaticField(CallRecordManager1.class, "instance", null);
		ContactInfoProvider.contactsTableMatrixCursor = null;
		ContactInfoProvider.isNoneContact = false;
		ActivityCallList.cur = null;
		GlobalData.contactsIdNumberMap = new HashMap<>();
		host = Host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** the subscriber logged in on the server with vice numbers 1 and 2, and what the app keeps after login */
	void loggedIn() {
		host.appServer.codes = () -> "123456";
		assertEquals("0000", GlobalDHTSDK.loginDynaPwd(MAIN).id);
		String auth = GlobalDHTSDK.userRegister(MAIN, "123456", Host.IMSI, Host.IMEI, "").authcode;
		for (String v : new String[] { VICE1, VICE2 }) {
			assertEquals("0000", GlobalDHTSDK.subphoneDynacode(auth, v).id);
			assertEquals("0000", GlobalDHTSDK.subphoneConfir(auth, v, "123456").id);
		}
		SettingUtil.saveAuthCode(host.app, auth);
		SettingUtil.saveMainNumber(host.app, MAIN);
		SIMSUtil.saveIMSI(host.app, Host.IMSI);
	}

	void call(String number, int type) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000 + calls().size() * 1000);
		v.put(CallLog.Calls.DURATION, 30);
		host.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** numbers in the call log */
	List<String> calls() {
		List<String> out = new ArrayList<>();
		try (Cursor c = host.app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER }, null, null, null)) {
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	long contact(String name, String... numbers) {
		ContentResolver r = host.app.getContentResolver();
		ContentValues account = new ContentValues();
		account.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long raw = Long.parseLong(r.insert(ContactsContract.RawContacts.CONTENT_URI, account).getLastPathSegment());
		ContentValues n = new ContentValues();
		n.put("raw_contact_id", raw);
		n.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		n.put("data1", name);
		r.insert(ContactsContract.Data.CONTENT_URI, n);
		for (String number : numbers) {
			ContentValues p = new ContentValues();
			p.put("raw_contact_id", raw);
			p.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			p.put("data1", number);
			p.put("data2", 2);
			r.insert(ContactsContract.Data.CONTENT_URI, p);
		}
		return raw;
	}

	List<String> numbersOf(long contactId) {
		List<String> out = new ArrayList<>();
		try (Cursor c = host.app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "data1" }, "contact_id=?", new String[] { String.valueOf(contactId) }, "_id")) {
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	/** logged in, two contacts and three calls: 张三 in (main), a stranger called out through vice 1, 李四 missed */
	ActivityCallList callsTab() {
		loggedIn();
		zhangId = contact("张三", ZHANG);
		contact("李四", LI);
		call(ZHANG, CallLog.Calls.INCOMING_TYPE);
		call("125831" + STRANGER, CallLog.Calls.OUTGOING_TYPE);
		call(LI, CallLog.Calls.MISSED_TYPE);
		return openCallsTab();
	}

	/** from the launcher through the guide's "enter" to the main screen, then its calls tab */
	ActivityCallList openCallsTab() {
		Activity guide = host.launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		Host.settle(300);
		guide.findViewById(R.id.btn_gotomain).performClick();
		ActivityMain main = open(started());
		StartJobsTest.syncReported(host);
		main.findViewById(R.id.imgCall_layout).performClick();
		// Robolectric's TabHost keeps a tab's content intent; the host starts the activity it names
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getCurrentTabSpec();
		assertEquals(ActivityMain.TAB_CALL, tab.getTag());
		ActivityCallList calls = open(shadowOf(tab).getContentAsIntent());
		Host.settle(500);
		shadowOf(host.app).clearNextStartedActivities();
		return calls;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(cls, intent).setup().get();
			Host.settle(500);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	Intent started() {
		Host.settle(100);
		return shadowOf(host.app).getNextStartedActivity();
	}

	/** the number the last ACTION_CALL dialled */
	String dialled() {
		Intent call = started();
		assertNotNull("no call placed", call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().getSchemeSpecificPart();
	}

	/** types digits on the dial pad, as a user does, and lets the search finish */
	static void dial(Activity calls, String digits) {
		for (char c : digits.toCharArray()) {
			calls.findViewById(KEYS[c - '0']).performClick();
			Host.settle(300);
		}
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.personName);
			out.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.textViewTxt)).getText().toString());
		}
		return out;
	}

	static void click(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		Host.settle(200);
	}

	static void longClick(ListView l, int position) {
		l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(position, null, l), position, position);
		Host.settle(200);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** the rows' first texts of the latest list dialog */
	static List<String> choices() {
		ListView l = dialog().findViewById(R.id.listView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object item = l.getAdapter().getItem(i);
			out.add(item instanceof HashMap ? (String) ((HashMap<?, ?>) item).get("main") : String.valueOf(item));
		}
		return out;
	}

	static void pick(int position) {
		click(dialog().findViewById(R.id.listView), position);
	}

	static void confirm() {
		dialog().findViewById(R.id.buttonConfirm).performClick();
		Host.settle(300);
	}

	/** picks an entry of the latest popup menu */
	void menu(int position) {
		PopupWindow pop = shadowOf(host.app).getLatestPopupWindow();
		ListView l = pop.getContentView().findViewById(R.id.listview);
		click(l, position);
	}

	static ListView list(Activity calls) {
		return calls.findViewById(R.id.listView1);
	}

	/** the row menu's "details" of a call-log row */
	ActivityCallDetail detailOf(ActivityCallList calls, int row) {
		ListView list = list(calls);
		list.getAdapter().getView(row, null, list).findViewById(R.id.right_img).performClick();
		Host.settle(200);
		pick(0);
		return open(started());
	}

	List<FuHaoBean> defaults(String number) {
		return new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber(number);
	}

	@Test
	public void callLogByGroupAndT9Search() {
		ActivityCallList calls = callsTab();
		ListView list = list(calls);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("李四", STRANGER, "张三"), rows(list));

		calls.findViewById(R.id.title_bar_layout).performClick();
		ListView groups = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.grouplist);
		assertEquals(4, groups.getAdapter().getCount()); // all, main, vice 1, vice 2
		click(groups, 2);
		assertEquals("副号1", ((TextView) calls.findViewById(R.id.title_bar)).getText().toString());
		assertEquals(Arrays.asList(STRANGER), rows(list));
		calls.findViewById(R.id.title_bar_layout).performClick();
		click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.grouplist), 1);
		assertEquals(Arrays.asList("李四", "张三"), rows(list));

		dial(calls, "97"); // Z(hang) S(an)
		assertEquals(Arrays.asList("张三"), rows(list));
		calls.findViewById(R.id.button14).performLongClick();
		Host.settle(300);
		dial(calls, "1373"); // part of 李四's number
		assertEquals(Arrays.asList("李四"), rows(list));
		calls.findViewById(R.id.button14).performLongClick();
		Host.settle(300);
		dial(calls, "5"); // L(i); and a digit of the stranger in the call log, logged after 李四 but no match by his letters
		assertEquals(Arrays.asList("李四", "125831" + STRANGER), rows(list));
	}

	@Test
	public void addTypedNumberToAContact() {
		ActivityCallList calls = callsTab();
		dial(calls, "15012345678");
		assertEquals(Arrays.asList("新建联系人", "添加到已有联系人", "发送短信"), rows(list(calls)));
		click(list(calls), 1);
		ActivityAddToContact add = open(started());
		ListView contacts = add.findViewById(R.id.contactlist);
		int zhang = rowOf(contacts, "张三");
		click(contacts, zhang);
		Intent editor = started();
		assertEquals(ActivityContactEditor1.class.getName(), editor.getComponent().getClassName());
		assertEquals(zhangId, editor.getLongExtra("contactId", 0));
		assertEquals("15012345678", editor.getStringExtra("phonenumber"));
		assertTrue(add.isFinishing());
		open(editor).findViewById(R.id.buttonSave).performClick();
		Host.settle(1000);
		assertEquals(Arrays.asList(ZHANG, "15012345678"), numbersOf(zhangId));
	}

	static int rowOf(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			TextView t = l.getAdapter().getView(i, null, l).findViewById(R.id.contact_name);
			if (t != null && name.contentEquals(t.getText())) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void callThroughTheMainOrAChosenViceNumber() {
		ActivityCallList calls = callsTab();
		ListView list = list(calls);
		click(list, 1); // called out through vice 1: again through vice 1
		assertEquals("125831" + STRANGER, dialled());

		click(list, 2); // 张三 called in: the user chooses
		assertEquals(Arrays.asList("主号", "副号1", "副号2"), choices());
		pick(2);
		assertEquals("125832" + ZHANG, dialled());
		assertEquals("2", PhoneReceiver.callingID);

		click(list, 0);
		pick(0); // main number: no prefix
		assertEquals(LI, dialled());
	}

	@Test
	public void card1OnTheDualSimModelDialsFromSlot0() {
		ActivityCallList calls = callsTab();
		ShadowBuild.setModel("HUAWEI P7-L09");
		SettingUtil.saveWhichSIM(host.app, 1);
		click(list(calls), 1); // called out through vice 1: again through vice 1
		Intent call = shadowOf(host.app).peekNextStartedActivity();
		assertEquals("125831" + STRANGER, dialled());
		assertEquals(0, call.getIntExtra("subscription", -1));
	}

	@Test
	public void defaultNumberDialsDirectlyAndLongPressStillAsks() {
		ActivityCallList calls = callsTab();
		ActivityCallDetail detail = detailOf(calls, 2); // 张三
		detail.findViewById(R.id.grouptwo).performClick(); // his number's group: vice 2
		confirm();
		assertEquals("2", defaults(ZHANG).get(0).getCallingId());

		dial(calls, "97");
		click(list(calls), 0);
		assertEquals("125832" + ZHANG, dialled()); // no chooser
		longClick(list(calls), 0);
		assertEquals(Arrays.asList("主号", "副号1", "副号2"), choices());
		pick(1);
		assertEquals("125831" + ZHANG, dialled());
	}

	@Test
	public void longPressOnAStrangerFoundBySearchAsks() {
		ActivityCallList calls = callsTab();
		dial(calls, "5");
		longClick(list(calls), 1); // the stranger's call-log number: no contact
		assertEquals(Arrays.asList("主号", "副号1", "副号2"), choices());
		pick(2);
		assertEquals("125832" + STRANGER, dialled());
	}

	@Test
	public void multiSelectCallRecordsThenCallTextDelete() {
		ActivityCallList calls = callsTab();
		longClick(list(calls), 0); // 李四
		ActivityChooseCallRecord choose = open(started());
		Host.settle(500);
		TextView title = choose.findViewById(R.id.tvTitle);
		assertEquals("已经选择1个", title.getText().toString());
		choose.findViewById(R.id.select_call_btn).performClick();
		pick(1);
		assertEquals("125831" + LI, dialled());

		ListView records = choose.findViewById(R.id.lv_call_records);
		((CheckBox) records.getAdapter().getView(2, null, records).findViewById(R.id.cb_thread)).setChecked(true);
		Host.settle(200);
		assertEquals("已经选择2个", title.getText().toString());
		choose.findViewById(R.id.short_message_btn).performClick();
		Intent sms = started();
		assertEquals(ActivityCreateMessage.class.getName(), sms.getComponent().getClassName());
		String recipients = String.valueOf(sms.getStringArrayListExtra("chooseContactList"));
		assertTrue(recipients, recipients.contains(LI) && recipients.contains(ZHANG));

		longClick(list(calls), 1);
		choose = open(started());
		Host.settle(500);
		choose.findViewById(R.id.truth_view).performClick(); // all
		Host.settle(200);
		choose.findViewById(R.id.delete_call_record_btn).performClick();
		confirm();
		assertEquals(new ArrayList<String>(), calls());
		assertTrue(choose.isFinishing());
	}

	@Test
	public void backFromACallDeletesNoHiddenSelection() {
		ActivityCallList calls = callsTab();
		longClick(list(calls), 0); // 李四's call, selected
		ActivityController<ActivityChooseCallRecord> c = Robolectric.buildActivity(ActivityChooseCallRecord.class, started()).setup();
		Host.settle(500);
		c.get().findViewById(R.id.select_call_btn).performClick();
		pick(1);
		assertEquals("125831" + LI, dialled());
		call("125831" + LI, CallLog.Calls.OUTGOING_TYPE); // the phone logs the call
		c.pause().resume(); // back: 李四's row is now that call, and nothing is selected
		Host.settle(500);
		assertEquals("已经选择0个", ((TextView) c.get().findViewById(R.id.tvTitle)).getText().toString());
		c.get().findViewById(R.id.delete_call_record_btn).performClick();
		if (dialog().isShowing()) confirm();
		assertEquals(4, calls().size());
	}

	@Test
	public void strangerDetailHistoryGroupTagBlacklistDelete() {
		ActivityCallList calls = callsTab();
		ActivityCallDetail detail = detailOf(calls, 1);
		assertEquals(STRANGER, ((TextView) detail.findViewById(R.id.contactName)).getText().toString());
		ListView history = detail.findViewById(R.id.listView);
		View record = history.getAdapter().getView(0, null, history);
		assertEquals("去电", ((TextView) record.findViewById(R.id.recordClass)).getText().toString());
		assertEquals("副号1", ((TextView) record.findViewById(R.id.recordPlace)).getText().toString());

		detail.findViewById(R.id.groupone).performClick();
		confirm();
		assertEquals("1", defaults(STRANGER).get(0).getCallingId());

		detail.findViewById(R.id.doMore).performClick();
		menu(1); // tag
		pick(0);
		assertEquals("骚扰电话", new DBStrangerSignProvider(host.app).getSingBean(STRANGER).getSigncontent());
		assertEquals("骚扰电话", ((TextView) detail.findViewById(R.id.duty)).getText().toString());

		detail.findViewById(R.id.doMore).performClick();
		menu(2); // blacklist
		assertTrue(new InterceptProvider(host.app).isInBlackList(STRANGER));

		detail.findViewById(R.id.doMore).performClick();
		menu(0); // clear its records
		confirm();
		assertEquals(Arrays.asList(LI, ZHANG), calls());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void contactDetailRingtoneAndDelete() {
		ActivityCallList calls = callsTab();
		ActivityCallDetail detail = detailOf(calls, 2); // 张三
		ListView history = detail.findViewById(R.id.listView);
		assertEquals(1, history.getAdapter().getCount());
		View record = history.getAdapter().getView(0, null, history);
		assertEquals("主号", ((TextView) record.findViewById(R.id.recordPlace)).getText().toString()); // his only number
		detail.findViewById(R.id.layoutright).performClick();
		detail.findViewById(R.id.linearLayoutRing).performClick();
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		try (Cursor c = host.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { "custom_ringtone" }, "_id=?", new String[] { String.valueOf(zhangId) }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(tone.toString(), c.getString(0));
		}

		detail.findViewById(R.id.doMore).performClick();
		menu(0); // delete the contact
		confirm();
		assertTrue(Host.waitUntil(detail::isFinishing, 3000));
		try (Cursor c = host.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				null, "_id=?", new String[] { String.valueOf(zhangId) }, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void defaultOutgoingNumberPerContactNumber() {
		loggedIn();
		contact("王五", "13600000001", "13600000002");
		call("13600000002", CallLog.Calls.INCOMING_TYPE);
		ActivityCallList calls = openCallsTab();
		ActivityCallDetail detail = detailOf(calls, 0);
		detail.findViewById(R.id.layoutright).performClick();
		detail.findViewById(R.id.linearLayoutDefaultsCallNumber).performClick();
		Intent setIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivityDefaultsCallNumberSet set = open(setIntent);
		ListView numbers = set.findViewById(R.id.listViewPhone);
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.getAdapter().getView(1, null, numbers).performClick();
		Intent typeIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		ActivityDefaultsCallNumberSetType type = open(typeIntent);
		ListView sims = type.findViewById(R.id.listViewCallSimType);
		click(sims, 2); // rows: choose each time, main, vice 1, vice 2
		type.findViewById(R.id.buttonSave).performClick();
		shadowOf(set).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		set.findViewById(R.id.buttonBack).performClick();
		assertTrue(set.isFinishing());
		assertEquals("1", defaults("13600000002").get(0).getCallingId());
		assertTrue(defaults("13600000001").isEmpty());
		shadowOf(detail).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

		click(list(calls), 0); // the default number dials at once
		assertEquals("125831" + "13600000002", dialled());
	}

	@Test
	public void contactEditorAsksForTheDefaultNumber() {
		ActivityCallList calls = callsTab();
		ActivityCallDetail detail = detailOf(calls, 2); // 张三
		detail.findViewById(R.id.edit).performClick();
		ActivityContactEditor1 editor = open(shadowOf(detail).getNextStartedActivityForResult().intent);
		editor.findViewById(R.id.linearLayoutCallSim).performClick();
		Intent typeIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		ActivityDefaultsCallNumberSetType1 type = open(typeIntent);
		click(type.findViewById(R.id.listViewCallSimType), 3);
		type.findViewById(R.id.buttonSave).performClick();
		shadowOf(editor).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		assertEquals("副号2", ((TextView) editor.findViewById(R.id.textViewCallSim)).getText().toString());
		editor.findViewById(R.id.buttonSave).performClick();
		Host.settle(1000);
		assertEquals("2", defaults(ZHANG).get(0).getCallingId());
	}

	@Test
	public void rowMenuCopiesAndClearsEveryFormOfTheNumber() {
		loggedIn();
		call("+86" + LI, CallLog.Calls.INCOMING_TYPE);
		call("125832" + LI, CallLog.Calls.OUTGOING_TYPE);
		call(ZHANG, CallLog.Calls.INCOMING_TYPE);
		call(LI, CallLog.Calls.MISSED_TYPE);
		ActivityCallList calls = openCallsTab();
		ListView list = list(calls);
		assertEquals(Arrays.asList(LI, ZHANG), rows(list)); // one row per number, newest first
		list.getAdapter().getView(0, null, list).findViewById(R.id.right_img).performClick();
		pick(1); // copy; a long press on the input pastes it
		calls.findViewById(R.id.editText1).performLongClick();
		assertEquals(LI, ((TextView) calls.findViewById(R.id.editText1)).getText().toString());
		calls.findViewById(R.id.button14).performLongClick();
		Host.settle(300);
		list.getAdapter().getView(0, null, list).findViewById(R.id.right_img).performClick();
		pick(2);
		confirm();
		assertEquals(Arrays.asList(ZHANG), calls());
		assertEquals(Arrays.asList(ZHANG), rows(list));
	}

	@Test
	public void mainNumberOffLeavesOnlyViceCallsAndNumbers() {
		GuideProvider.saveMainNumberState(host.app, false); // settings: "use the main number in the app" off
		ActivityCallList calls = callsTab();
		assertTrue(dialog().isShowing()); // the one-time notice
		confirmSingle();
		assertTrue(GuideProvider.getCallDailogState(host.app));
		assertEquals(Arrays.asList(STRANGER), rows(list(calls)));
		dial(calls, "97");
		click(list(calls), 0);
		assertEquals(Arrays.asList("副号1", "副号2"), choices());
	}

	static void confirmSingle() {
		dialog().findViewById(R.id.btn_confirm).performClick();
		Host.settle(200);
	}
}
