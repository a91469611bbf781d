/*
 * Shows either an apply screen or a bind-your-number screen, chosen by the intent's "type" extra:
 * 1 means apply, anything else means bind. In bind mode the bind button stays disabled until the
 * number field holds exactly 11 characters. Tapping it logs an analytics event and passes a text
 * built from the number to UtilGotoMessage with "10086" as the target. onClick first checks the
 * stored vice number count, and at 3 it only shows a single-button notice.
 */
package com.dorvonor.numberportable;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilGotoMessage;
import com.dorvonor.numberportable.dailog.DialogFactory;

/**
 * 申请副号或绑定手机号码
 */
public class ActivityFreeApply extends ActivityBase implements View.OnClickListener {
	private TextView etNumber;
	private Button btnApply;
	private Button btnBinding;
	private Button btnCancle;
	/**
	 * 0 selects bind mode and 1 apply mode; it stays 0 when the intent has no extras.
	 */
	private int type = 0;
	private DialogFactory singleBtnDialog;
	private String from = null;
	View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the length is checked, not the characters: any 11 characters enable binding,
			// while 10 or 12 disable it.
			if (etNumber.getText().toString().length() != 11) {
				btnBinding.setEnabled(false);
			} else {
				btnBinding.setEnabled(true);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_free_apply);

		freeActivity.add(this);

		// 接收参数
		Bundle bundle = this.getIntent().getExtras();
		// type and from are read only when the intent carries extras. from may stay null, and
		// onClick treats null as a separate origin.
		if (bundle != null) {
			// 如果参数为1，则为申请副号；否则为绑定您的手机号码
			type = this.getIntent().getIntExtra("type", 0);
			from = this.getIntent().getStringExtra("from");
		}

		if (type == 1) {
			// 显示申请界面
			findViewById(R.id.layout_applyvice).setVisibility(View.VISIBLE);
			this.btnApply = (Button) findViewById(R.id.btn_login_reply);
			btnApply.setOnClickListener(this);
		} else {
			// 显示绑定界面
			findViewById(R.id.layout_binding).setVisibility(View.VISIBLE);
			this.btnBinding = (Button) findViewById(R.id.btn_binding);
			this.btnCancle = (Button) findViewById(R.id.btn_cancle);
			// The button starts disabled, and the watcher enables it once the field reaches 11
			// characters.
			btnBinding.setEnabled(false);

			etNumber = (TextView) findViewById(R.id.etNumber);
			etNumber.addTextChangedListener(watcher);
			btnCancle.setOnClickListener(cancelClick);
			btnBinding.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		// The count check runs for every click routed here, before the button id is looked at.
		// With exactly 3 numbers the notice is shown and the click does nothing else.
		int size = ViceNumberProvider.getViceNumberCount(this);
		if (size == 3) {
			singleBtnDialog = new DialogFactory(this);
			singleBtnDialog.createSingerButtonDialog("提示", getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							if (singleBtnDialog != null) {
								singleBtnDialog.dismiss();
							}
						}
					});
			return;
		}
		// The main-number info, calling id "0" with nickname "主号", goes with the outgoing message.
		ViceNumberInfo vni = new ViceNumberInfo();
		vni.CallingID = "0";
		vni.NickName = "主号";
		// Only the cancel and bind ids have cases. Any other view routed here, such as the apply
		// button, does nothing after the count check.
		switch (v.getId()) {
		case R.id.btn_cancle:
			finish();
			break;
		case R.id.btn_binding:
			// Analytics depend on the origin: "login" logs the free-experience binding event, a
			// null origin logs the go-to-binding event, and any other origin logs nothing.
			if (from != null && from.equals("login")) {
				UtilAnalyticsEvent.sendAnalyticsEvent(this,
						UtilAnalyticsEvent.FreeExp_bindingNumber);
			} else if (from == null) {
				UtilAnalyticsEvent.sendAnalyticsEvent(this,
						UtilAnalyticsEvent.GoToBindingBtn);
			}
			// The text is "BLDHTF" followed by the entered number. It and the origin go into a new
			// UtilGotoMessage before the static gotoSendMessage call with "10086".
			new UtilGotoMessage(this, "BLDHTF" + etNumber.getText().toString(),
					from);
			UtilGotoMessage.gotoSendMessage("10086", vni);

			break;
		}
	}

}
