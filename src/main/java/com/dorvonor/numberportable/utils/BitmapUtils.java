package com.dorvonor.numberportable.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 按屏幕大小缩小采样解码大图(引导图等)，避免内存溢出
 */
public class BitmapUtils {

	public static Bitmap decodeSampledBitmapFromResource(Activity activity, Resources res, int resId) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// 宽高都不小于屏幕时才减半采样
		int inSampleSize = 1;
		while (dm.widthPixels > 0 && dm.heightPixels > 0
				&& options.outWidth / (inSampleSize * 2) >= dm.widthPixels
				&& options.outHeight / (inSampleSize * 2) >= dm.heightPixels) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
