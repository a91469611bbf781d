/*
 * Runs the SMS check of a mobile number: the user types an 11-digit number, asks for a code, waits
 * out a 60-second countdown, then submits the code to register the number with GlobalDHTSDK. Every
 * SDK call runs on a worker thread or CheckThread, which reports back only by posting a what-code
 * to `hander`, so all view changes happen on the main thread. The flags isCanGetCode and leftTime
 * and the two timers are shared between the text watchers, the click handler, the timer threads
 * and `hander`. On success the auth code and main number are saved, a vice-number refresh may
 * start, and the screen closes.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ConfigUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

@SuppressLint("ResourceAsColor")
public class ActivityCheckPhoneNumber extends Activity implements OnClickListener {

	/**
	 * What-codes posted to `hander` by worker threads and timer tasks; each case in handleMessage
	 * applies the matching UI change.
	 */
	protected static final int REFRESH_LEFT_TIME = 0;
	protected static final int CHECK_SUCCESS = 1;
	protected static final int CHECK_FAILED = 2;
	protected static final int GET_CODE_SUCCESS = 3;
	protected static final int GET_CODE_FAILED = 4;
	protected static final int REGETCODE = 5;
	protected static final int CODEWRONG = 6;
	protected static final int NOT_ONLINE = 7;
	protected static final int IS_VICE_NUMBER = 8;

	ImageButton backIv;
	Button btnGetCode, btnNext, clearBtn;
	String number;
	String code;
	EditText inputNumberText;
	EditText inputCodeText;
	/**
	 * Stops the number watcher from re-enabling the get-code button while a request or countdown
	 * is active; it is set false when a request starts and true again on failure, countdown end or
	 * a vice-number reply.
	 */
	boolean isCanGetCode = true;
	/**
	 * Drives the resend countdown; it is nulled after cancel so showSecondGone builds a fresh one,
	 * because a cancelled java.util.Timer cannot schedule again.
	 */
	Timer timer;
	TextView tvWrongCode;
	/**
	 * One-shot 6-second deadline for a code submission, created by CheckThread.
	 */
	Timer timeoutTimer;
	// 跳过验证
	TextView tvSkip;
	/**
	 * The "from" extra of the launching intent; only the value "login" makes gotomain open the
	 * main screen.
	 */
	String from = null;
	DialogFactory dialogConfig;
	DialogGuide dialogGuide;
	Intent intent;

	/**
	 * Built with the no-arg constructor while the activity is created on the main thread, so every
	 * case here may touch views.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LEFT_TIME:
				// Tests the field rather than msg.obj: leftTime starts at 61, and the first tick
				// shows 60; about 60 seconds later it reaches 0 and this branch ends the
				// countdown.
				if (leftTime == 0) {
					isCanGetCode = true;
					tvWrongCode.setVisibility(View.GONE);
					btnGetCode.setEnabled(true);
					btnGetCode.setText("重新获取验证码");
					btnGetCode.setTextColor(Color.parseColor("#ffffff"));
					// Restores the start value so the next countdown again shows 60 first.
					leftTime = 61;
					timer.cancel();
					timer = null;
					if (btnGetCode.isEnabled()
							&& inputCodeText.getText().toString().length() == 4) {
						btnNext.setEnabled(true);
					}
				} else {
					isCanGetCode = false;
					btnGetCode.setText("已发送(" + msg.obj + ")");
				}
				break;
			case CHECK_SUCCESS:
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				dialogGuide.dismiss();
				ToastUtil.showToastAtBottom(ActivityCheckPhoneNumber.this,
						"验证成功");
				// The vice-number refresh starts only when the provider returns an empty list and
				// no earlier UpdateViceInfo task is still running; its progress goes to
				// viceHandler.
				ArrayList<ViceNumberInfo> viceNumberList = ViceNumberProvider
						.getViceNumbers(ActivityCheckPhoneNumber.this, -2);
				int viceCount = viceNumberList.size();
				UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(
						ActivityCheckPhoneNumber.this, viceHandler);
				if (viceCount == 0) {
					if (!UpdateViceInfo.isFinish) {
						Log.e("uTask", "task is running,cancel first!");
					} else {
						updateViceInfo.execute();
					}
				}
				// Starts the main screen before finishing; when "from" is not "login", finishing
				// just returns to the previous screen.
				gotomain();
				finish();
				break;
			case CHECK_FAILED:
				// Dropping a queued NOT_ONLINE keeps a timeout toast from appearing after a
				// definite result has been shown.
				cancelTimeout();
				dialogGuide.dismiss();
				btnNext.setEnabled(false);
				tvWrongCode.setVisibility(View.VISIBLE);
				break;
			case GET_CODE_SUCCESS:
				dialogGuide.dismiss();
				// The countdown begins only after the server has accepted the request.
				showSecondGone();
				ToastUtil.showToastAtBottom(ActivityCheckPhoneNumber.this,
						"已成功发送短信到" + number);
				break;
			case GET_CODE_FAILED:
				dialogGuide.dismiss();
				// Failure skips the countdown, so the user can retry at once.
				isCanGetCode = true;
				btnGetCode.setEnabled(true);
				btnGetCode.setTextColor(Color.parseColor("#ffffff"));
				ToastUtil.showToastAtBottom(ActivityCheckPhoneNumber.this,
						"获取验证码失败");
				break;
			case REGETCODE:
				cancelTimeout();
				dialogGuide.dismiss();
				String detail1 = msg.obj.toString();
				// Clearing the code fires the code watcher, which disables Next until a new code
				// is typed.
				inputCodeText.setText("");
				btnNext.setEnabled(false);
				btnGetCode.setEnabled(true);
				btnGetCode.setText("重新获取验证码");
				btnGetCode.setTextColor(Color.parseColor("#ffffff"));
				dialogConfig.getDialog(ActivityCheckPhoneNumber.this, "提示",
						detail1, "重新获取", "取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 重新获取验证码
								dialogConfig.dismissDialog();
								getCheckCode();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
				break;
			case CODEWRONG:
				cancelTimeout();
				dialogGuide.dismiss();
				String detail = msg.obj.toString();
				ToastUtil.showToastAtBottom(ActivityCheckPhoneNumber.this,
						detail);
				tvWrongCode.setVisibility(View.VISIBLE);
				break;
			case NOT_ONLINE:
				// Removes a CHECK_FAILED already queued, so a failure that arrives late does not
				// show the wrong-code hint after the timeout toast.
				removeMessages(CHECK_FAILED);
				dialogGuide.dismiss();
				// Cancelled and nulled so the next CheckThread creates a new timer instead of
				// scheduling on this cancelled one.
				cancelTimeout();
				checkThread.interrupt();
				ToastUtil.showToastAtBottom(ActivityCheckPhoneNumber.this,
						"请求超时");
				break;

			case IS_VICE_NUMBER:
				isCanGetCode = true;
				String content = msg.obj.toString();
				dialogConfig.getDialog(ActivityCheckPhoneNumber.this, "提示",
						content, "我知道了", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								btnGetCode.setEnabled(true);
								btnGetCode
										.setTextColor(Color.parseColor("#ffffff"));
								// Clearing the number fires the number watcher; at length 0 it
								// disables both buttons again until 11 digits are typed.
								inputNumberText.setText("");
							}
						});
				break;
			}
		}
	};

	/**
	 * Receives status from UpdateViceInfo; what-codes 1, 3 and 4 broadcast ACTION_UPDATE_VICE so
	 * listeners reload vice numbers, and all other codes are ignored.
	 */
	public Handler viceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
			case 3:
			case 4:
				Intent intent = new Intent();
				intent.setAction("ACTION_UPDATE_VICE");
				sendBroadcast(intent);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_phone_number_activity);

		// "from" is read before init so gotomain sees it on every path.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
		}

		init();
		PushAgent.getInstance(this).onAppStart();

		// When connectivity changes and the network is up, this re-enables get-code for an
		// 11-character number, unless the label starts with "已发送", which means a countdown is
		// running.
		connectNet = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!TextUtils.isEmpty(inputNumberText.getText())) {
					String nb = inputNumberText.getText().toString().trim();
					if (NetUtil.checkNetStatus(ActivityCheckPhoneNumber.this)
							&& nb.length() == 11
							&& !btnGetCode.getText().toString().trim()
									.startsWith("已发送")) {
						btnGetCode.setEnabled(true);
						btnGetCode.setTextColor(Color.parseColor("#ffffff"));
						number = nb;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// Priority 1000 places this receiver early among ordered-broadcast receivers of the same
		// action.
		filter.setPriority(1000);
		registerReceiver(connectNet, filter);

	}

	private BroadcastReceiver connectNet;
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would leak past the
		// activity.
		if (connectNet != null) {
			unregisterReceiver(connectNet);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		dialogConfig = new DialogFactory();
		dialogGuide = new DialogGuide(this);
		inputNumberText = (EditText) findViewById(R.id.editViceName);
		inputCodeText = (EditText) findViewById(R.id.intput_check_number);
		backIv = (ImageButton) findViewById(R.id.goBack);
		btnGetCode = (Button) findViewById(R.id.yes_btn);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		btnNext = (Button) findViewById(R.id.next_btn);
		tvWrongCode = (TextView) findViewById(R.id.tv_wrong_code);
		backIv.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		intent = getIntent();

		// Only this watcher and the connectivity receiver assign `number`, so get-code works on
		// the last 11-character entry.
		inputNumberText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, typing the eleventh digit of "13812345678" enables get-code and
				// stores the number; deleting any digit disables both buttons.
				if (s.length() == 11 && isCanGetCode) {
					btnGetCode.setEnabled(true);
					btnGetCode.setTextColor(Color.parseColor("#ffffff"));
					number = s.toString();
				} else {
					btnGetCode.setTextColor(Color.parseColor("#808080"));
					btnNext.setTextColor(Color.parseColor("#808080"));
					btnGetCode.setEnabled(false);
					btnNext.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputCodeText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Next is enabled only for a 6-character code while the number field is enabled.
				if (s.length() == 6 && inputNumberText.isEnabled()) {
					btnNext.setEnabled(true);
					btnNext.setTextColor(Color.parseColor("#ffffff"));
				} else {
					btnNext.setEnabled(false);
					btnNext.setTextColor(Color.parseColor("#808080"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void gotomain() {
		if (from != null && from.equals("login")) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityMain.class);
			// 设置Activity的启动模式：singleTask
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFirstTime", true);
			bundle.putBoolean("logined", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			// 已经回到引导页
			UserGuideActivity.IS_FIRST_CHECK = true;
			onBackPressed();
			break;
		case R.id.clearBtn:
			inputNumberText.setText("");
			break;
		// 获取验证码
		case R.id.yes_btn:
			// Disabled first so repeated taps cannot start a second request while this one is
			// being validated or sent.
			btnGetCode.setEnabled(false);
			btnGetCode.setTextColor(Color.parseColor("#808080"));
			tvWrongCode.setVisibility(View.GONE);
			inputCodeText.setEnabled(true);
			// Optional leading 0, then 1, a digit 3 to 9 and nine more digits: "13812345678"
			// matches, "12812345678" does not.
			String reg = "^0?1[3-9]\\d{9}$";
			if (!Pattern.compile(reg).matcher(number).matches()) {
				ToastUtil.showToastAtBottom(this, "请输入有效的11位移动号码");
			} else {
				getCheckCode();
			}

			break;
		// 提交验证码
		case R.id.next_btn:
			if (!NetUtil.checkNetStatus(this)) {
				NetUtil.showNoNetDialog(this);
			} else {

				// The loading dialog shows before the thread starts, and each result case in
				// `hander` dismisses it.
				dialogGuide.showFreeLoading(getWindowManager(), "正在验证...");
				checkThread = new CheckThread();
				checkThread.start();
			}
			break;
		}
	}

	/**
	 * 发送请求向手机发送验证短信
	 */
	private void getCheckCode() {
		if (!NetUtil.checkNetStatus(this)) {
			NetUtil.showNoNetDialog(this);
		} else {
			// Cleared before the thread starts so edits to the number cannot re-enable the button
			// mid-request.
			isCanGetCode = false;
			new Thread() {
				public void run() {
					// Blocking SDK call kept off the main thread; result id "0000" posts
					// GET_CODE_SUCCESS, "1005" posts IS_VICE_NUMBER with the server message, and
					// any other id or a null result posts GET_CODE_FAILED.
					RespResult respResult = GlobalDHTSDK.loginDynaPwd(number);
					if (respResult != null) {
						if ("0000".equals(respResult.id)) {
							hander.sendEmptyMessage(GET_CODE_SUCCESS);
						} else if ("1005".equals(respResult.id)) {
							// 副号码通知
							Message msg = hander.obtainMessage();
							msg.what = IS_VICE_NUMBER;
							msg.obj = respResult.getMsg();
							hander.sendMessage(msg);
						} else {
							hander.sendEmptyMessage(GET_CODE_FAILED);
						}
					} else {
						hander.sendEmptyMessage(GET_CODE_FAILED);
					}
				}
			}.start();
		}
	}

	/**
	 * Used on every definite result so the 6-second timeout cannot fire afterwards; removing
	 * queued NOT_ONLINE covers a timer that has already fired.
	 */
	private void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		hander.removeMessages(NOT_ONLINE);
	}

	/**
	 * Seconds left plus one; ticks decrement it on the timer thread, and `hander` resets it to 61.
	 */
	int leftTime = 61;

	private void showSecondGone() {
		btnGetCode.setEnabled(false);
		btnGetCode.setTextColor(Color.parseColor("#808080"));

		if (timer == null) {
			timer = new Timer();
		}
		// First tick after 100 ms, then one each second; each tick decrements leftTime and posts
		// the new value for the button label.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				leftTime--;
				Message message = new Message();
				message.what = REFRESH_LEFT_TIME;
				message.obj = leftTime;
				hander.sendMessage(message);
			}
		}, 100, 1000);
	}

	CheckThread checkThread;

	class CheckThread extends Thread {

		public void run() {
			if (timeoutTimer == null) {
				timeoutTimer = new Timer();
			}
			// After 6000 ms without cancelTimeout, the task interrupts this thread and posts
			// NOT_ONLINE.
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkThread.interrupt();
					hander.sendEmptyMessage(NOT_ONLINE);
				}
			}, 6000);

			// Stays null if the lookup throws, and is then passed to userRegister as null.
			String channel_code = null;
			try {
				channel_code = ConfigUtil.getValue(
						ActivityCheckPhoneNumber.this, "app_key");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			TelephonyManager telephonyManager = (TelephonyManager) ActivityCheckPhoneNumber.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reads the number, the typed code, the IMSI and the device id on this worker thread
			// and sends them with the channel value.
			RespRegister respResult = GlobalDHTSDK.userRegister(number,
					inputCodeText.getText().toString(),
					SettingUtil.getImsi(ActivityCheckPhoneNumber.this),
					telephonyManager.getDeviceId(), channel_code);
			if (respResult != null) {
				Message message = new Message();
				if ("0000".equals(respResult.result.id)) {
					// Saved before CHECK_SUCCESS is posted, so the auth code and main number are
					// stored by the time the main screen opens.
					SettingUtil.saveAuthCode(ActivityCheckPhoneNumber.this,
							respResult.authcode);
					SettingUtil.saveMainNumber(ActivityCheckPhoneNumber.this,
							number);
					hander.sendEmptyMessage(CHECK_SUCCESS);
				} else if ("1002".equals(respResult.result.id)) {
					message.what = REGETCODE;
					message.obj = respResult.getResult().getMsg();
					hander.sendMessage(message);
				} else if ("1003".equals(respResult.result.id)) {
					message.what = CODEWRONG;
					message.obj = respResult.getResult().getMsg();
					hander.sendMessage(message);
				} else {
					// Any other result id, like a null response below, ends as CHECK_FAILED, which
					// shows the wrong-code hint.
					hander.sendEmptyMessage(CHECK_FAILED);
				}
			} else {
				hander.sendEmptyMessage(CHECK_FAILED);
			}
		}
	}

}
