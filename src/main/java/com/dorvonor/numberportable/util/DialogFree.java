/*
 * Shows a full-width dialog for entering a number to bind and reports the outcome to the caller's
 * Handler. The bind button is enabled only while the text is exactly 11 characters long. Pressing
 * it sends code 3 when the text equals a stored vice number, otherwise code 1 with the text under
 * "number". Cancel sends code 2 and closes the dialog.
 */
package com.dorvonor.numberportable.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;

import java.util.List;

public class DialogFree {

	private Context context;
	private Handler handler;
	private Dialog dialog;

	public DialogFree(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 关闭所有对话框
	 */
	public void dismiss() {
		// Only the dialog from the latest showBindingNumber call is held, so only that one is
		// closed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg;
			switch (v.getId()) {
			case R.id.btn_free_binding:
				String str =  etNumber.getText().toString();
				List<ViceNumberInfo> viceList = NumberNameProvider.query(context);
				for(ViceNumberInfo vice:viceList)
				{
					// A match sends code 3 and returns without dismissing, leaving the dialog open
					// so another number can be typed.
					if(str.equals(vice.Number))
					{
						handler.sendEmptyMessage(3);
						return;
					}
				}
				msg = new Message();
				Bundle data = new Bundle();
				data.putString("number", etNumber.getText().toString());
				msg.setData(data);
				msg.what = 1;
				handler.sendMessage(msg);
				break;
			case R.id.btn_cancle:
				handler.sendEmptyMessage(2);
				dismiss();
				break;
			}
		}
	};
	
	/**
	 * Set by showBindingNumber; the click listener reads it, and clicks can only arrive after that
	 * call has attached the listener.
	 */
	private EditText etNumber;
	public void showBindingNumber(WindowManager windowManager) {
		dialog = new Dialog(context, R.style.GuideDialog);
		dialog.setContentView(R.layout.layout_dialog_factory);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutBindingNumber);
		layout.setVisibility(View.VISIBLE);
		etNumber = (EditText) dialog.findViewById(R.id.etNumber);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancle);
		final Button btnBinding = (Button) dialog.findViewById(R.id.btn_free_binding);
		btnBinding.setEnabled(false);
		btnCancel.setOnClickListener(onclick);
		btnBinding.setOnClickListener(onclick);
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (etNumber.getText().toString().length() != 11)
				{
					btnBinding.setEnabled(false);
				}
				else
				{
					btnBinding.setEnabled(true);
				}
			}
		};
		etNumber.addTextChangedListener(watcher);
		dialog.show();
		// The width is applied after show, stretching the dialog window to the full display width.
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	
	
}
