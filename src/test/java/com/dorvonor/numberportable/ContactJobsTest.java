package com.dorvonor.numberportable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import java.util.List;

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

import stub.host.Host;

/** Jobs 31-38: the contacts tab, reached from the start as a returning user with two vice numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	static final String VICE1 = "13912340001", VICE2 = "13912340002";
	Host host;
	ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		controllers.clear();
		ContactInfoProvider.contactsTableMatrixCursor = null;
		ContactInfoProvider.isNoneContact = false;
		GlobalData.contactsIdNumberMap.clear();
		EventBroadCastReceiver.baseActivities.clear();
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		mark("setUp");
		host = Host.start();
		mark("host");
		cr = host.app.getContentResolver();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(host.app.getPackageName());
		// a returning user: the SIM, main number and version of an earlier run, two vice numbers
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
		mark("tearDown");
		host.stop();
		mark("stopped");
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
		if (Phone.CONTENT_ITEM_TYPE.equals(mime)) v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, v);
	}

	void bindToVice(long contactId, String name, String number, String callingId, String viceNumber) {
		FuHaoBean b = new FuHaoBean();
		b.setContactId(String.valueOf(contactId));
		b.setContactName(name);
		b.setContactNumber(number);
		b.setCallingId(callingId);
		b.setFuHaoName("副号" + callingId);
		b.setFuHaoNumber(viceNumber);
		new FuHaoDBContentResolver(host.app).insert(b);
	}

	/** Launches the app and taps the contacts tab of the main screen; returns the tab's activity. */
	ActivityContactList openContactsTab() {
		ActivityContactList list = (ActivityContactList) openTab(R.id.imgContact_layout);
		Host.waitUntil(() -> list.findViewById(R.id.contactlist).isShown() || list.findViewById(R.id.relative_no_contact).isShown(), 5000);
		return list;
	}

	/** Launches the app and taps a tab button of the main screen; returns the tab's activity. */
	Activity openTab(int button) {
		Activity guide = host.launch();
		assertTrue(Host.waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null, 3000));
		ActivityMain main = (ActivityMain) start(guide);
		main.findViewById(button).performClick();
		// Robolectric can't run a TabActivity's LocalActivityManager: the tab's intent is started here
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> ac = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(tab.getComponent().getClassName()), tab).setup();
			controllers.put(ac.get(), ac);
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	/** The screen `a` comes back to the front (its child finished). */
	static long t0 = System.currentTimeMillis();
	static void mark(String what) { System.out.println("MARK " + (System.currentTimeMillis() - t0) + " " + what); }

	static void reshow(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
		Host.settle(300);
	}

	/** Starts the activity that `from` started last, as Android would. */
	static Activity start(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, i);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).setup();
			controllers.put(ac.get(), ac);
			mark("started " + c.getSimpleName());
			Host.settle(300);
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps item `position` of the list in the dialog shown last. */
	static void pick(int position) {
		ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		l.performItemClick(null, position, position);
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

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** Hands the result of `child` (finished) back to `caller`, as Android would. */
	static void returnTo(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle(100);
	}

	/** Answers the activity `a` started for a result last (an outside app: gallery, ringtone picker). */
	static Intent answer(Activity a, int code, Intent data) {
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(req, code, data);
		Host.settle(100);
		return req;
	}

	static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
	}

	List<String> data(long contactId, String mimetype, String column) {
		List<String> out = new ArrayList<>();
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { column }, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(contactId), mimetype }, Data._ID);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	/** Taps the row of `name` in a (multi-select) contact list. */
	static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				Host.settle(100);
				return;
			}
		}
		fail(name + " not in the list " + names(list));
	}

	/** Types `text` into the input dialog shown last and confirms it. */
	static void enter(String text) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextValue)).setText(text);
		d.findViewById(R.id.buttonConfirm).performClick();
		Host.settle(100);
	}

	/** Taps the confirm button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
		Host.settle(100);
	}

	/** Sends `body` from the compose screen `compose` opens, through the number labelled `via`; returns the addresses texted. */
	List<String> text(Intent compose, String body, String via) {
		assertEquals(ActivityCreateMessage.class.getName(), compose.getComponent().getClassName());
		ActivityCreateMessage m = Robolectric.buildActivity(ActivityCreateMessage.class, compose).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the recipients come in 300 ms later
		return send(m, body, via);
	}

	/** Sends `body` from the compose screen `m` to its recipients, through the number labelled `via`; returns the addresses texted. */
	List<String> send(ActivityCreateMessage m, String body, String via) {
		((EditText) m.findViewById(R.id.et_send_msg)).setText(body);
		m.findViewById(R.id.btn_msg_send).performClick();
		Host.settle(300);
		pick(via);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d.isShowing() && d.findViewById(R.id.buttonConfirm) != null) confirm(); // recipients who default to another number
		assertTrue(Host.waitUntil(m::isFinishing, 3000)); // when all are sent
		assertEquals(body, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		List<String> to = new ArrayList<>();
		Cursor c = cr.query(Uri.parse("content://sms"), new String[] { "address" }, "type=2 AND body=?", new String[] { body }, "address");
		while (c.moveToNext()) to.add(c.getString(0));
		c.close();
		return to;
	}

	List<String> groupMembers(String title) {
		Cursor c = cr.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.TITLE + "=? AND deleted=0", new String[] { title }, null);
		assertTrue("no group " + title, c.moveToFirst());
		long gid = c.getLong(0);
		c.close();
		List<String> out = new ArrayList<>();
		c = cr.query(Data.CONTENT_URI, new String[] { Data.DISPLAY_NAME }, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(gid) }, Data.DISPLAY_NAME);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		if (list.getAdapter() == null) return out;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
	}

	@Test
	public void job31_listByGroupSearchIndexAndLongPress() {
		addContact("张三", "125831" + "13900000001"); // texts and calls go out through vice 1
		addContact("李四", "13900000002");
		addContact("Amy", "13900000003");
		ActivityContactList act = openContactsTab();
		ListView list = act.findViewById(R.id.contactlist);
		assertEquals(List.of("Amy", "李四", "张三"), names(list));

		// search
		((EditText) act.findViewById(R.id.contact_search)).setText("li");
		Host.waitUntil(() -> names(list).equals(List.of("李四")), 3000);
		assertEquals(List.of("李四"), names(list));
		((EditText) act.findViewById(R.id.contact_search)).setText("");
		Host.settle(300);

		// A-Z bar: Z jumps to 张三
		act.onQuickIndexSelected("Z");
		assertEquals("Z", ((TextView) act.findViewById(R.id.letterTv)).getText().toString());
		assertEquals(2, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());

		// the group list: vice 1's group holds 张三
		act.findViewById(R.id.title_bar_layout).performClick();
		ListView groups = act.GroupWindow.getContentView().findViewById(R.id.grouplist);
		layout(groups);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < groups.getChildCount(); i++) ids.add(((TextView) groups.getChildAt(i).findViewById(R.id.tv_item3)).getText().toString());
		System.out.println("GROUPS " + ids);
		int vice1 = ids.indexOf("1");
		groups.performItemClick(groups.getChildAt(vice1), vice1, vice1);
		Host.settle(300);
		assertEquals(List.of("张三"), names(list));

		// long-press opens the multi-select screen for that contact
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityMessageOrDelete.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("groupId"));
	}
	@Test
	public void job32_createAndEditContact() {
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "同事");
		long colleagues = Long.parseLong(cr.insert(Groups.CONTENT_URI, g).getLastPathSegment());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.btn_add_newcontact).performClick();
		ActivityContactEditor1 ed = (ActivityContactEditor1) start(list);
		type(ed.getWindow().getDecorView(), R.id.editTextName, "王五");
		type(ed.linearLayoutPhones.getChildAt(0), R.id.editTextPhoneNumber, "13900000009");
		type(ed.linearLayoutEmails.getChildAt(0), R.id.editTextEmail, "wangwu@qq.com");
		type(ed.getWindow().getDecorView(), R.id.editTextCompany, "移动公司");
		ed.textViewAddMore.performClick();
		pick(3); // IM
		type(ed.linearLayoutIms.getChildAt(0), R.id.editTextIm, "10001");
		ed.textViewAddMore.performClick();
		pick(4); // address
		type(ed.linearLayoutAddress.getChildAt(0), R.id.editTextStreet, "天河路1号");
		ed.textViewAddMore.performClick();
		pick(6); // website
		type(ed.linearLayoutWebsites.getChildAt(0), R.id.editTextWebsite, "wangwu.cn");
		ed.group1.performClick(); // calls and texts to the new numbers go out through vice 1
		ed.imageViewPhoto.performClick();
		pick(0); // from the gallery
		answer(ed, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		ed.linearLayoutRing.performClick();
		pick(0); // the system's ringtones
		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, ring), new ShadowMediaPlayer.MediaInfo(1000, 0));
		answer(ed, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
		ed.linearLayoutGroup.performClick();
		ActivityContactSetGroup setGroup = (ActivityContactSetGroup) start(ed);
		setGroup.listViewOption.performItemClick(null, 0, 0);
		setGroup.buttonSave.performClick();
		returnTo(ed, setGroup);
		assertEquals("同事", ed.textViewGroup.getText().toString());
		ed.buttonSave.performClick();
		assertTrue(ed.isFinishing());
		long id = shadowOf(ed).getResultIntent().getIntExtra("contactId", -1);

		assertEquals(List.of("王五"), data(id, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1));
		assertEquals(List.of("13900000009"), data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("wangwu@qq.com"), data(id, Email.CONTENT_ITEM_TYPE, Email.DATA));
		assertEquals(List.of("10001"), data(id, Im.CONTENT_ITEM_TYPE, Im.DATA));
		assertEquals(List.of("天河路1号"), data(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET));
		assertEquals(List.of("wangwu.cn"), data(id, Website.CONTENT_ITEM_TYPE, Website.URL));
		assertEquals(List.of("移动公司"), data(id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals(1, data(id, Photo.CONTENT_ITEM_TYPE, Data._ID).size());
		assertEquals(List.of(String.valueOf(colleagues)), data(id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
		Cursor c = cr.query(Contacts.CONTENT_URI, new String[] { Contacts.CUSTOM_RINGTONE }, Contacts._ID + "=" + id, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(ring.toString(), c.getString(0));
		c.close();
		FuHaoBean fh = new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000009");
		assertEquals("1", fh.getCallingId());
		assertEquals(VICE1, fh.getFuHaoNumber());

		// edit: a new name, the number changed, its default number set to vice 2 on its own screen
		Intent edit = new Intent(host.app, ActivityContactEditor1.class).putExtra("contactId", id);
		ed = Robolectric.buildActivity(ActivityContactEditor1.class, edit).setup().get();
		assertEquals("王五", ((EditText) ed.findViewById(R.id.editTextName)).getText().toString());
		type(ed.getWindow().getDecorView(), R.id.editTextName, "王小五");
		View phone = ed.linearLayoutPhones.getChildAt(0);
		type(phone, R.id.editTextPhoneNumber, "13900000010");
		phone.findViewById(R.id.linearLayoutCallSim).performClick();
		ActivityDefaultsCallNumberSetType1 setType = (ActivityDefaultsCallNumberSetType1) start(ed);
		setType.listViewCallSimType.performItemClick(null, 3, 3); // rows: ask each time, main, vice 1, vice 2
		setType.buttonSave.performClick();
		returnTo(ed, setType);
		ed.buttonSave.performClick();
		assertEquals(List.of("王小五"), data(id, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1));
		assertEquals(List.of("13900000010"), data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertNull(new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000009"));
		assertEquals("2", new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000010").getCallingId());
	}
	@Test
	public void job33_contactGroups() {
		addContact("张三", "13900000001");
		addContact("李四", "13900000002");
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.title_bar_layout).performClick();
		list.GroupWindow.getContentView().findViewById(R.id.tv_Groupmanage).performClick();
		ActivityContactGroup groups = (ActivityContactGroup) start(list);

		groups.addgroup.performClick();
		enter("");
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		enter("同事");
		ActivityContactGroupAddContact add = (ActivityContactGroupAddContact) start(groups);
		ListView pickList = add.findViewById(R.id.contactlist);
		assertEquals(List.of("李四", "张三"), names(pickList));
		tap(pickList, "张三");
		tap(pickList, "李四");
		add.findViewById(R.id.add_group_menber_btn).performClick();
		Host.waitUntil(add::isFinishing, 3000);
		assertEquals(List.of("张三", "李四"), groupMembers("同事"));

		// the same name again is refused
		groups.addgroup.performClick();
		enter("同事");
		assertEquals("不能创建同名分组", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();

		// rename
		reshow(groups);
		groups.grouplist.performItemClick(null, 0, 0);
		pick(2);
		enter("朋友");
		assertEquals(List.of("张三", "李四"), groupMembers("朋友"));

		// remove a member
		reshow(groups);
		groups.grouplist.performItemClick(null, 0, 0);
		pick(1);
		ActivityContactGroupRemoveContact remove = (ActivityContactGroupRemoveContact) start(groups);
		ListView members = remove.findViewById(R.id.contactlist);
		assertEquals(List.of("李四", "张三"), names(members));
		tap(members, "李四");
		remove.findViewById(R.id.add_group_menber_btn).performClick();
		confirm();
		mark("wait remove");
		Host.waitUntil(remove::isFinishing, 3000);
		mark("removed");
		assertEquals(List.of("张三"), groupMembers("朋友"));
	}
	@Test
	public void job34_viceNumberGroups() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ActivityContactList list = openContactsTab();
		list.findViewById(R.id.btn_call_manage).performClick();
		ListView menu = list.cpw.getContentView().findViewById(R.id.listview);
		menu.performItemClick(null, 0, 0); // 编辑分组
		ActivityFuhaoList1 groups = (ActivityFuhaoList1) start(list);
		ListView rows = groups.fuhao_List;
		assertEquals(4, rows.getAdapter().getCount()); // ungrouped, main, vice 1, vice 2
		assertEquals("(2)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.count_txt)).getText().toString());
		assertEquals("(1)", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.count_txt)).getText().toString());

		// move 张三 from the ungrouped contacts to vice 2
		rows.performItemClick(null, 0, 0);
		ActivityFuHaoContactList1 ungrouped = (ActivityFuHaoContactList1) start(groups);
		ListView members = ungrouped.findViewById(R.id.contactlist);
		tap(members, "张三");
		ungrouped.findViewById(R.id.add_group_menber_btn).performClick();
		pick("副号2");
		assertEquals("2", new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000001").getCallingId());
		assertEquals(List.of("125832" + "13900000001"), data(1, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));

		// vice 1's group: add 王五, then text its members
		rows.performItemClick(null, 2, 2);
		ActivityFuHaoContactList1 vice1 = (ActivityFuHaoContactList1) start(groups);
		members = vice1.findViewById(R.id.contactlist);
		assertEquals(List.of("李四"), names(members));
		vice1.findViewById(R.id.add).performClick();
		ActivityContactGroupAddContact add = (ActivityContactGroupAddContact) start(vice1);
		ListView candidates = add.findViewById(R.id.contactlist);
		tap(candidates, "王五");
		add.findViewById(R.id.add_group_menber_btn).performClick();
		Host.waitUntil(add::isFinishing, 3000);
		assertEquals("1", new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000003").getCallingId());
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
	public void job36_longPressThenDeleteOrText() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ActivityContactList list = openContactsTab();
		ListView contacts = list.findViewById(R.id.contactlist);
		int li = names(contacts).indexOf("李四");
		contacts.performLongClick();
		list.contactlistLongClick.onItemLongClick(contacts, contacts.getAdapter().getView(li, null, contacts), li, li);
		ActivityMessageOrDelete multi = (ActivityMessageOrDelete) start(list);
		ListView rows = multi.findViewById(R.id.contactlist);
		assertEquals("已选1个", multi.title.getText().toString()); // the long-pressed contact starts selected
		tap(rows, "张三");
		multi.batchSend.performClick();
		assertEquals(List.of("125832" + "13900000001", "125832" + "13900000002"), text(shadowOf(multi).getNextStartedActivity(), "开会", "副号2"));

		multi.batchDelete.performClick();
		confirm();
		Host.waitUntil(() -> names(rows).size() == 1, 3000);
		assertEquals(List.of("王五"), names(rows));
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME }, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		assertNull(new FuHaoDBContentResolver(host.app).queryFuHaoByContactNumber2("13900000002"));
	}
	/** The number-location table of the phone: the main number is in Guangdong (or elsewhere). */
	void mainNumberIn(String location) throws IOException {
		Files.write(new File(host.app.getFilesDir(), FindBelongTo.TABLE_FILE).toPath(),
				(Host.LINE_NUMBER.substring(0, 7) + "," + location + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void job38_oneKeyMigrationToNewPrefix() throws IOException {
		mainNumberIn("广东 广州");
		long zhang = addContact("张三", "10658368" + "1" + "13900000001");
		long li = addContact("李四", "1255995" + "2" + "13900000002");
		long wang = addContact("王五", "13900000004"); // the old version texted 王五 through vice 2
		long zhao = addContact("赵六", "13900000005");
		bindToVice(wang, "王五", "13900000004", "2", VICE2);
		openContactsTab();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(texts(d.getWindow().getDecorView()).toString().contains("副号前缀变更为12583"));
		d.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null, 5000));
		assertEquals("整理完成，已整理3人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
		assertEquals(List.of("125831" + "13900000001"), data(zhang, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("125832" + "13900000002"), data(li, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("125832" + "13900000004"), data(wang, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("13900000005"), data(zhao, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(host.app);
		assertEquals(VICE1, fuhao.queryFuHaoByContactNumber2("13900000001").getFuHaoNumber());
		assertEquals(VICE2, fuhao.queryFuHaoByContactNumber2("13900000002").getFuHaoNumber());
		assertEquals("2", fuhao.queryFuHaoByContactNumber2("13900000004").getCallingId());
		assertTrue(Host.waitUntil(() -> GuideProvider.getIsDHTTOYKDH(host.app), 5000)); // not offered again
	}

	@Test
	public void job38_offeredOnlyInGuangdongWithViceNumbers() throws IOException {
		addContact("张三", "10658368" + "1" + "13900000001");
		mainNumberIn("北京");
		ActivityContactList list = openContactsTab();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.startzl) != null);
		mainNumberIn("广东 深圳");
		ViceNumberProvider.deleteAll(host.app);
		reshow(list);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.startzl) != null);
	}
	@Test
	public void job35_groupSmsToAGroup() {
		addContact("张三", "13900000001");
		addContact("李四", "125831" + "13900000002");
		addContact("王五", "13900000003");
		ContentValues g = new ContentValues();
		g.put(Groups.TITLE, "同事");
		String colleagues = cr.insert(Groups.CONTENT_URI, g).getLastPathSegment();
		ContactGroupProvider groups = new ContactGroupProvider(host.app);
		groups.addContactToGroupInGroupTable(1, colleagues);
		groups.addContactToGroupInGroupTable(2, colleagues);
		Activity messages = openTab(R.id.imgMessage_layout);
		messages.findViewById(R.id.btnNewMsg).performClick();
		ActivityCreateMessage compose = (ActivityCreateMessage) start(messages);
		compose.findViewById(R.id.btn_linkers_search).performClick();
		ActivityContactGroupAddContact pickers = (ActivityContactGroupAddContact) start(compose);
		pickers.group_btn.performClick();
		assertTrue(Host.waitUntil(() -> pickers.getCurrFragment() instanceof FragmentLikeExpandableList, 3000));
		Host.settle(300);
		android.widget.ExpandableListView byGroup = pickers.findViewById(R.id.list);
		for (int i = 0; i < byGroup.getExpandableListAdapter().getGroupCount(); i++) {
			View row = byGroup.getExpandableListAdapter().getGroupView(i, false, null, byGroup);
			if (texts(row).contains("同事")) row.findViewById(R.id.item_checkbox).performClick();
		}
		pickers.findViewById(R.id.add_group_menber_btn).performClick();
		returnTo(compose, pickers);
		assertEquals(List.of("13900000001", "13900000002"), send(compose, "周五开会", "主号")); // 王五 is not in the group
	}
}
