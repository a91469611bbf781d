package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NotificitionService;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.vice.UpdateViceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import stub.host.Host;

/** Jobs 25-30: the messages tab from the start, conversations, sending, new-SMS handling, storing incoming SMS. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
	static final String MAIN = Host.LINE_NUMBER, V1 = "13512341234", V2 = "13612341234", PEER = "13911112222",
			OTHER = "13733334444";
	Host host;
	ActivityMain main;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		ActivityMessageList.threadUnReadMap.clear();
		GlobalData.getContactsIdNumberMap().clear();
		ContactInfoProvider.contactsTableMatrixCursor = null;
		SmsPopupActivity.instance = null;
		host = Host.start();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(host.app.getPackageName());
		// the subscriber with two vice numbers on the server, logged in on this phone
		host.appServer.codes = () -> "123456";
		assertEquals("0000", GlobalDHTSDK.loginDynaPwd(MAIN).id);
		String auth = GlobalDHTSDK.userRegister(MAIN, "123456", Host.IMSI, Host.IMEI, "").authcode;
		for (String v : new String[] { V1, V2 }) {
			assertEquals("0000", GlobalDHTSDK.subphoneDynacode(auth, v).id);
			assertEquals("0000", GlobalDHTSDK.subphoneConfir(auth, v, "123456").id);
		}
		SettingUtil.saveAuthCode(host.app, auth);
		SettingUtil.saveMainNumber(host.app, MAIN);
		SIMSUtil.saveIMSI(host.app, Host.IMSI);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A row of the phone's SMS store, as the system (or the test) writes it. */
	long sms(String address, String body, int type, int read, long ago) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("type", type);
		v.put("read", read);
		v.put("date", System.currentTimeMillis() - ago);
		return Long.parseLong(host.app.getContentResolver().insert(Uri.parse("content://sms"), v).getLastPathSegment());
	}

	/** "address body type read" of every SMS row, oldest first. */
	List<String> rows() {
		List<String> out = new ArrayList<>();
		Cursor c = host.app.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address", "body", "type", "read" }, null, null, "_id");
		while (c.moveToNext()) out.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
		c.close();
		return out;
	}

	void contact(String name, String number) {
		ContentResolver r = host.app.getContentResolver();
		ContentValues account = new ContentValues();
		account.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long raw = Long.parseLong(r.insert(ContactsContract.RawContacts.CONTENT_URI, account).getLastPathSegment());
		String[][] data = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number } };
		for (String[] d : data) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", raw);
			v.put("mimetype", d[0]);
			v.put("data1", d[1]);
			v.put("data2", 2);
			r.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** From the launcher through the guide's "enter" to the main screen, then its messages tab. */
	ActivityMessageList messagesTab() {
		Activity guide = host.launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		Host.settle(300);
		guide.findViewById(R.id.btn_gotomain).performClick();
		main = started(guide, ActivityMain.class);
		StartJobsTest.syncReported(host);
		main.findViewById(R.id.imgMessage_layout).performClick();
		assertEquals(ActivityMain.TAB_MES, main.getTabHost().getCurrentTabTag());
		// Robolectric's TabHost keeps only the specs: the host runs the tab's activity
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		return Robolectric.buildActivity(ActivityMessageList.class, spec.getContentAsIntent()).setup().get();
	}

	/** The activity that this one started, run as Android would run it. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		Host.settle(300);
		return a;
	}

	static ListView list(Activity a, int count) {
		ListView lv = (ListView) a.findViewById(R.id.lv_messages);
		assertTrue("rows: " + lv.getCount(), Host.waitUntil(() -> lv.getCount() == count, 6000));
		return lv;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The shown dialog whose title is this, after the screen's work has run. */
	static Dialog dialog(String title) {
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textViewTitle)), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/** The "main" texts of a number-choice dialog, then picks the one at position pick. */
	@SuppressWarnings("unchecked")
	static List<String> choose(Dialog d, int pick) {
		ListView lv = (ListView) d.findViewById(R.id.listView);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) items.add(((HashMap<String, String>) lv.getItemAtPosition(i)).get("main"));
		lv.performItemClick(null, pick, pick);
		return items;
	}

	static ShadowSmsManager.TextSmsParams lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Waits for the radio to get the text for the address: the app stores a message before it sends it. */
	static void sent(String address, String text) {
		assertTrue("last sent: " + lastSent(), Host.waitUntil(() -> lastSent() != null
				&& address.equals(lastSent().getDestinationAddress()) && text.equals(lastSent().getText()), 3000));
	}

	// ---- the conversation list ----

	@Test
	public void conversationsNewestFirstWithUnreadAndViceMark() {
		sms(PEER, "你好", 1, 0, 60000);
		sms("125831" + OTHER, "副号来信", 1, 0, 50000);
		sms(PEER, "好的", 2, 1, 40000);
		ActivityMessageList tab = messagesTab();
		ListView lv = list(tab, 2);
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		assertEquals(PEER + "|好的|1", text(first, R.id.tv_msg_sender) + "|" + text(first, R.id.tv_msg_title) + "|"
				+ text(first, R.id.tv_unread_sms));
		assertEquals("125831" + OTHER + "|副号来信|1", text(second, R.id.tv_msg_sender) + "|"
				+ text(second, R.id.tv_msg_title) + "|" + text(second, R.id.tv_unread_sms));
		ImageView head = (ImageView) second.findViewById(R.id.image_head);
		assertEquals(R.drawable.fh_news_img_one, shadowOf(head.getDrawable()).getCreatedFromResId());
		// the main screen marks its messages tab as holding unread messages
		ImageView tabIcon = (ImageView) main.findViewById(R.id.imgMessage);
		assertEquals(R.drawable.h_global_tab_nnews_over, shadowOf(tabIcon.getDrawable()).getCreatedFromResId());
		// a new SMS in the store comes to the top of the list
		sms("13000000000", "新来的", 1, 0, 0);
		assertEquals("新来的", text(list(tab, 3).getAdapter().getView(0, null, lv), R.id.tv_msg_title));
	}

	@Test
	public void mainNumberSmsOffListsOnlyViceConversations() {
		GuideProvider.saveMainSmsState(host.app, false);
		sms(PEER, "主号短信", 1, 0, 60000);
		sms("125832" + OTHER, "副号短信", 1, 0, 50000);
		ListView lv = list(messagesTab(), 1);
		assertEquals("副号短信", text(lv.getAdapter().getView(0, null, lv), R.id.tv_msg_title));
	}

	// ---- a conversation ----

	@Test
	public void readAndReplyFromAChosenViceNumber() throws Exception {
		sms(PEER, "你好", 1, 0, 60000);
		sms(PEER, "在吗", 1, 0, 50000);
		ActivityMessageList tab = messagesTab();
		list(tab, 1).performItemClick(null, 0, 0);
		ActivityShowMessage show = started(tab, ActivityShowMessage.class);
		list(show, 2);
		assertTrue(Host.waitUntil(() -> rows().equals(List.of(PEER + " 你好 1 1", PEER + " 在吗 1 1")), 3000));

		((EditText) show.findViewById(R.id.et_send_msg)).setText("收到");
		show.findViewById(R.id.btn_msg_send).performLongClick();
		assertEquals(List.of("主号", "副号1", "副号2"), choose(dialog("为" + PEER + "选择发送号码"), 1));
		assertTrue(Host.waitUntil(() -> rows().size() == 3, 3000));
		assertEquals("125831" + PEER + " 收到 2 1", rows().get(2));
		sent("125831" + PEER, "收到");
		list(show, 3);

		// the network refuses it: the application's sent-SMS receiver marks the message failed
		lastSent().getSentIntent().send(host.app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		assertTrue(Host.waitUntil(() -> rows().get(2).equals("125831" + PEER + " 收到 5 1"), 3000));
	}

	@Test
	public void draftKeptOnLeavingAndRestoredOnReturn() {
		sms(PEER, "你好", 1, 0, 60000);
		ActivityMessageList tab = messagesTab();
		ListView lv = list(tab, 1);
		lv.performItemClick(null, 0, 0);
		ActivityShowMessage show = started(tab, ActivityShowMessage.class);
		((EditText) show.findViewById(R.id.et_send_msg)).setText("还没写完");
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(show.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(PEER + " 你好 1 1", PEER + " 还没写完 3 1"), rows());
		assertTrue(Host.waitUntil(() -> "草稿".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_msg_status)), 3000));

		lv.performItemClick(null, 0, 0);
		show = started(tab, ActivityShowMessage.class);
		assertEquals("还没写完", ((EditText) show.findViewById(R.id.et_send_msg)).getText().toString());
		assertTrue(Host.waitUntil(() -> rows().equals(List.of(PEER + " 你好 1 1")), 3000));
	}

	@Test
	public void shortPressRepliesFromTheNumberOfTheLastMessage() {
		sms("125832" + PEER, "副号2上的来信", 1, 0, 60000);
		ActivityMessageList tab = messagesTab();
		list(tab, 1).performItemClick(null, 0, 0);
		ActivityShowMessage show = started(tab, ActivityShowMessage.class);
		list(show, 1);
		((EditText) show.findViewById(R.id.et_send_msg)).setText("好");
		show.findViewById(R.id.btn_msg_send).performClick();
		assertTrue(Host.waitUntil(() -> rows().size() == 2, 3000));
		assertEquals("125832" + PEER + " 好 2 1", rows().get(1));
		sent("125832" + PEER, "好");
	}

	// ---- compose ----

	@Test
	public void composeToSeveralRecipientsFromAChosenViceNumber() {
		ActivityMessageList tab = messagesTab();
		tab.findViewById(R.id.btnNewMsg).performClick();
		ActivityCreateMessage create = started(tab, ActivityCreateMessage.class);
		EditText to = (EditText) create.findViewById(R.id.et_linkers);
		to.setText(PEER + "\n");
		to.append(OTHER + "\n");
		((EditText) create.findViewById(R.id.et_send_msg)).setText("周末聚会");
		create.findViewById(R.id.btn_msg_send).performClick();
		assertEquals(List.of("主号", "副号1", "副号2"), choose(dialog("请选择群发号码"), 2));
		assertTrue(Host.waitUntil(create::isFinishing, 3000));
		assertEquals(List.of("125832" + PEER + " 周末聚会 2 1", "125832" + OTHER + " 周末聚会 2 1"), rows());
		sent("125832" + OTHER, "周末聚会");
		// the group conversation opens
		Intent conv = shadowOf(create).getNextStartedActivity();
		assertEquals(ActivityShowMessage.class.getName(), conv.getComponent().getClassName());
		ListView lv = list(Robolectric.buildActivity(ActivityShowMessage.class, conv).setup().get(), 1);
		assertEquals("周末聚会", text(lv.getAdapter().getView(0, null, lv), R.id.tv_msg_content_send));
	}

	@Test
	public void senderChosenWithGroupingIsKeptForTheRecipient() {
		ActivityMessageList tab = messagesTab();
		for (String body : new String[] { "第一条", "第二条" }) {
			tab.findViewById(R.id.btnNewMsg).performClick();
			ActivityCreateMessage create = started(tab, ActivityCreateMessage.class);
			((EditText) create.findViewById(R.id.et_linkers)).setText(PEER + "\n");
			((EditText) create.findViewById(R.id.et_send_msg)).setText(body);
			create.findViewById(R.id.btn_msg_send).performClick();
			if (body.equals("第一条")) {
				Dialog d = dialog("为" + PEER + "选择发送号码");
				d.findViewById(R.id.checkbox).performClick(); // 加入号码分组
				choose(d, 1);
			}
			assertTrue(Host.waitUntil(create::isFinishing, 3000));
		}
		// the second goes out from vice 1 without asking
		assertEquals(List.of("125831" + PEER + " 第一条 2 1", "125831" + PEER + " 第二条 2 1"), rows());
	}

	// ---- batch operations ----

	@Test
	public void markReadSearchAndDeleteConversations() {
		sms(PEER, "你好", 1, 0, 60000);
		sms(OTHER, "晚上吃饭", 1, 0, 50000);
		ActivityMessageList tab = messagesTab();
		ListView lv = list(tab, 2);
		// long press on the older conversation: it comes selected
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ActivityMessageManyOperate batch = started(tab, ActivityMessageManyOperate.class);
		assertEquals("已选择1条", ((TextView) batch.findViewById(R.id.tvTitle)).getText().toString());
		batch.findViewById(R.id.btnSetRead).performClick();
		assertTrue(Host.waitUntil(batch::isFinishing, 3000));
		assertEquals(List.of(PEER + " 你好 1 1", OTHER + " 晚上吃饭 1 0"), rows());

		tab.findViewById(R.id.btn_batch).performClick();
		batch = started(tab, ActivityMessageManyOperate.class);
		((EditText) batch.findViewById(R.id.etSearch)).setText("吃饭");
		ListView found = list(batch, 1);
		assertEquals(OTHER, text(found.getAdapter().getView(0, null, found), R.id.tv_msg_sender));
		((EditText) batch.findViewById(R.id.etSearch)).setText("");
		list(batch, 2);
		batch.findViewById(R.id.btnSelectAll).performClick();
		batch.findViewById(R.id.btnDeleteConversation).performClick();
		Dialog d = dialog("删除会话");
		assertEquals("确定要删除2个会话吗？", text(d.getWindow().getDecorView(), R.id.tvContent));
		d.findViewById(R.id.buttonConfirm).performClick();
		assertTrue(Host.waitUntil(batch::isFinishing, 3000));
		assertEquals(List.of(), rows());
		list(tab, 0);
	}

	@Test
	public void searchFindsTheConversationsOfAContactByName() {
		contact("张三", PEER);
		sms(PEER, "你好", 1, 0, 60000);
		sms(OTHER, "晚上吃饭", 1, 0, 50000);
		sms("125831" + PEER, "副号找你", 1, 0, 40000);
		ActivityMessageList tab = messagesTab();
		list(tab, 3);
		tab.findViewById(R.id.btn_batch).performClick();
		ActivityMessageManyOperate batch = started(tab, ActivityMessageManyOperate.class);
		((EditText) batch.findViewById(R.id.etSearch)).setText("张三");
		ListView found = list(batch, 2);
		for (int i = 0; i < 2; i++) assertEquals("张三", text(found.getAdapter().getView(i, null, found), R.id.tv_msg_sender));
	}

	// ---- a new SMS ----

	NotificationManager notifications() {
		Robolectric.buildService(NotificitionService.class).create();
		shadowOf(host.app).clearNextStartedActivities();
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The observer is through: the popups marked every message read and the notification went with them. */
	void handled(NotificationManager nm) {
		assertTrue(Host.waitUntil(() -> rows().stream().allMatch(r -> r.endsWith(" 1")) && shadowOf(nm).getNotification(0) == null, 6000));
	}

	@Test
	public void viceSmsPopsUpAndTheReplyGoesFromThatViceNumber() {
		messagesTab();
		NotificationManager nm = notifications();
		sms("125831" + PEER, "副号来信", 1, 0, 0);
		assertTrue(Host.waitUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 6000));
		SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class,
				shadowOf(host.app).getNextStartedActivity()).setup().get();
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("副号1|125831" + PEER + "|副号来信", text(dlg, R.id.tv_msg_type) + "|" + text(dlg, R.id.tv_msg_sender)
				+ "|" + text(dlg, R.id.tv_msg_content));
		// shown in the popup: read, and no notification stays
		handled(nm);
		((EditText) dlg.findViewById(R.id.et_send_msg)).setText("马上到");
		dlg.findViewById(R.id.btn_msg_send).performClick();
		Host.settle(300);
		assertTrue(popup.isFinishing());
		assertEquals("125831" + PEER + " 马上到 2 1", rows().get(1));
		sent("125831" + PEER, "马上到");
	}

	@Test
	public void withoutPopupANotificationOpensTheConversation() {
		SettingUtil.saveSmsWindow(host.app, false);
		messagesTab();
		NotificationManager nm = notifications();
		sms("125832" + PEER, "副号来信", 1, 0, 0);
		assertTrue(Host.waitUntil(() -> shadowOf(nm).getNotification(0) != null
				&& ("125832" + PEER + ":副号来信").equals(shadowOf(nm).getNotification(0).tickerText.toString()), 6000));
		Notification n = shadowOf(nm).getNotification(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityShowMessage.class.getName(), open.getComponent().getClassName());
		assertEquals(1L, open.getLongExtra("threadId", 0));
		assertNull(shadowOf(host.app).getNextStartedActivity());
		assertEquals("125832" + PEER + " 副号来信 1 0", rows().get(0));
	}

	@Test
	public void resultSmsFrom12583UpdatesTheViceNumbers() {
		messagesTab();
		NotificationManager nm = notifications();
		String auth = SettingUtil.getAuthCode(host.app);
		String v3 = "13712341234";
		assertEquals("0000", GlobalDHTSDK.subphoneDynacode(auth, v3).id);
		assertEquals("0000", GlobalDHTSDK.subphoneConfir(auth, v3, "123456").id);
		sms("12583", "【副号办理成功】您的一卡多号副号" + v3 + "已开通", 1, 0, 0);
		assertTrue(Host.waitUntil(() -> ViceNumberProvider.getViceNumbers(host.app, -2).size() == 3, 8000));
		assertEquals(v3, ViceNumberProvider.getViceNumbers(host.app, -2).get(2).Number);
		assertTrue(Host.waitUntil(() -> shadowOf(nm).getNotification(1) != null, 3000));
		handled(nm);
	}

	@Test
	public void failureAndCodeResultsFrom12583() {
		SettingUtil.saveSmsWindow(host.app, false);
		messagesTab();
		NotificationManager nm = notifications();
		// an application pending: failed
		ViceNumberProvider.insertDeailingViceNumber(host.app, "13700000000");
		sms("12583", "【副号办理失败】很抱歉，您的副号申请未成功", 1, 0, 0);
		assertTrue(Host.waitUntil(() -> "3".equals(status("13700000000")), 6000));
		// a cancellation under way: the vice number stays
		ViceNumberProvider.setViceNumberBussinessStatus(host.app, V2, "0");
		sms("12583", "【副号取消失败】您的一卡多号副号" + V2 + "取消未成功", 1, 0, -1000);
		assertTrue(Host.waitUntil(() -> "1".equals(status(V2)), 6000));
		// the login code
		sms("12583", "您的验证码SMS(654321)，请勿泄露", 1, 0, -2000);
		assertTrue(Host.waitUntil(() -> "654321".equals(SettingUtil.getSMSCode(host.app)), 6000));
		assertTrue(Host.waitUntil(() -> shadowOf(nm).getNotification(0) != null
				&& shadowOf(nm).getNotification(0).tickerText.toString().contains("654321"), 6000));
	}

	String status(String number) {
		for (ViceNumberInfo v : ViceNumberProvider.getViceNumbers(host.app, -2)) if (number.equals(v.Number)) return v.bussinessStatus;
		return null;
	}

	// ---- storing an incoming SMS as the default SMS app ----

	/** A GSM SMS-DELIVER pdu from this number with a UCS2 body, stamped now (seconds). */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no SMSC
		o.write(0x04); // SMS-DELIVER
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		o.write(0); // PID
		o.write(0x08); // UCS2
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int[] t = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0 };
		for (int v : t) o.write((v % 10) << 4 | v / 10);
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	void deliver(String action, String from, String body) {
		Intent i = new Intent(action);
		i.putExtra("pdus", new Object[] { pdu(from, body) });
		host.app.sendOrderedBroadcast(i, null);
		Host.settle(500);
	}

	@Test
	public void incomingSmsIsStoredInTheInboxWhenDefault() {
		long before = System.currentTimeMillis() / 1000 * 1000;
		deliver("android.provider.Telephony.SMS_DELIVER", PEER, "你好，收到了吗");
		assertEquals(List.of(PEER + " 你好，收到了吗 1 0"), rows());
		Cursor c = host.app.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "date" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getLong(0) >= before && c.getLong(0) <= System.currentTimeMillis());
		c.close();
	}

	@Test
	public void adIsKeptOutAndTheBroadcastAfterDeliverIsNotStoredAgain() {
		Robolectric.buildService(NotificitionService.class).create();
		deliver("android.provider.Telephony.SMS_DELIVER", OTHER, "恭喜您中奖了，请点击领取");
		assertEquals(List.of(), rows());
		assertEquals("恭喜您中奖了，请点击领取", new InterceptProvider(host.app).queryInterceptSmsWithNumber(OTHER).get(0).body);
		assertEquals("smsfilter", host.openAbility.actions().get(host.openAbility.actions().size() - 1));

		deliver("android.provider.Telephony.SMS_DELIVER", PEER, "你好");
		deliver("android.provider.Telephony.SMS_RECEIVED", PEER, "你好");
		assertEquals(List.of(PEER + " 你好 1 0"), rows());
	}
}
