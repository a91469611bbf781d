/*
 * Builds one full-width popup menu from a single layout in three variants (call, contact and
 * haoxie) and reports taps to the Handler passed to the constructor. An init method must run
 * before the popup is shown. Each one inflates popup_menu afresh, makes one section visible, wires
 * its three images to that variant's click listener and replaces the content view, so the last
 * init called decides what the menu shows. Each listener dismisses the popup and then sends an
 * empty message whose code tells the handler which item was chosen. While the popup is showing,
 * the Menu key also closes it.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorvonor.numberportable.R;

public class GlobalMenu extends PopupWindow{
	
	/**
	 * Built from the constructor's context; every init method reuses it for inflating and to reach
	 * resources for the background colour.
	 */
	private LayoutInflater inflater;
	/**
	 * Receives every menu message. It is never checked for null, so a null handler fails at the
	 * first tap.
	 */
	private Handler baseHandler;
	
	public GlobalMenu(Context context,Handler handler){
		super(context);
		inflater=LayoutInflater.from(context);
		this.baseHandler=handler;
		
	}

	/**
	 * Sets up the call variant. The setting image is hidden, so only delete-all and exit can be
	 * tapped, though all three stay wired.
	 */
	public void initCallMenu() {
		View retView;
		retView = inflater.inflate(R.layout.popup_menu, null);
		imgDeleteAll = (ImageView)retView.findViewById(R.id.menu_call_deleteAll);
		imgSetting = (ImageView)retView.findViewById(R.id.menu_call_setting);
		imgExit = (ImageView)retView.findViewById(R.id.menu_call_exit);
		LinearLayout callLinearLayout = (LinearLayout)retView.findViewById(R.id.menu_layout_call);
		imgSetting.setVisibility(View.GONE);
		imgDeleteAll.setOnClickListener(callOnclickListener);
		imgSetting.setOnClickListener(callOnclickListener);
		imgExit.setOnClickListener(callOnclickListener);
		callLinearLayout.setVisibility(View.VISIBLE);
		
		this.setContentView(retView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(inflater.getContext().getResources().getColor(R.color.global_menu_touming)));
		// Focusable so the popup takes key events; together with focusable-in-touch-mode on the
		// root view, this lets the Menu key reach the listener below.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		
		retView.setFocusableInTouchMode(true);
		retView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the Menu press so it is not passed on; every other key
				// falls through unhandled.
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& GlobalMenu.this.isShowing()) {
					GlobalMenu.this.dismiss();// 这里写明模拟menu的PopupWindow退出就行
					return true;
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Codes are distinct across the three variants (101-103 call, 104-107 contact, 108-110
	 * haoxie), so one handler can tell every item apart.
	 */
	public static final int H_CALL_DELETEALL = 101;
	public static final int H_CALL_SETTING = 102;
	public static final int H_CALL_EXIT = 103;
	/**
	 * Kept as fields, unlike the other variants' images, so setDeleteImgResource can reach the
	 * delete-all image after initCallMenu.
	 */
	private ImageView imgDeleteAll, imgSetting;
	
	private ImageView imgExit;
	
	View.OnClickListener callOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismisses before sending, so the popup is already closed whatever the handler does
			// with the message. A tap on any other id only closes it.
			GlobalMenu.this.dismiss();
			switch (v.getId()) {
			case R.id.menu_call_deleteAll:
				baseHandler.sendEmptyMessage(H_CALL_DELETEALL);
				break;
			case R.id.menu_call_setting:
				baseHandler.sendEmptyMessage(H_CALL_SETTING);
				break;
			case R.id.menu_call_exit:
				baseHandler.sendEmptyMessage(H_CALL_EXIT);
				break;
			default:
				break;
			}
		}
	};
	
	public static final int H_CONTACT_ADD = 106;
    public static final int H_CONTACT_MUTLOPERATOR = 105;
    public static final int H_CONTACT_EXIT = 104;
    public static final int H_CONTACT_SET = 107;
    
    public static int M_CONTACT_ADD=0;
    
    /**
     * Sets up the contact variant with add, opp_many and exit images. These views are locals, so
     * nothing outside this method can change them afterwards.
     */
    public void initContactMenu(){
    	View retView;
    	retView = inflater.inflate(R.layout.popup_menu, null);
    	ImageView imgAdd = (ImageView)retView.findViewById(R.id.menu_con_add_linker);
    	ImageView imgOppmany = (ImageView)retView.findViewById(R.id.menu_con_opp_many);
    	ImageView imgExit = (ImageView)retView.findViewById(R.id.menu_con_exit);
    	LinearLayout contactLinearLayout = (LinearLayout)retView.findViewById(R.id.menu_layout_contact);
    	imgAdd.setOnClickListener(contactOnclickListener);
    	imgOppmany.setOnClickListener(contactOnclickListener);
    	imgExit.setOnClickListener(contactOnclickListener);
    	contactLinearLayout.setVisibility(View.VISIBLE);
    	
    	this.setContentView(retView);
    	this.setWidth(LayoutParams.FILL_PARENT);
    	this.setHeight(LayoutParams.WRAP_CONTENT);
    	this.setBackgroundDrawable(new ColorDrawable(inflater.getContext().getResources().getColor(R.color.global_menu_touming)));
    	this.setFocusable(true);
    	this.setOutsideTouchable(false);
    	retView.setFocusableInTouchMode(true);
    	retView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& GlobalMenu.this.isShowing()) {
					GlobalMenu.this.dismiss();
					return true;
				}
				return false;
			}
		});
    	
    }
    
    View.OnClickListener contactOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GlobalMenu.this.dismiss();
			switch(v.getId()){
			case R.id.menu_con_add_linker:
				baseHandler.sendEmptyMessage(H_CONTACT_ADD);
				break;
			case R.id.menu_con_opp_many:
				baseHandler.sendEmptyMessage(H_CONTACT_MUTLOPERATOR);
				break;
			case R.id.menu_con_exit:
				baseHandler.sendEmptyMessage(H_CONTACT_EXIT);
				break;
			default:
				break;
			}
		}
	};
	
	public static final int H_HAOXIE_HELP = 108;
	public static final int H_HAOXIE_SETTING = 109;
	public static final int H_HAOXIE_EXIT = 110;
	
	/**
	 * Sets up the haoxie variant with help, setting and exit images, wired the same way as the
	 * other two variants.
	 */
	public void initHaoxieMenu(){
		View retView;
		retView = inflater.inflate(R.layout.popup_menu, null);
		ImageView imgHelp = (ImageView)retView.findViewById(R.id.menu_haoxie_help);
		ImageView imgHaoxieSetting = (ImageView)retView.findViewById(R.id.menu_haoxie_setting);
		ImageView imgHaoxieExit = (ImageView)retView.findViewById(R.id.menu_haoxie_exit);
		LinearLayout haoxieMenuLayout = (LinearLayout)retView.findViewById(R.id.menu_layout_haoxie);
		imgHelp.setOnClickListener(haoxieOnclickListener);
		imgHaoxieSetting.setOnClickListener(haoxieOnclickListener);
		imgHaoxieExit.setOnClickListener(haoxieOnclickListener);
		haoxieMenuLayout.setVisibility(View.VISIBLE);
		
		this.setContentView(retView);
    	this.setWidth(LayoutParams.FILL_PARENT);
    	this.setHeight(LayoutParams.WRAP_CONTENT);
    	this.setBackgroundDrawable(new ColorDrawable(inflater.getContext().getResources().getColor(R.color.global_menu_touming)));
    	this.setFocusable(true);
    	this.setOutsideTouchable(false);
    	retView.setFocusableInTouchMode(true);
    	retView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& GlobalMenu.this.isShowing()) {
					GlobalMenu.this.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	
	View.OnClickListener haoxieOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GlobalMenu.this.dismiss();
			switch(v.getId()){
			case R.id.menu_haoxie_help:
				baseHandler.sendEmptyMessage(H_HAOXIE_HELP);
				break;
			case R.id.menu_haoxie_setting:
				baseHandler.sendEmptyMessage(H_HAOXIE_SETTING);
				break;
			case R.id.menu_haoxie_exit:
				baseHandler.sendEmptyMessage(H_HAOXIE_EXIT);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * imgDeleteAll is assigned only in initCallMenu, so this does nothing before that runs. After
	 * a later contact or haoxie init, it changes the image in the old call view, which is no
	 * longer the content.
	 */
	public void setDeleteImgResource(int resid){
		if(imgDeleteAll!=null){
			imgDeleteAll.setImageResource(resid);
		}
	}
}
