/*
 * Shows three display settings, all stored through SettingUtil: the default page name, which opens
 * a picker screen when its row is tapped, a checkbox for showing the number in the title, and a
 * checkbox for auto-rotating the screen. onCreate builds each section once. Each checkbox listener
 * writes every toggle straight back to SettingUtil. The default-page row is rebuilt when the
 * picker returns result code 1.
 */
package com.dorvonor.numberportable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.util.SettingUtil;

/**
 * 显示设置
 */
public class ActivityNumMgrSettingDisplay extends ActivityBase{

	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws once the
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_numbermgr_setting_display);
		context = this;
		listActivity.add(this);
		initFirstLayout();
		initSecondLayout();
		initThirdLayout();
	}
	
	private void initThirdLayout() {
		CheckBox rotate = (CheckBox) findViewById(R.id.numberMgr_display_rotateCb);
		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not trigger a save.
		rotate.setChecked(SettingUtil.getDisplayAutoRotateScreen(context));
		rotate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtil.saveDisplayAutoRotateScreen(context, isChecked);
			}
		});
	}
	
	private void initSecondLayout() {
		CheckBox titleDisplay = (CheckBox) findViewById(R.id.numberMgr_display_titleDisplayCb);
		titleDisplay.setChecked(SettingUtil.getDisplayNumberOnTitle(context));
		titleDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtil.saveDisplayNumberOnTitle(context, isChecked);
			}
		});
	}
	
	//默认页
	private void initFirstLayout(){
		TextView defaultPage = (TextView) findViewById(R.id.numberMgr_display_defaultPage_name);
		
		String pageName = SettingUtil.getSavedDisplayPage(context);
		// A null or empty saved name hides the label instead of showing blank text; INVISIBLE
		// keeps the row's layout space.
		if (pageName != null && (!"".equals(pageName))) {
			defaultPage.setText(pageName);
		}else {
			defaultPage.setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_display_defaultPage);
	    layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ActivityNumMgrSettingDisplay.this, ActivityNumMgrSettingDefaultPage.class);
				// Request code 1 is sent, but onActivityResult checks only the result code.
				startActivityForResult(i,1);
			}
		});
	}
	
	/**
	 * 重新设置defaultpage名 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 refreshes the row. Re-running initFirstLayout re-reads the saved page
		// name and replaces the row's click listener with a new one.
		if(resultCode == 1) {
			initFirstLayout();
		}
	}

}
