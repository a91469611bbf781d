/*
 * Shows the help list backed by AdapterHelp and can open it at a given entry. The adapter receives
 * the handler so it can ask the list to scroll: each message's arg1 goes to setSelection. Intent
 * flags choose which entry is expanded at start.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorvonor.numberportable.Adapter.AdapterHelp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityNewHelp extends Activity {
	private ListView listview;
	private ImageButton back;
	private AndroidApplication app = null;
	private AdapterHelp adapter;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature( Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_new_help);
		app = (AndroidApplication) getApplication(); 
		listview =  (ListView)findViewById(R.id.listview);
		// A transparent cache colour hint stops the list background from flashing while it
		// scrolls.
		listview.setCacheColorHint(0);
        adapter = new AdapterHelp(ActivityNewHelp.this, handler);
		listview.setAdapter(adapter);
		boolean expendFree = getIntent().getBooleanExtra("expendFree", false);
		if(expendFree){
			adapter.showPosition = 2;
			adapter.notifyDataSetChanged();
		}
		// Checked after expendFree, so when both flags are set, entry 9 wins; only this case also
		// scrolls to the entry.
		boolean delNotes = getIntent().getBooleanExtra("delNotes", false);
		if(delNotes){
			adapter.showPosition = 9;
			adapter.notifyDataSetChanged();
			listview.setSelection(9);
		}
		back = (ImageButton)findViewById(R.id.help_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}
	
	Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			listview.setSelection(msg.arg1);
		}
    };
}
