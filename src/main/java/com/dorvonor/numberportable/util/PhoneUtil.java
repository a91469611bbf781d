package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class PhoneUtil {

	/** 屏幕宽度（像素），getDisplayMetrics 之后有效 */
	public static int nowWidth = 0;

	public static void getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		nowWidth = dm.widthPixels;
	}
}
