package com.dorvonor.issac_globaldht_ndk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.appserver.AppServer;

/** Jobs S1-S6 of the SDK test screen, each from its buttons, against the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until AndroidApplication compiles
public class MainActivityTest {
	static final String PHONE = "13000000000", VICE = "13512341234";
	AppServer server;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start();
		System.setProperty("globaldht.url", server.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("globaldht.url");
	}

	/** clicks a button, runs its task and returns the toast it shows */
	String click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** auto-registers from the screen and gives the subscriber the screen's default vice number */
	AppServer.Subscriber registeredWithVice() {
		click(R.id.buttonUserAutoRegister);
		server.addToPool("北京", VICE);
		assertEquals("0000", GlobalDHTSDK.subphoneVirApply(activity._authcode, VICE).id);
		return server.subscriber(PHONE);
	}

	@Test
	public void s1_dynamicPasswordRegisterAndAutoRegisterGiveAuthCodes() {
		server.codes = () -> "123456"; // the code the screen types in
		assertTrue(click(R.id.buttonLoginDynaPwd).contains("id=0000"));
		assertEquals("123456", server.lastSmsCode(PHONE));
		String toast = click(R.id.buttonUserRegister);
		String auth = server.subscriber(PHONE).authcode;
		assertTrue(toast, toast.startsWith("成功：") && toast.contains("authcode=" + auth));
		assertEquals(auth, activity._authcode);

		assertTrue(click(R.id.buttonUserAutoRegister).contains("id=0000"));
		assertEquals("460000000000000", server.subscriber(PHONE).imsi);
		assertFalse(auth.equals(activity._authcode));
		assertEquals(server.subscriber(PHONE).authcode, activity._authcode);
	}

	@Test
	public void s2_loginAndUserInfoListVice() {
		registeredWithVice();
		activity._subphone = null;
		assertTrue(click(R.id.buttonUserLogin).contains("id=0000"));
		assertEquals("0.01", server.subscriber(PHONE).loginVersion);
		assertTrue(click(R.id.buttonUserInfo).contains("subphone=" + VICE));
		assertEquals(VICE, activity._subphone);
	}

	@Test
	public void s3_poolApplyAndConfirmCode() {
		click(R.id.buttonUserAutoRegister);
		server.addToPool("上海", "13612340009");
		server.addToPool("北京", "13512340001", "13512340002");
		String toast = click(R.id.buttonSubphonePool);
		assertTrue(toast, toast.contains("poollist=[13512340001, 13512340002]"));
		assertEquals("13512340001", activity._subphone);
		assertTrue(click(R.id.buttonSubphoneVirApply).contains("id=0000"));
		assertFalse(server.inPool("13512340001"));
		assertEquals("13512340001", server.subscriber(PHONE).vices.get(0).subphone);

		server.codes = () -> "123456";
		assertTrue(click(R.id.buttonSubphoneDynacode).contains("id=0000"));
		assertEquals("123456", server.lastSmsCode("13512340001"));
		// the number is already the user's: confirmed as bound
		assertTrue(click(R.id.buttonSubphoneConfir).contains("id=0050"));
	}

	@Test
	public void s4_infoAliasCancel() {
		AppServer.Subscriber u = registeredWithVice();
		String toast = click(R.id.buttonSubphoneInfoGet);
		assertTrue(toast, toast.contains("subphone=" + VICE) && toast.contains("state=0"));
		assertTrue(click(R.id.buttonSubphoneAlias).contains("id=0000"));
		assertEquals("质朋友们", u.vices.get(0).alias);
		assertTrue(click(R.id.buttonSubphoneCancle).contains("id=0000"));
		assertTrue(u.vices.isEmpty());
		assertTrue(server.inPool(VICE));
		assertTrue(click(R.id.buttonSubphoneInfoGet).contains("id=9002"));
	}

	@Test
	public void s5_switchesAndTiming() {
		AppServer.Subscriber u = registeredWithVice();
		GlobalDHTSDK.subphoneSwitch(activity._authcode, VICE, ESubphoneStatusTag.subphone_state_off);
		for (int id : new int[] {R.id.buttonSubphoneSwitch, R.id.buttonSubphoneVirOnOff, R.id.buttonSubphoneMsgOnOff,
				R.id.buttonSubphoneCallReminder, R.id.buttonSubphoneTiming})
			assertTrue(click(id).contains("id=0000"));
		assertTrue(u.vices.get(0).reminder);
		String toast = click(R.id.buttonSubphoneInfoGet);
		assertTrue(toast, toast.contains("ontime=0700, offtime=2300, date=1111100, state=4"));
	}

	@Test
	public void s6_messagesFeedbackVersionConfig() {
		registeredWithVice();
		assertFalse(server.deliverSms(VICE, "10086", "before blocking"));
		click(R.id.buttonSubphoneMsgOnOff);
		assertTrue(server.deliverSms(VICE, "10086", "积分兑换提醒"));
		String toast = click(R.id.buttonMsgQuery);
		assertTrue(toast, toast.contains("source=10086") && toast.contains("content=积分兑换提醒") && !toast.contains("before"));

		assertTrue(click(R.id.buttonFeedback).contains("id=0000"));
		assertEquals("意见反馈", server.feedback.get(0).get("idea"));
		assertEquals(PHONE, server.feedback.get(0).get("phone"));
		assertTrue(click(R.id.buttonVersion).contains("RespVersion [result=RespResult [id=1"));
		assertEquals("HuaWei P6", server.versionRequests.get(0).get("type"));
		assertTrue(click(R.id.buttonConfupdate).contains("dataver=2"));
	}

	@Test
	public void wrongOrMissingDynamicPasswordKeepsTheOldAuthCode() {
		String before = activity._authcode;
		assertTrue(click(R.id.buttonUserRegister).contains("id=1002")); // none requested
		server.codes = () -> "654321";
		click(R.id.buttonLoginDynaPwd);
		assertTrue(click(R.id.buttonUserRegister).contains("id=1003"));
		assertEquals(before, activity._authcode);
		assertNull(server.subscriber(PHONE));
	}

	@Test
	public void unknownAndReplacedAuthCodesAreRefused() {
		assertTrue(click(R.id.buttonUserLogin).contains("id=9003"));
		click(R.id.buttonUserAutoRegister);
		String old = activity._authcode;
		click(R.id.buttonUserAutoRegister);
		assertEquals("9004", GlobalDHTSDK.userLogin(old, "0.01").id);
		assertEquals("0000", GlobalDHTSDK.userLogin(activity._authcode, "0.01").id);
	}

	@Test
	public void noServerShowsTheFailureToast() {
		server.stop();
		assertEquals("失败!", click(R.id.buttonLoginDynaPwd));
	}
}
