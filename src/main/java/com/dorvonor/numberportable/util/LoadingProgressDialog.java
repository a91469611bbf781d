package com.dorvonor.numberportable.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度对话框
 */
public class LoadingProgressDialog {

	private ProgressDialog dialog;

	public void showProgressDailg(String title, String message, Context context) {
		cancleProgressDialog();
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	public void cancleProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
