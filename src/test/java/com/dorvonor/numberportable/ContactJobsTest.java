package com.dorvonor.numberportable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.vice.UpdateViceInfo;
import com.isoft.contactmanager.FindBelongTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.host.Host;

/**
 * Jobs 31-38: the contacts tab and the screens it leads to, reached from the start by a returning
 * user (main number known) with two vice numbers, on contacts the test puts into the host's store.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	static final String VICE1 = "13912340001", VICE2 = "13912340002";
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	Host host;
	ContentResolver cr;
	FuHaoDBContentResolver fuhao;

	@Before
	public void setUp() throws Exception {
		controllers.clear();
		ContactInfoProvider.contactsTableMatrixCursor = null;
		ContactInfoProvider.isNoneContact = false;
		GlobalData.contactsIdNumberMap.clear();
		EventBroadCastReceiver.baseActivities.clear();
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		host = Host.start();
		cr = host.app.getContentResolver();
		fuhao = new FuHaoDBContentResolver(host.app);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(host.app.getPackageName());
		// what an earlier run left: the SIM, the main number, the version seen, two vice numbers
		SIMSUtil.saveIMSI(host.app, Host.IMSI);
		SettingUtil.saveMainNumber(host.app, Host.LINE_NUMBER);
		VersionCodeUtil.saveVersionCode(host.app);
		ArrayList<ViceNumberInfo> vices = new ArrayList<>();
		for (String n : new String[] { VICE1, VICE2 }) {
			ViceNumberInfo v = new ViceNumberInfo();
			v.CallingID = String.valueOf(vices.size() + 1);
			v.CallingPfx = "12583" + v.CallingID;
			v.Number = n;
			v.NickName = "副号" + v.CallingID;
			v.Status = true;
			vices.add(v);
		}
		ViceNumberProvider.updateViceNumbers(host.app, vices);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	long addContact(String name, String... numbers) {
		long raw = Long.parseLong(cr.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
		insertData(raw, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String n : numbers) insertData(raw, Phone.CONTENT_ITEM_TYPE, n);
		return raw;
	}

	void insertData(long raw, String mime, String data1) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, raw);
		v.put(Data.MIMETYPE, mime);
		v.put(Data.DATA1, data1);
		cr.insert(Data.CONTENT_URI, v);
	}

	String addGroup(String title) {
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, title);
		return cr.insert(Groups.CONTENT_URI, g).getLastPathSegment();
	}

	List<String> data(long contactId, String mimetype, String column) {
		return rows(Data.CONTENT_URI, column, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", String.valueOf(contactId), mimetype);
	}

	List<String> rows(Uri uri, String column, String where, String... args) {
		List<String> out = new ArrayList<>();
		Cursor c = cr.query(uri, new String[] { column }, where, args, column);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	List<String> groupMembers(String title) {
		String id = rows(Groups.CONTENT_URI, Groups._ID, Groups.TITLE + "=? AND deleted=0", title).get(0);
		return rows(Data.CONTENT_URI, Data.DISPLAY_NAME, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
				GroupMembership.CONTENT_ITEM_TYPE, id);
	}

	/** Launches the app and taps the contacts tab of the main screen. */
	ActivityContactList openContactsTab() {
		ActivityContactList list = (ActivityContactList) openTab(R.id.imgContact_layout);
		Host.waitUntil(() -> list.findViewById(R.id.contactlist).isShown() || list.findViewById(R.id.relative_no_contact).isShown(), 5000);
		return list;
	}

	/** Launches the app (the returning user lands on the main screen) and taps one of its tab buttons. */
	Activity openTab(int button) {
		Activity guide = host.launch();
		assertTrue(Host.waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null, 3000));
		ActivityMain main = (ActivityMain) start(guide);
		StartJobsTest.syncReported(host);
		main.findViewById(button).performClick();
		// Robolectric can't run a TabActivity's LocalActivityManager: the tab's intent is started here
		return start(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Starts the activity that `from` started last, as Android would. */
	static Activity start(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, i);
		return start(i);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent i) {
		try {
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
			controllers.put(ac.get(), ac);
			Host.settle(300);
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen `a` comes back to the front (the one it started is gone). */
	static void reshow(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
		Host.settle(300);
	}

	/** Hands the result of `child` (finished) back to `caller`, as Android would. */
	static void returnTo(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle(100);
	}

	/** Answers, as an outside app (gallery, ringtone picker), what `a` asked for last. */
	static void answer(Activity a, Intent data) {
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		Host.settle(100);
	}

	/** Taps the item showing `label` in the list of the dialog shown last. */
	static void pick(String label) {
		ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).contains(label)) {
				l.performItemClick(null, i, i);
				Host.settle(100);
				return;
			}
		}
		fail(label + " not in the dialog");
	}

	/** Types `text` into the input dialog shown last and confirms it. */
	static void enter(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextValue)).setText(text);
		confirm();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
		Host.settle(100);
	}

	static void type(View in, int id, String text) {
		((EditText) in.findViewById(id)).setText(text);
	}

	/** Taps the row of `name` in a (multi-select) contact list. */
	static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				Host.settle(100);
				return;
			}
		}
		fail(name + " not in " + names(list));
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name)).getText().toString());
		}
		return out;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** Sends `body` from the compose screen `compose` opens, through the number labelled `via`; returns the addresses texted. */
	List<String> text(Intent compose, String body, String via) {
		assertEquals(ActivityCreateMessage.class.getName(), compose.getComponent().getClassName());
		ActivityCreateMessage m = (ActivityCreateMessage) start(compose);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the recipients come in 300 ms later
		return send(m, body, via);
	}

	List<String> send(ActivityCreateMessage m, String body, String via) {
		type(m.getWindow().getDecorView(), R.id.et_send_msg, body);
		m.findViewById(R.id.btn_msg_send).performClick();
		Host.settle(300);
		pick(via);
		if (ShadowDialog.getLatestDialog().isShowing()) confirm(); // some recipients default to another number
		assertTrue(Host.waitUntil(m::isFinishing, 3000)); // all sent
		assertEquals(body, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		return rows(Uri.parse("content://sms"), "address", "type=2 AND body=?", body);
	}

	@Test
	public void listByGroupSearchAndIndex() {
		addContact("张三", "125831" + "13900000001"); // texts and calls go out through vice 1
		addContact("李四", "13900000002");
		addContact("Amy", "13900000003", "13900000004");
		ActivityContactList act = openContactsTab();
		ListView list = act.findViewById(R.id.contactlist);
		assertEquals(List.of("Amy", "李四", "张三"), names(list));

		((EditText) act.findViewById(R.id.contact_search)).setText("li");
		assertTrue(Host.waitUntil(() -> names(list).equals(List.of("李四")), 3000));
		((EditText) act.findViewById(R.id.contact_search)).setText("");
		Host.settle(300);

		act.onQuickIndexSelected("Z"); // the A-Z bar
		assertEquals("Z", ((TextView) act.findViewById(R.id.letterTv)).getText().toString());
		assertEquals(2, list.getSelectedItemPosition());

		// the groups: all, main number, vice 1, vice 2, ungrouped; vice 1's holds 张三
		act.findViewById(R.id.title_bar_layout).performClick();
		ListView groups = act.GroupWindow.getContentView().findViewById(R.id.grouplist);
		View vice1 = groups.getAdapter().getView(2, null, groups);
		assertEquals(List.of("副号1 " + VICE1, "1", "1"), texts(vice1));
		groups.performItemClick(vice1, 2, 2);
		assertEquals(List.of("张三"), names(list));
		assertEquals("副号1", ((TextView) act.findViewById(R.id.btn_contactGroup)).getText().toString());
		assertEquals(VICE1, ((TextView) act.findViewById(R.id.tv_title_number)).getText().toString());
		act.findViewById(R.id.title_bar_layout).performClick();
		groups = act.GroupWindow.getContentView().findViewById(R.id.grouplist);
		groups.performItemClick(groups.getAdapter().getView(4, null, groups), 4, 4); // ungrouped: a row a contact
		assertEquals(List.of("Amy", "李四"), names(list));
	}

	@Test
	public void contactWhoseNumbersWentStillOpens() {
		long raw = addContact("张三", "13900000001");
		ActivityContactList list = openContactsTab();
		// the number is deleted in the phone's own contacts app while the list still shows 张三
		cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=" + raw + " AND " + Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE });
		ListView contacts = list.findViewById(R.id.contactlist);
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		Activity detail = start(list);
		assertEquals("张三", ((TextView) detail.findViewById(R.id.contactName)).getText().toString());
	}

	@Test
	public void createAndEditContact() {
		String colleagues = addGroup("同事");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.btn_add_newcontact).performClick();
		ActivityContactEditor1 ed = (ActivityContactEditor1) start(list);
		View form = ed.getWindow().getDecorView();
		type(form, R.id.editTextName, "王五");
		type(form, R.id.editTextPhoneNumber, "13900000009");
		type(form, R.id.editTextEmail, "wangwu@qq.com");
		type(form, R.id.editTextCompany, "移动公司");
		ed.textViewAddMore.performClick();
		pick("添加即时通讯");
		type(form, R.id.editTextIm, "10001");
		ed.textViewAddMore.performClick();
		pick("添加地址");
		type(form, R.id.editTextStreet, "天河路1号");
		ed.textViewAddMore.performClick();
		pick("添加网站");
		type(form, R.id.editTextWebsite, "wangwu.cn");
		ed.group1.performClick(); // its numbers are called and texted through vice 1
		ed.imageViewPhoto.performClick();
		pick("从相册选择");
		answer(ed, new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		ed.linearLayoutRing.performClick();
		pick("系统铃声");
		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
		answer(ed, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
		ed.linearLayoutGroup.performClick();
		ActivityContactSetGroup setGroup = (ActivityContactSetGroup) start(ed);
		setGroup.listViewOption.performItemClick(null, 0, 0);
		setGroup.buttonSave.performClick();
		returnTo(ed, setGroup);
		assertEquals("同事", ed.textViewGroup.getText().toString());
		ed.buttonSave.performClick();
		assertTrue(ed.isFinishing());
		long id = shadowOf(ed).getResultIntent().getIntExtra("contactId", -1);
		String[][] saved = { { StructuredName.CONTENT_ITEM_TYPE, Data.DATA1, "王五" }, { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13900000009" },
				{ Email.CONTENT_ITEM_TYPE, Email.DATA, "wangwu@qq.com" }, { Im.CONTENT_ITEM_TYPE, Im.DATA, "10001" },
				{ StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "天河路1号" }, { Website.CONTENT_ITEM_TYPE, Website.URL, "wangwu.cn" },
				{ Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "移动公司" }, { GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, colleagues } };
		for (String[] row : saved) assertEquals(List.of(row[2]), data(id, row[0], row[1]));
		assertEquals(1, data(id, Photo.CONTENT_ITEM_TYPE, Data._ID).size());
		assertEquals(List.of(ring.toString()), rows(Contacts.CONTENT_URI, Contacts.CUSTOM_RINGTONE, Contacts._ID + "=?", String.valueOf(id)));
		FuHaoBean fh = fuhao.queryFuHaoByContactNumber2("13900000009");
		assertEquals(List.of("1", VICE1), List.of(fh.getCallingId(), fh.getFuHaoNumber()));

		// edit from the contact's page: another name and number, whose default number is set to vice 2 on its own screen
		Host.waitUntil(() -> ContactInfoProvider.contactsTableMatrixCursor != null && ContactInfoProvider.contactsTableMatrixCursor.getCount() == 1, 3000);
		reshow(list);
		ListView contacts = list.findViewById(R.id.contactlist);
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		Activity detail = start(list);
		detail.findViewById(R.id.edit).performClick();
		ed = (ActivityContactEditor1) start(detail);
		form = ed.getWindow().getDecorView();
		assertEquals("王五", ((EditText) ed.findViewById(R.id.editTextName)).getText().toString());
		type(form, R.id.editTextName, "王小五");
		type(form, R.id.editTextPhoneNumber, "13900000010");
		ed.findViewById(R.id.linearLayoutCallSim).performClick();
		ActivityDefaultsCallNumberSetType1 setType = (ActivityDefaultsCallNumberSetType1) start(ed);
		setType.listViewCallSimType.performItemClick(null, 3, 3); // ask each time, main, vice 1, vice 2
		setType.buttonSave.performClick();
		returnTo(ed, setType);
		ed.buttonSave.performClick();
		assertEquals(List.of("王小五"), data(id, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1));
		assertEquals(List.of("13900000010"), data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertNull(fuhao.queryFuHaoByContactNumber2("13900000009"));
		assertEquals("2", fuhao.queryFuHaoByContactNumber2("13900000010").getCallingId());
	}

	@Test
	public void editorSavesNothingWithoutNameOrNumber() {
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.btn_add_newcontact).performClick();
		ActivityContactEditor1 ed = (ActivityContactEditor1) start(list);
		type(ed.getWindow().getDecorView(), R.id.editTextPhoneNumber, "13900000009");
		ed.buttonSave.performClick();
		assertEquals("必须输入姓名", ShadowToast.getTextOfLatestToast());
		type(ed.getWindow().getDecorView(), R.id.editTextName, "王五");
		type(ed.getWindow().getDecorView(), R.id.editTextPhoneNumber, "");
		ed.buttonSave.performClick();
		assertEquals("必须输入一个手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		assertEquals(List.of(), rows(RawContacts.CONTENT_URI, RawContacts._ID, null));
	}

	@Test
	public void numberAddedToAContactGoesThroughAViceNumber() {
		addContact("赵六", "13900000077");
		ActivityCallList calls = (ActivityCallList) openTab(R.id.imgCall_layout);
		CallsJobsTest.dial(calls, "15012345678");
		CallsJobsTest.click(CallsJobsTest.list(calls), 1); // 添加到已有联系人: the editor gets the contact, no group
		Activity add = start(calls);
		tap(add.findViewById(R.id.contactlist), "赵六");
		ActivityContactEditor1 ed = (ActivityContactEditor1) start(add);
		ed.group1.performClick();
		ed.buttonSave.performClick();
		assertEquals("1", fuhao.queryFuHaoByContactNumber2("15012345678").getCallingId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a window in touch mode, as on the phone
	public void contactGroups() {
		addContact("张三", "13900000001");
		addContact("李四", "13900000002");
		ActivityContactList list = openContactsTab();
		View title = list.findViewById(R.id.layout_title);
		assertTrue(title.isShown()); // the tab opens in its normal state; the search box's focus enters search mode, the veil leaves it
		list.findViewById(R.id.contact_search).requestFocus();
		assertFalse(title.isShown());
		list.findViewById(R.id.search_bg).performClick();
		assertTrue(title.isShown());
		list.findViewById(R.id.title_bar_layout).performClick();
		list.GroupWindow.getContentView().findViewById(R.id.tv_Groupmanage).performClick();
		ActivityContactGroup groups = (ActivityContactGroup) start(list);
		groups.addgroup.performClick();
		enter("");
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		enter("同事");
		ActivityContactGroupAddContact add = (ActivityContactGroupAddContact) start(groups);
		ListView candidates = add.findViewById(R.id.contactlist);
		assertEquals(List.of("李四", "张三"), names(candidates));
		tap(candidates, "张三");
		tap(candidates, "李四");
		add.findViewById(R.id.add_group_menber_btn).performClick();
		assertTrue(Host.waitUntil(add::isFinishing, 3000));
		assertEquals(List.of("张三", "李四"), groupMembers("同事"));

		groups.addgroup.performClick();
		enter("同事");
		assertEquals("不能创建同名分组", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();

		reshow(groups);
		groups.grouplist.performItemClick(null, 0, 0);
		pick("修改名称");
		enter("朋友");
		assertEquals(List.of("张三", "李四"), groupMembers("朋友"));

		reshow(groups);
		groups.grouplist.performItemClick(null, 0, 0);
		pick("删除成员");
		ActivityContactGroupRemoveContact remove = (ActivityContactGroupRemoveContact) start(groups);
		ListView members = remove.findViewById(R.id.contactlist);
		assertEquals(List.of("李四", "张三"), names(members));
		tap(members, "李四");
		remove.findViewById(R.id.add_group_menber_btn).performClick();
		confirm();
		assertTrue(Host.waitUntil(remove::isFinishing, 3000));
		assertEquals(List.of("张三"), groupMembers("朋友"));
	}

	@Test
	public void addMembersListsAContactWhoseIdBeginsAMembers() {
		for (int i = 1; i <= 10; i++) addContact("联系人" + i, String.valueOf(13900000100L + i));
		new ContactGroupProvider(host.app).addContactToGroupInGroupTable(10, addGroup("同事")); // ",10" begins with ",1"
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.title_bar_layout).performClick();
		list.GroupWindow.getContentView().findViewById(R.id.tv_Groupmanage).performClick();
		ActivityContactGroup groups = (ActivityContactGroup) start(list);
		groups.grouplist.performItemClick(null, 0, 0);
		pick("添加成员");
		ActivityContactGroupAddContact add = (ActivityContactGroupAddContact) start(groups);
		List<String> candidates = names(add.findViewById(R.id.contactlist));
		assertTrue(candidates.toString(), candidates.contains("联系人1"));
		assertFalse(candidates.contains("联系人10"));
	}

	/** The group editor, opened from the contacts tab's menu (编辑分组). */
	ActivityFuhaoList1 groupEditor() {
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.btn_call_manage).performClick();
		((ListView) list.cpw.getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		return (ActivityFuhaoList1) start(list);
	}

	@Test
	public void viceNumberGroups() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ActivityFuhaoList1 groups = groupEditor();
		ListView rows = groups.fuhao_List;
		assertEquals(List.of("未分组", "(2)", ""), texts(rows.getAdapter().getView(0, null, rows)));
		assertEquals(List.of("副号1", "(1)", VICE1), texts(rows.getAdapter().getView(2, null, rows)));

		// 张三, ungrouped, goes to vice 2
		rows.performItemClick(null, 0, 0);
		ActivityFuHaoContactList1 ungrouped = (ActivityFuHaoContactList1) start(groups);
		tap(ungrouped.findViewById(R.id.contactlist), "张三");
		ungrouped.findViewById(R.id.add_group_menber_btn).performClick();
		pick("副号2");
		assertEquals("2", fuhao.queryFuHaoByContactNumber2("13900000001").getCallingId());
		assertEquals(List.of("125832" + "13900000001"), data(1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));

		// vice 1's group: 王五 is added, then its members are texted
		rows.performItemClick(null, 2, 2);
		ActivityFuHaoContactList1 vice1 = (ActivityFuHaoContactList1) start(groups);
		ListView members = vice1.findViewById(R.id.contactlist);
		assertEquals(List.of("李四"), names(members));
		vice1.findViewById(R.id.add).performClick();
		ActivityContactGroupAddContact add = (ActivityContactGroupAddContact) start(vice1);
		tap(add.findViewById(R.id.contactlist), "王五");
		add.findViewById(R.id.add_group_menber_btn).performClick();
		assertTrue(Host.waitUntil(add::isFinishing, 3000));
		assertEquals("1", fuhao.queryFuHaoByContactNumber2("13900000003").getCallingId());
		assertEquals(List.of("125831" + "13900000003"), data(3, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		reshow(vice1);
		assertEquals(List.of("李四", "王五"), names(members));
		tap(members, "李四");
		tap(members, "王五");
		vice1.findViewById(R.id.send_msg_btn).performClick();
		assertEquals(List.of("125831" + "13900000002", "125831" + "13900000003"),
				text(shadowOf(vice1).getNextStartedActivity(), "周末聚餐", "副号1"));
	}

	@Test
	public void textingAMemberWithACommaInTheName() {
		addContact("张,三", "125831" + "13900000009");
		ActivityFuhaoList1 groups = groupEditor();
		groups.fuhao_List.performItemClick(null, 2, 2);
		ActivityFuHaoContactList1 vice1 = (ActivityFuHaoContactList1) start(groups);
		tap(vice1.findViewById(R.id.contactlist), "张,三");
		vice1.findViewById(R.id.send_msg_btn).performClick();
		Host.settle(300);
		assertFalse(vice1.isFinishing());
		assertEquals("短信(1)", ((TextView) vice1.findViewById(R.id.send_msg_btn)).getText().toString());
	}

	/** Opens the compose screen from the messages tab and its recipient picker. */
	ActivityContactGroupAddContact recipientPicker() {
		Activity messages = openTab(R.id.imgMessage_layout);
		messages.findViewById(R.id.btnNewMsg).performClick();
		ActivityCreateMessage compose = (ActivityCreateMessage) start(messages);
		compose.findViewById(R.id.btn_linkers_search).performClick();
		return (ActivityContactGroupAddContact) start(compose);
	}

	@Test
	public void groupSmsToAGroup() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		String colleagues = addGroup("同事");
		new ContactGroupProvider(host.app).addContactToGroupInGroupTable(1, colleagues);
		new ContactGroupProvider(host.app).addContactToGroupInGroupTable(2, colleagues);
		ActivityContactGroupAddContact picker = recipientPicker();
		picker.group_btn.performClick();
		assertTrue(Host.waitUntil(() -> picker.getCurrFragment() instanceof FragmentLikeExpandableList, 3000));
		Host.settle(300);
		ExpandableListView byGroup = picker.findViewById(R.id.list);
		for (int i = 0; i < byGroup.getExpandableListAdapter().getGroupCount(); i++) {
			View row = byGroup.getExpandableListAdapter().getGroupView(i, false, null, byGroup);
			if (texts(row).contains("同事")) row.findViewById(R.id.item_checkbox).performClick();
		}
		picker.findViewById(R.id.add_group_menber_btn).performClick();
		ActivityCreateMessage compose = (ActivityCreateMessage) controllers.keySet().stream().filter(a -> a instanceof ActivityCreateMessage).findFirst().get();
		returnTo(compose, picker);
		assertEquals(List.of("13900000001", "13900000002"), send(compose, "周五开会", "主号")); // not 王五
	}

	@Test
	public void groupSmsRefusesAHundredRecipients() {
		for (int i = 0; i < 100; i++) addContact("联系人" + i, String.valueOf(13900000100L + i));
		ActivityContactGroupAddContact picker = recipientPicker();
		picker.select_all_btn.performClick();
		picker.findViewById(R.id.add_group_menber_btn).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("群发短信限制100人上限,请重新选择！"));
		assertFalse(picker.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		tap(picker.findViewById(R.id.contactlist), "联系人0"); // 99 are fine
		picker.findViewById(R.id.add_group_menber_btn).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(99, shadowOf(picker).getResultIntent().getStringArrayListExtra("chooseContactList").size());
	}

	@Test
	public void longPressThenTextOrDelete() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ActivityContactList list = openContactsTab();
		ListView contacts = list.findViewById(R.id.contactlist);
		int li = names(contacts).indexOf("李四");
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, contacts.getAdapter().getView(li, null, contacts), li, li);
		ActivityMessageOrDelete multi = (ActivityMessageOrDelete) start(list);
		ListView rows = multi.findViewById(R.id.contactlist);
		assertEquals("已选1个", multi.title.getText().toString()); // the long-pressed contact
		tap(rows, "张三");
		multi.batchSend.performClick();
		assertEquals(List.of("125832" + "13900000001", "125832" + "13900000002"), text(shadowOf(multi).getNextStartedActivity(), "开会", "副号2"));

		multi.batchDelete.performClick();
		confirm();
		assertTrue(Host.waitUntil(() -> names(rows).equals(List.of("王五")), 3000));
		assertEquals(List.of("王五"), rows(Phone.CONTENT_URI, Phone.DISPLAY_NAME, null));
		assertNull(fuhao.queryFuHaoByContactNumber2("13900000002"));
	}

	@Test
	public void searchWhileTheListShowsUngrouped() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.title_bar_layout).performClick();
		ListView groups = list.GroupWindow.getContentView().findViewById(R.id.grouplist);
		groups.performItemClick(groups.getAdapter().getView(4, null, groups), 4, 4); // ungrouped: 张三, 王五
		ListView contacts = list.findViewById(R.id.contactlist);
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, contacts.getAdapter().getView(0, null, contacts), 0, 0);
		ActivityMessageOrDelete multi = (ActivityMessageOrDelete) start(list);
		ListView rows = multi.findViewById(R.id.contactlist);
		((EditText) multi.findViewById(R.id.contact_search)).setText("王五");
		Host.waitUntil(() -> names(rows).equals(List.of("王五")), 3000);
		assertEquals(List.of("王五"), names(rows));
	}

	/** The phone's number-location table: where the main number is. */
	void mainNumberIn(String location) throws IOException {
		Files.write(new File(host.app.getFilesDir(), FindBelongTo.TABLE_FILE).toPath(),
				(Host.LINE_NUMBER.substring(0, 7) + "," + location + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static boolean migrationOffered() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.startzl) != null;
	}

	@Test
	public void shortNumberMovedToAViceLeavesNumbersHoldingIt() {
		addContact("客服", "10086");
		long zhang = addContact("张三", "13910086001");
		ActivityFuhaoList1 groups = groupEditor();
		groups.fuhao_List.performItemClick(null, 0, 0);
		ActivityFuHaoContactList1 ungrouped = (ActivityFuHaoContactList1) start(groups);
		tap(ungrouped.findViewById(R.id.contactlist), "客服");
		ungrouped.findViewById(R.id.add_group_menber_btn).performClick();
		pick("副号2");
		assertEquals(List.of("125832" + "10086"), data(1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("13910086001"), data(zhang, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
	}

	@Test
	public void oneKeyMigrationToNewPrefix() throws IOException {
		mainNumberIn("广东 广州");
		long zhang = addContact("张三", "10658368" + "1" + "13900000001");
		long li = addContact("李四", "1255995" + "2" + "13900000002");
		long wang = addContact("王五", "13900000004");
		long zhao = addContact("赵六", "13900000005");
		FuHaoBean old = new FuHaoBean(); // the old version texted 王五 through vice 2
		old.setContactId(String.valueOf(wang));
		old.setContactNumber("13900000004");
		old.setCallingId("2");
		fuhao.insert(old);
		openContactsTab();
		assertTrue(migrationOffered());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null, 5000));
		assertEquals("整理完成，已整理3人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
		assertEquals(List.of("125831" + "13900000001"), data(zhang, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("125832" + "13900000002"), data(li, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("125832" + "13900000004"), data(wang, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("13900000005"), data(zhao, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(VICE1, fuhao.queryFuHaoByContactNumber2("13900000001").getFuHaoNumber());
		assertEquals(VICE2, fuhao.queryFuHaoByContactNumber2("13900000002").getFuHaoNumber());
		assertEquals("2", fuhao.queryFuHaoByContactNumber2("13900000004").getCallingId());
		assertTrue(Host.waitUntil(() -> GuideProvider.getIsDHTTOYKDH(host.app), 5000)); // not offered again
	}

	@Test
	public void offeredOnlyInGuangdongWithViceNumbers() throws IOException {
		addContact("张三", "10658368" + "1" + "13900000001");
		mainNumberIn("北京");
		ActivityContactList list = openContactsTab();
		assertFalse(migrationOffered());
		mainNumberIn("广东 深圳");
		ViceNumberProvider.deleteAll(host.app);
		reshow(list);
		assertFalse(migrationOffered());
	}
}
