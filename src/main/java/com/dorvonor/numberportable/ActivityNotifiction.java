/*
 * Shows a notification screen with title and content text views from its layout. onCreate looks up
 * both views but sets no text on them, and the intent it fetches is not read. setTitleWidth picks
 * the title drawables by the screen width cached in the application.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityNotifiction extends Activity {

	private TextView tvTitle;
	private TextView tvContent;
	private String notificationID;
	private AndroidApplication app = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_notification);
		
		app = (AndroidApplication)this.getApplication();
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
	
		this.getIntent();
		
	}
	
	/**
	 * A width above 480 uses the h_ drawables, otherwise the plain ones. Zero or less triggers
	 * measuring the display, storing the width through app.setWp and running the method again.
	 */
	private void setTitleWidth(){
		int wp = app.getWp();
		RelativeLayout lw = (RelativeLayout)findViewById(R.id.layoutTitle);
		ImageView titleShowdow = (ImageView)findViewById(R.id.notification_title_showdow);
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
	protected void onResume() {
		super.onResume();
	}

}
