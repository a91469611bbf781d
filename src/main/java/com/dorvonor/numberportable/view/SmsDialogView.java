package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityShowMessage;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.util.SmsUtil;

/**
 * 新短信弹框：发信人、所用号码(主号/副号)、内容，可快速回复(由收信的号码回复)或查看会话。
 * 不在Activity中弹出时以系统提示窗口显示。
 */
public class SmsDialogView extends Dialog implements View.OnClickListener {

	private int threadId;
	private String address;
	private ThreadMsgBean tmb;
	private EditText etReply;

	public SmsDialogView(Context context, int id, int threadId, String address, String body, ThreadMsgBean tmb) {
		super(context);
		this.threadId = threadId;
		this.address = address;
		this.tmb = tmb;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!(context instanceof Activity)) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.layout_sms_dialog);

		String name = tmb != null && tmb.getAddressToNameArray()[1] != null ? tmb.getAddressToNameArray()[1] : address;
		((TextView) findViewById(R.id.tv_msg_sender)).setText(name);
		String number = "主号";
		if (address != null && address.startsWith("12583") && address.length() > 6) {
			number = "副号" + address.charAt(5);
		}
		((TextView) findViewById(R.id.tv_msg_type)).setText(number);
		((TextView) findViewById(R.id.tv_msg_content)).setText(body);
		etReply = (EditText) findViewById(R.id.et_send_msg);
		findViewById(R.id.btn_msg_send).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.goshowmsg).setOnClickListener(this);
	}

	public void hideWindow() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_send:
			String reply = etReply.getText().toString();
			if (reply.length() == 0) {
				return;
			}
			SmsUtil.insertSingleMsg(getContext(), threadId, reply, address);
			break;
		case R.id.goshowmsg:
			Intent intent = new Intent(getContext(), ActivityShowMessage.class);
			intent.putExtra("threadMsgBean", tmb);
			intent.putExtra("threadId", (long) threadId);
			intent.putExtra("address", address);
			intent.putExtra("isFromNotification", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
		hideWindow();
	}
}
