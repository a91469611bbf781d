/*
 * Works out at launch which SIM's IMSI identifies the user, then shows a three-page swipe guide or
 * goes on to the main screen or the number-binding screen. onCreate reads both SIM slots through
 * DoubleSimSDK and compares them with the IMSI saved in preferences and with the install and
 * upgrade flags. It then posts either a chosen IMSI (what 0) or a slot-choice request (DOUBLESIM)
 * to simHandler. An IMSI that fails isYiDong leads to a dialog that ends the process. loginByIMSI
 * resets stored account data when the card changes, picks guide or direct login, saves the IMSI
 * and starts UpdateViceInfo. The guide is left by swiping left on its last page while
 * Fragment3.USER_CHECK is set; startX/endX, isRight, mSelected and IS_FIRST_CHECK track that
 * gesture.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.login.fragment.Fragment1;
import com.dorvonor.numberportable.login.fragment.Fragment2;
import com.dorvonor.numberportable.login.fragment.Fragment3;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.ConfigUtil;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.LoginUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PreferencesUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.UmengCancelCodeDate;
import com.dorvonor.numberportable.util.VersionCodeUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.numberportable.utils.MyPushIntentService;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends FragmentActivity {

	private static final String TAG = "UserGuideActivity";
	private FragmentManager manager;
	private List<Fragment> list;
	private ViewPager viewPager;
	private MyAdapter adapter;
	private AnimationDrawable anim;
	private RelativeLayout layoutStart;
	private ImageView lineimgview;
	private ImageView imageview1;
	private UpdateViceInfo updateViceInfo;
	private TelephonyManager mTelephonyMgr;
	private FuHaoDBContentResolver fuhaoResolver;
	private DialogFactory singleBtnDialog;
	private int startX;
	private int endX;
	/**
	 * Static handle to the most recently created guide activity, set in onCreate and never cleared
	 * here.
	 */
	public static UserGuideActivity instance = null;
    /**
     * Set back to true on every onResume and cleared once the guide's exit swipe has launched the
     * next screen, so that swipe fires only once per resume.
     */
    public static boolean IS_FIRST_CHECK = true;
	/**
	 * simHandler message codes: 0 carries a chosen IMSI in obj, DOUBLESIM asks the handler to pick
	 * between the two slots itself, and any other code opens the SIM picker dialog.
	 */
	private static final int DOUBLESIM = 10 ; 
	private DialogNumberManager SIMdialog;
	private long starttime ;
	private long timecell = 5000;
	/**
	 * Toggled by dealClick; while false, the two action buttons are disabled.
	 */
	private boolean isAgreeDeal = true ;
	
	Bitmap bitmap1 ,bitmap2 ;
	private boolean isFirstTime = false ;
	
	private static final int H_USE_NOW = 1;
	private static final int H_LOGIN = 2;
	
	private int updateViceState = 0;

	PushAgent mPushAgent = null;
	private Context context = null ; 
	private String no_yidong_sim = null ; 
	
	/**
	 * Reuses exitDialog if it exists. The only button dismisses the dialog and calls exit, which
	 * kills the process, so the user cannot go past a rejected card.
	 */
	private void notYiDongShowDialog(){
  	    if (exitDialog == null) {
			exitDialog = new DialogFactory();
		}
  	    exitDialog
		.getDialogwithHtml(
				UserGuideActivity.this,
				"提示", no_yidong_sim
				, "我知道了",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismissDialog();
						exit();
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the guide-exit guards. After returning from ActivityCheckPhoneNumber, which is
		// started without finishing this screen, a fresh swipe can fire again; isRight 1 is the
		// neutral value, neither 0 nor 2.
		IS_FIRST_CHECK = true;
		isRight = 1;
		//友盟统计
		MobclickAgent.onResume(UserGuideActivity.this);
	}
	  
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(UserGuideActivity.this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		setContentView(R.layout.layout_login);
		context = this ;
		/********************************友盟渠道码start********************************/
		String channelcode = SettingUtil.getAppkey(UserGuideActivity.this);
		System.out.println("channelcode==========" + channelcode);
		UmengCancelCodeDate umengCancelCodeDate = new UmengCancelCodeDate();
		String umengchannelcode = umengCancelCodeDate.getUmengCancelCode(channelcode);
		System.out.println("umengchannelcode=========" + umengchannelcode);
		if (umengchannelcode != null || "".equals(umengchannelcode)) {
			AnalyticsConfig.setChannel(umengchannelcode);
		}
		// HTML text shown through getDialogwithHtml by notYiDongShowDialog; the font tags colour
		// the card name and the warning line.
		no_yidong_sim = "当前仅支持中国移动用户办理使用，请插入<font color='#77ca00'>移动SIM卡</font>后重试。"
				   +"<br><font color='#f25b4b'>！未识别到中国移动sim卡</font>";
		/********************************友盟渠道码end********************************/
		
		EventBroadCastReceiver.baseActivities.add(UserGuideActivity.this);
		instance = this;
		layoutStart = (RelativeLayout) findViewById(R.id.layout_start);
		layout_welcome = (RelativeLayout) findViewById(R.id.layout_welcome);
		mTelephonyMgr = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
		preferencesUtil = new PreferencesUtil(UserGuideActivity.this);
		saveDownPath() ;
		
		Log.e("login","130--------------------");
		
		GuideProvider.saveSmsDefaultShow(UserGuideActivity.this, true) ;
		fuhaoResolver = new FuHaoDBContentResolver(UserGuideActivity.this);
		
		// Dual-SIM path. Blank IMSIs are turned into null below, so from here on null simply means
		// that slot holds no card.
		if(DoubleSimSDK.isDualSIM(this)){
			//双卡手机
			String SIM1 = DoubleSimSDK.getIMSI(this, false);//SIM1 IMSI号
			String SIM2 = DoubleSimSDK.getIMSI(this, true);//SIM2 IMSI号
			if(SIM1 != null && SIM1.equals("")){
				SIM1 = null ;
			}
			if(SIM2 != null && SIM2.equals("")){
				SIM2 = null ;
			}
			//第一次安装或版本升级
			if(LoginUtil.getInstallFirst(this) || isUpdateVersion()){
				LoginUtil.saveInstallFirst(this, false);
				//说明这个手机是双网手机
				SettingUtil.saveDoubleSIM(this, true);
				if(SIM1 != null && SIM2 != null ){
					//两张卡都存在
					Message msg = new Message();
					msg.what = DOUBLESIM ;
					simHandler.sendMessage(msg);
				}else{
					String IMSI = null ;
					if(SIM1 != null && SIM2 == null){
						//只有SIM1
						SettingUtil.saveWhichSIM(this, 1);
						IMSI = SIM1;
					}else if(SIM2 != null && SIM1 == null){
						//只有SIM2
						SettingUtil.saveWhichSIM(this, 2);
						IMSI = SIM2;
					}else{
						IMSI = SIMSUtil.getIMSI(this);
					}
					// Example: SIM1 null and SIM2 passing isYiDong gives slot 2 saved, and SIM2 is
					// posted as what 0 to simHandler, which calls loginByIMSI.
					if(isYiDong(IMSI)){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = IMSI ;
						simHandler.sendMessage(msg);
					}
					else{
						notYiDongShowDialog();
					}
				}
			}else{
				//正常情况下，从SP上取IMSI号
				String IMSI = SIMSUtil.getSavedIMSI(this);
				//如果从SP上读不出数据，就可能卸载产品后又重装
				if(IMSI != null && !IMSI.equals("")){
					//原先保存过卡的IMSI号
					if(SIM1 != null && SIM2 !=null){
						//目前两张卡都存在
						if(SIM1 != null && SIM1.equals(IMSI)){
							//说明SIM1就是原先存储的卡
							SettingUtil.saveWhichSIM(this, 1);
							if(isYiDong(IMSI)){
								gotoLogin(IMSI);
							}
							else{
								notYiDongShowDialog();
							}
						}else if(SIM2 != null && SIM2.equals(IMSI)){
							//说明SIM2就是原先存储的卡
							SettingUtil.saveWhichSIM(this, 2);
							if(isYiDong(IMSI)){
								gotoLogin(IMSI);
							}
							else{
								notYiDongShowDialog();
							}
						}else{
							//说明两张卡都不是原先存储的
							Message msg = new Message();
							msg.what = DOUBLESIM ;
							simHandler.sendMessage(msg);
						}
					}else if(SIM1==null && SIM2==null){
						// No card at all: gotoLogin(null) reaches loginByIMSI(null), which clears
						// the main number and shows the no-SIM dialog.
						IMSI = null ;
						gotoLogin(IMSI);
					}else{
						// One card present. A matching card keeps its slot; otherwise the present
						// card replaces the saved IMSI. Example: saved A, SIM1 null, SIM2 B gives
						// IMSI = B and slot 2.
						if(SIM1 != null && SIM1.equals(IMSI)){
							//说明SIM1就是原先存储的卡
							SettingUtil.saveWhichSIM(this, 1);
						}else if(SIM2 != null && SIM2.equals(IMSI)){
							//说明SIM2就是原先存储的卡
							SettingUtil.saveWhichSIM(this, 2);
						}else{
							if(SIM1 != null){
								IMSI = SIM1 ;
								SettingUtil.saveWhichSIM(this, 1);
							}else if(SIM2 != null){
								IMSI = SIM2 ;
								SettingUtil.saveWhichSIM(this, 2);
							}
						}
						if(isYiDong(IMSI)){
							gotoLogin(IMSI);
						}
						else{
							notYiDongShowDialog();
						}
					}
				}else{
					//SP中没有保存IMSI号
					//如果两张卡都存在，显示SIM卡选择界面
					if(SIM1 != null && SIM2 != null ){
						Message msg = new Message();
						msg.what = DOUBLESIM ;
						simHandler.sendMessage(msg);
					}else{
						IMSI = null ;
						if(SIM1 != null && SIM2 == null){
							IMSI = SIM1;
						}else if(SIM1 == null && SIM2 != null){
							IMSI = SIM2;
						}else{
							IMSI = SIMSUtil.getIMSI(this);
						}
						if(isYiDong(IMSI)){
							Message msg = new Message();
							msg.what = 0;
							msg.obj = IMSI ;
							simHandler.sendMessage(msg);
						}else{
							notYiDongShowDialog();
						}
					}
				}
			}
		}else{
			//单卡手机
			String IMSI = SIMSUtil.getIMSI(this);
			if(IMSI == null || IMSI.equals("")){
				if(DoubleSimSDK.isDualSIM(this)){
					if(SettingUtil.getWhichSIM(this) == 1){
						IMSI = DoubleSimSDK.getIMSI(this, false);
					}else{
						IMSI = DoubleSimSDK.getIMSI(this, true);
					}
				}else{
					IMSI = SIMSUtil.getIMSI(UserGuideActivity.this);
				}
				
			}
			if(isYiDong(IMSI)){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = IMSI ;
				simHandler.sendMessage(msg);
			}else{
				Log.e("ljc", "notYiDongShowDialog"+IMSI);
				notYiDongShowDialog();
			}
		}

		// Push setup runs after the SIM decision has been posted. Handler messages run only after
		// onCreate returns, so loginByIMSI always sees this setup completed.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		ContactThread th = new ContactThread();
		th.start();
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		mPushAgent.setDebugMode(true);
		 PushAgent.getInstance(this).onAppStart();
	}
	/**
	 * Runs the contact-table query for login off the main thread; nothing waits for it or reads a
	 * result here.
	 */
	private class ContactThread extends Thread{

		@Override
		public void run() {
			super.run();
			ContactInfoProvider CIP = new ContactInfoProvider();
			CIP.queryAllInContactsTableForLogin(UserGuideActivity.this);
		}
		
	}
	
	 /**
	  * Builds the three guide fragments into list, which MyAdapter serves directly, and makes the
	  * adapter the page listener. The touch listener only records the drag and returns false, so
	  * ViewPager still performs the swipe. Example: down at x=600, move to x=450 gives endX-startX
	  * = -150, a leftward drag over 100 px; on page 2 this sets isRight = 2, on other pages 0.
	  */
	 private void initView() {
		 
			Fragment1 fragment1 = new Fragment1();
			Fragment2 fragment2 = new Fragment2();
			Fragment3 fragment3 = new Fragment3();
			manager = getSupportFragmentManager();

			list = new ArrayList<Fragment>();
			list.add(fragment1);
			list.add(fragment2);
			list.add(fragment3);

			viewPager = (ViewPager) findViewById(R.id.viewpager);

			adapter = new MyAdapter(manager);

			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(adapter);
		 
		 viewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = (int)event.getX();
						Log.e("action", "startX:"+startX);
						break;
					case MotionEvent.ACTION_MOVE:
						endX = (int)event.getX();
						if((endX-startX)<0&&(startX-endX)>100){
							//从右向左  mSelected==2是最后一个视图
							if(mSelected == 2){
								Log.e("123", "++++++++");
								isRight = 2;
							}else{
								isRight = 0;
							}
						}else if((endX-startX)>0&&(endX-startX)>100){
							Log.e("123", "--------");
							isRight = 0;
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	
	@Override
	protected void onDestroy() {
		anim = null;
		if(bitmap1 != null && !bitmap1.isRecycled()){
			bitmap1.recycle();
			bitmap1 = null;
		}
		System.gc();
		if(bitmap2 != null && !bitmap2.isRecycled()){
			bitmap2.recycle();
			bitmap2 = null;
		}
		System.gc();
		super.onDestroy();
	}


	/**
	 * Serves the same Fragment instances held in list and tracks the selected page in mSelected.
	 * It also detects the leftward swipe on the last page that ends the guide.
	 */
	class MyAdapter extends FragmentStatePagerAdapter implements OnPageChangeListener{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			// On the last page a leftward drag cannot move, so onPageScrolled keeps reporting
			// offset 0 there. Combined with isRight == 2, this is the exit signal. Example:
			// mSelected 2, isRight 2, USER_CHECK true, IS_FIRST_CHECK true leads into the branch.
			if(mSelected == 2&&positionOffsetPixels == 0){
				Log.i("UserGuideActivity", "isRight:"+isRight+"    我已阅读是否勾选："+Fragment3.USER_CHECK +"  滑动过程中是否已经启动"+IS_FIRST_CHECK);
				
				if(isRight == 2  && Fragment3.USER_CHECK && IS_FIRST_CHECK ){
					// Clearing IS_FIRST_CHECK stops repeated onPageScrolled callbacks from opening
					// the next screen twice, until the guide resumes.
					IS_FIRST_CHECK = false;
					// Clears the welcome flag so that later launches log in directly instead of
					// reopening the guide.
					SettingUtil.SaveisClickButtonOfWelcome(UserGuideActivity.this, false);
					String number = SettingUtil.getMainNumber(UserGuideActivity.this);
					
					BuriedPoint.getInstance();
					BuriedPoint.goToMaidian(UserGuideActivity.this, "100001");
					MobclickAgent.onEvent(UserGuideActivity.this, "100001");
					// A stored main number means the account is bound, so ActivityMain opens and
					// the guide finishes. Otherwise the binding screen opens and the guide stays
					// underneath.
					if (number != null && !number.equals("")) {
						Intent intent = new Intent();
						intent.setClass(UserGuideActivity.this, ActivityMain.class);
						Bundle bd = new Bundle();
						bd.putBoolean("isFirstTime", true);
						bd.putBoolean("logined", true);
						intent.putExtras(bd);
						startActivity(intent);
						finish();
					}else {
						Intent intent = new Intent();
						intent.setClass(UserGuideActivity.this, ActivityCheckPhoneNumber.class);
						//跳转到强制绑定主副号页面
						Bundle bundle = new Bundle();
						bundle.putString("from", "login");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		
		}

		@Override
		public void onPageSelected(int position) {
			// Page index 0 to 2; 2 is the last guide page that the exit checks look for.
			mSelected = position;
		}
		
	}
	
	private RelativeLayout layout_welcome;
	private TextView tvDeal;
	private ImageButton ibCheck;
	private ImageButton btnFreeExp;
	private ImageView btnGotodht;
	private int mSelected = 0;
	
	

	private PreferencesUtil preferencesUtil;
	/**
	 * Swipe state from the touch listener: 1 neutral (set in onResume), 0 any other qualifying
	 * drag, 2 a leftward drag over 100 px on the last page.
	 */
	int isRight = 1;
	
	/**
	 * Agreement checkbox handler: each tap flips isAgreeDeal, swaps the check image and enables or
	 * disables both action buttons to match.
	 */
	View.OnClickListener dealClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibCheck:
				if(isAgreeDeal){
					isAgreeDeal = false ;
					ibCheck.setBackgroundResource(R.drawable.v11_check_nomal);
					btnGotodht.setEnabled(false);
            		btnFreeExp.setEnabled(false);
				}else{
					isAgreeDeal = true ;
					ibCheck.setBackgroundResource(R.drawable.v11_check_checked);
					btnGotodht.setEnabled(true);
            		btnFreeExp.setEnabled(true);
				}
				break;
			}
		
		}
	}; 
	
	/**
	 * Copies the manifest meta-data "app_key" into settings, or "" when no ApplicationInfo comes
	 * back. A missing package only prints the stack trace.
	 */
	private void saveDownPath(){
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				String app_key = appInfo.metaData.getString("app_key") ;
				SettingUtil.saveAppkey(UserGuideActivity.this, app_key);
			}else{
				SettingUtil.saveAppkey(UserGuideActivity.this, "");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides between SIM cards. For DOUBLESIM it reads both slots again: exactly one passing
	 * isYiDong is saved and used; both passing opens DialogNumberManager's picker, which is given
	 * this handler; neither shows the rejection dialog.
	 */
	Handler simHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Created lazily here because notYiDongShowDialog may be reached from this handler
			// before any other dialog has been built.
			if(exitDialog == null){
				exitDialog = new DialogFactory();
			}
			switch (msg.what) {
			case 0:
				imsi = (String) msg.obj;
				loginByIMSI(imsi);
				break;
			case DOUBLESIM:
				String SIM1 = DoubleSimSDK.getIMSI(context, false);
				String SIM2 = DoubleSimSDK.getIMSI(context, true);
				if((isYiDong(SIM1) || isYiDong(SIM2))){
					if (!isYiDong(SIM1) && isYiDong(SIM2) ||  isYiDong(SIM1) && !isYiDong(SIM2)) {
						if (!isYiDong(SIM1) && isYiDong(SIM2)) {
							//用第二张卡登陆
							SIMSUtil.saveIMSI(UserGuideActivity.this, SIM2);
							imsi = SIM2 ;
						}else{
							//用第一张卡登陆
							SIMSUtil.saveIMSI(UserGuideActivity.this, SIM1);
							imsi = SIM1 ;
						}
						loginByIMSI(imsi);
						
					}else if(isYiDong(SIM1) && isYiDong(SIM2)){
						SIMdialog = new DialogNumberManager(UserGuideActivity.this);
						SIMdialog.createDialogForSIM(simHandler,mTelephonyMgr,false);
					}
				}else{
					notYiDongShowDialog();
				}
				break;
			default:
				SIMdialog = new DialogNumberManager(UserGuideActivity.this);
				SIMdialog.createDialogForSIM(simHandler,mTelephonyMgr,false);
				break;
			}
		}
	};
	/**
	 * Clears the welcome flag before starting the apply flow, so the guide is not shown again.
	 */
	View.OnClickListener applyClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			 SettingUtil.SaveisClickButtonOfWelcome(UserGuideActivity.this, false);
			 applyFreeVice();
		}
	}; 
	/**
	 * Does nothing once exit has been confirmed. Otherwise it routes as the guide-exit swipe does,
	 * but finishes the guide on both paths.
	 */
	View.OnClickListener loginClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			
			if (ifFinish)
				return;
			SettingUtil.SaveisClickButtonOfWelcome(UserGuideActivity.this, false);
			String number = SettingUtil.getMainNumber(UserGuideActivity.this);
			if (number != null && !number.equals("")) {
				Intent intent = new Intent();
				intent.setClass(UserGuideActivity.this, ActivityMain.class);
				Bundle bd = new Bundle();
				bd.putBoolean("isFirstTime", true);
				bd.putBoolean("logined", true);
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent();
				intent.setClass(UserGuideActivity.this, ActivityCheckPhoneNumber.class);
				//跳转到强制绑定主副号页面
				Bundle bundle = new Bundle();
				bundle.putString("from", "login");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			
			
		}
	};
	/**
	 * Set when the user confirms leaving. It stops the delayed H_LOGIN and loginClickListener from
	 * starting ActivityMain afterwards.
	 */
	private boolean ifFinish;//是否需要处理登录
	private String oldMainNumber = "";
	private String imsi;
	
	/**
	 * Button of the no-SIM dialog: closes it and finishes the guide.
	 */
	View.OnClickListener noSimListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteDialog.dismissDialog();
			finish();
		}
	};
	
	
	/**
	 * Receives H_LOGIN from login() on the main thread and opens ActivityMain with "logined" set,
	 * unless exit was confirmed first. H_USE_NOW is accepted and ignored.
	 */
	private Handler loginHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			
			
			Intent intent=new Intent();
			intent.setClass(UserGuideActivity.this, ActivityMain.class);
			
			Bundle bd=new Bundle();
			bd.putBoolean("logined", true);

			
			switch(msg.what)
			{
			
			case H_LOGIN: if(!ifFinish)
							{
						
						Log.e("login", "807--------------------");
						
							  	intent.putExtras(bd);
						
								startActivity(intent);
								finish();
							}
							break;
			case H_USE_NOW: 
							break;
			}
			
		}   
		
	};
	
	public DialogFactory exitDialog ;
	DialogFactory deleteDialog ;
	private ScrollView scrollview ; 
	
	/**
	 * Shared by both buttons of the back-key dialog. Both dismiss it, and only buttonConfirm sets
	 * ifFinish and finishes.
	 */
	View.OnClickListener exitDialogClick = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			exitDialog.dismissDialog();
			switch (view.getId()) {
			case R.id.buttonConfirm:
				ifFinish = true;
				finish();
				break;
			}
		}
	};

	/**
	 * Consumes the back key and asks for confirmation instead of closing. A new DialogFactory is
	 * made on each press, and no dialog is shown if the activity is already finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下back键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				exitDialog = new DialogFactory();
				if(!isFinishing()){
					exitDialog.getTwoButtonDialog(UserGuideActivity.this,
							getString(R.string.msg_prompt),
							getString(R.string.global_ifExit), "确定", "取消",
							exitDialogClick, exitDialogClick);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 申请一个副号
	 */
	public void applyFreeVice() {

		// Without a network, a two-button dialog offers the network settings. Otherwise the
		// application's apply screen is set to 0, the new/free flags are cleared and
		// ActivityNumberCheck opens with from=login.
		if (!NetUtil.checkNetStatus(UserGuideActivity.this)) {

			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(UserGuideActivity.this, getResources().getString(
					R.string.net_title), getResources().getString(
					R.string.net_content), getResources()
					.getString(R.string.net_set), getResources()
					.getString(R.string.net_cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							NetUtil.goToNetSetting(UserGuideActivity.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		} else {

			AndroidApplication app = (AndroidApplication) getApplicationContext();
			app.setApplyActivity(0);

			SettingUtil.saveShowNew(UserGuideActivity.this, false);
			SettingUtil.saveShowFree(UserGuideActivity.this, false);

			Intent intent = new Intent(UserGuideActivity.this,ActivityNumberCheck.class);

			intent.putExtra("from", "login");

			startActivity(intent);

		}
	}

	/**
	 * Compares the integer before the last "+" in the configured versionCode with the stored one.
	 * It returns true only when the configured showIntroduction prefix is 1 and the version
	 * increased. Example: "15+…" vs "14+…" with "1+…" gives 15-14 = 1 > 0, so true. A value
	 * without "+" makes substring throw, which is caught and yields false.
	 */
	private boolean showIntroduction(Context context) {
        boolean showValue = false;
		try {
			String appVersionCodeNow = ConfigUtil.getValue(context,"versionCode");
			String appVersionCodeOld = VersionCodeUtil.getVersionCode(context);
			int versionCodeNow = Integer.valueOf(appVersionCodeNow.substring(0,appVersionCodeNow.lastIndexOf("+")));
			int versionCodeOld =Integer.valueOf(appVersionCodeOld.substring(0,appVersionCodeOld.lastIndexOf("+")));
			boolean appVersionCodeIsNew = false ;
			if(versionCodeNow - versionCodeOld > 0){
				appVersionCodeIsNew = true ;
			}
			String isShowIntroduction = ConfigUtil.getValue(context,"showIntroduction");
			int showIntroductionFromConf = Integer.valueOf(isShowIntroduction.substring(0,isShowIntroduction.lastIndexOf("+")));
			if(showIntroductionFromConf == 1 && appVersionCodeIsNew){
				showValue = true ;
			}
		} catch (Exception e) {
			Debug.e(e);
		}
		return showValue;
	}
	
	/**
	 * True when no IMSI is saved or the saved one differs. The caller passes only non-empty IMSIs,
	 * so IMSI.equals cannot hit null.
	 */
	private boolean isFirstTime(String IMSI){
		String imsi_saved = SIMSUtil.getSavedIMSI(this);
		if (imsi_saved == null || "".equals(imsi_saved)
				|| !IMSI.equals(imsi_saved)) {
			return true;
		}else{
			return false ;
		}
	}
	
	/**
	 * Publishes the IMSI on the application object, then resets or keeps account data depending on
	 * whether the card changed, before choosing what to show.
	 */
	private void loginByIMSI(String IMSI) {
		AndroidApplication app = (AndroidApplication) getApplicationContext();
		app.setImsi(IMSI);

		// The main number is remembered as the old one before it is blanked below, and only when a
		// real card differs from the saved one.
		if (null != IMSI && !IMSI.equals(SIMSUtil.getSavedIMSI(this))) {
			SettingUtil.saveOldMainNumber(this, SettingUtil.getMainNumber(this));
		}

		// 1、判断是否为空或不同的sim卡，如果是清空基本信息。
		if (IMSI == null || "".equals(IMSI) || !IMSI.equals(SIMSUtil.getSavedIMSI(this))) {
			SettingUtil.saveMainNumber(this, "");
		}

		if (IMSI == null || "".equals(IMSI)) {
			showNoSimPromet();
		} else {
			// Order matters: a new card shows the guide and wipes vice numbers, the auth code and
			// FuHao data; a version change or an introduction request shows the guide only; a
			// pending welcome flag shows it immediately; otherwise it logs in after a delay.
			if (isFirstTime(IMSI)) {
				// 跳转到引导页
				SettingUtil.SaveisClickButtonOfWelcome(UserGuideActivity.this,
						true);
				isFirstTime = true;
				FirstTimeTask ft = new FirstTimeTask();
				ft.execute();
				ViceNumberProvider.deleteAll(UserGuideActivity.this);
				SettingUtil.saveAuthCode(UserGuideActivity.this, "");
				fuhaoResolver.clearFuHao();
			} else if (isUpdateVersion()) {
				isFirstTime = true ;
				FirstTimeTask ft = new FirstTimeTask();
				ft.execute();
			} else if (showIntroduction(this)) {
				FirstTimeTask ft = new FirstTimeTask();
				ft.execute();
			} else if (SettingUtil.isClickButtonOfWelcome(UserGuideActivity.this)) {
				initView();
				viewPager.setVisibility(View.VISIBLE);
				layoutStart.setVisibility(View.GONE);
			} else{
				login();
			}

			// Saved only after isFirstTime and the comparisons above, because they must see the
			// previously saved IMSI.
			SIMSUtil.saveIMSI(UserGuideActivity.this, IMSI);

			updateViceInfo = UpdateViceInfo.getInstance(
					UserGuideActivity.this, null);

			// UpdateViceInfo.isFinish is a shared static flag; a new update runs only when the
			// previous one has finished, otherwise this launch skips it.
			if (!UpdateViceInfo.isFinish) {
				Log.e("uTask", "task is running,cancel first!");
			} else {
				updateViceInfo.execute();
			}
		}
	}
	
	/**
	 * Any difference between the running version and the XML version counts as an update, not only
	 * a higher one. Example: "2.1" vs "2.0" gives compareTo 1, so true. A null or "0" XML version
	 * means no update.
	 */
	private boolean isUpdateVersion(){
		boolean isUpdate = false ;
		String version1 = BackHomeEvent.getInstance().getNowVersion(getApplicationContext());
		String version2 = BackHomeEvent.getInstance().getXMLVersion(getApplicationContext());
		int hasnew = 0;
		if(version2!=null&&!version2.equals("0")){
			
			hasnew = version1.compareTo(version2);
			
			Log.e("star", "=====登陆界面--"+hasnew);
			
			if(hasnew == 0)
				isUpdate = false;
			else
				isUpdate = true;
		}
		return isUpdate ;
	}
	/**
	 * Clears the four first_* preference keys and runs isXiaoMi off the main thread.
	 * publishProgress then lets onProgressUpdate build and show the guide on the UI thread.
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
			initView();
			viewPager.setVisibility(View.VISIBLE);

			layoutStart.setVisibility(View.GONE);
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Posts the IMSI as message 0, so loginByIMSI runs later on the main thread rather than inside
	 * the caller.
	 */
	public void gotoLogin(String sim){
		
			Message msg = new Message();
			msg.what = 0;
			msg.obj = sim ;
			simHandler.sendMessage(msg);

	}

	/**
	 * Waits 500 ms on a worker thread, then posts H_LOGIN. An interruption skips the post, so no
	 * login happens.
	 */
	public void login() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					loginHandler.sendEmptyMessage(H_LOGIN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 判断是否是小米手机
	 */
	public void isXiaoMi(){
		// Stores the flag only when the SMS provider returns a cursor. The flag is true if that
		// cursor has a "deleted" column, or if Build.MODEL equals "HM 1SC".
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://sms/");
		Cursor query = resolver.query(uri, null, " date =? ",
				new String[] { "select max date from sms " }, "");
		if (query != null) {
			int deleteState = -1;
			deleteState = query.getColumnIndex("deleted");
			boolean isXiaomi = false;
			if (deleteState == -1) {
				if ("HM 1SC".equals(Build.MODEL)) {//小米手机
					isXiaomi = true;
				}else{//非小米手机
					isXiaomi = false;
				}
			}else{//小米手机
				isXiaomi = true;
			}
			GuideProvider.saveIsXiaoMi(this, isXiaomi);
		}
	}
	 /**
	  * Single-button dialog whose button is noSimListener, which finishes the guide.
	  */
	 private void showNoSimPromet(){
	 	deleteDialog = new DialogFactory();
		deleteDialog.getSingerButtonDialog(this, "无SIM卡提示", "请安装手机SIM卡再使用一卡多号", "我知道了", noSimListener);
	}
	/**
	 * Null gives false; otherwise the IMSI must begin with one of the three fixed prefixes, each
	 * naming the leading country and network digits of an IMSI.
	 */
	private boolean isYiDong(String IMSI){
		if(IMSI != null && (IMSI.startsWith("46000") || IMSI.startsWith("46002")|| IMSI.startsWith("46007"))){
			return true ;
		}
		return false ;
	}

	 /**
	  * Asks ActivityManager to restart the package, then kills this process; the finish call comes
	  * after the process kill.
	  */
	 private void exit(){
	      ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	      am.restartPackage(context.getPackageName()); 
	      android.os.Process.killProcess(android.os.Process.myPid());
	      ((Activity)context).finish() ;
     }
}
