/*
 * Screen that offers a short list of candidate secondary numbers and lets the user apply for one,
 * fetch a fresh group, or bind an existing 11-digit number. Each request goes either through an
 * ECOP request class or through an SMS command to MSG_ADDRESS, depending on
 * GuideProvider.getIfUseECOP. A fetch runs showLoading, then changeByECOP, and newEcopHandler
 * fills the shared number array that LvAdapter displays. Applying runs showConfirm,
 * applyViceNumberConfirm, then chooseByECOP (answered in ecopHandler) or chooseBySms (answered in
 * handler). Binding runs BindingNumber, bingdingByECOP and bindEcopHandler; the entered code comes
 * back as 101 and checkCode reports to bindHandler. Each ECOP result handler stores its code in
 * requestResult, which onDismiss reads to decide whether closing a dialog also leaves the page.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.ecop.EcopApplyVice;
import com.dorvonor.numberportable.ecop.EcopBindingVice;
import com.dorvonor.numberportable.ecop.EcopCode;
import com.dorvonor.numberportable.ecop.EcopNumberBinding;
import com.dorvonor.numberportable.provider.ChooseViceProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.provider.LastChoosedAbleViceNumberProvider;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PopWindowUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.ListViewRun;
import com.talnolin.numberportable.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityChooseViceNumber extends ActivityBase {
	/**
	 * Application object; supplies the apply mode and caches the screen width used by
	 * setTitleWidth.
	 */
	AndroidApplication app;
	/**
	 * Local message code that tells handler to refresh the list and count one fetched group; it is
	 * only ever sent to handler, so it does not clash with the ECOP code 0 that other handlers
	 * receive.
	 */
	private final int SETTING_LIST_NUMBER = 0;
	/**
	 * Dialog texts are static and are reloaded from resources on every onCreate, so each new
	 * instance overwrites them.
	 */
	private static String FULL_TEXT;
	private static String FAIL_TEXT;
	private static String TIMEOUT_TITLE;
	private static String TIMEOUT_TEXT2;
	private static String NO_VICE_TEXT;
	private static String TIMEOUT_TEXT;
	private static String NO_RESOURCES_TEXT;
	/**
	 * Value of the "from" extra; it is compared with "ActivityLogin" and "ActivityApplyVice" to
	 * decide which earlier screen to finish and whether to open ActivityMain on leaving.
	 */
	private String from;
	/**
	 * Mode from app.getApplyActivity(). The value 2 selects the non-free flow: a different title,
	 * no bind panel, the "getime" preference keys, a false flag to the ECOP requests and the
	 * "BLDHT" SMS body. The values 0 and 1 differ only in the analytics events they send.
	 */
	int apply = 0;
	/**
	 * Progress popup that is shown while a request runs and hidden by whichever handler receives
	 * the result; it is static, so it is shared by every instance of this activity.
	 */
	private static PopWindowUtil popWindowUtil = null;
	private ListViewRun lvNumber;
	private Button btnGetVice;
	private DialogFactory singleBtnDialog;
	DialogFactory chooseDialog;
	DialogFactory codeDialog;
	/**
	 * Current candidate numbers shared by the whole screen: onCreate fills it from the extras,
	 * fetch results replace it, applyViceNumber clears it to an empty array, and chooseByECOP
	 * reads the chosen entry from it.
	 */
	private String[] number;
	/**
	 * Last non-empty list. adapterRefrash falls back to it while number is empty, so the previous
	 * group stays on screen during a refetch.
	 */
	private String[] mFirstNumber;
	/**
	 * Row index of the last confirmed application; the timeout retry in ecopHandler re-sends it.
	 */
	private int posit = 0;
	/**
	 * Root view used as the anchor for PopWindowUtil popups.
	 */
	View view;
	private TextView tvTitle1;
	private TextView tvFreeDetail;
	private EditText etNumber;
	private Button btnFreeBinding;
	private Button btnCancle;
	private Button btnShowBinding;
	private FrameLayout layoutBinding;
	private RelativeLayout layoutFree;
	private RelativeLayout layoutf;
	/**
	 * Last verification code the user entered; bindHandler re-sends it when the code check times
	 * out and the user retries.
	 */
	private String smsCode = "";
	private TextView tvGotoHelp;
	private TextView textView1;

	// handler 消息码
	private static final int NO_OPEN_NUMBER_PORTABLE = 5;
	/**
	 * Message codes for handler. They are posted by the SMS polling thread, by chooseBySms, and by
	 * ecopHandler on success.
	 */
	private static final int VICE_NUMBER_FULL = 4;
	private static final int SIGN_NEW_VICE_NUMBER = 6;
	private static final int TIME_OUT = 7;
	private static final int SIGN_VICE_FAIL = 8;
	private static final int APPLY_VICE_SUCCESSED = 10;
	private static final int APPLY_VICE_FAIL = 9;
	private static final int NO_RESOURCES = 11;
	/**
	 * 业务办理短信的目标号码
	 */
	private static final String MSG_ADDRESS = "10086";
	/**
	 * Scroll container of the list. It is passed to ListViewRun and scrolled to the bottom by
	 * mHandler.
	 */
	private ScrollView mScr = null;

	/**
	 * Any message posted to this handler scrolls the page to its bottom.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mScr.fullScroll(View.FOCUS_DOWN);
		}
	};

	/**
	 * Result code of the latest request. The ECOP handlers write it, and handler writes
	 * APPLY_VICE_SUCCESSED. onDismiss reads it and resets it to 0 once it has acted.
	 */
	private int requestResult = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_choose_vice_number);
		// Registers this screen in ActivityBase's shared activity list.
		ActivityBase.listActivity.add(this);

		app = (AndroidApplication) getApplication();
		TIMEOUT_TITLE = getResources().getString(R.string.response_time_out_tilte);
		TIMEOUT_TEXT2 = getResources().getString(R.string.response_time_out_content);
		apply = app.getApplyActivity();
		singleBtnDialog = new DialogFactory(this);
		chooseDialog = new DialogFactory(this);
		tvTitle1 = (TextView) findViewById(R.id.tv_title1);
		tvFreeDetail = (TextView) findViewById(R.id.tv_free_detail);
		layoutFree = (RelativeLayout) findViewById(R.id.layout_free);
		btnFreeBinding = (Button) findViewById(R.id.btn_free_binding);
		etNumber = (EditText) findViewById(R.id.etNumber);
		layoutBinding = (FrameLayout) findViewById(R.id.layout_binding);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnShowBinding = (Button) findViewById(R.id.btn_show_binding);
		layoutf = (RelativeLayout) findViewById(R.id.layoutf);
		textView1 = (TextView) findViewById(R.id.textView1);
		tvGotoHelp = (TextView) findViewById(R.id.tvGotoHelp);
		view = findViewById(R.id.body);
		FULL_TEXT = getResources().getString(R.string.choosenumber_notice_FULL_TEXT);
		FAIL_TEXT = getResources().getString(R.string.choosenumber_notice_FAIL_TEXT);
		NO_VICE_TEXT = getResources().getString(R.string.choosenumber_notice_NO_VICE_TEXT);
		TIMEOUT_TEXT = getResources().getString(R.string.choosenumber_notice_TIMEOUT_TEXT);
		NO_RESOURCES_TEXT = getResources().getString(R.string.choosenumber_notice_NO_RESOURCES);

		// The caller may pass a prepared number group. ifShow becomes true only when the first
		// entry is non-empty, and onKeyDown then asks for confirmation before leaving.
		if (getIntent().getExtras() != null) {
			from = getIntent().getExtras().getString("from");
			number = getIntent().getExtras().getStringArray("number");
			if (number != null && !number[0].equals("")) {
				ifShow = true;
			} else {
				ifShow = false;
			}
		}
		// Seeds the fallback list, so a later empty number array still shows the caller's group.
		if (number != null && number.length > 0) {
			mFirstNumber = number;
		}
		mScr = (ScrollView) findViewById(R.id.chooselistScr);
		lvNumber = (ListViewRun) findViewById(R.id.lv_number);
		lvNumber.setParentScrollView(mScr);
		lvNumber.setCacheColorHint(0);
		lvNumber.setMaxHeight(700);
		// The adapter starts with the incoming array. If that array is null, getCount returns 0
		// and the list is empty until a refresh.
		lvAdapter = new LvAdapter(number);
		lvNumber.setAdapter(lvAdapter);
		btnGetVice = (Button) findViewById(R.id.btn_getvice);
		// The "change group" button starts hidden; its listener below is still installed.
		btnGetVice.setVisibility(View.GONE);
		// Free flow: show the bind panel and its listeners, then start fetching a group at once.
		// If no numbers were passed in, three blank rows are shown greyed out and disabled until
		// newEcopHandler delivers real ones.
		if (apply != 2) {
			layoutFree.setVisibility(View.VISIBLE);
			btnShowBinding.setVisibility(View.VISIBLE);
			tvTitle1.setText("免费申请虚拟副号");
			tvGotoHelp.setVisibility(View.VISIBLE);
			textView1.setText("免费申请副号");
			setTextStyleForFree(tvFreeDetail, getResources().getString(R.string.tv_free_detail));
			setTextStyle(tvGotoHelp, getResources().getString(R.string.free_what_isvice));
			btnShowBinding.setOnClickListener(onClick);
			tvFreeDetail.setOnClickListener(onClick);
			btnFreeBinding.setOnClickListener(onClick);
			btnCancle.setOnClickListener(onClick);
			tvGotoHelp.setOnClickListener(onClick);
			etNumber.addTextChangedListener(watcher);
			if (number == null) {// 拿号的情况，第一页号码为空
				number = new String[] { "", "", "" };
				lvAdapter.isAble = false;// 显示灰色字体；
				lvAdapter.adapterRefrash();
				lvNumber.setEnabled(false);
			}
			// The fetch starts even when numbers came in the extras, so a successful reply
			// replaces them.
			showLoading();
		} else {
			tvTitle1.setText("申请虚拟副号");
			layoutFree.setVisibility(View.GONE);
			btnShowBinding.setVisibility(View.GONE);
		}

		// Receives the send result of sendSms, whose PendingIntent uses the same action string.
		// The receiver is unregistered in onDestroy.
		registerReceiver(sendBroadcast, new IntentFilter("SENT_SMS_ACTION"));
		lvNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A row tap goes through the same confirmation as the row's own apply button.
				showConfirm(arg2);
			}
		});

		btnGetVice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createTwoButtonDialog("提醒", "您选择“换一组号码”后，此组号码将不再出现.", "取消", "确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						singleBtnDialog.dismiss();

						// The apply mode only selects which analytics event is logged.
						switch (apply) {

						case 0:
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.Setting_Free_ReChoose);
							break;
						case 1:
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.FreeExp_Apply_ReChoose);
							break;
						case 2:
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.Setting_Apply_ReChoose);
							break;
						default:
							break;
						}

						// Daily limit on fetching new groups. j is the count stored by handler
						// after each successful refresh, and today is compared as a yyyyMMdd
						// integer, which still grows across month and year boundaries. With j at 0
						// or 1 a new group is requested. At 2 or more, the request is made only if
						// the stored day is earlier than today, and the count is reset first.
						// Example: j = 2 and stored day equals today gives lo = 0, so the toast is
						// shown and nothing is sent.
						int j;
						if (apply == 2) {
							j = PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).getInt(
									"getime", 0);
						} else {
							j = PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).getInt(
									"freegetime", 0);
						}
						SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMdd");
						int now = Integer.valueOf(tempDate.format(new Date()));

						Log.i("test", now + "----now");
						// When nothing has been counted yet, today's date is stored first so that
						// the later comparison has a baseline.
						if (j == 0) {
							if (apply == 2) {
								PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
										.putInt("applylastime", now).commit();
							} else {
								PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
										.putInt("freeapplylastime", now).commit();
							}
						}
						if (j < 2) {// 申请次数小于规定次数，换一组
							// The command "4" is used only when the SMS path is taken; the ECOP
							// path ignores it.
							applyViceNumber("4");
						} else {
							int lastime;
							if (apply == 2) {
								lastime = PreferenceManager.getDefaultSharedPreferences(
										ActivityChooseViceNumber.this).getInt("applylastime", 0);
							} else {
								lastime = PreferenceManager.getDefaultSharedPreferences(
										ActivityChooseViceNumber.this).getInt("freeapplylastime", 0);
							}
							// Any positive difference means the stored day is before today. Zero
							// means the same day, and the code does not expect a future stored
							// day.
							int lo = now - lastime; // 比较时间差
							if (lo > 0) { // 如果是第二天了，则重新看三个号码
								if (apply == 2) {
									PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this)
											.edit().putInt("getime", 0).commit();
								} else {
									PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this)
											.edit().putInt("freegetime", 0).commit();
								}
								applyViceNumber("4");
							} else { // 当天的第三次提示当天不可再申请三组号码
								Toast.makeText(ActivityChooseViceNumber.this, "每天最多可查看三组号码!", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the loading overlay and requests a new group over ECOP; newEcopHandler dismisses the
	 * overlay when the reply arrives.
	 */
	public void showLoading() {
		// 开启等待进度框
		dialogGuide = new DialogGuide(this);
		dialogGuide.showFreeLoading(getWindowManager(), null);
		changeByECOP();// 免费体验的请求
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			// 只有输入满11位才能点击绑定
			if (etNumber.getText().toString().length() != 11) {
				btnFreeBinding.setEnabled(false);
			} else {
				btnFreeBinding.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all the clickable views on the page and dispatches on the view
			// id.
			switch (v.getId()) {
			case R.id.tvGotoHelp:
				Intent in = new Intent();
				in.setClass(ActivityChooseViceNumber.this, ActivityNewHelp.class);
				in.putExtra("expendFree", true);
				startActivity(in);
				break;
			// Opens the bind panel and moves focus and the soft keyboard to the number field.
			case R.id.btn_show_binding:
				btnShowBinding.setVisibility(View.GONE);
				layoutBinding.setVisibility(View.VISIBLE);
				etNumber.setFocusable(true);
				etNumber.setFocusableInTouchMode(true);
				etNumber.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) etNumber.getContext().getSystemService(
						ActivityChooseViceNumber.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etNumber, 0);
				break;
			// Cancel only collapses the panel; the typed number stays in the field.
			case R.id.btn_cancle:
				btnShowBinding.setVisibility(View.VISIBLE);
				layoutBinding.setVisibility(View.GONE);
				break;

			case R.id.tv_free_detail:
				Intent ifree = new Intent();
				ifree.setClass(ActivityChooseViceNumber.this, ActivityShowFreeIntroduce.class);
				startActivity(ifree);
				break;

			case R.id.btn_free_binding:
				// Resets the static retry counter that the timeout branches share, so a new bind
				// starts with two retries.
				ViceManagerSMSProvider.request = 0;
				String str = etNumber.getText().toString();
				// Checks run in order: empty input, then length 11 and a leading "1", then this
				// device's own number, then the numbers already stored by NumberNameProvider. An
				// entry with CallingID "0" is reported as the device's own number, and any other
				// matching entry as an existing secondary number. The first failing check shows a
				// toast and returns.
				if ("".equals(str)) {
					Toast.makeText(ActivityChooseViceNumber.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
				} else if (str.length() != 11 || !str.startsWith("1")) {
					Toast.makeText(ActivityChooseViceNumber.this, "请输入正确的11位手机号码!", Toast.LENGTH_SHORT).show();
				} else if (str.equals(MNCMClient.m_sHomeMSISDN)) {// 不能绑定本机号码
					Toast.makeText(ActivityChooseViceNumber.this, "本机号码不能绑定!", Toast.LENGTH_SHORT).show();
				} else {
					List<ViceNumberInfo> viceList = NumberNameProvider.query(ActivityChooseViceNumber.this);
					for (ViceNumberInfo vice : viceList) {// 绑定的号码不能是本机号码或已有副号
						if (str.equals(vice.Number)) {
							if (vice.CallingID.equals("0")) {
								Toast.makeText(ActivityChooseViceNumber.this, "本机号码不能绑定!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								Toast.makeText(ActivityChooseViceNumber.this, "已有副号不能绑定!", Toast.LENGTH_SHORT).show();
								return;
							}

						}
					}
					if (apply != 2) {
						Log.e("star", "----登陆进入0元体验-绑定已有号码：" + UtilAnalyticsEvent.LoginToFreeBinding);
						UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
								UtilAnalyticsEvent.LoginToFreeBinding);
					} else {
						Log.e("star", "----设置进入0元体验-绑定已有号码：" + UtilAnalyticsEvent.SettingToFreeBinding);
						UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
								UtilAnalyticsEvent.SettingToFreeBinding);
					}
					// All checks passed. BindingNumber re-checks the network before sending
					// anything.
					BindingNumber();
				}
				break;

			default:
				break;
			}
		}
	};

	DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Only these result codes leave the page when their dialog is dismissed.
			// APPLY_VICE_SUCCESSED is the local code, which handler stores in the same
			// requestResult field as the ECOP codes.
			switch (requestResult) {
			case 2:
			case 8:
			case APPLY_VICE_SUCCESSED:
			case 981024:
			case 9810242:
				// Cleared before leaving, so a later dismiss on a reused dialog does not leave
				// again.
				requestResult = 0;
				gotoMain();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Colors the whole text and underlines it. SPAN_EXCLUSIVE_INCLUSIVE extends the color to text
	 * later appended at the end. setFlags replaces every paint flag with the underline flag alone,
	 * so anti-aliasing has to be switched back on afterwards.
	 */
	public void setTextStyle(TextView txt, String content) {
		int end = content.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.choosenumber_notic_font_color));
		builder.setSpan(redSpan, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt.setText(builder);
		txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt.getPaint().setAntiAlias(true);
	}

	/**
	 * Same styling as setTextStyle but with the free-detail color resource.
	 */
	public void setTextStyleForFree(TextView txt, String content) {// 设置免费申请说明的样式
		int end = content.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.tv_free_detail));
		builder.setSpan(redSpan, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txt.setText(builder);
		txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt.getPaint().setAntiAlias(true);
	}

	/**
	 * Without a network connection it only offers a dialog that can open the network settings.
	 * Otherwise it shows the progress popup and sends the typed number to ECOP, and the result
	 * arrives in bindEcopHandler.
	 */
	private void BindingNumber() {
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory(this);
			singleBtnDialog.createTwoButtonDialog(getResources().getString(R.string.net_title), getResources()
					.getString(R.string.net_content), getResources().getString(R.string.net_cancel), getResources()
					.getString(R.string.net_set), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
					NetUtil.goToNetSetting(ActivityChooseViceNumber.this);

				}
			});

		} else {
			String status = getResources().getString(R.string.apply_vicenumber_status);
			String msg1 = getResources().getString(R.string.apply_vicenumber_msg1);
			String msg2 = getResources().getString(R.string.apply_vicenumber_msg2);
			popWindowUtil = new PopWindowUtil(ActivityChooseViceNumber.this, status, msg1, msg2);
			popWindowUtil.showPopWindow(view);
			bingdingByECOP(etNumber.getText().toString());// 绑定已有副号的请求
		}
	}

	/**
	 * Both the constructor and request receive bindEcopHandler. An exception here is only printed,
	 * and no message is posted in that case.
	 */
	public void bingdingByECOP(String number) {
		EcopBindingVice ecop = new EcopBindingVice(bindEcopHandler, true, number, this);
		try {
			ecop.request(bindEcopHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same network gate as BindingNumber. After confirmation it records the row in posit, resets
	 * the shared retry counter and passes the index as a string to applyViceNumberConfirm.
	 */
	public void showConfirm(final int position) {
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory(this);
			singleBtnDialog.createTwoButtonDialog(getResources().getString(R.string.net_title), getResources()
					.getString(R.string.net_content), getResources().getString(R.string.net_cancel), getResources()
					.getString(R.string.net_set), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
					NetUtil.goToNetSetting(ActivityChooseViceNumber.this);

				}
			});

		} else {

			singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
			// The dialog text reads number[position], so the array must still hold the group that
			// the row was built from.
			singleBtnDialog.createTwoButtonDialog("提醒", "您将申请" + number[position] + "为副号", "取消", "确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					singleBtnDialog.dismiss();
					switch (apply) {

					case 0:
						Log.e("star", "----登陆进入0元体验-选号：" + UtilAnalyticsEvent.LoginToFreeChoose);
						UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
								UtilAnalyticsEvent.LoginToFreeChoose);
						break;
					case 1:
						Log.e("star", "----旧版登陆进入0元体验-选号：" + UtilAnalyticsEvent.FreeExp_Apply_Choose);
						UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
								UtilAnalyticsEvent.FreeExp_Apply_Choose);
						break;

					case 2:
						Log.e("star", "----设置进入0元体验-选号：" + UtilAnalyticsEvent.SettingToFreeChoose);
						UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
								UtilAnalyticsEvent.SettingToFreeChoose);
						break;

					default:
						break;
					}

					// posit is stored before the request, so a timeout retry in ecopHandler
					// re-applies the same row.
					posit = position;
					ViceManagerSMSProvider.request = 0;
					applyViceNumberConfirm(position + "", view);
				}
			});
		}

	}

	private LvAdapter lvAdapter;

	/**
	 * Picks the wide title drawables when the width is above 480 pixels. If no width is cached
	 * yet, it measures the display, stores the width in the application and calls itself once
	 * more; that second pass depends on getWp returning the value just stored.
	 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		final RelativeLayout titleBG = (RelativeLayout) findViewById(R.id.top);
		final ImageView titleShowdow = (ImageView) findViewById(R.id.choose_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}

		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			widthPixels = dm.widthPixels;
			app.setWp(widthPixels);
			setTitleWidth();

		}
	}

	/**
	 * Chosen row index as text. chooseByECOP parses it back into an array index, and chooseBySms
	 * sends it as the SMS body.
	 */
	String numberIndex;

	/**
	 * Shows a loading overlay with a message, then applies through ECOP or SMS according to
	 * GuideProvider.
	 */
	private void applyViceNumberConfirm(final String m_numberIndex, View view) {
		this.numberIndex = m_numberIndex;
		dialogGuide = new DialogGuide(this);
		dialogGuide.showFreeLoading(getWindowManager(), "正在申请虚拟副号");
		if (GuideProvider.getIfUseECOP(this) == true) { // 判定是否使用 ECOP
			chooseByECOP();
		} else {
			// 选号
			chooseBySms();
		}
	}

	/**
	 * Sends the chosen number to EcopNumberBinding with no verification code; checkCode uses the
	 * same class with a code. Modes 0 and 1 pass true and mode 2 passes false. A parse error or an
	 * out-of-range index is caught and only printed.
	 */
	public void chooseByECOP() {
		try {
			String bnum = number[Integer.parseInt(numberIndex)];
			EcopNumberBinding ecop;
			if (apply < 2) {
				ecop = new EcopNumberBinding(ecopHandler, bnum, true, this, null);
			} else {
				ecop = new EcopNumberBinding(ecopHandler, bnum, false, this, null);
			}
			ecop.request(ecopHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chooseBySms() {
		// Runs off the main thread because sending may block. Results are posted to handler, which
		// was created on the main thread, so its dialogs are shown there.
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits 3000 ms before sending. A negative return from sendSMS counts as
					// failure; otherwise the index goes in arg1 with APPLY_VICE_SUCCESSED.
					sleep(3000);
					if (ViceManagerSMSProvider.sendSMS(ActivityChooseViceNumber.this, MSG_ADDRESS, numberIndex, null,
							null) < 0L) {
						handler.sendEmptyMessage(APPLY_VICE_FAIL);
					} else {
						Message msg = new Message();
						msg.arg1 = Integer.valueOf(numberIndex);
						msg.what = APPLY_VICE_SUCCESSED;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public DialogGuide dialogGuide;
	/**
	 * Receives the ECOP result of applying for a chosen number. It always hides the popup and the
	 * overlay and records the code before acting on it.
	 */
	public Handler ecopHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			String retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, m.what);
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			if (dialogGuide != null) {
				dialogGuide.dismiss();
			}
			requestResult = m.what;
			switch (m.what) {
			// Success is forwarded to handler as APPLY_VICE_SUCCESSED, so the ECOP path and the
			// SMS path show the same success dialog.
			case 0:

				if (apply != 2) {
					Log.e("star", "----登陆进入0元体验-选号-成功：" + UtilAnalyticsEvent.LoginToFreeChooseSuccess);
					UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
							UtilAnalyticsEvent.LoginToFreeChooseSuccess);
				} else {
					Log.e("star", "----设置进入0元体验-选号-成功：" + UtilAnalyticsEvent.SettingToFreeChooseSuccess);
					UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
							UtilAnalyticsEvent.SettingToFreeChooseSuccess);
				}
				Message msg = new Message();
				msg.arg1 = Integer.valueOf(numberIndex);
				msg.what = APPLY_VICE_SUCCESSED;
				handler.sendMessage(msg);
				break;
			// Timeout or closed connection. While the static counter is below 2, the user may
			// retry the same row, and the counter goes up after each retry is sent. Example:
			// timeouts with the counter at 0 and then 1 both offer a retry; a third timeout finds
			// it at 2 and re-posts code 501 to this handler, which ends in showSmsDialog. Cancel
			// resets the counter to 0.
			case -2:
			case 21:
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ViceManagerSMSProvider.request = 0;
									singleBtnDialog.hideDialog();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
									applyViceNumberConfirm(posit + "", view);
									ViceManagerSMSProvider.request++;
								}

							});
				} else {
					String retMsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 501);
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle);
					ecopHandler.sendMessage(msg1);
				}
				break;
			// Code 8 leaves the page either by the button or, through onDismiss, by dismissing the
			// dialog. Leaving finishes ActivityApplyVice when the user came from there. When the
			// user came from login, it finishes LoginActivity and opens ActivityMain with the
			// first-time and logged-in flags.
			case 8:
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			// Offers a fresh group. The list is reset to three greyed, disabled blanks before
			// showLoading fetches again.
			case 100:
				retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 100);
				singleBtnDialog.createTwoButtonDialog("提示", retmsg, "取消申请", "申请新号码",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.hideDialog();
								singleBtnDialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismiss();
								number = new String[] { "", "", "" };
								lvAdapter.isAble = false;// 显示灰色字体；
								lvAdapter.adapterRefrash();
								lvNumber.setEnabled(false);
								showLoading();
							}
						});
				break;
			case 981024:
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			case 9810242:
				// This case builds a new DialogFactory instead of reusing singleBtnDialog, and
				// otherwise leaves the page the same way as code 981024.
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			// The listed error codes and every unlisted code all fall back to offering the SMS
			// route.
			case -1:
			case 201:
			case 301:
			case 302:
			case 401:
			case 404:
			case 501:
			case 994:
			case 995:
			case 996:
			case 997:
			case 998:
			case 999:
			case 12345:
				showSmsDialog();
				break;
			default:
				showSmsDialog();
				break;
			}
		}

	};
	/**
	 * Receives the ECOP reply to a request for a new group. The prompt text under the list shows
	 * the timeout message for code 0 and a fixed network-failure text for every other code.
	 */
	public Handler newEcopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			if (dialogGuide != null) {
				dialogGuide.dismiss();
			}
			if (msg.what == 0) {
				((TextView) findViewById(R.id.tvpmt)).setText(getString(R.string.free_timeout_pmt));
			} else
				((TextView) findViewById(R.id.tvpmt)).setText("网络状况不佳，获取虚拟副号失败");
			String retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, msg.what);
			requestResult = msg.what;
			switch (msg.what) {
			case -2:// 服务超时
			case 21:// 关闭链接
				// Same two-retry scheme as in ecopHandler, except that a retry restarts the fetch
				// through showLoading.
				if (ViceManagerSMSProvider.request < 2) { // 增加重试功能
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次",
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViceManagerSMSProvider.request = 0;
							singleBtnDialog.hideDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							showLoading();
							ViceManagerSMSProvider.request++;
						}
					});
				} else { // 重试两次后仍失败，转短信办理
					String retMsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 501);
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle);
					newEcopHandler.sendMessage(msg1);
				}
				break;
			case 16:
				// Only the button leaves the page, because this dialog is created without the
				// onDismiss listener.
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				});
				break;

			case 0:
				// The reply list is copied into a fixed three-slot array by index, so a shorter
				// list leaves trailing slots null. The list is then enabled, ifShow makes the back
				// key warn, the group is saved through LastChoosedAbleViceNumberProvider, and
				// handler refreshes the rows and counts the fetch.
				number = new String[3];
				List<String> numberlist = data.getStringArrayList("picknumber");
				for (int i = 0; i < numberlist.size(); i++) {
					number[i] = numberlist.get(i);
				}
				// 重新刷新界面
				lvNumber.setEnabled(true);
				lvAdapter.isAble = true;
				ifShow = true;
				LastChoosedAbleViceNumberProvider.setChooseAbleViceNumber(ActivityChooseViceNumber.this, number);
				handler.sendEmptyMessage(SETTING_LIST_NUMBER);
				break;
			case 981024:
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			case 4:
				// Informational only: the button hides the dialog and the page stays.
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
					}
				});
				break;
			case 8:
			case 2:
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			case 100:
				// Unlike the same code in ecopHandler, the current rows stay as they are while
				// showLoading fetches again.
				retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 100);
				singleBtnDialog.createTwoButtonDialog("提示", retmsg, "取消申请", "申请新号码",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.hideDialog();
								singleBtnDialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismiss();
								showLoading();
							}
						});

				break;

			case 1:
				// Leaves the page from the button; there is no dismiss listener, and hideDialog
				// runs after finish.
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();
						singleBtnDialog.hideDialog();
					}
				});
				break;

			case -1:
			case 201:
			case 301:
			case 302:
			case 401:
			case 404:
			case 501:
			case 994:
			case 995:
			case 996:
			case 997:
			case 998:
			case 999:
			case 12345:
				showSmsDialog();
				break;
			case 14:
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
					}
				});
				break;
			case 96:
				// Hides the dialog and leaves the page the same way as code 1.
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();
					}
				});
				break;
			default:
				showSmsDialog();
				break;
			}
		}

	};
	/**
	 * SMS body chosen by showSmsDialog: "BLDHTF" in modes 0 and 1, "BLDHT" in mode 2.
	 */
	String message = "";

	// 绑定已有号码请求的回调
	Handler bindEcopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the popup and any open code-entry dialog before acting on the result.
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			if (codeDialog != null) {
				codeDialog.dismiss();
			}
			requestResult = msg.what;
			String retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, msg.what);
			switch (msg.what) {
			case 0:// 请求成功后弹出验证码输入框

				// The code-entry dialog is given this same handler, so the entered code comes back
				// here as message 101.
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createInputButtonDialog("提示", "验证码已通过短信发送到您申请绑定的手机", bindEcopHandler);
				break;
			case -2:// 服务超时
			case 21:// 关闭链接
				// Same two-retry scheme as the other handlers; a retry re-runs BindingNumber,
				// which checks the network again and shows the popup again.
				if (ViceManagerSMSProvider.request < 2) { // 增加重试功能
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次",
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViceManagerSMSProvider.request = 0;
							singleBtnDialog.hideDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							BindingNumber();
							ViceManagerSMSProvider.request++;
						}
					});
				} else { // 重试两次后仍失败，转短信办理
					String retMsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 501);
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle);
					bindEcopHandler.sendMessage(msg1);
				}
				break;
			case 16:
				// This retry uses fixed timeout texts and does not touch the shared retry counter,
				// so it can repeat without limit.
				singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, TIMEOUT_TEXT2, "取消", "再试一次",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								singleBtnDialog.hideDialog();
								singleBtnDialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								singleBtnDialog.hideDialog();
								singleBtnDialog.dismiss();
								BindingNumber();
							}
						});

				break;

			// 输入验证码后进行校验
			case 101:
				// msg.obj carries the entered code. It is kept in smsCode so a timeout retry can
				// send it again without asking the user, and the retry counter starts over for the
				// check.
				ViceManagerSMSProvider.request = 0;
				singleBtnDialog.dismiss();
				String code = msg.obj.toString();
				smsCode = code;
				checkCode(code);
				break;
			case 100:
				retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 100);
				singleBtnDialog.createTwoButtonDialog("提示", retmsg, "取消申请", "申请新号码",
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						singleBtnDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
						// Here "apply for a new number" goes to the SMS bind offer rather than to
						// a new fetch.
						showBindSmsDialog();
					}
				});

				break;
			// The listed error codes, and the default case below, offer binding by SMS instead.
			case -1:
			case 201:
			case 301:
			case 302:
			case 401:
			case 404:
			case 501:
			case 994:
			case 995:
			case 996:
			case 997:
			case 998:
			case 999:
			case 12345:
				showBindSmsDialog();
				break;
			// Both codes leave the page from the button only.
			case 1:
			case 4:
				singleBtnDialog.createSingerButtonDialog("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				});
				break;

			case 8:
			case 2:
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			case 981024:
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			case 9810242:
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;
			default:
				showBindSmsDialog();
				break;
			}
		}

	};

	/**
	 * Offers to send the bind request as an SMS. Confirming logs the analytics event for the mode
	 * and sends the number currently in the input field.
	 */
	public void showBindSmsDialog() {
		singleBtnDialog = new DialogFactory(this);
		singleBtnDialog.createTwoButtonDialog("温馨提示", getResources().getString(R.string.ecop_wrong), "取消", "发送",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (apply != 2) {
							Log.e("star", "----登陆进入0元体验-免费办理转短信" + UtilAnalyticsEvent.LoginToFreeBindingToSMS);
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.LoginToFreeBindingToSMS);
						} else {
							Log.e("star", "----设置进入0元体验-免费办理转短信" + UtilAnalyticsEvent.SettingToFreeBindingToSMS);
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.SettingToFreeBindingToSMS);
						}
						singleBtnDialog.dismiss();
						bingdingBySms(etNumber.getText().toString());// 转短信确认绑定
					}
				});
	}

	public void bingdingBySms(String number) {
		// The button stays disabled until the send fails immediately here or sendBroadcast reports
		// a failed send, so the command is not sent twice.
		btnFreeBinding.setEnabled(false);
		String status = getResources().getString(R.string.apply_vicenumber_status);
		String msg1 = getResources().getString(R.string.apply_vicenumber_msg1);
		String msg2 = getResources().getString(R.string.apply_vicenumber_msg2);

		popWindowUtil = new PopWindowUtil(ActivityChooseViceNumber.this, status, msg1, msg2);
		popWindowUtil.showPopWindow(view);
		String msg;
		// The body is the mode prefix followed directly by the 11-digit number, sent to the same
		// service address as MSG_ADDRESS.
		if (apply != 2) {
			msg = "BLDHTF";
		} else {
			msg = "BLDHT";
		}
		// Only an immediate failure is handled here; the actual send result arrives later in
		// sendBroadcast.
		if (sendSms("10086", msg + number) == false) {
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			btnFreeBinding.setEnabled(true);
			View viewToast = getLayoutInflater().inflate(R.layout.layout_binding_toast, null);
			Toast toast = new Toast(ActivityChooseViceNumber.this);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(viewToast);
			toast.show();
		}
	}

	/**
	 * Inserts a copy into the sent box, then hands the message to SmsManager. It returns true as
	 * soon as the send is queued and false on any exception, such as a refused insert or send.
	 */
	public boolean sendSms(String address, String content) {

		try {

			ContentValues values = new ContentValues();
			values.put("address", address);

			values.put("body", content);

			// 有卡时记为已发送(2)，无卡时记为待发送(6)
			if (SIMSUtil.isSimReady(this)) {
				values.put("type", Integer.valueOf(2));
				getContentResolver().insert(Uri.parse("content://sms/sent"), values);

			} else {
				values.put("type", Integer.valueOf(6));
				getContentResolver().insert(Uri.parse("content://sms/sent"), values);
			}

			SmsManager sm = SmsManager.getDefault();

			// The sent-status broadcast carries the action that onCreate registered sendBroadcast
			// for. Both PendingIntents use request code 0 and no flags.
			Intent sent = new Intent("SENT_SMS_ACTION");
			PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, 0);

			Intent delivery = new Intent("DELIVERED_SMS_ACTION");
			PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0, delivery, 0);
			sm.sendTextMessage(address, null, content, sentIntent, deliveryIntent);

			return true;

		} catch (Exception e) {

			e.printStackTrace();

			return false;

		}

	}

	/**
	 * Shows the popup without its two message lines and checks the code with EcopNumberBinding.
	 * The bind flag is always true here, whatever the mode, and the number is read again from the
	 * input field. The result goes to bindHandler.
	 */
	public void checkCode(String code) {
		String status = getResources().getString(R.string.apply_vicenumber_status);
		String msg1 = "";
		String msg2 = "";
		popWindowUtil = new PopWindowUtil(ActivityChooseViceNumber.this, status, msg1, msg2);
		popWindowUtil.showPopWindow(view);
		try {
			String bnum = etNumber.getText().toString();
			EcopNumberBinding ecop = new EcopNumberBinding(bindHandler, bnum, true, this, code);
			ecop.request(bindHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the result of the verification-code check.
	 */
	public Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			String retmsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, m.what);
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			requestResult = m.what;
			switch (m.what) {

			case 0:
				// Success dialog: the button finishes this page, opens ActivityMain when the user
				// came from login, and asks Global to refresh the number list.
				String num = etNumber.getText().toString();
				if (apply != 2) {
					Log.e("star", "----登陆进入0元体验-绑定已有号码-成功：" + UtilAnalyticsEvent.LoginToFreeBindingSuccess);
					UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
							UtilAnalyticsEvent.LoginToFreeBindingSuccess);
				} else {
					Log.e("star", "----设置进入0元体验-绑定已有号码-成功：" + UtilAnalyticsEvent.SettingToFreeBindingSuccess);
					UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
							UtilAnalyticsEvent.SettingToFreeBindingSuccess);
				}
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForApply("提示", "绑定" + num + "成功，请在24小时手动更新副号", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
						finish();

						if (from.equals("ActivityLogin")) {
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						Global.fireUpdateNumberManagerList();

					}
				});

				break;

			// Unlike the other handlers, a service timeout (-2) here goes straight to the SMS bind
			// offer without retrying.
			case -1:
			case 201:
			case 301:
			case 302:
			case 401:
			case 404:
			case 501:
			case 994:
			case 995:
			case 996:
			case 997:
			case 998:
			case 999:
			case 12345:
			case -2:// 服务超时
				showBindSmsDialog();
				break;

			case 9810242:
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();
					}
				}, onDismiss);
				break;

			case 21:// 关闭链接
				// A closed connection may be retried twice with the saved smsCode. After that,
				// code 501 is re-posted here and ends in showBindSmsDialog.
				if (ViceManagerSMSProvider.request < 2) { // 增加重试功能
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次",
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViceManagerSMSProvider.request = 0;
							singleBtnDialog.hideDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							checkCode(smsCode);
							ViceManagerSMSProvider.request++;
						}
					});
				} else { // 重试两次后仍失败，转短信办理
					String retMsg = EcopCode.getStringForCode(ActivityChooseViceNumber.this, 501);
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle);
					bindHandler.sendMessage(msg1);
				}
				break;
			// For 31, close any open dialog and prompt for the code again, reporting to
			// bindEcopHandler so the new code is checked.
			case 31:
				if (singleBtnDialog != null) {
					singleBtnDialog.dismiss();
				}
				codeDialog = new DialogFactory(ActivityChooseViceNumber.this);
				codeDialog.createInputTwoButtonDialog("提示", "验证码已通过短信发送到您申请绑定的手机", bindEcopHandler);
				break;

			case 981024:
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialogForEcop("提示", retmsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						singleBtnDialog.dismiss();
						if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
							ActivityApplyVice.instance.finish();
						}
						if (from.equals("ActivityLogin")) {
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();

					}
				}, onDismiss);
				break;

			default:
				showBindSmsDialog();
				break;
			}

		}
	};

	/**
	 * Clears number to an empty array, so adapterRefrash keeps showing mFirstNumber until the new
	 * group arrives. It then fetches over ECOP or sends the command by SMS. The progress popup is
	 * hidden by the handler that receives the result.
	 */
	private void applyViceNumber(final String command) {
		String status = getResources().getString(R.string.apply_vicenumber_status);
		popWindowUtil = new PopWindowUtil(ActivityChooseViceNumber.this, status, "", "");
		popWindowUtil.showPopWindow(view);
		number = new String[0]; // 换一组副号，清空显示数据
		// 判定是否使用 ECOP
		if (GuideProvider.getIfUseECOP(ActivityChooseViceNumber.this) == true) {// 使用
			changeByECOP();
		} else { // 不使用
			changeBySms(command);
		}
	}

	/**
	 * Modes 0 and 1 request with true and mode 2 with false, and the reply goes to newEcopHandler.
	 * If the request throws, the exception is only printed.
	 */
	public void changeByECOP() {
		EcopApplyVice ecop;
		if (apply != 2) {
			ecop = new EcopApplyVice(newEcopHandler, true, ActivityChooseViceNumber.this, "0");
		} else {
			ecop = new EcopApplyVice(newEcopHandler, false, ActivityChooseViceNumber.this, "0");
		}
		try {
			ecop.request(newEcopHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative return from sending the command shows a toast and stops. Otherwise a worker
	 * thread polls for the server's reply.
	 */
	public void changeBySms(final String command) {
		// 发送更换副号指令
		if (ViceManagerSMSProvider.sendSMS(ActivityChooseViceNumber.this, MSG_ADDRESS, command, null, null) < 0L) {
			Toast.makeText(ActivityChooseViceNumber.this, "发送指令被终止", Toast.LENGTH_SHORT).show();
		} else {
			// 接受服务器下发副号

			new Thread() {
				@Override
				public void run() {
					// The reference time is read once, before polling, and every poll asks for
					// replies relative to it.
					String currentTime = ViceManagerSMSProvider
							.getTimeSingnedViceNumber(ActivityChooseViceNumber.this);
					int i = 0;
					// Up to 20 polls, 3000 ms apart, about one minute in all. A null result sleeps
					// and polls again. The first reply is classified by the suffix of its first
					// entry: "full", then "fail"/"undo"/"unknow", then "noresources"; anything
					// else counts as a number group. If a reply arrives on the fifth poll, i is 4
					// at the break, so no timeout is posted.
					while (i < 20) {
						number = ViceManagerSMSProvider.getSignedViceNumber(ActivityChooseViceNumber.this, currentTime);
						if (number == null) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							i++;
							continue;
						} else if (number[0].endsWith("full")) {
							handler.sendEmptyMessage(VICE_NUMBER_FULL);
						} else if (number[0].endsWith("fail") || number[0].endsWith("undo")
								|| number[0].endsWith("unknow")) {
							handler.sendEmptyMessage(SIGN_VICE_FAIL);
						} else if (number[0].endsWith("noresources")) {
							handler.sendEmptyMessage(NO_RESOURCES);
						} else {
							// The group is saved before the refresh message is posted. number was
							// already set by this thread, and handler reads it on the main thread.
							LastChoosedAbleViceNumberProvider.setChooseAbleViceNumber(ActivityChooseViceNumber.this,
									number);
							handler.sendEmptyMessage(SETTING_LIST_NUMBER);
						}
						break;
					}
					// 轮询20次仍没有获得副号，提示等待超时
					if (i == 20) {
						handler.sendEmptyMessage(TIME_OUT);
					}
				}
			}.start();
		}
	}

	/**
	 * Handles the local codes posted by the SMS paths and by ecopHandler's success case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETTING_LIST_NUMBER:
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				// After refreshing the rows, it adds one to the mode's daily group count and
				// stores today as the last day. Example: a count of 1 becomes 2, which makes the
				// change-group dialog refuse further groups until the next day.
				lvAdapter.adapterRefrash();
				SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMdd");
				int now = Integer.valueOf(tempDate.format(new Date()));
				if (apply == 2) {
					int j = PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).getInt(
							"getime", 0);
					PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
							.putInt("getime", j + 1).commit();
					PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
							.putInt("applylastime", now).commit();
				} else {
					int j = PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).getInt(
							"freegetime", 0);
					PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
							.putInt("freegetime", j + 1).commit();
					PreferenceManager.getDefaultSharedPreferences(ActivityChooseViceNumber.this).edit()
							.putInt("freeapplylastime", now).commit();
				}
				break;
			// The "numbers full" reply closes the page when the button is pressed.
			case VICE_NUMBER_FULL:
				popWindowUtil.hiddenPopWindow();
				singleBtnDialog.createSingerButtonDialog("提示", FULL_TEXT, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}

						finish();
					}
				});
				break;
			case APPLY_VICE_SUCCESSED:
				// Set here so that dismissing the dialog also leaves the page through onDismiss.
				requestResult = APPLY_VICE_SUCCESSED;
				int arg1 = msg.arg1;
				String txt = "您已成功提交申请，请注意查收10658368下发的副号生效短信";
				singleBtnDialog.createSingerButtonDialogForEcop("提示", txt, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}
						finish();
						if (from.equals("ActivityLogin")) {
							Intent intent = new Intent(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						Global.fireUpdateNumberManagerList();

					}
				}, onDismiss);
				// The stored group is cleared, since one of its numbers has now been applied for.
				LastChoosedAbleViceNumberProvider.setChooseAbleViceNumber(ActivityChooseViceNumber.this, null);
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				break;
			// Timeout, failed sign-up, failed apply and no-resources dialogs only close
			// themselves, and the user stays on the page.
			case TIME_OUT:
				popWindowUtil.hiddenPopWindow();
				singleBtnDialog.createSingerButtonDialogForApply("提示", TIMEOUT_TEXT, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}
					}
				});
				break;
			case SIGN_VICE_FAIL:
				popWindowUtil.hiddenPopWindow();
				singleBtnDialog.createSingerButtonDialogForApply("提示", FAIL_TEXT, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}
					}
				});
				break;
			case APPLY_VICE_FAIL:
				popWindowUtil.hiddenPopWindow();
				singleBtnDialog.createSingerButtonDialogForApply("提示", FAIL_TEXT, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}
					}
				});
				break;

			case NO_OPEN_NUMBER_PORTABLE:
				Toast.makeText(ActivityChooseViceNumber.this, NO_VICE_TEXT, Toast.LENGTH_LONG).show();
				break;
			case SIGN_NEW_VICE_NUMBER:
				// Starts a new group request using "BLDHTF" as the SMS command.
				applyViceNumber("BLDHTF");
				break;
			case NO_RESOURCES:
				popWindowUtil.hiddenPopWindow();
				singleBtnDialog.createSingerButtonDialogForApply("提示", NO_RESOURCES_TEXT, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						if (singleBtnDialog != null) {
							singleBtnDialog.dismiss();
						}

					}
				});
				break;
			}
		}
	};

	/**
	 * True while a real group is on screen; the back key then asks before the group is given up.
	 */
	private boolean ifShow = false;

	/**
	 * Only false is ever assigned to this field, so the check after the warning dialog always
	 * consumes the back press. The page is left only through the dialog's exit button.
	 */
	boolean exit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order of priority: an open bind panel is collapsed first, a shown
		// group triggers the warning, and otherwise the page is left, opening ActivityMain when
		// the user came from login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layoutBinding.isShown()) {
				btnShowBinding.setVisibility(View.VISIBLE);
				layoutBinding.setVisibility(View.GONE);
				return true;
			} else if (ifShow) {
				String msg = "退出此页面后，我们将不再为您保留当前的3个虚拟副号，是否确定退出？";
				singleBtnDialog.createTwoButtonDialog("提示", msg, "取消", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.hideDialog();
						singleBtnDialog.dismiss();
						exit = false;
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();
						if (from.equals("ActivityLogin")) {
							Intent intent = new Intent();
							intent.setClass(ActivityChooseViceNumber.this, ActivityMain.class);
							Bundle data = new Bundle();
							data.putBoolean("isFirstTime", true);
							data.putBoolean("logined", true);
							intent.putExtras(data);
							startActivity(intent);
						}
						finish();
					}
				});
				if (!exit) {
					return true;
				}

			} else {

				if (from.equals("ActivityLogin")) {
					Intent intent = new Intent();
					intent.setClass(ActivityChooseViceNumber.this, ActivityMain.class);
					Bundle data = new Bundle();
					data.putBoolean("isFirstTime", true);
					data.putBoolean("logined", true);
					intent.putExtras(data);
					startActivity(intent);
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Called from onDismiss. It finishes ActivityApplyVice when the user came from there. When the
	 * user came from login it opens ActivityMain, and in every case it finishes this page.
	 */
	public void gotoMain() {
		if (from.equals("ActivityApplyVice") && ActivityApplyVice.instance != null) {
			ActivityApplyVice.instance.finish();
		}
		if (from.equals("ActivityLogin")) {
			Intent intent = new Intent();
			intent.setClass(ActivityChooseViceNumber.this, ActivityMain.class);
			Bundle data = new Bundle();
			data.putBoolean("isFirstTime", true);
			data.putBoolean("logined", true);
			intent.putExtras(data);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Handles the sent-status broadcast from sendSms. RESULT_OK shows instructions that name the
	 * typed number; when from is null it also refreshes the number list. Any other result code
	 * counts as a failed send: the bind button is enabled again and the failure toast is shown.
	 */
	public BroadcastReceiver sendBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			switch (this.getResultCode()) {
			case Activity.RESULT_OK:
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				String number = etNumber.getText().toString();
				if (from == null) {
					Global.fireUpdateNumberManagerList();
				}
				String str = "·申请提交成功,请根据实体副号:" + number + "收到的提示短信进行回复确认。\n" + "·确认后,副号:" + number
						+ "将在24小时内生效。";
				singleBtnDialog = new DialogFactory(ActivityChooseViceNumber.this);
				singleBtnDialog.createSingerButtonDialog("提示", str, onclick1);
				break;
			default:
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				} // 走到这里是 “短信发送失败”

				btnFreeBinding.setEnabled(true);// 可以再次发送

				View view = getLayoutInflater().inflate(R.layout.layout_binding_toast, null);

				Toast toast = new Toast(ActivityChooseViceNumber.this);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(view);
				toast.show();

				break;
			}
		}
	};
	View.OnClickListener onclick1 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			singleBtnDialog.dismiss();
			// The constant is on the left of equals, so a null from simply finishes the page.
			if ("ActivityLogin".equals(from)) {
				Intent intent = new Intent();
				intent.setClass(ActivityChooseViceNumber.this, ActivityMain.class);
				Bundle data = new Bundle();
				data.putBoolean("isFirstTime", true);
				data.putBoolean("logined", true);
				intent.putExtras(data);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	};

	/**
	 * SMS fallback for applying. The body depends on the mode. A negative send result hides the
	 * popup and shows a toast. Otherwise an info dialog's button opens the conversation with the
	 * service number as the main number and finishes this page.
	 */
	public void showSmsDialog() {
		singleBtnDialog = new DialogFactory(this);
		singleBtnDialog.createTwoButtonDialog("温馨提示", getResources().getString(R.string.ecop_wrong), "取消", "发送",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						singleBtnDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (apply != 2) {
							Log.e("star", "----登陆进入0元体验-选号-转短信：" + UtilAnalyticsEvent.LoginToFreeChooseToSMS);
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.LoginToFreeChooseToSMS);
						} else {
							Log.e("star", "----设置进入0元体验-选号-转短信：" + UtilAnalyticsEvent.SettingToFreeChooseToSMS);
							UtilAnalyticsEvent.sendAnalyticsEvent(ActivityChooseViceNumber.this,
									UtilAnalyticsEvent.SettingToFreeChooseToSMS);
						}
						singleBtnDialog.dismiss();
						if (apply != 2) {
							message = "BLDHTF";
						} else {
							message = "BLDHT";
						}
						if (ChooseViceProvider.sendSMS(ActivityChooseViceNumber.this, MSG_ADDRESS, message, null, null) < 0L) {
							popWindowUtil.hiddenPopWindow();
							Toast.makeText(ActivityChooseViceNumber.this, "申请副号失败,请重试.", Toast.LENGTH_SHORT).show();
						} else {
							chooseDialog = new DialogFactory(ActivityChooseViceNumber.this);
							chooseDialog.createSingerButtonDialogForECOP("温馨提示", "已为您发送办理短信到10086，请根据短信提示进行操作",
									"我知道了", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									chooseDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(ActivityChooseViceNumber.this,
											ActivityConversationShow.class);
									ViceNumberInfo vi = new ViceNumberInfo();
									vi.CallingID = "0";
									intent.putExtra("isMainNumber", true);
									// The second put under the "ViceNumberInfo" key, made below,
									// replaces this one, so the receiver gets the "主号" entry with
									// an empty number.
									intent.putExtra("ViceNumberInfo", vi);
									ThreadMsgBean tmb = new ThreadMsgBean();
									tmb.setGroup(false);
									tmb.setAddressToNameArray(new String[] { "10086", "10086" });
									int threadId = ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(
											ActivityChooseViceNumber.this, "10086", vi);
									tmb.setThreadId(threadId);
									tmb.setContactId(ContactProvider.getContactIDByNumber(
											ActivityChooseViceNumber.this, "10086"));
									intent.putExtra("threadMsgBean", tmb);
									ArrayList<ViceNumberInfo> vs = NumberNameProvider
											.query(ActivityChooseViceNumber.this);
									ViceNumberInfo vice = new ViceNumberInfo();
									vice.CallingID = "0";
									vice.NickName = "主号";
									vice.Number = "";
									intent.putExtra("ViceNumberInfo", vice);
									intent.putExtra("viceNumbers", vs);
									// Only login maps to "login"; every other source, including a
									// missing match, is sent as "applyVice".
									if (from.equals("ActivityLogin")) {
										intent.putExtra("from", "login");
									} else if (from.equals("ActivityApplyVice")) {
										intent.putExtra("from", "applyVice");
									} else {
										intent.putExtra("from", "applyVice");
									}
									startActivity(intent);
									finish();
								}
							});
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(sendBroadcast);
	}

	/**
	 * Shows the number strings as rows with an apply button each. isAble greys out and disables
	 * those buttons while placeholder rows are shown.
	 */
	private class LvAdapter extends BaseAdapter {
		private String[] mLNumber;
		private boolean isAble = true;

		public LvAdapter(String[] num) {
			mLNumber = num;
		}

		/**
		 * Takes the outer number array when it is non-empty and also records it as the fallback.
		 * When number is empty, for example just after applyViceNumber, it keeps showing the
		 * fallback group.
		 */
		public void adapterRefrash() {
			if (number != null && number.length > 0) {
				this.mLNumber = number;
				mFirstNumber = number;
			} else if (mFirstNumber != null && mFirstNumber.length > 0) {
				this.mLNumber = mFirstNumber;
			}

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (mLNumber != null) {
				return mLNumber.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mLNumber != null && mLNumber.length > position) {

				return mLNumber[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are addressed by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the click listener, the enabled state and the background are
			// all reset on every call to match the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityChooseViceNumber.this).inflate(
						R.layout.item_choose_vice_number, null);
			}

			TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);

			tvNumber.setText(mLNumber[position]);

			Button btnApply = (Button) convertView.findViewById(R.id.btn_apply_vice);
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirm(position);
				}
			});
			if (!isAble) {
				btnApply.setTextColor(ActivityChooseViceNumber.this.getResources().getColor(R.color.btn_disable));
				btnApply.setEnabled(false);
			} else {
				btnApply.setTextColor(getResources().getColor(R.color.contact_editor));
				btnApply.setEnabled(true);
			}

			// Position 0 gets the top background, 1 the middle, and any later row the bottom one.
			if (position == 0) {
				btnApply.setBackgroundResource(R.drawable.selector_choosevice_top);
			} else if (position == 1) {
				btnApply.setBackgroundResource(R.drawable.selector_choosevice_mid);
			} else {
				btnApply.setBackgroundResource(R.drawable.selector_choosevice_buttom);
			}

			return convertView;

		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

	}
}
