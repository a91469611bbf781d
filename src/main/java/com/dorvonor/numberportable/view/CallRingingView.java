package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;

import java.util.ArrayList;

/**
 * 通话悬浮窗：号码为 12583 + 副号序号 + 对方号码时，在屏幕顶部显示是哪个副号在通话。
 * show() 用于去电，一直显示到 dismiss()；showTiming() 用于来电，显示一段时间后自动关闭。
 */
public class CallRingingView {

	/** 来电悬浮窗自动关闭的时间 */
	private static final long TIMING_MS = 30 * 1000;

	private Context context;
	private String number;
	private WindowManager windowManager;
	private View view;
	private boolean isShowing;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			dismiss();
		}
	};

	public CallRingingView(Context context, String number) {
		this.context = context.getApplicationContext();
		this.number = number;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(this.context).inflate(R.layout.call_float_layout, null);
		view.findViewById(R.id.ringing_call_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 去电 */
	public void show() {
		showWith(R.string.call_ringing_out);
	}

	/** 来电，定时关闭 */
	public void showTiming() {
		showWith(R.string.call_ringing_in);
		handler.removeCallbacks(dismissRunnable);
		handler.postDelayed(dismissRunnable, TIMING_MS);
	}

	private void showWith(int textId) {
		String callingId = number.substring(5, 6);
		String peer = number.substring(6);
		String vice = context.getString(R.string.call_ringing_vice, callingId);
		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getViceNumbers(context, callingId);
		if (list.size() > 0) {
			vice = vice + " " + list.get(0).Number;
		}
		((TextView) view.findViewById(R.id.ringing_person_number)).setText(
				context.getString(textId, vice, peer));
		if (!isShowing) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP;
			windowManager.addView(view, params);
			isShowing = true;
		}
	}

	public void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		if (isShowing) {
			windowManager.removeView(view);
			isShowing = false;
		}
	}
}
