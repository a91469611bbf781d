package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.citictel.pdev.sharecommon.WSCP;
import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contacts.receiver.ContactAddActivity;
import com.dorvonor.numberportable.contacts.receiver.ContactAddService;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.NotificitionService;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.UpdateViceTask;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.NumberManagerView;
import com.talnolin.numberportable.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import stub.ecop.EcopGateway;
import stub.host.Host;
import stub.host.WscpStore;

/** The older version's login, number manager page, apply, bind, cancel, settings and contact prompt. */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest {
	private static final String MAIN = Host.LINE_NUMBER;
	private Host host;
	private AndroidApplication app;
	private NumberManagerView page;

	@Before
	public void setUp() throws Exception {
		host = Host.start();
		app = (AndroidApplication) host.app;
		// The old screens were written for phones whose AsyncTasks ran side by side: the login
		// task waits for the code SMS that the SMS observer's task reads.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		setStatic(UpdateViceTask.class, "task", null);
		setStatic(UpdateViceTask.class, "haveVice", 0);
		UpdateViceTask.isFinish = true;
		UpdateViceTask.insertTime = UpdateViceTask.smsCodeTime = 0;
		MNCMClient.m_nSubID = 0;
		MNCMClient.m_sHomeMSISDN = "";
		ViceManagerSMSProvider.request = 0;
		LoginActivity.instance = null;
		ActivityBase.listActivity.clear();
		ActivityBase.freeActivity.clear();
		// the service the application starts; its SMS observer picks up the codes from 12583
		Robolectric.buildService(NotificitionService.class).create();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

	private static String dialogText(int id) { return ((TextView) dialog().findViewById(id)).getText().toString(); }

	private static TextSmsParams lastSms() { return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(); }

	/** The old main screen's number manager page, on a screen of the old generation. */
	private ActivityBase numberManager() {
		ActivityBase a = Robolectric.buildActivity(ActivityBase.class).setup().get();
		page = new NumberManagerView(a, null, new android.os.Handler());
		a.setContentView(page);
		return a;
	}

	/** An SMS the phone receives, as the telephony provider stores it. */
	private void incomingSms(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		v.put("read", 0);
		v.put("type", 1);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	private void localVice(String number, String name, String callingId) {
		ViceNumberInfo v = new ViceNumberInfo();
		v.Number = number;
		v.NickName = name;
		v.CallingID = callingId;
		v.Status = true;
		ViceNumberProvider.updateViceNumbers(app, new ArrayList<>(List.of(v)));
	}

	/** Status (1 on) of a vice number in the companion app's provider. */
	private int wscpStatus(String vice) {
		Cursor c = app.getContentResolver().query(WSCP.WSCPConstant.CONTENT_URI_TBL_MSISDN,
				new String[] { "SecMSISDN", "Status" }, "SubscriberID=? HomeMSISDN=? ",
				new String[] { String.valueOf(MNCMClient.m_nSubID), MAIN }, null);
		int status = -1;
		while (c.moveToNext()) {
			if (vice.equals(c.getString(0))) status = c.getInt(1);
		}
		c.close();
		return status;
	}

	private List<String> localNumbers() {
		return ViceNumberProvider.getNumbers(app, false).stream().map(v -> v.Number).collect(Collectors.toList());
	}

	/** The old launcher logs in by IMSI; the companion app sends a code by SMS, the login reads the vice rows. */
	@Test
	public void oldLoginByImsiWithSmsCode() {
		WscpStore.addSim(Host.IMSI, MAIN);
		WscpStore.addVice(MAIN, "13900000001", "工作", "1", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(Host.waitUntil(() -> UpdateViceTask.isFinish && app.isUpdateViceFinish(), 25000));
		assertTrue(app.getLoginState() > 0);
		assertTrue(localNumbers().contains("13900000001"));

		assertTrue(Host.waitUntil(() -> login.findViewById(R.id.layout_login).isShown(), 3000));
		login.findViewById(R.id.btn_gotomain).performClick();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("logined", false));
	}

	/** An IMSI the operator does not know gets no code and no login. */
	@Test
	public void unknownImsiIsNotLoggedIn() {
		Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(Host.waitUntil(() -> UpdateViceTask.isFinish && app.isUpdateViceFinish(), 10000));
		assertEquals(-100000, app.getLoginState());
		assertFalse(localNumbers().contains("13900000001"));
	}

	/** The number manager page updates the vice numbers, switches one on and opens the renaming. */
	@Test
	public void oldNumberManagerPage() {
		WscpStore.addSim(Host.IMSI, MAIN);
		WscpStore.addVice(MAIN, "13900000001", "工作", "1", true);
		WscpStore.addVice(MAIN, "13900000002", "生活", "2", false);
		SIMSUtil.saveIMSI(app, Host.IMSI);
		ActivityBase a = numberManager();
		page.findViewById(R.id.item4).performClick();
		TextView second = page.findViewById(R.id.viceListView_number2);
		assertTrue(Host.waitUntil(() -> "13900000002".equals(second.getText().toString()), 25000));
		assertEquals("生活", ((TextView) page.findViewById(R.id.viceListView_NickName2)).getText().toString());

		page.findViewById(R.id.viceListView_item_switch2).performClick();
		assertTrue(Host.waitUntil(() -> wscpStatus("13900000002") == 1, 5000));
		Host.settle(200);
		for (ViceNumberInfo v : ViceNumberProvider.getNumbers(app, false)) {
			if ("13900000002".equals(v.Number)) assertTrue(v.Status);
		}

		page.findViewById(R.id.function15).performClick();
		ActivityNumberName names = Robolectric.buildActivity(ActivityNumberName.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		ListView list = names.findViewById(R.id.viceNumberListView);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent rename = shadowOf(names).getNextStartedActivity();
		assertEquals(ActivityModifyViceNumName.class.getName(), rename.getComponent().getClassName());
		assertEquals("13900000001", ((ViceNumberInfo) rename.getSerializableExtra("viceNumber")).Number);
	}

	/** The free apply from the number manager page: numbers from the gateway, one chosen and bound. */
	@Test
	public void oldApplyThroughEcop() {
		host.ecopGateway.addNumbers("13700000001", "13700000002", "13700000003", "13700000004");
		SettingUtil.saveMainNumber(app, MAIN);
		ActivityBase a = numberManager();
		page.findViewById(R.id.function5).performClick();
		ActivityChooseViceNumber c = Robolectric.buildActivity(ActivityChooseViceNumber.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = c.findViewById(R.id.lv_number);
		assertTrue(Host.waitUntil(() -> lv.getAdapter().getCount() == 3 && "13700000001".equals(lv.getAdapter().getItem(0)), 10000));
		shadowOf(lv).performItemClick(1);
		assertEquals("您将申请13700000002为副号", dialogText(R.id.two_btn_pop_info));
		dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitUntil(() -> !host.ecopGateway.vices(MAIN).isEmpty(), 10000));
		assertEquals("13700000002", host.ecopGateway.vices(MAIN).get(0).number);
		assertTrue(Host.waitUntil(() -> dialogText(R.id.tv_deleted_info).contains("成功提交申请"), 3000));
		EcopGateway.Request bind = host.ecopGateway.requests().get(1);
		assertEquals("bindsbrthxfh.do", bind.path);
		assertEquals("999", bind.params.get("randomCode"));
	}

	/** With the gateway out of reach the apply goes by SMS to 10086 and opens that conversation. */
	@Test
	public void gatewayOutOfReachAppliesBySms() {
		System.setProperty("ecop.url", "http://127.0.0.1:1/trymecop/");
		SettingUtil.saveMainNumber(app, MAIN);
		ActivityBase a = numberManager();
		page.findViewById(R.id.function5).performClick();
		ActivityChooseViceNumber c = Robolectric.buildActivity(ActivityChooseViceNumber.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(Host.waitUntil(() -> dialog() != null && dialog().findViewById(R.id.two_btn_pop_info) != null, 10000));
		dialog().findViewById(R.id.btn_right).performClick();
		assertEquals("10086", lastSms().getDestinationAddress());
		assertEquals("BLDHTF", lastSms().getText());
		dialog().findViewById(R.id.btn_confirm).performClick();
		Intent conversation = shadowOf(c).getNextStartedActivity();
		assertEquals(ActivityConversationShow.class.getName(), conversation.getComponent().getClassName());
	}

	/** The apply by SMS: the operator's reply in the inbox lists the numbers, a row is chosen by its index. */
	@Test
	public void oldApplyBySmsReadsTheReply() {
		ActivityContactDetail d = Robolectric.buildActivity(ActivityContactDetail.class).setup().get();
		d.findViewById(R.id.btn_getvice).performClick();
		assertEquals("4", lastSms().getText());
		Host.settle(300);
		incomingSms("10086", "尊敬的客户，请回复序号选择以下可用副号：1.13700000001；2.13700000002；3.13700000003；中国移动");
		ListView lv = d.findViewById(R.id.lv_number);
		assertTrue(Host.waitUntil(() -> lv.getAdapter().getCount() == 3, 8000));
		assertEquals("13700000002", lv.getAdapter().getItem(1));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_apply_vice).performClick();
		assertEquals("10086", lastSms().getDestinationAddress());
		assertEquals("2", lastSms().getText());

		d.findViewById(R.id.btn_getvice).performClick();
		Host.settle(300);
		incomingSms("10086", "您当前多号通业务副号数量已达到3个限制，不能再添加。");
		String full = app.getString(R.string.choosenumber_notice_FULL_TEXT);
		assertTrue(Host.waitUntil(() -> full.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	/** Binding a phone of one's own: the gateway sends a code to that phone, the code typed in binds it. */
	@Test
	public void oldBindThroughEcop() {
		SettingUtil.saveMainNumber(app, MAIN);
		ActivityBase a = numberManager();
		page.findViewById(R.id.function17).performClick();
		ActivityBindingNumber b = Robolectric.buildActivity(ActivityBindingNumber.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) b.findViewById(R.id.etNumber)).setText("13600000001");
		b.findViewById(R.id.btn_binding).performClick();
		assertTrue(Host.waitUntil(() -> !host.ecopGateway.codeSms().isEmpty() && dialog() != null
				&& dialog().findViewById(R.id.et_code) != null, 10000));
		((EditText) dialog().findViewById(R.id.et_code)).setText(host.ecopGateway.codeSms().get(0).code);
		dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(Host.waitUntil(() -> !host.ecopGateway.vices(MAIN).isEmpty(), 10000));
		assertEquals("entity", host.ecopGateway.vices(MAIN).get(0).type);
		assertTrue(Host.waitUntil(() -> "绑定13600000001成功，请在24小时手动更新副号".equals(dialogText(R.id.tv_deleted_info)), 3000));
	}

	/** Cancelling a vice number through the gateway marks it cancelling on the phone. */
	@Test
	public void oldCancelThroughEcop() throws Exception {
		SettingUtil.saveMainNumber(app, MAIN);
		host.ecopGateway.addVice(MAIN, "13900000001", "virtual");
		localVice("13900000001", "工作", "1");
		ActivityBase a = numberManager();
		page.findViewById(R.id.function3).performClick();
		ActivityCancleViceNumber c = Robolectric.buildActivity(ActivityCancleViceNumber.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = c.findViewById(R.id.cancle_viceNumber_ListView);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_cancle_vice).performClick();
		Host.settle(100);
		Field popup = ActivityCancleViceNumber.class.getDeclaredField("popWindow");
		popup.setAccessible(true);
		Field window = MenuPopupWindow.class.getDeclaredField("menuPopUp");
		window.setAccessible(true);
		((PopupWindow) window.get(popup.get(c))).getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(Host.waitUntil(() -> host.ecopGateway.vices(MAIN).isEmpty(), 10000));
		assertEquals("cancelsbrthxfh.do", host.ecopGateway.requests().get(0).path);
		assertTrue(Host.waitUntil(() -> dialog() != null && dialogText(R.id.tv_deleted_info).contains("取消后将无法找回"), 3000));
		for (ViceNumberInfo v : ViceNumberProvider.getViceNumbers(app, -2)) {
			if ("13900000001".equals(v.Number)) assertEquals("0", v.bussinessStatus);
		}
	}

	/** The old settings: the default number and the default page. */
	@Test
	public void oldSettings() {
		localVice("13900000001", "工作", "1");
		ActivityNumberManagerSetting s = Robolectric.buildActivity(ActivityNumberManagerSetting.class).setup().get();
		shadowOf((ListView) s.findViewById(R.id.munberMgr_VersionList)).performItemClick(2); // 关于
		assertEquals("当前版本：1.0", dialogText(R.id.tv_deleted_info));
		shadowOf((ListView) s.findViewById(R.id.munberMgr_SettingList)).performItemClick(0);
		ActivityNumberMangerSettingNumber n = Robolectric.buildActivity(ActivityNumberMangerSettingNumber.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		ListView numbers = n.findViewById(R.id.munberMgr_SettingNumberList);
		for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
			android.view.View row = numbers.getAdapter().getView(i, null, numbers);
			if ("13900000001".equals(((TextView) row.findViewById(R.id.numberMgr_settingNumberNumber)).getText().toString())) {
				row.findViewById(R.id.numberMgr_settingNumberImage).performClick();
			}
		}
		assertEquals("13900000001", SettingUtil.getSavedDefaultNumber(app));

		shadowOf((ListView) s.findViewById(R.id.munberMgr_SettingList)).performItemClick(1);
		ActivityNumMgrSettingDisplay d = Robolectric.buildActivity(ActivityNumMgrSettingDisplay.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		d.findViewById(R.id.layout_display_defaultPage).performClick();
		Intent pickPage = shadowOf(d).getNextStartedActivityForResult().intent;
		ActivityNumMgrSettingDefaultPage p = Robolectric.buildActivity(ActivityNumMgrSettingDefaultPage.class, pickPage).setup().get();
		ListView pages = p.findViewById(R.id.munberMgr_SettingDefaultPageList);
		pages.getAdapter().getView(2, null, pages).findViewById(R.id.defaultPage_cb).performClick();
		p.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(d).receiveResult(pickPage, shadowOf(p).getResultCode(), null);
		assertEquals("信息页面", ((TextView) d.findViewById(R.id.numberMgr_display_defaultPage_name)).getText().toString());
	}

	/** A contact added while the app is in the background is offered for a vice number's group. */
	@Test
	public void contactAddedPrompt() {
		localVice("13900000001", "工作", "1");
		ContactAddService service = Robolectric.buildService(ContactAddService.class).create().get();
		Host.settle(300);
		ContentValues v = new ContentValues();
		v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long raw = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v).getLastPathSegment());
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13512345678");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
		Host.settle(300);
		Intent prompt = shadowOf(service).getNextStartedActivity();
		assertNotNull(prompt);
		assertEquals(ContactAddActivity.class.getName(), prompt.getComponent().getClassName());
		ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, prompt).setup().get();
		assertEquals("工作： 13900000001", ((TextView) add.findViewById(R.id.fh1)).getText().toString());
		add.findViewById(R.id.fh1).performClick();
		add.findViewById(R.id.ok).performClick();
		assertEquals("工作", ContactGroupProvider.getContactInWhichGroup((int) raw));
	}
}
