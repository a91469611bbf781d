/*
 * Shows a prompt that offers to add a newly saved contact, whose id arrives in the "contactid"
 * extra, to a group named after one of up to four vice numbers. Radio buttons fh0 to fh3 map by
 * index to the entries returned by NumberNameProvider.query, and whichGroup holds the NickName of
 * the chosen entry. OK passes that name and the parsed contact id to
 * ContactGroupProvider.addGroupContact; Cancel only closes. The checkbox writes the
 * "addContactPrompt" preference, which ContactAddService reads before it opens this prompt again.
 */
package com.dorvonor.numberportable.contacts.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Global;

import java.util.ArrayList;

public class ContactAddActivity extends Activity {
	private Context context;
	ArrayList<ViceNumberInfo> vices;
	private String whichGroup = "";
	String contactId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
        // Global.VERSION_SDK is parsed as an integer, and API level 16 or newer picks the _4
        // layout. Both layouts need the ok, cancel, fh0 to fh3 and check ids, because each lookup
        // below is used without a null check.
        int VERSION_SDK = Integer.valueOf(Global.VERSION_SDK);
        if(VERSION_SDK >= 16){
        	setContentView(R.layout.layout_add_contact_prompt_4);
        }else{
        	setContentView(R.layout.layout_add_contact_prompt);
        }
		context = this;
        
		//查询副号信息
		vices = NumberNameProvider.query(this);
		Bundle bundle = new Bundle();
		// The empty Bundle is replaced by the intent extras, which are null when the activity
		// starts without extras; contactId then stays null.
		bundle = getIntent().getExtras();
		//预期联系人Id
		if (bundle != null) {
				contactId = bundle.getString("contactid"); 
		}
		
		//保存
		Button btn_save = (Button) findViewById(R.id.ok);
		btn_save.setOnClickListener(onClick);
		Button btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(onClick);
		
		//默认，选择的分组
		final RadioButton fh0 = (RadioButton) findViewById(R.id.fh0);
		// Each radio listener copies the NickName of the vice entry at its own index, so fh2
		// always maps to vices.get(2).
		fh0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				whichGroup = vices.get(0).NickName;
			}
		});
		final RadioButton fh1 = (RadioButton) findViewById(R.id.fh1);
		fh1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				whichGroup = vices.get(1).NickName;
			}
		});
		final RadioButton fh2 = (RadioButton) findViewById(R.id.fh2);
		fh2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				whichGroup = vices.get(2).NickName;
			}
		});
		final RadioButton fh3 = (RadioButton) findViewById(R.id.fh3);
		fh3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				whichGroup = vices.get(3).NickName;
			}
		});
		// This seeds whichGroup from whichever button the layout already checks, so OK works
		// without a tap; if none is checked it stays "" and OK adds nothing.
		if(fh0.isChecked()){
			whichGroup = vices.get(0).NickName;
		}else if(fh1.isChecked()){
			whichGroup = vices.get(1).NickName;
		}else if(fh2.isChecked()){
			whichGroup = vices.get(2).NickName;
		}else if(fh3.isChecked()){
			whichGroup = vices.get(3).NickName;
		}
		//不再提示
		CheckBox check = (CheckBox) findViewById(R.id.check);
		// Checking means do not prompt again and stores false; unchecking restores true. commit
		// writes to storage before it returns.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					SharedPreferences.Editor editor = ContactGroupProvider.sp.edit();
					editor.putBoolean("addContactPrompt", false);
					editor.commit();
				}else{
					SharedPreferences.Editor editor = ContactGroupProvider.sp.edit();
					editor.putBoolean("addContactPrompt", true);
					editor.commit();
				}
			}
		});
		
		// Only the first four entries get a button. An entry whose CallingID is "0" leaves its
		// button as the layout set it. For example, with three entries where the middle one is
		// "0", only fh0 and fh2 are labelled and made visible.
		for (int i=0;i<vices.size();i++) {
			ViceNumberInfo vice = vices.get(i);
			if (i==0){
				if(!vice.CallingID.equals("0")){
					String number = vice.Number;
					fh0.setText(vice.NickName+"： "+number);
					fh0.setVisibility(View.VISIBLE);
				}
			}else if(i==1){
				if(!vice.CallingID.equals("0")){
					String number = vice.Number;
					fh1.setText(vice.NickName+"： "+number);
					fh1.setVisibility(View.VISIBLE);
				}
			}else if(i==2){
				if(!vice.CallingID.equals("0")){
					String number = vice.Number;
					fh2.setText(vice.NickName+"： "+number);
					fh2.setVisibility(View.VISIBLE);
				}
			}else if(i==3){
				if(!vice.CallingID.equals("0")){
					String number = vice.Number;
					fh3.setText(vice.NickName+"： "+number);
					fh3.setVisibility(View.VISIBLE);
				}
			}
		}
		NumberNameProvider.query(this);
		ContactGroupProvider.getInstance(this);
	}
	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				//将联系人加入所选分组
				Log.e("star","-----whichGroup:"+whichGroup);
				Log.e("star","-----contactId:"+contactId);
				// An empty whichGroup means no group was chosen, so nothing is written. Otherwise
				// contactId must be decimal text, because Long.valueOf throws on null or on
				// anything non-numeric.
				if("".equals(whichGroup)){
				}else{
					ContactGroupProvider.addGroupContact(Long.valueOf(contactId), "main", whichGroup);
				}
				// Both OK and Cancel close the prompt, whether or not a group was written.
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};
	Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
}
