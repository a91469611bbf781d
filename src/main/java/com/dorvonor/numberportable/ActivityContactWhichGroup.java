/*
 * Lets the user pick contacts from a list and hands the chosen ids back to the caller as a result.
 * onCreate reads the group name, calling id and any preselected ids from the intent extras. It
 * then adds a floating text overlay to the window manager and builds a ContactView in the middle
 * container. The view reports selection changes to the handler, which updates the select button's
 * count label. The select button returns the adapter's selection through setResult(0, ...) and
 * finishes, and onDestroy removes the overlay that onCreate added.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.ContactView;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ActivityContactWhichGroup extends Activity {

	Context context;
	String currentGroupName;
	String callingID;
	List vices;
	TextView txtOverlay;
	public static List<String> viceGroupIds;
	MenuPopupWindow promptPopupWindow = null;
	MenuPopupWindow promptPopupWindow2 = null;
	ContactView contactView;
	Button movtoBtn;
	private AndroidApplication app = null;
    /**
     * Message what 1 carries the current selection list as obj, and the label shows its size: 3
     * selected gives "选择（3）", while an empty list gives plain "选择". Other message codes are
     * ignored.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<String> selects = (List<String>)msg.obj;
				if(selects.size()>0){
					movtoBtn.setText("选择（" + selects.size() + "）");
				}else{
					movtoBtn.setText("选择");
				}
				break;
			}
		}
    };   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActivityBase.listActivity.add(this);
		
        // The new Bundle is replaced at once by the intent extras, which may be null; in that case
        // the three fields stay null and no contacts are preselected.
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        List<String> choosedContacts = null;
        if(bundle!=null){
        	currentGroupName = bundle.getString("CurrentGroupName");
        	callingID = bundle.getString("CallingID");
        	choosedContacts = (List<String>)bundle.getSerializable("choosedContactsList");
        }
        // The overlay is inflated without a parent and attached straight to the window manager,
        // invisible, not touchable and not focusable, so it floats above the list without taking
        // input; ContactView receives it. Any exception from addView is caught with no handling,
        // and the screen opens anyway.
        this.txtOverlay = (TextView) LayoutInflater.from(context).inflate(
				R.layout.popup_char_textview, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(txtOverlay, lp);
		} catch (Exception e) {

		}

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示界面布局
		setContentView(R.layout.layout_contact_import);
		
		app = (AndroidApplication)this.getApplication();
		
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("选择联系人");
		
		// A calling id of "0" replaces whatever group name was passed with "main", so the list is
		// built for that group.
		if ("0".equals(callingID)) {
			currentGroupName = "main";
		} 
		
		FrameLayout listContainer = (FrameLayout)findViewById(R.id.operator_middle);
		// ContactView gets MESSAGE_CHOICE_CONTACT mode, the group name, this handler for selection
		// updates and the preselected ids.
		contactView = new ContactView(ActivityContactWhichGroup.this, ContactView.MESSAGE_CHOICE_CONTACT, currentGroupName, handler, choosedContacts, txtOverlay);
		listContainer.addView(contactView);
		
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		movtoBtn = (Button) findViewById(R.id.selBtn);
		movtoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回所选联系人
				if(contactView != null && contactView.adapter != null && contactView.adapter.selection != null){
					List<String> selectContact = contactView.adapter.selection;
					// The chain of null checks lets a tap before the adapter or its selection
					// exists do nothing. An empty selection also leaves the screen open. The cast
					// to ArrayList makes the list Serializable for putExtra, and it requires the
					// selection to be an ArrayList at runtime.
					if(selectContact.size()>0){
						Intent data = new Intent();
						data.putExtra("choosedContactsList", (ArrayList<String>)selectContact);
						ActivityContactWhichGroup.this.setResult(0, data);
						ActivityContactWhichGroup.this.finish();
					}
				}
			}
		});
		
		// The first label comes from the preselected ids and uses the handler's format until the
		// first selection message arrives; 2 preselected ids give "选择（2）".
		if(choosedContacts != null && choosedContacts.size()>0){
			movtoBtn.setText("选择（" + choosedContacts.size() + "）");
		}else{
			movtoBtn.setText("选择");
		}
		
	}
	
	/**
	 * Picks title drawables by screen width in pixels: above 480 uses the h_ drawables, otherwise
	 * the plain ones. A cached width of 0 or less means none is stored yet, so it reads the
	 * display metrics, stores the width in the application and calls itself again. The second call
	 * takes the first branch only if the display reports a positive width.
	 */
	private void setTitleWidth(){
		int wp = app.getWp();
		LinearLayout lw = (LinearLayout)findViewById(R.id.operator_top);
		ImageView titleShowdow = (ImageView)findViewById(R.id.addimport_title_showdow);
		if(wp>0){
			if(wp>480){
				lw.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			}else{
				lw.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		}else{
			DisplayMetrics dm = new DisplayMetrics(); 	
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		wp = dm.widthPixels;
    		app.setWp(wp);
    		this.setTitleWidth();
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity here, and the key is still passed on to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		ActivityContactWhichGroup.this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
	}	
    
	/**
	 * Detaches the overlay that onCreate added to the window manager before the activity is torn
	 * down.
	 */
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) this
				.getSystemService(ActivityContactWhichGroup.this.WINDOW_SERVICE);
		windowManager.removeView(txtOverlay);

		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		// Code 10 follows a group import and 12 a contact import. Both reload the list and set
		// their own flag on the ContactGroupProvider instance; any other code is ignored.
		switch (resultCode) {
		case 10:// 分组导入联系人成功
			this.contactView.refreshListView();
			ContactGroupProvider contactProvider = ContactGroupProvider
			.getInstance(ActivityContactWhichGroup.this);
			contactProvider.msgModelSaveContact = true;
			break;

		case 12:// 导入联系人成功
			this.contactView.refreshListView();
			contactProvider = ContactGroupProvider
			.getInstance(ActivityContactWhichGroup.this);
			contactProvider.msgModelImportContact = true;
			break;
		}

	}
}
