/*
 * Screen that lists the user's secondary numbers from ViceNumberProvider and lets the user inspect
 * one, switch it on or off, toggle call and SMS blocking, and refresh the whole list from the
 * server. initView registers the receivers and calls initContent, which either shows an apply/bind
 * screen when no numbers are stored or builds the list and detail panel in initHavaNumbers and
 * picks a current number with initViceInfo. Server calls run off the main thread: QueryFuhaoThread
 * reports detail to getFuHaoInfoHandler, the three switch threads in a fixed pool report to
 * handler, and UpdateViceInfo reports to hander under a 60 second timer. Codes 9003 and 9004 route
 * through SubPhoneTool into ResultHandler or CheckHandler, which resend the request. The fields
 * info, subphoneInfo, viceNumberInfo and call_id are shared between these threads and the main
 * thread, and initViceInfo may only run after initHavaNumbers has created the panel and the
 * adapter.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.bean.SubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.Adapter.ViceAdapter;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.popupWindow.PopupWindowFactory;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.RequestUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.utils.ElasticScroll;
import com.dorvonor.numberportable.utils.ElasticScroll.OnRefreshListener;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.numberportable.view.SlipButton;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 号码管理
 */
@SuppressLint({ "ResourceAsColor", "NewApi", "HandlerLeak" })
public class ActivityNumberManager extends Activity implements OnClickListener {
	
	// Broadcast actions handled by broadcastShowUpdate, registered in initView. The static
	// isACTION_UPDATE_VICE flag declared below lets getFuHaoInfoHandler swallow exactly one
	// failed-query toast (message 101) and then clears itself.
	public static final String ACTION_HIDE_DIALOG = "ACTION_HIDE_DIALOG";
	// 接收收到更新副号
	public static boolean isACTION_UPDATE_VICE = false;
	public static final String ACTION_UPDATE_VICE = "ACTION_UPDATE_VICE";
	public static final String ACTION_SHOW_SLIDE = "ACTION_SHOW_SLIDE";
	public static final String ACTION_HIDE_SLIDE = "ACTION_HIDE_SLIDE";
	// Reset to 0 by both updateViceNumber methods before a refresh starts; nothing else in this
	// class reads it.
	public static int SHOULD_NOTIFY = 0;
	
	/** 获取副号信息成功 */
	final int UPDATE_VICENUMBER_SUCCESSED = 1;
	/** 获取副号信息失败 */
	final int UPDATE_VICENUMBER_FAILED = -1;
	/** 超时 */
	final int OUT_TIME_MESSAGE = 2;
	/** 没联网 */
	final int NO_NET = 3;
	// Number of the vice number currently shown; set by initViceInfo and by the row branches of
	// itemClickListener, and passed to ActivityMore as fuHaoNumber.
	private String number = null;
	private DialogFactory singleBtnDialog = null;
	private DialogFactory singleBtnDialog1 = null;
	private DialogNumberManager InputDialog = null;
	private DialogFactory secondComfirm = null;
	// Aliases assigned in initHavaNumbers to the same SlipButton objects as sbViceSwitch,
	// sb_smsSwitch and sb_callSwitch. The switch listeners, CheckHandler and saveStatue go through
	// these names, so they must be reassigned whenever the panel is rebuilt.
	private SlipButton onlyOpenOff, phoneSlipButton, smsSlipButton;
	
	/** 是否第一次进入此界面 */
	public boolean isFirstNumberManager = false;
	/** 超时 1分钟 */
	private final int OUT_TIME = 60000;
	// Row views compared by identity in itemClickListener; each row's expand state lives in
	// isOpen, isOpen2 and isOpen3 below.
	private RelativeLayout item01 = null;
	private RelativeLayout item02 = null;
	private RelativeLayout item03 = null;
	private TextView viceName1 = null;
	private TextView viceNume1 = null;
	private TextView viceName2 = null;
	private TextView viceNume2 = null;
	private TextView viceName3 = null;
	private TextView viceNume3 = null;
	List<RelativeLayout> viceItem = null;
	ElasticScroll scroV = null;
	private TextView status_fuhao1_flag, status_fuhao2_flag, status_fuhao3_flag;
	// Per-row expand flags, where true means the row is collapsed. Clicking a row resets the other
	// two to true and flips its own, and OpenOffOnThread treats the first false flag as naming the
	// number being switched.
	private boolean isOpen = true;
	private boolean isOpen2 = true;
	private boolean isOpen3 = true;
	private boolean isFlag = true;
	private String onofftimestr = null;
	// Requested state decoded from msg.arg1 in handler; it picks the success text and the
	// direction in which a failed switch is reverted.
	private boolean isOn;
	private RelativeLayout layout_vice_fail, layout_vice_dealing, layout_no_vice, layout_normal_vice, itemLinear;
	private LinearLayout linear03;
	private LinearLayout linear02;
	private LinearLayout linear01;
	private RelativeLayout slipButtonLinear;
	// Detail record of the current vice number. QueryFuhaoThread writes it on a worker thread, the
	// switch listeners fill it synchronously when it is still null, and the three switch threads
	// send their request to info.subphone.
	private SubphoneInfo info;
	// Last full query response. setViceDetailInfo and saveStatue read state, ontime and offtime
	// from it, and fall back to the flags stored by GuideProvider when it is null.
	private RespSubphoneInfo subphoneInfo;
	private DialogGuide dialogGuide;
	private TextView onOffTime;

	// Dialog factory used only by CheckHandler, separate from singleBtnDialog, which the refresh,
	// limit and network dialogs reassign.
	private DialogFactory dialogFactory = new DialogFactory();

	// Main-thread receiver for the three switch threads. Each message carries the request type in
	// the bundle key type (FuHao, CallRing or InterceptSms) and the requested state in arg1. what
	// 1 applies the change to the UI and the stored status, while 2, 3, 4 and 100 revert the
	// switch and show a failure toast. The loading dialog is closed first for every message,
	// including the logging-only 1084.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String text = "设置成功";
			// arg1 is 1 when the user asked to turn the feature on and 0 for off, copied by the
			// worker from its isChecked flag.
			isOn = (msg.arg1 == 1) ? true : false;

			if (dialogGuide != null) {
				Log.e("test", "dialogGuide===");
				dialogGuide.dismiss();
			}
			String type = msg.getData().getString("type");

			switch (msg.what) {
			// Success. For FuHao the stored status and the label follow the new state. Switching
			// off also unchecks both blocking switches and clears their stored flags for slot
			// call_id; a call_id outside 1 to 3 stores nothing here.
			case 1:
				if (type.equals("FuHao")) {
					ViceNumberProvider.setViceNumberStatus(ActivityNumberManager.this, info.subphone, isOn);
					viceNumberInfo.Status = true;
					text = isOn ? "开机成功" : "关机成功";
					ViceNumberProvider.setViceNumberStatus(ActivityNumberManager.this, info.subphone, isOn);
					tvViceState.setText(isOn ? getString(R.string.vice_opened) : getString(R.string.vice_closed));
					if (!isOn) {
						sb_callSwitch.setChecked(false);
						sb_smsSwitch.setChecked(false);

						if (call_id == 1) {
							GuideProvider.saveFuhaoNocall1(ActivityNumberManager.this, false);
							GuideProvider.saveFuhaoNoSms1(ActivityNumberManager.this, false);
						} else if (call_id == 2) {
							GuideProvider.saveFuhaoNocall2(ActivityNumberManager.this, false);
							GuideProvider.saveFuhaoNoSms2(ActivityNumberManager.this, false);
						} else if (call_id == 3) {
							GuideProvider.saveFuhaoNocall3(ActivityNumberManager.this, false);
							GuideProvider.saveFuhaoNoSms3(ActivityNumberManager.this, false);
						}
						tvViceCallState.setText(getString(R.string.vice_notuse));
						tvViceSmsState.setText(getString(R.string.vice_notuse));
					}
				} else if (type.equals("CallRing")) {
					// Turning a blocking feature on also marks the number as switched on, both in
					// ViceNumberProvider and on the power switch; turning it off leaves power as
					// it is.
					if (isOn) {
						ViceNumberProvider.setViceNumberStatus(ActivityNumberManager.this, info.subphone, true);
						sbViceSwitch.setChecked(true);
						tvViceState.setText(getString(R.string.vice_opened));
					}
					tvViceCallState.setText(isOn ? getString(R.string.vice_used) : getString(R.string.vice_notuse));
				} else if (type.equals("InterceptSms")) {
					if (isOn) {
						ViceNumberProvider.setViceNumberStatus(ActivityNumberManager.this, info.subphone, true);
						sbViceSwitch.setChecked(true);
						tvViceState.setText(getString(R.string.vice_opened));
					}
					tvViceSmsState.setText(isOn ? getString(R.string.vice_used) : getString(R.string.vice_notuse));
				} else if (type.equals("CallCtrl")) {

				}
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, text);
				break;
			// Failure with no response, or code 1001 from the SMS thread. The switch is put back
			// opposite to the requested state: a failed request to turn on (arg1 1) leaves the
			// switch unchecked. For FuHao the toast names power on or power off.
			case 2:
				text = "设置失败";
				if (type.equals("FuHao")) {

					text = isOn ? "开机失败" : "关机失败";
					sbViceSwitch.setChecked(isOn ? false : true);
					if (sbViceSwitch.isSelected()) {

					} else {

					}
				} else if (type.equals("CallRing")) {
					sb_callSwitch.setChecked(isOn ? false : true);

				} else if (type.equals("InterceptSms")) {
					sb_smsSwitch.setChecked(isOn ? false : true);

				} else if (type.equals("CallCtrl")) {

				}
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, text);
				break;
			// Code 1001 from the power or call thread: the same revert as case 2, but with the
			// generic failure toast.
			case 3:
				if (type.equals("FuHao")) {
					sbViceSwitch.setChecked(isOn ? false : true);
				} else if (type.equals("CallRing")) {
					sb_callSwitch.setChecked(isOn ? false : true);
				} else if (type.equals("InterceptSms")) {
					sb_smsSwitch.setChecked(isOn ? false : true);
				} else if (type.equals("CallCtrl")) {

				}
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, "设置失败");

				break;

			// Only logged; the loading dialog has already been closed above.
			case 1084:
				Log.e("ljc", "runing");
				break;

			// Code 1002, and case 100 below for other server codes: only the FuHao and CallRing
			// switches are reverted here, so an InterceptSms result in these cases leaves the SMS
			// switch as the user set it and only shows the toast.
			case 4:

				if (type.equals("FuHao")) {
					sbViceSwitch.setChecked(isOn ? false : true);
				} else if (type.equals("CallRing")) {
					sb_callSwitch.setChecked(isOn ? false : true);
				}
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, "设置失败");

				break;
			case 100:

				if (type.equals("FuHao")) {
					sbViceSwitch.setChecked(isOn ? false : true);
				} else if (type.equals("CallRing")) {
					sb_callSwitch.setChecked(isOn ? false : true);
				}
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, "设置失败");

				break;
			}
		}
	};
	// Timeout timer of the latest refresh; each refresh call replaces it, and closeTimer cancels
	// whichever one is stored.
	Timer timers;
	private LayoutInflater inflater;
	private RelativeLayout layoutNumberManager;
	private RelativeLayout layout_mynumber;
	private RelativeLayout layout_touming;

	// Current list from ViceNumberProvider.getViceNumbers(-2). It is replaced by initContent,
	// initView and onNewIntent, and list positions double as indexes for QueryFuhaoThread and
	// queryFuhaoMsg.
	private ArrayList<ViceNumberInfo> viceNumberList;
	private ListView listview_vice;
	ListView lv;
	private ViceAdapter viceAdapter;
	// 当前开机 关机 的副号信息。
	private ViceNumberInfo viceNumberInfo;
	private ViceNumberInfo lastViceNumberInfo;

	private ImageView imgViceIndex;
	private TextView txtTitle;
	private LinearLayout layoutSetting;
	private LinearLayout layoutAddVice;
	private LinearLayout layout_hide;

	private RelativeLayout layoutViceTime;
	private ImageView pagDown, pagDown2, pagDown3, pagUp, pagUp2, pagUp3;
	private RelativeLayout textGengDuo;
	private RelativeLayout textTime;
	private ImageButton ibtn_slide;
	private ImageButton textUpdate;

	private TextView tvViceState, tvViceCallState, tvViceSmsState, tvViceTimeState;
	private Button btn_reApply;
	private SlipButton sbViceSwitch, sb_callSwitch, sb_smsSwitch;

	/** 处理返回的信息 */
	private Handler getFuHaoInfoHandler = new Handler() {
		// Receives QueryFuhaoThread results on the main thread; the loading dialog is closed for
		// every message before the switch.
		@Override
		@SuppressLint({ "NewApi", "HandlerLeak" })
		@TargetApi(16)
		public void handleMessage(android.os.Message msg) {
			if (loadingProgressBarView != null) {
				loadingProgressBarView.dismiss();
			}

			switch (msg.what) {
			// Success: QueryFuhaoThread has already set viceNumberInfo, subphoneInfo and info, so
			// initViceInfo redraws the header for that number and setViceDetailInfo fills the
			// switches from subphoneInfo.
			case UPDATE_VICENUMBER_SUCCESSED:
				initViceInfo(viceNumberInfo); // 设置选中头部的，副号 信息
				setViceDetailInfo();
				break;
			// Code 9002, and case 100 below for codes accepted by checkKey: msg.obj holds the
			// server message, which is shown as a toast.
			case 2:
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, (String) msg.obj);
				break;

			// No response or no detail record. When isACTION_UPDATE_VICE is set, this one failure
			// is silent and the flag is cleared; otherwise a fixed failure toast appears.
			case 101:
				if (isACTION_UPDATE_VICE) {
					isACTION_UPDATE_VICE = false;
				} else {
					ToastUtil.showToastAtBottom(ActivityNumberManager.this, "获取副号信息失败");
				}
				break;

			case 100:
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, (String) msg.obj);
				break;
			}
		}
	};
	// Loading dialog for detail queries. It is created in initHavaNumbers, so queryViceInfo and
	// queryFuhaoMsg need that method to have run.
	private DialogGuide loadingProgressBarView;
	// Set by simHandler just before updateViceNumber so that hander, on result 0 or 1, shows the
	// SIM prompt instead of the normal toast. Results 0 and 1 and the offline path reset it.
	private boolean isChangeSim = false;

	private FuHaoDBContentResolver fuhaoResolver;
	private Button mVirtualBtn;
	private Button mEntitybtn;
	private ImageView mExistingBtn;
	private TelephonyManager mTelephonyMgr;
	private DialogFactory dialog;
	private Button newOneVice;
	PopupWindowFactory menuPopWindow;
	PopupWindow popupWindow;
	private ImageView mOperationText;

	// The layout must be set before initView, which looks up views and decides between the empty
	// screen and the list screen.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_number_manager);
		inflater = LayoutInflater.from(ActivityNumberManager.this);
		fuhaoResolver = new FuHaoDBContentResolver(this);
		initView();
		PushAgent.getInstance(this).onAppStart();
	}
	
	// Handles a relaunch carrying mPhoneNum: the list is reloaded and every stored number equal to
	// or ending with the extra becomes current through initViceInfo, so with several matches the
	// last one wins. A missing or empty extra changes nothing.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle data = intent.getExtras();
		if (data != null) {
			String number = data.getString("mPhoneNum");
			if(number != null && !number.equals("")){
				viceNumberList = ViceNumberProvider.getViceNumbers(this, -2);
				if (viceNumberList != null) {
					for (ViceNumberInfo inf : viceNumberList) {
						// The suffix match lets a short form select a stored full form: a stored
						// 12345678 matches 5678.
						if (inf.Number.equals(number) || inf.Number.endsWith(number)) {
							initViceInfo(inf);
						}
					}
				}
			}
		}
	}

	// Wires the four controls of the empty-state layout to this activity's onClick, which routes
	// by view id.
	private void initNoNumbers(RelativeLayout layoutNovice) {
		mOperationText = (ImageView) layoutNovice.findViewById(R.id.operation_info);
		mOperationText.setClickable(true);
		mVirtualBtn = (Button) layoutNovice.findViewById(R.id.virtual_number);
		mEntitybtn = (Button) layoutNovice.findViewById(R.id.entity_number);
		mExistingBtn = (ImageView) layoutNovice.findViewById(R.id.existing_number);
		mExistingBtn.setClickable(true);
		mOperationText.setOnClickListener(this);
		mEntitybtn.setOnClickListener(this);
		mVirtualBtn.setOnClickListener(this);
		mExistingBtn.setOnClickListener(this);
	};

	// Builds the list and detail panel and must run before initViceInfo, which reads itemLinear,
	// layout_hide and viceAdapter. Each call inflates a fresh panel into scroV, registers this
	// activity again with EventBroadCastReceiver and creates a new three-thread pool, so repeated
	// initContent calls repeat all of this. The list must be non-empty, as initContent checks,
	// because the fallback selection reads position 0.
	private void initHavaNumbers() {
		EventBroadCastReceiver.baseActivities.add(ActivityNumberManager.this);
		mTelephonyMgr =((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		itemLinear =  (RelativeLayout) inflater.inflate(R.layout.layout_vice_info, null);
		scroV.addChild(itemLinear);
		// 下拉刷新：延时两秒后更新副号信息
		scroV.setonRefreshListener(new OnRefreshListener() {
			// Created while the listener is built on the main thread, so its messages and
			// OnReceiveData run on the main thread even though onRefresh starts a plain thread.
			final Handler handlerElastic = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String str = (String) message.obj;
					OnReceiveData(str);
					BuriedPoint.getInstance();
					BuriedPoint.goToMaidian(ActivityNumberManager.this, "100415");
				}
			};

			@Override
			public void onRefresh() {
				// The worker only waits two seconds and then posts; the refresh itself starts in
				// OnReceiveData, which does not read the message text.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message message = handlerElastic.obtainMessage(0, "new Text");
						handlerElastic.sendMessage(message);
					}
				});
				thread.start();
			}
		});
		textUpdate = (ImageButton) findViewById(R.id.textupdate);
		textUpdate.setOnClickListener(itemClickListener);
		loadingProgressBarView = new DialogGuide(this);
		singleBtnDialog = new DialogFactory();
		// Shared by the power, call and SMS switch threads and by CheckHandler resends; at most
		// three requests run at once and further ones wait in the queue.
		pool = Executors.newFixedThreadPool(3);
		dialogGuide = new DialogGuide(ActivityNumberManager.this);
		// Entries with bussinessStatus 2 are moved to the end before the adapter receives the
		// list.
		viceNumberList = sortViceNumberList(viceNumberList);
		viceAdapter = new ViceAdapter(ActivityNumberManager.this, viceNumberList);
		listview_vice.setAdapter(viceAdapter);
		listview_vice.setOnItemClickListener(itemClick);
		// 申请其它副号
		btn_reApply = (Button) itemLinear.findViewById(R.id.btn_reApply);
		layout_vice_dealing = (RelativeLayout) itemLinear.findViewById(R.id.layout_vice_dealing);
		layout_vice_fail = (RelativeLayout) itemLinear.findViewById(R.id.layout_vice_fail);
		layout_normal_vice = (RelativeLayout) itemLinear.findViewById(R.id.layout_normal_vice);
		layoutViceTime = (RelativeLayout) itemLinear.findViewById(R.id.layoutViceTime);
		sbViceSwitch = (SlipButton) itemLinear.findViewById(R.id.sbViceSwitch);
		sb_callSwitch = (SlipButton) itemLinear.findViewById(R.id.sb_callSwitch);
		sb_smsSwitch = (SlipButton) itemLinear.findViewById(R.id.sb_smsSwitch);
		onlyOpenOff = sbViceSwitch;
		smsSlipButton = sb_smsSwitch;
		phoneSlipButton = sb_callSwitch;

		tvViceState = (TextView) itemLinear.findViewById(R.id.tvViceState);
		tvViceTimeState = (TextView) itemLinear.findViewById(R.id.tvViceTimeState);
		tvViceCallState = (TextView) itemLinear.findViewById(R.id.tvViceCallState);
		tvViceSmsState = (TextView) itemLinear.findViewById(R.id.tvViceSmsState);

		// viceNumberInfo may already hold the number restored in initView or chosen before a
		// rebuild; matching by equality or suffix keeps that selection across initContent, with
		// the first entry as fallback.
		if (viceNumberInfo != null) {
			boolean match = false;
			for (int i = 0; i < viceNumberList.size(); i++) {
				ViceNumberInfo vi = viceNumberList.get(i);
				if (vi.Number.endsWith(viceNumberInfo.Number) || vi.Number.equals(viceNumberInfo.Number)) {
					match = true;
					initViceInfo(vi);
					break;
				}
			}
			if (!match) {
				initViceInfo(viceNumberList.get(0));
			}
		} else {
			initViceInfo(viceNumberList.get(0));
		}
		layoutViceTime.setOnClickListener(itemClickListener);
		textGengDuo = (RelativeLayout) itemLinear.findViewById(R.id.newlayout_gengduo);
		textGengDuo.setOnClickListener(itemClickListener);
		btn_reApply.setOnClickListener(itemClickListener);
		// Power switch: the listener receives the new state in CheckState. Without network the
		// switch is flipped back at once and nothing is sent.
		sbViceSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean CheckState) {
				if (!NetUtil.checkNetStatus(ActivityNumberManager.this)) {
					NetUtil.showNoNetDialog(ActivityNumberManager.this);
					onlyOpenOff.setChecked(CheckState ? false : true);
					return;
				} else {
					if (info == null) {
						// If no detail has been loaded yet, this lookup runs on the calling thread
						// and uses the shown number.
						subphoneInfo = GlobalDHTSDK.subphoneInfoGet(SettingUtil.getAuthCode(ActivityNumberManager.this), viceNumberInfo.Number);

						if (subphoneInfo != null && subphoneInfo.subPhoneinfo != null) {
							info = subphoneInfo.subPhoneinfo;
						}
						if (info == null)
							return;
					}

					// A loading dialog still showing is closed before it is shown again with the
					// new text.
					if (dialogGuide != null && dialogGuide.isShow()) {
						dialogGuide.dismiss();
					}

					dialogGuide.showFreeLoading(getWindowManager(), "正在" + (CheckState ? "开机" : "关机"));
					// The result comes back through handler with type FuHao; the analytics events
					// below are sent as soon as the request is queued, not on success.
					pool.execute(new OpenOffOnThread(CheckState));
					if(CheckState){
						BuriedPoint.getInstance();
						BuriedPoint.goToMaidian(ActivityNumberManager.this, "100416");
						MobclickAgent.onEvent(ActivityNumberManager.this, "100416");
					}else{
						BuriedPoint.getInstance();
						BuriedPoint.goToMaidian(ActivityNumberManager.this, "100417");
						MobclickAgent.onEvent(ActivityNumberManager.this, "100417");
					}
				}
			}
		});
		// Call blocking: unlike power, a confirmation dialog comes first and the request is queued
		// only after confirmation. Confirm keeps the new switch state, while the dismiss button
		// and a back cancel flip it back.
		sb_callSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean CheckState) {
				if (!NetUtil.checkNetStatus(ActivityNumberManager.this)) {
					NetUtil.showNoNetDialog(ActivityNumberManager.this);
					phoneSlipButton.setChecked(CheckState ? false : true);
				} else {
					// The same lazy lookup as for power, run on the main thread; if the detail
					// still cannot be loaded the listener stops without showing a dialog.
					if (info == null) {
						subphoneInfo = GlobalDHTSDK.subphoneInfoGet(SettingUtil.getAuthCode(ActivityNumberManager.this), viceNumberInfo.Number);
						if (subphoneInfo != null && subphoneInfo.subPhoneinfo != null) {
							info = subphoneInfo.subPhoneinfo;
						}
					}
					if (info == null) {
						return;
					}

					if (dialogGuide != null && dialogGuide.isShow()) {
						dialogGuide.dismiss();
					}

					secondComfirm = new DialogFactory();
					Dialog showdialog = secondComfirm.getDialog(ActivityNumberManager.this, CheckState ? "确认开启 不接电话 功能？" : "确认关闭 不接电话 功能？", "确认", "放弃", new OnClickListener() {
						@Override
						public void onClick(View v) {
							secondComfirm.dismissDialog();
							dialogGuide.showFreeLoading(getWindowManager(), "正在" + (CheckState ? "打开电话拦截" : "关闭电话拦截"));
							pool.execute(new PhoneOffOnThread(CheckState));
							if(CheckState){
								// The label is updated before the server answers; handler case 1
								// sets it again on success, and the failure cases only revert the
								// switch.
								tvViceCallState.setText(getString(R.string.vice_used));
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityNumberManager.this, "100421");
								MobclickAgent.onEvent(ActivityNumberManager.this, "100421");
							} else {
								tvViceCallState.setText(getString(R.string.vice_notuse));	
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityNumberManager.this, "100422");
								MobclickAgent.onEvent(ActivityNumberManager.this, "100422");
							}
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							secondComfirm.dismissDialog();
							sb_callSwitch.setChecked(CheckState ? false : true);
						}
					});
					// Cancelling with back or an outside touch counts as declining and restores
					// the previous switch state.
					showdialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sb_callSwitch.setChecked(CheckState ? false : true);
						}
					});
				}
			}
		});
		// SMS blocking follows the same confirm-then-queue flow as call blocking, using
		// SmsOffOnThread and the type InterceptSms.
		sb_smsSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean CheckState) {
				if (!NetUtil.checkNetStatus(ActivityNumberManager.this)) {
					NetUtil.showNoNetDialog(ActivityNumberManager.this);
					smsSlipButton.setChecked(CheckState ? false : true);
				} else {
					if (info == null) {
						subphoneInfo = GlobalDHTSDK.subphoneInfoGet(SettingUtil.getAuthCode(ActivityNumberManager.this), viceNumberInfo.Number);
						if (subphoneInfo != null && subphoneInfo.subPhoneinfo != null)
							info = subphoneInfo.subPhoneinfo;
					}
					if (info == null) {
						return;
					}

					if (dialogGuide != null && dialogGuide.isShow()) {
						dialogGuide.dismiss();
					}
					secondComfirm = new DialogFactory();
					final Dialog showdialog = secondComfirm.getDialog(ActivityNumberManager.this, CheckState ? "确认开启 不收短信 功能？" : "确认关闭 不收短信 功能？", "确认", "放弃", new OnClickListener() {
						@Override
						public void onClick(View v) {
							secondComfirm.dismissDialog();
							dialogGuide.showFreeLoading(getWindowManager(), "正在" + (CheckState ? "打开短信拦截" : "关闭短信拦截"));
							pool.execute(new SmsOffOnThread(CheckState));
							if(CheckState){
								tvViceSmsState.setText(getString(R.string.vice_used));
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityNumberManager.this, "100423");
								MobclickAgent.onEvent(ActivityNumberManager.this, "100423");
							} else {
								tvViceSmsState.setText(getString(R.string.vice_notuse));
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityNumberManager.this, "100424");
								MobclickAgent.onEvent(ActivityNumberManager.this, "100424");
							}
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							secondComfirm.dismissDialog();
							sb_smsSwitch.setChecked(CheckState ? false : true);
						}
					});

					showdialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sb_smsSwitch.setChecked(CheckState ? false : true);
						}
					});
				}
			}

		});

	}

	// Moves every entry whose bussinessStatus is 2 to the end, in place, and returns the same
	// list. For [A(1), B(2), C(1)], at i=1 B is moved, giving [A, C, B]; at i=2 B is met again and
	// moved to where it already is. Size never changes because each remove is paired with an add.
	private ArrayList<ViceNumberInfo> sortViceNumberList(ArrayList<ViceNumberInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			ViceNumberInfo info = list.get(i);
			if ("2".equals(info.bussinessStatus)) {
				list.remove(info);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 初始化新的副号信息
	 * 
	 * @param info
	 */
	private void initViceInfo(ViceNumberInfo info) {
		// 记录选中副号
		SettingUtil.saveShowViceNumber(ActivityNumberManager.this, info.Number);

		// 设置新的默认开启的副号的信息
		viceNumberInfo = info;
		// Makes info the current number: it is stored as the shown number, viceNumberInfo and
		// number are set, and one panel is shown by bussinessStatus. Status 1 shows the normal
		// panel, 2 and 0 share the in-progress panel with different texts, 3 shows the failed
		// panel, and any other value leaves all four panels hidden. The slide menu is hidden, and
		// the adapter is asked to highlight the number.
		number = info.Number;
		TextView txt_number = (TextView) itemLinear.findViewById(R.id.txt_number);
		TextView clickme = (TextView)itemLinear.findViewById(R.id.clickme);
		txt_number.setText(info.Number);
		layout_hide.setVisibility(View.GONE);
		layout_normal_vice.setVisibility(View.GONE);
		layout_vice_dealing.setVisibility(View.GONE);
		layout_vice_fail.setVisibility(View.GONE);

		if (info.bussinessStatus.equals("1")) {
			layout_normal_vice.setVisibility(View.VISIBLE);
		} else if (info.bussinessStatus.equals("2")) {
			TextView tvDealing = (TextView) itemLinear.findViewById(R.id.txt_number_dealing);
			tvDealing.setText(info.Number);
			TextView tv_dealing_state = (TextView) itemLinear.findViewById(R.id.tv_dealing_state);
			tv_dealing_state.setText(getString(R.string.vice_dealing));
			TextView tv_dealing_promet = (TextView) itemLinear.findViewById(R.id.tv_dealing_promet);
			tv_dealing_promet.setText(getString(R.string.vice_update_appling));
			layout_vice_dealing.setVisibility(View.VISIBLE);
		} else if (info.bussinessStatus.equals("3")) {
			TextView tvFail = (TextView) itemLinear.findViewById(R.id.txt_number_fail);
			tvFail.setText(info.Number);
			layout_vice_fail.setVisibility(View.VISIBLE);
		} else if (info.bussinessStatus.equals("0")) {
			TextView tvDealing = (TextView) itemLinear.findViewById(R.id.txt_number_dealing);
			tvDealing.setText(info.Number);
			TextView tv_dealing_state = (TextView) itemLinear.findViewById(R.id.tv_dealing_state);
			tv_dealing_state.setText(getString(R.string.vice_cancling));
			TextView tv_dealing_promet = (TextView) itemLinear.findViewById(R.id.tv_dealing_promet);
			tv_dealing_promet.setText(getString(R.string.vice_update_cancle));
			layout_vice_dealing.setVisibility(View.VISIBLE);
		}

		// The badge background is cleared first, so a CallingID outside 1 to 3 shows no leftover
		// badge.
		imgViceIndex.setBackgroundResource(0);
		// A number with a non-empty CallingID gets the title 副号 and a numbered badge; without one
		// the title becomes 我的副号 and the badge is hidden.
		if (info.CallingID != null && !"".equals(info.CallingID)) {
			txtTitle.setText("副号");
			imgViceIndex.setVisibility(View.VISIBLE);
			if (info.CallingID.equals("1")) {
				imgViceIndex.setBackgroundResource(R.drawable.vice_selected_1);
			} else if (info.CallingID.equals("2")) {
				imgViceIndex.setBackgroundResource(R.drawable.vice_selected_2);
			} else if (info.CallingID.equals("3")) {
				imgViceIndex.setBackgroundResource(R.drawable.vice_selected_3);
			}
		} else {
			imgViceIndex.setVisibility(View.GONE);
			txtTitle.setText("我的副号");
		}
		// click me 副号状态解释
		clickme.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.clickme_popup_window,
						null);
				// Full-screen popup anchored to the panel; tapping anywhere on its content closes
				// it.
				final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);

				pop.showAtLocation(itemLinear, Gravity.TOP, 0, 0);

				pop.setOutsideTouchable(true);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
			}
		});
		// Passing the current item lets the adapter mark it, and notifyDataSetChanged redraws the
		// rows.
		viceAdapter.setSelectedViceNumberInfo(viceNumberInfo);
		viceAdapter.notifyDataSetChanged();
	}

	/**
	 * item 点击事件
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {

		// List tap. A number not in status 1 is shown from local data only; a status 1 number goes
		// through queryViceInfo, and the header changes when getFuHaoInfoHandler receives the
		// result. The tapped number, normalised by ContactUtil.getNumber, is saved as the shown
		// number; in the status 1 path initViceInfo later saves the raw number again.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			viceNumberInfo = viceNumberList.get(position);
			mIndex = position;
			if (!viceNumberInfo.bussinessStatus.equals("1")) {
				initViceInfo(viceNumberInfo);
			} else {
				// 查询副号 状态
				queryViceInfo(position, true);
			}
			SettingUtil.saveShowViceNumber(ActivityNumberManager.this, ContactUtil.getNumber(viceNumberInfo.Number));
		}

	};
	// Slot 1 to 3 taken from CallingID in the row branches and in resumeHandler; it picks which
	// GuideProvider flags are read and written. It starts at 0, for which the power thread stores
	// nothing, while the call and SMS threads write slot 3.
	private int call_id;
	private int mIndex = -1;
	private int startx = 0;
	private int movex = 0;

	long lastClickTime = 0;

	/** 每个Item的点击事件 */
	OnClickListener itemClickListener = new OnClickListener() {
		// Shared listener for the panel, the slide menu and the add-number dialog; it dispatches
		// on view id, and for the three rows on identity.
		@SuppressLint("NewApi")
		@TargetApi(16)
		@Override
		public void onClick(View v) {
			Intent intent;
			String mainNumber = SettingUtil.getMainNumber(ActivityNumberManager.this);
			if (v.getId() == R.id.newlayout_gengduo) {
				Log.e("test", "newlayout_gengduo");
				intent = new Intent(ActivityNumberManager.this, ActivityMore.class);
				intent.putExtra("info", info);
				intent.putExtra("fuHaoNumber", number);

				intent.putExtra("viceNumberInfo", viceNumberInfo);

				startActivity(intent);
			} else if (v.getId() == R.id.requestNewVice) {
				dialog.dismissDialog();
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityNumberManager.this, "100403");
				MobclickAgent.onEvent(ActivityNumberManager.this, "100403");
				if (TextUtils.isEmpty(mainNumber)) {
					startActivity(new Intent(ActivityNumberManager.this, ActivityCheckPhoneNumber.class));
				} else {
					applyFreeVice();
				}
			} else if (v.getId() == R.id.bindNewVice) {
				dialog.dismissDialog();
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityNumberManager.this, "100404");
				MobclickAgent.onEvent(ActivityNumberManager.this, "100404");
				if (TextUtils.isEmpty(mainNumber)) {
					startActivity(new Intent(ActivityNumberManager.this, ActivityCheckPhoneNumber.class));
				} else {
					bindingViceNumber();
				}
			} else if (v.getId() == R.id.quxiao) {
				dialog.dismissDialog();
			} else if (v.getId() == R.id.newOneVice) {
				addNewVice(); // 新增副号
			} else if (v.getId() == R.id.ibtn_slide) {
				if (layout_hide.isShown()) {
					layout_hide.setVisibility(View.GONE);
				} else {
					layout_hide.setVisibility(View.VISIBLE);
					layout_hide.findFocus();
				}
			} else if (v.getId() == R.id.layoutSetting) {
				Log.e("test", "ibtn_slide");
				intent = new Intent(ActivityNumberManager.this, ActivitySeting.class);
				String main = SettingUtil.getMainNumber(ActivityNumberManager.this);
				Log.e("test", "main" + main);
				if (main != null && !main.equals("")) {
					intent.putExtra("denglu", true);
					intent.putExtra("main", main);
				} else {
					intent.putExtra("denglu", false);
				}
				startActivity(intent);
			}else if (v.getId() == R.id.layoutAddVice) {
				// The limit of three is checked against the in-memory list, so every listed entry
				// counts whatever its status.
				if (viceNumberList != null && viceNumberList.size() >= 3) {
					singleBtnDialog = new DialogFactory();
					singleBtnDialog.getSingerButtonDialog(ActivityNumberManager.this, "提示", "您的副号数量已达到3个，不能再申请副号了","我知道了", new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (singleBtnDialog != null){
										singleBtnDialog.dismissDialog();
									}
								}
					});
				} else {
					addNewVice();
				}
			} else if (v.getId() == R.id.textupdate) {
				Log.e("test", "textupdate");
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityNumberManager.this, "100414");
				MobclickAgent.onEvent(ActivityNumberManager.this, "100414");
				updateViceNumber();
			} else if (v.getId() == R.id.layoutViceTime) {
				Log.e("test", "newitem==");
				if (info == null) {
					ToastUtil.showToastAtBottom(ActivityNumberManager.this, "请先获取副号信息");
				} else {
					BuriedPoint.getInstance();
					BuriedPoint.goToMaidian(ActivityNumberManager.this, "100418");
					MobclickAgent.onEvent(ActivityNumberManager.this, "100418");
					intent = new Intent(ActivityNumberManager.this, ActivityOnOffTimeSetting.class);
					intent.putExtra("fuhao", viceNumberInfo);
					intent.putExtra("info", info);
					startActivity(intent);
				}
			} else if (v.equals(item01) || v.equals(item02) || v.equals(item03)) {
				if (!NetUtil.checkNetStatus(ActivityNumberManager.this)) {
					NetUtil.showNoNetDialog(ActivityNumberManager.this);
				} else {
					if (v.equals(item01)) {
						Log.e("test", "item01==");
						isOpen2 = true;
						isOpen3 = true;
						viceNumberInfo = viceNumberList.get(0);
						linear03.removeView(slipButtonLinear);
						linear01.removeView(slipButtonLinear);
						linear02.removeView(slipButtonLinear);
						if (viceNumberInfo.bussinessStatus.equals("1")) {
							number = viceNumberList.get(0).Number;
							// CallingID must parse as an integer here; it becomes call_id for the
							// later stored-flag lookups.
							call_id = Integer.valueOf(viceNumberList.get(0).CallingID);
							// isOpen true means collapsed, so this branch expands the row: the
							// other arrows point down, this one points up, and only this row gets
							// the selected background.
							if (isOpen) {

								linear01.addView(slipButtonLinear);
								pagDown2.setVisibility(View.VISIBLE);
								pagUp2.setVisibility(View.GONE);
								pagDown3.setVisibility(View.VISIBLE);
								pagUp3.setVisibility(View.GONE);

								pagUp.setVisibility(View.VISIBLE);
								pagDown.setVisibility(View.GONE);
								if (Build.VERSION.SDK_INT >= 16) {
									item02.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item01.setBackground(getResources().getDrawable(R.drawable.fuhao1_selector));
								} else {
									item02.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item01.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao1_selector));
								}

								isOpen = false;
							} else {
								// A second tap on an open row collapses it; isOpen returns to
								// true, so no query is made below.
								linear01.removeView(slipButtonLinear);
								pagDown.setVisibility(View.VISIBLE);
								pagUp.setVisibility(View.GONE);
								if (Build.VERSION.SDK_INT >= 16) {
									item01.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
								} else {
									item01.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
								}
								isOpen = true;
							}
						} else {
							isOpen = false;
						}

						// A query runs only when the row ended up expanded or is not in status 1.
						if (!isOpen) {
							queryFuhaoMsg(0);// 查详细状态
						}
					} else if (v.equals(item02)) {
						isOpen = true;
						isOpen3 = true;
						Log.e("test", "item02==");
						viceNumberInfo = viceNumberList.get(1);
						linear03.removeView(slipButtonLinear);
						linear01.removeView(slipButtonLinear);
						linear02.removeView(slipButtonLinear);
						if (viceNumberInfo.bussinessStatus.equals("1")) {
							number = viceNumberList.get(1).Number;
							call_id = Integer.valueOf(viceNumberList.get(1).CallingID);
							if (isOpen2) {
								linear02.addView(slipButtonLinear);

								if (Build.VERSION.SDK_INT >= 16) {
									item01.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item02.setBackground(getResources().getDrawable(R.drawable.fuhao1_selector));
								} else {
									item01.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item02.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao1_selector));
								}
								isOpen2 = false;
								pagDown.setVisibility(View.VISIBLE);
								pagUp.setVisibility(View.GONE);
								pagDown3.setVisibility(View.VISIBLE);
								pagUp3.setVisibility(View.GONE);
								pagUp2.setVisibility(View.VISIBLE);
								pagDown2.setVisibility(View.GONE);
							} else {
								linear02.removeView(slipButtonLinear);
								if (Build.VERSION.SDK_INT >= 16) {
									item02.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
								} else {
									item02.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
								}
								isOpen2 = true;
								pagDown2.setVisibility(View.VISIBLE);
								pagUp2.setVisibility(View.GONE);
							}
						} else {
							isOpen2 = false;
						}
						if (!isOpen2) {
							queryFuhaoMsg(1);
						}
					} else {
						isOpen2 = true;
						isOpen = true;
						Log.e("test", "item03==");
						linear03.removeView(slipButtonLinear);
						linear01.removeView(slipButtonLinear);
						linear02.removeView(slipButtonLinear);
						viceNumberInfo = viceNumberList.get(2);
						if (viceNumberInfo.bussinessStatus.equals("1")) {
							number = viceNumberList.get(2).Number;
							call_id = Integer.valueOf(viceNumberList.get(2).CallingID);
							if (isOpen3) {
								linear03.addView(slipButtonLinear);

								if (Build.VERSION.SDK_INT >= 16) {
									item01.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item02.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackground(getResources().getDrawable(R.drawable.fuhao1_selector));
								} else {
									item01.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item02.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
									item03.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao1_selector));
								}
								isOpen3 = false;
								pagDown.setVisibility(View.VISIBLE);
								pagUp.setVisibility(View.GONE);
								pagDown2.setVisibility(View.VISIBLE);
								pagUp2.setVisibility(View.GONE);
								pagUp3.setVisibility(View.VISIBLE);
								pagDown3.setVisibility(View.GONE);
							} else {
								linear03.removeView(slipButtonLinear);
								if (Build.VERSION.SDK_INT >= 16) {
									item03.setBackground(getResources().getDrawable(R.drawable.fuhao_selector));
								} else {
									item03.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao_selector));
								}
								isOpen3 = true;
								pagDown3.setVisibility(View.VISIBLE);
								pagUp3.setVisibility(View.GONE);
							}
						} else {
							isOpen3 = false;
						}
						if (!isOpen3) {
							queryFuhaoMsg(2);
						}
					}
				}
				Log.e("test", "allcall==" + call_id);
			} else if (v.getId() == R.id.btn_reApply) {
				// Reapply after a failed number: the local failed record is deleted, the screen is
				// rebuilt without querying, and the add dialog opens. An empty number is passed
				// when nothing is selected.
				String number = "";
				if (viceNumberInfo != null) {
					number = viceNumberInfo.Number;
				}
				ViceNumberProvider.deleteFailedViceNumber(
						ActivityNumberManager.this, number);
				initContent(true);

				addNewVice();

			}

		}

		// Each call builds a new dialog factory; the dialog's buttons come back to this same
		// listener as requestNewVice, bindNewVice and quxiao.
		private void addNewVice() {
			dialog = new DialogFactory();
			dialog.getDialog(ActivityNumberManager.this, itemClickListener);
		}
	};

	/** 查詢副號信息返回 */
	public class ResultHandler extends Handler {

		/**
		 * List position whose detail query triggered the auth-code fetch; each resend queries the
		 * same position.
		 */
		private int index = 0;

		public ResultHandler(int index) {
			this.index = index;
		}

		/**
		 * Handles the SubPhoneTool result of an auth-code fetch made for a detail query: 1001
		 * restarts the query, 1002 shows the bundled message, and 1003 offers a retry; other
		 * values are ignored. The loading dialog is closed first in every case.
		 */
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			if (loadingProgressBarView != null && loadingProgressBarView.isShow()) {
				loadingProgressBarView.dismiss();
			}
			switch (msg.what) {
			// A fresh QueryFuhaoThread for the same index restarts the query; msg.obj must be
			// non-null, because toString is called on it.
			case 1001:
				String data = msg.obj.toString();
				// The query is sent again off the main thread, and its result is shown as usual.
				new QueryFuhaoThread(index).start();
				break;
			// The message text is read from the bundle key msg, not from obj.
			case 1002:
				String content = msg.getData().getString("msg");
				singleBtnDialog.getDialog(ActivityNumberManager.this, "提示", content, "我知道了", new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
					}
				});
				break;
			case 1003:
				loadingProgressBarView.dismiss();
				// Retries are capped by the shared RequestUtil.requestCount. Starting from 0, the
				// first retry makes it 1 and the second makes it 2, after which a further 1003
				// shows nothing. Cancel resets it to 0. CheckHandler uses the same counter.
				if (RequestUtil.requestCount < 2) {
					String con = msg.getData().getString("msg");
					singleBtnDialog.getDialog(ActivityNumberManager.this, "提示", con, "再试一次", "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							queryFuhaoMsg(index);
							RequestUtil.requestCount++;
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							RequestUtil.requestCount = 0;
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}
	
	/** 开关机、不接电话、不收短信操作的结果处理 */
	public class CheckHandler extends Handler {

		/**
		 * Requested state, fixed when the handler is built from the switch selection at that
		 * moment; case 1001 resends with it.
		 */
		ESubphoneStatusTag tag;
		int requestType;

		/**
		 * requestType 1 is power, 2 call blocking, 3 SMS blocking and 4 call reminder; it picks
		 * the switch read here and the request resent or reverted later.
		 */
		public CheckHandler(int requestType) {
			// Bound to the main looper because the switch threads build this handler on pool
			// threads, which have no looper, and its cases touch views.
			super(Looper.getMainLooper());
			this.requestType = requestType;
			// Types other than 1 to 3, including 4, leave CheckState false, so tag becomes
			// subphone_state_off.
			boolean CheckState = false;
			if (requestType == 1) {
				CheckState = onlyOpenOff.isSelected();
			} else if (requestType == 2) {
				CheckState = phoneSlipButton.isSelected();
			} else if (requestType == 3) {
				CheckState = smsSlipButton.isSelected();
			}
			tag = CheckState ? ESubphoneStatusTag.subphone_state_on : ESubphoneStatusTag.subphone_state_off;
		}

		/**
		 * Result of an auth-code fetch for a switch request. 1002 and 1003 flip the matching
		 * switch back and show the bundled message; 1003 also offers a retry under the shared
		 * RequestUtil.requestCount cap.
		 */
		@Override
		public void handleMessage(android.os.Message msg) {
			if (dialogGuide != null && dialogGuide.isShow()) {
				dialogGuide.dismiss();
			}
			switch (msg.what) {
			case 1001:
				String data = msg.obj.toString();
				// With the new auth code saved, the request is sent again on a pool thread, whose
				// result reaches handler as for a first try. requestType 4 reaches the server only
				// through this path; none of the worker threads shown builds a CheckHandler(4).
				boolean on = tag == ESubphoneStatusTag.subphone_state_on;
				if (requestType == 1) {
					pool.execute(new OpenOffOnThread(on));
				} else if (requestType == 2) {
					pool.execute(new PhoneOffOnThread(on));
				} else if (requestType == 3) {
					pool.execute(new SmsOffOnThread(on));
				} else if (requestType == 4) {
					GlobalDHTSDK.subphoneCallReminder(SettingUtil.getAuthCode(ActivityNumberManager.this), viceNumberInfo.Number, tag);
				}
				break;
			case 1002:
				if (requestType == 1) {
					onlyOpenOff.setChecked(onlyOpenOff.isSelected() ? false : true);
				} else if (requestType == 2) {
					phoneSlipButton.setChecked(phoneSlipButton.isSelected() ? false : true);
				} else if (requestType == 3) {
					smsSlipButton.setChecked(smsSlipButton.isSelected() ? false : true);
				}
				String content = msg.getData().getString("msg");
				dialogFactory.getDialog(ActivityNumberManager.this, "提示", content, "我知道了", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();
					}
				});
				break;
			case 1003:
				loadingProgressBarView.dismiss();
				if (requestType == 1) {
					onlyOpenOff.setChecked(onlyOpenOff.isSelected() ? false : true);
				} else if (requestType == 2) {
					phoneSlipButton.setChecked(phoneSlipButton.isSelected() ? false : true);
				} else if (requestType == 3) {
					smsSlipButton.setChecked(smsSlipButton.isSelected() ? false : true);
				}
				if (RequestUtil.requestCount < 2) {
					String con = msg.getData().getString("msg");
					dialogFactory.getDialog(ActivityNumberManager.this, "提示", con, "再试一次", "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogFactory.dismissDialog();
							// Retry asks for the opposite of what the switch shows at that moment,
							// after the revert above: if the switch shows off, the request is for
							// on, with the matching loading text.
							if (requestType == 1) {
								if (dialogGuide != null && dialogGuide.isShow()) {
									dialogGuide.dismiss();
								}
								dialogGuide.showFreeLoading(getWindowManager(), "正在" + (!onlyOpenOff.isSelected() ? "开机" : "关机"));
								pool.execute(new OpenOffOnThread(!onlyOpenOff.isSelected()));
							} else if (requestType == 2) {
								if (dialogGuide != null && dialogGuide.isShow()) {
									dialogGuide.dismiss();
								}
								dialogGuide.showFreeLoading(getWindowManager(), "正在" + (!phoneSlipButton.isSelected() ? "打开电话拦截" : "关闭电话拦截"));
								pool.execute(new PhoneOffOnThread(!phoneSlipButton.isSelected()));

							} else if (requestType == 3) {
								if (dialogGuide != null && dialogGuide.isShow()) {
									dialogGuide.dismiss();
								}
								dialogGuide.showFreeLoading(getWindowManager(), "正在" + (!smsSlipButton.isSelected() ? "打开短信拦截" : "关闭短信拦截"));
								pool.execute(new SmsOffOnThread(!smsSlipButton.isSelected()));

							}
							// The counter rises after the request is queued; Cancel resets it to
							// 0, so the next failure offers retries again.
							RequestUtil.requestCount++;
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogFactory.dismissDialog();
							RequestUtil.requestCount = 0;
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}

	public Handler mainHandler;

	// Reloads the list and rebuilds the screen. With no numbers it shows the empty-state layout
	// and hides the list and the panel. Otherwise it builds the panel through initHavaNumbers and,
	// when needQuery is true, starts a detail query for the current number's position or for
	// position 0; showPropDialog runs only on this non-empty path.
	public void initContent(boolean needQuery) {
		viceNumberList = ViceNumberProvider.getViceNumbers(ActivityNumberManager.this, -2);
		mViceCount = viceNumberList.size();
		Log.e("ljc", "mViceCount==" + mViceCount);
		if (0 == mViceCount) {
			layout_mynumber = (RelativeLayout) inflater.inflate(R.layout.layout_mynumber, null);
			initNoNumbers(layout_mynumber);
			txtTitle.setText("我的副号");
			imgViceIndex.setVisibility(View.GONE);
			scroV = (ElasticScroll) findViewById(R.id.scrollV);
			scroV.setVisibility(View.GONE);
			listview_vice.setVisibility(View.GONE);
			// removeAllViews keeps repeated calls from stacking empty-state layouts.
			layout_no_vice.removeAllViews();
			layout_no_vice.setVisibility(View.VISIBLE);
			layout_no_vice.addView(layout_mynumber);
			if (viceAdapter != null) {
				viceAdapter.notifyDataSetChanged();
			}
		} else {
			listview_vice.setVisibility(View.VISIBLE);
			mIndex = 0;
			scroV = (ElasticScroll) findViewById(R.id.scrollV);
			imgViceIndex.setVisibility(View.VISIBLE);
			layout_no_vice.setVisibility(View.GONE);
			scroV.setVisibility(View.VISIBLE);
			initHavaNumbers();
			// Matching by equality or suffix keeps the previous selection; the thread's result
			// arrives in getFuHaoInfoHandler.
			if (needQuery && viceNumberList != null && viceNumberList.size() > 0) {
				if (viceNumberInfo != null) {
					boolean match = false;
					for (int i = 0; i < viceNumberList.size(); i++) {
						ViceNumberInfo vi = viceNumberList.get(i);
						if (vi.Number.endsWith(viceNumberInfo.Number) || vi.Number.equals(viceNumberInfo.Number)) {
							match = true;
							new QueryFuhaoThread(i).start();
							break;
						}
					}
					if (!match) {
						new QueryFuhaoThread(0).start();
					}
				} else {
					new QueryFuhaoThread(0).start();
				}
			}
			showPropDialog();
		}
	}


	// Registers the receivers, finds the views and restores the last shown number before
	// initContent(false) builds the screen, so no query is sent on creation. The restored number
	// is cleared from SettingUtil once matched, and initViceInfo saves it again. Touch listeners
	// then let a horizontal swipe close the slide menu or, on the empty screen, open it.
	public void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HIDE_DIALOG);
		filter.addAction(ACTION_UPDATE_VICE);
		filter.addAction(ACTION_SHOW_SLIDE);
		filter.addAction(ACTION_HIDE_SLIDE);
		registerReceiver(broadcastShowUpdate, filter);

		// One receiver is registered for both SMS-sent actions; its onReceive checks the action
		// again.
		IntentFilter sendFilter = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendReceiver, sendFilter);
		registerReceiver(sendReceiver, new IntentFilter("SENT_SMS_CUSTOM_ACTION"));
		
		ibtn_slide = (ImageButton) findViewById(R.id.ibtn_slide);
		ibtn_slide.setOnClickListener(itemClickListener);
		imgViceIndex = (ImageView) findViewById(R.id.imgViceIndex);
		layout_no_vice = (RelativeLayout) findViewById(R.id.layout_no_vice);
		layout_hide = (LinearLayout) findViewById(R.id.layout_hide);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		layoutSetting = (LinearLayout) findViewById(R.id.layoutSetting);
		layoutAddVice = (LinearLayout) findViewById(R.id.layoutAddVice);

		layoutSetting.setOnClickListener(itemClickListener);
		layoutAddVice.setOnClickListener(itemClickListener);

		layoutNumberManager = (RelativeLayout) findViewById(R.id.layoutNumberManager);
		layout_touming = (RelativeLayout) findViewById(R.id.layout_touming);
		listview_vice = (ListView) findViewById(R.id.listview_vice);

		viceNumberList = ViceNumberProvider.getViceNumbers(ActivityNumberManager.this, -2);
		String lastViceNumber = SettingUtil.getShowViceNumber(ActivityNumberManager.this);
		// Only an exact match restores the selection here; the later lookups also accept suffix
		// matches.
		if (lastViceNumber != null && !lastViceNumber.equals("")) {
			for (ViceNumberInfo vn : viceNumberList) {
				if (vn.Number.equals(lastViceNumber)) {
					viceNumberInfo = vn;
					SettingUtil.saveShowViceNumber(ActivityNumberManager.this,null);
					break;
				}
			}
		}
		initContent(false);
		layout_hide.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = (int) arg1.getX();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					movex = (int) arg1.getX();
					// A rightward swipe of more than 200 px on the menu closes it; ACTION_MOVE and
					// ACTION_UP share the check, and returning false leaves the event unconsumed.
					if (layout_hide.isShown() && movex - startx > 200) {
						layout_hide.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		layout_touming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (layout_hide.isShown()) {
					layout_hide.setVisibility(View.GONE);
				}
			}
		});
		layout_touming.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = (int) arg1.getX();
					break;

				case MotionEvent.ACTION_MOVE:
					movex = (int) arg1.getX();
					if (layout_hide.isShown()) {
						// On the dimmed area the threshold is 150 px and only ACTION_MOVE is
						// checked; a plain tap is handled by the click listener above.
						if (movex - startx > 150) {
							layout_hide.setVisibility(View.GONE);
						}
					}
					break;
				}
				return false;
			}
		});
		// layout_mynumber exists only if initContent took the empty path; there a leftward swipe
		// of more than 150 px opens the menu, and the listener reports every touch as handled.
		if (layout_mynumber != null) {
			layout_mynumber.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startx = (int) event.getX();
						break;
					case MotionEvent.ACTION_UP:
						movex = (int) event.getX();
						Log.e("ljc", movex + ":::::" + startx);
						if (!layout_hide.isShown()) {
							if (startx - movex > 150) {
								layout_hide.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					return true;
				}
			});
		}

	}

	/** 申请免费副号 */
	public void applyFreeVice() {
		// Applies for a free number. The limit counts all stored numbers with getViceNumberCount,
		// while bindingViceNumber counts only valid ones; at three or more a notice is shown. The
		// limit path and the online path clear the show-free and show-new flags, and the offline
		// path leaves them as they are.
		Log.e("test", "getViceNumberCount==" + ViceNumberProvider.getViceNumberCount(ActivityNumberManager.this));
		if (ViceNumberProvider.getViceNumberCount(ActivityNumberManager.this) >= 3) {
			singleBtnDialog.getSingerButtonDialog(ActivityNumberManager.this, "提示", getResources().getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
				}
			});
			SettingUtil.saveShowFree(ActivityNumberManager.this, false);
			SettingUtil.saveShowNew(ActivityNumberManager.this, false);
		} else {
			if (!NetUtil.checkNetStatus(this)) {
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
						NetUtil.goToNetSetting(ActivityNumberManager.this);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
					}
				});
			} else {
				// 跳转到申请免费副号
				Intent intent = new Intent(ActivityNumberManager.this, ActivityFreeExperience.class);
				startActivity(intent);
				SettingUtil.saveShowFree(ActivityNumberManager.this, false);
				SettingUtil.saveShowNew(ActivityNumberManager.this, false);
			}
		}
	}

	/** 绑定实体卡副号 */
	private void bindingViceNumber() {
		// Binding a physical card is limited to three valid numbers by getValidViceNumberCount;
		// after that the network is checked and ActivityBindingEntity opens.
		int currentViceNumCount = ViceNumberProvider.getValidViceNumberCount(ActivityNumberManager.this);
		if (currentViceNumCount >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityNumberManager.this, "提示", getResources().getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
				}
			});
		} else {
			if (!NetUtil.checkNetStatus(this)) {
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
						NetUtil.goToNetSetting(ActivityNumberManager.this);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
					}
				});
			} else {
				// 跳转到绑定副号页面
				Intent intent = new Intent(ActivityNumberManager.this, ActivityBindingEntity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 申请副号界面
	 */
	private void applyViceNumber() {
		// Apply flow from the empty screen. At the limit, dismissing the notice also closes this
		// activity. Without network the settings dialog is shown; otherwise a missing main number
		// leads to ActivityCheckPhoneNumber and a stored one to ActivityFreeExperience.
		String mainNumber;
		int currentViceNumCount = ViceNumberProvider.getValidViceNumberCount(ActivityNumberManager.this);
		if (currentViceNumCount >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityNumberManager.this, "提示", getResources().getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
					finish();
				}
			});
		} else {
			if (!NetUtil.checkNetStatus(this)) {
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
						NetUtil.goToNetSetting(ActivityNumberManager.this);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismissDialog();
					}
				});
			} else {
				mainNumber = SettingUtil.getMainNumber(ActivityNumberManager.this);
				if (mainNumber == null || mainNumber.equals("")) {
					// 跳转到验证是不是主号界面
					Intent intent2 = new Intent();
					intent2.setClass(ActivityNumberManager.this, ActivityCheckPhoneNumber.class);
					startActivity(intent2);
				} else {
					Intent intent = new Intent(ActivityNumberManager.this, ActivityFreeExperience.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 手机网络是否联好
	 * 
	 * @return false 网络没有联线
	 */
	public boolean isNotNetError() {
		// Returns true when the network is up; when it is down it shows the network settings
		// dialog and returns false.
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
					NetUtil.goToNetSetting(ActivityNumberManager.this);
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
				}
			});
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 查询副号 状态
	 * 
	 * @param index
	 *            第几个Item
	 */
	protected void queryViceInfo(int index, boolean showLoading) {
		// Detail query for list position index, with showLoading false skipping the dialog.
		// Without a stored auth code the code is fetched first and ResultHandler(index) restarts
		// the query; with one, QueryFuhaoThread starts at once. The analytics event is sent either
		// way.
		MobclickAgent.onEvent(this, "100415");
		if (showLoading) {
			if (loadingProgressBarView != null && loadingProgressBarView.isShow()) {
				loadingProgressBarView.dismiss();
			}
			loadingProgressBarView.showFreeLoading(getWindowManager(), "正在查询副号信息，请稍候...");
		}

		String authCode = SettingUtil.getAuthCode(ActivityNumberManager.this);
		if (authCode == null) {
			SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new ResultHandler(index));
			tool.getAuthCode();
		} else {
			new QueryFuhaoThread(index).start();
		}
	}

	/**
	 * 查询副号 状态
	 * 
	 * @param index
	 *            第几个Item
	 */
	protected void queryFuhaoMsg(int index) {
		// Row variant of queryViceInfo: statuses 0 and 2 are refused with a toast and nothing is
		// sent, while other statuses always show the loading dialog.
		MobclickAgent.onEvent(this, "100415");
		if(viceNumberList.get(index).bussinessStatus.equals("0")){
			ToastUtil.showToastAtBottom(ActivityNumberManager.this, "副号正在取消中，不能查看");
		}else if(viceNumberList.get(index).bussinessStatus.equals("2")){
			ToastUtil.showToastAtBottom(ActivityNumberManager.this, "副号正在办理中，不能查看");
		}else{
			if (loadingProgressBarView != null && loadingProgressBarView.isShow()) {
				loadingProgressBarView.dismiss();
			}
			loadingProgressBarView.showFreeLoading(getWindowManager(), "正在查询副号信息，请稍候...");
			String authCode = SettingUtil.getAuthCode(ActivityNumberManager.this);
			if (authCode == null) {
				SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new ResultHandler(index));
				tool.getAuthCode();
			} else {
				new QueryFuhaoThread(index).start();
			}
		}
	}

	// Worker that fetches the detail of list position index and reports to getFuHaoInfoHandler: 1
	// on 0000, 2 with the message on 9002, 100 for codes accepted by CommonOpretion.checkKey, and
	// 101 when no detail came back. Codes 9003 and 9004 start an auth-code fetch instead, and any
	// other code posts nothing.
	public class QueryFuhaoThread extends Thread {
		private int index = 0;

		public QueryFuhaoThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			android.os.Message message = new android.os.Message();
			// The shared subphoneInfo and info fields are written from this thread before posting,
			// and the main-thread handler reads those fields rather than the message object.
			subphoneInfo = GlobalDHTSDK.subphoneInfoGet(SettingUtil.getAuthCode(ActivityNumberManager.this), viceNumberList.get(index).Number);
			if (subphoneInfo != null && subphoneInfo.subPhoneinfo != null) {
				info = subphoneInfo.subPhoneinfo;
				if (subphoneInfo.result.id.equals("0000")) {
					// viceNumberInfo changes only on success, so a failed query leaves the
					// previous number current.
					viceNumberInfo = viceNumberList.get(index);
					message.what = UPDATE_VICENUMBER_SUCCESSED;
					message.obj = subphoneInfo.subPhoneinfo;
					message.arg1 = index;
					getFuHaoInfoHandler.sendMessage(message);
				} else if (subphoneInfo.result.id.equals("9002")) {
					message.obj = subphoneInfo.result.msg;
					message.what = 2;
					getFuHaoInfoHandler.sendMessage(message);
				} else if ("9003".equals(subphoneInfo.result.id) || "9004".equals(subphoneInfo.result.id)) {
					showUpDown();
					// 调用重新获取authCode登陆方法
					Looper.prepare();
					SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new ResultHandler(index));
					tool.getAuthCode();
					Looper.loop();
				} else if (CommonOpretion.getInstance().checkKey(subphoneInfo.result.id)) {
					message.what = 100;
					message.obj = subphoneInfo.result.msg;
					getFuHaoInfoHandler.sendMessage(message);
				}
			} else {
				message.what = 101;
				getFuHaoInfoHandler.sendMessage(message);
			}
		}
	}

	// Created in initHavaNumbers; the switch listeners and CheckHandler depend on that method
	// having run.
	private ExecutorService pool;

	/**
	 * 开机、关机线程
	 */
	public class OpenOffOnThread extends Thread {
		/**
		 * Requested power state; true sends subphone_state_on.
		 */
		boolean isChecked;

		public OpenOffOnThread(boolean isChecked) {
			this.isChecked = isChecked;
		}

		@Override
		public void run() {
			
			// Without an auth code nothing is sent yet: SubPhoneTool fetches one, and
			// CheckHandler(1) resends using the switch state read when the handler was built.
			String authCode = SettingUtil.getAuthCode(ActivityNumberManager.this);
			if (authCode == null) {
				SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new CheckHandler(1));
				tool.getAuthCode();
			} else {
				ESubphoneStatusTag tag;
				if (isChecked) {
					tag = ESubphoneStatusTag.subphone_state_on;
				} else {
					tag = ESubphoneStatusTag.subphone_state_off;
				}
				// Targets info.subphone, so info must be non-null; the power listener returns
				// early while info is still null.
				RespResult onOffRespResult = GlobalDHTSDK.subphoneSwitch(SettingUtil.getAuthCode(ActivityNumberManager.this), info.subphone, tag);
				android.os.Message msg = new android.os.Message();
				Bundle bundle = new Bundle();
				bundle.putString("type", "FuHao");
				msg.setData(bundle);
				// arg1 tells handler which way to revert if the request fails.
				msg.arg1 = isChecked ? 1 : 0;
				// The first row flag that is false, checked in the order 1, 2, 3, picks the list
				// entry that becomes viceNumberInfo; with all three flags true the current number
				// stays.
				if(!isOpen){
	    			viceNumberInfo = viceNumberList.get(0);
				} else if(!isOpen2){
					viceNumberInfo = viceNumberList.get(1);
				} else if (!isOpen3){
					viceNumberInfo = viceNumberList.get(2);
				}
				// Codes for handler: 0000 posts 1 and stores the new power flag for slot call_id;
				// 1001 posts 3; 1002 posts 4; any other code except 9003 and 9004 posts 100 with
				// the server message; no response posts 2.
				if (onOffRespResult != null) {
					if ("0000".equals(onOffRespResult.id)) {
						msg.what = 1;
						msg.obj = onOffRespResult.msg;
						handler.sendMessage(msg);
						if (call_id == 1) {
							GuideProvider.saveFuhaoOpenOff1(ActivityNumberManager.this, isChecked);
						} else if (call_id == 2) {
							GuideProvider.saveFuhaoOpenOff2(ActivityNumberManager.this, isChecked);
						} else if (call_id == 3) {
							GuideProvider.saveFuhaoOpenOff3(ActivityNumberManager.this, isChecked);
						}
					} else if ("1001".equals(onOffRespResult.id)) {
						msg.what = 3;
						handler.sendMessage(msg);
					} else if ("1002".equals(onOffRespResult.id)) {
						msg.what = 4;
						handler.sendMessage(msg);
					} else if ("9003".equals(onOffRespResult.id) || "9004".equals(onOffRespResult.id)) {
                        //调用重新获取authCode登陆方法
						// CheckHandler runs on the main looper, so this pool thread ends here.
						SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this,new CheckHandler(1));
						tool.getAuthCode();
					} else if (CommonOpretion.getInstance().checkKey(onOffRespResult.id)) {
						msg.what = 100;
						msg.obj = onOffRespResult.msg;
						handler.sendMessage(msg);
					} else {
						msg.what = 100;
						msg.obj = onOffRespResult.msg;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
			
		}
	}
	/**
	 * 功能： 不收短信开启关闭
	 * 
	 */
	public class SmsOffOnThread extends Thread {
		boolean isChecked;

		public SmsOffOnThread(boolean isChecked) {
			this.isChecked = isChecked;
		}

		@Override
		public void run() {
			String authCode = SettingUtil.getAuthCode(ActivityNumberManager.this);
			if (authCode == null) {
				SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new CheckHandler(3));
				tool.getAuthCode();
			} else {
				ESubphoneStatusTag tag;
				if (isChecked) {
					tag = ESubphoneStatusTag.subphone_state_on;
				} else {
					tag = ESubphoneStatusTag.subphone_state_off;
				}
				// SMS blocking request for info.subphone; the bundle type InterceptSms makes
				// handler update the SMS switch and label.
				RespResult respresult = GlobalDHTSDK.subphoneMsgOnOff(SettingUtil.getAuthCode(ActivityNumberManager.this), info.subphone, tag);
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("type", "InterceptSms");
				message.setData(bundle);
				message.arg1 = isChecked ? 1 : 0;
				// Codes: 0000 stores the flag and then posts 1; 1001 posts 2; 1002 posts 4; 9003
				// and 9004 fetch a new code for CheckHandler(3); codes accepted by checkKey post
				// 100 with a fixed failure text; other codes post nothing. The flag goes to slot 3
				// for every call_id other than 1 and 2.
				if (respresult != null) {
					message.obj = respresult.msg;
					if (respresult.id.equals("0000")) {
						if (call_id == 1) {
							GuideProvider.saveFuhaoNoSms1(ActivityNumberManager.this, isChecked);
						} else if (call_id == 2) {
							GuideProvider.saveFuhaoNoSms2(ActivityNumberManager.this, isChecked);
						} else {
							GuideProvider.saveFuhaoNoSms3(ActivityNumberManager.this, isChecked);
						}
						message.what = 1;
						handler.sendMessage(message);
					} else if (respresult.id.equals("1001")) {
						message.what = 2;
						handler.sendMessage(message);
					} else if ("1002".equals(respresult.id)) {
						message.what = 4;
						handler.sendMessage(message);
					} else if ("9003".equals(respresult.id) || "9004".equals(respresult.id)) {
						// 调用重新获取authCode登陆方法
						SubPhoneTool tool = new SubPhoneTool(
								ActivityNumberManager.this, new CheckHandler(3));
						tool.getAuthCode();
					} else if (CommonOpretion.getInstance().checkKey(respresult.id)) {
						message.what = 100;
						message.obj = "设置失败";
						handler.sendMessage(message);
					}
				} else {
					message.obj = "设置失败";
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * 功能： 不接电话开启关闭
	 */
	public class PhoneOffOnThread extends Thread {
		boolean isChecked;

		public PhoneOffOnThread(boolean isChecked) {
			this.isChecked = isChecked;
		}

		@Override
		public void run() {
			String authCode = SettingUtil.getAuthCode(ActivityNumberManager.this);
			
			if (authCode == null) {
				SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this,new CheckHandler(2));
				tool.getAuthCode();
			}else {
				ESubphoneStatusTag tag;
				if(isChecked){
					tag = ESubphoneStatusTag.subphone_state_on;
				}else{
					tag = ESubphoneStatusTag.subphone_state_off;
				}
				// Call blocking request, posted with type CallRing. Unlike the SMS thread, success
				// is posted before the flag is stored, 1001 maps to 3, and codes not matched above
				// post 2.
				RespResult respresult = GlobalDHTSDK.subphoneVirOnOff(SettingUtil.getAuthCode(ActivityNumberManager.this), info.subphone, tag);
				Message message =Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("type", "CallRing");
				message.setData(bundle);
				message.arg1 = isChecked ? 1 : 0;
				if (respresult != null) {
					message.obj =respresult.msg;
					if (respresult.id.equals("0000")) {
						message.what = 1;
						handler.sendMessage(message);
						if(call_id == 1){
							GuideProvider.saveFuhaoNocall1(ActivityNumberManager.this, isChecked);
						}else if(call_id == 2){
							GuideProvider.saveFuhaoNocall2(ActivityNumberManager.this, isChecked);
						}else{
							GuideProvider.saveFuhaoNocall3(ActivityNumberManager.this, isChecked);
						}
					} else if ("1001".equals(respresult.id)) {
						message.what = 3;
						handler.sendMessage(message);
					} else if ("1002".equals(respresult.id)) {
						message.what = 4;
						handler.sendMessage(message);
					} else if ("9003".equals(respresult.id) || "9004".equals(respresult.id)) {
						SubPhoneTool tool = new SubPhoneTool(
								ActivityNumberManager.this, new CheckHandler(2));
						tool.getAuthCode();
					} else if (CommonOpretion.getInstance().checkKey(respresult.id)) {
						message.obj = "设置失败";
						message.what = 100;
						handler.sendMessage(message);
					}else{
						message.obj = "设置失败";
						message.what = 2;
						handler.sendMessage(message);
					}
				} else {
					message.obj = "设置失败";
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}
	}

	private Timer dingshitimer;

	/**
	 * 更新副号信息
	 */
	public void updateViceNumber() {
		// Full refresh with a loading dialog. Offline it shows the settings dialog and clears
		// isChangeSim. Online it arms a 60 s timer that posts 6 to hander unless netWrong is set,
		// and runs the UpdateViceInfo singleton only when no run is in progress (isFinish); a call
		// during a run therefore only shows the dialog and re-arms the timer.
		SHOULD_NOTIFY = 0;
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
					NetUtil.goToNetSetting(ActivityNumberManager.this);
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
				}
			});
			isChangeSim = false;
		} else {
			netWrong = false;
			updateViceLoading = new DialogGuide(this);
			if (updateViceLoading != null && updateViceLoading.isShow()) {
				updateViceLoading.dismiss();
			}
			updateViceLoading.showFreeLoading(getWindowManager(), "正在更新副号信息...");
			timers = new Timer();
			timers.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!netWrong) {
						hander.sendEmptyMessage(6);
					}
				}
			}, OUT_TIME);

			// UpdateViceInfo reports its outcome to hander, whose cases list the codes.
			UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(this,
					hander);
			if (UpdateViceInfo.isFinish) {
				updateViceInfo.execute();
			}
		}
	}

	// 更新副号信息，不显示加载框
	public void updateViceNumber1() {
		// Same as updateViceNumber without the loading dialog, used by pull to refresh; its
		// timeout still posts 6, and the retry button there runs updateViceNumber with the dialog.
		SHOULD_NOTIFY = 0;
		if (!NetUtil.checkNetStatus(this)) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
					NetUtil.goToNetSetting(ActivityNumberManager.this);
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.dismissDialog();
				}
			});
			isChangeSim = false;
		} else {
			netWrong = false;
			timers = new Timer();
			timers.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!netWrong) {
						hander.sendEmptyMessage(6);
					}
				}
			}, OUT_TIME);

			UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(this,
					hander);
			if (UpdateViceInfo.isFinish) {
				updateViceInfo.execute();
			}
		}
	}

	/** 从第三个字符起设置字号 */
	public SpannableStringBuilder setTextStyle(String content) {
		// Sets everything from the third character to 15 dip: for 副号123 the digits become 15 dip.
		// A text shorter than two characters makes setSpan throw, which is caught, and the
		// unstyled builder is returned.
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		try {
			builder.setSpan(new AbsoluteSizeSpan(15, true), 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder;
	}

	/** 显示通知，点击后打开主界面 */
	public void showNotify(String tickerText, String contentTitle, String contentText, boolean isFalied) {
		// Posts a single notification with id 0, cancelling the earlier one first. Tapping opens
		// ActivityMain with NEW_TASK and CLEAR_TOP, and isFalied adds FromNotification true.
		// DEFAULT_ALL uses the default sound, vibration and lights, and FLAG_AUTO_CANCEL removes
		// the notification once tapped.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.icon = icon;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(this, ActivityMain.class);
		if (isFalied) {
			notificationIntent.putExtra("FromNotification", true);
		}
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		notificationManager.notify(0, notification);
	}

	// Handles the empty-state buttons from initNoNumbers. The apply, bind and existing-number
	// paths require a stored main number and otherwise open ActivityCheckPhoneNumber; the
	// operation-info button does not check it.
	@Override
	public void onClick(View v) {
		String mainNumber = SettingUtil.getMainNumber(ActivityNumberManager.this);
		Intent intent;
		switch (v.getId()){
			
		case R.id.operation_info:
			Log.e("xiatao", "++++++++++");
			intent = new Intent();
			intent.setClass(this, ActivityOperationInfo.class);
			startActivity(intent);
			break;
		case R.id.virtual_number:
			BuriedPoint.getInstance();
			BuriedPoint.goToMaidian(ActivityNumberManager.this, "100401");
			MobclickAgent.onEvent(ActivityNumberManager.this, "100401");
			if (TextUtils.isEmpty(mainNumber)) {
				startActivity(new Intent(ActivityNumberManager.this, ActivityCheckPhoneNumber.class));
			} else {
				applyViceNumber();
			}
			break;

		case R.id.entity_number:
			BuriedPoint.getInstance();
			BuriedPoint.goToMaidian(ActivityNumberManager.this, "100402");
			MobclickAgent.onEvent(ActivityNumberManager.this, "100402");
			if (TextUtils.isEmpty(mainNumber)) {
				startActivity(new Intent(ActivityNumberManager.this, ActivityCheckPhoneNumber.class));
			} else {
				bindingViceNumber();
			}
			break;

		case R.id.existing_number:
			if (TextUtils.isEmpty(mainNumber)) {
				startActivity(new Intent(ActivityNumberManager.this, ActivityCheckPhoneNumber.class));
			} else {
				startActivity(new Intent(ActivityNumberManager.this, ActivityOldUsers.class));
			}
			break;
		}

	}

	// Pull-to-refresh step: numbers in status 3 are deleted locally, a silent refresh starts, and
	// the header closes right away without waiting for the refresh. str is not read.
	protected void OnReceiveData(String str) {
		for(ViceNumberInfo info : viceNumberList){
			if("3".equals(info.bussinessStatus)){
				ViceNumberProvider.deleteFailedViceNumber(ActivityNumberManager.this, info.Number);
			}
		}
		updateViceNumber1();
		// 关闭headerview，进入到下次Pull状态
		scroV.onRefreshComplete();
	}

	// The menu key, on its first press with repeat count 0, opens a bottom menu with one exit
	// item. Back returns false without calling super, and every other key goes to the default
	// handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 底侧菜单
			menuPopWindow = new PopupWindowFactory();
			int[] imgs = { R.drawable.h_menu_quit };
			String[] titles = { "退出" };
			menuPopWindow.getBottomMenuPopupWindow(this,
					layoutNumberManager, imgs, titles, MenuItemClick, true);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				flag = false;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}
	OnItemClickListener MenuItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			menuPopWindow.dismissPopupWindow();
			// Position 0 is the only item: the exit entry built in onKeyDown.
			switch (position) {

			case 0:
				ShowExit();
				break;
			default:
				break;
			}
		}
	};
	private DialogFactory dialogDelete = null;

	// Exit confirmation: yes finishes UserGuideActivity.instance while it is alive, then this
	// activity; errors from the guide screen are only printed, so this activity still closes.
	private void ShowExit() {
		dialogDelete = new DialogFactory();
		dialogDelete.getTwoButtonDialog(this, getString(R.string.exit),
				getString(R.string.exit_app), getString(R.string.yes),
				getString(R.string.no), new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (UserGuideActivity.instance != null
									&& !UserGuideActivity.instance.isFinishing()) {
								UserGuideActivity.instance.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
						dialogDelete.dismissDialog();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogDelete.dismissDialog();
					}
				});

	}

	/** 获取副号异常提示 */
	public void showDialog() {
		// Builds a fresh dialog on each call; the field keeps it reachable for the button that
		// dismisses it.
		numberNull = new DialogFactory();
		numberNull.getDialog(this, "提示", "无法获取副号信息", "我知道了", new OnClickListener() {
			@Override
			public void onClick(View v) {
				numberNull.dismissDialog();
			}
		});
	}

	/**
	 * 无法获取副号信息提示Dialog
	 */
	private DialogFactory numberNull;

	// Joins two four-character times as HH:MM-HH:MM: onTime 0730 and offTime 2200 give
	// 07:30-22:00. A null onTime gives 未开启; when onTime is set, both strings need at least four
	// characters and offTime must not be null.
	private String getFuhaoOpenOffTime(String onTime, String offTime) {
		String on_off_time;
		if (onTime != null) {
			on_off_time = onTime.substring(0, 2) + ":" + onTime.substring(2, 4)
					+ "-" + offTime.substring(0, 2) + ":"
					+ offTime.substring(2, 4);
		} else {
			on_off_time = "未开启";
		}
		return on_off_time;
	}

	/** 显示副号开关机 不接电话 不收短信 状态 */
	public void setViceDetailInfo() {
		// With a query result, the first character of state decides all three switches and labels:
		// 0 power on with no blocking, 1 power off, 2 on with call blocking, 3 on with SMS
		// blocking, 4 on with both. For example, state 3 checks power and SMS and unchecks call.
		// Any other first character leaves the switches and labels as they were.
		if (subphoneInfo != null) {
			onofftimestr = getFuhaoOpenOffTime(subphoneInfo.subPhoneinfo.ontime, subphoneInfo.subPhoneinfo.offtime);
			String state = subphoneInfo.getSubPhoneinfo().state;

			if (state.startsWith("0")) {
				sbViceSwitch.setChecked(true);
				sb_callSwitch.setChecked(false);
				sb_smsSwitch.setChecked(false);
				tvViceState.setText(getString(R.string.vice_opened));
				tvViceCallState.setText(getString(R.string.vice_notuse));
				tvViceSmsState.setText(getString(R.string.vice_notuse));
			} else if (state.startsWith("1")) {
				sbViceSwitch.setChecked(false);
				sb_callSwitch.setChecked(false);
				sb_smsSwitch.setChecked(false);
				tvViceState.setText(getString(R.string.vice_closed));
				tvViceCallState.setText(getString(R.string.vice_notuse));
				tvViceSmsState.setText(getString(R.string.vice_notuse));
			} else if (state.startsWith("2")) {
				sbViceSwitch.setChecked(true);
				sb_callSwitch.setChecked(true);
				sb_smsSwitch.setChecked(false);
				tvViceState.setText(getString(R.string.vice_opened));
				tvViceCallState.setText(getString(R.string.vice_used));
				tvViceSmsState.setText(getString(R.string.vice_notuse));
			} else if (state.startsWith("3")) {
				sbViceSwitch.setChecked(true);
				sb_callSwitch.setChecked(false);
				sb_smsSwitch.setChecked(true);
				tvViceState.setText(getString(R.string.vice_opened));
				tvViceCallState.setText(getString(R.string.vice_notuse));
				tvViceSmsState.setText(getString(R.string.vice_used));
			} else if (state.startsWith("4")) {
				sbViceSwitch.setChecked(true);
				sb_callSwitch.setChecked(true);
				sb_smsSwitch.setChecked(true);
				tvViceState.setText(getString(R.string.vice_opened));
				tvViceCallState.setText(getString(R.string.vice_used));
				tvViceSmsState.setText(getString(R.string.vice_used));
			}
		} else {
			// Without a result, the flags stored by GuideProvider for slot call_id set the
			// switches, and the labels follow the switches. For a call_id outside 1 to 3 the
			// switches keep their state and onofftimestr keeps its previous value.
			if (call_id == 1) {
				boolean phoneFlag = GuideProvider.getFuhaoNocall1(this);
				boolean smsFlag = GuideProvider.getFuhaoNoSms1(this);
				boolean openFlag = GuideProvider.getFuhaoOpenOff1(this);
				Log.e("test", "phoneFlag==" + phoneFlag + "smsFlag==" + smsFlag + "openFlag==" + openFlag);
				sb_callSwitch.setChecked(phoneFlag);
				sb_smsSwitch.setChecked(smsFlag);
				sbViceSwitch.setChecked(openFlag);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			} else if (call_id == 2) {
				boolean phoneFlag2 = GuideProvider.getFuhaoNocall2(this);
				boolean smsFlag2 = GuideProvider.getFuhaoNoSms2(this);
				boolean openFlag2 = GuideProvider.getFuhaoOpenOff2(this);
				Log.e("test", "phoneFlag==" + phoneFlag2 + "smsFlag==" + smsFlag2 + "openFlag2==" + openFlag2);
				sb_callSwitch.setChecked(phoneFlag2);
				sb_smsSwitch.setChecked(smsFlag2);
				sbViceSwitch.setChecked(openFlag2);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			} else if (call_id == 3) {
				boolean phoneFlag3 = GuideProvider.getFuhaoNocall3(this);
				boolean smsFlag3 = GuideProvider.getFuhaoNoSms3(this);
				boolean openFlag3 = GuideProvider.getFuhaoOpenOff3(this);
				Log.e("test", "phoneFlag==" + phoneFlag3 + "smsFlag==" + smsFlag3 + "openFlag3==" + openFlag3);
				sb_callSwitch.setChecked(phoneFlag3);
				sb_smsSwitch.setChecked(smsFlag3);
				sbViceSwitch.setChecked(openFlag3);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			}
			if (sbViceSwitch.isSelected()) {
				tvViceState.setText(getString(R.string.vice_opened));
			} else {
				tvViceState.setText(getString(R.string.vice_closed));
			}
			if (sb_callSwitch.isSelected()) {
				tvViceCallState.setText(getString(R.string.vice_used));
			} else {
				tvViceCallState.setText(getString(R.string.vice_notuse));
			}
			if (sb_smsSwitch.isSelected()) {
				tvViceSmsState.setText(getString(R.string.vice_used));
			} else {
				tvViceSmsState.setText(getString(R.string.vice_notuse));
			}
		}

		if (onofftimestr != null) {
			tvViceTimeState.setText(onofftimestr);
		} else {
			tvViceTimeState.setText("未开启");
		}
	}
	/**
	 * 副号保存
	 */
	public void saveStatue() {
		// Same state mapping as setViceDetailInfo, applied through the alias switches and
		// onOffTime, without touching the state labels.
		if (subphoneInfo != null) {
			onofftimestr = getFuhaoOpenOffTime(subphoneInfo.subPhoneinfo.ontime, subphoneInfo.subPhoneinfo.offtime);
			String state = subphoneInfo.getSubPhoneinfo().state;

			if (state.startsWith("0")) {
				onlyOpenOff.setChecked(true);
				phoneSlipButton.setChecked(false);
				smsSlipButton.setChecked(false);
			} else if (state.startsWith("1")) {
				onlyOpenOff.setChecked(false);
				phoneSlipButton.setChecked(false);
				smsSlipButton.setChecked(false);
			} else if (state.startsWith("2")) {
				onlyOpenOff.setChecked(true);
				phoneSlipButton.setChecked(true);
				smsSlipButton.setChecked(false);
			} else if (state.startsWith("3")) {
				onlyOpenOff.setChecked(true);
				phoneSlipButton.setChecked(false);
				smsSlipButton.setChecked(true);
			} else if (state.startsWith("4")) {
				onlyOpenOff.setChecked(true);
				phoneSlipButton.setChecked(true);
				smsSlipButton.setChecked(true);
			}
		} else {
			if (call_id == 1) {
				boolean phoneFlag = GuideProvider.getFuhaoNocall1(this);
				boolean smsFlag = GuideProvider.getFuhaoNoSms1(this);
				boolean openFlag = GuideProvider.getFuhaoOpenOff1(this);
				Log.e("test", "phoneFlag==" + phoneFlag + "smsFlag==" + smsFlag + "openFlag==" + openFlag);
				phoneSlipButton.setChecked(phoneFlag);
				smsSlipButton.setChecked(smsFlag);
				onlyOpenOff.setChecked(openFlag);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			} else if (call_id == 2) {
				boolean phoneFlag2 = GuideProvider.getFuhaoNocall2(this);
				boolean smsFlag2 = GuideProvider.getFuhaoNoSms2(this);
				boolean openFlag2 = GuideProvider.getFuhaoOpenOff2(this);
				Log.e("test", "phoneFlag==" + phoneFlag2 + "smsFlag==" + smsFlag2 + "openFlag2==" + openFlag2);
				phoneSlipButton.setChecked(phoneFlag2);
				smsSlipButton.setChecked(smsFlag2);
				onlyOpenOff.setChecked(openFlag2);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			} else if (call_id == 3) {
				boolean phoneFlag3 = GuideProvider.getFuhaoNocall3(this);
				boolean smsFlag3 = GuideProvider.getFuhaoNoSms3(this);
				boolean openFlag3 = GuideProvider.getFuhaoOpenOff3(this);
				Log.e("test", "phoneFlag==" + phoneFlag3 + "smsFlag==" + smsFlag3 + "openFlag3==" + openFlag3);
				phoneSlipButton.setChecked(phoneFlag3);
				smsSlipButton.setChecked(smsFlag3);
				onlyOpenOff.setChecked(openFlag3);
				onofftimestr = getFuhaoOpenOffTime(null, null);
			}
		}

		if (onofftimestr != null) {
			onOffTime.setText(onofftimestr);
		} else {
			onOffTime.setText("未开启");
		}
	}

	/**
	 * item显示隐藏
	 */
	public void showUpDown() {
		// Collapses the arrows of all three rows; the isOpen flags are not changed here. The
		// current layouts have no such rows, so there is nothing to collapse.
		if (pagDown == null) return;
		pagDown.setVisibility(View.VISIBLE);
		pagUp.setVisibility(View.GONE);
		pagDown2.setVisibility(View.VISIBLE);
		pagUp2.setVisibility(View.GONE);
		pagDown3.setVisibility(View.VISIBLE);
		pagUp3.setVisibility(View.GONE);
	}

	// Set by the timeout case of hander; updateViceNumber and updateViceNumber1 reset it.
	private boolean netWrong = false;
	/*** 是否是第一次初始化界面 */
	private boolean isFirstTime =  true;
	// Cleared after the first failure toast of resumeHandler, so later failures there are silent.
	private boolean show = true;	
	// When subphoneInfo holds code 0000, selects the first number, expands row 1, sets call_id and
	// shows that number's on/off times; otherwise it shows the failure toast once.
	public Handler resumeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (subphoneInfo != null && subphoneInfo.result.id.equals("0000")) {
					info = subphoneInfo.subPhoneinfo;
					number = viceNumberList.get(0).Number;
					viceNumberInfo = viceNumberList.get(0);
					isOpen = false;
					linear03.removeView(slipButtonLinear);
					linear01.removeView(slipButtonLinear);
					linear02.removeView(slipButtonLinear);
					linear01.addView(slipButtonLinear);
					pagUp.setVisibility(View.VISIBLE);
					pagDown.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 16) {
						item01.setBackground(getResources().getDrawable(R.drawable.fuhao1_selector));
					} else {
						item01.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhao1_selector));
					}
					call_id = Integer.valueOf(viceNumberList.get(0).CallingID);
					onOffTime.setText(getFuhaoOpenOffTime(subphoneInfo.subPhoneinfo.ontime, subphoneInfo.subPhoneinfo.offtime));
				} else {
					if (show) {
						ToastUtil.showToastAtBottom(ActivityNumberManager.this, "无法获取副号信息");
					}
					show = false;
				}
				break;
			}
		}
	};
	// Receives UpdateViceInfo results: 0 failed, 1 updated, 2 network error, 3 already current, 4
	// numbers being cancelled, 6 local timeout, 7 phone not verified, 8 error. Every case closes
	// the loading dialog first.
	Handler hander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (updateViceLoading != null) {
				updateViceLoading.dismiss();
			}

			int resCode = msg.what;
			switch (resCode) {
			case 0:
				closeTimer();
				// After a SIM switch the prompt to set the default SIM replaces the failure toast;
				// isChangeSim is cleared on both branches.
				if (isChangeSim) {
					singleBtnDialog = new DialogFactory();
					singleBtnDialog.getTwoButtonDialog(
							ActivityNumberManager.this, "提示",
							"切换sim卡成功。请在手机设置中将当前sim卡设置为默认sim卡", "马上设置",
							"不用了", new OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
									NetUtil.goToNetSetting(ActivityNumberManager.this);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
								}
							});
				} else {
					ToastUtil.showToastAtBottom(ActivityNumberManager.this,
							"更新副号信息失败");
				}
				isChangeSim = false;

				break;
			case 1:
				closeTimer();
				fuhaoResolver = new FuHaoDBContentResolver(
						ActivityNumberManager.this);
				// Success rebuilds the screen with a detail query. With isChangeSim it then shows
				// the SIM prompt and deletes all stored vice numbers, after the rebuild has
				// already read the list.
				initContent(true);
				if (isChangeSim) {
					singleBtnDialog = new DialogFactory();
					singleBtnDialog.getTwoButtonDialog(
							ActivityNumberManager.this, "提示",
							"切换sim卡成功。请在手机设置中将当前sim卡设置为默认sim卡", "马上设置",
							"不用了", new OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
									NetUtil.goToNetSetting(ActivityNumberManager.this);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismissDialog();
								}
							});
					ViceNumberProvider
							.deleteAll(ActivityNumberManager.this);
				} else {
					ToastUtil.showToastAtBottom(ActivityNumberManager.this,
							"副号更新成功!");
				}
				isChangeSim = false;
				break;
				
			case 2:
				closeTimer();
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getSingerButtonDialog(
						ActivityNumberManager.this, "提示",
						"网络连接失败，请检查网络连接后重试.", "我知道了", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (singleBtnDialog != null) {
									singleBtnDialog.dismissDialog();
								}
							}
						});
				break;

			case 3:
				closeTimer();
				ToastUtil.showToastAtBottom(ActivityNumberManager.this, "您的副号信息已经是最新的了.");
				break;

			// Numbers being cancelled: the toast appears only when the list is empty before
			// deleting; the cancelling entries are then removed and the screen rebuilt without a
			// query.
			case 4:
				closeTimer();
				List<ViceNumberInfo> cancelingNumbers = ViceNumberProvider.getViceNumbers(ActivityNumberManager.this, -2);
				if (cancelingNumbers.size() == 0) {
					ToastUtil.showToastAtBottom(ActivityNumberManager.this,getResources().getString(R.string.str_novice));
				}
				ViceNumberProvider.deleteAllCanclingNumber(ActivityNumberManager.this);
				initContent(false);
				break;
			// Timeout from the timer: netWrong is set, and the retry button runs the full refresh
			// with its loading dialog.
			case 6:
				netWrong = true;
				closeTimer();
				String notice = "更新副号信息超时!";
				singleBtnDialog1 = new DialogFactory();
				singleBtnDialog1.getSingerButtonDialog(
						ActivityNumberManager.this, "提示", notice, "再试一次",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								singleBtnDialog1.dismissDialog();
								updateViceNumber();
							}
						});
				break;
			case 7:
				closeTimer();
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getTwoButtonDialog(
						ActivityNumberManager.this, "请先验证手机号码",
						"请先验证您的手机号码，才能获取您的副号信息", "去验证",
						"取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
								Intent inte = new Intent();
								inte.setClass(ActivityNumberManager.this,
										ActivityCheckPhoneNumber.class);
								startActivity(inte);
							}
						},
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
							}
						});
				break;
			// Error case: the toast is skipped while the activity is finishing, and an auth-code
			// fetch starts whose result goes to a plain Handler that does nothing with it.
			case 8: // 异常
				String content = getString(R.string.update_vice_fail);
				if(!isFinishing()){
					 ToastUtil.showToastAtBottom(ActivityNumberManager.this,content);
				}
				SubPhoneTool tool = new SubPhoneTool(ActivityNumberManager.this, new Handler());
				tool.getAuthCode();
			}
		}
	};

	/** 更新副号加载框 */
	private DialogGuide updateViceLoading;

	/**
	 * 关闭定时器
	 */
	private void closeTimer() {
		if (timers != null) {
			timers.cancel();
		}
	}

	// The first resume after onCreate is skipped, because initView has already built the screen.
	// Later resumes either select GlobalData's one-shot show number or re-query the current
	// number's position, falling back to position 0. The slide menu is hidden on every resume.
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		layout_hide.setVisibility(View.GONE);
		isFlag = false;
		if (!firstTime) {
			if (viceNumberList != null && viceNumberList.size() > 0) {
				String showNumber = GlobalData.getShowNumber();
				if (showNumber != null && !showNumber.equals("")) {
					if (viceNumberList != null) {
						boolean match = false;
						for (ViceNumberInfo inf : viceNumberList) {
							// A matched show number is only redrawn from local data; an unmatched
							// one queries position 0.
							if (inf.Number.equals(showNumber) || inf.Number.endsWith(showNumber)) {
								match = true;
								initViceInfo(inf);
								break;
							}
						}
						if (!match) {
							new QueryFuhaoThread(0).start();
						}
					}
					// Cleared after use, so the number is applied on one resume only.
					GlobalData.setShowNumber(null);
				} else {
					if (viceNumberInfo != null) {
						boolean match = false;
						for (int i = 0; i < viceNumberList.size(); i++) {
							ViceNumberInfo vi = viceNumberList.get(i);
							if (vi.Number.endsWith(viceNumberInfo.Number) || vi.Number.equals(viceNumberInfo.Number)) {
								match = true;
								new QueryFuhaoThread(i).start();
								break;
							}
						}
						if (!match) {
							new QueryFuhaoThread(0).start();
						}
					} else {
						new QueryFuhaoThread(0).start();
					}

				}
			}
		}
		firstTime = false;

	}

	// Runs once each time Utils.showDialog is raised: it records dual-SIM mode and offers the SIM
	// choice dialog only when both IMSIs are non-empty, otherwise showing a one-SIM toast. The
	// dialog's result arrives in simHandler.
	private void showPropDialog() {
		if (Utils.showDialog) {
			SettingUtil.saveDoubleSIM(this, true);
			String SIM1 = DoubleSimSDK.getIMSI(this, false);
			String SIM2 = DoubleSimSDK.getIMSI(this, true);
			if (SIM1 == null || SIM2 == null || SIM1.equals("") || SIM2.equals("")) {
				Toast.makeText(this, "您的手机上只有一张sim卡！", Toast.LENGTH_SHORT).show();
			} else {
				SIMdialog = new DialogNumberManager(this);
				SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr, true);
			}
			Utils.showDialog = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// The receivers are unregistered only when the last loaded list had entries, that is, when
	// mViceCount is not 0.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mViceCount != 0) {
			if (broadcastShowUpdate != null) {
				unregisterReceiver(broadcastShowUpdate);
			}
			if (null != sendReceiver) {
				unregisterReceiver(sendReceiver);
			}
		}
	}
	
	// -1 until initContent first counts the list.
	private int mViceCount = -1;
	private DialogNumberManager SIMdialog;
	// Lets onResume skip the resume that follows onCreate.
	private boolean firstTime = true;
	// Result of the SIM dialog. With arg1 1, the IMSI is saved when it differs from the stored
	// one; then the stored numbers, main number and auth code are cleared, the screen is rebuilt,
	// and a refresh starts with isChangeSim set so that hander shows the SIM prompt.
	Handler simHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String imsi = (String) msg.obj;
				if (msg.arg1 == 1) {
					String ii = SIMSUtil.getSavedIMSI(ActivityNumberManager.this);
					if (!ii.equals(imsi)) {
						SIMSUtil.saveIMSI(ActivityNumberManager.this, imsi);
					}
					/**
					 * 清除 本地数据库的副号信息 ，token ，main
					 * 
					 */
					fuhaoResolver.clearFuHao();
					ViceNumberProvider.deleteAll(ActivityNumberManager.this);
					SettingUtil.saveMainNumber(ActivityNumberManager.this, "");
					SettingUtil.saveAuthCode(ActivityNumberManager.this, "");
					initContent(true);
					isChangeSim = true;
					updateViceNumber();
				}
				break;
			}
		}
	};

	// Closes the dialog held in the dialog field, the one built by addNewVice.
	OnClickListener aboutVersionListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.dismissDialog();
		}
	};

	// ACTION_UPDATE_VICE rebuilds the screen with a query; ACTION_HIDE_DIALOG closes the refresh
	// dialog, the timeout timer and the message dialogs; the two slide actions show or hide the
	// menu.
	private BroadcastReceiver broadcastShowUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_UPDATE_VICE)) {
				Log.i("ActivityNumberManager", "--ACTION_UPDATE_VICE");
				initContent(true);
			} else if (intent.getAction().equals(ACTION_HIDE_DIALOG)) {
				if (updateViceLoading != null) {
					updateViceLoading.dismiss();
				}
				closeTimer();
				if (singleBtnDialog != null) {
					singleBtnDialog.dismissDialog();
				}
				if (singleBtnDialog1 != null) {
					singleBtnDialog1.dismissDialog();
				}
				if (InputDialog != null) {
					InputDialog.dismiss();
				}
			} else if (intent.getAction().equals(ACTION_SHOW_SLIDE)) {
				if (!layout_hide.isShown()) {
					layout_hide.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals(ACTION_HIDE_SLIDE)) {
				if (layout_hide.isShown()) {
					layout_hide.setVisibility(View.GONE);
				}
			}
		}

	};

	/**
	 * 是否显示短信发送结果提示
	 */
	public boolean showToast = false;

	// Reports SMS send results only when showToast was set beforehand. showToast is cleared after
	// every broadcast, so each arming yields at most one toast. RESULT_OK gives a success toast,
	// the four listed SmsManager errors give a failure toast, and other codes give none.
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			int resultCode = getResultCode();
			if (actionName.equals("SENT_SMS_ACTION") || actionName.equals("SENT_SMS_CUSTOM_ACTION")) {
				if(!showToast){
					return;
				}
				switch (resultCode) {
				case Activity.RESULT_OK: // 短信发送成功
					ToastUtil.showToastAtBottom(ActivityNumberManager.this,"短信已发送，5分钟后请试试更新副号");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: // 发送失败---没有服务
				case SmsManager.RESULT_ERROR_NULL_PDU: // 发送失败---没有PDU
				case SmsManager.RESULT_ERROR_RADIO_OFF: // 发送失败---无线电被明确关闭
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 其他发送错误;
					ToastUtil.showToastAtBottom(ActivityNumberManager.this,"短信发送失败");
					break;
				default:
					break;
				}
			}
			showToast = false;
		}

	};

}
