/*
 * Shows up to three vice numbers in fixed rows, each with a slide switch that powers that number
 * on or off. onCreate binds the rows, then setViceNumberListViewAdapter fills them from
 * ViceNumberProvider. Sliding a switch shows a loading overlay and starts a ViceOpenThread, which
 * reports back through hander1 with a result code, the ViceNumberInfo and the row index in arg2. A
 * success saves the new status, reloads the rows and shows a popup that a timer message closes. A
 * request for an SMS code opens an input dialog whose answer goes to OnOffHandler, which logs in
 * and restarts the thread for the row stored in optVice.
 */
package com.dorvonor.numberportable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.utils.UpdateViceTask;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.SettingLoadingProgressBarView;
import com.dorvonor.numberportable.view.SlipButton;
import com.dorvonor.numberportable.view.ViceOpenThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityViceOpenAndClose extends ActivityBase {

	/**
	 * Created anew by each switch listener and by a successful SMS login, then hidden and set to
	 * null by every hander1 result case except 3; a result that arrives while it is null would
	 * fail on hidden().
	 */
	private SettingLoadingProgressBarView loadingProgressBarView;
	/**
	 * Success popup, kept in a field so that the delayed message 3 can find and dismiss it.
	 */
	PopupWindow popupWindow;
	
	//副号表
	private ArrayList<ViceNumberInfo> viceNumberList;

	//第一行按钮，副号名称、副号号码、副号开关
	private RelativeLayout item01 = null;
	/**
	 * Rows at index 0 to 2 line up with positions 0 to 2 of viceNumberList.
	 */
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

	/**
	 * Row of divider views v1 to v3, hidden and shown together with the matching rows.
	 */
	private DialogFactory InputDialog = null;
	//登录接口获取短信验证码词窗
	private DialogFactory InputDialog2 = null;
	/**
	 * Each success creates a new Timer whose one task posts message 3 after 1500 ms.
	 */
	Timer timers;
	
	/**
	 * Root layout, used as the anchor for both the loading overlay and the success popup.
	 */
	private RelativeLayout view;

	//通信结果
	private final int ON_OFF_SUCCEED = 1;
	/**
	 * Result codes arriving in msg.what on hander1; INPUT_SMSCODE and the literal 3 share the same
	 * switch.
	 */
	private final int ON_OFF_FAILED = -1;
	private final int NUMBER_EXCEPTION = -2;
	private final int ENTITY_NUMBER = -3;

	private final int INPUT_SMSCODE = 4;

	private View v1 = null;
	private View v2 = null;
	private View v3 = null;
	/**
	 * Parallel lists: viceItem holds the three row layouts and vItem the three divider views, so a
	 * single index drives both.
	 */
	List viceItem = null;
	List vItem = null;
	//设置使用中的副号
	private int optVice = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, as the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_vice_open_and_close);
		
		view = (RelativeLayout) findViewById(R.id.layout_view);
		
		initView();
		
		setViceNumberListViewAdapter();

	}

	/**
	 * Binds the three fixed rows and attaches one switch listener per row; the three listeners
	 * differ only in the row index they pass on.
	 */
	public void initView(){
		item01 = (RelativeLayout)findViewById(R.id.item1);
		item02 = (RelativeLayout)findViewById(R.id.item2);
		item03 = (RelativeLayout)findViewById(R.id.item3);

		viceName1 = (TextView)findViewById(R.id.viceListView_NickName1);
		viceNume1 = (TextView)findViewById(R.id.viceListView_number1);
		isOpen1 = (SlipButton)findViewById(R.id.viceListView_item_switch1);

		viceName2 = (TextView)findViewById(R.id.viceListView_NickName2);
		viceNume2 = (TextView)findViewById(R.id.viceListView_number2);
		isOpen2 = (SlipButton)findViewById(R.id.viceListView_item_switch2);

		viceName3 = (TextView)findViewById(R.id.viceListView_NickName3);
		viceNume3 = (TextView)findViewById(R.id.viceListView_number3);
		isOpen3 = (SlipButton)findViewById(R.id.viceListView_item_switch3);
		
		v1 = findViewById(R.id.view01);
		v2 = findViewById(R.id.view02);
		v3 = findViewById(R.id.view03);

		// Adding in row order makes list index i refer to item0(i+1) and view0(i+1).
		viceItem = new ArrayList();
		vItem = new ArrayList();
		
		viceItem.add(item01);
		viceItem.add(item02);
		viceItem.add(item03);
		
		vItem.add(v1);
		vItem.add(v2);
		vItem.add(v3);

		//设置副号开关监听事件
		isOpen1.setOnChangedListener(new SlipButton.OnChangedListener() {
			// CheckState is the position the switch was slid to, so the overlay says powering on
			// when true and powering off when false.
			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(ActivityViceOpenAndClose.this);
				
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if(CheckState){
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				}else{
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				// Recorded before starting the thread so a later SMS-code retry acts on this same
				// row.
				optVice = 0;
				// The thread gets the whole list plus index 0 and posts its result to hander1,
				// which hands the index back in msg.arg2.
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 0, hander1, ActivityViceOpenAndClose.this);
				vot.start();
			}

		});

		isOpen2.setOnChangedListener(new SlipButton.OnChangedListener() {

			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(ActivityViceOpenAndClose.this);
				
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if(CheckState){
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				}else{
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				
				optVice = 1;
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 1, hander1, ActivityViceOpenAndClose.this);
				vot.start();
			}

		});

		isOpen3.setOnChangedListener(new SlipButton.OnChangedListener() {

			public void onChanged(boolean CheckState) {
				loadingProgressBarView = new SettingLoadingProgressBarView(ActivityViceOpenAndClose.this);
				
				loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
				if(CheckState){
					loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
				}else{
					loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
				}
				loadingProgressBarView.show(view);
				optVice = 2;
				ViceOpenThread vot = new ViceOpenThread(viceNumberList, 2, hander1, ActivityViceOpenAndClose.this);
				vot.start();
			}

		});

	}

	/**
	 * Reloads the vice numbers and redraws all three rows; hander1 also calls it after each
	 * success, so it first undoes earlier per-row changes.
	 */
	public void setViceNumberListViewAdapter() {
		
		//按钮可见
		isOpen1.setVisibility(View.VISIBLE);
		isOpen2.setVisibility(View.VISIBLE);
		isOpen3.setVisibility(View.VISIBLE);
		
		// Reset along with the switch visibility above, so a row that left status "0" or "2" since
		// the last draw loses the grey background.
		item01.setBackgroundDrawable(null);
		item02.setBackgroundDrawable(null);
		item03.setBackgroundDrawable(null);
				
		// Replaces viceNumberList, which the switch listeners and OnOffHandler read by index.
		viceNumberList = ViceNumberProvider.getViceNumbers(this, -2);
		ViceNumberInfo viceNumberInfo;
		int viceCount = viceNumberList.size();

		if (viceCount > 0) {
			for (int i = 0; i < viceCount; i++) {
				RelativeLayout r = (RelativeLayout) viceItem.get(i);
				r.setVisibility(View.VISIBLE);

				View vv = (View) vItem.get(i);
				vv.setVisibility(View.VISIBLE);
			}
		}

		// Hides the unused rows; with two numbers, i runs over 2 only, hiding item03 and v3.
		for (int i = viceCount; i < 3; i++) {
			RelativeLayout r = (RelativeLayout) viceItem.get(i);
			r.setVisibility(View.GONE);

			View vv = (View) vItem.get(i);
			vv.setVisibility(View.GONE);
		}

		for (int i = 0; i < viceCount; i++) {
			viceNumberInfo = viceNumberList.get(i);

			switch (i + 1) {

			case 1:
				// The switch shows the stored Status; with bussinessStatus "2" or "0" the switch
				// is hidden and the name is replaced by a status string.
				if (viceNumberInfo.Status) {
					isOpen1.setChecked(true);
				} else {
					isOpen1.setChecked(false);
				}
				if("2".equals(viceNumberInfo.bussinessStatus)){
					viceName1.setText(getResources().getString(R.string.numberMgrIsDeailWith));
					isOpen1.setVisibility(View.GONE);
					item01.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}//手机注销 
				else if("0".equals(viceNumberInfo.bussinessStatus)){
					viceName1.setText(getResources().getString(R.string.numberMgrIsCancling));
					isOpen1.setVisibility(View.GONE);
					item01.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}
				else{
					viceName1.setText(viceNumberInfo.NickName);
				}
				// The number is shown whatever the business status.
				viceNume1.setText(viceNumberInfo.Number);
				break;
			case 2:
				if (viceNumberInfo.Status) {
					isOpen2.setChecked(true);
				} else {
					isOpen2.setChecked(false);
				}
				if("2".equals(viceNumberInfo.bussinessStatus)){
					viceName2.setText(getResources().getString(R.string.numberMgrIsDeailWith));
					isOpen2.setVisibility(View.GONE);
					item02.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}//手机注销 
				else if("0".equals(viceNumberInfo.bussinessStatus)){
					viceName2.setText(getResources().getString(R.string.numberMgrIsCancling));
					isOpen2.setVisibility(View.GONE);
					item02.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}else{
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
				if("2".equals(viceNumberInfo.bussinessStatus)){
					viceName3.setText(getResources().getString(R.string.numberMgrIsDeailWith));
					isOpen3.setVisibility(View.GONE);
					item03.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}//手机注销 
				else if("0".equals(viceNumberInfo.bussinessStatus)){
					viceName3.setText(getResources().getString(R.string.numberMgrIsCancling));
					isOpen3.setVisibility(View.GONE);
					item03.setBackgroundColor(getResources().getColor(R.color.numberViceCancel));
				}
				else{
					viceName3.setText(viceNumberInfo.NickName);
				}
				viceNume3.setText(viceNumberInfo.Number);
				break;
			}
		}

	}

	//获取副号开关结果，包括短信验证码
	Handler hander1 = new Handler() {
		// arg2 carries the row index (0 to 2) used to put the matching switch back on failure.
		public void handleMessage(Message msg) {
			int resCode = msg.what;

			// Cast before the switch; message 3 carries no object, and casting null succeeds, so
			// that case is unaffected.
			ViceNumberInfo viceNumberInfo = (ViceNumberInfo)msg.obj;
			switch (resCode) {
				case ON_OFF_FAILED:
					loadingProgressBarView.hidden();
					loadingProgressBarView = null;
					String text;
					// The switch is set back to viceNumberInfo.Status; with Status true the text
					// says powering off failed and switch 1, 2 or 3 is set checked again.
					if(viceNumberInfo.Status){
						text = "副号关机失败.";
						
						switch(msg.arg2){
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
					}else{
						text = "副号开机失败.";
						
						switch(msg.arg2){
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
					
					// A one-button dialog whose button only closes it.
					final DialogFactory dialogFactory = new DialogFactory(ActivityViceOpenAndClose.this);
					dialogFactory.createSingerButtonDialog("提示", text, new View.OnClickListener() {
						public void onClick(View v) {
							dialogFactory.hideDialog();
						}
					});
					break;
				// Same reset of the switch as the failure case, with a fixed message that refers
				// the user to 10086.
				case NUMBER_EXCEPTION:
					loadingProgressBarView.hidden();
					loadingProgressBarView = null;
					text = "您的副号存在异常，请咨询10086。";
					if(viceNumberInfo.Status){
						switch(msg.arg2){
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
					}else{
						switch(msg.arg2){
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
					final DialogFactory dialogFactory1 = new DialogFactory(ActivityViceOpenAndClose.this);
					dialogFactory1.createSingerButtonDialog("提示", text, new View.OnClickListener() {
						public void onClick(View v) {
							dialogFactory1.hideDialog();
						}
					});
					break;
				// Same reset, with a message asking the user to make sure the physical vice
				// handset is switched off.
				case ENTITY_NUMBER:
					loadingProgressBarView.hidden();
					loadingProgressBarView = null;
					text = "开机失败，请确认您的实体副号手机已关机。";
					if(viceNumberInfo.Status){
						switch(msg.arg2){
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
					}else{
						switch(msg.arg2){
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
					final DialogFactory dialogFactory2 = new DialogFactory(ActivityViceOpenAndClose.this);
					dialogFactory2.createSingerButtonDialog("提示", text, new View.OnClickListener() {
						public void onClick(View v) {
							dialogFactory2.hideDialog();
						}
					});
					break;
				// Here Status is the new state: true gives "<nick> powered on successfully", false
				// gives powered off.
				case ON_OFF_SUCCEED:
					// Saved before the redraw so that setViceNumberListViewAdapter reads the new
					// status back from the provider.
					ViceNumberProvider.setViceNumberStatus(ActivityViceOpenAndClose.this, viceNumberInfo.Number, viceNumberInfo.Status);
					setViceNumberListViewAdapter();
					loadingProgressBarView.hidden();
					loadingProgressBarView = null;
					String viceName = viceNumberInfo.NickName;
					boolean isTurnOn = viceNumberInfo.Status;
				    LayoutInflater inflater= LayoutInflater.from(ActivityViceOpenAndClose.this);
				    View v=inflater.inflate(R.layout.vice_openpop, null);
				    TextView myStatus = (TextView) v.findViewById(R.id.myStatus);
				    String tex;
				    if(isTurnOn){
				    	tex = viceName + " 开机成功";
				    }else{
				    	tex = viceName + " 关机成功";
				    }
				    myStatus.setText(tex);

				    // The fourth argument makes the popup focusable; setOutsideTouchable(false)
				    // keeps outside touches from closing it, so the timer message is what closes
				    // it.
				    popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);    
				    popupWindow.setOutsideTouchable(false);
				    v.setFocusableInTouchMode(true);

			        if(!popupWindow.isShowing()){
			        	popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);	
			        }
			        
			        // TimerTask.run runs on the timer thread, so it posts message 3 to hander1
			        // instead of touching the popup there.
			        timers = new Timer();
					timers.schedule(new TimerTask(){
						public void run(){
							Message msg = new Message();
							msg.what = 3;
							hander1.sendMessage(msg);
						}
					}, 1500);
					// Raised after the local save so listeners elsewhere reload the number list.
					Global.fireUpdateNumberList();
					break;
				// The switch is set back to Status, then an SMS code dialog is opened with
				// OnOffHandler as its callback.
				case INPUT_SMSCODE:
					loadingProgressBarView.hidden();
					loadingProgressBarView = null;
					if(viceNumberInfo.Status){			
						switch(msg.arg2){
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
					}else{						
						switch(msg.arg2){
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
					// Kept in a field so OnOffHandler can dismiss it on success or show its tips
					// on a bad code.
					InputDialog2 = new DialogFactory(ActivityViceOpenAndClose.this);
					InputDialog2.createInputSMSCodeDialog(OnOffHandler);
					break;
				// Posted by the timer 1500 ms after a success; it dismisses the popup only if it
				// is still showing and then drops the reference.
				case 3:
			        if(popupWindow != null && popupWindow.isShowing()){
		        		popupWindow.dismiss();
		        		popupWindow = null;
		        	}
					break;
			}
		}
	};

	int i = 0;
	/**
	 * Receives the code typed into the SMS dialog under message code 1, the same value as
	 * ON_OFF_SUCCEED.
	 */
	Handler OnOffHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ON_OFF_SUCCEED:
					
					// obj holds the SMS code entered by the user.
					String smsCode = (String) msg.obj;
					String imsi = SIMSUtil.getIMSI(ActivityViceOpenAndClose.this) ;
					MNCMClient mncmClient = new MNCMClient(ActivityViceOpenAndClose.this);

					// The login runs inside handleMessage, so the handler's thread waits until it
					// returns; a result greater than zero counts as success.
					int code = UpdateViceTask.LoginBYSMSCode(mncmClient, imsi, smsCode);
					//正常
					if( code > 0){
						InputDialog2.dismiss();
						ViceNumberInfo viceNumberInfo;
						// optVice picks the row whose switch asked for the code; Status true sets
						// the overlay text to powering off.
						viceNumberInfo =  viceNumberList.get(optVice);
						loadingProgressBarView = new SettingLoadingProgressBarView(ActivityViceOpenAndClose.this);
						
						loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
						if(viceNumberInfo.Status){
							loadingProgressBarView.myNotice.setText("正在关机，请稍候...");
						}else{
							loadingProgressBarView.myNotice.setText("正在开机，请稍候...");
						}
						// Starts the on/off request again for the same row; its result returns
						// through hander1 like the first try.
						ViceOpenThread vot = new ViceOpenThread(viceNumberList, optVice, hander1, ActivityViceOpenAndClose.this);
						vot.start();
						i = 0;
					}else{
						// On a failed login the dialog stays open and shows its tips so the user
						// can enter the code again.
						InputDialog2.setTipsVisible();
					}
					break;
			}
		}
	};
}
