/*
 * Settings screen for message interception. A slip button shows the on/off flag and saves it
 * through GuideProvider. A row opens ActivityInterceptMode, and onResume shows the name of the
 * stored intercept mode.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.view.SlipButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityInterceptSetting extends Activity implements
		View.OnClickListener {
	/**
	 * 拦截-设置
	 */

	/** 拦截-设置-标题-返回按钮 */
	protected ImageButton btn_go_back;
	/** 打开或关闭短信拦截 */
	protected SlipButton onoff_MessageIntercept;
	/** 进入陌生人拦截的设置 */
	protected RelativeLayout layout_set;

	protected TextView intercept_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercept_setting);
		this.onoff_MessageIntercept = (SlipButton) findViewById(R.id.onoff_MessageIntercept);
		this.btn_go_back = (ImageButton) findViewById(R.id.btn_go_back);
		this.layout_set = (RelativeLayout) findViewById(R.id.layout_set);
		this.intercept_name = (TextView) findViewById(R.id.intercept_name);
		this.onoff_MessageIntercept = (SlipButton) findViewById(R.id.onoff_MessageIntercept);
		layout_set.setOnClickListener(this);
		btn_go_back.setOnClickListener(this);
		// The initial state comes from the saved flag, and every later change is written straight
		// back with no confirm step.
		this.onoff_MessageIntercept.setChecked(GuideProvider
				.getIfInterceptSms(this));
		this.onoff_MessageIntercept
				.setOnChangedListener(new SlipButton.OnChangedListener() {

					@Override
					public void onChanged(boolean CheckState) {
						GuideProvider.saveIfInterceptSms(ActivityInterceptSetting.this, CheckState);
					}
				});
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			// 点击返回按钮，返回上一级
			this.finish();
			break;
		case R.id.layout_set:
			// 点击“陌生人拦截设置”选项，查看设置内容
			Intent intent = new Intent();
			intent.setClass(this, ActivityInterceptMode.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a mode chosen in ActivityInterceptMode shows on return. The
		// stored value is used as an index into R.array.intercept_mode, so mode 2 shows the third
		// entry, and the value must be within the array's range.
		int mode = GuideProvider.getInterceptMode(this);
		String name = getResources().getStringArray(R.array.intercept_mode)[mode];
		intercept_name.setText(name);
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
