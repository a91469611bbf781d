package com.dorvonor.numberportable.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorvonor.numberportable.R;

/**
 * 提示音：摇一摇、短信发送成功、短信发送失败，创建时载入 SoundPool
 */
public class SoundPoolUtil {

	private SoundPool soundPool;

	public SoundPoolUtil(Context context) {
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(context, R.raw.shake_sound, 1);
		soundPool.load(context, R.raw.sms_succeed, 1);
		soundPool.load(context, R.raw.sms_fail, 1);
	}
}
