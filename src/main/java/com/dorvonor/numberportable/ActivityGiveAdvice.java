/*
 * Lets the user send written feedback and shows it as a chat-style exchange. Tapping send checks
 * for non-empty text and a network connection. submitAdvice then either starts run on a new thread
 * or first asks SubPhoneTool for an auth code; the reply arrives on phoneHandler, which either
 * starts that thread or shows a notice or retry dialog. run calls GlobalDHTSDK.feedback and posts
 * 1 or 2 to handler, which on success appends the user's message and a fixed reply through
 * addViews and clears the input.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.RequestUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * run() is executed on a new background Thread started by submitAdvice() or phoneHandler.
 * Outcomes reach the UI through handler.
 */
public class ActivityGiveAdvice extends Activity implements View.OnClickListener,Runnable {
	private EditText etSend;
	private TextView tvSend;
	private ScrollView scrollView;
	private ImageButton about_title_back;
	private LinearLayout adviceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_give_advice);
		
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
	 * Copies the current input into a new user bubble, so it must run before the input is cleared,
	 * as handler does for message 1. Both bubbles get today's date as MM-dd-yyyy, and then the
	 * keyboard is hidden and the scroll view jumps to the bottom.
	 */
	protected void addViews(){
		
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.advice,null);
		TextView tv_advice = (TextView) layout.findViewById(R.id.tv_advice_content);
		TextView tv_time = (TextView) layout.findViewById(R.id.send_time);
		tv_advice.setText(etSend.getText().toString());
		tv_time.setText(new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
		
		RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.system_advice,null);
		TextView system_advice = (TextView) layout1.findViewById(R.id.system_content);
		TextView system_time = (TextView) layout1.findViewById(R.id.system_time);
		system_advice.setText("感谢您宝贵的建议，祝您生活愉快。");
		system_time.setText(new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
		
		adviceLayout.addView(layout);
		adviceLayout.addView(layout1);
		
		InputMethodManager imm =(InputMethodManager)   
		                getSystemService(INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(etSend.getWindowToken(), 0);  
		
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	private void initViews() {
		// Created here so it exists before phoneHandler can show a dialog.
		dialogFactory = new DialogFactory();
		etSend = (EditText) findViewById(R.id.et_send_msg);
		tvSend = (TextView) findViewById(R.id.tv_send);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		adviceLayout = (LinearLayout) findViewById(R.id.advice_content);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
		// The send label takes the darker colour while the input has focus and the lighter one
		// otherwise.
		etSend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tvSend.setTextColor(Color.parseColor("#2A7ABF"));
				}else{
					tvSend.setTextColor(Color.parseColor("#A2BCD9"));
				}
			}
		});
				
		tvSend.setOnClickListener(this);
		
		about_title_back = (ImageButton) findViewById(R.id.about_title_back);
		about_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_title_back:
			finish();
			break;
		case R.id.tv_send:			
			// Whitespace-only input counts as empty because of trim, and nothing is sent.
			if(TextUtils.isEmpty(etSend.getText().toString().trim())){
				ToastUtil.showToastAtBottom(ActivityGiveAdvice.this, "请输入内容");
				return;
			}
			if(NetUtil.checkNetStatus(this)){     
				submitAdvice();	
			}else{
				NetUtil.showNoNetDialog(this);
			}					
			break;
		default:break;
		}
	}
	
	/**
	 * Created along with the activity on the main thread, so messages posted from run are handled
	 * there: 1 means success and 2 means any failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToastAtBottom(ActivityGiveAdvice.this, "提交成功");
				addViews();
				etSend.setText("");  
				break;
			case 2:
				ToastUtil.showToastAtBottom(ActivityGiveAdvice.this, "提交失败");
				break;
			default:break;
			}
		}
	};
	
	DialogFactory dialogFactory;
	public Handler phoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1001 means the auth code was obtained, and the send thread starts only at this
			// point.
			case 1001:
				msg.obj.toString();
				new Thread(ActivityGiveAdvice.this).start();
				break;
			// 1002 shows a one-button notice with the text stored under "msg".
			case 1002:
				String  cmd = msg.getData().getString("msg");
				dialogFactory.getDialog(ActivityGiveAdvice.this,"提示", cmd, "我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();
					}
				});
				break;
			case 1003:
				// RequestUtil.requestCount is read through the class rather than the activity, so
				// the retry cap is shared: starting from 0, two retries raise it to 2, and any
				// later 1003 shows no dialog until a cancel resets it to 0.
				if(RequestUtil.requestCount < 2){
		            String message = msg.getData().getString("msg");
					dialogFactory.getDialog(ActivityGiveAdvice.this,"提示",message,"再试一次","取消", 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									submitAdvice();	
									RequestUtil.requestCount += 1;
								}
							}, new View.OnClickListener() {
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
	};
	
	private void submitAdvice() {
		String authCode = SettingUtil.getAuthCode(this);
		// A null stored code sends the request through SubPhoneTool, whose result reaches
		// phoneHandler.
		if(authCode == null){
			SubPhoneTool tool = new SubPhoneTool(ActivityGiveAdvice.this, phoneHandler);
			tool.getAuthCode();
		}else{
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		String phoneNumber = SettingUtil.getMainNumber(ActivityGiveAdvice.this);
		// A built-in default, used only if the package info lookup throws.
		String version = "1.0.5";
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The message text is read from the input at send time, on this background thread.
		RespResult respResult = GlobalDHTSDK.feedback(SettingUtil.getAuthCode(ActivityGiveAdvice.this), etSend.getText().toString(), phoneNumber, version);
		if(respResult != null){
			// Only a result id of "0000" counts as success; a null result or any other id posts 2.
			if("0000".equals(respResult.id)){
				handler.sendEmptyMessage(1);	
			}else{
				handler.sendEmptyMessage(2);	
			}
		}else{
			handler.sendEmptyMessage(2);	
		}
	}
	
}
