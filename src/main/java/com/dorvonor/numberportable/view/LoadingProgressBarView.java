/*
 * Shows a centred, modal loading popup whose image runs a frame animation, opened and closed only
 * through show and hidden. The constructor builds everything once. If any step throws, the error
 * is logged and the popup stays null, so both methods then do nothing.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.util.Debug;

public class LoadingProgressBarView {
	private LayoutInflater inflater;
	private PopupWindow menuPopUp;
	private ImageView loadImageView;
	public LoadingProgressBarView(Context contxt){
		try {
			
		    inflater = LayoutInflater.from(contxt);
		    View retView;
		    // A screen height of exactly 480 pixels selects the alternate layout and its image id;
		    // any other height, for example 800, uses the default pair.
		    if(GuideProvider.getheightPixels(contxt)==480){
			    retView = inflater.inflate(R.layout.loadingprogressbar1, null);
			    loadImageView= (ImageView)retView.findViewById(R.id.LoadingImgeView1);
		    }else{
		    	retView = inflater.inflate(R.layout.loadingprogressbar, null);
		    	loadImageView= (ImageView)retView.findViewById(R.id.LoadingImgeView);
		    }

		    // The background animation is started through post instead of directly, so it runs
		    // later on the view's queue rather than during construction.
		    loadImageView.post(new Runnable(){
		        @Override
		        public void run() {
		             AnimationDrawable ad=(AnimationDrawable)loadImageView.getBackground();
		             ad.start();
		        	}
		    	});
		  
		    // The last argument makes the popup focusable, which the key listener below needs in
		    // order to receive keys at all.
		    menuPopUp=new PopupWindow(retView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		    menuPopUp.setOutsideTouchable(false);
		    retView.setFocusableInTouchMode(true);
		    // Swallow every key while loading
		    retView.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;	
				}
			});
		}catch(Exception e){
			Debug.e(e);
		}
	}
	
	public void show(View contain ){
		// The isShowing guards make a repeated show or hidden call a no-op instead of showing or
		// dismissing twice.
		if(menuPopUp!=null&&!menuPopUp.isShowing()){
			
			menuPopUp.showAtLocation(contain, Gravity.CENTER, 0, 0);
		}
	}
	
	public void hidden(){
		if(menuPopUp!=null&&menuPopUp.isShowing()){
			menuPopUp.dismiss();
		}
	}

}
