/*
 * Lists the four pages that can be shown by default and marks the one saved in settings as
 * checked. initDefaultPageView takes the fixed entries from getPageInfo and compares each name
 * with SettingUtil.getSavedDisplayPage. It then hands the list to AdapterNumMgrSettingDefaultPage.
 * Pressing back sets result code 1 for the caller.
 */
package com.dorvonor.numberportable;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.dorvonor.numberportable.adapter.AdapterNumMgrSettingDefaultPage;
import com.dorvonor.numberportable.bean.DefaultPage;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityNumMgrSettingDefaultPage extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示界面布局
		setContentView(R.layout.layout_nummgr_setting_default_page);
		listActivity.add(this);
		initDefaultPageView();
	}
	
	private void initDefaultPageView(){
		ListView setting = (ListView) findViewById(R.id.munberMgr_SettingDefaultPageList);
		// 获取设置默认显示页面数据
		List<DefaultPage> listData = new ArrayList<DefaultPage>();
		// The empty list is replaced by the fixed entries. The saved page is read again for each
		// entry, and an entry whose name equals it exactly is checked; if no name matches, all
		// four stay unchecked.
		listData = getPageInfo();
		for (int i = 0; i < listData.size(); i++) {
			if(listData.get(i).pageName.equals(SettingUtil.getSavedDisplayPage(this))){
				listData.get(i).isChecked = true;
			}
		}
		AdapterNumMgrSettingDefaultPage settingAdapter = new AdapterNumMgrSettingDefaultPage(this,
				listData);
		setting.setAdapter(settingAdapter);
	}

	/**
	 * Entries come in display order: calls, contacts, messages, settings. Each starts unchecked,
	 * and the names must equal the saved setting value for a match.
	 */
	private List<DefaultPage> getPageInfo() {
		List<DefaultPage> list = new ArrayList<DefaultPage>();
		DefaultPage temp1 = new DefaultPage();
		temp1.pageName = "通话页面";
		temp1.isChecked = false;
		list.add(temp1);

		DefaultPage temp2 = new DefaultPage();
		temp2.pageName = "联系人页面";
		temp2.isChecked = false;
		list.add(temp2);

		DefaultPage temp3 = new DefaultPage();
		temp3.pageName = "信息页面";
		temp3.isChecked = false;
		list.add(temp3);

		DefaultPage temp4 = new DefaultPage();
		temp4.pageName = "设置";
		temp4.isChecked = false;
		list.add(temp4);
		return list;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Result 1 is set only on the back key's down event, and the key then goes on to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(1);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
