/*
 * Entry screen offering three paths: apply for a virtual vice number, bind a physical number, or
 * continue as an existing user. Apply and bind both refuse when three or more valid vice numbers
 * exist, and then require network access. The apply and existing-user routes depend on whether
 * SettingUtil holds a main number; users without one go to ActivityCheckPhoneNumber. The from
 * extra, read in init, marks arrival from login. It is forwarded to the next screens and makes
 * Back open ActivityMain.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityNumberCheck extends Activity implements View.OnClickListener {
	private Button mVirtualBtn;
	private Button mEntitybtn;
	private ImageView mExistingBtn;
	private DialogFactory singleBtnDialog = null;
	/**
	 * "login" when opened after login; null otherwise, which every check treats as not coming from
	 * login.
	 */
	private String from = null;
	@SuppressLint("WrongViewCast")
	private void init() {
		mVirtualBtn = (Button) findViewById(R.id.virtual_number);
		mEntitybtn = (Button) findViewById(R.id.entity_number);
		mExistingBtn = (ImageView) findViewById(R.id.existing_number);

		mEntitybtn.setOnClickListener(this);
		mVirtualBtn.setOnClickListener(this);
		mExistingBtn.setOnClickListener(this);
		from = getIntent().getStringExtra("from");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.layout_mynumber);
		init();
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.virtual_number:
			applyViceNumber();
			break;
		
		case R.id.entity_number:
			bindingViceNumber();
			break;
		case R.id.existing_number:
			String num = SettingUtil.getMainNumber(this); 
			// An empty string counts as no main number, the same as null.
			if (num!= null && !num.equals("")){
				Intent eixistingIntent = new Intent(this, ActivityOldUsers.class);
				startActivity(eixistingIntent);
			}else {
				Intent intent = new Intent();
				intent.setClass(ActivityNumberCheck.this, ActivityCheckPhoneNumber.class);
				startActivity(intent);
			}
			
			
			break;

		default:
			break;
		}
	}

	/**
	 * The limit check uses the count of valid vice numbers. At 3 or more, the dialog's button also
	 * closes this screen.
	 */
	private void applyViceNumber() {
		int count = ViceNumberProvider.getValidViceNumberCount(this);
		if (count >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(this, "\u63d0\u793a",
					this.getResources().getString(R.string.choosenumber_notice_FULL_TEXT),
					"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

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
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content),
						getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
								NetUtil.goToNetSetting(ActivityNumberCheck.this);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
							}
						});
			} else {

				String str = SettingUtil.getMainNumber(this);
				
				// With a main number, go straight to ActivityFreeExperience; without one, verify
				// the phone first. When coming from login, the first route tags from as apply and
				// the second as login.
				if (str != null && !str.equals("")) {
					Intent intent = new Intent(this, ActivityFreeExperience.class);
					if(from != null && from.equals("login")){
						Bundle bundle = new Bundle();
						bundle.putString("from","apply");
						intent.putExtras(bundle);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(ActivityNumberCheck.this, ActivityCheckPhoneNumber.class);
					if(from != null && from.equals("login")){
						Bundle bundle = new Bundle();
						bundle.putString("from","login");
						intent.putExtras(bundle);
					}
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Same limit and network gates as applyViceNumber, but it needs no main number and always
	 * leads to ActivityBindingEntity.
	 */
	private void bindingViceNumber() {
		int count = ViceNumberProvider.getValidViceNumberCount(this);
		if (count >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityNumberCheck.this, "\u63d0\u793a",
					this.getResources().getString(R.string.choosenumber_notice_FULL_TEXT),
					"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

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
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), getResources().getString(R.string.net_content),
						getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
								NetUtil.goToNetSetting(ActivityNumberCheck.this);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();
							}
						});
			} else {

				Intent intent = new Intent(this, ActivityBindingEntity.class);
				if(from != null && from.equals("login")){
					Bundle bundle = new Bundle();
					bundle.putString("from","login");
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, a screen opened from login first starts ActivityMain with logined set
		// to true, then this screen finishes. The event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(from != null && from.equals("login")){
				Intent intent = new Intent();
				intent.setClass(ActivityNumberCheck.this, ActivityMain.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("logined", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			ActivityNumberCheck.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Calls onBackPressed directly, so the ActivityMain redirect in onKeyDown does not run on this
	 * path.
	 */
	public void goBack(View v){
		this.onBackPressed();
	}

}
