package com.dorvonor.numberportable.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import com.dorvonor.numberportable.R;

import java.util.HashMap;

/**
 * 联系人头像(按 photo_id 从联系人数据里读)的缓存
 */
public class LoadImageUtil {

	private static HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();

	/** 显示头像；没有头像，或滑动中(scrolling)且未缓存时显示默认头像 */
	public static void loadImage(Context context, ImageView view, int photoId, boolean scrolling) {
		Bitmap bitmap = null;
		if (photoId > 0) {
			synchronized (map) {
				if (map.containsKey(photoId)) {
					bitmap = map.get(photoId);
				} else if (!scrolling) {
					bitmap = readPhoto(context, photoId);
					map.put(photoId, bitmap);
				}
			}
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.call_defperson_normal);
		}
	}

	private static Bitmap readPhoto(Context context, int photoId) {
		Bitmap bitmap = null;
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Photo.PHOTO },
				Data._ID + "=?", new String[] { String.valueOf(photoId) }, null);
		if (c != null) {
			if (c.moveToFirst() && c.getBlob(0) != null) {
				byte[] data = c.getBlob(0);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			c.close();
		}
		return bitmap;
	}

	/** 清空缓存(联系人重新加载时) */
	public static void clearMap() {
		synchronized (map) {
			map.clear();
		}
	}
}
