/*
 * Lets the user set daily switch-on and switch-off times and a weekly day cycle for a subphone,
 * and sends them to GlobalDHTSDK.subphoneTiming. The activity reads the SubphoneInfo and
 * ViceNumberInfo extras, draws seven day toggles from a '0'/'1' string and fills two HH:mm labels.
 * Flipping the switch or pressing save starts FuhaoOnOffTimeThread, which calls the SDK off the UI
 * thread and reports back to the handler field by message code. With no stored auth code, or one
 * the server rejects, SubPhoneTool fetches a new one and NoAuthCodeHandler or OnTimeHandler
 * resubmits the same arguments. On success the state, cycle and times are saved through
 * GuideProvider under the slot chosen by CallingID.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.SubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.ecop.ECOPTools;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.RequestUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.SlipButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;

public class ActivityOnOffTimeSetting extends Activity implements
		android.view.View.OnClickListener {

	Intent intent;
	SubphoneInfo info;
	ViceNumberInfo info2;
	/**
	 * Scratch calendars reused by the time pickers only to normalise the picked hour and minute
	 * before formatting; their date part is never read.
	 */
	private Calendar offc = Calendar.getInstance();
	private Calendar openc = Calendar.getInstance();
	View timeView;
	View cycleView;
	TextView tv_day1, tv_day2, tv_day3, tv_day4, tv_day5, tv_day6, tv_day7;
	/**
	 * Seven characters, one per day toggle in tv_day1..tv_day7 order, '1' meaning the day is
	 * selected; saveCycle edits it in place and every submission sends it as the cycle.
	 */
	String cycleDays = "";
	/**
	 * True when the subphone already has an on or off time, which decides the switch's initial
	 * state and whether the time and cycle panels start hidden.
	 */
	boolean isTrunOn = false;
	/**
	 * Last "HH:mm" texts read from the labels; saveFuhaoOpenOffOnTime strips the colons, so
	 * "07:00" and "23:00" are stored as "0700;2300".
	 */
	private String onTime = "";
	private String offTime = "";
	View offView;
	View openView;
	TextView open_time_text;
	TextView off_time_text;
	Button saveCycle;
	SlipButton slipButton;
	private DialogGuide loadingDialog1;
	DialogFactory dialogFactory;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_set_offon_time);
		initData();
		initViews();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both extras are dereferenced in initViews without null checks, so the caller must supply
	 * "info" and "fuhao".
	 */
	private void initData() {
		intent = getIntent();
		info = (SubphoneInfo) intent.getSerializableExtra("info");
		info2 = (ViceNumberInfo) intent.getSerializableExtra("fuhao");
	}

	private void initViews() {
		dialogFactory = new DialogFactory();
		loadingDialog1 = new DialogGuide(this);

		open_time_text = (TextView) findViewById(R.id.open_time_text);
		off_time_text = (TextView) findViewById(R.id.off_time_text);

		tv_day1 = (TextView) findViewById(R.id.day1);
		tv_day2 = (TextView) findViewById(R.id.day2);
		tv_day3 = (TextView) findViewById(R.id.day3);
		tv_day4 = (TextView) findViewById(R.id.day4);
		tv_day5 = (TextView) findViewById(R.id.day5);
		tv_day6 = (TextView) findViewById(R.id.day6);
		tv_day7 = (TextView) findViewById(R.id.day7);
		saveCycle = (Button) findViewById(R.id.saveCycle);
		timeView = findViewById(R.id.layout_top2);
		cycleView = findViewById(R.id.layout_cycle);

		tv_day1.setOnClickListener(this);
		tv_day2.setOnClickListener(this);
		tv_day3.setOnClickListener(this);
		tv_day4.setOnClickListener(this);
		tv_day5.setOnClickListener(this);
		tv_day6.setOnClickListener(this);
		tv_day7.setOnClickListener(this);

		// CallingID picks which of the three GuideProvider cycle slots is read.
		if (info2.CallingID.equals("1")) {
			cycleDays = GuideProvider.getFuhaoOpenOffCycle1(this);
		} else if (info2.CallingID.equals("3")) {
			cycleDays = GuideProvider.getFuhaoOpenOffCycle2(this);
		} else {
			cycleDays = GuideProvider.getFuhaoOpenOffCycle3(this);
		}
		
		// The subphone's own date string replaces the provider value read just above; a blank or
		// "0000000" value then falls back to weekdays only.
		cycleDays = info.date;
		

		if (TextUtils.isEmpty(cycleDays) || cycleDays.equals("0000000")) {
			// Falls back to the first five days on and the last two off, so the cycle always has
			// at least one selected day.
			cycleDays = "1111100";
		}

		TextView[] tvs = new TextView[] { tv_day1, tv_day2, tv_day3, tv_day4,
				tv_day5, tv_day6, tv_day7 };
		// cycleDays is expected to hold seven '0'/'1' characters, day1 first. Day i is read from
		// strs[i] (split("") gives no leading empty element since Java 8).
		String[] strs = cycleDays.split("");
		for (int i = 0; i < 7; i++) {
			if ("0".equals(strs[i])) {
				tvs[i].setBackgroundResource(R.drawable.week_choose_n);
			} else {
				tvs[i].setBackgroundResource(R.drawable.week_choose);
			}

		}

		slipButton = (SlipButton) findViewById(R.id.item_switch1);
		// Either time being present counts as switched on, so a subphone with only an off time
		// still opens with the switch checked.
		isTrunOn = !TextUtils.isEmpty(info.offtime) ||  !TextUtils.isEmpty(info.ontime);
		
		slipButton.setChecked(isTrunOn);
		if (!isTrunOn) {
			timeView.setVisibility(View.GONE);
			cycleView.setVisibility(View.GONE);
		}
		slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			public void onChanged(boolean checkState) {

				// 开关改变时检测网络是否可用，不可用则恢复原来状态
				if (!NetUtil.checkNetStatus(ActivityOnOffTimeSetting.this)) {
					NetUtil.showNoNetDialog(ActivityOnOffTimeSetting.this);
					slipButton.setChecked(checkState ? false : true);
				} else {
					if (checkState) {
						BuriedPoint.getInstance();
						BuriedPoint.goToMaidian(ActivityOnOffTimeSetting.this,
								"100419");
						MobclickAgent.onEvent(ActivityOnOffTimeSetting.this,
								"100419");
						timeView.setVisibility(View.VISIBLE);
						cycleView.setVisibility(View.VISIBLE);

					} else {
						BuriedPoint.getInstance();
						BuriedPoint.goToMaidian(ActivityOnOffTimeSetting.this,
								"100420");
						MobclickAgent.onEvent(ActivityOnOffTimeSetting.this,
								"100420");
						timeView.setVisibility(View.GONE);
						cycleView.setVisibility(View.GONE);
					}

					// The current label texts are sent together with the new switch state, so
					// switching on reuses whatever times are shown, by default 07:00 and 23:00.
					onTime = open_time_text.getText().toString();
					offTime = off_time_text.getText().toString();
					String phoneNumber = SettingUtil
							.getMainNumber(ActivityOnOffTimeSetting.this);
					setOnOffOnTime(phoneNumber, info.subphone, checkState,
							cycleDays, onTime, offTime);

				}

			}
		});
		offView = findViewById(R.id.layout_off_time);
		openView = findViewById(R.id.layout_open_time);
		offView.setOnClickListener(this);
		openView.setOnClickListener(this);

		// Server times come without a colon: "0730" becomes "07:30", and a three-character value
		// such as "123" is padded to "12:03"; one or two characters are shown unchanged.
		if (isTrunOn) {
			if (TextUtils.isEmpty(info.ontime)) {
				open_time_text.setText("07:00");
			} else if (info.ontime.length() >= 4) {
				open_time_text.setText(info.ontime.substring(0, 2) + ":"
						+ info.ontime.substring(2, 4));
			} else if (info.ontime.length() == 3) {
				open_time_text.setText(info.ontime.substring(0, 2) + ":0"
						+ info.ontime.substring(2, 3));
			} else {
				open_time_text.setText(info.ontime);
			}

			if (TextUtils.isEmpty(info.offtime)) {
				off_time_text.setText("23:00");
			} else if (info.offtime.length() >= 4) {
				off_time_text.setText(info.offtime.substring(0, 2) + ":"
						+ info.offtime.substring(2, 4));
			} else if (info.offtime.length() == 3) {
				off_time_text.setText(info.offtime.substring(0, 2) + ":0"
						+ info.offtime.substring(2, 3));
			} else {
				off_time_text.setText(info.offtime);
			}
		} else {
			open_time_text.setText("07:00");
			off_time_text.setText("23:00");
		}

	}
	/**
	 * Created on the main thread while the activity is built, so results posted from
	 * FuhaoOnOffTimeThread run here on the UI thread. Codes: 1 success with the Boolean state in
	 * obj, 2 and 3 for server ids 1001 and 1002, 100 for other recognised ids with the server
	 * message, 101 for a null result.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog1 != null) {
				loadingDialog1.dismiss();
			}
			switch (msg.what) {
			case 100:
				// On failure the switch is set to the opposite of the view's selected flag, aiming
				// to show the state before the rejected change.
				slipButton.setChecked(slipButton.isSelected() ? false : true);
				ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this,
						(String) msg.obj);
				break;
			case 101:
				ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this,
						"设置失败");
				break;
			case 1:
				// Only a successful reply persists the settings locally, using the checkStatus the
				// thread carried in msg.obj.
				saveFuhaoOpenOffOnTime((Boolean)msg.obj);
				ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this,
						"设置成功");
				// flag is raised only by onClickSaveCycle, so a save from the button returns to
				// ActivityMain, while a change from the switch stays on this screen.
				if (flag) {
					gotoLook();
					flag = false;
				}
				break;
			case 2:
				slipButton.setChecked(slipButton.isSelected() ? false : true);
				ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this,
						"设置失败");
				break;
			case 3:
				slipButton.setChecked(slipButton.isSelected() ? false : true);
				ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this,
						"设置失败");
				break;
			}

		}

	};

	
	/**
	 * Shows a loading overlay and either calls the SDK directly or first fetches an auth code; the
	 * handlers' success paths call this again, and with a stored code that call goes straight to
	 * the thread.
	 */
	protected void setOnOffOnTime(String phoneNumber, String subphoneNum,
			boolean checkStatus, String days, String onTime, String offTime) {
		loadingDialog1.showFreeLoading(
				ActivityOnOffTimeSetting.this.getWindowManager(),
				"正在设置副号定时开关机");
		String authCode = SettingUtil.getAuthCode(this);
		if (authCode == null) {
			SubPhoneTool tool = new SubPhoneTool(
					ActivityOnOffTimeSetting.this,
					 new NoAuthCodeHandler(phoneNumber,
							subphoneNum, checkStatus, days, onTime, offTime));
			tool.getAuthCode();
		} else {
			// The thread receives info.subphone and the cycleDays field, not the subphoneNum and
			// days parameters.
			new FuhaoOnOffTimeThread(phoneNumber,
					info.subphone, checkStatus, cycleDays, onTime,
					offTime
					).start();

		}
	}

	/**
	 * Built on the UI thread without an explicit looper, so SubPhoneTool's replies about the auth
	 * code request are handled on the main thread. It keeps the arguments of the blocked request
	 * so it can resubmit once a code arrives.
	 */
	public class NoAuthCodeHandler extends Handler {
		String phoneNumber;
		String subphoneNum;
		boolean checkStatus;
		String days;
		String offTime;
		String onTime;

		public NoAuthCodeHandler(String phoneNumber, String subphoneNum,
				boolean checkStatus, String days, String onTime,
				String offTime) {
			this.checkStatus = checkStatus;
			this.days = days;
			this.offTime = offTime;
			this.onTime = onTime;
			this.phoneNumber = phoneNumber;
			this.subphoneNum = subphoneNum;
		}

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog1 != null && loadingDialog1.isShow()) {
				loadingDialog1.dismiss();
			}
			switch (msg.what) {
			// 1001 means an auth code was obtained; resubmitting now takes the direct path because
			// SettingUtil has a code.
			case 1001:
				msg.obj.toString();
				setOnOffOnTime(phoneNumber, info.subphone,  checkStatus, cycleDays, onTime, offTime);
				break;
			case 1002:
				Bundle bundle2 = msg.getData();
				String content2 = bundle2.getString("msg");
				dialogFactory.getDialog(ActivityOnOffTimeSetting.this, "提示",
						content2, "我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();
							}
						});
				break;
			case 1003:
				 // Retry is offered only while the shared RequestUtil.requestCount is below 2;
				 // each retry raises it and cancelling resets it to zero, so at most two retries
				 // come from this dialog.
				 loadingDialog1.dismiss();
				if (RequestUtil.requestCount<2) {
					Bundle bundle3 = msg.getData();
					String content3 = bundle3.getString("msg");
					dialogFactory.getDialog(ActivityOnOffTimeSetting.this,
							"提示", content3, "再试一次", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									setOnOffOnTime(phoneNumber, info.subphone,  checkStatus, cycleDays, onTime, offTime);
									RequestUtil.requestCount++;
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									RequestUtil.requestCount=0;
								}
							});
				}
				break;
			}
		}
	}

	
	/**
	 * Runs the blocking SDK call off the UI thread. The colons are stripped in the constructor, so
	 * "07:00" is sent as "0700".
	 */
	public class FuhaoOnOffTimeThread extends Thread {
		 
		String offTime;
		String onTime;
		String phoneNumber;
		String subphoneNum;
		String date;
		boolean checkStatus;

		public FuhaoOnOffTimeThread(String phoneNumber, String subphoneNum,
				 boolean checkStatus, String date,String onTime, String offTime) {
			this.checkStatus = checkStatus;
			this.date = date;
			this.offTime = offTime.replace(":", "");
			this.onTime = onTime.replace(":", "");
			this.phoneNumber = phoneNumber;
			this.subphoneNum = subphoneNum;
		}

		@Override
		public void run() {
			ESubphoneStatusTag state;
			// The switch position maps to subphone_state_on or subphone_state_off; the save button
			// always passes true.
			if (checkStatus) {
				state = ESubphoneStatusTag.subphone_state_on;
			} else {
				state = ESubphoneStatusTag.subphone_state_off;
			}
			
			RespResult result = GlobalDHTSDK.subphoneTiming(
					SettingUtil.getAuthCode(ActivityOnOffTimeSetting.this),
					subphoneNum, state,onTime, offTime, cycleDays);
			Message msg = new Message();
			if (result != null) {
				msg.obj = result.msg;
				// "0000" is success; obj is replaced by the Boolean state because code 1 handling
				// reads it as one.
				if ("0000".equals(result.id)) {
					msg.obj=checkStatus;
					msg.what=1;
					handler.sendMessage(msg);
				} else if ("1001".equals(result.id)) {
					handler.sendEmptyMessage(2);
				} else if ("1002".equals(result.id)) {
					handler.sendEmptyMessage(3);
				} else if ("9003".equals(result.id)
						|| "9004".equals(result.id)) {
					// 授权码失效时重新获取后再提交
					Looper.prepare();
					SubPhoneTool tool = new SubPhoneTool(
							ActivityOnOffTimeSetting.this,
							 new OnTimeHandler(SettingUtil.getMainNumber(ActivityOnOffTimeSetting.this), subphoneNum, checkStatus, cycleDays, onTime, offTime));
					tool.getAuthCode();
					Looper.loop();
				} else {
					// Ids not listed above produce a message only when CommonOpretion.checkKey
					// accepts them; otherwise the thread ends without notifying the UI and the
					// loading overlay stays up.
					if (CommonOpretion.getInstance().checkKey(result.id)) {
						msg.what=100;
						handler.sendMessage(msg);
					}
				}
			} else {
				handler.sendEmptyMessage(101);
			}
		}
	}


	/**
	 * Saves the state, the cycle and "onTime;offTime" without colons into the provider slot for
	 * CallingID "1", "2" or any other value.
	 */
	private void saveFuhaoOpenOffOnTime(boolean checkstate) {
		if (info2.CallingID.equals("1")) {
			GuideProvider.saveFuhaoOpenOffOnTime1(this, checkstate);
			GuideProvider.saveFuhaoOpenOffCycle1(this, cycleDays);
			GuideProvider.saveFuhaoOpenOffTime1(this, onTime.replace(":", "")
					+ ";" + offTime.replace(":", ""));

		} else if (info2.CallingID.equals("2")) {
			GuideProvider.saveFuhaoOpenOffOnTime2(this, checkstate);
			GuideProvider.saveFuhaoOpenOffCycle2(this, cycleDays);
			GuideProvider.saveFuhaoOpenOffTime2(this, onTime.replace(":", "")
					+ ";" + offTime.replace(":", ""));
		} else {
			GuideProvider.saveFuhaoOpenOffOnTime3(this, checkstate);
			GuideProvider.saveFuhaoOpenOffCycle3(this, cycleDays);
			GuideProvider.saveFuhaoOpenOffTime3(this, onTime.replace(":", "")
					+ ";" + offTime.replace(":", ""));
		}
	}

	/**
	 * flag 0 sets the open time and anything else sets the off time; a time equal to the other
	 * label is refused with a toast and the label is left unchanged.
	 */
	private void showTime(String time, int flag) {
		if (flag == 0) {
			if (time.equals(off_time_text.getText())) {
				Toast.makeText(this, "开机时间与关机时间一样，请重新设置",
						Toast.LENGTH_SHORT).show();
			} else {
				open_time_text.setText(time);
				// The other label is filled with its default only when both the server value and
				// the label are empty.
				if (TextUtils.isEmpty(info.offtime) && TextUtils.isEmpty(off_time_text.getText().toString())) {
					off_time_text.setText("23:00");
				}

			}

		} else {
			if (time.equals(open_time_text.getText())) {
				Toast.makeText(this, "开机时间与关机时间一样，请重新设置",
						Toast.LENGTH_SHORT).show();
			} else {
				off_time_text.setText(time);
				if (TextUtils.isEmpty(info.ontime)&& TextUtils.isEmpty(open_time_text.getText().toString())) {
					open_time_text.setText("07:00");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_open_time:
			showOpenTimeDialog();
			break;
		case R.id.layout_off_time:
			showOffTimeDialog();
			break;
		case R.id.day7:
			saveCycle(6, tv_day7);
			break;
		case R.id.day1:
			saveCycle(0, tv_day1);
			break;
		case R.id.day2:
			saveCycle(1, tv_day2);
			break;
		case R.id.day3:
			saveCycle(2, tv_day3);
			break;
		case R.id.day4:
			saveCycle(3, tv_day4);
			break;
		case R.id.day5:
			saveCycle(4, tv_day5);
			break;
		case R.id.day6:
			saveCycle(5, tv_day6);
			break;

		}

	}

	/**
	 * index is the day position in cycleDays, 0 for tv_day1 up to 6 for tv_day7. Only the local
	 * string and background change here; nothing is sent until the save button.
	 */
	private void saveCycle(int index, TextView tv_day) {

		/* 只剩一个选中的日子且正是被点击的那天时，不允许取消 */
		if (cycleDays.substring(cycleDays.indexOf("1") + 1).indexOf("1") == -1
				&& cycleDays.indexOf("1") == index) {
			ToastUtil.showToastAtBottom(ActivityOnOffTimeSetting.this, "请选择周期");
		} else {
			if (!NetUtil.checkNetStatus(ActivityOnOffTimeSetting.this)) {
				NetUtil.showNoNetDialog(ActivityOnOffTimeSetting.this);
			} else {
 

				char[] chars = cycleDays.toCharArray();
				String c = new StringBuilder().append(chars[index]).toString();
				if ("0".equals(c)) {
					chars[index] = '1';
					// The background colour is overwritten at once by the drawable resource on the
					// next line.
					tv_day.setBackgroundColor(Color
							.parseColor("#0000FF"));
					tv_day.setBackgroundResource(R.drawable.week_choose);
				} else {
					chars[index] = '0';
					tv_day.setBackgroundResource(R.drawable.week_choose_n);
				}
				cycleDays = new String(chars);
				// Any change to the cycle re-enables the save button, which onClickSaveCycle
				// disables while a request is in flight.
				saveCycle.setEnabled(true);

			}

		}
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving pending cycle or time edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	

	public void goBack(View v) {
		gotoLook();
	}

	 /**
	  * CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front and removes the
	  * activities above it instead of stacking a new copy.
	  */
	 public void gotoLook(){
	    	 Intent intent = new Intent();
	    	 intent.setClass(this, ActivityMain.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	     }
	
	
	/**
	 * Handles the auth code refresh started from the worker thread after a 9003 or 9004 reply.
	 * Binding to the main looper makes these callbacks run on the UI thread even though
	 * SubPhoneTool was created on the worker.
	 */
	public class OnTimeHandler extends Handler {
		 String phoneNumber;
		String subphoneNum;
		boolean checkStatus;
		String days;
		String offTime;
		String onTime;

		public OnTimeHandler(String phoneNumber, String subphoneNum,
				boolean checkStatus, String days, String onTime,
				String offTime) {
			super(Looper.getMainLooper());
			this.phoneNumber = phoneNumber;
			this.subphoneNum = subphoneNum;
			this.checkStatus = checkStatus;
			this.days = days;
			this.onTime = onTime;
			this.offTime = offTime;
		}

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog1 != null
					&& loadingDialog1.isShow()) {
				loadingDialog1.dismiss();
			}
			switch (msg.what) {
			case 1001:
				msg.obj.toString();
				// Resubmits with the captured arguments; days is passed, but the thread still
				// reads the cycleDays field.
				setOnOffOnTime(phoneNumber, subphoneNum, checkStatus, days, onTime, offTime);
				break;
			case 1002:
				Bundle bundle2 = msg.getData();
				String content2 = bundle2.getString("msg");
				dialogFactory.getDialog(ActivityOnOffTimeSetting.this, "提示",
						content2, "我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();
							}
						});
				break;
			case 1003:
				Bundle bundle3 = msg.getData();
				String content3 = bundle3.getString("msg");
				// Retries are limited by the shared ECOPTools.ECOPcounts below 2; a retry requests
				// a new auth code with this same handler, and cancel resets the counter.
				if (ECOPTools.ECOPcounts < 2) {
					dialogFactory.getDialog(ActivityOnOffTimeSetting.this,
							"提示", content3, "再试一次", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									loadingDialog1
											.showFreeLoading(
													ActivityOnOffTimeSetting.this
															.getWindowManager(),
													"正在定时"
															+ (checkStatus ? "关机"
																	: "开机"));
									ECOPTools.ECOPcounts++;
									new SubPhoneTool(ActivityOnOffTimeSetting.this,
											OnTimeHandler.this).getAuthCode();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									ECOPTools.ECOPcounts = 0;

								}
							});
				}
				break;

			}

		}
	}
	/**
	 * Set before a save from the button so that the code 1 branch of the handler navigates to
	 * ActivityMain once, then clears it.
	 */
	private boolean flag=false;
	/**
	 * Sends the current labels and cycle with the switch state forced on; the button stays
	 * disabled until a day or time is changed again.
	 */
	public void onClickSaveCycle(View v) {

		if (!NetUtil.checkNetStatus(this)) {
			NetUtil.showNoNetDialog(this);
		} else {
			saveCycle.setEnabled(false);
			loadingDialog1.showFreeLoading(getWindowManager(), "正在保存设置");

			onTime = open_time_text.getText().toString();
			offTime = off_time_text.getText().toString();
			String phoneNumber = SettingUtil
					.getMainNumber(ActivityOnOffTimeSetting.this);
			flag=true;
			new FuhaoOnOffTimeThread(phoneNumber, info.subphone, true,
					cycleDays, onTime, offTime).start();

		}

	}

	private void showOpenTimeDialog() {
		onTime = open_time_text.getText().toString();
		// The label must hold "HH:mm"; "07:00" yields hour 7 and minute 0 as the picker's starting
		// values, and text without a colon cannot be parsed here.
		String[] onTimearr = onTime.split(":");

		int mHour = Integer.valueOf(onTimearr[0].toString());
		int mMinute = Integer.valueOf(onTimearr[1].toString());

		TimePickerDialog ab = new TimePickerDialog(ActivityOnOffTimeSetting.this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						openc.setTimeInMillis(System.currentTimeMillis());
						openc.set(Calendar.HOUR_OF_DAY, hour);
						openc.set(Calendar.MINUTE, minute);
						openc.set(Calendar.SECOND, 0);
						openc.set(Calendar.MILLISECOND, 0);
						String hourstr;
						// Hours and minutes below 10 get a leading zero, so 7 and 5 become "07:05"
						// to match the label format.
						if (openc.get(Calendar.HOUR_OF_DAY) < 10) {
							hourstr = "0" + openc.get(Calendar.HOUR_OF_DAY);
						} else {
							hourstr = openc.get(Calendar.HOUR_OF_DAY) + "";
						}

						String minutestr;
						if (openc.get(Calendar.MINUTE) < 10) {
							minutestr = "0" + openc.get(Calendar.MINUTE);
						} else {
							minutestr = openc.get(Calendar.MINUTE) + "";
						}
						showTime((hourstr) + ":" + (minutestr), 0);
						// Save is re-enabled only when the picked time differs from the one the
						// dialog opened with, even if showTime refused it.
						if (Integer.valueOf(hourstr) != mHour
								|| Integer.valueOf(minutestr) != mMinute) {
							saveCycle.setEnabled(true);
						}
					}
				}, mHour, mMinute, true);
		 
		ab.show();

	}

	private void showOffTimeDialog() {
		offTime = off_time_text.getText().toString();
		// Same parsing as the open time dialog; the picked time goes to showTime with flag 1,
		// which updates the off label.
		String[] onTimearr = offTime.split(":");

		int mHour = Integer.valueOf(onTimearr[0].toString());
		int mMinute = Integer.valueOf(onTimearr[1].toString());

		TimePickerDialog ab = new TimePickerDialog(ActivityOnOffTimeSetting.this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						offc.setTimeInMillis(System.currentTimeMillis());
						offc.set(Calendar.HOUR_OF_DAY, hour);
						offc.set(Calendar.MINUTE, minute);
						offc.set(Calendar.SECOND, 0);
						offc.set(Calendar.MILLISECOND, 0);
						String hourstr;
						if (offc.get(Calendar.HOUR_OF_DAY) < 10) {
							hourstr = "0" + offc.get(Calendar.HOUR_OF_DAY);
						} else {
							hourstr = offc.get(Calendar.HOUR_OF_DAY) + "";
						}

						String minutestr;
						if (offc.get(Calendar.MINUTE) < 10) {
							minutestr = "0" + offc.get(Calendar.MINUTE);
						} else {
							minutestr = offc.get(Calendar.MINUTE) + "";
						}
						showTime((hourstr) + ":" + (minutestr), 1);
						
						// Picking the same hour and minute leaves the save button as it was.
						if (Integer.valueOf(hourstr) != mHour
								|| Integer.valueOf(minutestr) != mMinute) {
							saveCycle.setEnabled(true);
						}

					}
				}, mHour, mMinute, true);
		ab.show();
	}

}
