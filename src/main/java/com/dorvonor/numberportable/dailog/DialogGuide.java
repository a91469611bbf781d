/*
 * Shows a full-width loading dialog with a rotating image and optional text, and hides it again.
 * showFreeLoading builds a new Dialog on every call, starts the rotation and shows it. dismiss
 * stops the rotation and closes whichever dialog was built last, and isShow reports whether that
 * dialog is on screen. The first press of the back key is swallowed while the dialog shows, so
 * callers are expected to close it with dismiss.
 */
package com.dorvonor.numberportable.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

/**
 *		<b>DialogGuide</b>
 *		显示Loading界面
 */
public class DialogGuide {

	private Context context;
	private Dialog dialog;
	private TextView tvContent;

	private ImageView loadImageView;
	private AnimationDrawable anim;
	Animation animationv11;

	public DialogGuide(Context context) {

		super();
		this.context = context;
	}

	public void dismiss() {
		if (dialog != null) {
			// loadImageView is assigned together with dialog in showFreeLoading, so a non-null
			// dialog means the view exists; calling dismiss before any show skips this block.
			loadImageView.clearAnimation();
			dialog.dismiss();
		}
		anim = null;
		System.gc();
	}

	@SuppressWarnings("deprecation")
	public void showFreeLoading(WindowManager m, String content) {
		// 创建Dialog并设置样式主题
		dialog = new Dialog(context, R.style.style_loading);
		try {
			dialog.setContentView(R.layout.layout_show_loading);
		} catch (OutOfMemoryError e) {
			dialog.setContentView(R.layout.layout_show_loading);
			e.printStackTrace();
		}
		// 返回键事件
		dialog.setOnKeyListener(keylistener);
		// 动画
		loadImageView = (ImageView) dialog.findViewById(R.id.SettingLoadingImgeView);
		animationv11 = AnimationUtils.loadAnimation(context, R.anim.loading_v11_xz);
		loadImageView.startAnimation(animationv11);
		loadImageView.setAnimation(animationv11);
		// 设置内容
		tvContent = (TextView) dialog.findViewById(R.id.tvContent);
		// A null content leaves the text that the layout itself defines.
		if((content != null)){
			tvContent.setText(content);
		}
		dialog.show();
		
		// 屏幕适配
		Display d = m.getDefaultDisplay(); // 获取屏幕宽和高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Display.getWidth is deprecated, which the annotation on this method silences; only the
		// width changes, and the dialog keeps its own height.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p); // 设置生效
		
	}

	// 如果在显示过程中点击手机返回按钮,则返回无效
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Returning true consumes the first back-key event so it does not cancel the dialog;
			// any other key, or a repeated back event, goes to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	// 如果在显示过程中点击手机返回按钮,则返回无效 -----结束---------------

	public boolean isShow() {

		// Before the first showFreeLoading there is no dialog, which counts as not showing.
		if (dialog != null) {
			return dialog.isShowing();
		} else {
			return false;
		}
	}

}
