/*
 * Screen that starts the request for a secondary number. The apply button first checks the network
 * and offers network settings when there is none. It then counts valid numbers through
 * ViceNumberProvider: at three or more it shows a notice whose confirm or cancel both return to
 * ActivityMain. Otherwise it opens ActivityFreeExperience when a main number is saved, or
 * ActivityCheckPhoneNumber when none is. Back navigation, by button or by key, reopens
 * ActivityMain with the caller's index only when that index is positive.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.ecop.ECOPTools;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityApplyVice extends Activity{
	
	/**
	 * Set in onCreate to the most recently created screen of this type, giving static access to
	 * it.
	 */
	public static ActivityApplyVice instance = null;
   
    Button btnApply = null;
    ImageButton goBack = null;
    private String from;
	private DialogGuide loadingDialog = null;
	private DialogFactory dialogConfig = null;
	private int requestResult = 0;
	/**
	 * Index passed in by the caller; it stays -1 when absent. Only values above 0 make back
	 * navigation reopen ActivityMain.
	 */
	private int index = -1;
	List<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_applyvice);
		
		instance = this;
		
		// Extras can be null when the screen is launched without any; index then stays -1 and from
		// stays null.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			index = extras.getInt("index",-1);
			from = extras.getString("from");
		}
		btnApply = (Button)findViewById(R.id.btn_login_reply);
		loadingDialog = new DialogGuide(this);
		dialogConfig = new DialogFactory();
		goBack = (ImageButton) findViewById(R.id.btn_goback);		
		
		goBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Index 0 or -1 skips reopening ActivityMain, and the screen just closes. Unlike
				// the back key, this path adds no intent flags.
				if (index > 0) {
					Intent intent = new Intent(ActivityApplyVice.this, ActivityMain.class); 
					intent.putExtra("index", index);
					startActivity(intent);
				}
				finish();
			}
			
		});
		
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared ECOPTools counter is reset at the start of every apply attempt.
				ECOPTools.ECOPcounts = 0;
				if (!NetUtil.checkNetStatus(ActivityApplyVice.this)) { // 判断是否有网络

					// The two listeners read this field when clicked, so they dismiss the dialog
					// built by this new factory.
					dialogConfig = new DialogFactory();
					dialogConfig.getTwoButtonDialog(ActivityApplyVice.this,
							getResources().getString(R.string.net_title),
							getResources().getString(R.string.net_content),
							getResources().getString(R.string.net_set),
							getResources().getString(R.string.net_cancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialogConfig.dismissDialog();
									NetUtil.goToNetSetting(ActivityApplyVice.this);

								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialogConfig.dismissDialog();

								}
							});

					// Without a network nothing further runs; the user stays on this screen.
					return;
				}
				// For example, a count of 3 shows the notice and stops, while a count of 2
				// continues to the sign-up path.
				if (ViceNumberProvider
						.getValidViceNumberCount(ActivityApplyVice.this) >= 3) {
					dialogConfig.getDialog(ActivityApplyVice.this, "\u8124\u8c29\u8122\u622e",
							"\u811b\u7164\u812a\u8129\u622e\u9885\u812b\u81283\u8d42\u679a\u8d42\u5364\u6f5e\u811c\u810c\u864f\u62e2\u5362\u8133\u536f\u9732\u813f\u8130\u7984\u811b\u813a\u8121\u951a\u811f\u6bdb3\u8d42\u679a\u811c\u9732~",
							"\u8126\u812a\u8130\u964b\u788c\u810c\u8115\u8123", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialogConfig.dismissDialog();
									gotoMain();
									finish();
								}

							}).setOnCancelListener(dialogCancleListener);
				} else {
					String mainNumber = SettingUtil
							.getMainNumber(ActivityApplyVice.this);
					// An empty string counts as no main number, the same as null.
					if (mainNumber != null && !mainNumber.equals("")) {
						Intent intentFreeExperience = new Intent(
								ActivityApplyVice.this,
								ActivityFreeExperience.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "apply");
						intentFreeExperience.putExtras(bundle);
						startActivity(intentFreeExperience);
					} else {
						Intent intent = new Intent();
						intent.setClass(ActivityApplyVice.this,
								ActivityCheckPhoneNumber.class);
						// The origin is forwarded only when from equals "login"; any other origin
						// sends no extras.
						if (from != null && from.equals("login")) {
							Bundle bundle2 = new Bundle();
							bundle2.putString("from", "login");
							intent.putExtras(bundle2);
						}
						startActivity(intent);
					}
				}
			
				
			}
		});
		PushAgent.getInstance(this).onAppStart();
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, the method returns false instead of handing the back key to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (index > 0) {
				Intent intent = new Intent(this, ActivityMain.class); 
				intent.putExtra("index", index);
				// With CLEAR_TOP and SINGLE_TOP, an existing ActivityMain in the task is reused
				// and the activities above it are dropped.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	DialogInterface.OnCancelListener dialogCancleListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			gotoMain();
			finish();
		}
	};
	DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Codes 2, 8, 981024 and 9810242 reset requestResult to 0, go to main and close this
			// screen. A value of 0 or any other value leaves the screen open.
			switch (requestResult) {
			case 0:
				break;
			case 2:
			case 8:
			case 981024:
			case 9810242:
				requestResult = 0;
				gotoMain();
				finish();
				break;
			default:
				break;
			}
		}
	
	};
	/**
	 * Uses the same flags as the back key, so an existing ActivityMain is brought forward. Callers
	 * finish this screen themselves afterwards.
	 */
	public void gotoMain(){
		Intent intent = new Intent();
		intent.setClass(ActivityApplyVice.this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP   
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
