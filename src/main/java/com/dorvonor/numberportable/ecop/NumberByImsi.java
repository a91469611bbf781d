/*
 * Asks Common.getPhone to look up the phone number and posts the result to handler, which only
 * logs it. what 0 logs msg.obj, -2 logs a failure, and nothing is stored.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvonor.numberportable.utils.Common;

/**
 * 获取手机号码并记录结果
 */
public class NumberByImsi {

	Context ctx;

	public NumberByImsi(Context ctx) {
		this.ctx = ctx;
	}

	public void GetNumberByImsi() {
		Common.getPhone(ctx, handler);

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成功
				// msg.obj must be non-null on success, or toString throws.
				Log.i("star", "--------成功了" + msg.obj.toString());
				break;
			case -2:// 失败
				Log.i("star", "--------失败了");
				break;
			}
			super.handleMessage(msg);
		}
	};
}
