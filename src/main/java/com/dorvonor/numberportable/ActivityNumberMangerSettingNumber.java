/*
 * Lists the phone's numbers from NumberNameProvider and marks which one is the default before
 * handing the list to the adapter. With no saved default, entries whose CallingID is "0" are
 * marked. Otherwise entries whose Number equals the saved number are marked.
 */
package com.dorvonor.numberportable;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.dorvonor.numberportable.adapter.AdapterNumMgrSettingNumber;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 号卡管理设置类 默认号码设置
 */
public class ActivityNumberMangerSettingNumber extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_numbermgr_setting_number);
		listActivity.add(this);
		initNumberView();
	}

	/**
	 * 初始化默认号码设置视图
	 */
	private void initNumberView() {
		ListView setting = (ListView) findViewById(R.id.munberMgr_SettingNumberList);
		List<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
		List<ViceNumberInfo> listData = NumberNameProvider.query(this);
		
		String DefaultNumber = SettingUtil.getSavedDefaultNumber(this);
		// Every matching entry is checked, not just the first; if nothing matches, none is. For
		// example, a saved number "138" checks each entry whose Number is "138". An empty saved
		// string is not null, so it goes through the Number comparison.
		for(int i = 0; i < listData.size(); i++){
			if(DefaultNumber == null){
				if(listData.get(i).CallingID.equals("0")){
					listData.get(i).isChecked = true;
				}
			}else{
				if(listData.get(i).Number.equals(DefaultNumber)){
					listData.get(i).isChecked = true;
				}
			}
		}
		
		AdapterNumMgrSettingNumber settingAdapter = new AdapterNumMgrSettingNumber(this, listData);
		setting.setAdapter(settingAdapter);
	}

}
