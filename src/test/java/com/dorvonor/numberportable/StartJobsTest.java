package com.dorvonor.numberportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.database.DBTableDescribe;
import com.dorvonor.numberportable.login.fragment.Fragment3;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.vice.UpdateViceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.appserver.AppServer;
import stub.host.Host;
import stub.version.VersionServer;

/** Jobs 1-5: SIM check, guide, login, main screen, vice sync; each from the launch of UserGuideActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	static final String VICE1 = "13911110001", VICE2 = "13911110002";
	Host host;

	@Before
	public void setUp() throws Exception {
		UpdateViceInfo.isFinish = true;
		UserGuideActivity.IS_FIRST_CHECK = true;
		Fragment3.USER_CHECK = true;
		for (String name : new String[] {"index1", "currentTabIndex"}) {
			Field f = ActivityMain.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, 0);
		}
		host = Host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ---------------------------------------------------------------- helpers

	/** a subscriber the server knows, with these vice numbers; returns its auth code */
	String serverUser(String... vices) {
		String auth = GlobalDHTSDK.userAutoRegister(Host.LINE_NUMBER, Host.IMSI, Host.IMEI, "numberportable").authcode;
		for (String v : vices) {
			AppServer.Vice vice = new AppServer.Vice();
			vice.subphone = v;
			host.appServer.subscriber(Host.LINE_NUMBER).vices.add(vice);
		}
		return auth;
	}

	/** the phone has run the app before with this SIM and is logged in */
	void loggedIn(String auth) {
		SIMSUtil.saveIMSI(host.app, Host.IMSI);
		SettingUtil.saveMainNumber(host.app, Host.LINE_NUMBER);
		SettingUtil.saveAuthCode(host.app, auth);
		VersionCodeUtil.saveVersionCode(host.app);
	}

	/** swipes the guide to its last page and presses its button; returns the screen it starts */
	static Intent enter(Activity guide) {
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		Host.settle(100);
		guide.findViewById(R.id.btn_gotomain).performClick();
		return shadowOf(guide).getNextStartedActivity();
	}

	/** waits for the launcher's own move on to the next screen */
	static Intent next(Activity a) {
		assertTrue(Host.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		return shadowOf(a).getNextStartedActivity();
	}

	static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.tvContent)).getText().toString();
	}

	static boolean syncDone() {
		return Host.waitUntil(() -> UpdateViceInfo.isFinish, 5000);
	}

	/**
	 * Waits until ActivityMain's ShowToastTask has taken the start-up sync's result (it looks every 2 s) and lets its
	 * report (a toast or a dialog, maybe ACTION_UPDATE_VICE) show, so that it doesn't come in the middle of a test.
	 */
	static void syncReported(Host host) {
		assertTrue(Host.waitUntil(() -> UpdateViceInfo.isFinish && !((AndroidApplication) host.app).isUpdateViceFinish(), 15000));
		Host.settle(1000);
	}

	List<String> viceNumbers() {
		List<String> l = new ArrayList<>();
		for (ViceNumberInfo v : ViceNumberProvider.getViceNumbers(host.app, -2)) l.add(v.CallingID + ":" + v.Number + ":" + v.NickName);
		return l;
	}

	int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
		return n;
	}

	/** the login screen, reached from the guide, sends the code to the number and submits it */
	ActivityCheckPhoneNumber logIn(String code) {
		ActivityCheckPhoneNumber check = (ActivityCheckPhoneNumber) start(enter(host.launch()));
		host.appServer.codes = () -> "246810";
		type(check, R.id.editViceName, Host.LINE_NUMBER);
		check.findViewById(R.id.yes_btn).performClick();
		assertTrue(Host.waitUntil(() -> "已成功发送短信到13800138000".equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(check, R.id.intput_check_number, code);
		check.findViewById(R.id.next_btn).performClick();
		return check;
	}

	// ---------------------------------------------------------------- SIM check

	@Test
	public void chinaMobileSimOnSingleSimPhoneIsSavedAndGuideShown() {
		Activity guide = host.launch();
		assertFalse(DoubleSimSDK.isDualSIM(guide));
		assertEquals(Host.IMSI, SIMSUtil.getSavedIMSI(guide));
		assertEquals(Host.IMSI, ((AndroidApplication) host.app).getImsi());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.viewpager).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.layout_start).getVisibility());
	}

	@Test
	public void noSimOrOtherOperatorGetsDialogThatEndsApp() {
		for (String imsi : new String[] {null, "460011234567890"}) {
			Host.setSim(host.app, imsi);
			Activity guide = host.launch();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(text(d), text(d).contains("当前仅支持中国移动用户"));
			assertEquals(View.GONE, guide.findViewById(R.id.viewpager).getVisibility());
			d.findViewById(R.id.btn_confirm).performClick();
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(guide.isFinishing());
			assertEquals("", SIMSUtil.getSavedIMSI(guide));
			ShadowProcess.clearKilledProcesses();
		}
	}

	@Test
	public void changedSimWipesStoredData() {
		loggedIn("old-auth");
		SIMSUtil.saveIMSI(host.app, "460009999999999");
		ArrayList<ViceNumberInfo> vices = new ArrayList<>();
		ViceNumberInfo v = new ViceNumberInfo();
		v.CallingID = "1";
		v.Number = VICE1;
		v.NickName = "工作";
		vices.add(v);
		ViceNumberProvider.updateViceNumbers(host.app, vices);
		ContentValues fuhao = new ContentValues();
		fuhao.put("contact_id", "7");
		fuhao.put("calling_id", "1");
		assertTrue(host.app.getContentResolver().insert(DBTableDescribe.FuHaoTable.CONTENT_URI, fuhao) != null);

		Activity guide = host.launch();
		assertEquals(Host.IMSI, SIMSUtil.getSavedIMSI(guide));
		assertEquals("", SettingUtil.getMainNumber(guide));
		assertEquals("", SettingUtil.getAuthCode(guide));
		assertTrue(viceNumbers().isEmpty());
		try (Cursor c = guide.getContentResolver().query(DBTableDescribe.FuHaoTable.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(View.VISIBLE, guide.findViewById(R.id.viewpager).getVisibility());
	}

	// ---------------------------------------------------------------- guide pages and agreement

	@Test
	public void guideLastPageNeedsAgreementThenOpensLogin() {
		Activity guide = host.launch();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		Host.settle(100);
		View enter = guide.findViewById(R.id.btn_gotomain);
		CheckBox agree = (CheckBox) guide.findViewById(R.id.ibCheck);
		agree.performClick();
		assertFalse(enter.isEnabled());
		agree.performClick();
		assertTrue(enter.isEnabled());

		guide.findViewById(R.id.tvDeal).performClick();
		Activity agreement = start(shadowOf(guide).getNextStartedActivity());
		assertTrue(agreement instanceof ActivityAgreement);
		agreement.findViewById(R.id.btn_go_back).performClick();
		assertTrue(agreement.isFinishing());

		enter.performClick();
		Intent login = shadowOf(guide).getNextStartedActivity();
		assertEquals(ActivityCheckPhoneNumber.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("from"));
	}

	@Test
	public void knownUserGoesOnToMainWithOrWithoutGuide() {
		loggedIn("auth");
		Activity guide = host.launch();
		Intent main = next(guide);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("logined", false));
		assertTrue(guide.isFinishing());

		// after an upgrade (the saved versionCode is older) the guide comes first, then the main screen
		guide.getSharedPreferences("data", 0).edit().putString("versionCode", "0+").commit();
		guide = host.launch();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.viewpager).getVisibility());
		assertEquals(ActivityMain.class.getName(), enter(guide).getComponent().getClassName());
	}

	// ---------------------------------------------------------------- login with the SMS dynamic password

	@Test
	public void loginSavesAuthCodeAndMainNumberAndSyncsVices() {
		serverUser(VICE1); // a returning subscriber on a new phone
		ActivityCheckPhoneNumber check = logIn("246810");
		Intent main = next(check);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals(Host.LINE_NUMBER, SettingUtil.getMainNumber(check));
		assertEquals(host.appServer.subscriber(Host.LINE_NUMBER).authcode, SettingUtil.getAuthCode(check));
		assertEquals(Host.IMSI, host.appServer.subscriber(Host.LINE_NUMBER).imsi);
		assertTrue(check.isFinishing());
		assertTrue(syncDone());
		assertEquals(List.of("1:" + VICE1 + ":副号1"), viceNumbers());
		assertTrue(broadcasts(UpdateViceInfo.ACTION_UPDATE_VICE) > 0);
	}

	@Test
	public void wrongExpiredOrViceNumberShowTheServersMessage() {
		serverUser(VICE2);
		ActivityCheckPhoneNumber check = logIn("135790");
		assertTrue(Host.waitUntil(() -> "动态密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.VISIBLE, check.findViewById(R.id.tv_wrong_code).getVisibility());
		assertEquals("", SettingUtil.getMainNumber(check));
		assertNull(shadowOf(check).getNextStartedActivity());

		// no valid code on the server: its message, and a new code on request
		ActivityCheckPhoneNumber other = (ActivityCheckPhoneNumber) start(new Intent(host.app, ActivityCheckPhoneNumber.class));
		type(other, R.id.editViceName, "13700000000");
		type(other, R.id.intput_check_number, "246810");
		other.findViewById(R.id.next_btn).performClick();
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& text(ShadowDialog.getLatestDialog()).equals("动态密码已失效，请重新获取"), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
		assertTrue(Host.waitUntil(() -> "246810".equals(host.appServer.lastSmsCode("13700000000")), 5000));

		// a vice number can't log in
		ActivityCheckPhoneNumber vice = (ActivityCheckPhoneNumber) start(new Intent(host.app, ActivityCheckPhoneNumber.class));
		type(vice, R.id.editViceName, VICE2);
		vice.findViewById(R.id.yes_btn).performClick();
		assertTrue(Host.waitUntil(() -> text(ShadowDialog.getLatestDialog()).equals("该号码是副号，请用主号码登录"), 5000));
		assertNull(host.appServer.lastSmsCode(VICE2));
	}

	// ---------------------------------------------------------------- main screen

	@Test
	public void mainScreenOpensOnNumberManagerChecksVersionSilentlyAndShowsSyncResult() {
		loggedIn(serverUser(VICE1));
		host.versionServer.release("numberportable", new VersionServer.Version(2, "2.0", "must", "新版本", "http://127.0.0.1/a.apk", "x"));
		ActivityMain main = (ActivityMain) start(next(host.launch()));
		String[][] tabs = {{ActivityMain.TAB_CALL, "ActivityCallList"}, {ActivityMain.TAB_MES, "ActivityMessageList"},
				{ActivityMain.TAB_CON, "ActivityContactList"}, {ActivityMain.TAB_NUMBER, "ActivityNumberManager"}};
		for (String[] t : tabs) {
			Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(t[0])).getContentAsIntent();
			assertEquals(ActivityMain.class.getPackage().getName() + "." + t[1], content.getComponent().getClassName());
		}
		assertEquals(ActivityMain.TAB_NUMBER, main.getTabHost().getCurrentTabTag());
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
		assertEquals(main.getString(R.string.login_first_update_success), text(ShadowDialog.getLatestDialog()));
		assertTrue(Host.waitUntil(() -> host.versionServer.requests().size() == 1, 5000));
		assertEquals("numberportable", host.versionServer.requests().get(0).get("seriesCode"));
		Host.settle(300);
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // the forced update stays silent
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main.findViewById(R.id.imgMessage_layout).performClick();
		assertEquals(ActivityMain.TAB_MES, main.getTabHost().getCurrentTabTag());
		ActivityMain again = (ActivityMain) start(new Intent(host.app, ActivityMain.class).putExtra("logined", true));
		assertEquals(ActivityMain.TAB_MES, again.getTabHost().getCurrentTabTag());
	}

	@Test
	public void startUpSyncFailuresStaleAuthCodeIsRenewedAndNoNetworkIsShown() {
		String stale = serverUser(VICE1);
		serverUser(VICE1); // logged in again elsewhere: the server retires the first auth code
		loggedIn(stale);
		ActivityMain main = (ActivityMain) start(next(host.launch()));
		assertTrue(Host.waitUntil(() -> main.getString(R.string.update_vice_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(Host.waitUntil(() -> !stale.equals(SettingUtil.getAuthCode(main)), 5000));
		assertEquals(host.appServer.subscriber(Host.LINE_NUMBER).authcode, SettingUtil.getAuthCode(main));

		shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		ActivityMain offline = (ActivityMain) start(next(host.launch()));
		assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& offline.getString(R.string.login_first_noNet).equals(text(ShadowDialog.getLatestDialog())), 5000));
	}

	// ---------------------------------------------------------------- vice-number sync

	@Test
	public void startUpSyncWritesServersViceListKeepingNamesAndBroadcasts() {
		loggedIn(serverUser(VICE1, VICE2));
		ArrayList<ViceNumberInfo> local = new ArrayList<>();
		ViceNumberInfo v = new ViceNumberInfo();
		v.CallingID = "1";
		v.Number = VICE2;
		v.NickName = "工作";
		local.add(v);
		ViceNumberProvider.updateViceNumbers(host.app, local);

		host.launch();
		assertTrue(syncDone());
		assertEquals(List.of("1:" + VICE1 + ":副号1", "2:" + VICE2 + ":工作"), viceNumbers());
		assertEquals(1, broadcasts(UpdateViceInfo.ACTION_UPDATE_VICE));
		assertEquals(1, ((AndroidApplication) host.app).getIsUpdateViceSuccess());

		// unchanged on the next start: 3; all gone on the server: 4 and the table is emptied
		host.launch();
		assertTrue(syncDone());
		assertEquals(3, ((AndroidApplication) host.app).getIsUpdateViceSuccess());
		host.appServer.subscriber(Host.LINE_NUMBER).vices.clear();
		host.launch();
		assertTrue(syncDone());
		assertEquals(4, ((AndroidApplication) host.app).getIsUpdateViceSuccess());
		assertTrue(viceNumbers().isEmpty());
		assertEquals(3, broadcasts(UpdateViceInfo.ACTION_UPDATE_VICE));
	}
}
