/*
 * Shows a modal loading popup with an animated image and a notice text. The constructor inflates
 * the layout, starts the frame animation through post, and makes the popup focusable with a key
 * listener that consumes every key, so keys cannot dismiss it. show and hidden check the showing
 * state, so repeated calls do nothing; if construction fails the error is logged, the popup stays
 * null and both calls do nothing.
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
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.Debug;

public class SettingLoadingProgressBarView {
	private PopupWindow menuPopUp;
	private LayoutInflater inflater;
	public ImageView loadImageView; // 正在加载中的进度条显示区域
	public TextView myNotice=null;// 通知正在加载中的提示文字

	public SettingLoadingProgressBarView(Context contxt) {
		try {
			inflater = LayoutInflater.from(contxt);
			View view = inflater.inflate(R.layout.settingloadingprogressbar,
					null);
			loadImageView = (ImageView) view
					.findViewById(R.id.SettingLoadingImgeView);
			myNotice = (TextView) view.findViewById(R.id.myNotice);
			// The background is cast to AnimationDrawable, so the layout must give this image an
			// animation list.
			loadImageView.post(new Runnable() {
				public void run() {
					AnimationDrawable anim = (AnimationDrawable) loadImageView
							.getBackground();
					anim.start();
				}
			});
			menuPopUp = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			menuPopUp.setOutsideTouchable(false);
			// 设置PopupWindow 获取焦点
			view.setFocusableInTouchMode(true);
			// 设置屏蔽物理按键
			view.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
		} catch (Exception e) {
			Debug.e(e);
		}
	}

	public void show(View contain) {
		if (menuPopUp != null && menuPopUp.isShowing() == false) {
			menuPopUp.showAtLocation(contain, Gravity.CENTER, 0, 0);
		}
	}

	public void hidden() {
		if (menuPopUp != null && menuPopUp.isShowing()) {
			menuPopUp.dismiss();
		}
	}
}
