/*
 * Shows two dialogs that report the user's choice to a caller's Handler: one picks SIM 1 or SIM 2,
 * the other takes an SMS verification code. Both share the dialog, button and handler fields, so
 * each create call replaces the previous dialog, and dismiss closes only the newest. The SIM
 * dialog tags each checkbox with that slot's IMSI and keeps exactly one box checked. Either of its
 * buttons sends a message with what 0 and an IMSI in obj. The code dialog sends what 1 with the
 * typed text.
 */
package com.dorvonor.numberportable.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;

public class DialogNumberManager {

	private Context context;
	private Dialog dialog;
	private Button cansel;
	private Button confirm;
	private EditText codeET;
	
	private CheckBox sim1 = null;
	private CheckBox sim2 = null;
	private LinearLayout linearSim1, linearSim2;
	private TextView txtTips;
	
	private Handler handler;

	public DialogNumberManager(Context context) {

		super();
		this.context = context;
	}

	/**
	 * 显示选择手机SIM卡的弹窗
	 * @param handler
	 * @param mTelephonyMgr
	 * @param isCansel
	 */
	public void createDialogForSIM(Handler handler,
			TelephonyManager mTelephonyMgr, boolean isCansel) {
		this.handler = handler ;
		dialog = new Dialog(context, R.style.SelfDialog);
		dialog.setContentView(R.layout.layout_popup_forsim);
		confirm = (Button) dialog.findViewById(R.id.queding);
		cansel = (Button) dialog.findViewById(R.id.quxiao);
		confirm.setOnClickListener(onclick);
		cansel.setOnClickListener(onclick);

		linearSim1 = (LinearLayout) dialog.findViewById(R.id.Linear_sim1);
		linearSim2 = (LinearLayout) dialog.findViewById(R.id.Linear_sim2);

		// These row clicks use sim1 and sim2, which are assigned just below; that works because
		// the listeners only run after the dialog is shown.
		linearSim1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!sim1.isChecked()) {
					sim1.setChecked(true);
					sim2.setChecked(false);
				}

			}
		});

		linearSim2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!sim2.isChecked()) {
					sim2.setChecked(true);
					sim1.setChecked(false);
				}

			}
		});

		sim1 = (CheckBox) dialog.findViewById(R.id.check_sim1);
		// Slot 1 reads getIMSI with false and slot 2 with true; the tag holds the IMSI that the
		// confirm and cancel branches send.
		sim1.setTag(DoubleSimSDK.getIMSI(context, false));
		sim2 = (CheckBox) dialog.findViewById(R.id.check_sim2);
		sim2.setTag(DoubleSimSDK.getIMSI(context, true));

		int which = SettingUtil.getWhichSIM(context);
		// Any saved value other than 1, including an unset one, preselects SIM 2.
		if (which == 1) {
			sim1.setChecked(true);
			sim2.setChecked(false);
		} else {
			sim1.setChecked(false);
			sim2.setChecked(true);
		}

		// The listeners attach after the initial setChecked calls, so the preselection does not
		// run them.
		sim1.setOnCheckedChangeListener(checkedChangeListener);
		sim2.setOnCheckedChangeListener(checkedChangeListener);

		// isCansel decides whether the back key can close the dialog without pressing a button.
		dialog.setCancelable(isCansel);
		dialog.show();

	}
	/**
	 * 显示输入短信验证码的弹窗
	 * @param handler
	 */
	public void createInputSMSCodeDialog(Handler handler){
		this.handler = handler; 
		
		dialog = new Dialog(context, R.style.SelfDialog);
		dialog.setContentView(R.layout.layout_dialog_input_smscode);
		confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		cansel = (Button) dialog.findViewById(R.id.btn_cansel);
		confirm.setOnClickListener(SMSCodeListener);
		cansel.setOnClickListener(SMSCodeListener);
		
		txtTips = (TextView) dialog.findViewById(R.id.sms_tips);
		codeET = (EditText) dialog.findViewById(R.id.et_code);
		
		dialog.show();
	}

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Checking one box unchecks the other, and unchecking the only checked box checks it
			// again, so exactly one stays checked. The nested setChecked calls re-enter this
			// listener but stop there because the state already matches.
			if (buttonView == sim1) {
				if (isChecked == true) {
					sim2.setChecked(false);
				} else if (!sim2.isChecked()) {
					sim1.setChecked(true);
				}
			} else if (buttonView == sim2) {
				if (isChecked == true) {
					sim1.setChecked(false);
				} else if (!sim1.isChecked()) {
					sim2.setChecked(true);
				}
			}

		}
	};

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// arg1 is 1 only when the choice differs from the saved slot, and the new slot is then
			// saved. For example, with 2 saved and sim1 ticked, flag is 1 and 1 is saved; with 1
			// saved and sim1 ticked, flag is 0.
			if (v == confirm) {

				int which = SettingUtil.getWhichSIM(context);
				int flag = 0;
				String targetIMSI = null;

				if (sim1.isChecked()) {
					if (which == 1) {
						flag = 0;
					} else {
						flag = 1;
						SettingUtil.saveWhichSIM(context, 1);
					}
					targetIMSI = (String) sim1.getTag();
				} else {
					if (which == 2) {
						flag = 0;
					} else {
						flag = 1;
						SettingUtil.saveWhichSIM(context, 2);
					}
					targetIMSI = (String) sim2.getTag();
				}

				if (handler != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = targetIMSI;
					message.arg1 = flag;
					handler.sendMessage(message);
				}
				Log.e("simtag", "//设置-切换SIM卡");
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(context,
						BuriedPoint.SETTING_SIM);
				MobclickAgent.onEvent(context, BuriedPoint.SETTING_SIM);
				DialogNumberManager.this.dismiss();
			} else {
				// Cancel sends the previously saved IMSI with arg1 0, falling back to slot 1's
				// IMSI when nothing is saved.
				String imsi = SIMSUtil.getSavedIMSI(context);

				if (imsi == null || imsi.equals("")) {
					imsi = (String) sim1.getTag();
				}

				if (handler != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = imsi;
					message.arg1 = 0;
					handler.sendMessage(message);
				}

				DialogNumberManager.this.dismiss();
			}
		}
	};
	
	View.OnClickListener SMSCodeListener= new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		
			// Confirm leaves the dialog open, so the handler decides whether to call
			// setTipsVisible or dismiss.
			if(v.equals(confirm)){
				// 确定，将输入的验证码交给handler
				Message msg = new Message();
				msg.obj = codeET.getText().toString();
				msg.what =  1;
				handler.sendMessage(msg);
			
			}else{
				dialog.dismiss();
			}
		}
		
	};

	/**
	 * This only has an effect after createInputSMSCodeDialog has found sms_tips; before that
	 * txtTips is null and the call does nothing.
	 */
	public void setTipsVisible(){
		if(txtTips != null)
			txtTips.setVisibility(View.VISIBLE);
	}
	
	public void dismiss() {

		if (dialog != null) {
			dialog.dismiss();
		}

	}

}
