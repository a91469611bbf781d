package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.telephony.MSimTelephonyManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.gaotongMtkSpreadDoubleSim.GaotongMtkSpreadDoubleSimSDK;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.login.fragment.Fragment3;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.vice.UpdateViceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stub.appserver.AppServer;
import stub.host.Host;
import stub.version.VersionServer;

/** Jobs 6-19 and 44-47 of the number manager tab, each from the start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class NumberManagerJobsTest {
	static final String MAIN = Host.LINE_NUMBER, V1 = "13511110001", V2 = "13511110002", V3 = "13511110003";
	Host host;
	AppServer server;
	ActivityMain main;
	ActivityCheckPhoneNumber check;
	ActivityBindingEntity bind;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		Fragment3.USER_CHECK = true;
		host = Host.start();
		server = host.appServer;
	}

	@After
	public void tearDown() throws Exception {
		// the 60-second countdowns of the code screens run on timer threads that would outlive the test
		if (check != null && check.timer != null) check.timer.cancel();
		if (bind != null && bind.timer != null) bind.timer.cancel();
		host.stop();
		// the dual-SIM probe keeps what it found for the process: the next test's phone has one card
		Field probe = GaotongMtkSpreadDoubleSimSDK.class.getDeclaredField("doubleInfo");
		probe.setAccessible(true);
		probe.set(null, null);
	}

	/** The activity the last screen started, as Android would start it. */
	<T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(host.app).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		Host.settle(300);
		return a;
	}

	/** Logs in from the start (guide's last page, the main number's dynamic password) and opens the number manager tab. */
	ActivityNumberManager login() {
		UserGuideActivity guide = (UserGuideActivity) host.launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		Host.settle(200);
		guide.findViewById(R.id.btn_gotomain).performClick();
		check = next(ActivityCheckPhoneNumber.class);
		((EditText) check.findViewById(R.id.editViceName)).setText(MAIN);
		check.findViewById(R.id.yes_btn).performClick();
		assertTrue(Host.waitUntil(() -> server.lastSmsCode(MAIN) != null, 5000));
		((EditText) check.findViewById(R.id.intput_check_number)).setText(server.lastSmsCode(MAIN));
		check.findViewById(R.id.next_btn).performClick();
		assertTrue(Host.waitUntil(() -> check.isFinishing(), 5000));
		Intent i = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), i.getComponent().getClassName());
		// the TabHost starts the tab's screen inside ActivityMain.onCreate, before anything else runs
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, i).create();
		main = c.get();
		ActivityNumberManager nm = tab();
		c.start().postCreate(null).resume().visible();
		assertTrue(Host.waitUntil(() -> UpdateViceInfo.isFinish, 5000));
		// the report of that sync, for a changed list, comes with ACTION_UPDATE_VICE, which rebuilds this screen's views
		StartJobsTest.syncReported(host);
		return nm;
	}

	/** Logs in and waits for the number manager to show the details of its first vice number. */
	ActivityNumberManager loginWithDetails() {
		ActivityNumberManager nm = login();
		assertTrue(Host.waitUntil(() -> !"".equals(text(nm, R.id.tvViceTimeState)) && text(nm, R.id.tvViceTimeState) != null, 5000));
		return nm;
	}

	/** The number manager's settings hub, through the slide menu. */
	ActivitySeting settings(ActivityNumberManager nm) {
		nm.findViewById(R.id.ibtn_slide).performClick();
		nm.findViewById(R.id.layoutSetting).performClick();
		return next(ActivitySeting.class);
	}

	/** The number manager tab that ActivityMain shows (Robolectric's TabHost keeps only the specs, so the host runs it). */
	ActivityNumberManager tab() {
		assertEquals(ActivityMain.TAB_NUMBER, main.getTabHost().getCurrentTabTag());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		return Robolectric.buildActivity(ActivityNumberManager.class, spec.getContentAsIntent()).setup().get();
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.isShown() && v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	/** Waits for a shown dialog whose texts contain the words, returns it. */
	static Dialog dialog(String words) {
		assertTrue("no dialog with " + words, Host.waitUntil(() -> showing(words) != null, 5000));
		return showing(words);
	}

	/** The latest shown dialog whose texts contain the words, or null. */
	static Dialog showing(String words) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(words)) found = d;
		return found;
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		Host.settle(100);
	}

	List<ViceNumberInfo> rows(int status) {
		return ViceNumberProvider.getViceNumbers(host.app, status);
	}

	// ---- vice numbers, their states and details, refresh ----

	@Test
	public void seeViceNumbersWithDetailsAndRefresh() {
		AppServer.Vice v = server.addVice(MAIN, V1);
		v.blockCalls = true;
		v.ontime = "0730";
		v.offtime = "2200";
		v.date = "1111100";
		ActivityNumberManager nm = login();
		assertEquals(V1, text(nm, R.id.txt_number));
		assertTrue(shown(nm, R.id.layout_normal_vice));
		// a number the server holds now comes with the refresh
		server.addVice(MAIN, V2).power = false;
		nm.findViewById(R.id.textupdate).performClick();
		assertTrue(Host.waitUntil(() -> ((ListView) nm.findViewById(R.id.listview_vice)).getCount() == 2, 5000));
		// the refresh is done: the list was rebuilt and the first number's details asked again
		assertTrue(Host.waitUntil(() -> "副号更新成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Host.settle(300);
		assertTrue(Host.waitUntil(() -> "07:30-22:00".equals(text(nm, R.id.tvViceTimeState)), 5000));
		assertEquals(nm.getString(R.string.vice_opened), text(nm, R.id.tvViceState));
		assertEquals(nm.getString(R.string.vice_used), text(nm, R.id.tvViceCallState));
		assertEquals(nm.getString(R.string.vice_notuse), text(nm, R.id.tvViceSmsState));
		ListView list = nm.findViewById(R.id.listview_vice);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(Host.waitUntil(() -> nm.getString(R.string.vice_closed).equals(text(nm, R.id.tvViceState)), 5000));
		assertEquals(V2, text(nm, R.id.txt_number));
		assertEquals("未开启", text(nm, R.id.tvViceTimeState));
		// what the states mean
		nm.findViewById(R.id.clickme).performClick();
		assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());
		// the menu key's only item leaves the app
		nm.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView menu = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_gridview);
		Host.settle(100);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		click(dialog(nm.getString(R.string.exit_app)), R.id.buttonConfirm);
		assertTrue(nm.isFinishing());
		assertTrue(UserGuideActivity.instance.isFinishing());
	}

	// ---- how to get a vice number ----

	@Test
	public void chooseHowToGetAViceNumber() {
		ActivityNumberManager nm = login();
		nm.findViewById(R.id.existing_number).performClick();
		ActivityOldUsers old = next(ActivityOldUsers.class);
		old.findViewById(R.id.entity_number).performClick();
		next(ActivityBindingEntity.class);
		old.findViewById(R.id.virtual_number).performClick();
		next(ActivityFreeExperience.class);
		nm.findViewById(R.id.operation_info).performClick();
		next(ActivityOperationInfo.class);
	}

	@Test
	public void numberCheckAsAndroidStartsIt() {
		login();
		// (the guide's apply button that would open it is never wired up)
		Intent i = new Intent(host.app, ActivityNumberCheck.class).putExtra("from", "login");
		ActivityNumberCheck numberCheck = Robolectric.buildActivity(ActivityNumberCheck.class, i).setup().get();
		numberCheck.findViewById(R.id.entity_number).performClick();
		assertEquals("login", next(ActivityBindingEntity.class).getIntent().getStringExtra("from"));
		numberCheck.findViewById(R.id.existing_number).performClick();
		next(ActivityOldUsers.class);
		// from the start the apply screen is "apply": its SMS way ends in the conversation with 12583
		server.stop();
		numberCheck.findViewById(R.id.virtual_number).performClick();
		ActivityFreeExperience fe = next(ActivityFreeExperience.class);
		assertEquals("apply", fe.getIntent().getStringExtra("from"));
		click(dialog("发短信给12583也能办"), R.id.buttonConfirm);
		click(dialog("已为您发送办理短信到12583"), R.id.btn_confirm);
		assertTrue(fe.isFinishing());
		Intent conv = shadowOf(host.app).getNextStartedActivity();
		assertEquals(1, conv.getIntExtra("index", 0));
	}

	// ---- apply for a virtual vice number ----

	ActivityFreeExperience candidates(ActivityNumberManager nm) {
		nm.findViewById(R.id.virtual_number).performClick();
		ActivityFreeExperience fe = next(ActivityFreeExperience.class);
		ListView lv = fe.findViewById(R.id.lv_number);
		assertTrue(Host.waitUntil(() -> lv.getCount() == 3 && lv.getChildCount() == 3, 5000));
		return fe;
	}

	@Test
	public void applyForAVirtualViceNumber() {
		server.addToPool("北京", V1, V2, V3, "13511110004");
		ActivityNumberManager nm = login();
		ActivityFreeExperience fe = candidates(nm);
		assertEquals("北京", text(fe, R.id.location_name));
		assertTrue(text(fe, R.id.check_number), text(fe, R.id.check_number).startsWith("9'"));
		ListView lv = fe.findViewById(R.id.lv_number);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		fe.findViewById(R.id.confirm_apply).performClick();
		click(dialog("确定申请" + V2 + "为副号"), R.id.buttonConfirm);
		dialog("申请提交成功");
		assertEquals(V2, server.subscriber(MAIN).vices.get(0).subphone);
		assertEquals(V2, rows(2).get(0).Number);
		// the number manager shows the row as applying
		assertTrue(Host.waitUntil(() -> shown(nm, R.id.layout_vice_dealing), 5000));
		assertEquals(V2, text(nm, R.id.txt_number_dealing));
		assertEquals(nm.getString(R.string.vice_dealing), text(nm, R.id.tv_dealing_state));
	}

	@Test
	public void candidatesAreHeldTenMinutesThenExpire() {
		server.addToPool("北京", V1, V2, V3);
		ActivityNumberManager nm = login();
		candidates(nm).finish();
		// within the hold the same numbers come back without the server
		server.stop();
		ActivityFreeExperience again = candidates(nm);
		assertEquals(V3, ((TextView) ((ListView) again.findViewById(R.id.lv_number)).getChildAt(2).findViewById(R.id.tvNumber)).getText());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		Dialog expired = dialog("当前号码已过期");
		assertEquals("0:00", text(again, R.id.check_number));
		click(expired, R.id.buttonConfirm);
		// a new set is asked for: the server is down, so the SMS way is offered
		dialog("发短信给12583也能办");
	}

	@Test
	public void aNewSetAfterATakenNumberIsHeldItsOwnTenMinutes() {
		server.addToPool("北京", V1, V2, V3, "13511110004");
		ActivityNumberManager nm = login();
		ActivityFreeExperience fe = candidates(nm);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		// meanwhile another phone takes the second number
		GlobalDHTSDK.subphoneVirApply(GlobalDHTSDK.userAutoRegister("13900000009", "460001234500009", "861234567890009", "x").authcode, V2);
		ListView lv = fe.findViewById(R.id.lv_number);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		fe.findViewById(R.id.confirm_apply).performClick();
		click(dialog("确定申请" + V2 + "为副号"), R.id.buttonConfirm);
		click(dialog("该号码已被占用"), R.id.btn_confirm);
		assertTrue(Host.waitUntil(() -> GuideProvider.getNormalViceInfo(host.app).contains("13511110004"), 5000));
		// the first set's ten minutes are over, not the new set's
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		Host.settle(300);
		assertTrue(showing("当前号码已过期") == null);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		dialog("当前号码已过期");
	}

	@Test
	public void limitsOfThreeViceNumbers() {
		server.addVice(MAIN, V1);
		server.addVice(MAIN, V2);
		ActivityNumberManager nm = login();
		// the server holds a third number the phone doesn't show yet: its answer is shown, the screen closes
		server.addVice(MAIN, V3);
		nm.findViewById(R.id.layoutAddVice).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.requestNewVice);
		ActivityFreeExperience fe = next(ActivityFreeExperience.class);
		click(dialog("最多可拥有3个副号"), R.id.btn_confirm);
		assertTrue(fe.isFinishing());
		// three numbers on the phone: no more applying
		nm.findViewById(R.id.textupdate).performClick();
		assertTrue(Host.waitUntil(() -> ((ListView) nm.findViewById(R.id.listview_vice)).getCount() == 3, 5000));
		nm.findViewById(R.id.layoutAddVice).performClick();
		dialog(nm.getString(R.string.choosenumber_notice_FULL_TEXT));
		assertTrue(shadowOf(host.app).getNextStartedActivity() == null);
	}

	// ---- apply by SMS when the server path fails ----

	@Test
	public void applyBySmsWhenTheServerFails() {
		ActivityNumberManager nm = login();
		server.stop();
		nm.findViewById(R.id.virtual_number).performClick();
		ActivityFreeExperience fe = next(ActivityFreeExperience.class);
		click(dialog("发短信给12583也能办"), R.id.buttonConfirm);
		assertEquals("12583", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("KTYKDH", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(1, count(host.app.getContentResolver(), Uri.parse("content://sms/sent")));
		click(dialog("已为您发送办理短信到12583"), R.id.btn_confirm);
		assertTrue(fe.isFinishing());
		// the conversation with 12583 opens
		Intent conv = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ActivityShowMessage.class.getName(), conv.getComponent().getClassName());
	}

	// ---- numbers from another area by shaking ----

	@Test
	public void shakeForANumberFromAnotherArea() {
		shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityNumberManager nm = login();
		nm.findViewById(R.id.virtual_number).performClick();
		ActivityFreeExperience local = next(ActivityFreeExperience.class);
		assertTrue(Host.waitUntil(local::isFinishing, 5000));
		NoFuhao shake = next(NoFuhao.class);
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// a phone lying still does nothing
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
		assertTrue(shadowOf(host.app).getNextStartedActivity() == null);
		// a shake while no other area has numbers either: the server's answer, then back to the main screen
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {18, 3, 9.8f}).build());
		assertEquals(500, shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		ActivityFreeExperience none = next(ActivityFreeExperience.class);
		click(dialog("暂无可用号码"), R.id.btn_confirm);
		assertTrue(none.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// another shake once Shanghai has numbers
		server.addToPool("上海", V1, V2);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3, -16, 9.8f}).build());
		ActivityFreeExperience other = next(ActivityFreeExperience.class);
		ListView lv = other.findViewById(R.id.lv_number);
		assertTrue(Host.waitUntil(() -> lv.getCount() == 2, 5000));
		assertEquals("上海", text(other, R.id.location_name));
	}

	// ---- bind a physical SIM number ----

	@Test
	public void bindAPhysicalSimNumber() {
		ActivityNumberManager nm = login();
		nm.findViewById(R.id.entity_number).performClick();
		bind = next(ActivityBindingEntity.class);
		((EditText) bind.findViewById(R.id.etNumber)).setText(V1);
		bind.findViewById(R.id.security_code_btn).performClick();
		assertTrue(Host.waitUntil(() -> server.lastSmsCode(V1) != null, 5000));
		assertTrue(Host.waitUntil(() -> bind.findViewById(R.id.btn_ok).isEnabled(), 5000));
		((EditText) bind.findViewById(R.id.security_number)).setText(server.lastSmsCode(V1));
		bind.findViewById(R.id.btn_ok).performClick();
		dialog("申请提交成功");
		assertEquals(V1, server.subscriber(MAIN).vices.get(0).subphone);
		assertEquals(V1, rows(2).get(0).Number);
		assertTrue(Host.waitUntil(() -> V1.equals(text(nm, R.id.txt_number_dealing)), 5000));
	}

	@Test
	public void bindingRulesAndTheSmsWay() {
		ActivityNumberManager nm = login();
		nm.findViewById(R.id.entity_number).performClick();
		bind = next(ActivityBindingEntity.class);
		EditText number = bind.findViewById(R.id.etNumber);
		number.setText(MAIN);
		bind.findViewById(R.id.security_code_btn).performClick();
		assertEquals("您不能将本机号码绑定为副号!", ShadowToast.getTextOfLatestToast());
		// a wrong code is refused by the server and shown
		number.setText(V1);
		bind.findViewById(R.id.security_code_btn).performClick();
		assertTrue(Host.waitUntil(() -> server.lastSmsCode(V1) != null, 5000));
		((EditText) bind.findViewById(R.id.security_number)).setText("000000".equals(server.lastSmsCode(V1)) ? "111111" : "000000");
		bind.findViewById(R.id.btn_ok).performClick();
		click(dialog("验证码错误"), R.id.btn_confirm);
		assertTrue(rows(-2).isEmpty());
		// no answer from the server: the SMS way
		server.stop();
		number.setText(V2);
		bind.findViewById(R.id.security_code_btn).performClick();
		click(dialog(bind.getString(R.string.bind_by_sms)), R.id.buttonConfirm);
		assertEquals("KT" + V2, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("12583", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		dialog("将在24小时内生效");
	}

	// ---- re-apply after a failed application ----

	@Test
	public void reapplyAfterAFailedApplication() {
		ActivityNumberManager nm = login();
		// an application in progress (as applying leaves it), then 12583 answers that it failed
		ViceNumberProvider.insertDeailingViceNumber(host.app, V1);
		sms("12583", "【副号办理失败】您申请的副号" + V1 + "办理失败，请重新申请。");
		((AndroidApplication) host.app).getSmsContentObserver().onChange(false);
		assertTrue(Host.waitUntil(() -> shown(nm, R.id.layout_vice_fail), 5000));
		assertEquals(V1, text(nm, R.id.txt_number_fail));
		nm.findViewById(R.id.btn_reApply).performClick();
		assertTrue(rows(-2).isEmpty());
		assertTrue(shown(nm, R.id.virtual_number));
		click(ShadowDialog.getLatestDialog(), R.id.requestNewVice);
		next(ActivityFreeExperience.class);
	}

	// ---- jobs 13, 14: switch on/off, block calls and SMS ----

	@Test
	public void switchAViceNumberOffAndOn() {
		AppServer.Vice v = server.addVice(MAIN, V1);
		v.blockCalls = true;
		ActivityNumberManager nm = loginWithDetails();
		assertEquals(nm.getString(R.string.vice_used), text(nm, R.id.tvViceCallState));
		nm.findViewById(R.id.sbViceSwitch).performClick();
		assertTrue(Host.waitUntil(() -> nm.getString(R.string.vice_closed).equals(text(nm, R.id.tvViceState)), 5000));
		assertFalse(v.power);
		assertEquals("关机成功", ShadowToast.getTextOfLatestToast());
		// switched off, the number takes no calls anyway: the block shows as off
		assertEquals(nm.getString(R.string.vice_notuse), text(nm, R.id.tvViceCallState));
		nm.findViewById(R.id.sbViceSwitch).performClick();
		assertTrue(Host.waitUntil(() -> v.power, 5000));
		assertTrue(Host.waitUntil(() -> nm.getString(R.string.vice_opened).equals(text(nm, R.id.tvViceState)), 5000));
		// no answer from the server: the switch goes back
		server.stop();
		nm.findViewById(R.id.sbViceSwitch).performClick();
		assertTrue(Host.waitUntil(() -> "关机失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(nm.findViewById(R.id.sbViceSwitch).isSelected());
	}

	@Test
	public void switchOfTheShownSecondNumberBeforeItsDetails() {
		AppServer.Vice v1 = server.addVice(MAIN, V1);
		AppServer.Vice v2 = server.addVice(MAIN, V2);
		v1.power = v2.power = false;
		login();
		SettingUtil.saveShowViceNumber(host.app, V2);
		// the screen built again shows the second number from local data, with no details asked yet
		ActivityNumberManager nm = tab();
		assertEquals(V2, text(nm, R.id.txt_number));
		nm.findViewById(R.id.sbViceSwitch).performClick();
		assertTrue(Host.waitUntil(() -> "开机成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(v2.power);
		assertFalse(v1.power);
	}

	@Test
	public void detailsWithoutAStoredAuthCode() {
		server.addVice(MAIN, V1);
		server.addVice(MAIN, V2).power = false;
		ActivityNumberManager nm = loginWithDetails();
		SettingUtil.saveAuthCode(host.app, null);
		ListView list = nm.findViewById(R.id.listview_vice);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// a new auth code is registered and the second number's details asked with it
		assertTrue(Host.waitUntil(() -> nm.getString(R.string.vice_closed).equals(text(nm, R.id.tvViceState)), 5000));
		assertEquals(server.subscriber(MAIN).authcode, SettingUtil.getAuthCode(host.app));
	}

	@Test
	public void switchOffWithoutAStoredAuthCode() {
		AppServer.Vice v = server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		SettingUtil.saveAuthCode(host.app, null);
		nm.findViewById(R.id.sbViceSwitch).performClick();
		// a new auth code is registered and the request sent again with it
		assertTrue(Host.waitUntil(() -> "关机成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(v.power);
		assertEquals(server.subscriber(MAIN).authcode, SettingUtil.getAuthCode(host.app));
		// a stored code the server no longer knows takes the same way, as often as it happens
		for (boolean on : new boolean[] { true, false, true, false }) {
			SettingUtil.saveAuthCode(host.app, "stale");
			nm.findViewById(R.id.sbViceSwitch).performClick();
			assertTrue(Host.waitUntil(() -> v.power == on, 5000));
		}
	}

	@Test
	public void blockCallsAndSms() {
		AppServer.Vice v = server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		nm.findViewById(R.id.sb_callSwitch).performClick();
		click(dialog("确认开启 不接电话 功能？"), R.id.buttonConfirm);
		assertTrue(Host.waitUntil(() -> v.blockCalls, 5000));
		assertEquals(nm.getString(R.string.vice_used), text(nm, R.id.tvViceCallState));
		// giving up leaves the server and the switch as they were
		nm.findViewById(R.id.sb_smsSwitch).performClick();
		click(dialog("确认开启 不收短信 功能？"), R.id.buttonCancel);
		assertFalse(nm.findViewById(R.id.sb_smsSwitch).isSelected());
		nm.findViewById(R.id.sb_smsSwitch).performClick();
		click(dialog("确认开启 不收短信 功能？"), R.id.buttonConfirm);
		assertTrue(Host.waitUntil(() -> v.blockSms, 5000));
		assertTrue(Host.waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(nm.getString(R.string.vice_used), text(nm, R.id.tvViceSmsState));
	}

	@Test
	public void callBlockingWithoutAReplyGoesBack() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		server.stop();
		nm.findViewById(R.id.sb_callSwitch).performClick();
		click(dialog("确认开启 不接电话 功能？"), R.id.buttonConfirm);
		assertTrue(Host.waitUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(nm.findViewById(R.id.sb_callSwitch).isSelected());
	}

	// ---- timed on/off ----

	@Test
	public void timedOnOff() {
		AppServer.Vice v = server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		nm.findViewById(R.id.layoutViceTime).performClick();
		ActivityOnOffTimeSetting timing = next(ActivityOnOffTimeSetting.class);
		timing.findViewById(R.id.item_switch1).performClick();
		assertTrue(Host.waitUntil(() -> "0700".equals(v.ontime), 5000));
		assertEquals("2300", v.offtime);
		assertEquals("1111100", v.date);
		// Saturday too, switched on at 08:30
		timing.findViewById(R.id.day6).performClick();
		timing.findViewById(R.id.layout_open_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("08:30", text(timing, R.id.open_time_text));
		timing.findViewById(R.id.saveCycle).performClick();
		assertTrue(Host.waitUntil(() -> "0830".equals(v.ontime), 5000));
		assertEquals("1111110", v.date);
		assertEquals("0830;2300", GuideProvider.getFuhaoOpenOffTime1(host.app));
		assertTrue(Host.waitUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 5000));
		assertEquals(ActivityMain.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// switched off: the server forgets the times
		timing.findViewById(R.id.item_switch1).performClick();
		assertTrue(Host.waitUntil(() -> v.ontime == null, 5000));
	}

	// ---- jobs 16, 18: cancel and rename from "more" ----

	@Test
	public void cancelAViceNumber() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		nm.findViewById(R.id.newlayout_gengduo).performClick();
		ActivityMore more = next(ActivityMore.class);
		more.findViewById(R.id.canclefuhao).performClick();
		click(dialog("确定取消副号" + V1), R.id.buttonConfirm);
		click(dialog("稍后12583会将取消结果发送给您"), R.id.btn_confirm);
		assertTrue(more.isFinishing());
		assertTrue(server.subscriber(MAIN).vices.isEmpty());
		assertEquals(V1, rows(0).get(0).Number);
	}

	@Test
	public void cancelOfANumberTheServerNoLongerHolds() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		server.subscriber(MAIN).vices.clear();
		nm.findViewById(R.id.newlayout_gengduo).performClick();
		ActivityMore more = next(ActivityMore.class);
		more.findViewById(R.id.canclefuhao).performClick();
		click(dialog("确定取消副号" + V1), R.id.buttonConfirm);
		// the answer ends the waiting
		assertTrue(Host.waitUntil(() -> showing("正在取消副号") == null, 5000));
		assertEquals("1", rows(-2).get(0).bussinessStatus);
		// from settings the same answer offers to call 10086
		settings(nm).findViewById(R.id.cancel_fuhao).performClick();
		ActivityCancleFuhao cancel = next(ActivityCancleFuhao.class);
		cancel.findViewById(R.id.canclefuhao_fuhao1).performClick();
		click(dialog("确定要取消此副号"), R.id.buttonConfirm);
		click(dialog("该号码不是您的副号"), R.id.buttonConfirm);
		Intent call = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void renameAViceNumber() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		nm.findViewById(R.id.newlayout_gengduo).performClick();
		ActivityMore more = next(ActivityMore.class);
		more.findViewById(R.id.othername).performClick();
		ActivityModifyViceNumName rename = next(ActivityModifyViceNumName.class);
		assertEquals(V1, text(rename, R.id.textViceName));
		((EditText) rename.findViewById(R.id.editViceName)).setText("工作号");
		rename.findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.waitUntil(rename::isFinishing, 5000));
		assertEquals("工作号", server.subscriber(MAIN).vices.get(0).alias);
		assertEquals("工作号", rows(1).get(0).NickName);
		// the slide list of the number manager shows the new name; the details the rename asks again close
		// the slide when they arrive, so it is opened again if they came after the tap
		assertTrue(Host.waitUntil(() -> {
			if (!nm.findViewById(R.id.layout_hide).isShown()) nm.findViewById(R.id.ibtn_slide).performClick();
			return texts(nm.findViewById(R.id.listview_vice)).contains("工作号");
		}, 5000));
	}

	// ---- jobs 16, 17 from settings: cancel, then delete the cancelled number's calls and SMS ----

	@Test
	public void deleteACancelledNumbersCallsAndSms() {
		server.addVice(MAIN, V1);
		ContentResolver cr = host.app.getContentResolver();
		for (String n : new String[] {"12583113900001111", "13900002222"}) {
			ContentValues c = new ContentValues();
			c.put(CallLog.Calls.NUMBER, n);
			c.put(CallLog.Calls.DATE, System.currentTimeMillis());
			c.put(CallLog.Calls.TYPE, 1);
			cr.insert(CallLog.Calls.CONTENT_URI, c);
			sms(n, "hi");
		}
		ActivityNumberManager nm = loginWithDetails();
		ActivitySeting seting = settings(nm);
		seting.findViewById(R.id.cancel_fuhao).performClick();
		ActivityCancleFuhao cancel = next(ActivityCancleFuhao.class);
		assertEquals("通话记录:1条", text(cancel, R.id.fuhao1_call_num));
		assertEquals("信息:1条", text(cancel, R.id.fuhao1_msg_num));
		cancel.findViewById(R.id.canclefuhao_fuhao1).performClick();
		click(dialog("确定要取消此副号"), R.id.buttonConfirm);
		click(dialog("稍后12583会将取消结果发送给您"), R.id.btn_confirm);
		assertTrue(server.subscriber(MAIN).vices.isEmpty());
		assertTrue(shown(cancel, R.id.LinearLayout01));
		cancel.findViewById(R.id.btn_del_vice1).performClick();
		click(dialog("确定要删除该副号的通话、短信记录"), R.id.buttonConfirm);
		assertTrue(Host.waitUntil(() -> count(cr, CallLog.Calls.CONTENT_URI) == 1, 5000));
		assertTrue(Host.waitUntil(() -> count(cr, Uri.parse("content://sms")) == 1, 5000));
		assertTrue(ViceNumberProvider.getViceNumbers(host.app).isEmpty());
	}

	/** An SMS that arrives in the phone's inbox. */
	void sms(String from, String body) {
		ContentValues m = new ContentValues();
		m.put("address", from);
		m.put("body", body);
		m.put("date", System.currentTimeMillis());
		m.put("type", 1);
		m.put("read", 0);
		host.app.getContentResolver().insert(Uri.parse("content://sms/inbox"), m);
	}

	static int count(ContentResolver cr, Uri uri) {
		Cursor c = cr.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	// ---- call reminder and prompt switches ----

	/** Logs in with one vice number and opens the call reminder and prompt switches from the settings hub. */
	ActivityOnOff onOffScreen() {
		server.addVice(MAIN, V1);
		settings(loginWithDetails()).findViewById(R.id.function16).performClick();
		return next(ActivityOnOff.class);
	}

	@Test
	public void callReminderAndPromptSwitches() {
		ActivityOnOff onoff = onOffScreen();
		View reminder = onoff.findViewById(R.id.fuhao_callFramCtrl);
		assertTrue(reminder.isSelected());
		reminder.performClick();
		assertTrue(Host.waitUntil(() -> !SettingUtil.getfuhaoCallRemind(host.app), 5000));
		reminder.performClick();
		assertTrue(Host.waitUntil(() -> server.subscriber(MAIN).callReminder, 5000));
		assertTrue(Host.waitUntil(() -> SettingUtil.getfuhaoCallRemind(host.app), 5000));
		// the local prompts: the SMS popup switches at once, SMS notification asks first
		boolean popup = SettingUtil.getSmsWindow(host.app);
		onoff.findViewById(R.id.onoff_smsFramCtrl).performClick();
		assertEquals(!popup, SettingUtil.getSmsWindow(host.app));
		boolean notify = SettingUtil.getMessageReceive(host.app);
		onoff.findViewById(R.id.onoff_MessageCtrl).performClick();
		if (notify) click(dialog(onoff.getString(R.string.messageOff)), R.id.buttonConfirm);
		assertEquals(!notify, SettingUtil.getMessageReceive(host.app));
	}

	@Test
	public void callReminderWithoutAStoredAuthCode() {
		ActivityOnOff onoff = onOffScreen();
		SettingUtil.saveAuthCode(host.app, null);
		onoff.findViewById(R.id.fuhao_callFramCtrl).performClick();
		// saved once the request, sent again with a new auth code, is answered
		assertTrue(Host.waitUntil(() -> !SettingUtil.getfuhaoCallRemind(host.app), 5000));
		assertEquals(server.subscriber(MAIN).authcode, SettingUtil.getAuthCode(host.app));
	}

	@Test
	public void callReminderWithoutAReplyGoesBack() {
		ActivityOnOff onoff = onOffScreen();
		server.stop();
		View reminder = onoff.findViewById(R.id.fuhao_callFramCtrl);
		reminder.performClick();
		dialog("设置失败");
		assertTrue(reminder.isSelected());
		assertTrue(SettingUtil.getfuhaoCallRemind(host.app));
	}

	// ---- the settings hub ----

	@Test
	public void settingsHubMainNumberAndDualSim() throws Exception {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		ActivitySeting seting = settings(nm);
		assertEquals(MAIN, text(seting, R.id.weidenglu));
		seting.findViewById(R.id.main_number_switch).performClick();
		assertFalse(GuideProvider.getMainNumberState(host.app));
		seting.findViewById(R.id.function8).performClick();
		assertEquals("您的手机不是双卡双待手机！", ShadowToast.getTextOfLatestToast());
		// a second China Mobile card: choosing it wipes what belongs to the first and syncs again
		String imsi2 = "460021234567891";
		Shadow.<ShadowContextImpl>extract(seting.getBaseContext()).setSystemService("phone_msim",
				new MSimTelephonyManager(Host.IMEI, Host.IMSI, "861234567890124", imsi2));
		seting.findViewById(R.id.function8).performClick();
		Dialog sim = dialog(seting.getString(R.string.sim_card2));
		sim.findViewById(R.id.Linear_sim2).performClick();
		click(sim, R.id.queding);
		assertEquals(imsi2, SIMSUtil.getSavedIMSI(host.app));
		assertTrue(rows(-2).isEmpty());
		assertEquals("", SettingUtil.getAuthCode(host.app));
		click(dialog("请先验证您的手机号码"), R.id.buttonConfirm);
		next(ActivityCheckPhoneNumber.class);
		assertTrue(Host.waitUntil(() -> shown(nm, R.id.virtual_number), 5000));
	}

	@Test
	public void simChosenOnTheNumberScreenBeforeAnyRefresh() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		String imsi2 = "460021234567891";
		Shadow.<ShadowContextImpl>extract(nm.getBaseContext()).setSystemService("phone_msim",
				new MSimTelephonyManager(Host.IMEI, Host.IMSI, "861234567890124", imsi2));
		Utils.showDialog = true; // as the call list's "switch SIM card" tip leaves it
		nm.sendBroadcast(new Intent(ActivityNumberManager.ACTION_UPDATE_VICE));
		Dialog sim = dialog(nm.getString(R.string.sim_card2));
		sim.findViewById(R.id.Linear_sim2).performClick();
		click(sim, R.id.queding);
		assertEquals(imsi2, SIMSUtil.getSavedIMSI(host.app));
		assertTrue(rows(-2).isEmpty());
	}

	@Test
	public void tappingTheCheckedSimKeepsTheFirstCard() {
		server.addVice(MAIN, V1);
		ActivityNumberManager nm = loginWithDetails();
		ActivitySeting seting = settings(nm);
		Shadow.<ShadowContextImpl>extract(seting.getBaseContext()).setSystemService("phone_msim",
				new MSimTelephonyManager(Host.IMEI, Host.IMSI, "861234567890124", "460021234567891"));
		seting.findViewById(R.id.function8).performClick();
		Dialog sim = dialog(seting.getString(R.string.sim_card2));
		// the first card's box is the checked one: tapping it again must not leave no card chosen
		sim.findViewById(R.id.check_sim1).performClick();
		click(sim, R.id.queding);
		assertEquals(1, SettingUtil.getWhichSIM(host.app));
		assertEquals(Host.IMSI, SIMSUtil.getSavedIMSI(host.app));
		assertFalse(rows(-2).isEmpty());
	}

	// ---- help ----

	@Test
	public void help() {
		ActivityNumberManager nm = login();
		settings(nm).findViewById(R.id.function14).performClick();
		ActivityNewHelp help = next(ActivityNewHelp.class);
		ListView list = help.findViewById(R.id.listview);
		String[] answers = help.getResources().getStringArray(R.array.help_item_detail);
		assertFalse(texts(list).contains(answers[1]));
		list.getChildAt(1).findViewById(R.id.layoutName).performClick();
		assertTrue(Host.waitUntil(() -> texts(list).contains(answers[1]), 5000));
	}

	// ---- new version (both back-ends, forced update) ----

	ActivityAbout about(ActivityNumberManager nm) {
		settings(nm).findViewById(R.id.function7).performClick();
		return next(ActivityAbout.class);
	}

	@Test
	public void checkForANewVersion() {
		host.versionServer.release("numberportable", new VersionServer.Version(5, "2.1", "optional", "修复问题", "http://127.0.0.1/dht.apk", "x"));
		ActivityNumberManager nm = login();
		// checked silently at the start
		assertTrue(Host.waitUntil(() -> host.app.getSharedPreferences("setting", 0).getBoolean("newVersion", false), 5000));
		Map<String, String> asked = host.versionServer.requests().get(0);
		assertEquals("numberportable", asked.get("seriesCode"));
		assertEquals("1", asked.get("versionCode"));
		ActivityAbout about = about(nm);
		about.findViewById(R.id.about_checkVersion).performClick();
		click(dialog("多号通2.1版本"), R.id.buttonConfirm);
		Intent download = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/dht.apk", download.getDataString());
		assertTrue(about.isFinishing());
	}

	@Test
	public void versionOfTheAppServerAndForcedUpdate() {
		host.versionServer.addSeries("numberportable");
		server.latestVersion = "1.0";
		ActivityNumberManager nm = login();
		ActivityAbout about = about(nm);
		about.findViewById(R.id.about_checkVersion).performClick();
		assertTrue(Host.waitUntil(() -> "您现在使用的版本是最新的！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("1.0", server.versionRequests.get(server.versionRequests.size() - 1).get("version"));
		server.latestVersion = "2.0.0";
		server.forceBelow = "2.0.0";
		server.latestUrl = "http://127.0.0.1/dht2.apk";
		about.findViewById(R.id.about_checkVersion).performClick();
		Dialog forced = dialog("一卡多号2.0.0版本");
		assertEquals("退出", ((TextView) forced.findViewById(R.id.buttonCancel)).getText());
		// a forced update can't be put off: leaving the dialog ends the app
		forced.dismiss();
		Host.settle(100);
		assertTrue(about.isFinishing());
	}

	@Test
	public void checkWithoutNetworkSaysItFailed() {
		ActivityNumberManager nm = login();
		ActivityAbout about = about(nm);
		shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		about.findViewById(R.id.about_checkVersion).performClick();
		assertTrue(Host.waitUntil(() -> "版本检测失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	// ---- feedback ----

	@Test
	public void giveFeedback() {
		ActivityNumberManager nm = login();
		about(nm).findViewById(R.id.about_advice).performClick();
		ActivityGiveAdvice advice = next(ActivityGiveAdvice.class);
		advice.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		ViewGroup talk = advice.findViewById(R.id.advice_content);
		int said = talk.getChildCount();
		((EditText) advice.findViewById(R.id.et_send_msg)).setText("希望支持更多号码");
		advice.findViewById(R.id.tv_send).performClick();
		assertTrue(Host.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("希望支持更多号码", server.feedback.get(0).get("idea"));
		assertEquals(MAIN, server.feedback.get(0).get("contact"));
		// the message and the thanks join the talk
		assertEquals(said + 2, talk.getChildCount());
		assertTrue(texts(talk).contains("希望支持更多号码"));
		assertEquals("", text(advice, R.id.et_send_msg));
	}
}
