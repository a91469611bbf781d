/*
 * Shows up to three candidate secondary numbers, lets the user pick one and apply for it, and
 * offers an SMS to 12583 as a second route. onCreate builds the views, then initData calls
 * applyVice, which reuses a list cached through GuideProvider if it was saved under ten minutes
 * ago and otherwise asks GlobalDHTSDK for a number pool on a worker thread. The worker threads
 * touch no views; they post Messages to phoneHandler, bindNumberHandler or dingyueHandler, which
 * run on the main thread and choose a dialog or panel from the result code. A shown list is
 * timestamped and guarded by a ten-minute CountDownTimer, and its state (mTime, mIntervalTime,
 * showDialog and the IsFinish preference) decides whether expiry prompts the user or refetches
 * quietly. The from extra is read by most handlers to pick analytics events and where to go when
 * the screen closes.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphonePool;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.Adapter.LvAdapter;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.ecop.ECOPTools;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.util.UtilDate;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.ListViewRun;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * Implements OnItemClickListener so that taps on LV_number rows reach onItemClick, which records
 * the chosen number and updates the adapter's radio state.
 */
public class ActivityFreeExperience extends Activity implements OnItemClickListener{
	private LvAdapter lvAdapter;
	ImageButton BTN_goBack=null;
	ListViewRun LV_number=null;
	Button BTN_tryMore=null;
	Button BTN_bySMS=null;
	Button BTN_tryMore1=null;
	Button BTN_bySMS1=null;
	RelativeLayout Layout_NoNumber=null;
	TextView tv_no_vicenumber;
	private ScrollView mScr=null;
	private LinearLayout layout_more;
	boolean isFree=false;
	/**
	 * Origin tag from the "from" extra, compared with "login", "apply" and "yaoyiyao" to pick
	 * navigation targets and analytics event ids. It starts empty, so when there are no extras the
	 * comparisons fall to their default branches.
	 */
	String from = "";
	private DialogGuide loadingDialog = null;
	private DialogFactory dialogConfig = null;
	/**
	 * Prefix of the SMS body sent by sendSMSBinding, which appends the target number to it. Both
	 * branches in onCreate set the same value.
	 */
	private String SMSCommand="";
	/**
	 * Number that sendSms appends after SMSCommand.
	 */
	private String bindingNUMBER="";
	private int requestResult=0;
	/**
	 * what values for dingyueHandler; userSubscription's worker thread sends one of them for each
	 * outcome it reports.
	 */
	public final int DINGYUE_SUCCESS = 0;
	public final int DINGYUE_FAIL = 1;
	private Button mConfirmApply;
	private RelativeLayout host_city;  
	private RelativeLayout host_city_layout;
	private RelativeLayout host_city1;
	private TextView mCheckTime;
	private CountDownTimer mCountDownTimer;
	private SharedPreferences mPreferences;
	/**
	 * Candidate numbers: first from the "number" extra, later replaced by the comma-split cache in
	 * applyVice; gotoChoose fills its own local array instead.
	 */
	private String[] number;
	private TextView tv_no_detail;
	private RelativeLayout layout_no_other;
	private TextView mLocationName;
	private SharedPreferences.Editor mEditor;
	private boolean mIsDesTroy;
	private Button btn_contactGroup;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may touch views. Both outcomes end in gotoMain, so after the toast the screen closes either
	 * way.
	 */
	public Handler dingyueHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShow()){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case DINGYUE_SUCCESS:
				ToastUtil.showToastAtBottom(ActivityFreeExperience.this, "订阅成功");
				gotoMain();
				break;
			case DINGYUE_FAIL:
				ToastUtil.showToastAtBottom(ActivityFreeExperience.this, "订阅失败");
				gotoMain();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// window feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_free_experience);
		// Must run before anything below, because it looks up every view and creates loadingDialog
		// and dialogConfig, which later calls use without a null check.
		findViews();
		showMiddleNumber(true);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			from = bundle.getString("from");
			Log.i("qwer", "from"+from);
			number=bundle.getStringArray("number");
		}
		
		// A non-empty first entry in the passed array selects the apply-button label. Otherwise
		// three one-space placeholders are stored, the show-free setting is cleared and the
		// free-title label is used.
		if (number!=null && !number[0].equals("")) {
			isFree=false;
			SMSCommand="KTYKDH";
			btn_contactGroup.setText(getString(R.string.tv_apply));
		}else{
			number=new String[]{" "," "," "};
			isFree=true;
			SMSCommand="KTYKDH";
			SettingUtil.saveShowFree(this, false);
			btn_contactGroup.setText(getString(R.string.free_title));
		}
		// Runs after the mode is chosen, because initData may start the pool request at once.
		initData();
		PushAgent.getInstance(this).onAppStart(); //Push推送统计接口
	}
	
	private void initData(){
		// Private preference file for this screen, holding the "IsFinish" timer flag and the last
		// "locationName". The editor is kept so that each write can commit right away.
		mPreferences = getSharedPreferences("ActivityFreeExperience", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		lvAdapter = new LvAdapter(this);
		LV_number.setAdapter(lvAdapter);
		LV_number.setOnItemClickListener(this);
		Log.e("xiatao", "initData");
		// With no network it only shows a dialog offering the settings screen or cancel; no
		// request is made, and the user can retry with the try-more buttons.
		if(!NetUtil.checkNetStatus(this)){
			dialogConfig = new DialogFactory();
			dialogConfig.getTwoButtonDialog(this, 
					getResources().getString(R.string.net_title), 
					getResources().getString(R.string.net_content), 
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							NetUtil.goToNetSetting(ActivityFreeExperience.this);
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
		}else{
			applyVice();
		}
	}

	/**
	 * Loads the candidate list: a fresh cached list is shown at once, otherwise the server pool is
	 * requested. City rows stay hidden until a list is ready.
	 */
	private void applyVice(){
		host_city_layout.setVisibility(View.GONE);
		host_city1.setVisibility(View.GONE);
		if(loadingDialog != null && loadingDialog.isShow()){
			loadingDialog.dismiss();
		}
		// loadingDialog is created in findViews, so it exists here; any loading dialog still
		// showing was dismissed just above.
		loadingDialog.showFreeLoading(getWindowManager(), "正在获取副号...");
		
		// Non-null only when a list was saved less than ten full minutes ago. As a side effect it
		// also starts the countdown for the remaining time.
		String info = getFreeViceNumber();
		if (info != null) {
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			// The cache stores numbers joined by commas, so "a,b,c" becomes three entries here.
			number= info.split(",");
			Log.e("test", "number=="+number.length);
			for (int i = 0; i < number.length; i++) {
				Log.e("test", number[i]);
			}
			
			
			showMiddleNumber(true);
			host_city_layout.setVisibility(View.VISIBLE);
			host_city1.setVisibility(View.VISIBLE);
			ECOPTools.setChooseAbleViceNumber(this, number);
			lvAdapter.setmLNumber(number);
			lvAdapter.notifyDataSetChanged();
		}else{
			// No usable cache: ask the server, but only when an auth code is stored.
			final String authCode = SettingUtil.getAuthCode(this);
			if(authCode != null){
				new Thread(){
					public void run(){
						RespSubphonePool pool = null;
						Log.e("123456","from:"+from);
						//从摇一摇跳转过来
						if(from.equals("yaoyiyao")){
							Log.e("xiatao","外地副号池");
							pool = GlobalDHTSDK.subphonePool(authCode,"1");
						//从申请副号跳转过来
						}else{
							pool = GlobalDHTSDK.subphonePool(authCode, "0");
						}
						Log.e("xiatao","++++"+pool);
						// The network call runs off the main thread; the result goes to
						// phoneHandler as what 0 with locationName, content, code and list in a
						// Bundle, or as an empty what 1 when the SDK returns null.
						if(pool!=null){
							Message msg = new Message();
							msg.what = 0;
							Bundle data = new Bundle();
							Log.e("xiatao","pool.getLocationname():"+pool.getLocationname());
							data.putString("locationName", pool.getLocationname());
							data.putString("content",pool.result.msg);
							data.putString("code", pool.result.id);
							data.putStringArrayList("list", pool.poollist);
							msg.setData(data);
							phoneHandler.sendMessage(msg);
						}else{
							phoneHandler.sendEmptyMessage(1);
						}
					}
				}.start();
			}else{
				// Without an auth code, SubPhoneTool is asked for one and given phoneHandler. That
				// handler's 1001 case reads an auth code from msg.obj and repeats the pool
				// request.
				SubPhoneTool tool = new SubPhoneTool(this,phoneHandler);
				tool.getAuthCode();
			}
		}
	}

	/**
	 * Main-thread handler for pool results. what 0 carries a Bundle routed by result code, 1 means
	 * a null response and opens the SMS dialog, 1001 carries an auth code in obj for a retry, and
	 * 1002 and 1003 show the no-number panel with fixed text.
	 */
	public Handler phoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null&&loadingDialog.isShow()){
				loadingDialog.dismiss();
			}
			switch(msg.what){
			case 0:
				String locationName = msg.getData().getString("locationName");
				final String detail = msg.getData().getString("content");
				String code = msg.getData().getString("code");
				Log.e("qwer", " code:   "+code);
				CommonOpretion common = CommonOpretion.getInstance();
				// Resets to the list view first; the branches below switch to a no-number panel
				// when needed.
				layout_no_other.setVisibility(View.GONE);
				Layout_NoNumber.setVisibility(View.GONE);
				LV_number.setVisibility(View.VISIBLE);
				// "0000" fills the list through gotoChoose, which also saves it and starts the
				// timer. The location name is stored so that getFreeViceNumber can show it again
				// when the cache is reused within ten minutes.
				if(code.equals("0000")){
					ArrayList<String> link = msg.getData().getStringArrayList("list");
					gotoChoose(link);
					mEditor.putString("locationName", locationName);
					mEditor.commit();
					mLocationName.setText(locationName);
				}else if(code.equals("1020")){
					// Its only button finishes the screen without opening the main screen.
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"申请失败", 
							detail, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
				}else if(code.equals("1023")){
					// This analytics event is sent only when the user came from "yaoyiyao".
					if(!TextUtils.isEmpty(from)&&from.equals("yaoyiyao")){
						BuriedPoint.getInstance();
						BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100413");
						MobclickAgent.onEvent(ActivityFreeExperience.this, "100413");
					}
					// onDismissGotoMain is passed too, so closing the dialog in any way, not only
					// by its button, leads to gotoMain.
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							detail, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									gotoMain();
								}
							},
							onDismissGotoMain);
				}else if(code.equals("1002")){
					// Opens NoFuhao but leaves this screen on the stack.
					Log.e("xiatao", "yaoyiyao111");
					startActivity(new Intent(ActivityFreeExperience.this, NoFuhao.class));
				}else if(code.equals("1001") || code.equals("1004") || code.equals("1005") || code.equals("1002")){
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							detail, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									gotoMain();
								}
							},
							onDismissGotoMain);
				}else if(code.equals("1003")){
					//摇一摇没有外地副号
					BuriedPoint.getInstance();
					// Unlike the 1002 branch, this one finishes the screen before opening NoFuhao.
					BuriedPoint.goToMaidian(ActivityFreeExperience.this,"100408");
					MobclickAgent.onEvent( ActivityFreeExperience.this,"100408");
					Log.e("xiatao","yaoyiyao22222222");
					finish();
					startActivity(new Intent(ActivityFreeExperience.this, NoFuhao.class));
					layout_no_other.setVisibility(View.VISIBLE);
					Layout_NoNumber.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_detail.setText(detail);
				}else if(common.checkKey(code)){
					// For codes that CommonOpretion.checkKey accepts, the server text is shown in
					// the no-number panel in place of the list.
					Layout_NoNumber.setVisibility(View.VISIBLE);
					layout_no_other.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_vicenumber.setText(detail);
				}else if(code.equals("9004")||code.equals("9003")){
					Layout_NoNumber.setVisibility(View.VISIBLE);
					layout_no_other.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_vicenumber.setText(detail);
					// Besides showing the panel, it asks for a new auth code using a plain new
					// Handler(), not phoneHandler, so messages posted to it are not acted on by
					// this activity's code.
					SubPhoneTool tool = new SubPhoneTool(ActivityFreeExperience.this,new Handler());
					tool.getAuthCode();
				}else{
					Layout_NoNumber.setVisibility(View.VISIBLE);
					layout_no_other.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_vicenumber.setText(detail);
				}
				break;
			case 1:
				showSMSDialog("糟糕，您提交的申请被外星人劫持了。发短信给12583也能办，还不收短信费哦~");
				break;
			case 1001:
				// The auth code arrives as msg.obj; toString turns it into the String passed to
				// the SDK.
				final String authCode = msg.obj.toString();
				new Thread(){
					public void run(){
						final RespSubphonePool pool = GlobalDHTSDK.subphonePool(authCode, "0");
						// showMyNumber changes views and shows dialogs, so the worker thread hands
						// it back to the main thread with runOnUiThread.
						runOnUiThread(new Runnable(){
							public void run(){
								showMyNumber(pool);
							}
						});
					}
				}.start();
				break;
			case 1002:
				Layout_NoNumber.setVisibility(View.VISIBLE);
				layout_no_other.setVisibility(View.GONE);
				LV_number.setVisibility(View.GONE);
				tv_no_vicenumber.setText("糟糕，您提交的申请被外星人劫持了。发短信给12583也能办，还不收短信费哦~");
				break;
			case 1003:
				Layout_NoNumber.setVisibility(View.VISIBLE);
				layout_no_other.setVisibility(View.GONE);
				LV_number.setVisibility(View.GONE);
				tv_no_vicenumber.setText("糟糕，您提交的申请被外星人劫持了。发短信给12583也能办，还不收短信费哦~");
				break;
			}
		}
	};
	
	/**
	 * Countdown length in milliseconds, 600000 (ten minutes) by default; countDownTimer shortens
	 * it by mIntervalTime.
	 */
	private long mTime = 10*60*1000;
	private boolean isTimerFinish = false;
	private boolean showDialog = true;
	/**
	 * Milliseconds since the cached list was saved, as set by getFreeViceNumber; -1 means not yet
	 * measured, and then countDownTimer keeps mTime as it is.
	 */
	private long mIntervalTime = -1;
	/**
	 * Main-thread handling of a pool fetched after an auth-code retry. "0000" fills the list.
	 * 1001, 1002, 1004 and 1005 show a dialog whose button calls finishAndForward and whose cancel
	 * runs dialogCancleListener. 1003 opens NoFuhao. checkKey codes show a plain dialog. 9004 and
	 * 9003 fetch a new auth code through phoneHandler, which loops back here. A null pool shows a
	 * server error dialog.
	 */
	private void showMyNumber(RespSubphonePool Pool){
		if(Pool != null){
			
			String resultId = Pool.result.id;
			Log.i("xiatao", resultId);
			String retMsg = Pool.getResult().msg;
			CommonOpretion common = CommonOpretion.getInstance();
			if(resultId.equals("0000")){
				ArrayList<String> link = Pool.poollist;
				gotoChoose(link);
			}else{
				
				if(resultId.equals("1001")){
					dialogConfig.getDialog(this, 
							"提示", 
							retMsg, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									finishAndForward();
								}
							}).setOnCancelListener(dialogCancleListener);
					
				}else if(resultId.equals("1002")){
					dialogConfig.getDialog(this, 
							"提示", 
							retMsg, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									finishAndForward();
								}
							}).setOnCancelListener(dialogCancleListener);
				}else if(resultId.equals("1003")){
					Log.e("xiatao", "yaoyiyao");
					finish();
					startActivity(new Intent(ActivityFreeExperience.this, NoFuhao.class));
				}else if(resultId.equals("1004")){
					dialogConfig.getDialog(this, 
							"提示", 
							retMsg, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									finishAndForward();
								}
							}).setOnCancelListener(dialogCancleListener);
				}else if(resultId.equals("1005")){
					dialogConfig.getDialog(this, 
							"提示", 
							retMsg, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									finishAndForward();
								}
							}).setOnCancelListener(dialogCancleListener);
				}else if(common.checkKey(resultId)){
					dialogConfig.getDialog(this, 
							"提示", 
							retMsg, 
							"我知道了",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				}else if(resultId.equals("9004")||resultId.equals("9003")){
					// Passing phoneHandler means a fresh auth code comes back through case 1001
					// and ends in this method again.
					SubPhoneTool tool = new SubPhoneTool(ActivityFreeExperience.this,phoneHandler);
					tool.getAuthCode();
					
				}
			}
		}else{
			dialogConfig.getDialog(this, 
					"提示", 
					"访问服务器错误，请稍后再试", 
					"我知道了",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
		}
	}
	
	/**
	 * Runs when a dialog is cancelled by back or a touch outside. "login" starts the main screen
	 * plainly, "apply" starts it with CLEAR_TOP, SINGLE_TOP and NEW_TASK so an existing instance
	 * is reused, and every case then finishes this screen.
	 */
	OnCancelListener dialogCancleListener = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(from.equals("login")){
				Intent intent = new Intent(ActivityFreeExperience.this,ActivityMain.class);
				startActivity(intent);
			}else if(from.equals("apply")){
				Intent intent=new Intent();
				intent.setClass(ActivityFreeExperience.this,ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
	    		| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
		}
	};
	
	OnCancelListener cancleListenerForCase2 = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(!from.equals("login")){
				finish();
			}
		}
	};
	
	/**
	 * Leaves after a blocking result: "login" opens the main screen, "apply" finishes the
	 * ActivityApplyVice instance held in its static field so that going back does not land on it,
	 * then this screen finishes.
	 */
	public void finishAndForward(){
		if(from.equals("login")){
			Intent intent = new Intent(ActivityFreeExperience.this,ActivityMain.class);
			startActivity(intent);
		}else if(from.equals("apply")){
			if(ActivityApplyVice.instance != null){
				ActivityApplyVice.instance.finish();
			}
		}
		finish();
	}
	
	/**
	 * 
	 * @method 方法名：userSubscription
	 * @des 功能描述：用户订阅
	 * @return void
	 */
	public void userSubscription() {
		// Offline: the settings button also finishes the screen, and cancel goes to the main
		// screen.
		if (!NetUtil.checkNetStatus(this)) {
			dialogConfig = new DialogFactory();
			dialogConfig.getTwoButtonDialog(this, 
					getResources().getString(R.string.net_title), 
					getResources().getString(R.string.net_content), 
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							NetUtil.goToNetSetting(ActivityFreeExperience.this);
							finish();
						}
					},new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							gotoMain();
						}
					});
		}else{
			if(loadingDialog != null && loadingDialog.isShow()){
				loadingDialog.dismiss();
			}
			
			// A null auth code, a null response and an id other than "0000" all post DINGYUE_FAIL,
			// and only "0000" posts DINGYUE_SUCCESS; dingyueHandler dismisses this loading dialog.
			loadingDialog.showFreeLoading(getWindowManager(), "正在订阅");
			final String authCode = SettingUtil.getAuthCode(this);
			new Thread(){
				public void run() {
					try {
						if (authCode != null) {
							
							RespResult resp = GlobalDHTSDK.userSubscription(authCode);
							if(resp != null){
								Log.e("userSubscription:", resp.id+"+++"+resp.msg);
								if (resp.id.equals("0000")) {
									dingyueHandler.sendEmptyMessage(DINGYUE_SUCCESS);
								} else {
									dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
								}
							}else{
								dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
							}
						}else{
							dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	/**
	 * Copies at most the first three entries of the pool into a fixed array of three. With five
	 * entries the loop stops at index 3; with two, the third slot stays null. The list is then
	 * shown, saved and timed through saveNormalVice.
	 */
	protected void gotoChoose(ArrayList<String> link) {
		String[] number = new String[3];
		for(int i = 0; i < link.size(); i++){
			if(i == 3){
				break;
			}
			number[i] = link.get(i);
			Log.i("xiatao", "number:"+number[i]);
		}
		host_city_layout.setVisibility(View.VISIBLE);
		host_city1.setVisibility(View.VISIBLE);
		lvAdapter.setmLNumber(number);
		lvAdapter.notifyDataSetChanged();
		// Persists the shown numbers with a timestamp and restarts the ten-minute countdown.
		saveNormalVice(number);
	}

	/**
	 * Formats milliseconds as minutes and seconds, the seconds padded to two digits. For 125000
	 * ms, s_nd = 2 and s_million = 5, giving 2' : 05"; 600000 gives 10' : 00". Zero or negative
	 * input returns 0':00".
	 */
	public static String getTimeFromInt(long l){
		String  text;
		String stringNub;
		if(l<=0){
			text="0':00\"";
		}else{
			int s_nd;
			s_nd=(int)(l/1000/60);
			int s_million=(int)(l/1000%60);
			stringNub = String.valueOf(s_nd); 
			text=(stringNub+"'");
			String seconds;
			if(s_million>=10){
				seconds = (String.valueOf(s_million)+"\"");
			}else{
				seconds = ("0"+String.valueOf(s_million)+"\"");
			}
			
			text = text + " : " + seconds;
		}
		return text;
	}
	
	/**
	 * Persists whether the last countdown reached its end; it is committed at once so the value
	 * survives a restart of the screen.
	 */
	private void addFinishValue(boolean isFinish){
		mEditor.putBoolean("IsFinish", isFinish);
		mEditor.commit();
	}
	
	/**
	 * Defaults to false when the flag was never written.
	 */
	private boolean getFinishValue(){
		return mPreferences.getBoolean("IsFinish", false);
	}
	
	/**
	 * Builds the countdown but does not start it; callers call start() on mCountDownTimer. Any
	 * earlier timer is cancelled first so only one ticks. When mIntervalTime is known, the
	 * remaining time is derived from it: 180000 ms elapsed gives mTime = 600000 - 180000 = 420000,
	 * seven minutes. Ticks come every 1000 ms.
	 */
	private CountDownTimer countDownTimer(){
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		isTimerFinish = false;
		// Marks the new countdown as unfinished in the preferences before it runs.
		addFinishValue(isTimerFinish);
		if(mIntervalTime != -1){
			mTime = (10*60*1000) - mIntervalTime;
		}
		mCountDownTimer = new CountDownTimer(mTime,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mCheckTime.setText(getTimeFromInt(millisUntilFinished));
			}
			
			@Override
			public void onFinish() {
				// Disables the label and stores IsFinish true, so the next getFreeViceNumber sets
				// mIntervalTime to 0 instead of the real elapsed time.
				mCheckTime.setText("0:00");
				mCheckTime.setEnabled(false);
				addFinishValue(true);
				// With showDialog false the expired list is replaced quietly: selection cleared,
				// timer values reset to a full ten minutes, and applyVice called, which finds no
				// fresh cache and asks the server.
				if(!showDialog){
					lvAdapter.setSelectItem(-1);
					mTime = 10*60*1000;
					mIntervalTime = 0;
					applyVice();
				}else{
					dialogConfig.getDialog(ActivityFreeExperience.this,"号码已过期",
							"当前号码已过期，请您申请一组新号码",
							"申请新号码",
							"关闭", 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									// Clears the cached list so applyVice cannot reuse it and
									// fetches a new set.
									GuideProvider.saveNormalViceInfo(ActivityFreeExperience.this,"");
									lvAdapter.setSelectItem(-1);
									mTime = 10*60*1000;
									mIntervalTime = 0;
									applyVice();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Closing cancels the timer and opens ActivityNumberManager
									// without finishing this screen.
									if(mCountDownTimer != null){
										mCountDownTimer.cancel();
									}
									dialogConfig.dismissDialog();
									startActivity(new Intent(ActivityFreeExperience.this,ActivityNumberManager.class));
								}
							});
				}
			}
		};
		return mCountDownTimer;
	}
	
	/**
	 * Joins with a leading comma, then removes the first one: ["a","b","c"] gives ",a,b,c" and
	 * then "a,b,c". It is saved as "<now>;a,b,c", which getFreeViceNumber splits on ";" and
	 * expects to yield exactly two parts.
	 */
	protected void saveNormalVice(String[] number) {
		StringBuffer numbers = new StringBuffer("");
		for (String Number : number) {
			numbers.append("," + Number);
		}
		String vice = numbers.toString().replaceFirst(",", "");
		// getFreeViceNumber treats the difference between two such values as milliseconds.
		long now = UtilDate.getCurrentDate();
		GuideProvider.saveNormalViceInfo(this, now + ";" + vice);
		countDownTimer();
		mCountDownTimer.start();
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
	 * onStart runs after onCreate, so mIntervalTime here is what getFreeViceNumber measured. At
	 * ten minutes or more, for example 720000 ms, expiry refetches without asking.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(mIntervalTime>=10*60*1000){
			showDialog = false;
		}
		Log.i("INFO", "onStart---mIntervalTime==" + mIntervalTime + "--showDlalog==" + showDialog);
	}
	
	/**
	 * Returns the cached comma-joined numbers only when the entry has the "time;numbers" form and
	 * fewer than ten whole minutes have passed. Saved 180000 ms ago with IsFinish false:
	 * mIntervalTime = 180000, time = 3, the timer starts at 420000 ms and the numbers are
	 * returned. Integer division means 9 minutes 59 seconds still counts as 9. Empty, malformed or
	 * older entries return null.
	 */
	protected String getFreeViceNumber() {
		String info = GuideProvider.getNormalViceInfo(this);
		if (info != null && !info.equals("")) {
			String[] strs = info.split(";");
			if (strs.length == 2) {
				long now = UtilDate.getCurrentDate();
				// A prefix that is not a number makes Long.parseLong throw NumberFormatException.
				long saveTime = Long.parseLong(strs[0]);
				// After a countdown has finished, the elapsed time is taken as zero, so the next
				// timer runs the full ten minutes.
				if(getFinishValue()){
					mIntervalTime = 0;
				}else{
					mIntervalTime = now - saveTime;
				}
				long time = (now - saveTime) / 1000 / 60;
				Log.e("getFreeViceNumber", "now:" + now + "   savetime:"
						+ saveTime);
				if (time < 10) {
					Log.e("getFreeViceNumber", "numbers:" + strs[1]);
					countDownTimer();
					mCountDownTimer.start();
					// Shows the location name that phoneHandler stored when this list was fetched.
					String locationName = mPreferences.getString("locationName", "");
					mLocationName.setText(locationName);
					return strs[1];
				} else {
					return null;
				}
			} else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the countdown so that onTick and onFinish do not run against the destroyed
		// screen's views and dialogs.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Same comma join as saveNormalVice, stored through saveFreeViceInfo, and no timer is started.
	 */
	protected void saveFreeVice(String[] number) {
		StringBuffer numbers = new StringBuffer("");
		for (String Number : number) {
			numbers.append("," + Number);
		}
		String vice = numbers.toString().replaceFirst(",", "");
		long now = UtilDate.getCurrentDate();
		GuideProvider.saveFreeViceInfo(this, now + ";" + vice);
	}
	/**
	 * Shows the "other" panel with retMsg in place of the list; isMoreTry decides whether
	 * layout_more is visible.
	 */
	private void showNoViceView(String retMsg, boolean isMoreTry) {
		LV_number.setVisibility(View.GONE);
		Layout_NoNumber.setVisibility(View.GONE);
		layout_no_other.setVisibility(View.VISIBLE);
		tv_no_detail.setText(retMsg);
		if(isMoreTry){
			layout_more.setVisibility(View.VISIBLE);
		}else{
			layout_more.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * @method 方法名：showSMSDialog
	 * @des 功能描述：发短信
	 * @param retMsg
	 * void
	 */
	private void showSMSDialog(String retMsg){
		// Send dismisses the dialog and sends the SMS, cancel goes to the main screen, and a back
		// or outside cancel runs dialogCancleListener.
		dialogConfig.getDialog(this, "提示", 
				retMsg, 
				"发送", 
				"取消", 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						sendSms();
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						gotoMain();
					}
				}).setOnCancelListener(dialogCancleListener);
	}
	
	/**
	 * Sends SMSCommand followed by bindingNUMBER.
	 */
	private void sendSms() {
		sendSMSBinding(bindingNUMBER);
	}
	
	/**
	 * 
	 * @method 方法名：sendSMSBinding
	 * @des 功能描述：发送短信办理业务
	 * @param number
	 * void
	 */
	private void sendSMSBinding(String number){
		loadingDialog.showFreeLoading(getWindowManager(), "正在为您发送短信...");
		// If ContactOperate.sendSms reports failure, the loading dialog is closed, a toast is
		// shown and nothing else happens.
		if (!ContactOperate.sendSms(this,"12583", SMSCommand + number)) {
			loadingDialog.dismiss();
			Toast.makeText(this, "发送短信失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The shared DialogFactory is cleared before it is reused for the confirmation below.
		if(dialogConfig!=null){
			dialogConfig.dismissDialog();
		}
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		String str = "已为您发送办理短信到12583，请根据短信提示进行操作。";
		dialogConfig.getDialog(ActivityFreeExperience.this, 
				"温馨提示", 
				str, 
				"我知道了", 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						// For "apply", the ActivityApplyVice instance is also finished; then this
						// screen finishes and ContactOperate.ECOPToSMS is called with the origin
						// tag.
						if(from.equals("apply") && ActivityApplyVice.instance != null){
							ActivityApplyVice.instance.finish();
						}
						finish();
						ContactOperate.ECOPToSMS(ActivityFreeExperience.this,from);
					}
				}).setOnCancelListener(dialogCancleListener);
	}
	
	/**
	 * 
	 * @method 方法名：bindingNumber
	 * @des 功能描述：绑定副号
	 * @param number
	 * @param smsCode
	 * void
	 */
	public void bindingNumber(final String number, String smsCode){
		ECOPTools.ECOPcounts=0;
		if(!NetUtil.checkNetStatus(this)){
			dialogConfig = new DialogFactory();
			dialogConfig.getTwoButtonDialog(this, 
					getResources().getString(R.string.net_title), 
					getResources().getString(R.string.net_content), 
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							NetUtil.goToNetSetting(ActivityFreeExperience.this);
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
		}else{
			String text="正在申请虚拟副号...";
			// Stores the number being applied for; bingNumberSucced later reads mPhoneNum, not
			// this field.
			bindNumber = number;
			loadingDialog.showFreeLoading(getWindowManager(), text);
			new Thread(){
				public void run() {
					RespResult result;
					result = GlobalDHTSDK.subphoneVirApply(SettingUtil.getAuthCode(ActivityFreeExperience.this), number);
					if(result != null){
						Log.e("xiatao", "result:"+result.id+"   "+result.msg);
						Message msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("content", result.msg);
						data.putString("code",result.id);
						msg.setData(data);
						bindNumberHandler.sendMessage(msg);
					}else{
						Log.e("xiatao", "else");
						bindNumberHandler.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	private String bindNumber = "";
	/**
	 * Main-thread handler for the apply result; it closes the loading dialog shown by
	 * bindingNumber and shows the list view before branching on the code.
	 */
	private Handler bindNumberHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				String msg = message.getData().getString("content");
				String code = message.getData().getString("code");
				CommonOpretion common = CommonOpretion.getInstance();
				loadingDialog.dismiss();
				Layout_NoNumber.setVisibility(View.GONE);
				layout_no_other.setVisibility(View.GONE);
				LV_number.setVisibility(View.VISIBLE);
				// On any code other than "0000" the host city row is hidden.
				if(!code.equals("0000")){
					host_city_layout.setVisibility(View.GONE);
				}
				if (code.equals("0000")) {
					bingNumberSucced();
					// After a successful apply the countdown is cancelled so its expiry dialog or
					// refetch does not appear.
					if(mCountDownTimer != null){
						mCountDownTimer.cancel();
					}
				} else if (code.equals("1001") || code.equals("1004") || code.equals("1005") || code.equals("1006")) {
					dialogConfig.getDialog(ActivityFreeExperience.this,
					"提示", msg, "我知道了", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							gotoMain();
							finish();
						}
					}).setOnCancelListener(dialogCancleListener);
				} else if (code.equals("1003") || code.equals("1007")) {
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							msg, 
							"我知道了", 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				}else if (code.equals("1008") || code.equals("1009")) {
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							msg, 
							"我知道了", 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				} else if (code.equals("2031") || code.equals("2051")) {
					dialogConfig.getDialog(ActivityFreeExperience.this,
							"提示", msg, "我知道了", new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
					
						
				}else if (code.equals("1002")) {
					// For 1002 the cached list is cleared and a new set is requested, so the user
					// can pick again.
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							msg, 
							"申请新号码", 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									GuideProvider.saveNormalViceInfo(ActivityFreeExperience.this,"");
									applyVice();
								}
							});
				}else if (code.equals("3002")) {
					// onDismissGotoMain is passed as well, so any close of this dialog leads to
					// gotoMain.
					dialogConfig.getDialog(ActivityFreeExperience.this, 
							"提示", 
							msg, 
							"我知道了", 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									gotoMain();
									finish();
								}
							},
							onDismissGotoMain);
				}else if ("0050".equals(code)) {
					dialogConfig.getDialog(ActivityFreeExperience.this,
							"提示", msg, "我知道了", new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									gotoMain();
									finish();
								}
							},
							onDismissGotoMain);
				}else if(common.checkKey(code)){
					Layout_NoNumber.setVisibility(View.VISIBLE);
					layout_no_other.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_vicenumber.setText(msg);
				} else {
					Layout_NoNumber.setVisibility(View.VISIBLE);
					layout_no_other.setVisibility(View.GONE);
					LV_number.setVisibility(View.GONE);
					tv_no_vicenumber.setText(msg);
				}
				break;
			// what 1 is sent when subphoneVirApply returned null: both city rows are hidden and
			// the no-number panel shows fixed text.
			case 1:
				loadingDialog.dismiss();
				host_city_layout.setVisibility(View.GONE);
				host_city1.setVisibility(View.GONE);
				Layout_NoNumber.setVisibility(View.VISIBLE);
				layout_no_other.setVisibility(View.GONE);
				LV_number.setVisibility(View.GONE);
				tv_no_vicenumber.setText("糟糕，您提交的申请被外星人劫持了。发短信给12583也能办，还不收短信费哦~");
				break;
			}
		};
	};
	
	
	/**
	 * 
	 * @method 方法名：bingNumberSucced
	 * @des 功能描述：绑定副号成功后处理结果
	 * void
	 */
	public void bingNumberSucced(){
		GuideProvider.saveNormalViceInfo(this, "");
		Log.e("xiatao", "number:"+mPhoneNum);
		ViceNumberProvider.insertDeailingViceNumber(this, mPhoneNum);
		String txt="申请提交成功，您的副号正在办理中";
		dialogConfig.getTwoButtonDialog(this, 
				"提示", 
				txt, 
				"去看看", 
				"我知道了", 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						gotoLook(mPhoneNum);
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						Intent intent=new Intent();
						intent.setClass(ActivityFreeExperience.this,ActivityMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
					    		| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
		
		// The ACTION_UPDATE_VICE broadcast is sent right away, before the user answers the dialog,
		// so receivers registered for that action learn of the new number at once.
		Intent intent=new Intent();
		intent.setAction("ACTION_UPDATE_VICE");
		sendBroadcast(intent);
	}

	/**
	 * Passed to dialogs whose dismissal, by button or otherwise, should end in gotoMain.
	 */
	OnDismissListener onDismissGotoMain=new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			gotoMain();
		}
	};
	
	OnDismissListener onDismissFinish=new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};
	
	final int START = 1000;
	
	/**
	 * On START it scrolls mScr to the bottom.
	 */
	Handler mCountTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				mScr.fullScroll(View.FOCUS_DOWN);
				break;
			}
		}
	};
	
	/**
	 * On what 0 it scrolls mScr to the bottom.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mScr.fullScroll(View.FOCUS_DOWN);
				break;
			}
		}
	};
	
	/**
	 * Looks up the views and creates loadingDialog and dialogConfig; it must run before any method
	 * that shows a dialog. ListViewRun is given its parent ScrollView and a height cap.
	 */
	private void findViews() {
		mLocationName = (TextView) findViewById(R.id.location_name);
		loadingDialog=new DialogGuide(this);
		dialogConfig=new DialogFactory();
		mCheckTime = (TextView) findViewById(R.id.check_number);
		mConfirmApply = (Button) findViewById(R.id.confirm_apply);
		host_city = (RelativeLayout)findViewById(R.id.host_city);
		host_city_layout = (RelativeLayout) findViewById(R.id.host_city_layout);
		host_city1 = (RelativeLayout) findViewById(R.id.host_city1);
		BTN_goBack=(ImageButton) findViewById(R.id.btn_go_back);
		BTN_tryMore=(Button) findViewById(R.id.btn_more_try);
		BTN_bySMS=(Button) findViewById(R.id.btn_applyBySms);
		tv_no_vicenumber=(TextView) findViewById(R.id.tv_no_vicenumber);
		BTN_tryMore1=(Button) findViewById(R.id.btn_more_try1);
		BTN_bySMS1=(Button) findViewById(R.id.btn_applyBySms1);
		LV_number=(ListViewRun) findViewById(R.id.lv_number);
		Layout_NoNumber=(RelativeLayout) findViewById(R.id.layout_no_vicenumber);
		mScr=(ScrollView) findViewById(R.id.layout_number);
		layout_more=(LinearLayout) findViewById(R.id.layout_more);
		LV_number.setParentScrollView(mScr);
		LV_number.setCacheColorHint(0);
		LV_number.setMaxHeight(700);
		layout_no_other = (RelativeLayout)findViewById(R.id.layout_no_other);
		tv_no_detail = (TextView) findViewById(R.id.tv_no_detail);
		btn_contactGroup = (Button) findViewById(R.id.btn_contactGroup);
		// Confirm button: sends the analytics event for the origin, then scans the list rows for a
		// checked radio button; if several are checked the last one wins. A confirmation dialog
		// appears only when mPhoneNum is non-empty, which may also come from an earlier
		// onItemClick.
		mConfirmApply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(from)&&from.equals("yaoyiyao")){
					BuriedPoint.getInstance();
					BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100410");
					MobclickAgent.onEvent(ActivityFreeExperience.this, "100410");
				}else{
					BuriedPoint.getInstance();
					BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100405");
					MobclickAgent.onEvent(ActivityFreeExperience.this, "100405");
				}
				int j=LV_number.getCount();
				for (int i = 0; i < j; i++) {
					RadioButton rdoBtn=(RadioButton)LV_number.getChildAt(i).findViewById(R.id.radio_btn);
					if(rdoBtn.isChecked()){
						mPhoneNum=(String)lvAdapter.getItem(i);
					}
				}
				Log.e("xiatao", "mphone:"+mPhoneNum);
				if(!TextUtils.isEmpty(mPhoneNum)){
					showConfig(mPhoneNum);
				}
			}
		});
		BTN_goBack.setOnClickListener(freeExperienceClick);
		BTN_tryMore.setOnClickListener(freeExperienceClick);
		BTN_bySMS.setOnClickListener(freeExperienceClick);
		BTN_tryMore1.setOnClickListener(freeExperienceClick);
		BTN_bySMS1.setOnClickListener(freeExperienceClick);
	}

	/**
	 * Stores the number in GlobalData before starting the main screen; this method does not finish
	 * the current screen, the caller decides that.
	 */
	public void gotoLook(String mPhoneNum){
		Intent intent=new Intent();
		intent.setClass(this,ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
        		| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.setShowNumber(mPhoneNum);
		startActivity(intent);
	}
	
	
	/**
	 * Every origin opens ActivityMain and then finishes this screen. "login" starts it plainly,
	 * while "apply" and any other origin add CLEAR_TOP, SINGLE_TOP and NEW_TASK so an existing
	 * main screen is brought forward.
	 */
	public void gotoMain(){
		if(from.equals("login")){
			Intent intent = new Intent(ActivityFreeExperience.this,ActivityMain.class);
			startActivity(intent);
		}else if(from.equals("apply")){
			Intent intent=new Intent();
			intent.setClass(this,ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
		    		| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Intent intent=new Intent();
			intent.setClass(this,ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
		    		| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
	
	
	/**
	 * true shows the number list and hides the no-number panel; false does the reverse.
	 */
	private void showMiddleNumber(boolean isShow) {
		if (isShow) {
			LV_number.setVisibility(View.VISIBLE);
			Layout_NoNumber.setVisibility(View.GONE);
		} else {
			LV_number.setVisibility(View.GONE);
			Layout_NoNumber.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Back goes through gotoMain, which finishes this screen, and the key is still passed to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finishThis();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishThis(){
		
		gotoMain();
	}
	/**
	 * One listener for the back and retry buttons and the two SMS buttons, told apart by comparing
	 * the clicked view with each field. Retry checks the network first and otherwise reruns
	 * applyVice, which may reuse a fresh cache.
	 */
	OnClickListener freeExperienceClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(BTN_goBack)) {
				finishThis();
			} else if (v.equals(BTN_tryMore)|| v.equals(BTN_tryMore1)) {
				if(!NetUtil.checkNetStatus(ActivityFreeExperience.this)){
					dialogConfig = new DialogFactory();
					dialogConfig.getTwoButtonDialog(ActivityFreeExperience.this, 
							getResources().getString(R.string.net_title), 
							getResources().getString(R.string.net_content), 
							getResources().getString(R.string.net_set), 
							getResources().getString(R.string.net_cancel),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									NetUtil.goToNetSetting(ActivityFreeExperience.this);
								}
							},
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				}else{
					applyVice();
				}
			} else if (v.equals(BTN_bySMS) || v.equals(BTN_bySMS1)) {//发短信业务办理流程，直接发短信
				sendSms();
			}
		}
	};
	/**
	 * Asks the user to confirm the number. Confirm sends the origin's analytics event, closes the
	 * dialog and calls bindingNumber with a null SMS code; cancel only sends its event and closes.
	 */
	private void showConfig(final String number) {
		
			dialogConfig.getTwoButtonDialog(ActivityFreeExperience.this, 
					"申请副号", 
					"确定申请" + number+ "为副号？", 
					"确定", 
					"取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(from)&&from.equals("yaoyiyao")){
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100411");
								MobclickAgent.onEvent(ActivityFreeExperience.this, "100411");
							}else{
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100406");
								MobclickAgent.onEvent(ActivityFreeExperience.this, "100406");
							}
							dialogConfig.dismissDialog();
							bindingNumber(number,null);
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(from)&&from.equals("yaoyiyao")){
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100412");
								MobclickAgent.onEvent(ActivityFreeExperience.this, "100412");
							}else{
								BuriedPoint.getInstance();
								BuriedPoint.goToMaidian(ActivityFreeExperience.this, "100407");
								MobclickAgent.onEvent(ActivityFreeExperience.this, "100407");
							}
							dialogConfig.dismissDialog();
						}
					});
		
	}
	/**
	 * Number last chosen by tap or found by the confirm scan; bingNumberSucced records it and
	 * gotoLook receives it after a successful apply.
	 */
	private String mPhoneNum=null;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		lvAdapter.setSelectItem(position);
		mPhoneNum=(String)lvAdapter.getItem(position);
		lvAdapter.notifyDataSetInvalidated();
		
		for (String key : lvAdapter.states.keySet()) {
			lvAdapter.states.put(key, false);
		}
		lvAdapter.states.put(String.valueOf(position), true);
		lvAdapter.notifyDataSetChanged();
		
	}
}
