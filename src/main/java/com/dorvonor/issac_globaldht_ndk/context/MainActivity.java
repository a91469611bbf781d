/*
 * Drives the SDK's request tasks from a test screen. Each button on the activity_main layout
 * starts one background task built with fixed test arguments. Each task is handed an
 * IResultHandler whose result method shows the reply in a toast. onCreate must run setView before
 * setlistener so the button fields are filled before listeners are attached. The fields _authcode
 * and _subphone are shared test state: register replies overwrite the auth code, and user-info or
 * pool replies overwrite the virtual number, so later button presses send the updated values.
 */
package com.dorvonor.issac_globaldht_ndk.context;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespConfUpdate;
import com.dorvonor.issac_globaldht_ndk.bean.RespMsgList;
import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphonePool;
import com.dorvonor.issac_globaldht_ndk.bean.RespUserInfo;
import com.dorvonor.issac_globaldht_ndk.bean.RespVersion;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.ConfupdateAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.FeedbackAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.IResultHandler;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.LoginDynaPwdAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.MsgQueryAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneAliasAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneCallReminderAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneCancleAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneConfirAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneDynacodeAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneInfoGetAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneMsgOnOffAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphonePoolAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneSwitchAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneTimingAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneVirApplyAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.SubphoneVirOnOffAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.UserAutoRegisterAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.UserInfoAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.UserLoginAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.UserRegisterAsyncTask;
import com.dorvonor.issac_globaldht_ndk.contextasyncTask.VersionAsyncTask;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

public class MainActivity extends Activity {

	/**
	 * Holds one field per button on the layout. Each stays null until setView runs, and onClick
	 * tells the buttons apart by object identity.
	 */
	Button buttonLoginDynaPwd;
	Button buttonUserRegister;
	Button buttonUserAutoRegister;
	Button buttonUserLogin;
	Button buttonUserInfo;
	Button buttonSubphonePool;
	Button buttonSubphoneVirApply;
	Button buttonSubphoneDynacode;
	Button buttonSubphoneConfir;
	Button buttonSubphoneCancle;
	Button buttonSubphoneInfoGet;
	Button buttonSubphoneAlias;
	Button buttonSubphoneSwitch;
	Button buttonSubphoneVirOnOff;
	Button buttonSubphoneMsgOnOff;
	Button buttonSubphoneCallReminder;
	Button buttonSubphoneTiming;
	Button buttonMsgQuery;
	Button buttonFeedback;
	Button buttonVersion;
	Button buttonConfupdate;

	/**
	 * Request ids passed as the first argument of each task. Every handler here receives the id as
	 * what and ignores it.
	 */
	final int loginDynaPwd = 1;
	final int userRegister = 2;
	final int userAutoRegister = 3;
	final int userLogin = 4;
	final int userInfo = 5;
	final int subphonePool = 6;
	final int subphoneVirApply = 7;
	final int subphoneDynacode = 8;
	final int subphoneConfir = 9;
	final int subphoneCancle = 10;
	final int subphoneInfoGet = 11;
	final int subphoneAlias = 12;
	final int subphoneSwitch = 13;
	final int subphoneVirOnOff = 14;
	final int subphoneMsgOnOff = 15;
	final int subphoneCallReminder = 16;
	final int subphoneTiming = 17;
	final int msgQuery = 18;
	final int feedback = 19;
	final int version = 20;
	final int confupdate = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because setView looks the buttons up with findViewById,
		// which returns null for ids not in the current content view.
		setContentView(R.layout.activity_main);

		setView();
		// Runs after setView because it calls setOnClickListener on each button field; before that
		// the fields are null and the calls would throw NullPointerException.
		setlistener();
	}

	/**
	 * Binds the 21 button fields to their layout ids; an id missing from the layout leaves its
	 * field null.
	 */
	private void setView() {
		buttonLoginDynaPwd = (Button) findViewById(R.id.buttonLoginDynaPwd);
		buttonUserRegister = (Button) findViewById(R.id.buttonUserRegister);
		buttonUserAutoRegister = (Button) findViewById(R.id.buttonUserAutoRegister);
		buttonUserInfo = (Button) findViewById(R.id.buttonUserInfo);
		buttonUserLogin = (Button) findViewById(R.id.buttonUserLogin);
		buttonSubphonePool = (Button) findViewById(R.id.buttonSubphonePool);
		buttonSubphoneVirApply = (Button) findViewById(R.id.buttonSubphoneVirApply);
		buttonSubphoneDynacode = (Button) findViewById(R.id.buttonSubphoneDynacode);
		buttonSubphoneConfir = (Button) findViewById(R.id.buttonSubphoneConfir);
		buttonSubphoneCancle = (Button) findViewById(R.id.buttonSubphoneCancle);
		buttonSubphoneInfoGet = (Button) findViewById(R.id.buttonSubphoneInfoGet);
		buttonSubphoneAlias = (Button) findViewById(R.id.buttonSubphoneAlias);
		buttonSubphoneSwitch = (Button) findViewById(R.id.buttonSubphoneSwitch);
		buttonSubphoneVirOnOff = (Button) findViewById(R.id.buttonSubphoneVirOnOff);
		buttonSubphoneCallReminder = (Button) findViewById(R.id.buttonSubphoneCallReminder);
		buttonSubphoneMsgOnOff = (Button) findViewById(R.id.buttonSubphoneMsgOnOff);
		buttonSubphoneTiming = (Button) findViewById(R.id.buttonSubphoneTiming);
		buttonMsgQuery = (Button) findViewById(R.id.buttonMsgQuery);
		buttonFeedback = (Button) findViewById(R.id.buttonFeedback);
		buttonVersion = (Button) findViewById(R.id.buttonVersion);
		buttonConfupdate = (Button) findViewById(R.id.buttonConfupdate);
	}

	/**
	 * Attaches the one shared listener to all 21 buttons. The listener is created by a field
	 * initializer, so it already exists when onCreate calls this.
	 */
	private void setlistener() {
		buttonFeedback.setOnClickListener(clickListener);
		buttonVersion.setOnClickListener(clickListener);
		buttonConfupdate.setOnClickListener(clickListener);
		buttonLoginDynaPwd.setOnClickListener(clickListener);
		buttonUserRegister.setOnClickListener(clickListener);
		buttonUserAutoRegister.setOnClickListener(clickListener);
		buttonUserLogin.setOnClickListener(clickListener);
		buttonUserInfo.setOnClickListener(clickListener);
		buttonSubphonePool.setOnClickListener(clickListener);
		buttonSubphoneVirApply.setOnClickListener(clickListener);
		buttonSubphoneDynacode.setOnClickListener(clickListener);
		buttonSubphoneConfir.setOnClickListener(clickListener);
		buttonSubphoneCancle.setOnClickListener(clickListener);
		buttonSubphoneInfoGet.setOnClickListener(clickListener);
		buttonSubphoneAlias.setOnClickListener(clickListener);
		buttonSubphoneSwitch.setOnClickListener(clickListener);
		buttonSubphoneVirOnOff.setOnClickListener(clickListener);
		buttonSubphoneMsgOnOff.setOnClickListener(clickListener);
		buttonSubphoneCallReminder.setOnClickListener(clickListener);
		buttonSubphoneTiming.setOnClickListener(clickListener);
		buttonMsgQuery.setOnClickListener(clickListener);

	}

	/**
	 * Single listener for every button. It routes by comparing the clicked view with each button
	 * field, so a view that matches none of them does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (buttonLoginDynaPwd == v) {
				loginDynaPwd();
			} else if (buttonUserRegister == v) {
				userRegister();
			} else if (buttonUserAutoRegister == v) {
				userAutoRegister();
			} else if (buttonUserLogin == v) {
				userLogin();
			} else if (buttonUserInfo == v) {
				userInfo();
			} else if (buttonSubphonePool == v) {
				subphonePool();
			} else if (buttonSubphoneVirApply == v) {
				subphoneVirApply();
			} else if (buttonSubphoneDynacode == v) {
				subphoneDynacode();
			} else if (buttonSubphoneConfir == v) {
				subphoneConfir();
			} else if (buttonSubphoneCancle == v) {
				subphoneCancle();
			} else if (buttonSubphoneInfoGet == v) {
				subphoneInfoGet();
			} else if (buttonSubphoneAlias == v) {
				subphoneAlias();
			} else if (buttonSubphoneSwitch == v) {
				subphoneSwitch();
			} else if (buttonSubphoneVirOnOff == v) {
				subphoneVirOnOff();
			} else if (buttonSubphoneMsgOnOff == v) {
				subphoneMsgOnOff();
			} else if (buttonSubphoneCallReminder == v) {
				subphoneCallReminder();
			} else if (buttonSubphoneTiming == v) {
				subphoneTiming();
			} else if (buttonMsgQuery == v) {
				msgQuery();
			} else if (buttonFeedback == v) {
				feedback();
			} else if (buttonVersion == v) {
				version();
			} else if (buttonConfupdate == v) {
				confupdate();
			}

		}
	};

	// ***************用于测试的参数***************
	String _phoneNumber = "13000000000";
	/**
	 * Default auth code, sent by every call that needs one until a register reply replaces it. It
	 * is 25 characters long, the same length the register handler cuts replies to.
	 */
	String _authcode = "1300000000020140901095128";
	String _imsi = "460000000000000";
	String _imei = "860000000000000";
	/**
	 * Default virtual number for the subphone calls; the user-info and pool handlers overwrite it
	 * with the first number their reply lists.
	 */
	String _subphone = "13512341234";
	String _dynacode = "804602";

	/**
	 * Requests configuration data by passing a fixed data-version string and no auth code; the
	 * reply goes to respConfUpdateHandler.
	 */
	public void confupdate() {
		String dataver = "1";
		new ConfupdateAsyncTask(confupdate, respConfUpdateHandler, dataver)
				.execute();
	}

	/**
	 * Sends the current auth code and the IMEI test value together with fixed device-description
	 * strings; the reply goes to respVersionHandler.
	 */
	public void version() {
		String authcode = _authcode;
		String os = "android_4.0.1";
		String phonenumber = "13900001111";
		String imei = _imei;
		String type = "HuaWei P6";
		String reso = "956*480";
		new VersionAsyncTask(version, respVersionHandler, authcode, os,
				phonenumber, imei, type, reso).execute();
	}

	/**
	 * Submits a fixed feedback text, contact string and app version under the current auth code;
	 * only a plain RespResult comes back.
	 */
	public void feedback() {
		String authcode = _authcode;
		String idea = "意见反馈";
		String contact = "01000000000";
		String appversion = "1.0.3";
		new FeedbackAsyncTask(feedback, respResultHandler, authcode, idea,
				contact, appversion).execute();
	}

	/**
	 * Queries messages for the current auth code and passes the RespMsgList reply to its own
	 * handler.
	 */
	public void msgQuery() {
		String authcode = _authcode;
		new MsgQueryAsyncTask(msgQuery, respMsgListHandler, authcode).execute();
	}

	/**
	 * Sends on and off times and a date string together with the on state. Every value except the
	 * auth code and the subphone is fixed.
	 */
	public void subphoneTiming() {
		String authcode = _authcode;
		String subphone = _subphone;
		String ontime = "0700";
		String offtime = "2300";
		String date = "1111100";
		new SubphoneTimingAsyncTask(subphoneTiming, respResultHandler,
				authcode, subphone, ESubphoneStatusTag.subphone_state_on,
				ontime, offtime, date).execute();
	}

	/**
	 * This method and the next three each send the current auth code, the current virtual number
	 * and ESubphoneStatusTag.subphone_state_on to a different task. All four report to
	 * respResultHandler.
	 */
	public void subphoneCallReminder() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneCallReminderAsyncTask(subphoneCallReminder,
				respResultHandler, authcode, subphone,
				ESubphoneStatusTag.subphone_state_on).execute();
	}

	public void subphoneMsgOnOff() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneMsgOnOffAsyncTask(subphoneMsgOnOff, respResultHandler,
				authcode, subphone, ESubphoneStatusTag.subphone_state_on)
				.execute();
	}

	public void subphoneVirOnOff() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneVirOnOffAsyncTask(subphoneVirOnOff, respResultHandler,
				authcode, subphone, ESubphoneStatusTag.subphone_state_on)
				.execute();
	}

	public void subphoneSwitch() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneSwitchAsyncTask(subphoneSwitch, respResultHandler,
				authcode, subphone, ESubphoneStatusTag.subphone_state_on)
				.execute();
	}

	/**
	 * Sets a fixed alias on the current virtual number.
	 */
	public void subphoneAlias() {
		String authcode = _authcode;
		String subphone = _subphone;
		String alias = "质朋友们";
		new SubphoneAliasAsyncTask(subphoneAlias, respResultHandler, authcode,
				subphone, alias).execute();
	}

	/**
	 * Fetches details of the current virtual number. The reply is only displayed and does not
	 * change _subphone.
	 */
	public void subphoneInfoGet() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneInfoGetAsyncTask(subphoneInfoGet, respSubphoneInfoHandler,
				authcode, subphone).execute();
	}

	/**
	 * Cancels the current virtual number. _authcode and _subphone are read at the moment of the
	 * click, so the number sent is the one last stored by a pool or user-info reply, or the
	 * default.
	 */
	public void subphoneCancle() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneCancleAsyncTask(subphoneCancle, respResultHandler,
				authcode, subphone).execute();
	}

	/**
	 * The dynamic code sent is the literal below. No reply handler stores a code, so a code
	 * obtained through subphoneDynacode is not passed on here.
	 */
	public void subphoneConfir() {
		String authcode = _authcode;
		String subphone = _subphone;
		String dynacode = "123456";
		new SubphoneConfirAsyncTask(subphoneConfir, respResultHandler,
				authcode, subphone, dynacode).execute();
	}

	/**
	 * Asks for a dynamic code for the current virtual number; the reply is a plain RespResult that
	 * is only displayed.
	 */
	public void subphoneDynacode() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneDynacodeAsyncTask(subphoneDynacode, respResultHandler,
				authcode, subphone).execute();
	}

	/**
	 * Applies for the current virtual number: the last one a pool or user-info reply put into
	 * _subphone, or the default if none has.
	 */
	public void subphoneVirApply() {
		String authcode = _authcode;
		String subphone = _subphone;
		new SubphoneVirApplyAsyncTask(subphoneVirApply, respResultHandler,
				authcode, subphone).execute();
	}

	/**
	 * Fetches the virtual-number pool; its handler copies the first pooled number into _subphone
	 * for later calls.
	 */
	public void subphonePool() {
		String authcode = _authcode;
		new SubphonePoolAsyncTask(subphonePool, respSubphonePoolHandler,
				authcode).execute();
	}

	/**
	 * Fetches the user's info; its handler copies the first listed subphone into _subphone.
	 */
	public void userInfo() {
		String authcode = _authcode;
		new UserInfoAsyncTask(userInfo, respUserInfoHandler, authcode)
				.execute();
	}

	/**
	 * Logs in with the current auth code and a fixed version string.
	 */
	public void userLogin() {
		String authcode = _authcode;
		String version = "0.01";
		new UserLoginAsyncTask(userLogin, respResultHandler, authcode, version)
				.execute();
	}

	/**
	 * Registers without a dynamic password, using the phone number, IMSI and IMEI test fields. Its
	 * handler stores the returned auth code.
	 */
	public void userAutoRegister() {
		String number = _phoneNumber;
		String imsi = _imsi;
		String imei = _imei;
		String channel_code = "0";
		new UserAutoRegisterAsyncTask(userAutoRegister, respRegisterHandler,
				number, imsi, imei, channel_code).execute();
	}

	/**
	 * Registers with a fixed dynamic password and with IMSI and IMEI strings that differ from the
	 * _imsi and _imei fields. Like userAutoRegister, it reports to respRegisterHandler.
	 */
	public void userRegister() {
		String number = _phoneNumber;
		String dyna_pwd = "123456";
		String imsi = "234221";
		String imei = "234221";
		String channel_code = "0";
		new UserRegisterAsyncTask(userRegister, respRegisterHandler, number,
				dyna_pwd, imsi, imei, channel_code).execute();
	}

	/**
	 * Requests a dynamic password for the test phone number, sending no auth code.
	 */
	public void loginDynaPwd() {
		String number = _phoneNumber;
		new LoginDynaPwdAsyncTask(loginDynaPwd, respResultHandler, number)
				.execute();
	}

	// 各接口的结果回调
	private IResultHandler<RespResult> respResultHandler = new IResultHandler<RespResult>() {
		// Shared by every call whose reply is a bare RespResult; it only displays the reply.
		@Override
		public void result(int what, RespResult t) {
			r(t);
		}
	};
	/**
	 * Displays the register reply, then keeps the first 25 characters of a non-empty authcode as
	 * the auth code for all later calls.
	 */
	private IResultHandler<RespRegister> respRegisterHandler = new IResultHandler<RespRegister>() {
		@Override
		public void result(int what, RespRegister t) {
			r(t);
			if (t != null) {
				// TextUtils.isEmpty treats both null and an empty string as empty, so neither one
				// replaces the stored code.
				if (!TextUtils.isEmpty(t.authcode)) {
					// substring(0, 25) needs at least 25 characters; a shorter authcode throws
					// StringIndexOutOfBoundsException here. For a 40-character code, characters 0
					// to 24 are kept and the other 15 are dropped.
					_authcode = t.authcode.substring(0, 25);
					System.out.println("_authcode=" + _authcode);
				}
			}
		}
	};

	/**
	 * Displays the user info, then takes the subphone field of the first SubphoneList entry as the
	 * new test number.
	 */
	private IResultHandler<RespUserInfo> respUserInfoHandler = new IResultHandler<RespUserInfo>() {
		@Override
		public void result(int what, RespUserInfo t) {
			r(t);
			if (t != null) {
				// Both checks are needed: the setter can put null in the list field, and calling
				// get(0) on an empty list would throw.
				if (t.subPhoneList != null && t.subPhoneList.size() > 0) {
					// 取出地一个虚拟号码测试
					_subphone = t.subPhoneList.get(0).subphone;
				}
			}
		}
	};

	/**
	 * Displays the pool reply, then uses its first number as the new test number. If the list is
	 * null or empty, _subphone keeps its old value.
	 */
	private IResultHandler<RespSubphonePool> respSubphonePoolHandler = new IResultHandler<RespSubphonePool>() {
		@Override
		public void result(int what, RespSubphonePool t) {
			r(t);
			if (t != null) {
				if (t.poollist != null && t.poollist.size() > 0) {
					// 取出地一个虚拟号码测试
					_subphone = t.poollist.get(0);
				}
			}
		}
	};

	/**
	 * This handler and the ones below only display their replies and change no state.
	 */
	private IResultHandler<RespSubphoneInfo> respSubphoneInfoHandler = new IResultHandler<RespSubphoneInfo>() {
		@Override
		public void result(int what, RespSubphoneInfo t) {
			r(t);
		}
	};

	private IResultHandler<RespMsgList> respMsgListHandler = new IResultHandler<RespMsgList>() {
		@Override
		public void result(int what, RespMsgList t) {
			r(t);
		}
	};

	private IResultHandler<RespVersion> respVersionHandler = new IResultHandler<RespVersion>() {
		@Override
		public void result(int what, RespVersion t) {
			r(t);
		}
	};

	private IResultHandler<RespConfUpdate> respConfUpdateHandler = new IResultHandler<RespConfUpdate>() {
		@Override
		public void result(int what, RespConfUpdate t) {
			r(t);
		}
	};

	// 处理返回数据
	private void r(Object t) {
		// A null reply counts as failure. Otherwise the reply's toString, which for the bean
		// classes lists their fields, is shown after a success prefix and also printed to standard
		// output.
		if (t != null) {
			Toast.makeText(MainActivity.this, "成功：" + t, Toast.LENGTH_SHORT)
					.show();
			System.out.println("t=" + t);
		} else {
			Toast.makeText(MainActivity.this, "失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the options menu from the activity_main menu resource; returning true lets the menu be
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// *****************测试代码*******************
	class TestAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Runs on a background thread, as doInBackground does in every AsyncTask. It calls the
		 * SDK's test method with a fixed string and returns the result to onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			System.out.println("~~~~~~~~~~~~");
			String test = GlobalDHTSDK.test("大声");
			return test;
		}

		/**
		 * onPostExecute runs on the UI thread once the background work is done, and here it only
		 * prints the returned string.
		 */
		@Override
		protected void onPostExecute(String result) {
			System.out.println("result = " + result);
			super.onPostExecute(result);
		}
	}
}
