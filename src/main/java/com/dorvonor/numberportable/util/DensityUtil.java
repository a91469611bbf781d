package com.dorvonor.numberportable.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

	public static int dpTopx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
