/*
 * Builds the number-management settings screen: it inflates a layout, wires its rows to actions
 * and shows up to three vice-number rows with on/off switches. Manual and SMS-triggered updates
 * run through UpdateViceTask and report to hander, while a 60-second Timer posts a timeout to the
 * same handler. Switch flips start a ViceOpenThread whose results reach hander1, which stores the
 * new status, redraws the rows and shows a popup or an error dialog. When a login code is asked
 * for, input dialogs send it to smsCodeHandler or OnOffHandler, which retry the update or the
 * switch.
 */
package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspire.utils.SIMTool;
import com.cmcc.mncm.ErrorCode;
import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.ActivityAbout;
import com.dorvonor.numberportable.ActivityApplyVice;
import com.dorvonor.numberportable.ActivityBindingNumber;
import com.dorvonor.numberportable.ActivityCancleViceNumber;
import com.dorvonor.numberportable.ActivityChooseViceNumber;
import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.ActivityNewHelp;
import com.dorvonor.numberportable.ActivityNumberName;
import com.dorvonor.numberportable.ActivityOnOff;
import com.dorvonor.numberportable.ActivityViceOpenAndClose;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.adapter.AdapterNumberMgrSetting;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.provider.NumberManagerGuideProvider;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.DensityUtil;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.MultiMsgUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.utils.ShareClass;
import com.dorvonor.numberportable.utils.UpdateViceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NumberManagerView extends RelativeLayout {

	/**
	 * Public and static, so they hold the rows of whichever instance last ran initView. Both rows
	 * start updateViceNumber when clicked.
	 */
	public static RelativeLayout item04 = null;
	public static RelativeLayout function12 = null;
	/**
	 * Chooses how an update result is reported: 0 shows it in-app as a dialog, 1 posts a
	 * status-bar notification. Only updateViceNumberForSmsCome sets it to 1. updateViceNumber and
	 * each reported result put it back to 0. Being static, the flag is shared by every instance.
	 */
	private static int SHOULD_NOTIFY = 0;

	private Activity context;
	private View view;

	/**
	 * What codes handled by hander. OUT_TIME_MESSAGE equals 2, the literal value the timeout
	 * TimerTask sends. NO_NET is posted by updateViceNumberForSmsCome when there is no network.
	 */
	private final int UPDATE_VICENUMBER_SUCCESSED = 1;
	private final int UPDATE_VICENUMBER_FAILED = -1;
	private final int OUT_TIME_MESSAGE = 2;
	private final int NO_NET = 3;
	private final int INPUT_SMSCODE = 4;

	/**
	 * InputDialog carries the login-code prompt for updates and InputDialog2 the prompt for switch
	 * operations. singleBtnDialog is reassigned by many paths, and its click listeners read the
	 * field at click time.
	 */
	private DialogFactory dialog, SIMdialog, singleBtnDialog = null,
			singleBtnDialog1 = null, MessageDialog, InputDialog = null,
			InputDialog2 = null;
	/**
	 * Progress overlay shared by updates and switch operations. Each operation creates a new one;
	 * hander1 hides it and sets it to null.
	 */
	private SettingLoadingProgressBarView loadingProgressBarView;
	ListView lv;
	private ViceManagerSMSProvider provider;
	private TelephonyManager mTelephonyMgr;
	/** 主界面传递过来的handler */
	private Handler mainHandler = null;

	private ImageView freeIcon;

	/**
	 * Set in the constructor when NumberManagerGuideProvider reports the key isFirstNumberManager
	 * as first use. This class only writes it.
	 */
	public boolean isFirstNumberManager = false;
	/**
	 * Update timeout of 60 * 1000 = 60000 ms. When it runs out, the TimerTask posts what 2 to
	 * hander unless netWrong is already true.
	 */
	private final int OUT_TIME = 60 * 1000;

	/**
	 * Inflates the layout, gets the telephony service and keeps the caller's handler, which a
	 * function5 click notifies with what 1. initView must run before the free-icon check, because
	 * function5 is only assigned there.
	 */
	public NumberManagerView(Activity m_context, AttributeSet attrs,
			Handler handle) {
		super(m_context, attrs);
		context = m_context;
		view = inflate(m_context, R.layout.view_numbermanager2, null);
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		addView(view);
		if (NumberManagerGuideProvider.isFirst(context, "isFirstNumberManager")) {
			isFirstNumberManager = true;
		}

		mainHandler = handle;

		freeIcon = (ImageView) view.findViewById(R.id.icon_free);
		// Hidden first; the check below makes it visible again only when the show-free setting is
		// on.
		freeIcon.setVisibility(View.GONE);
		
		initView();
		if (!SettingUtil.getIfShowFree(context)) {
			freeIcon.setVisibility(View.GONE);
		} else {
			freeIcon.setVisibility(View.VISIBLE);
			// Free-entry styling: a special background with free_padding above and below.
			function5.setBackgroundResource(R.drawable.selector_free_item);
			int padding = (int) getResources().getDimension(
					R.dimen.free_padding);
			function5.setPadding(0, padding, 0, padding);
		}
	}

	/**
	 * Re-reads the show-free setting and restyles function5 to match. Padding is set in both
	 * branches, because setBackgroundResource can replace the view's padding with the drawable's
	 * own.
	 */
	public void setFreeIcon() {
		int padding = (int) getResources().getDimension(R.dimen.free_padding);
		if (!SettingUtil.getIfShowFree(context)) {
			freeIcon.setVisibility(View.GONE);
			function5
					.setBackgroundResource(R.drawable.selector_listview_item_only_one);
			function5.setPadding(0, padding, 0, padding);
		} else {
			function5.setBackgroundResource(R.drawable.selector_free_item);
			freeIcon.setVisibility(View.VISIBLE);
			function5.setPadding(0, padding, 0, padding);
		}
	}

	/**
	 * Three fixed slots for vice numbers, in order 1, 2, 3. Each slot has a row, a nickname text,
	 * a number text, a switch and a separator view.
	 */
	private RelativeLayout item01 = null;
	private RelativeLayout item02 = null;
	private RelativeLayout item03 = null;
	private TextView viceName1 = null;
	private TextView viceNume1 = null;
	private SlipButton isOpen1 = null;
	private TextView viceName2 = null;
	private TextView viceNume2 = null;
	private SlipButton isOpen2 = null;
	private TextView viceName3 = null;
	private TextView viceNume3 = null;
	private SlipButton isOpen3 = null;
	private View v1 = null;
	private View v2 = null;
	private View v3 = null;

	private RelativeLayout function3 = null, function5 = null,
			function6 = null, function7 = null, function8 = null,
			function11 = null, function13 = null, function17 = null,
			function14 = null, function15 = null, function16 = null;
	private TextView sim1or2 = null;
	private ListViewRun versionList = null;
	/**
	 * The three rows and the three separators, stored at indexes 0 to 2 so
	 * setViceNumberListViewAdapter can show or hide slots by loop index.
	 */
	List viceItem = null, vItem = null;

	/**
	 * Codes handled by hander1. They reuse the values 1 and -1 of the update codes, but go to a
	 * different handler, so the two sets never mix.
	 */
	private final int ON_OFF_SUCCEED = 1;
	private final int ON_OFF_FAILED = -1;
	private final int NUMBER_EXCEPTION = -2;
	private final int ENTITY_NUMBER = -3;

	/**
	 * Looks up every row, fills the SIM label and the settings list, and attaches listeners.
	 * setViceNumberListViewAdapter calls it at the start of every redraw, so lookups and listeners
	 * are redone and viceItem and vItem are replaced with new lists each time.
	 */
	public void initView() {
		item01 = (RelativeLayout) view.findViewById(R.id.item1);
		item02 = (RelativeLayout) view.findViewById(R.id.item2);
		item03 = (RelativeLayout) view.findViewById(R.id.item3);
		item04 = (RelativeLayout) view.findViewById(R.id.item4);
		viceName1 = (TextView) view.findViewById(R.id.viceListView_NickName1);
		viceNume1 = (TextView) view.findViewById(R.id.viceListView_number1);
		isOpen1 = (SlipButton) view.findViewById(R.id.viceListView_item_switch1);
		viceName2 = (TextView) view.findViewById(R.id.viceListView_NickName2);
		viceNume2 = (TextView) view.findViewById(R.id.viceListView_number2);
		isOpen2 = (SlipButton) view.findViewById(R.id.viceListView_item_switch2);
		viceName3 = (TextView) view.findViewById(R.id.viceListView_NickName3);
		viceNume3 = (TextView) view.findViewById(R.id.viceListView_number3);
		isOpen3 = (SlipButton) view.findViewById(R.id.viceListView_item_switch3);
		v1 = view.findViewById(R.id.view01);
		v2 = view.findViewById(R.id.view02);
		v3 = view.findViewById(R.id.view03);

		function3 = (RelativeLayout) view.findViewById(R.id.function3);
		function5 = (RelativeLayout) view.findViewById(R.id.function5);
		function6 = (RelativeLayout) view.findViewById(R.id.function6);
		function7 = (RelativeLayout) view.findViewById(R.id.function7);
		function8 = (RelativeLayout) view.findViewById(R.id.function8);
		function11 = (RelativeLayout) view.findViewById(R.id.function11);
		function12 = (RelativeLayout) view.findViewById(R.id.function12);
		function13 = (RelativeLayout) view.findViewById(R.id.function13);
		function14 = (RelativeLayout) view.findViewById(R.id.function14);
		function15 = (RelativeLayout) view.findViewById(R.id.function15);
		function16 = (RelativeLayout) view.findViewById(R.id.function16);
		function17 = (RelativeLayout) view.findViewById(R.id.function17);

		sim1or2 = (TextView) view.findViewById(R.id.simName);
		setSIMTXT();

		// scroV is assigned before the settings list and the three switches receive it as their
		// parent scroll view.
		scroV = (ScrollView) view.findViewById(R.id.scrollV);
		versionList = (ListViewRun) view
				.findViewById(R.id.munberMgr_VersionList1);
		// The adapter receives the string array. Only positions 0 and 1 are handled below; tapping
		// any other position does nothing.
		String[] versionNames = getResources().getStringArray(
				R.array.munberMgr_VersionList);
		AdapterNumberMgrSetting versionAdapter = new AdapterNumberMgrSetting(
				context, versionNames);
		versionList.setAdapter(versionAdapter);
		versionList.setParentScrollView(scroV);
		versionList.setCacheColorHint(0);
		versionList.setMaxHeight(700);
		versionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 does the same as a function15 click, and position 1 does the same as
				// a function16 click.
				switch (position) {
				case 0:
					viceNumberName();
					break;
				case 1:
					Intent intent = new Intent(context, ActivityOnOff.class);
					context.startActivity(intent);
					break;
				}
			}

		});

		viceItem = new ArrayList();
		vItem = new ArrayList();
		viceItem.add(item01);
		viceItem.add(item02);
		viceItem.add(item03);
		vItem.add(v1);
		vItem.add(v2);
		vItem.add(v3);

		isOpen1.setParentScrollView(scroV);
		isOpen2.setParentScrollView(scroV);
		isOpen3.setParentScrollView(scroV);
		// Shows a power-on or power-off notice chosen from the new state, stores slot 0 in optVice
		// for a later login-code retry, and starts a ViceOpenThread for index 0 of viceNumberList.
		// Results come back on hander1.
		isOpen1.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(
						context);
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if (CheckState) {
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				} else {
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				optVice = 0;
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 0,
						hander1, context);
				vot.start();
			}
		});

		// Same as the first switch, for slot index 1.
		isOpen2.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(
						context);
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if (CheckState) {
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				} else {
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				optVice = 1;
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 1,
						hander1, context);
				vot.start();
			}
		});

		// Same as the first switch, for slot index 2.
		isOpen3.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(
						context);
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if (CheckState) {
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				} else {
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				optVice = 2;
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 2,
						hander1, context);
				vot.start();
			}
		});

		// All rows share itemClickListener, which tells them apart by comparing the clicked view
		// with each stored row.
		item04.setOnClickListener(itemClickListener);
		function3.setOnClickListener(itemClickListener);
		function5.setOnClickListener(itemClickListener);
		function6.setOnClickListener(itemClickListener);
		function7.setOnClickListener(itemClickListener);
		function8.setOnClickListener(itemClickListener);
		function11.setOnClickListener(itemClickListener);
		function12.setOnClickListener(itemClickListener);
		function13.setOnClickListener(itemClickListener);
		function14.setOnClickListener(itemClickListener);
		function15.setOnClickListener(itemClickListener);
		function16.setOnClickListener(itemClickListener);
		function17.setOnClickListener(itemClickListener);

	}

	/**
	 * Shows sim_name1 when SettingUtil reports SIM 1, and sim_name2 for any other value.
	 */
	private void setSIMTXT() {
		if (SettingUtil.getWhichSIM(context) == 1) {
			sim1or2.setText(context.getResources().getString(R.string.sim_name1));
		} else {
			sim1or2.setText(context.getResources().getString(R.string.sim_name2));
		}
	}

	/**
	 * Checks in order. A full state gives a notice; this uses getViceNumberCount, not the valid
	 * count used by apply and bind. No network offers the network settings. Otherwise it sets the
	 * apply source to 1, turns off the new and free flags, resets ViceManagerSMSProvider.request
	 * to 0 and opens the number chooser with from set to ActivityFreeExperience.
	 */
	public void applyFreeVice() {
		if (ViceNumberProvider.getViceNumberCount(context) >= 3) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createSingerButtonDialog("提示", context.getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
						}
					});
		} else if (!NetUtil.checkNetStatus(context)) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createTwoButtonDialog(
					getResources().getString(R.string.net_title), getResources()
							.getString(R.string.net_content), getResources()
							.getString(R.string.net_cancel), getResources()
							.getString(R.string.net_set), new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
							NetUtil.goToNetSetting(context);
						}
					});
		} else {
			((AndroidApplication) context.getApplicationContext())
					.setApplyActivity(1);
			SettingUtil.saveShowNew(context, false);
			SettingUtil.saveShowFree(context, false);
			ViceManagerSMSProvider.request = 0;
			Intent in = new Intent();
			in.putExtra("from", "ActivityFreeExperience");
			in.setClass(context, ActivityChooseViceNumber.class);
			context.startActivity(in);
		}
	}

	/**
	 * item04 and function12 both run updateViceNumber. function15 and function16 repeat the
	 * settings list's positions 0 and 1. A view that matches no row does nothing.
	 */
	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.equals(item04)) {
				updateViceNumber();
			} else if (v.equals(function3)) {
				canselViceNumber();
			} else if (v.equals(function5)) {
				// Refreshes the free icon, sends what 1 to the main handler, logs and sends an
				// analytics event, then starts the free-experience flow.
				setFreeIcon();
				mainHandler.sendEmptyMessage(1);
				Log.e("star", "----设置点击 0元体验" + UtilAnalyticsEvent.SettingToFree);
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.SettingToFree);
				applyFreeVice();
			} else if (v.equals(function6)) {
				ShareClass sc = new ShareClass(context);
				sc.shareApp();
			} else if (v.equals(function7)) {
				Intent intentAbout = new Intent(context, ActivityAbout.class);
				context.startActivity(intentAbout);
			} else if (v.equals(function8)) {
				// SIM switching needs a dual-SIM phone with an IMSI readable from both slots; only
				// then is the choice dialog shown, and it reports on simHandler. A phone with one
				// readable IMSI, or a single-SIM phone, gets a toast instead.
				if (SIMTool.isDualSIM(mTelephonyMgr)) {
					SettingUtil.saveDoubleSIM(context, true);
					if (SIMTool.getIMSI(false, mTelephonyMgr) != null
							&& SIMTool.getIMSI(true, mTelephonyMgr) != null) {
						SIMdialog = new DialogFactory(context);
						SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr,
								true);
					} else {
						Toast.makeText(context, "您的手机上只有一张sim卡！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "您的手机不是双卡双待手机！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.equals(function11)) {
				// Power switching is offered only when at least one vice number is stored.
				if (ViceNumberProvider.getViceNumberCount(context) > 0) {
					Intent intent = new Intent(context,
							ActivityViceOpenAndClose.class);
					context.startActivity(intent);
				} else {
					ToastUtil.showToastInCenterScreen(context, "您没有开通多号通，无法开关机！");
				}
			} else if (v.equals(function12)) {
				updateViceNumber();
			} else if (v.equals(function13)) {
				applyViceNumber();
			} else if (v.equals(function14)) {
				Intent intentHelp = new Intent(context, ActivityNewHelp.class);
				context.startActivity(intentHelp);
			} else if (v.equals(function15)) {
				viceNumberName();
			} else if (v.equals(function16)) {
				Intent intent = new Intent(context, ActivityOnOff.class);
				context.startActivity(intent);
			} else if (v.equals(function17)) {
				bindingViceNumber();
			}
		}
	};

	/**
	 * Acts only on what 0 with arg1 equal to 1. The previously saved IMSI and the chosen one are
	 * both passed to perform_TASK_IMSIDEL, and the chosen IMSI is saved. Local vice numbers and
	 * the main number are then cleared, rows and listeners are refreshed, and a fresh update
	 * starts for the new SIM.
	 */
	Handler simHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				String imsi = (String) msg.obj;
				if (msg.arg1 == 1) {
					String ii = SIMSUtil.getSavedIMSI(context);
					new MNCMClient(context).perform_TASK_IMSIDEL(ii);
					SIMSUtil.saveIMSI(context, imsi);
					setSIMTXT();
					new MNCMClient(context).perform_TASK_IMSIDEL(imsi);
					ViceNumberProvider.deleteAll(context);
					MNCMClient.m_sHomeMSISDN = "";
					SettingUtil.saveMainNumber(context, "");
					setViceNumberListViewAdapter();
					Global.fireUpdateNumberList();
					Global.fireChangeContactAndMessage();

					updateViceNumber();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Slot index 0 to 2 of the last switch flipped. OnOffHandler uses it to repeat that operation
	 * after a login code.
	 */
	private int optVice = 0;
	/**
	 * Set only by setViceNumberListViewAdapter and null until that has run. Switch threads and
	 * OnOffHandler index into it by slot.
	 */
	private ArrayList<ViceNumberInfo> viceNumberList;

	/**
	 * Closes the about dialog. It reads the dialog field, so showAboutVersionDialog must have run
	 * first.
	 */
	OnClickListener aboutVersionListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.hideDialog();
		}
	};

	/** 显示有关版本信息 */
	private void showAboutVersionDialog() {
		dialog = new DialogFactory(context);
		dialog.createSingerButtonDialog("关于",
				context.getResources().getString(R.string.about_version),
				aboutVersionListener);
	}

	/** 显示修改副号名称界面 */
	private void viceNumberName() {
		// With no vice numbers it shows a notice. Otherwise it opens the name editor for a result
		// with request code 13, which the host activity receives.
		if (ViceNumberProvider.getViceNumberCount(context) == 0) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createSingerButtonDialog("提示",
					" 您还未申请副号,或副号信息尚未更新.", new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
						}
					});
		} else {
			Intent intentNumberName = new Intent();
			intentNumberName.setClass(context, ActivityNumberName.class);
			context.startActivityForResult(intentNumberName, 13);
		}
	}

	ScrollView scroV = null;
	/**
	 * Set to true when the timeout message is handled and to false when a manual update starts.
	 * The timeout task checks it before posting.
	 */
	private boolean netWrong = false;

	/**
	 * Manual update. It resets SHOULD_NOTIFY to 0 so results appear as dialogs. Without network it
	 * only offers the network settings. Otherwise it shows the overlay, arms the 60-second timeout
	 * and executes the shared UpdateViceTask. When UpdateViceTask.isFinish is false no task starts
	 * here, and the overlay waits for a result message or the timeout.
	 */
	public void updateViceNumber() {
		SHOULD_NOTIFY = 0;
		if (!NetUtil.checkNetStatus(context)) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createTwoButtonDialog(
					getResources().getString(R.string.net_title), getResources()
							.getString(R.string.net_content), getResources()
							.getString(R.string.net_cancel), getResources()
							.getString(R.string.net_set), new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
							NetUtil.goToNetSetting(context);
						}
					});
		} else {
			netWrong = false;
			loadingProgressBarView = new SettingLoadingProgressBarView(context);
			loadingProgressBarView.myNotice.setText("正在更新副号信息...");
			loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
			loadingProgressBarView.show(view);
			// The new Timer replaces the field, and closeTimer cancels only the timer the field
			// holds.
			timers = new Timer();
			timers.schedule(new TimerTask() { // 超时后发送超时消息

				@Override
				public void run() {
					if (!netWrong) {
						hander.sendEmptyMessage(2);
					}

				}
			}, OUT_TIME);
			Log.e("star", "-----开始更新副号");
			UpdateViceTask task = UpdateViceTask.getInstance(context, hander);
			if (UpdateViceTask.isFinish) {
				// Only index 1 is filled, and index 0 stays null. Index 1 carries main here and
				// msg in updateViceNumberForSmsCome.
				String[] ss = new String[2];
				ss[1] = "main";
				task.execute(ss);
			}
		}

	}

	// 收到短信时立即更新副号信息
	public void updateViceNumberForSmsCome() {
		// No overlay or timer is used here. Without network it posts NO_NET so hander shows a
		// dialog. SHOULD_NOTIFY becomes 1 only when a task actually starts, so hander then reports
		// the result by notification and resets the flag.
		if (!NetUtil.checkNetStatus(context)) {
			Message msg = new Message();
			msg.what = NO_NET;
			hander.sendMessage(msg);
		} else {
			Log.e("star", "-----update by sms");
			UpdateViceTask task = UpdateViceTask.getInstance(context, hander);
			if (UpdateViceTask.isFinish) {
				SHOULD_NOTIFY = 1;
				String[] ss = new String[2];
				ss[1] = "msg";
				task.execute(ss);
			}
		}
	}

	/** 显示取消副号信息 */
	private void canselViceNumber() {
		// With no stored vice numbers it shows a notice; otherwise it opens the cancel screen.
		if (ViceNumberProvider.getViceNumberCount(context) == 0) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createSingerButtonDialog("提示",
					" 您还未申请副号,或副号信息尚未更新.", new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							if (singleBtnDialog != null) {
								singleBtnDialog.dismiss();
							}

						}
					});
		} else {
			Intent intentCancleViceNumber = new Intent();
			intentCancleViceNumber.setClass(context,
					ActivityCancleViceNumber.class);
			context.startActivity(intentCancleViceNumber);
		}
	}

	/**
	 * Blocks binding when the valid vice count is three or more, the same limit applyViceNumber
	 * uses.
	 */
	private void bindingViceNumber() {
		if (ViceNumberProvider.getValidViceNumberCount(context) >= 3) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createSingerButtonDialog("提示", context.getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							if (singleBtnDialog != null) {
								singleBtnDialog.dismiss();
							}

						}
					});
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ActivityBindingNumber.class);
			context.startActivity(intent);
		}
	}

	/** 显示申请副号界面 */
	private void applyViceNumber() {

		// Three or more valid vice numbers gives the full notice; fewer opens the apply screen.
		if (ViceNumberProvider.getValidViceNumberCount(context) >= 3) {
			singleBtnDialog = new DialogFactory(context);
			singleBtnDialog.createSingerButtonDialog("提示", context.getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							if (singleBtnDialog != null) {
								singleBtnDialog.dismiss();
							}
						}
					});
		} else {
			Intent intentApplyVice = new Intent();
			intentApplyVice.setClass(context, ActivityApplyVice.class);
			context.startActivity(intentApplyVice);
		}
	}

	/**
	 * 设置列表控件属性值
	 **/
	public void setViceNumberListViewAdapter() {

		// Rebuilds views through initView, makes every switch visible and clears the row
		// backgrounds, so marks from an earlier redraw do not carry over. It then reloads the list
		// from ViceNumberProvider. item04 gets the last-item background when at least one number
		// exists and the only-one background otherwise.
		initView();
		isOpen1.setVisibility(View.VISIBLE);
		isOpen2.setVisibility(View.VISIBLE);
		isOpen3.setVisibility(View.VISIBLE);

		item01.setBackgroundDrawable(null);
		item02.setBackgroundDrawable(null);
		item03.setBackgroundDrawable(null);

		viceNumberList = ViceNumberProvider.getViceNumbers(context, -2);

		int viceCount = viceNumberList.size();
		int i;

		// Shows the first count rows and separators. The loop expects at most three entries,
		// matching the three slots in viceItem and vItem.
		if (viceCount > 0) {
			for (i = 0; i < viceCount; i++) {
				RelativeLayout r = (RelativeLayout) viceItem.get(i);
				r.setVisibility(View.VISIBLE);
				View vv = (View) vItem.get(i);
				vv.setVisibility(View.VISIBLE);
			}
			item04.setBackgroundResource(R.drawable.h_selector_listview_item_last);
		} else {
			item04.setBackgroundResource(R.drawable.selector_listview_item_only_one);
		}

		// Hides the unused slots. For example, with one number the loop runs for i = 1 and 2,
		// hiding item02, item03 and their separators; with three numbers it does not run.
		for (i = viceCount; i < 3; i++) {
			RelativeLayout r = (RelativeLayout) viceItem.get(i);
			r.setVisibility(View.GONE);
			View vv = (View) vItem.get(i);
			vv.setVisibility(View.GONE);
		}

		// Each slot's switch follows Status. A bussinessStatus of 2 or 0 replaces the nickname
		// with a status string, hides the switch and tints the row with numberViceCancel. Any
		// other value shows the nickname. The number text is set in every case.
		for (i = 0; i < viceCount; i++) {
			ViceNumberInfo viceNumberInfo = viceNumberList
					.get(i);
			switch (i + 1) {
			case 1:
				if (viceNumberInfo.Status) {
					isOpen1.setChecked(true);
				} else {
					isOpen1.setChecked(false);
				}
				if ("2".equals(viceNumberInfo.bussinessStatus)) {
					viceName1.setText(getResources().getString(
							R.string.numberMgrIsDeailWith));
					isOpen1.setVisibility(View.GONE);
					item01.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else if ("0".equals(viceNumberInfo.bussinessStatus)) {
					viceName1.setText(getResources().getString(
							R.string.numberMgrIsCancling));
					isOpen1.setVisibility(View.GONE);
					item01.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else {
					viceName1.setText(viceNumberInfo.NickName);
				}
				viceNume1.setText(viceNumberInfo.Number);
				break;
			case 2:
				if (viceNumberInfo.Status) {
					isOpen2.setChecked(true);
				} else {
					isOpen2.setChecked(false);
				}
				if ("2".equals(viceNumberInfo.bussinessStatus)) {
					viceName2.setText(getResources().getString(
							R.string.numberMgrIsDeailWith));
					isOpen2.setVisibility(View.GONE);
					item02.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else if ("0".equals(viceNumberInfo.bussinessStatus)) {
					viceName2.setText(getResources().getString(
							R.string.numberMgrIsCancling));
					isOpen2.setVisibility(View.GONE);
					item02.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else {
					viceName2.setText(viceNumberInfo.NickName);
				}
				viceNume2.setText(viceNumberInfo.Number);
				break;
			case 3:
				if (viceNumberInfo.Status) {
					isOpen3.setChecked(true);
				} else {
					isOpen3.setChecked(false);
				}
				if ("2".equals(viceNumberInfo.bussinessStatus)) {
					viceName3.setText(getResources().getString(
							R.string.numberMgrIsDeailWith));
					isOpen3.setVisibility(View.GONE);
					item03.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else if ("0".equals(viceNumberInfo.bussinessStatus)) {
					viceName3.setText(getResources().getString(
							R.string.numberMgrIsCancling));
					isOpen3.setVisibility(View.GONE);
					item03.setBackgroundColor(getResources().getColor(
							R.color.numberViceCancel));
				} else {
					viceName3.setText(viceNumberInfo.NickName);
				}
				viceNume3.setText(viceNumberInfo.Number);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds whichever timer was created last: the update timeout or the popup-closing delay from
	 * hander1.
	 */
	Timer timers;

	/**
	 * Receives update results and the timeout. Every case calls closeTimer first, so a result that
	 * arrives in time stops the pending timeout post.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			int resCode = msg.what;
			switch (resCode) {
			// Redraws the rows and hides the overlay. A manual update then calls
			// MultiMsgUtil.showMultiMessageDialog; an SMS-triggered one posts a success
			// notification and resets the flag.
			case UPDATE_VICENUMBER_SUCCESSED:
				closeTimer();
				setViceNumberListViewAdapter();
				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				if (SHOULD_NOTIFY == 0) {
					MultiMsgUtil.showMultiMessageDialog(context);
				} else {
					showNotify(
							getResources().getString(
									R.string.login_first_update_success),
							"副号信息更新", getResources().getString(
									R.string.login_first_update_success), false);
					SHOULD_NOTIFY = 0;
				}
				break;

			case UPDATE_VICENUMBER_FAILED:
				closeTimer();
				String e = "";
				// For the codes -100000 and -100200, the text comes from ErrorCode, cancelling
				// numbers are deleted locally, and the rows and other listeners are refreshed.
				// Other failures show an update-failed text, or the message-permission text when
				// GroupMessageView.HavePermission is false.
				if (msg.arg1 == -100000 || msg.arg1 == -100200) {
					e += ErrorCode.getErrorString(msg.arg1);
					ViceNumberProvider.deleteAllCanclingNumber(context);
					setViceNumberListViewAdapter();
					Global.fireUpdateNumberList();
				} else {
					if (GroupMessageView.HavePermission) {
						e += "更新副号信息失败!";
					} else {
						e += context.getResources().getString(
								R.string.messagePermission);
					}
				}

				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				if (SHOULD_NOTIFY == 0) {
					singleBtnDialog = new DialogFactory(context);
					singleBtnDialog.createSingerButtonDialog("提示", e,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
								}
							});
				} else {
					// Passes true, so tapping this notification opens ActivityMain with
					// FromNotification set.
					showNotify(getResources().getString(
							R.string.msnUpdateViceFail), "副号信息更新", getResources()
							.getString(R.string.msnUpdateViceFail), true);
					SHOULD_NOTIFY = 0;
				}
				break;
			// Sets netWrong, hides the overlay and shows a timeout notice. The task itself is not
			// stopped, so a later success or failure message is still handled by its own case.
			case OUT_TIME_MESSAGE:
				netWrong = true;
				closeTimer();

				String notice = "更新副号信息超时!";

				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				singleBtnDialog1 = new DialogFactory(context);
				singleBtnDialog1
						.createSingerButtonDialog("提示", notice,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										singleBtnDialog1.hideDialog();
									}
								});
				break;
			case NO_NET:
				closeTimer();
				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				singleBtnDialog = new DialogFactory(context);
				singleBtnDialog.createSingerButtonDialog("提示",
						"网络连接失败，请检查网络连接后重试.", new OnClickListener() {
							@Override
							public void onClick(View v) {
								singleBtnDialog.hideDialog();
								if (singleBtnDialog != null) {
									singleBtnDialog.dismiss();
								}
							}
						});
				break;
			// A login code is needed. The input dialog sends the typed code to smsCodeHandler.
			case INPUT_SMSCODE:
				closeTimer();
				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				InputDialog = new DialogFactory(context);
				InputDialog.createInputSMSCodeDialog(smsCodeHandler);
				break;
			}
		}

	};

	int i = 0;
	/**
	 * what 1 carries the typed code. LoginBYSMSCode with the current IMSI returning more than 0
	 * closes the dialog and restarts the manual update. Any other result shows the dialog's tip
	 * and leaves it open for another try.
	 */
	Handler smsCodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String code = (String) msg.obj;
				String iMsi = SIMSUtil.getIMSI(context);
				int r = UpdateViceTask.LoginBYSMSCode(new MNCMClient(context),
						iMsi, code);
				if (r > 0) {
					InputDialog.dismiss();
					updateViceNumber();
					i = 0;
				} else {
					InputDialog.setTipsVisible();
				}
				break;
			}
		}
	};

	/**
	 * Switch results carry the ViceNumberInfo in obj and the slot index 0 to 2 in arg2. Every case
	 * except 3 hides the overlay and sets it to null, so it assumes an overlay was shown for the
	 * operation. The failure-type cases set the switch at arg2 back to the info's Status.
	 */
	Handler hander1 = new Handler() {
		public void handleMessage(Message msg) {
			int resCode = msg.what;
			ViceNumberInfo viceNumberInfo = (ViceNumberInfo) msg.obj;
			String e;
			switch (resCode) {
			// Stores the new Status, redraws the rows from storage and shows a popup with the
			// nickname and a power-on or power-off success text. A 1500 ms timer then posts what 3
			// to close it, and other listeners are told through Global.fireUpdateNumberList.
			case ON_OFF_SUCCEED:
				ViceNumberProvider.setViceNumberStatus(context, viceNumberInfo.Number, viceNumberInfo.Status);
				setViceNumberListViewAdapter();
				loadingProgressBarView.hidden();
				loadingProgressBarView = null;

				String s = viceNumberInfo.NickName;
				boolean b = viceNumberInfo.Status;

				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.vice_openpop, null);
				TextView title = (TextView) v.findViewById(R.id.myStatus);

				String tex;
				if (b) {
					tex = s + " 开机成功";
				} else {
					tex = s + " 关机成功";
				}
				title.setText(tex);

				// Focusable popup centred on this view; each success replaces the field with a new
				// instance.
				popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(false);
				v.setFocusableInTouchMode(true);
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}

				timers = new Timer();
				timers.schedule(new TimerTask() { // 延时关闭提示窗口

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 3;
						hander1.sendMessage(msg);
					}

				}, 1500);

				Global.fireUpdateNumberList();

				break;

			case ON_OFF_FAILED:

				loadingProgressBarView.hidden();
				loadingProgressBarView = null;

				// Status true is reported as a failed power-off and the switch is set back on;
				// false is reported as a failed power-on and the switch is set back off.
				if (viceNumberInfo.Status) {
					e = "副号关机失败.";

					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(true);
						break;
					case 1:
						isOpen2.setChecked(true);
						break;
					case 2:
						isOpen3.setChecked(true);
						break;
					}

				} else {
					e = "副号开机失败.";
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(false);
						break;
					case 1:
						isOpen2.setChecked(false);
						break;
					case 2:
						isOpen3.setChecked(false);
						break;
					}
				}

				final DialogFactory dialogFactory = new DialogFactory(context);
				dialogFactory.createSingerButtonDialog("提示", e,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogFactory.hideDialog();
							}
						});
				break;

			// Restores the switch the same way as a failure, then shows a fixed notice that the
			// vice number is abnormal.
			case NUMBER_EXCEPTION:

				loadingProgressBarView.hidden();
				loadingProgressBarView = null;

				String s1 = "您的副号存在异常，请咨询10086。";

				if (viceNumberInfo.Status) {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(true);
						break;
					case 1:
						isOpen2.setChecked(true);
						break;
					case 2:
						isOpen3.setChecked(true);
						break;
					}

				} else {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(false);
						break;
					case 1:
						isOpen2.setChecked(false);
						break;
					case 2:
						isOpen3.setChecked(false);
						break;
					}
				}

				final DialogFactory dialogFactory2 = new DialogFactory(context);
				dialogFactory2.createSingerButtonDialog("提示", s1,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogFactory2.hideDialog();
							}
						});
				break;

			// Restores the switch, then shows a fixed notice to make sure the physical vice phone
			// is switched off.
			case ENTITY_NUMBER:

				loadingProgressBarView.hidden();
				loadingProgressBarView = null;

				String s2 = "开机失败，请确认您的实体副号手机已关机。";

				if (viceNumberInfo.Status) {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(true);
						break;
					case 1:
						isOpen2.setChecked(true);
						break;
					case 2:
						isOpen3.setChecked(true);
						break;
					}

				} else {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(false);
						break;
					case 1:
						isOpen2.setChecked(false);
						break;
					case 2:
						isOpen3.setChecked(false);
						break;
					}
				}

				final DialogFactory dialogFactory3 = new DialogFactory(context);
				dialogFactory3.createSingerButtonDialog("提示", s2,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogFactory3.hideDialog();
							}
						});
				break;

			// Posted by the 1500 ms timer. It closes the popup only if it is still showing, then
			// clears the field.
			case 3:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				break;

			// Restores the switch, then asks for a login code; OnOffHandler receives what is
			// typed.
			case 4:
				loadingProgressBarView.hidden();
				loadingProgressBarView = null;

				if (viceNumberInfo.Status) {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(true);
						break;
					case 1:
						isOpen2.setChecked(true);
						break;
					case 2:
						isOpen3.setChecked(true);
						break;
					}

				} else {
					switch (msg.arg2) {
					case 0:
						isOpen1.setChecked(false);
						break;
					case 1:
						isOpen2.setChecked(false);
						break;
					case 2:
						isOpen3.setChecked(false);
						break;
					}
				}

				InputDialog2 = new DialogFactory(context);
				InputDialog2.createInputSMSCodeDialog(OnOffHandler);
				break;
			}
		}

	};

	/**
	 * After a good code (LoginBYSMSCode returns more than 0), it closes the dialog and re-runs the
	 * switch operation for optVice from viceNumberList. The new overlay's notice follows the
	 * stored Status: true gives the power-off text. A bad code shows the dialog's tip.
	 */
	Handler OnOffHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String code = (String) msg.obj;
				String iMsi = SIMSUtil.getIMSI(context);
				int r = UpdateViceTask.LoginBYSMSCode(new MNCMClient(context),
						iMsi, code);
				if (r > 0) {
					InputDialog2.dismiss();
					ViceNumberInfo viceNumberInfo = viceNumberList
							.get(optVice);

					loadingProgressBarView = new SettingLoadingProgressBarView(
							context);
					loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
					if (viceNumberInfo.Status) {
						loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
					} else {
						loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
					}

					ViceOpenThread vot = new ViceOpenThread(viceNumberList,
							optVice, hander1, context);
					vot.start();

					i = 0;
				} else {
					InputDialog2.setTipsVisible();
				}
				break;
			}
		}
	};

	PopupWindow popupWindow;

	/** 取消计时器 */
	private void closeTimer() {
		// Cancels the timer held in timers. Calling cancel again on the same Timer has no further
		// effect.
		if (timers != null) {
			timers.cancel();
		}
	}

	/** 显示通知栏通知 */
	private void showNotify(String tickerText, String contentTitle,
			String contentText, boolean isFalied) {
		// Cancels notification 0 and posts a new one under id 0, with default sound, vibration and
		// lights, and auto-cancel. Tapping it opens ActivityMain with NEW_TASK and CLEAR_TOP; when
		// isFalied is true the intent also carries FromNotification set to true.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(context, ActivityMain.class);
		if (isFalied) {
			notificationIntent.putExtra("FromNotification", true);
		}
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notificationManager.notify(0, notification);
	}

	/** 获取控件底部位置并加上偏移量 **/
	public int getLayoutBottom(View s_view) {
		// Adds 15 dp when the integer part of the density is 2 and 30 dp otherwise, converted by
		// DensityUtil. For example, density 2.5 truncates to 2 and adds 15 dp, while density 3.0
		// adds 30 dp. A bottom of 0 or less is returned unchanged.
		int bottom = s_view.getBottom();
		Log.d("getLayoutBottom", " " + bottom);
		if (bottom > 0) {
			float density = getResources().getDisplayMetrics().density;
			int size = (int) density;
			int dp = 30;
			if (size == 2) {
				dp = 15;
			}
			bottom += DensityUtil.dpTopx(context, dp);
		}
		return bottom;
	}

	/** 显示双卡引导 **/
	public void showGuide(int marginTop) {
		// Shows the dual-SIM guide across the full screen, with its image moved down by marginTop.
		// Any touch dismisses it, and returning false lets the touch continue.
		final View popView = inflate(context, R.layout.layout_guide_double,
				null);
		View guide = popView.findViewById(R.id.img_guide);

		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) guide
				.getLayoutParams();
		// The cast requires the guide image's parent in layout_guide_double to be a
		// RelativeLayout.
		para.topMargin = marginTop;

		final PopupWindow win = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		win.showAtLocation(view, Gravity.CENTER, 0, 0);
		win.setBackgroundDrawable(new BitmapDrawable());
		win.showAsDropDown(popView);
		win.update();
		popView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (win.isShowing()) {
					win.dismiss();
				}
				return false;
			}
		});
	}

}
