package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ViceNumberInfo;

/**
 * 去电时在屏幕顶部提示正在用哪个号码呼出，通话结束时由 hideWindow 关闭
 */
public class CallFrameView {

	private WindowManager windowManager;
	private TextView view;
	private boolean isShowing = false;

	public CallFrameView(Context context, ViceNumberInfo vn) {
		Context app = context.getApplicationContext();
		windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		view = new TextView(app);
		view.setBackgroundColor(Color.parseColor("#CC2E7D32"));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(16, 16, 16, 16);
		String name = vn == null || vn.CallingID == null || vn.CallingID.equals("0") ? "主号"
				: vn.NickName;
		String number = vn == null || vn.Number == null ? "" : vn.Number;
		view.setText("正在使用" + name + (number.length() > 0 ? "(" + number + ")" : "") + "呼出");
	}

	public void show() {
		if (isShowing) {
			return;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		isShowing = true;
	}

	public void hideWindow() {
		if (isShowing) {
			windowManager.removeView(view);
			isShowing = false;
		}
	}
}
