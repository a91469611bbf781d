/*
 * Runs the app's launch and login screen: it finds the SIM's IMSI, posts it to simHandler, and
 * loginByIMSI then picks a route. The route is a no-SIM dialog, a delayed FirstTimeTask that shows
 * the login layout, or a delayed ForwardTask that opens ActivityMain through loginHandler.
 * Alongside, loginByIMSI starts the shared UpdateViceTask. LoginTask and updateVice compare the
 * server's vice-number list with the local one and record numeric state codes on the
 * AndroidApplication object. Fields such as imsi, isFirstTime, updatelist, times and ifFinish are
 * shared between the handlers, tasks and click listeners, so their order of writes matters.
 */
package com.talnolin.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspire.utils.SIMTool;
import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.ActivityAgreement;
import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.ActivityChooseViceNumber;
import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.adapter.AdapterViewPager;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.CMWAP2CMNETUtil;
import com.dorvonor.numberportable.util.ConfigUtil;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.LoginUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilGotoMessage;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.numberportable.utils.UpdateViceTask;
import com.dorvonor.numberportable.dailog.DialogFactory;

import java.util.ArrayList;

import net.toeach.analytics.android.LogAgent;

public class LoginActivity extends Activity {

	public static final String tag = "LoginActivity";

	/**
	 * Points at the most recently created instance; it is set in onCreate and is static so code
	 * outside this class can reach the activity.
	 */
	public static LoginActivity instance = null;

	/**
	 * Set in loginByIMSI when the IMSI is new or the version string changed; LoginTask reads it to
	 * call perform_TASK_IMSIDEL before logging in.
	 */
	private boolean isFirstTime = false;
	private boolean isUpdateFinish = false;
	/**
	 * Values written in this class: 0 when retries run out, 1 when the server list differs, 2
	 * without network, 3 when server and local lists match; each is mirrored into
	 * setIsUpdateViceSuccess.
	 */
	private int updateViceState = 0;
	private RelativeLayout layoutStart, layoutIntroduce, layoutLogin, layout,
			layoutApply;
	private ViewPager vpIntroduce;
	private Button btnGotouse, btnApply, btnBinding, btnBeginApply, btnFreeExp;
	private TextView btnGotodht, txtTitle, txtContentTitle;
	private int loginResult = 0;
	private String imsi;
	/**
	 * Counts updateVice attempts and is never reset; starting at 1, the empty-list branch
	 * refetches while times <= 5, so times goes 1→6 over five refetches, then the sixth empty call
	 * gives up.
	 */
	private int times = 1;
	/**
	 * Becomes true only after the user confirms exit; loginHandler and the go-to-main button check
	 * it so no ActivityMain is started after finishing.
	 */
	private boolean ifFinish = false;
	private int startX;
	private int endX;

	private UpdateViceTask uTask;
	public LoginTask loginTask;

	/**
	 * What codes understood by loginHandler: H_USE_NOW adds the isFirstTime extra, H_LOGIN does
	 * not.
	 */
	private static final int H_USE_NOW = 1;
	private static final int H_LOGIN = 2;

	private boolean isBingingNumber;
	// 判断是否是双卡
	private TelephonyManager mTelephonyMgr;
	private DialogFactory dialog, SIMdialog;
	private DialogFactory singleBtnDialog;

	private MNCMClient mncmClient;

	/**
	 * Filled from mncmClient.getUpdateViceList() inside LoginTask; updateVice reads its size, so
	 * it must be assigned before updateVice runs.
	 */
	private ArrayList<ViceNumberInfo> updatelist;

	private ViceManagerSMSProvider provider;

	AdapterViewPager adapterViewPager = null;

	/**
	 * Must call requestWindowFeature before setContentView, otherwise Android throws; the IMSI is
	 * resolved here and handed to simHandler rather than used directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login);
		instance = this;

		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		layoutStart = (RelativeLayout) findViewById(R.id.layout_start);
		layoutIntroduce = (RelativeLayout) findViewById(R.id.layout_introduce);
		layoutLogin = (RelativeLayout) findViewById(R.id.layout_login);
		layout = (RelativeLayout) findViewById(R.id.login_layout_main);

		layoutApply = (RelativeLayout) findViewById(R.id.layout_applyvice);
		btnBeginApply = (Button) findViewById(R.id.login_btn_beginapply);
		txtTitle = (TextView) findViewById(R.id.login_txt_title);
		btnBeginApply.setOnClickListener(loginClickListener);

		mncmClient = new MNCMClient(LoginActivity.this);

		new LogAgent(this).login();
		// The dual-SIM branch runs only when the device has two SIM slots, the version string
		// changed and the first-install flag is still set; clearing that flag on the next line
		// means it runs once.
		if (SIMTool.isDualSIM(mTelephonyMgr) && isUpdateVersion()
				&& LoginUtil.getInstallFirst(this)) {

			LoginUtil.saveInstallFirst(this, false);
			// 双卡标志存在本地标识一下是双卡
			SettingUtil.saveDoubleSIM(this, true);
			// If either slot reports no IMSI, a single IMSI lookup is posted as what 0; when both
			// slots have one, what 1 makes the user pick a SIM in a dialog.
			if (null == SIMTool.getIMSI(false, mTelephonyMgr)
					|| null == SIMTool.getIMSI(true, mTelephonyMgr)) {
				String IMSI = SIMSUtil.getIMSI(this);
				Message message = new Message();
				message.what = 0;
				message.obj = IMSI;
				simHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 1;
				simHandler.sendMessage(message);
			}
		} else {
			// 判断是否是双卡 没有存储 以前用的是那个卡
			String imsi = SIMSUtil.getIMSI(LoginActivity.this);
			// When no IMSI is stored, a dual-SIM device picks the slot from the saved choice: 1
			// means getIMSI(false), any other value getIMSI(true).
			if (imsi == null || imsi.equals("")) {
				if (SIMTool.isDualSIM(mTelephonyMgr)) {
					if (SettingUtil.getWhichSIM(this) == 1) {
						imsi = SIMTool.getIMSI(false, mTelephonyMgr);
					} else {
						imsi = SIMTool.getIMSI(true, mTelephonyMgr);
					}
				} else {
					imsi = SIMSUtil.getIMSI(LoginActivity.this);
				}
			}
			Message message = new Message();
			message.what = 0;
			message.obj = imsi;
			simHandler.sendMessage(message);
		}

		// 启动优化，提前查询数据
		ContactGroupProvider.reFreshTotalCursor();
		// The cached contacts cursor is refreshed and flagged before the background query so
		// ContactTableAsyncTask builds a fresh table.
		ContactGroupProvider.firstTimeContactsTableMatrixCursor = true;
		ContactTableAsyncTask contactTask = new ContactTableAsyncTask(this);
		contactTask.execute();

		ActivityBase.freeActivity.add(this);
	}

	/**
	 * Message what 0 carries the IMSI as obj and starts login; any other value opens the SIM
	 * chooser, which is given this same handler.
	 */
	Handler simHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				imsi = (String) msg.obj;
				loginByIMSI(imsi);
				break;
			default:
				SIMdialog = new DialogFactory(LoginActivity.this);
				SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr, false);

				break;
			}
		};
	};

	/**
	 * Stores the IMSI on the application, then chooses the next screen: a new IMSI or changed
	 * version leads to the login layout, otherwise the introduction check decides between
	 * FirstTimeTask and ForwardTask.
	 */
	private void loginByIMSI(String imsi) {
		AndroidApplication app = (AndroidApplication) getApplicationContext();
		app.setImsi(imsi);
		// The saved main number is cleared whenever the IMSI is missing or differs from the saved
		// one, so a SIM swap never keeps the old number.
		if (imsi == null
				|| "".equals(imsi)
				|| !imsi.equals(SIMSUtil.getSavedIMSI(LoginActivity.this))) {
			SettingUtil.saveMainNumber(LoginActivity.this, "");
		}

		if (imsi == null || "".equals(imsi)) {
			showNoSimPromet();
		} else {
			if (isFirstTime(imsi)) {
				this.isFirstTime = true;
				FirstTimeTask ft = new FirstTimeTask();
				ft.execute();
				// A new SIM also drops every locally stored vice number, since they belonged to
				// the previous IMSI.
				ViceNumberProvider.deleteAll(this);
			} else {
				if (isUpdateVersion()) {
					isFirstTime = true;
					FirstTimeTask ft = new FirstTimeTask();

					ft.execute();
				} else {
					if (showIntroduction(this)) {
						FirstTimeTask ft = new FirstTimeTask();
						ft.execute();
					} else {
						ForwardTask ft = new ForwardTask();
						ft.execute();
					}
				}
			}

			// UpdateViceTask is a shared instance, and an AsyncTask can be executed only once, so
			// a running or finished instance is only logged instead of executed again.
			uTask = UpdateViceTask.getInstance(this, null);
			if (uTask.getStatus() == AsyncTask.Status.RUNNING
					|| uTask.getStatus() == AsyncTask.Status.FINISHED) {
				Log.e("uTask", "task is running,cancel first!"
						+ uTask.getStatus());
			} else {
				uTask.execute(imsi, "login");
			}

		}
	}

	// 判断版本号是否有变化
	private boolean isUpdateVersion() {

		// Any difference between the two version strings counts as a change, including an older
		// version, because only compareTo == 0 is treated as unchanged.
		String versionOld = BackHomeEvent.getInstance().getNowVersion(getApplicationContext());
		String versionNow = BackHomeEvent.getInstance().getXMLVersion(getApplicationContext());
		int i = versionOld.compareTo(versionNow);
		boolean isUpdateVersion = (i == 0 ? false : true);
		return isUpdateVersion;

	}

	/*
	 * 提示无Sim 卡弹框
	 */
	private void showNoSimPromet() {
		// The dialog's button listener finishes the activity, so the app cannot go on without a
		// SIM.
		dialog = new DialogFactory(this);
		dialog.createSingerButtonDialog("无SIM卡提示",
				"请安装手机SIM卡再使用多号通", noSimListener);
		dialog.setOndismiss(this);
	}

	OnClickListener noSimListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.hideDialog();
			finish();
		}
	};

	int isRight = 1;

	/**
	 * Reacts only on the third page (index 2) at zero pixel offset with isRight equal to 2; the
	 * first such callback only sets change, and a later one frees the pager pages and shows the
	 * login layout.
	 */
	ViewPager.OnPageChangeListener pagechangeListener = new ViewPager.OnPageChangeListener() {
		int selected = 0;
		boolean change = false;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 停在第三页且再次回调时进入登录界面
			if (selected == 2 && position == 2 && positionOffsetPixels == 0
					&& isRight == 2) {
				if (change) {
					adapterViewPager.update(null);
					System.gc();
					initLogin();
				}
				change = true;
			}
		}

		@Override
		public void onPageSelected(int position) {
			selected = position;
		}
	};

	/**
	 * 引导界面
	 * 
	 * @param context
	 * @return
	 */
	private boolean showIntroduction(Context context) {
		// Both version codes are cut at their last "+" and compared as integers, e.g. "12+a" and
		// "10+b" give 12 - 10 = 2 > 0; the introduction shows only if that is positive and the
		// showIntroduction value is 1.
		try {
			// 取到xml文件中保存的版本代码
			String versionCodeNow = ConfigUtil.getValue(context, "versionCode");
			// 取到登录时获取保存的版本代码
			String versionCodeOld = VersionCodeUtil.getVersionCode(context);
			// 比较出大小
			boolean isUpdate = false;
			// A value without "+" makes substring(0, -1) throw, and non-numeric text throws
			// NumberFormatException; both land in the catch and the method returns false.
			versionCodeNow = versionCodeNow.substring(0,
					versionCodeNow.lastIndexOf("+"));
			versionCodeOld = versionCodeOld.substring(0,
					versionCodeOld.lastIndexOf("+"));
			int x = Integer.valueOf(versionCodeNow)
					- Integer.valueOf(versionCodeOld);
			isUpdate = x > 0 ? true : false;

			// 取到xml里标记是否引导用户
			String isshowIntroduction = ConfigUtil.getValue(context,
					"showIntroduction");
			isshowIntroduction = isshowIntroduction
					.substring(0, isshowIntroduction.lastIndexOf("+"));
			int y = Integer.valueOf(isshowIntroduction);
			// 比较版本代码并判断
			if (y == 1 && isUpdate) {
				// 需要引导
				return true;
			} else {
				// 不需要引导
				return false;
			}
		} catch (Exception e) {
			Debug.e(e);
		}
		return false;
	}

	/**
	 * Treats a missing or empty saved IMSI as a first run; otherwise it is first time only when
	 * the current IMSI differs from the saved one.
	 */
	private boolean isFirstTime(String imsi) {
		String savedImsi = SIMSUtil.getSavedIMSI(LoginActivity.this);
		if (savedImsi != null && !"".equals(savedImsi)) {
			return !imsi.equals(savedImsi);
		} else {
			return true;
		}
	}

	/**
	 * Runs on the UI thread (from FirstTimeTask or the pager listener) because it swaps layouts
	 * and binds views; the agreement checkbox starts checked, matching isAgreeDeal = true.
	 */
	private void initLogin() {
		layoutIntroduce.setVisibility(View.GONE);
		layoutLogin.setVisibility(View.VISIBLE);

		// 检查网络状态，如果没网络给出提示
		if (!NetUtil.checkNetStatus(this)) {
			// The offline dialog does not block the login layout; it offers dismissal or opening
			// the network settings.
			singleBtnDialog = new DialogFactory(this);
			singleBtnDialog.createTwoButtonDialog(
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content), getResources()
							.getString(R.string.net_cancel), getResources()
							.getString(R.string.net_set),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
							NetUtil.goToNetSetting(LoginActivity.this);
						}
					});
		}

		btnGotodht = (TextView) findViewById(R.id.btn_gotomain);
		btnFreeExp = (Button) findViewById(R.id.btn_free_experience);

		btnGotodht.setOnClickListener(loginClickListener);
		btnFreeExp.setOnClickListener(loginClickListener);

		TextView tvDeal1 = (TextView) findViewById(R.id.tvDeal1);
		TextView tvDeal = (TextView) findViewById(R.id.tvDeal);
		tvDeal1.setText("我已阅读并同意");
		setTextStyle(tvDeal, "用户服务协议");
		tvDeal.getPaint().setFakeBoldText(true);

		tvDeal.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);

			}
		});

		ibCheck = (ImageButton) findViewById(R.id.ibCheck);
		ibCheck.setBackgroundResource(R.drawable.hx_checkbox_choose3);
		ibCheck.setOnClickListener(dealClick);

	}

	/**
	 * Colours the whole content with clo_bg_dialog; setFlags replaces all paint flags with
	 * underline only, which is why anti-aliasing is switched back on afterwards.
	 */
	public void setTextStyle(TextView txt, String content) {
		int end = content.length();
		SpannableStringBuilder styledText = new SpannableStringBuilder(content);
		styledText.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.clo_bg_dialog)), 0, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt.setText(styledText);
		txt.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG); // 下划线
		txt.getPaint().setAntiAlias(true);// 抗锯齿
	}

	private SpannableString getClickableSpanForNew(final String content) {
		OnClickListener l = new OnClickListener() {
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(content);
		// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not made
		// clickable.
		spanableInfo.setSpan(new Clickable(l), 0, content.length(), 33);
		return spanableInfo;
	}

	private SpannableString getClickableSpan(String content) {
		OnClickListener l = new OnClickListener() {
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ActivityAgreement.class);
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(content);
		// Only characters 7 to 12 become clickable and coloured, so content must be at least 13
		// characters long or setSpan throws; the colour span uses 34, SPAN_EXCLUSIVE_INCLUSIVE.
		spanableInfo.setSpan(new Clickable(l), 7, 13, 33);
		spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.call_vice_name)), 7, 13, 34);
		return spanableInfo;
	}

	/**
	 * Turns a span click into a call on the wrapped OnClickListener, letting span code and view
	 * listeners share one handler.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {

		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v); // 这里的v 指的是 TextView
		}

	}

	private ImageButton ibCheck;
	/**
	 * Mirrors the checkbox state; while false both entry buttons stay disabled.
	 */
	private boolean isAgreeDeal = true;

	OnClickListener dealClick = new OnClickListener() {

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
	 * Waits 800 ms in the background, then publishProgress moves to the UI thread where H_LOGIN is
	 * posted to loginHandler.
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

	/**
	 * Waits 1500 ms, then calls initLogin from onProgressUpdate because view changes must happen
	 * on the UI thread.
	 */
	class FirstTimeTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress(1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			initLogin();
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 比较服务器返回的副号与本地副号，判断是否需要更新；服务器副号为空时重新获取，最多重试5次
	 * 
	 * @param app
	 */
	public boolean updateVice(AndroidApplication app,
			ArrayList<ViceNumberInfo> list, boolean isUpdate) {

		// Returns true when the server list needs to replace local numbers; the state code written
		// to the app is 1 for update, 3 for match, 0 when refetching gives up.
		Log.i(tag, "第" + times + "次更新副号!");
		if (updatelist.size() > 0) {
			// Entries are compared one by one only when the local list has exactly one more entry
			// than the server list, e.g. 4 local and 3 server; any other size difference counts as
			// an update.
			if (list.size() - 1 == updatelist.size()) {
				for (ViceNumberInfo vn : updatelist) {
					isUpdate = true;
					for (ViceNumberInfo n : list) {
						// A server entry matches when a local entry has the same CallingID and
						// NickName and the server Number contains the local one; the first server
						// entry without a match ends the loop with isUpdate true.
						if (n.CallingID.equals(vn.CallingID)) {
							if (n.NickName.equals(vn.NickName)
									&& (vn.Number.contains(n.Number) || vn.Number
											.equals(n.Number))) {
								isUpdate = false;
								break;
							}
						}
					}
					if (isUpdate) {
						break;
					}
				}
			} else {
				Log.e(tag, "有副号更新，副号数量为:" + updatelist.size());
				isUpdate = true;
				updateViceState = 1;
				app.setIsUpdateViceSuccess(updateViceState);
			}
			if (!isUpdate) {
				updateViceState = 3;
				app.setIsUpdateViceSuccess(updateViceState);
			} else {
				updateViceState = 1;
				app.setIsUpdateViceSuccess(updateViceState);
			}

		} else {
			// An empty server list triggers a refetch and a recursive call; the recursive result
			// is not assigned, so this call returns the isUpdate it received.
			if (times <= 5) {
				times++;
				updatelist = mncmClient.getUpdateViceList();
				updateVice(app, list, isUpdate);
			} else {
				updateViceState = 0;
				app.setIsUpdateViceSuccess(updateViceState);
			}
		}
		return isUpdate;

	}

	public DialogFactory exitDialog;

	/**
	 * Back first closes the apply layout if it is showing; otherwise it asks for exit
	 * confirmation, and the key is consumed in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

			if(layoutApply.isShown()){
				layoutApply.setVisibility(View.GONE);
				layoutLogin.setVisibility(View.VISIBLE);
			}else{
				exitDialog = new DialogFactory(this);
				exitDialog.createTwoButtonDialog(getString(R.string.msg_prompt),
						getString(R.string.global_ifExit),
						"取消", "确定",
						exitDialogClick, exitDialogClick);
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both dialog buttons share this listener; only btn_right cancels the update task, logs out of
	 * analytics and finishes, any other button just closes the dialog.
	 */
	OnClickListener exitDialogClick = new OnClickListener() {

		public void onClick(View v) {
			exitDialog.hideDialog();
			exitDialog.dismiss();
			if (v.getId() == R.id.btn_right) {
				if (uTask != null) {
					uTask.cancel(true);
				}
				ifFinish = true;

				LogAgent logAgent = new LogAgent(LoginActivity.this);
				logAgent.logout();
				finish();
			}

		}

	};

	/**
	 * Both cases open ActivityMain with logined = true and finish this screen unless the user
	 * already chose to exit.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ActivityMain.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("logined", true);
			switch (msg.what) {
			case H_USE_NOW:
				if (!ifFinish) {
					bundle.putBoolean("isFirstTime", true);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				break;
			case H_LOGIN:
				if (!ifFinish) {
					intent.putExtras(bundle);
					startActivity(intent);
					Log.e("0902", "login----" + System.currentTimeMillis());
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Go-to-main starts ActivityMain as a first-time login, free experience goes through
	 * applyFreeVice, and the apply button hands an entry with CallingID "0" to UtilGotoMessage.
	 */
	OnClickListener loginClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_gotomain:// 进入主界面
				if (!ifFinish) {
					UtilAnalyticsEvent.sendAnalyticsEvent(LoginActivity.this,
							UtilAnalyticsEvent.FirstInte_GoToUse);
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, ActivityMain.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirstTime", true);
					bundle.putBoolean("logined", true);
					intent.putExtras(bundle);
					startActivity(intent);
					Log.e("0902", "login----" + System.currentTimeMillis());
					finish();
				}
				break;
			case R.id.btn_free_experience:// 免费体验
				UtilAnalyticsEvent.sendAnalyticsEvent(LoginActivity.this,
						UtilAnalyticsEvent.LoginToFree);
				Log.e("star", "------登陆界面进入免费办理："
						+ UtilAnalyticsEvent.LoginToFree);
				applyFreeVice();
				break;
			case R.id.login_btn_beginapply:// 申请副号
				UtilGotoMessage gotoMessage = new UtilGotoMessage(
						LoginActivity.this, "BLDHT", null);
				ViceNumberInfo newvice = new ViceNumberInfo();
				newvice.CallingID = "0";
				newvice.NickName = "主号";
				gotoMessage.gotoSendMessage("10086", newvice);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Resets the application's update-finished flag and state code so a later screen does not read
	 * results from this login.
	 */
	@Override
	protected void onDestroy() {
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		layoutLogin.setBackgroundDrawable(null);
		AndroidApplication app = (AndroidApplication) getApplicationContext();
		app.setUpdateViceFinish(false);
		app.setIsUpdateViceSuccess(0);
		super.onDestroy();
	}

	/**
	 * On a background thread it checks the network, logs in by IMSI, compares server and local
	 * vice numbers and writes results to the application; no network publishes state 2 and skips
	 * login.
	 */
	class LoginTask extends AsyncTask<String, Integer, Void> {

		AndroidApplication app = (AndroidApplication) getApplicationContext();

		@Override
		protected Void doInBackground(String... params) {

			app.setUpdateViceFinish(false);
			app.setIsUpdateViceSuccess(0);
			if (!NetUtil.checkNetStatus(LoginActivity.this)) {
				app.setIsUpdateViceSuccess(2);
				updateViceState = 2;
				publishProgress(2);
			} else {
				ArrayList<ViceNumberInfo> list = ViceNumberProvider
						.getNumbers(LoginActivity.this, false);

				loginResult = 0;

				app.setLoginState(loginResult);

				try {
					// For a first run the IMSI record is deleted through mncmClient before logging
					// in.
					if (isFirstTime) {
						mncmClient.perform_TASK_IMSIDEL(imsi);
					}

					loginResult = mncmClient.perform_LOGIN_byIMSI();

					Log.i("loginResult", "login result:" + loginResult);

					// A positive loginResult counts as success; with an empty server list the
					// login is repeated once and the list fetched again before comparing.
					if (loginResult > 0) {

						updatelist = mncmClient.getUpdateViceList();
						boolean isUpdate = true;
						Log.e(tag, "vice size:" + updatelist.size()
								+ ";local number size:" + list.size());

						// 调用update方法判断副号是否需要更新 start
						if (updatelist.size() > 0) {
							isUpdate = updateVice(app, list, isUpdate);
						} else {
							loginResult = mncmClient
									.perform_LOGIN_byIMSI();
							if (loginResult > 0) {
								updatelist = mncmClient.getUpdateViceList();
								isUpdate = updateVice(app, list, isUpdate);
							}
						}
						// 调用update方法判断副号是否需要更新 end
						// 更新本地副号
						if (isUpdate && updatelist.size() > 0) {
							
							// Local vice numbers are replaced only when an update is needed and
							// the server list is non-empty, so an empty reply never wipes local
							// data.
							ViceNumberProvider.updateViceNumbers(
									LoginActivity.this, updatelist);
						}
					}

				    // Still runs when no vice numbers changed, so the application always holds the
				    // latest login result unless an exception is thrown.
				    app.setLoginState(loginResult);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isFirstTime) {
				} else {
					Log.i("ActivityLogin", "showtoast-------!" + updateViceState);
				}

				isUpdateFinish = true;

				publishProgress(updateViceState);
				

				// Runs after the comparison and before the finished flag, so readers of
				// setUpdateViceFinish(true) see the network switch done.
				CMWAP2CMNETUtil.cMWAP2CMNET(LoginActivity.this);
				app.setUpdateViceFinish(true);

			}

			return null;
		}

		/**
		 * A cancelled task leaves the finished flag untouched.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isCancelled()) {
			} else {
				app.setUpdateViceFinish(true);
				super.onProgressUpdate(values);
			}

		}

	}

	/**
	 * Without a network only the settings dialog shows; otherwise the pending apply request and
	 * new/free-number choices are reset before ActivityChooseViceNumber opens with from =
	 * "ActivityLogin".
	 */
	public void applyFreeVice() {
		// 检查网络状态，如果没网络给出提示
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory(this);
			singleBtnDialog.createTwoButtonDialog(
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content), getResources()
							.getString(R.string.net_cancel), getResources()
							.getString(R.string.net_set),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
							NetUtil.goToNetSetting(LoginActivity.this);
						}
					});
		} else {

			AndroidApplication app = (AndroidApplication) getApplicationContext();
			app.setApplyActivity(0);

			// 副号申请清空
			ViceManagerSMSProvider.request = 0;
			// 清空是否已选择新号、免费号
			SettingUtil.saveShowNew(LoginActivity.this, false);
			SettingUtil.saveShowFree(LoginActivity.this, false);
			// 跳转到选择号码界面
			Intent in = new Intent();
			in.putExtra("from", "ActivityLogin");
			in.setClass(LoginActivity.this, ActivityChooseViceNumber.class);
			startActivity(in);

		}
	}

	/**
	 * Fills ContactGroupProvider's contacts table off the UI thread at startup; it returns null
	 * and does nothing afterwards, since the provider keeps the result.
	 */
	private class ContactTableAsyncTask extends AsyncTask<Void, Void, Cursor> {
		Context context;

		public ContactTableAsyncTask(Context context) {
			this.context = context;
		}

		// 执行耗时操作的地方
		@Override
		protected Cursor doInBackground(Void... params) {

			ContactGroupProvider.getInstance(context);

			ContactGroupProvider.queryAllInContactsTable();
			return null;
		}

		@Override
		protected void onPostExecute(Cursor cur) {
		}
	}

}
