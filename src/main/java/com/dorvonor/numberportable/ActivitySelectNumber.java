/*
 * Number picker. It lists the numbers from NumberNameProvider, and a tap returns that entry's
 * nickname and number to the caller as RESULT_OK extras, then closes. It adds itself to
 * ActivityBase.listActivity even though it extends Activity directly.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorvonor.numberportable.adapter.AdapterSelectNumber;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;

import java.util.List;

/**
 * 号码选择列表
 */
@SuppressWarnings("deprecation")
public class ActivitySelectNumber extends Activity{

	private AdapterSelectNumber adapter;
	private AndroidApplication app = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_select_number);
		
		app = (AndroidApplication) getApplication();
		ActivityBase.listActivity.add(this);
		
		ListView list = (ListView)findViewById(R.id.sel_listView);
		List<ViceNumberInfo> viceList =  NumberNameProvider.query(this);
		adapter = new AdapterSelectNumber(viceList,this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				// The entry is read from the adapter's own list, so the tapped position indexes
				// the same data the row displays.
				ViceNumberInfo vmi = adapter.list.get(i);
				onItemSelect(vmi.NickName, vmi.Number);
			}
		});
	}

	/**
	 * 根据屏幕宽度设置标题背景
	 */
	private void setTitleWidth(){
		int widthPixels = app.getWp();
		RelativeLayout  titleBG =(RelativeLayout)this.findViewById(R.id.relativeLayout_top);
		ImageView    titleShowdow = (ImageView)this.findViewById(R.id.select_title_showdow);
		if(widthPixels > 0) {
			if(widthPixels>480){	//高分辨率
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			}else{				//低分辨率
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		}else{
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    widthPixels = dm.widthPixels;
        app.setWp(widthPixels);
        setTitleWidth();
        }
	}
	
	//返回所选号码
	public void onItemSelect(String nickname, String number) {
		
		// The caller reads the extras under the keys "nickname" and "number" in its
		// onActivityResult; finish() then closes the picker right away.
		Intent intent = new Intent();  
        intent.putExtra("nickname", nickname);  
        intent.putExtra("number", number);  
        setResult(Activity.RESULT_OK, intent);  
       finish();  
	}
}
