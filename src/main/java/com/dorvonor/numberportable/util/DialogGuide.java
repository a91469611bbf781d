/*
 * Shows full-width guide and loading dialogs in one dialog style, always held in a single field.
 * The first-use and first-scroll guides reveal one hidden section of the guide layout and pass its
 * taps to the caller's listener. The loading dialog plays a frame animation, shows optional text
 * and ignores the back key. Each show call replaces the held dialog, so dismiss closes only the
 * latest one.
 */
package com.dorvonor.numberportable.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

public class DialogGuide {

	private Context context;
	private Dialog dialog;

	public DialogGuide(Context context) {
		super();
		this.context = context;
	}

	public void showFirstUseGuide(View.OnClickListener onclick, WindowManager windowManager) {
		dialog = new Dialog(context, R.style.GuideDialog);
		dialog.setContentView(R.layout.layout_guide);
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout_guide_first_use);
		layout.setVisibility(View.VISIBLE);
		// When the setting is false the section gets the plain guide image; otherwise it keeps the
		// background set in the layout.
		boolean ifShowNew = SettingUtil.getIfShowNew(context);
		if (!ifShowNew) {
			layout.setBackgroundResource(R.drawable.guide_first_use_normal);
		}
		layout.setOnClickListener(onclick);
		dialog.show();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 关闭所有对话框
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void showFirstScroll(View.OnClickListener onclick, WindowManager windowManager) {
		dialog = new Dialog(context, R.style.GuideDialog);
		dialog.setContentView(R.layout.layout_guide);
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout_guide_first_scroll);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(onclick);
		dialog.show();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 免费接口进度对话框
	 * 
	 * @param onclick
	 * @param windowManager
	 */
	public void showFreeLoading(View.OnClickListener onclick, WindowManager windowManager, String content) {
		dialog = new Dialog(context, R.style.GuideDialog);
		dialog.setContentView(R.layout.layout_show_free_loading);
		dialog.setOnKeyListener(keylistener);
		final ImageView loadImageView = (ImageView) dialog.findViewById(R.id.SettingLoadingImgeView);
		// Started from a posted Runnable so it runs once the view is laid out in the shown window;
		// the background must be an AnimationDrawable or the cast fails.
		loadImageView.post(new Runnable() {
			public void run() {
				AnimationDrawable anim = (AnimationDrawable) loadImageView.getBackground();
				anim.start();
			}
		});
		TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
		// A null content leaves the layout's own text in place.
		if (content != null) {
			tvContent.setText(content);
		}
		dialog.show();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			// Consuming back events with a repeat count of 0, which covers both the press and the
			// release, stops back from closing the loading dialog; only repeats of a held key fall
			// through.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
}
