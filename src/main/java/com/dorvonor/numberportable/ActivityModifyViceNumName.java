package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.SubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改副号昵称。副号取自 extra "info"（SubphoneInfo，来自 ActivityMore）或 "viceNumber"（ViceNumberInfo）。
 * 服务器（subphoneAlias）确认后写入本地副号表并广播 ACTION_UPDATE_VICE。
 */
public class ActivityModifyViceNumName extends Activity implements View.OnClickListener {

	private EditText editViceName;
	private String subphone;
	private DialogGuide loadingDialog;
	private DialogFactory dialogFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_vicename_activity);
		loadingDialog = new DialogGuide(this);
		dialogFactory = new DialogFactory();
		editViceName = (EditText) findViewById(R.id.editViceName);
		TextView textViceName = (TextView) findViewById(R.id.textViceName);
		ImageButton back = (ImageButton) findViewById(R.id.btn_go_back);
		Button ok = (Button) findViewById(R.id.btn_ok);

		Intent intent = getIntent();
		SubphoneInfo info = (SubphoneInfo) intent.getSerializableExtra("info");
		ViceNumberInfo vice = (ViceNumberInfo) intent.getSerializableExtra("viceNumber");
		if (info != null) {
			subphone = info.subphone;
		} else if (vice != null) {
			subphone = vice.Number;
			editViceName.setText(vice.NickName);
		}
		textViceName.setText(subphone);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_ok:
			String name = editViceName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToastAtBottom(this, getString(R.string.modify_vice_name_empty));
			} else if (subphone == null) {
				finish();
			} else if (!NetUtil.checkNetStatus(this)) {
				NetUtil.showNoNetDialog(this);
			} else {
				loadingDialog.showFreeLoading(getWindowManager(), getString(R.string.modify_vice_name_loading));
				modify(name);
			}
			break;
		default:
			break;
		}
	}

	private void modify(final String name) {
		if (SettingUtil.getAuthCode(this) == null) {
			new SubPhoneTool(this, new AuthHandler(name)).getAuthCode();
			return;
		}
		new Thread() {
			public void run() {
				RespResult result = GlobalDHTSDK.subphoneAlias(
						SettingUtil.getAuthCode(ActivityModifyViceNumName.this), subphone, name);
				Message msg = resultHandler.obtainMessage();
				msg.obj = name;
				if (result == null) {
					msg.what = 0;
				} else if ("0000".equals(result.id)) {
					msg.what = 1;
				} else if ("9003".equals(result.id) || "9004".equals(result.id)) {
					msg.what = 2;
				} else {
					msg.what = 3;
					Bundle data = new Bundle();
					data.putString("msg", result.msg);
					msg.setData(data);
				}
				resultHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 0 无应答，1 成功，2 授权码失效，3 其他错误（data "msg" 为服务器提示） */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String name = (String) msg.obj;
			switch (msg.what) {
			case 1:
				loadingDialog.dismiss();
				ViceNumberProvider.updateViceNumberName(ActivityModifyViceNumName.this, subphone, name);
				sendBroadcast(new Intent(ActivityNumberManager.ACTION_UPDATE_VICE));
				ToastUtil.showToastAtBottom(ActivityModifyViceNumName.this, getString(R.string.modify_vice_name_ok));
				finish();
				break;
			case 2:
				new SubPhoneTool(ActivityModifyViceNumName.this, new AuthHandler(name)).getAuthCode();
				break;
			case 3:
				loadingDialog.dismiss();
				showMessage(msg.getData().getString("msg"));
				break;
			default:
				loadingDialog.dismiss();
				showMessage(getString(R.string.modify_vice_name_fail));
				break;
			}
		}
	};

	/** 取得授权码（1001）后重新提交；1002/1003 显示提示 */
	private class AuthHandler extends Handler {
		private final String name;

		AuthHandler(String name) {
			this.name = name;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				modify(name);
			} else if (msg.what == 1002 || msg.what == 1003) {
				loadingDialog.dismiss();
				showMessage(msg.getData().getString("msg"));
			}
		}
	}

	private void showMessage(String content) {
		dialogFactory.getDialog(this, getString(R.string.modify_vice_name_title), content,
				getString(R.string.modify_vice_name_know), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();
					}
				});
	}
}
