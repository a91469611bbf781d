package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorvonor.numberportable.bean.SmsInfo;
import com.dorvonor.numberportable.view.SmsDialogView;

/**
 * 收到副号新短信时的弹框页(透明)，由 SmsContentObserver 启动，只保留一个。
 * 弹框关闭时本页结束。
 */
public class SmsPopupActivity extends Activity {

	public static SmsPopupActivity instance;
	private SmsDialogView dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SmsInfo smsInfo = getIntent().getParcelableExtra("smsinfo");
		if (smsInfo == null) {
			finish();
			return;
		}
		dialogView = new SmsDialogView(this, smsInfo._id, smsInfo.threadId, smsInfo.address, smsInfo.body,
				smsInfo.tmb);
		dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialogView.show();
	}

	@Override
	protected void onDestroy() {
		if (dialogView != null && dialogView.isShowing()) {
			dialogView.hideWindow();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
