package com.dorvonor.numberportable.util;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 选铃声、按类型选文件的 Intent
 */
public class MediaUtil {

	/** 系统铃声选择 */
	public static Intent doChooseRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		return intent;
	}

	/** 按 MIME 类型从存储里选文件；uri 不为空时从该位置开始 */
	public static Intent openIntentByType(String type, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		if (uri != null) {
			intent.setDataAndType(uri, type);
		} else {
			intent.setType(type);
		}
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
