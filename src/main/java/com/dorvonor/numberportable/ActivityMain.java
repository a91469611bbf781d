/*
 * Hosts the app's four-tab main screen (call list, messages, contacts, number manager) under a
 * custom bottom bar, and switches tabs on bar clicks, launch extras, a saved tab index and
 * broadcasts. onCreate binds the bar views, registers the receivers, builds the tabs and picks the
 * first tab. It then starts ShowToastTask, which waits on the application object for the
 * vice-number update to finish and turns the result code into toasts, dialogs and broadcasts.
 * setTabIcon keeps the bar icons and text colours in step with the static currentTabIndex, so it
 * runs before every tab switch. updateViceNumber starts a 60-second timer, and hander reports the
 * update's outcome or the timeout.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PreferencesUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.util.VersionCheck;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.numberportable.utils.Common;
import com.dorvonor.numberportable.utils.ContactObserver;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable only so that onCreate can call run() directly on the UI thread; no Thread is
 * started with this object in the class.
 */
public class ActivityMain extends TabActivity implements View.OnClickListener, Runnable{
	/**
	 * Static handle to the live instance, set near the end of onCreate and not cleared in this
	 * class.
	 */
	public static TabActivity activiy = null;
	/**
	 * Dial-pad toggle for the call tab. It is flipped each time the call button is pressed while
	 * the call tab is already showing, and reset to true when switching into that tab. setTabIcon
	 * reads it to choose the folded or unfolded call icon.
	 */
	boolean isShowKeyBox =true; 

	private AndroidApplication androidApp;
	/**
	 * Not assigned anywhere in this class; smsCodeHandler and InputCodeTask only dismiss it or
	 * show its tips.
	 */
	DialogNumberManager InputDialog;// 输入框页面
	/**
	 * bitmap1 is recycled when the guide overlay is clicked; neither bitmap is assigned in this
	 * class.
	 */
	Bitmap bitmap, bitmap1;
	private View dialogview;
	private ProgressBar prb;
	private Dialog zhenglidialog;
	@Override
	public void run() {
		// The intercept-record cursor returned here is not kept, and the query runs synchronously
		// on whatever thread calls run().
		new InterceptProvider(this).getAllInterceptRecordCursor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because window features
		// cannot change once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);// 加载主界面布局
		// Makes the first com.search.result broadcast restore the normal layout instead of showing
		// search results; handleResult clears the flag after that first use.
		isCreate = true;
		this.run();

		resolver = new FuHaoDBContentResolver(this);
		// Receivers are registered before any tab activity is created, so search and SMS-tip
		// broadcasts sent by the tabs are not missed; onDestroy unregisters both.
		registerReciever();
		
		preferencesUtil = new PreferencesUtil(this);
		imgCall = (ImageView) this.findViewById(R.id.imgCall);
		imgCall_text = (TextView) this.findViewById(R.id.imgCall_text);
		imgCall_layout = (LinearLayout) this.findViewById(R.id.imgCall_layout);
		imgMessage = (ImageView) this.findViewById(R.id.imgMessage);
		imgMessage_text = (TextView) this.findViewById(R.id.imgMessage_text);
		imgMessage_layout = (LinearLayout) this.findViewById(R.id.imgMessage_layout);
		imgContact = (ImageView) this.findViewById(R.id.imgContact);
		imgContact_text = (TextView) this.findViewById(R.id.imgContact_text);
		imgContact_layout = (LinearLayout) this.findViewById(R.id.imgContact_layout);
		imgNumberMgr = (ImageView) this.findViewById(R.id.imgNumberMgr);
		imgNumberMgr_text = (TextView) this.findViewById(R.id.imgNumberMgr_text);
		imgNumberMgr_layout = (LinearLayout) this.findViewById(R.id.imgNumberMgr_layout);
		
		imgCallRecordAfterSearch = (ImageView) this.findViewById(R.id.imgCallRecordAfterSearch);
		imgCallRecordAfterSearch_layout = (LinearLayout) this.findViewById(R.id.imgCallRecordAfterSearch_layout);
		imgCallPhoneAfterSearch = (ImageView) this.findViewById(R.id.imgCallPhoneAfterSearch);
		imgContactAfterSearch = (ImageView) this.findViewById(R.id.imgContactAfterSearch);
		imgContactAfterSearch_layout = (LinearLayout) this.findViewById(R.id.imgContactAfterSearch_layout);

		
		linearLayoutGuideOne = (RelativeLayout) this.findViewById(R.id.linearLayoutGuideOne);
		imageViewGuideOne = (ImageView) this.findViewById(R.id.imageViewGuideOne);
		normalLayout = this.findViewById(R.id.normalState);
		searchLayout = this.findViewById(R.id.searchState);
		 
		
		
		imgCall_layout.setOnClickListener(this);
		imgMessage_layout.setOnClickListener(this);
		imgContact_layout.setOnClickListener(this);
		imgNumberMgr_layout.setOnClickListener(this);
		imgContactAfterSearch_layout.setOnClickListener(this);
		imgCallPhoneAfterSearch.setOnClickListener(this);
		imgCallRecordAfterSearch_layout.setOnClickListener(this);
		
		imgCallPhoneAfterSearch.setOnLongClickListener(onlongclick);
		
		// The cast requires the manifest's application class to be AndroidApplication; otherwise
		// it throws ClassCastException at startup.
		androidApp = (AndroidApplication) this.getApplicationContext();
		
		// The IMSI is saved only when the application object has a non-null, non-empty value, so a
		// missing SIM leaves the previously saved IMSI untouched.
		if(androidApp.getImsi()!=null && !androidApp.getImsi().equals(""))
			SIMSUtil.saveIMSI(this, androidApp.getImsi());
		
		//记录版本号
		VersionCodeUtil.saveVersionCode(this);

		// Tabs are added in a fixed order, so indexes 0–3 mean call, messages, contacts and number
		// manager. setTabIcon, setTabSelect, onClick and setCurrentTab(3) in the SIM-change
		// receiver all rely on this order.
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_CALL).setIndicator(TAB_CALL)
				.setContent(new Intent(this, ActivityCallList.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES)
				.setContent(new Intent(this, ActivityMessageList.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_CON).setIndicator(TAB_CON)
				.setContent(new Intent(this, ActivityContactList.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_NUMBER).setIndicator(TAB_NUMBER)
				.setContent(new Intent(this, ActivityNumberManager.class)));
		// setTabIcon runs before the switch so the bar and currentTabIndex match. On a fresh
		// process currentTabIndex is 0, so this highlights the number-manager icon, dims the call
		// icon and sets currentTabIndex to 3.
		setTabIcon(3);
		tabHost.setCurrentTabByTag(TAB_NUMBER);
		
		// index1 is static. When the launching intent has no extras, it keeps its earlier value: 0
		// on a fresh process. That value is >= 0, so setTabSelect picks the call tab and the saved
		// tab index is not consulted.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
			index1=bundle.getInt("index",-1);
		if(index1>=0)
			setTabSelect();
		else{
			setTabIcon(3);
			tabHost.setCurrentTabByTag(TAB_NUMBER);
			// A saved index of -1, or one equal to the current tab, needs no switch and is reset
			// to -1. Any other saved value becomes index1, and setTabSelect opens that tab.
			int tindex= SettingUtil.getTabIndex(this);
			if(tindex!=-1 && tindex!=currentTabIndex){
				index1=tindex;
				setTabSelect();
			}else
				SettingUtil.saveTabIndex(this, -1);
		}
			
		
		//异步显示升级是否完成
		ShowToastTask task = new ShowToastTask();
		// The task polls on a background thread and reports once on the UI thread. It is not
		// cancelled in this class, so it outlives the activity if the update never finishes.
		task.execute();
		
		VersionCheck vc = new VersionCheck(this, null);
		vc.detectVersion(false,true,false,tabHost);
		

		activiy =this;
		
		// Only the first run makes the guide overlay clickable and stores the first_in_main flag;
		// later runs disable the overlay.
		if(TextUtils.isEmpty(preferencesUtil.get("first_in_main")))
		{
			linearLayoutGuideOne.setOnClickListener(this);
			preferencesUtil.save("first_in_main", "1");
		}else{
			linearLayoutGuideOne.setEnabled(false);
		}
		Log.e("login", "main 241");
		// Tells the push library that the app has started; it is called on every creation of this
		// activity.
		PushAgent.getInstance(this).onAppStart();
	}
	
	private void insertFuHaoToDB(){
		// Builds two ViceNumberInfo entries and passes them to
		// ViceNumberProvider.updateViceNumbers. For i = 0: CallingID "1", Number "13888888881",
		// NewNickName "0", NickName "10". For i = 1: "2", "13888888882", "1", "20".
		ViceNumberProvider viceProvider = new ViceNumberProvider();
		ArrayList<ViceNumberInfo> viceNumberList_ = new ArrayList<ViceNumberInfo>();
		for(int i = 0;i<2;i++)
		{
			ViceNumberInfo viceNumberInfo = new ViceNumberInfo();
			viceNumberInfo.CallingID = new  StringBuilder(i+1+"").toString();
			viceNumberInfo.Number = "1388888888"+(i+1);
			viceNumberInfo.NewNickName = new StringBuilder(i+"").toString();
			viceNumberInfo.NickName = new StringBuilder(i+1+"").append(0).toString();
			viceNumberList_.add(viceNumberInfo);
		}
		viceProvider.updateViceNumbers(this,viceNumberList_);
	}	
	
	/**
	 * Reports the vice-number update started elsewhere. doInBackground polls androidApp every 2000
	 * ms until isUpdateViceFinish is true or the task is cancelled. It then reads the result code
	 * and resets the finish flag, so each result is consumed once, and publishes the code.
	 * onProgressUpdate maps the code to UI on the main thread.
	 */
	class ShowToastTask extends AsyncTask<String, Integer, Void>{
		@Override
		protected Void doInBackground(String... arg0) {
			// Stays 0 if the loop exits through cancellation, which is why onProgressUpdate checks
			// isCancelled before acting.
			int result = 0;
			if(!androidApp.isUpdateViceFinish()){	
				while(!isCancelled())
				{
					if(androidApp.isUpdateViceFinish()){
						result = androidApp.getIsUpdateViceSuccess();
						Log.i("updatevice", "---------- 2000 ms"+result+androidApp.getIsUpdateViceSuccess());
						// Clearing the flag here keeps the next task from reporting the same
						// result again.
						androidApp.setUpdateViceFinish(false);		
						break;
					}else{
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				if(androidApp.isUpdateViceFinish()){
					result = androidApp.getIsUpdateViceSuccess();
					androidApp.setUpdateViceFinish(false);	
				}
			}
			publishProgress(result);
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (!isCancelled()){	
				String content = "";
				String title = getString(R.string.login_popup_update);
				
				boolean isFirstLogin = SettingUtil.getIsFirstLogin(ActivityMain.this);
				// Codes: 0 and default mean failure (toast); 1 success; 2 no network; 3 already up
				// to date; 4 no vice number; 7 not logged in; 8 failure plus an auth-code request.
				// Toasts and dialogs are skipped while the activity is finishing, since a dialog
				// needs a live window.
				switch(values[0]){
				case 0:
					//更新副号失败
					content = getString(R.string.update_vice_fail);
					if(!isFinishing())
						ToastUtil.showToastAtBottom(ActivityMain.this, content);					
					break;
				case 1:
					//更新副号成功
					if(isFirstLogin){
						content = getString(R.string.login_first_update_success);	
						if(!isFinishing())
							updateDialog.getSingerButtonDialog(ActivityMain.this,
									title, content, "我知道了",clickListener);
					}
				
					else{
						content = getString(R.string.login_update_success);
						if(!isFinishing())
							ToastUtil.showToastAtBottom(ActivityMain.this, content);
					}
					Intent intent = new Intent();
					intent.setAction("ACTION_UPDATE_VICE");
					sendBroadcast(intent);
					break;
				case 2:
					//网络lianjieshibai
					
					if(GuideProvider.getIsFirstShowNoNet(ActivityMain.this)){
						GuideProvider.saveIsFirstTimeShowNoNet(ActivityMain.this);
						content = getString(R.string.login_first_noNet);
					}else{
						content = getString(R.string.login_first_noNet);
					}
					if(!isFinishing())
						updateDialog.getSingerButtonDialog(ActivityMain.this,
								title, content, "我知道了",clickListener);
					break;
				case 3:
					content = "您的副号信息已经是最新的了.";
					ToastUtil.showToastAtBottom(ActivityMain.this, content);
					break;
				case 4:
					// Pending-cancellation numbers are deleted before the no-vice toast is shown.
					ViceNumberProvider.deleteAllCanclingNumber(ActivityMain.this);
					
					//无副号
					Resources resource  =ActivityMain.this.getResources();
					if(!isFinishing())
						ToastUtil.showToastAtBottom(ActivityMain.this, resource.getString(R.string.str_novice));
					
					break;
				case 7:
					//用户未登录
					String content1 = getString(R.string.update_vice_fail);
						
					if(!isFinishing())
					updateDialog.getDialog(ActivityMain.this, "您还未登陆", "请使用本机号码进行登陆", 
							"登陆", "取消", 
							new View.OnClickListener(){
								@Override
								public void onClick(final View arg0) {
									updateDialog.dismissDialog();
									
									Intent intent = new Intent();
									intent.setClass(ActivityMain.this, ActivityCheckPhoneNumber.class);
									Bundle b = new Bundle();
									intent.putExtras(b);
									startActivity(intent);
			
								}
								
							},
								
							new View.OnClickListener(){
								@Override
								public void onClick(final View arg0) {
									updateDialog.dismissDialog();
								}
							});							
					break;
				case 8:
					content = getString(R.string.update_vice_fail);
					if(!isFinishing())
						ToastUtil.showToastAtBottom(ActivityMain.this, content);
					// Requests an auth code through SubPhoneTool, using a Handler created on the
					// UI thread.
					SubPhoneTool authTool = new SubPhoneTool(ActivityMain.this, new Handler());
					authTool.getAuthCode();
					break;
				default:
					//更新副号失败
					content = getString(R.string.update_vice_fail);
					if(!isFinishing())
						ToastUtil.showToastAtBottom(ActivityMain.this, content);					
					break;
				}
				// Runs for every handled code, so the first-login dialog can appear at most once.
				// ACTION_HIDE_DIALOG then tells listeners that the wait is over.
				SettingUtil.saveIsFirstLogin(ActivityMain.this, false);
				
				Intent intent = new Intent();
				intent.setAction("ACTION_HIDE_DIALOG");
				sendBroadcast(intent);
				super.onProgressUpdate(values);
			}
		}
	}
	
	/**
	 * Maps index1 0–3 to the matching tab and skips the switch when that tab is already current.
	 * Any other value, such as -1, is ignored.
	 */
	private void setTabSelect(){
		System.out.println(index1+"=="+currentTabIndex);
		switch (index1) {
		case 0:
			if (currentTabIndex != 0) {
				setTabIcon(0);
				tabHost.setCurrentTabByTag(TAB_CALL);
			}
			break;
		case 1:
			if (currentTabIndex != 1) {
				setTabIcon(1);
				tabHost.setCurrentTabByTag(TAB_MES);
			}
			break;
		case 2:
			if (currentTabIndex != 2) {
				setTabIcon(2);
				tabHost.setCurrentTabByTag(TAB_CON);
			}
			break;
		case 3:
			if (currentTabIndex != 3) {
				setTabIcon(3);
				tabHost.setCurrentTabByTag(TAB_NUMBER);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Three custom actions go to searchResultReceiver. Both SMS-sent actions go to sendReceiver.
	 */
	private void registerReciever(){
		IntentFilter intf = new IntentFilter();
		intf.addAction("com.search.result");
		intf.addAction("com.change.sim.card");
		intf.addAction("com.sms.tip");
		this.registerReceiver(searchResultReceiver, intf);
		
		
		//for send msg
		IntentFilter  sendFilter = new IntentFilter("SENT_SMS_ACTION");
		this.registerReceiver(sendReceiver, sendFilter);
		this.registerReceiver(sendReceiver,new IntentFilter("SENT_SMS_CUSTOM_ACTION"));
	}

	/**
	 * Right after onCreate, the first result always restores the normal layout. After that,
	 * isHasWord true shows the search bar and stores inputWord in phoneNum for the
	 * call-after-search buttons. false restores the normal layout.
	 */
	protected void handleResult(Intent intent) {
		isSearch = intent.getBooleanExtra("isHasWord", false);

		if(isCreate)
		{
			normalLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			isCreate=false;
		}else
		if (isSearch) {
			normalLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			phoneNum = (String) intent.getSerializableExtra("inputWord");
		}else{
			normalLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}
	}

    private FuHaoDBContentResolver resolver;


	@Override
	public void onClick(View v) {
		// Tab buttons switch only when their tab is not current; each switch is saved through
		// SettingUtil.saveTabIndex so onCreate can restore it.
		switch (v.getId()) {
		case R.id.imgCall_layout: 
		case R.id.imgCallRecordAfterSearch_layout: 
			// Entering the call tab resets isShowKeyBox to true, so the dial pad starts from the
			// same state.
			if (currentTabIndex != 0){
				isShowKeyBox = true;
				SettingUtil.saveTabIndex(this, 0);
				setTabIcon(0);
				tabHost.setCurrentTabByTag(TAB_CALL);
			}else{
				// Pressing call while already on the call tab toggles the dial pad. Example: with
				// isShowKeyBox true, the unfolded icon is set, the flag becomes false, and
				// ShowKeyBoardService is started.
				if(!isShowKeyBox){
					imgCall.setImageResource(R.drawable.h_global_tab_padfold_over);
					imgCallRecordAfterSearch.setImageResource(R.drawable.h_global_tab_padfold_over);
				}else{
					imgCall.setImageResource(R.drawable.h_global_tab_padunfold_over);
					imgCallRecordAfterSearch.setImageResource(R.drawable.h_global_tab_padunfold_over);
				}
				isShowKeyBox = !isShowKeyBox;				
				Intent service = new Intent(this, ShowKeyBoardService.class);
				startService(service);
			}
			break;
		case R.id.imgMessage_layout: 
			if (currentTabIndex != 1){
				SettingUtil.saveTabIndex(this, 1);
				setTabIcon(1);
				tabHost.setCurrentTabByTag(TAB_MES);
			}
			break;

		case R.id.imgContact_layout: 
		case R.id.imgContactAfterSearch_layout: 
			// Leaving search from the contacts button restores the normal layout, empties phoneNum
			// and starts ShowKeyBoardService with the clear extra.
			if (isSearch) {
				normalLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				isSearch = false;
				phoneNum = "";
				Intent service2 = new Intent(ActivityMain.this, ShowKeyBoardService.class);
				service2.putExtra("clear", true);
				startService(service2);
			}
			if (currentTabIndex != 2){
				SettingUtil.saveTabIndex(this, 2);
				setTabIcon(2);
				tabHost.setCurrentTabByTag(TAB_CON);
				if(TextUtils.isEmpty(preferencesUtil.get("first_click_contact")))
				{
					preferencesUtil.save("first_click_contact", "1");
				}
			}

			break;

		case R.id.imgNumberMgr_layout: 
			
			if (currentTabIndex != 3){
				SettingUtil.saveTabIndex(this, 3);
				setTabIcon(3);
				tabHost.setCurrentTabByTag(TAB_NUMBER);
			}

			break;
		case R.id.imgCallPhoneAfterSearch:
			CallPhone callPhone2 = new CallPhone(this);
			// A short tap calls callNumber with false as the last argument; the long-press
			// listener passes true for the same number.
			callPhone2.callNumber(phoneNum, 0, false);
			break;
		case R.id.linearLayoutGuideOne:
			
			// Recycles bitmap1 once and nulls it, so a second guide click skips the recycle.
			if(bitmap1!=null && !bitmap1.isRecycled()){
				bitmap1.recycle();
				bitmap1 = null;
			}
			System.gc();
			break;
		default:
			break;
		}
	}

	/**
	 * 接受查询查询结果，和sim卡改变广播
	 */
	BroadcastReceiver searchResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// search.result goes to handleResult. A SIM change forces the normal layout and the
			// number-manager tab. An SMS tip swaps only the message icon: the tip variant when
			// showTip is set, and the highlighted variant when tab 1 is showing.
			if ("com.search.result".equals(intent.getAction()))
				handleResult(intent);
			else if ("com.change.sim.card".equals(intent.getAction())) {
				normalLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				// 切换页面
				tabHost.setCurrentTab(3);
				setTabIcon(3);
			} else if ("com.sms.tip".equals(intent.getAction())) {
				boolean show = intent.getBooleanExtra("showTip", false);
				if (show){
					if (tabHost.getCurrentTab() != 1)
						imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
					else
						imgMessage.setImageResource(R.drawable.h_global_tab_nnews_over);
				}
				else{
					if (tabHost.getCurrentTab() != 1)
						imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
					else
						imgMessage.setImageResource(R.drawable.h_global_tab_news_over);
				}
			}

		}
	};

	/**
	 * Set by handleResult from the inputWord extra and emptied when leaving search; both call
	 * buttons dial this value.
	 */
	String phoneNum = null;
	boolean isSearch = false;
	View.OnLongClickListener onlongclick = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			CallPhone callPhone = new CallPhone(ActivityMain.this);
			callPhone.callNumber(phoneNum, 0, true);
			return true;
		}
	};
	
	/**
	 * Arms sendReceiver for exactly one result toast. showSMSDialog sets it before sending, and
	 * every sent broadcast clears it, so the sendSms() thread's own message produces no toast.
	 */
	public boolean showToast = false;
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
			String actionName=intent.getAction();
			// The broadcast's result code carries the send outcome. RESULT_OK gives a success
			// toast, the four listed SmsManager errors give a failure toast, and other codes show
			// nothing.
			int resultCode = this.getResultCode();


			if(actionName.equals("SENT_SMS_ACTION")||actionName.equals("SENT_SMS_CUSTOM_ACTION")){
				if(showToast)
				switch (resultCode) {
				case Activity.RESULT_OK:
					ToastUtil.showToastAtBottom(ActivityMain.this, "短信已发送，5分钟后请试试更新副号");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					ToastUtil.showToastAtBottom(ActivityMain.this, "短信发送失败");
					break;
				}
			}

			showToast = false;
		}
	};



	private DialogFactory sendsmsDialog;
	private void showSMSDialog(){
		// A new factory is created per call so the button listeners dismiss the dialog just shown.
		// The send button arms showToast before sending the fixed message to the fixed number.
		sendsmsDialog = new DialogFactory();
		sendsmsDialog.getDialog(this,
				getString(R.string.sim_promet),getString(R.string.sim_content),getString(R.string.ecop_send),getString(R.string.msg_cancel),

				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sendsmsDialog.dismissDialog();
						showToast = true;
						ContactOperate.sendSms(ActivityMain.this,
								"12583", "GX");
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sendsmsDialog.dismissDialog();
					}
				});
	}


	/**
	 * 主界面
	 */
	public static final String TAB_CALL ="tabCall";
	public static final String TAB_MES ="tabMes";
	public static final String TAB_CON ="tabCon";
	public static final String TAB_NUMBER ="tabNumber";

	/**
	 * Static, so the value is shared by all instances and survives activity recreation within the
	 * process; setTabIcon is its only writer.
	 */
	private static int currentTabIndex = 0;//当前显示哪个页面
	/**
	 * Static tab request from the launch extras or the saved index; setTabSelect reads it.
	 */
	private static int index1 = 0;//跳转页面的索引
	private TabHost tabHost;
	private PreferencesUtil preferencesUtil;
	//标签
	ImageView imgCall,imgMessage,imgContact,imgNumberMgr;
	private TextView imgCall_text,imgMessage_text,imgContact_text,imgNumberMgr_text;
	private LinearLayout imgCall_layout,imgMessage_layout,imgContact_layout,imgNumberMgr_layout,imgContactAfterSearch_layout,imgCallRecordAfterSearch_layout;
	ImageView imgCallRecordAfterSearch,imgCallPhoneAfterSearch,imgContactAfterSearch;
	RelativeLayout linearLayoutGuideOne;
	
	ImageView imageViewGuideOne;
	
	View normalLayout, searchLayout;

	/**
	 * 侦听后退按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true. When the stored version equals the current one, the task moves
		// to the background and the activity stays alive. Otherwise the current version is stored,
		// any open UserGuideActivity is finished, and this activity finishes. Example: the first
		// back after a version change finishes the activity; later backs only background it.
		boolean consumed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isback = true;
			String nowversion = BackHomeEvent.getInstance()
					.getNowVersion(getApplicationContext());
			// A null current version is compared as "", so the comparison cannot fail on that
			// side.
			if(nowversion==null){
				nowversion="";
			}
			String version = BackHomeEvent.getInstance().getXMLVersion(
					getApplicationContext());
			int i = nowversion.compareTo(version);
			Log.e("star", "=====主界面--"+i);			
			if(i==0) //如果版本号相同直接退出
			{
				moveTaskToBack(true);
			
			}else{//否则保存当前版本号并退出
				BackHomeEvent.getInstance().saveXMLVersion(getApplicationContext(), nowversion);
				try {
				  if (UserGuideActivity.instance != null && !UserGuideActivity.instance.isFinishing()) {
		                UserGuideActivity.instance.finish();
		            }					
				} catch (Exception e) {
					e.printStackTrace();
				}

				finish();
			}
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in onCreate, then runs the same version comparison
		// as back. It stores the current version when the versions differ.
		if (searchResultReceiver != null)
			unregisterReceiver(searchResultReceiver);
		if (sendReceiver!=null)
			unregisterReceiver(sendReceiver);
		
		String nowversion = BackHomeEvent.getInstance()
				.getNowVersion(getApplicationContext());
		if(nowversion==null){
			nowversion="";
		}
		String version = BackHomeEvent.getInstance().getXMLVersion(
				getApplicationContext());
		int result = nowversion.compareTo(version);
		
		if(result==0) //如果版本号相同直接退出
		{
			moveTaskToBack(true);
		
		}else{//否则保存当前版本号
			BackHomeEvent.getInstance().saveXMLVersion(getApplicationContext(), nowversion);
		}
	}





	private boolean isback =false;
	int count = 0;



	
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles intents delivered to an existing instance. A notification extra, or index 1,
		// opens the messages tab; other indexes are ignored here. setIntent is not called, so
		// getIntent() still returns the first intent.
		if(intent!=null)
		{	
			boolean isFromNotification = intent.getBooleanExtra("isFromNotification", false);
			
			if(isFromNotification)
			{
				setTabIcon(1);
				tabHost.setCurrentTabByTag(TAB_MES);
			}else{
				int index= intent.getIntExtra("index",-1);
				if(index==1){
					setTabIcon(1);
					tabHost.setCurrentTabByTag(TAB_MES);
				}
			}
		}
		
	}
	/**
	 * 设置已阅读短信
	 */
	public void updateSmsRead(){
		// Marks every SMS row with read = 0 in the system SMS provider as read in one update, with
		// no selection arguments.
		ContentValues cv = new ContentValues();
		cv.put("read", 1);
		StringBuffer selection = new StringBuffer();
		selection.append(" read = 0 ");
		getContentResolver().update(Uri.parse("content://sms/"), cv,
				" " + selection.toString(), null);
	}
	boolean isCreate = false;
	/**
	 * 60 000 ms.
	 */
	final private int OUT_TIME = 1000 * 60; // 60秒超时限制
	private Timer timers; // 超时处理

	/**
	 * Called at the start of every hander message, so the timeout task cannot fire after a real
	 * result has arrived.
	 */
	private void closeTimer() {
		if (timers != null)
			timers.cancel();
	}	

	public void updateViceNumber() {
		// Runs only when NetUtil reports a network. It schedules message 6 on hander after
		// OUT_TIME and starts UpdateViceInfo only while its static isFinish flag is set. The Timer
		// thread only posts a message, so the dialog is built on the UI thread.
		if(NetUtil.checkNetStatus(this))
		{
			timers = new Timer();
			timers.schedule(new TimerTask() {// 开启超时处理
				public void run() {
					hander.sendEmptyMessage(6);
				}
			}, OUT_TIME);			
			UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(this,hander);
			if(UpdateViceInfo.isFinish)
				updateViceInfo.execute();
		}
	}

	/**
	 * Created with the activity so that ShowToastTask, hander and clickListener can use it before
	 * any update runs. Several hander cases replace it with a fresh factory, and clickListener
	 * dismisses whichever one is current.
	 */
	private DialogFactory updateDialog = new DialogFactory();
	/**
	 * Receives the result codes from UpdateViceInfo and the timeout code 6 from the timer. It
	 * cancels the timer first, then shows a dialog or toast per code; unknown codes only cancel
	 * the timer. Code 1 also broadcasts ACTION_UPDATE_VICE.
	 */
	Handler hander = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeTimer();
			int resCode = msg.what; 
			Intent intent = null;
			switch (resCode) {
			case 0: // 未成功
				updateDialog = new DialogFactory();
				updateDialog.getSingerButtonDialog(ActivityMain.this, "提示",
						getResources().getString(R.string.update_vice_fail),
						"我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateDialog.dismissDialog();
							}
						});
				break;
			case 1:
				String content1 = getString(R.string.login_first_update_fail);
				updateDialog.getSingerButtonDialog(ActivityMain.this, "提示",
						content1, "我知道了", clickListener);
				intent = new Intent();
				intent.setAction("ACTION_UPDATE_VICE");
				ActivityMain.this.sendBroadcast(intent);
				break;
			case 2:
				updateDialog = new DialogFactory();
				updateDialog.getSingerButtonDialog(ActivityMain.this, "提示",
						"网络连接失败，请检查网络连接后重试.", "我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (updateDialog != null)
									updateDialog.dismissDialog();
							}
						});
				break;
			case 3:
				ToastUtil.showToastAtBottom(ActivityMain.this, "您的副号信息已经是最新的了.");
				break;
			case 4:
				updateDialog = new DialogFactory();
				updateDialog.getSingerButtonDialog(ActivityMain.this, "提示",
						"您没有开通一卡多号，请申请副号后再试.", "我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateDialog.dismissDialog();
							}
						});
				break;
			case 6:
				String notice = "更新副号信息超时!";
				updateDialog = new DialogFactory();
				updateDialog.getSingerButtonDialog(ActivityMain.this, "提示",
						notice, "我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateDialog.dismissDialog();
							}
						});
				break;
			}
		}
	};
	
	@Override
	protected void onResume() { 
		super.onResume(); 
		// The isChange flag is false while the activity is visible and is set to true in onStop.
		ContactObserver.isChange = false;
		// The contacts matrix cursor is loaded only when it is still null, so later resumes reuse
		// the cached data.
		if(ContactInfoProvider.contactsTableMatrixCursor == null){
			ContactInfoProvider CIP = new ContactInfoProvider();
			CIP.queryAllInContactsTable(this);
		}
		//umeng页面流程统计
		MobclickAgent.onResume(this);
	} 
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause call pairs with the resume call in onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		ContactObserver.isChange = true;
		super.onStop();
	}
	/**
	 * Repaints the bottom bar for a move to tab index, then records index as currentTabIndex. The
	 * message icon is always recomputed from ActivityMessageList.threadUnReadMap: the tip icon
	 * when unread threads exist. Example, moving from 3 to 2: contacts is highlighted, the message
	 * icon is refreshed, number manager is dimmed, and currentTabIndex becomes 2.
	 */
	private void setTabIcon(int index){
		System.out.println(index1+"==a=="+currentTabIndex);
		// Index 3 highlights number manager before the comparison, so it is also highlighted when
		// 3 is already current.
		if(index==3)
		{
			imgNumberMgr.setImageResource(R.drawable.h_global_tab_hx_over);
			imgNumberMgr_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
		}
		
		if(currentTabIndex!=index){
			switch (index) {
			case 0:
				if(isShowKeyBox){
					imgCall.setImageResource(R.drawable.h_global_tab_padfold_over);
					imgCall_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
				}else{
					imgCall.setImageResource(R.drawable.h_global_tab_padunfold_over);
					imgCall_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
				}
					
				if(ActivityMessageList.threadUnReadMap.size()>0){
					imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}else
				{
					imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}
				break;
			case 1:
				if(ActivityMessageList.threadUnReadMap.size()>0){
					imgMessage.setImageResource(R.drawable.h_global_tab_nnews_over);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
				}else{
					imgMessage.setImageResource(R.drawable.h_global_tab_news_over);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
				}
					
				
				break;
			case 2:
				imgContact.setImageResource(R.drawable.h_global_tab_linkman_over);
				imgContact_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
				if(ActivityMessageList.threadUnReadMap.size()>0){
					imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}else{
					imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}
				break;
			case 3:

				if(ActivityMessageList.threadUnReadMap.size()>0){
					imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}else
				{
					imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}
				break;
			
			}
			
			// The second switch dims the previously current tab. It must run before
			// currentTabIndex is overwritten below.
			switch (currentTabIndex) {
			case 0:
				if(isShowKeyBox){
					imgCall.setImageResource(R.drawable.h_global_tab_padfold_normal);
					imgCall_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}else{
					imgCall.setImageResource(R.drawable.h_global_tab_padfold_normal);
					imgCall_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}
				break;
			case 1:
				if(ActivityMessageList.threadUnReadMap.size()>0){
					imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}else{
					imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
					imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				}
				break;
			case 2:
				imgContact.setImageResource(R.drawable.h_global_tab_linkman_normal);
				imgContact_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				break;
			case 3:
				
				imgNumberMgr.setImageResource(R.drawable.h_global_tab_hx_normal);
				imgNumberMgr_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
				break;
			
			}
			
			
			currentTabIndex = index;
		}else{
			if(index == 0){
				imgCall.setImageResource(R.drawable.h_global_tab_padfold_over);
				imgCall_text.setTextColor(getResources().getColor(R.color.buttom_daohang_color));
			}
			if(ActivityMessageList.threadUnReadMap.size()>0){
				imgMessage.setImageResource(R.drawable.h_global_tab_news_tip);
				imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
			}else{
				imgMessage.setImageResource(R.drawable.h_global_tab_news_normal);
				imgMessage_text.setTextColor(getResources().getColor(R.color.buttom_daohang_unChecked_color));
			}
		}
		System.out.println(index1+"==b=="+currentTabIndex);
	}
	/**
	 * Shared dismiss action for updateDialog. It acts on whatever factory the field holds when the
	 * button is pressed.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(updateDialog != null){
				updateDialog.dismissDialog();
			}
		}
		
	};
	
	
	private void checkMainNumber(final String oldMainNumber){
		// Reads the stored main number on a new thread. When none is stored, it asks
		// Common.getPhone to report through callbackHandler.
		new Thread(){
			public void run() {
				String masternumber = SettingUtil.getMainNumber(ActivityMain.this);
				if(masternumber!=null && !masternumber.equals("")){
					masternumber.equals(oldMainNumber);
				}else{
					GetPhoneNumber();
				}
			};
		}.start();

	}
	
	private String oldMainNumber = "";
	private void sendSms(){
		// Sends the fixed message on a background thread, then clears the stored old main number.
		// Exceptions are printed instead of being thrown.
		new Thread(){
			public void run() {
				try{
					Log.e("ActivityMain", "主号变化了，发送短信GX到12583");
					com.dorvonor.numberportable.util.ContactOperate.sendSms(ActivityMain.this,"12583", "GX");
					SettingUtil.saveOldMainNumber(ActivityMain.this, "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	Handler callbackHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// -2 means the phone number could not be obtained, so the number-check screen is
			// opened. For 0, msg.obj holds the number, and the SMS is sent only when the number
			// neither equals nor contains oldMainNumber.
			switch (msg.what) {
			case -2:
				//获取手机号失败
				Debug.e("ActivityMain", "获取手机号码失败");
				Intent intent = new Intent(ActivityMain.this,ActivityCheckPhoneNumber.class);
				startActivity(intent);
				break;
			case 0:
				String phone = msg.obj.toString();
				
				if(!oldMainNumber.equals(phone))
				{
					if(!phone.contains(oldMainNumber)){
						sendSms();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void GetPhoneNumber(){
		Common.getPhone(this, callbackHandler);
	}
	class InputCodeTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress value 0 shows the input dialog's tips. Any other value dismisses the dialog
			// and starts updateViceNumber.
			if (!isCancelled()){
					if (values[0] == 0) {
						InputDialog.setTipsVisible();
					} else {
						if (InputDialog != null)
							InputDialog.dismiss();

						//更新副号
						ActivityMain.this.updateViceNumber();
					}
				super.onProgressUpdate(values);
			
			}
		}
	}
	int i = 0;
	Handler smsCodeHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what == 1 is handled: the input dialog is dismissed and the code string in
			// msg.obj is passed to a new InputCodeTask.
			switch(msg.what){
			case 1:
				if(InputDialog != null) {
					InputDialog.dismiss();
				}
				String codeString = (String) msg.obj;

				InputCodeTask task = new InputCodeTask();
				task.execute(codeString);

				break;
			}
		}
	};
}
