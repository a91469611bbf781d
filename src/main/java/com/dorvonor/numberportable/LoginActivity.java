/*
 * Chooses which SIM's IMSI to log in with, on single- and dual-SIM devices, and then either shows
 * a welcome and introduction pager or moves on to the main screen after a short delay. onCreate
 * works out the IMSI and posts it through simHandler. Message 0 runs loginByIMSI, and any other
 * code opens a SIM chooser dialog that reports back through the same handler. loginByIMSI saves
 * the IMSI, resets stored numbers when the SIM changed, starts FirstTimeTask or login(), and
 * starts the shared vice-number update task once. FirstTimeTask builds the welcome view on the UI
 * thread, and swiping past the last intro page reveals the agreement and login panel, whose
 * buttons lead to the main or free-experience screen. ifFinish, set when exit is confirmed, stops
 * any pending automatic forward.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mncm.MNCMClient;
import com.cmcc.mncm.UpdateViceThread;
import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.numberportable.Adapter.AdapterViewPager;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.ConfigUtil;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.LoginUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PreferencesUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;

import java.util.ArrayList;
import java.util.List;

import net.toeach.analytics.android.LogAgent;

public class LoginActivity extends Activity {

	private PreferencesUtil preferencesUtil;
	// 是否第一次点击登录
	private boolean isFirstTime = false;
	/**
	 * Client that updateVice asks again for the vice list when the previous fetch came back empty.
	 */
	private MNCMClient mncmClient;
	// 副号更新状态
	private int updateViceState = 0;
	private RelativeLayout layoutIntroduce, layoutLogin;
	private RelativeLayout layout_welcome, layoutStart;
	private TextView btnGotodht;
	private Button btnFreeExp;
	private ImageButton ibCheck;
	ViewPager viewPager;
	// 副号更新线程
	private UpdateViceThread updateThread;
	// 第几次更新副号
	private int times = 1;
	private ArrayList<ViceNumberInfo> updatelist;
	/**
	 * Set only when the user confirms exit; loginHandler and loginClickListener check it so
	 * nothing opens ActivityMain after that.
	 */
	private boolean ifFinish = false;
	AdapterViewPager adapterViewPager = null;

	// 手机SIM卡IMSI重要非常重要！
	private String imsi;
	public static final String tag = "LoginActivity";
	private TelephonyManager mTelephonyMgr;

	// 新加入的对话框
	private DialogNumberManager SIMdialog;

	/**
	 * Static reference to the latest created instance, assigned in onCreate.
	 */
	public static LoginActivity instance = null;

	/**
	 * Message 0 carries the chosen IMSI in obj, which may be null or empty, and hands it to
	 * loginByIMSI. Any other code opens the SIM chooser, which gets this handler so the user's
	 * pick comes back here as message 0.
	 */
	Handler simHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				imsi = (String) msg.obj;
				loginByIMSI(imsi);
				break;

			default:
				// 双卡登录时传递参数
				SIMdialog = new DialogNumberManager(LoginActivity.this);
				SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr, false);
				break;
			}

		}
	};
	
	private String oldMainNumber = "";
	private static final int H_USE_NOW = 1;
	private static final int H_LOGIN = 2;
	private int startX;
	private int endX;
	/**
	 * Direction of the latest touch event on the intro pager: 2 after a leftward drag of more than
	 * 100 px, 0 after a rightward one, 1 otherwise. It is reset to 1 on every event, so it never
	 * outlives a single event.
	 */
	int isRight = 1;
	/**
	 * Switches to the login panel when the user keeps dragging left while already on the second,
	 * last intro page.
	 */
	ViewPager.OnPageChangeListener pagechangeListener = new ViewPager.OnPageChangeListener() {
		int selected = 0;
		boolean change = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Matches when page 1 is selected, page 1 is the scrolled position with a zero pixel
			// offset, and the drag is leftward. The first match only sets change, so the user must
			// push past the last page once more; each later match frees the pages and calls
			// initLogin.
			if (selected == 1 && arg0 == 1 && arg2 == 0 && isRight ==2) {

				if (change) {
					adapterViewPager.update(null);
					System.gc();
					initLogin();
				}
				change = true;
			}

		}

		@Override
		public void onPageSelected(int arg0) {
			selected = arg0;
		}
	};

	/**
	 * Button handler for the no-SIM prompt: closes the dialog and ends the activity, since nothing
	 * can be done without an IMSI.
	 */
	View.OnClickListener noSimListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			deleteDialog.dismissDialog();
			finish();
		}
	};
	private DialogFactory singleBtnDialog;

	/**
	 * Registers the activity, starts analytics and builds helpers, then picks an IMSI. Every
	 * branch either posts it as message 0 or posts message 1 to ask the user. The decision is
	 * posted rather than run directly, so loginByIMSI and the chooser run after onCreate returns.
	 * The contact preload thread starts last and runs alongside all of this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		EventBroadCastReceiver.baseActivities.add(this);
		instance = this;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		layoutStart = (RelativeLayout) findViewById(R.id.layout_start);
		layout_welcome = (RelativeLayout) findViewById(R.id.layout_welcome);
		mncmClient = new MNCMClient(LoginActivity.this);
		preferencesUtil = new PreferencesUtil(LoginActivity.this);
		LogAgent ag = new LogAgent(LoginActivity.this);
		ag.login();
		Log.e("login", "130--------------------");

		SettingUtil.saveTabIndex(LoginActivity.this, -1);
		GuideProvider.saveSmsDefaultShow(LoginActivity.this, true);
		// 系统短信默认操作的数据库表实体
		fuhaoResolver = new FuHaoDBContentResolver(LoginActivity.this);
		if (DoubleSimSDK.isDualSIM(LoginActivity.this)) {
			String SIM1 = DoubleSimSDK.getIMSI(LoginActivity.this, false);
			String SIM2 = DoubleSimSDK.getIMSI(LoginActivity.this, true);
			// Empty IMSI strings become null, so the null checks below treat an unreadable slot
			// and an empty one alike.
			if (SIM1 != null && SIM1.equals("")) {
				SIM1 = null;
			}
			if (SIM2 != null && SIM2.equals("")) {
				SIM2 = null;
			}

			// 双卡第一次
			if (LoginUtil.getInstallFirst(LoginActivity.this)
					|| isUpdateVersion()) {
				// Path for a first install or a version change. The flag is cleared so it runs
				// once; both SIMs present asks the user, otherwise the one present is used,
				// falling back to SIMSUtil.getIMSI.
				LoginUtil.saveInstallFirst(LoginActivity.this, false);
				// 默认保存是单卡一还是单卡二
				SettingUtil.saveDoubleSIM(LoginActivity.this, true);

				if (SIM1 != null && SIM2 != null) {
					// 第一次登陆-展示创建号码窗口
					Message msg = new Message();
					msg.what = 1;
					simHandler.sendMessage(msg);
				} else {
					// 单卡登录时也使用
					String temp = null;
					if (SIM1 != null && SIM2 == null) {
						temp = SIM1;
					} else if (SIM1 == null && SIM2 != null) {
						temp = SIM2;
					} else {
						temp = SIMSUtil.getIMSI(LoginActivity.this);
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = temp;
					simHandler.sendMessage(msg);
				}
			} else {
				// IMSI saved by an earlier run; an empty value means no choice was ever recorded.
				String getIMSI = SIMSUtil.getSavedIMSI(this);
				if (getIMSI == null || getIMSI.equals("")) {
					// 曾经使用过未升级的的版本-即单卡和升级后的双卡两种状态
					if (SIM1 != null && SIM2 != null) {
						// 弹出一个对话框
						Message msg = new Message();
						msg.what = 1;
						simHandler.sendMessage(msg);
					} else {
						// 哪个可以取到取哪个保存
						String temp = null;
						if (SIM1 != null && SIM2 == null) {
							temp = SIM1;
						} else if (SIM1 == null && SIM2 != null) {
							temp = SIM2;
						} else {
							temp = SIMSUtil.getIMSI(LoginActivity.this);
						}
						Message msg = new Message();
						msg.what = 0;
						msg.obj = temp;
						simHandler.sendMessage(msg);
					}

				} else {
					// 曾经使用版本 是双卡
					if (SIM1 != null && SIM2 != null) {
						// Both SIMs present: the slot holding the saved IMSI is recorded as 1 or 2
						// and login goes on with it; if neither matches, the SIM changed and the
						// user is asked.
						if (SIM1 != null && SIM1.equals(getIMSI)) {
							SettingUtil.saveWhichSIM(LoginActivity.this, 1);
							gotoLogin(getIMSI);
						} else if (SIM2 != null && SIM2.equals(getIMSI)) {
							SettingUtil.saveWhichSIM(LoginActivity.this, 2);
							gotoLogin(getIMSI);
						} else {
							// 弹出一个对话框
							Message msg = new Message();
							msg.what = 1;
							simHandler.sendMessage(msg);
						}
					} else if (SIM1 == null && SIM2 == null) {
						// No readable SIM: the null IMSI makes loginByIMSI show the no-SIM prompt.
						getIMSI = null;
						gotoLogin(getIMSI);
					} else {
						// 哪个可以取到取哪个保存
						String temp = getIMSI;
						if (SIM1 != null && SIM1.equals(getIMSI)) {
							SettingUtil.saveWhichSIM(LoginActivity.this, 1);
						} else if (SIM2 != null && SIM2.equals(getIMSI)) {
							SettingUtil.saveWhichSIM(LoginActivity.this, 2);
						} else {
							if (SIM1 != null) {
								temp = SIM1;
							} else if (SIM2 != null) {
								temp = SIM2;
							}
						}
						gotoLogin(temp);
					}
				}
			}
		} else {
			// Not dual-SIM: whatever IMSI is read, even null or empty, is posted, and loginByIMSI
			// decides what an empty value means.
			String getIMSIsingle = SIMSUtil.getIMSI(LoginActivity.this);
			if (getIMSIsingle == null || getIMSIsingle.equals("")) {
				if (DoubleSimSDK.isDualSIM(LoginActivity.this)) {
					String temp = null;
					if (SettingUtil.getWhichSIM(LoginActivity.this) == 1) {
						temp = DoubleSimSDK.getIMSI(LoginActivity.this, false);
					} else {
						temp = DoubleSimSDK.getIMSI(LoginActivity.this, true);
					}
					getIMSIsingle = temp;
				} else {
					getIMSIsingle = SIMSUtil.getIMSI(LoginActivity.this);
				}

			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getIMSIsingle;
			simHandler.sendMessage(msg);
		}

		ContactThread th = new ContactThread();
		th.start();
	}

	/**
	 * Posts rather than calls loginByIMSI, so the login runs on the handler's looper after the
	 * caller returns.
	 */
	public void gotoLogin(String getIMSI) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = getIMSI;
		simHandler.sendMessage(msg);
	}

	// 通过IMSI登录-第一次/不是第一次
	private void loginByIMSI(String imsi) {
		AndroidApplication app = (AndroidApplication) getApplicationContext();
		app.setImsi(imsi);

		// 确定旧的号码
		if (imsi != null && !imsi.equals(SIMSUtil.getSavedIMSI(this))) {
			SettingUtil.saveOldMainNumber(LoginActivity.this,
					SettingUtil.getMainNumber(LoginActivity.this));
		}

		// 确定双卡时主副保存号码
		if (imsi == null || "".equals(imsi)
				|| !imsi.equals(SIMSUtil.getSavedIMSI(this))) {
			SettingUtil.saveMainNumber(LoginActivity.this, "");
		}

		if (imsi == null || "".equals(imsi)) {
			showNoSimPromet();
		} else {
			if (isFirstTime(imsi)) {
				isFirstTime = true;
				FirstTimeTask ft = new FirstTimeTask();
				ft.execute();
				// 删除开通副号数据
				ViceNumberProvider.deleteAll(this);
				// 删除转发群号数据
				fuhaoResolver.clearFuHao();
			} else {
				if (isUpdateVersion()) {
					isFirstTime = true;
					FirstTimeTask ft = new FirstTimeTask();
					ft.execute();
				} else {
					// Same SIM and same version: the intro is shown only when showIntroduction
					// allows it; otherwise login() forwards to the main screen.
					if (showIntroduction(this)) {
						FirstTimeTask ft = new FirstTimeTask();
						ft.execute();
					} else {
						login();
					}
				}
			}

			SIMSUtil.saveIMSI(this, imsi);
			// UpdateViceThread.getInstance returns a shared task. An AsyncTask may be executed
			// only once, so it is started only while it is neither running nor finished.
			updateThread = UpdateViceThread.getInstance(LoginActivity.this,
					null);
			if ((updateThread.getStatus() != AsyncTask.Status.RUNNING)
					&& (updateThread.getStatus() != AsyncTask.Status.FINISHED)) {
				updateThread.execute(imsi);
			} else {
				Log.e("uTask",
						"task is running,cancel first!"
								+ updateThread.getStatus());
			}
		}
	}

	/**
	 * Any difference between the two version strings counts as an update, whether newer or older;
	 * for example "2.1" against "2.0" gives a non-zero compareTo and returns true. A null or "0"
	 * stored version always means no update.
	 */
	private boolean isUpdateVersion() {
		boolean isUpdate = false;
		String nowVersion = BackHomeEvent.getInstance().getNowVersion(
				getApplicationContext());
		String xmlVersion = BackHomeEvent.getInstance().getXMLVersion(
				getApplicationContext());

		if (xmlVersion != null && !xmlVersion.equals("0")) {
			int compare = nowVersion.compareTo(xmlVersion);
			Log.e("star", "=====登陆界面--" + compare);
			if (compare == 0) {
				isUpdate = false;
			} else {
				isUpdate = true;
			}
		} else {
			isUpdate = false;
		}
		return isUpdate;
	}

	private void showNoSimPromet() {
		deleteDialog = new DialogFactory();
		deleteDialog.getSingerButtonDialog(this, "无SIM卡提示", "请安装手机SIM卡再使用多号通",
				"我知道了", noSimListener);
	}

	/**
	 * Both version values and the showIntroduction flag are strings whose part before the last '+'
	 * is parsed as an int; "5+x" yields 5. The intro is shown only when the flag is 1 and the
	 * ConfigUtil versionCode is greater than the VersionCodeUtil one. Any parse or substring
	 * failure, such as a missing '+', returns false.
	 */
	private boolean showIntroduction(Context context) {
		boolean b = true;
		try {
			final String appVersion_new = ConfigUtil.getValue(context,
					"versionCode");
			final String appVersion_old = VersionCodeUtil
					.getVersionCode(context);
			final String st1 = appVersion_new.substring(0,
					appVersion_new.lastIndexOf("+"));
			final String st2 = appVersion_old.substring(0,
					appVersion_old.lastIndexOf("+"));
			int value1 = Integer.valueOf(st1).intValue();
			int value2 = Integer.valueOf(st2).intValue();
			// 通过不同的代码进行版本控制
			b = (value1 - value2) > 0;
			final String showIntroduction = ConfigUtil.getValue(context,
					"showIntroduction");
			final String showst = showIntroduction.substring(0,
					showIntroduction.lastIndexOf("+"));
			int show = Integer.valueOf(showst).intValue();
			if (show == 1) {
				return b;
			} else {
				return false;
			}
		} catch (Exception e) {
			Debug.e(e);
		}
		return false;
	}

	/**
	 * Requires a non-null imsi, which loginByIMSI guarantees. Returns true when nothing is saved
	 * or the saved IMSI differs.
	 */
	private boolean isFirstTime(String imsi) {
		boolean flag = true;
		String savedImsi = SIMSUtil.getSavedIMSI(LoginActivity.this);

		if (savedImsi == null || "".equals(savedImsi)
				|| !imsi.equals(savedImsi)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 滑过介绍页后显示登录页面
	 */
	private void initLogin() {
		
		// layoutIntroduce, layoutLogin and ibCheck are assigned in FirstTimeTask.onProgressUpdate,
		// so this must run only after the welcome view is built.
		layoutIntroduce.setVisibility(View.GONE);
		layoutLogin.setVisibility(View.VISIBLE);
		// With no network the user is offered the settings screen, but the login panel stays shown
		// either way.
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set),
					getResources().getString(R.string.net_cancel),
					new View.OnClickListener() {// 设置网络
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
									NetUtil.goToNetSetting(LoginActivity.this);// 跳转到网络设置界面
								}
							}, new View.OnClickListener() {// 取消
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
								}
							});
		}
		TextView tvDeal1 = (TextView) findViewById(R.id.tvDeal1);
		TextView tvDeal = (TextView) findViewById(R.id.tvDeal);
		tvDeal1.setText("我已阅读并同意");
		setTextStyle(tvDeal, "用户服务协议");
		tvDeal.getPaint().setFakeBoldText(true);
		tvDeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);
			}
		});

		ibCheck.setOnClickListener(dealClick);
	}

	private FuHaoDBContentResolver fuhaoResolver;

	/**
	 * Records whether the SMS provider exposes a "deleted" column; getColumnIndex returns -1 when
	 * it is absent. It runs on FirstTimeTask's background thread.
	 */
	public void isXiaoMi() {
		Uri sms = Uri.parse("content://sms/");

		ContentResolver resolver = this.getContentResolver();
		Cursor cursor = resolver.query(sms, null, " date =? ",
				new String[] { "select max date from sms " }, "");
		int column = cursor.getColumnIndex("deleted");
		GuideProvider.saveIsXiaoMi(this, column > -1);
	}

	/**
	 * Colours the whole text and underlines it. setFlags replaces all paint flags, so
	 * anti-aliasing is switched back on afterwards.
	 */
	public void setTextStyle(TextView txt, String centent) {
		int end = centent.length();
		SpannableStringBuilder style = new SpannableStringBuilder(centent);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.clo_bg_dialog)), 0, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt.setText(style);
		txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt.getPaint().setAntiAlias(true);
	}

	/**
	 * Makes the whole text a clickable span that opens ActivityAgreement.
	 */
	private SpannableString getClickableSpanForNew(String info) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(info);
		spanableInfo.setSpan(new Clickable(l), 0, info.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * ClickableSpan leaves onClick(View) to subclasses; this one forwards the click to the wrapped
	 * listener.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

	}

	/**
	 * Spans cover the fixed range from index 7 to 13, so info must have at least 13 characters or
	 * setSpan throws IndexOutOfBoundsException.
	 */
	private SpannableString getClickableSpan(String info) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(info);
		spanableInfo.setSpan(new Clickable(l), 7, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.call_vice_name)), 7, 13,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanableInfo;
	}

	/**
	 * The checkbox toggles isAgreeDeal, and both entry buttons are enabled only while the
	 * agreement is accepted.
	 */
	View.OnClickListener dealClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibCheck:
				if (isAgreeDeal) {
					isAgreeDeal = false;
					ibCheck.setBackgroundResource(R.drawable.hx_checkbox_un3);
					btnGotodht.setEnabled(false);
					btnFreeExp.setEnabled(false);
				} else {
					isAgreeDeal = true;
					ibCheck.setBackgroundResource(R.drawable.hx_checkbox_choose3);
					btnGotodht.setEnabled(true);
					btnFreeExp.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads the contacts table off the main thread so onCreate is not blocked.
	 */
	private class ContactThread extends Thread {
		@Override
		public void run() {
			super.run();

			long curtime = System.currentTimeMillis();

			ContactInfoProvider CIP = new ContactInfoProvider();
			CIP.queryAllInContactsTable(LoginActivity.this);

			long curtime2 = System.currentTimeMillis();

		}
	}
	/**
	 * Runs the same contact load as an AsyncTask; it returns no cursor, so onPostExecute gets
	 * null.
	 */
	private class ContactTableAsyncTask extends AsyncTask<Void, Void, Cursor> {
		Context context;
		public ContactTableAsyncTask (Context context) {
			this.context = context;
		}
		@Override
		protected Cursor doInBackground(Void... params) {
			long curtime = System.currentTimeMillis();

			ContactInfoProvider CIP = new ContactInfoProvider();
			CIP.queryAllInContactsTable(context);

			long curtime2 = System.currentTimeMillis();


			return null;
		}
		@Override
		protected void onPostExecute(Cursor cur) {

		}
	}
	
	/**
	 * Sleeps 500 ms on a worker thread and then posts H_LOGIN. The handler checks ifFinish when
	 * the message arrives, so an exit confirmed within that window still stops the forward.
	 */
	public void login() {

		new Thread() {

			@Override
			public void run() {
				try {
					Log.e("login", "633--------------------");
					Thread.sleep(500);
					loginHandler.sendEmptyMessage(H_LOGIN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Compares the fetched updatelist against list, which is expected to hold one entry more. With
	 * matching sizes, each fetched entry needs an entry in list with equal CallingID and NickName
	 * and a contained Number; the first one without a match means an update. For example, a list
	 * of 3 against a fetch of 2 compares entries, while a fetch of 4 counts as an update at once.
	 */
	public boolean updateVice(AndroidApplication app,
			ArrayList<ViceNumberInfo> list, boolean isUpdate) {
		Log.i("LoginActivity", "第" + times + "次更新副号!");
		if (this.updatelist.size() > 0) {
			if (list.size() - 1 == updatelist.size()) {
				// 如果长度一样长，则判断列表中每个vice的callingid和nick是否一样
				for (ViceNumberInfo vn : updatelist) {
					// 判断viceL中是否有相同的vice
					isUpdate = true;
					for (ViceNumberInfo n : list) {
						if (n.CallingID.equals(vn.CallingID)
								&& n.NickName.equals(vn.NickName)
								&& (vn.Number.contains(n.Number) || vn.Number
										.equals(n.Number))) {
							isUpdate = false;
							break;
						}
					}
					// 外层只要发现一个是需要更新的，就表示需要更新
					if (isUpdate) {
						break;
					}
				}
			} else {
				Log.e("LoginActivity",
						"有副号更新，副号数量为:" + this.updatelist.size());
				isUpdate = true;
				updateViceState = 1;
				app.setIsUpdateViceSuccess(1);
			}
			if (!isUpdate) {
				updateViceState = 3;
				app.setIsUpdateViceSuccess(3);
			} else {
				updateViceState = 1;
				app.setIsUpdateViceSuccess(1);
			}

		} else {
			// 更新副号失败
			if (times <= 5) {
				times = times + 1;
				updatelist = mncmClient.getUpdateViceList();
				updateVice(app, list, isUpdate);
			} else {
				updateViceState = 0;
				app.setIsUpdateViceSuccess(0);
			}
		}
		return isUpdate;
	}

	/**
	 * Handles only H_LOGIN: opens ActivityMain with logined set and closes this screen, unless
	 * exit was already confirmed.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ActivityMain.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("logined", true);
			switch (msg.what) {
			case H_LOGIN:
				if (!ifFinish) {
					Log.e("login", "807--------------------");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				break;
			}

		};
	};

	/**
	 * Back opens an exit confirmation and is consumed by returning true, so the activity does not
	 * close on its own; the dialog is skipped while the activity is already finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.onKeyDown(keyCode, event);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitDialog = new DialogFactory();
				if (!isFinishing()) {
					exitDialog
							.getTwoButtonDialog(LoginActivity.this,
									getString(R.string.msg_prompt),
									getString(R.string.global_ifExit), "确定",
									"取消", exitDialogClick, exitDialogClick);
				}

				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public DialogFactory exitDialog;
	private boolean isAgreeDeal = true;

	DialogFactory deleteDialog;

	/**
	 * Shared by both dialog buttons, so the dialog is dismissed first. Only the confirm button
	 * stops the update task, sets ifFinish, logs the analytics logout and finishes.
	 */
	View.OnClickListener exitDialogClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			exitDialog.dismissDialog();
			switch (view.getId()) {
			case R.id.buttonConfirm://确认
				if (updateThread != null) {
					updateThread.cancel(true);
				}
				ifFinish = true;

				LogAgent ag = new LogAgent(LoginActivity.this);
				ag.logout();
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		if (layoutLogin != null) {
			layoutLogin.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}

	/**
	 * 免费申请
	 */
	View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			UtilAnalyticsEvent.sendAnalyticsEvent(LoginActivity.this,
					UtilAnalyticsEvent.LoginFreeApply);
			applyFreeVice();
		}
	};

	/**
	 * 开通免费副号
	 */
	public void applyFreeVice() {

		// Without a network the user stays here with a settings dialog. Otherwise the new and free
		// flags are cleared and ActivityFreeExperience opens with from=login. finish() only
		// schedules closing, so startActivity after it still runs.
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set),
					getResources().getString(R.string.net_cancel),
					new View.OnClickListener() {// 设置网络
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
									NetUtil.goToNetSetting(LoginActivity.this);// 跳转到网络设置界面
								}
							}, new View.OnClickListener() {// 取消
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
								}
							});

		} else {
			AndroidApplication app = (AndroidApplication) getApplicationContext();
			app.setApplyActivity(0);
			SettingUtil.saveShowNew(this, false);
			SettingUtil.saveShowFree(this, false);
			Intent in = new Intent();
			in.putExtra("from", "login");
			finish();
			in.setClass(LoginActivity.this, ActivityFreeExperience.class);
			startActivity(in);
		}
	}

	/**
	 * 进入系统
	 */
	View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Unlike the automatic forward, this one adds isFirstTime=true to the extras.
			if(!ifFinish){
				UtilAnalyticsEvent.sendAnalyticsEvent(LoginActivity.this,
						UtilAnalyticsEvent.LoginNowUse);

				Intent i = new Intent();
				i.setClass(LoginActivity.this, ActivityMain.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirstTime", true);
				bundle.putBoolean("logined", true);
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
		}
	};

	/**
	 * The background step resets four first-use preference keys to "" and runs isXiaoMi. It then
	 * publishes progress so the welcome UI is built on the UI thread, where AsyncTask delivers
	 * onProgressUpdate.
	 */
	class FirstTimeTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			preferencesUtil.save("first_click_contact", "");
			preferencesUtil.save("first_send_msg", "");
			preferencesUtil.save("first_select_call", "");
			preferencesUtil.save("first_in_main", "");
			isXiaoMi();
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			View welcome = null;

			LayoutInflater layoutInflater = LayoutInflater
					.from(LoginActivity.this);
			// Inflates the welcome layout, takes its two panels and buttons, and fills the pager
			// with two intro pages; layoutStart is hidden so the welcome view takes its place.
			welcome = layoutInflater.inflate(
					R.layout.layout_login_welcome, null);
			layoutIntroduce = (RelativeLayout) welcome.findViewById(R.id.layout_introduce);
			layoutLogin = (RelativeLayout) welcome.findViewById(R.id.layout_login);
			layoutIntroduce.setVisibility(View.VISIBLE);
			layoutStart.setVisibility(View.GONE);
			btnGotodht = (TextView) welcome.findViewById(R.id.btn_gotomain);
			btnFreeExp = (Button) welcome.findViewById(R.id.btn_free_experience);
			btnGotodht.setOnClickListener(loginClickListener);
			btnFreeExp.setOnClickListener(applyClickListener);

			ibCheck = (ImageButton) welcome.findViewById(R.id.ibCheck);
			List<View> viewlist = new ArrayList<View>();
			LayoutInflater infalter = getLayoutInflater();
			View view1 = infalter.inflate(R.layout.layout_introduce1, null);
			View view2 = infalter.inflate(R.layout.layout_introduce2, null);

			viewlist.add(view1);
			viewlist.add(view2);

			viewPager = (ViewPager) welcome.findViewById(R.id.vp_Introduce);
			adapterViewPager = new AdapterViewPager(viewlist);
			viewPager.setAdapter(adapterViewPager);
			viewPager.setOnPageChangeListener(pagechangeListener);
			
			// Returns false so the ViewPager still handles the swipe. For example, startX 400 and
			// endX 250 give a difference of -150, beyond 100, so isRight becomes 2.
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isRight = 1;
					switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            startX = (int) event.getX();
			            Log.e("action", "startX:" + startX);
			            break;
			        case MotionEvent.ACTION_MOVE:
			            endX = (int) event.getX();
			            Log.e("action", "endX:" + endX);
			            if ((endX - startX) <0 && startX - endX > 100) {
			            	isRight = 2;
			            } else if ((endX - startX) >0 && endX - startX > 100) {
			            	isRight = 0;
			            }
			            break;
			        default:
			            break;
			    }
					return false;
				}
			});

			layout_welcome.setVisibility(View.VISIBLE);
			layout_welcome.addView(welcome);
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Sleeps 800 ms off the main thread, then posts H_LOGIN from onProgressUpdate on the UI
	 * thread.
	 */
	class ForwardTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			loginHandler.sendEmptyMessage(H_LOGIN);
			super.onProgressUpdate(values);
		}

	}
}
