/*
 * Lets the user pick contacts from a ContactView in import mode and adds them to the group named
 * by the "CurrentGroupName" extra. onCreate attaches a hidden, non-touchable TextView overlay to
 * the window and gives it, together with the handler, to the ContactView; onDestroy removes that
 * overlay. The ContactView reports selection changes to the handler, which updates the select
 * button's label. Pressing that button starts a MovToThread, which moves the selected contacts in
 * the background. The thread then posts the chosen ids as result code 12 and asks the handler to
 * finish the activity.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.ContactView;
import com.dorvonor.numberportable.view.GlobalMenu;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.List;

/**
 * 联系人导入选择界面
 */
public class ActivityContactAddImport  extends Activity{
	
	/**
	 * Set in onCreate; setTitleWidth reads the cached screen width from it and stores a new one
	 * there.
	 */
	private AndroidApplication app = null;
	ContactView contactView;
	String currentGroupName;
	Context context;
	TextView txtOverlay;
	MenuPopupWindow promptPopupWindow;
	Button movtoBtn;
	List vices;
	MenuPopupWindow promptPopupWindow2;
	
	/**
	 * Created on the main thread, so messages posted by MovToThread run here on the UI thread.
	 * what 1 carries the current selection List, so 3 selections give "选择（3）". what 2 carries a
	 * long[] of ids that becomes result code 12. what 3 finishes the activity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List selects = (List)msg.obj;
				if(selects.size()>0){
					movtoBtn.setText("选择（" + selects.size() + "）");
				}else{
					movtoBtn.setText("选择");
				}
				break;
			case 2:
				// MovToThread sends 2 before 3, so the result is set before finish() runs.
				Intent i = new Intent();
				Bundle b = new Bundle();
				long[] ids = (long[])msg.obj;
				b.putLongArray("selectId", ids);
				i.putExtras(b);
				setResult(12, i);
				break;
			case 3:
				finish();
				break;
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActivityBase.listActivity.add(this);
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				currentGroupName = bundle.getString("CurrentGroupName");
			}
		}
		
		// The overlay is invisible and flagged not focusable and not touchable, so touches pass
		// through to the list beneath it.
		txtOverlay = (TextView)LayoutInflater.from(context).inflate(
				R.layout.popup_char_textview, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION, 
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// If addView fails, the stack trace is printed and the activity carries on.
		try{
			windowManager.addView(txtOverlay,lp);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_contact_import);
		
		app = (AndroidApplication)getApplication();
		
		FrameLayout listContainer = (FrameLayout)findViewById(R.id.operator_middle);
		contactView = new ContactView(this, ContactView.IMPORT_CONTACT,currentGroupName,handler,null,txtOverlay);
		listContainer.addView(contactView);
		
		Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		movtoBtn = (Button)findViewById(R.id.selBtn);
		movtoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A worker thread is started only when the adapter holds a non-empty selection;
				// openLoading is shown while it runs.
				if(contactView!=null){
					if(contactView.adapter!=null){
						if(contactView.adapter.selection!=null){
							List<String> selectContact = contactView.adapter.selection;
							if(selectContact.size() > 0){
								contactView.openLoading();
								MovToThread movTothread = new MovToThread();
								movTothread.start();
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Chooses the title drawables by screen width. For example, 720 px gives the h_ variants and
	 * 480 px gives the plain ones. When no width is cached (value ≤ 0), it measures the display,
	 * stores the width in the application and calls itself again.
	 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		LinearLayout titleBG = (LinearLayout) findViewById(R.id.operator_top);
		ImageView titleShowdow = (ImageView) findViewById(R.id.addimport_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthpixels = dm.widthPixels;
			app.setWp(widthpixels);
			setTitleWidth();
		}
	}
	
	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(txtOverlay);
		super.onDestroy();
	}
	
    public void moveToGroup()
    {
        // With no target group (null or empty name), the method returns and nothing changes.
        String toGroupName = currentGroupName;
        if(toGroupName == null || "".equals(toGroupName))
        {
        	return;
        }
        
        List<String> selectContact = contactView.adapter.selection;
        if(selectContact.size()>0){
        	for (int i = 0; i < selectContact.size(); i++) {
    			// Each selection is a contact id string. Its current group is looked up so that
    			// addGroupContact receives both the old and the new group. A non-numeric id throws
    			// here.
    			int contactId = Integer.valueOf(selectContact.get(i));
    			String oldgroup = ContactGroupProvider.getContactInWhichGroup(contactId);
    			ContactGroupProvider.addGroupContact(contactId, oldgroup, toGroupName);
    		}
            AndroidApplication androidApp = (AndroidApplication)this.getApplicationContext();
            androidApp.getSelectedViceNumber();
        }
        
    }
	
    /**
     * Runs moveToGroup off the UI thread, then reports the result to the handler.
     */
    private class MovToThread extends Thread
    {
        public MovToThread()
        {
        	
        }
        
        @Override
        public void run() {
        	super.run();
            List<String> selectContact = contactView.adapter.selection;
        	moveToGroup();
        	
    		if(selectContact.size() > 0){
    			long[] ids = new long[selectContact.size()];
    			for (int j = 0; j < selectContact.size(); j++) {
    				String id = selectContact.get(j);
    				// An id that cannot be parsed is logged and sent as 0.
    				long idlong = 0;
    				try {
    					idlong = Long.parseLong(id);
    				} catch (NumberFormatException e) {
    					e.printStackTrace();
    				}
    				ids[j] = idlong;
    			}
    			Message msg = new Message();
    			msg.what = 2;
    			msg.obj = ids;
    			handler.sendMessage(msg);
    		}
    		
    		// Sent whether or not anything was selected, so the activity always closes once the
    		// thread ends.
    		Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Clears the shared GlobalMenu.M_CONTACT_ADD flag every time the activity pauses.
    	GlobalMenu.M_CONTACT_ADD = 0;
    }
    
    @Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. The activity finishes, and the event is still passed to
		// super.
		if(keyCode == 4)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    public static List viceGroupIds;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only result code 12 refreshes the list; requestCode is not checked and other codes are
    	// ignored.
    	switch (resultCode) {
		case 12:
			contactView.refreshListViewForAdd();
			break;
		}
    }
}
