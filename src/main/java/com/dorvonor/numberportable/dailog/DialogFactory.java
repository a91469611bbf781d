/*
 * Builds, shows and tracks the app's dialogs: a SIM-slot picker, one- and two-button prompts, a
 * paged message prompt, code-entry dialogs and list dialogs. There are two families of builders.
 * The create methods use the Context given to the constructor and report through caller listeners
 * or through Handler messages (what 0, 1 or 101). The get methods go through the private helpers
 * create, setContent, setButton and createList, which all read or write the one dialog field.
 * create must therefore run before the other helpers, and show comes last. Some get methods also
 * report through Handler messages: what 3, or a what chosen by the caller.
 */
package com.dorvonor.numberportable.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.aspire.utils.SIMTool;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.DialogMessage;
import com.dorvonor.numberportable.menu.PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.talnolin.numberportable.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one dialog at a time. Every create method overwrites dialog and the shared button fields
 * without dismissing the previous dialog, so dismiss, hideDialog, isShown and setOndismiss only
 * reach the most recently created one. The get methods (no-argument constructor) take the context
 * per call and show the dialog at once; dismissDialog closes it. Their list data use the HashMap
 * keys "main", "minor" and "three".
 */
public class DialogFactory {
	
	/**
	 * Set only by createInputSMSCodeDialog and read only by setTipsVisible, so it keeps pointing
	 * at that dialog's tips view after other dialogs replace the current one.
	 */
	private TextView txtTips;

	/**
	 * The dialog that dismiss, hideDialog, isShown, setOndismiss, dismissDialog and the private
	 * helpers act on. It is null until the first create or get call, and it is replaced by each
	 * later one.
	 */
	private Dialog dialog;

	/**
	 * onclick and SMSCodeListener compare the clicked view against this field, so it must hold the
	 * confirm button of the dialog those listeners are attached to.
	 */
	private Button confirm;
	
	/**
	 * Assigned by the SIM and SMS-code dialogs. Both listeners treat any view other than confirm
	 * as cancel, so this field is never compared.
	 */
	private Button cansel;
	
	/**
	 * Set only by createMultiMsgButtonDialog, whose click listener rewrites it for each message.
	 * Other create methods declare a local of the same name that hides this field.
	 */
	private TextView txtInfo;

	/**
	 * Used by the create methods and by the listeners onclick and myOnClick. The get methods take
	 * their own context parameter instead.
	 */
	private Context context;
	
	/**
	 * Set by the SIM and input dialogs before show. myOnClick and SMSCodeListener call it without
	 * a null check, so those dialogs need a non-null handler.
	 */
	private Handler handler;
	
	private ArrayList<DialogMessage> msgList;
	
	private int currentMsgIndex = 0;
	
	/**
	 * Assigned by each of the three input dialogs before show. Clicks read its text only at click
	 * time.
	 */
	private EditText codeET;
	
	/**
	 * All four stay null until createDialogForSIM runs, and only that dialog's listeners use them.
	 */
	private CheckBox sim1 = null;
	private CheckBox sim2 = null;
	private LinearLayout linearSim1 = null;
	private LinearLayout linearSim2 = null;
	
	/**
	 * Leaves context null. new Dialog in the create methods receives this field, so those methods
	 * need the other constructor.
	 */
	public DialogFactory() {
	}

	public DialogFactory(Context context) {
		
		this.context = context;
	
	}
	
	/**
	 * Shows the two-slot picker. Its result reaches handler as what=0 through onclick. getIMSI
	 * gets false for the first slot and true for the second.
	 */
	public void createDialogForSIM(Handler handler, TelephonyManager mTelephonyMgr, boolean isCanselable) {
		
		this.handler = handler;

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_forsim);
        
        // Both buttons share onclick, which tells them apart only by comparing the view with
        // confirm.
        confirm = (Button) dialog.findViewById(R.id.queding);
        cansel = (Button) dialog.findViewById(R.id.quxiao);
        confirm.setOnClickListener(onclick);
        cansel.setOnClickListener(onclick);
        
        linearSim1 = (LinearLayout) dialog.findViewById(R.id.Linear_sim1);
        linearSim2 = (LinearLayout) dialog.findViewById(R.id.Linear_sim2);
        // These row listeners read sim1 and sim2, which are assigned further down. That only works
        // because no click can reach them before show(). A tap only ever checks the unchecked box,
        // so tapping the checked row changes nothing.
        linearSim1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sim1.isChecked()) {
					sim1.setChecked(true);
					sim2.setChecked(false);
				}
				
			}
		});
        linearSim2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sim2.isChecked()) {
					sim2.setChecked(true);
					sim1.setChecked(false);
				}
				
			}
		});
        
        sim1 = (CheckBox) dialog.findViewById(R.id.check_sim1);
        // Each tag holds that slot's IMSI as a String. The confirm and cancel handlers read it
        // back as the message payload.
        sim1.setTag(SIMTool.getIMSI(false, mTelephonyMgr));
        sim2 = (CheckBox) dialog.findViewById(R.id.check_sim2);
        sim2.setTag(SIMTool.getIMSI(true, mTelephonyMgr));
        
        // Only a stored value of 1 selects sim1; every other value, including 2, selects sim2.
        int i = SettingUtil.getWhichSIM(context);
        if(i == 1) {
	        sim1.setChecked(true);
	        sim2.setChecked(false);
        } else {
	        sim1.setChecked(false);
	        sim2.setChecked(true);
        }
        
        // Attached after the defaults are set, so the initial setChecked calls do not run through
        // it.
        sim1.setOnCheckedChangeListener(checkedChangeListener);
        sim2.setOnCheckedChangeListener(checkedChangeListener);
        
		// A back press or outside touch closes the dialog without running onclick, so in that case
		// no message reaches the handler.
		dialog.setCancelable(isCanselable);
		
		dialog.show();
	}
	
	/**
	 * Checking one box unchecks the other. Unchecking a box re-checks it when the other is not
	 * checked either, so one box always stays checked, and the setChecked calls made here
	 * re-enter this listener without looping.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Identity comparison against the fields, so this listener only makes sense on the
			// boxes of the current SIM dialog.
			if(buttonView == sim1) {
				if(isChecked) {
					sim2.setChecked(false);
				} else if(!sim2.isChecked()) {
					// Example: the user unticks the checked sim1 box directly. isChecked is false
					// and sim2 is unchecked, so sim1 is re-checked. The re-entered call then
					// unchecks sim2, which is already unchecked and fires no further change.
					sim1.setChecked(true);
				}
			} else if(buttonView == sim2) {
				if(isChecked) {
					sim1.setChecked(false);
				} else if(!sim1.isChecked()) {
					sim2.setChecked(true);
				}
			}
		}
	};
	
	/**
	 * Confirm sends what=0 with the chosen IMSI. arg1 is 1 only when the choice differs from the
	 * stored slot, which is then saved. For example, stored 1 and sim2 picked gives arg1=1 and
	 * saves 2. Any other view acts as cancel and sends the saved IMSI with arg1=0.
	 */
	OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == confirm) {
				String imsi;
				int which = 0;
				// Read before any save, so the comparison below is made against the slot that was
				// stored when the dialog opened.
				int ori = SettingUtil.getWhichSIM(context);
				if(sim1.isChecked()) {
					if(ori == 1) {
						which = 0;
					} else {
						which = 1;
						SettingUtil.saveWhichSIM(context, 1);
					}
					imsi = (String) sim1.getTag();
				} else {
					if(ori == 2) {
						which = 0;
					} else {
						which = 1;
						SettingUtil.saveWhichSIM(context, 2);
					}
					imsi = (String) sim2.getTag();
				}
				// Without a handler the dialog still closes, but nobody learns the result.
				if (handler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = imsi;
					msg.arg1 = which;
					handler.sendMessage(msg);
				}
				dismiss();
			} else {
				// Cancel reports the IMSI kept by SIMSUtil rather than the slot number in
				// SettingUtil, and writes no setting.
				String imsi = SIMSUtil.getSavedIMSI(context);
				// A null or empty saved IMSI falls back to the first slot's IMSI.
				if(imsi == null || imsi.equals("")) {
					imsi = (String) sim1.getTag();
				}
				if (handler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = imsi;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}
				dismiss();
			}
		}
	};
	
	/**
	 * Only the caller's onclick runs on the button, so that listener is responsible for closing
	 * the dialog.
	 */
	public void createSingerButtonDialogForMSG(String title, String content, OnClickListener onclick) {
		
		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        // The label depends on whether the login screen is still alive and not finishing.
        if(LoginActivity.instance != null && !LoginActivity.instance.isFinishing()) {
        	confirm.setText("进入客户端");
        } else {
        	confirm.setText("我知道了");
        }
        confirm.setOnClickListener(onclick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		dialog.show();
	}

	/**
	 * Plain one-button prompt. The button keeps the label from the layout, and a click runs only
	 * the caller's listener, which must close the dialog itself.
	 */
	public void createSingerButtonDialog(String title, String content,
			OnClickListener onclick) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(onclick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		dialog.show();
	}
	
	/**
	 * Builds exactly the same dialog as createSingerButtonDialog.
	 */
	public void createSingerButtonDialogForApply(String title, String content, OnClickListener onclick) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(onclick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		dialog.show();
	}
	
	/**
	 * onDismiss runs on every close, whether from dismiss(), a back press or an outside touch, not
	 * just on the button.
	 */
	public void createSingerButtonDialogForEcop(String title, String content,
			OnClickListener onclick, OnDismissListener onDismiss) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(onclick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		dialog.setOnDismissListener(onDismiss);
		
		dialog.show();
	}
	
	/**
	 * Same prompt with a caller-supplied button label, and explicitly cancelable by back or
	 * outside touch.
	 */
	public void createSingerButtonDialogForECOP(String title, String content, String strBtn, OnClickListener onclick) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setText(strBtn);
        confirm.setOnClickListener(onclick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		dialog.setCancelable(true);
				
		dialog.show();
	}

	/**
	 * The list must hold at least one message, since get(0) runs before any check. The caller's
	 * list is kept by reference and emptied by the button clicks, not copied.
	 */
	public void createMultiMsgButtonDialog(String title, ArrayList<DialogMessage> m_msgList) {
		
		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_only_prompt);
		
		// Kept in a field so the click listener below reads and shrinks this same list on every
		// click.
		msgList = m_msgList;
		
        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        // With exactly one message, no label is set here, so the button shows whatever text the
        // layout defines.
        if(msgList.size() > 1) {
        	confirm.setText("下一条");
        }

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);

		// Stored in the field rather than a local because the click listener swaps the text on
		// this same view.
		txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(msgList.get(0).message);

		dialog.show();
		
		// Each click drops the message on screen and shows the next one. With three messages, the
		// first click leaves two and the label "下一条", the second leaves one and the sure string,
		// and the third empties the list and closes the dialog. With one message from the start,
		// the button keeps the layout's own label.
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// remove(0) on an empty ArrayList throws, hence the size check before it.
				if(msgList.size() != 0) {
					msgList.remove(0);
					if(msgList.size() > 0) {
						txtInfo.setText(msgList.get(0).message);	
					}
				}
				if(msgList.size() == 0) {
					// Hidden first, then dismissed, once the last message has been acknowledged.
					hideDialog();
					dismiss();
				} else if(msgList.size() == 1) {
					confirm.setText(R.string.login_popup_sure);
				} else {
					confirm.setText("下一条");
				}
			}
		});		
	}
	
	/**
	 * Neither button closes the dialog by itself, and confirm and cansel are left untouched, so
	 * only the caller's two listeners decide what happens.
	 */
	public void createTwoButtonDialog(String title, String content, String btnLeft, String btnRight, OnClickListener onclickLeft, OnClickListener onclickRight) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_two_btn);

        Button left = (Button) dialog.findViewById(R.id.btn_left);
        left.setText(btnLeft);
        left.setOnClickListener(onclickLeft);
        
        Button right = (Button) dialog.findViewById(R.id.btn_right);
        right.setText(btnRight);
        right.setOnClickListener(onclickRight);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.two_btn_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.two_btn_pop_info);
		txtInfo.setText(content);
		
		dialog.show();
	}

	public void createTwoButtonDialog1(String title, String content, String btnLeft, String btnRight, OnClickListener onclickLeft, OnClickListener onclickRight) {

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_two_btn);
		// Same as createTwoButtonDialog except that back or outside touches cannot close it.
		dialog.setCancelable(false);

        Button left = (Button) dialog.findViewById(R.id.btn_left);
        left.setText(btnLeft);
        left.setOnClickListener(onclickLeft);
        
        Button right = (Button) dialog.findViewById(R.id.btn_right);
        right.setText(btnRight);
        right.setOnClickListener(onclickRight);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.two_btn_pop_title);
		txtTitle.setText(title);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.two_btn_pop_info);
		txtInfo.setText(content);
		
		dialog.show();
	}
	
	/**
	 * The content text goes into the title view, and the info view below only receives the click
	 * listener.
	 */
	public void createBindingViceDialog(String content, OnClickListener onclick) {
		
		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_dialog_binding);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(content);

		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		// The info text view is the only click target in this layout.
		txtInfo.setOnClickListener(onclick);
		
		dialog.show();
	}
	
	/**
	 * content1 fills the info view even though the local is named txtTitle, and content2 fills the
	 * second text view.
	 */
	public void createNewBindingViceDialog(String content1, String content2, OnClickListener onclick) {
		
		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_popup_new_binding);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtTitle.setText(content1);
		
		TextView txtContent2 = (TextView) dialog.findViewById(R.id.txt_content2);
		txtContent2.setText(content2);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(onclick);
		
		dialog.show();
		
	}
	
	/**
	 * Shared by both input dialogs. Cancel dismisses. Confirm with empty text only shows a toast.
	 * Otherwise it sends what=101 with the text and leaves the dialog open, so the handler must
	 * close it.
	 */
	OnClickListener myOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatch is by view id, so clicks on views with any other id fall through without
			// effect.
			switch(v.getId()) {
			case R.id.btn_cancle:
				dialog.dismiss();
				break;
			case R.id.btn_confirm:
				// Only an exactly empty string is rejected here. Whitespace-only input is sent to
				// the handler unchanged.
				if(codeET.getText().toString().equals("")) {
					Toast.makeText(context, "验证码为空，请输入验证码，再重试！", Toast.LENGTH_SHORT).show();			
				} else {
					Message msg = new Message();
					msg.obj = codeET.getText().toString();
					msg.what = 101;
					handler.sendMessage(msg);				
				}
				break;
			}		
		}
	};
	
	/**
	 * With cancel hidden, the dialog closes only by back or outside touch, or when the handler's
	 * owner calls dismiss.
	 */
	public void createInputButtonDialog(String title, String content, Handler handler) {
		
		this.handler = handler;

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_dialog_input);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(myOnClick);
        
		Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
		// The single-button variant hides both cancel and tvAgain from the shared input layout.
		btn_cancle.setVisibility(View.GONE);
		
		dialog.findViewById(R.id.tvAgain).setVisibility(View.GONE);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);
		
		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		// Assigned before show so that myOnClick finds this dialog's field when the user presses
		// confirm.
		codeET = (EditText) dialog.findViewById(R.id.et_code);
		
		dialog.show();
		
	}
	
	/**
	 * Both buttons go through myOnClick. Cancel closes the dialog, while confirm only sends
	 * what=101 when text is present.
	 */
	public void createInputTwoButtonDialog(String title, String content, Handler handler) {
		
		this.handler = handler;

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_dialog_input);

        confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(myOnClick);
        
		Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(myOnClick);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.menu_pop_title);
		txtTitle.setText(title);
		
		TextView txtInfo = (TextView) dialog.findViewById(R.id.tv_deleted_info);
		txtInfo.setText(content);
		
		codeET = (EditText) dialog.findViewById(R.id.et_code);
		
		dialog.show();
		
	}
	
	/**
	 * The layout uses btn_cansel rather than btn_cancle, and SMSCodeListener sorts the two buttons
	 * by the confirm field, not by id.
	 */
	public void createInputSMSCodeDialog(Handler handler) {

		this.handler = handler;

		dialog = new Dialog(context, R.style.SelfDialog);

		dialog.setContentView(R.layout.layout_dialog_input_smscode);

		confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		cansel = (Button) dialog.findViewById(R.id.btn_cansel);
		confirm.setOnClickListener(SMSCodeListener);
		cansel.setOnClickListener(SMSCodeListener);

		// Kept so that setTipsVisible can reveal this hint later, while the dialog stays open.
		txtTips = (TextView) dialog.findViewById(R.id.sms_tips);

		codeET = (EditText) dialog.findViewById(R.id.et_code);

		dialog.show();

	}
	
	/**
	 * Does nothing until createInputSMSCodeDialog has run at least once.
	 */
	public void setTipsVisible() {
		if (txtTips != null) {
			txtTips.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Confirm sends what=1 with the code even when it is empty, and does not dismiss. Cancel
	 * dismisses without sending anything.
	 */
	OnClickListener SMSCodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// View does not override equals, so this is the same identity test as ==.
			if (v.equals(confirm)) {
				Message msg = new Message();
				msg.obj = codeET.getText().toString();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				dialog.dismiss();
			}
		}
	};
	
	
	/**
	 * hide keeps the window so it could be shown again; dismiss releases it.
	 */
	public void hideDialog() {
		if(dialog != null) {
			dialog.hide();
		}
	}
	
	/**
	 * The null check makes this a no-op before any dialog has been created. Calling it on a closed
	 * dialog is allowed.
	 */
	public void dismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Returns false until the first create or get call.
	 */
	public boolean isShown() {
		return dialog!=null ? dialog.isShowing() : false;
	}
	
	/**
	 * Must follow a create call, because it acts on the current dialog only. It replaces any
	 * dismiss listener set earlier, such as the one from createSingerButtonDialogForEcop.
	 */
	public void setOndismiss(final Activity activity) {
		if(dialog != null) {
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					// A null activity is tolerated, and closing the dialog then does nothing
					// extra.
					if(activity != null) activity.finish();
				}
			});
		}						
	}

	/**
	 * Parallel arrays for SimpleAdapter: KEYS[i] fills the view with TEXT_IDS[i]. SimpleAdapter
	 * shows an empty string for a key a row lacks, so rows with only main and minor leave the
	 * third view blank.
	 */
	private static final String[] KEYS = { "main", "minor", "three" };
	private static final int[] TEXT_IDS = { R.id.textViewMain, R.id.textViewMinor, R.id.textViewThree };

	/**
	 * Writes this.dialog as well as returning it, so every helper called afterwards works on the
	 * new dialog. The context parameter hides the field, and a null title is allowed because
	 * TextView.setText treats null as empty.
	 */
	private Dialog create(Context context, int layout, String title) {
		dialog = new Dialog(context, R.style.SelfDialog);
		dialog.setContentView(layout);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
		return dialog;
	}

	/**
	 * A null content hides the view entirely, which is how the title-only two-button dialog is
	 * produced. An empty string still shows the view. The current layout must contain tvContent.
	 */
	private void setContent(CharSequence content) {
		TextView txtContent = (TextView) dialog.findViewById(R.id.tvContent);
		if (content == null) {
			txtContent.setVisibility(View.GONE);
		} else {
			txtContent.setText(content);
		}
	}

	/**
	 * No null check: every layout passed to create must contain the id given here.
	 */
	private void setButton(int id, String text, OnClickListener onclick) {
		Button btn = (Button) dialog.findViewById(id);
		btn.setText(text);
		btn.setOnClickListener(onclick);
	}

	/**
	 * Acts on whatever the dialog field holds when the click happens.
	 */
	private OnClickListener dismissClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};

	/** 关闭最近显示的对话框 */
	public void dismissDialog() {
		// The isShowing check makes repeated calls, or calls after a back press, harmless.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// ---------------- 单按钮 ----------------

	/** 标题、内容、一个按钮 */
	public Dialog getDialog(Context context, String title, String content, String btn, OnClickListener onclick) {
		// A null content hides the text view through setContent.
		create(context, R.layout.dialog_singer_button, title);
		setContent(content);
		setButton(R.id.btn_confirm, btn, onclick);
		dialog.show();
		return dialog;
	}

	/** 同上，关闭时回调 onDismiss */
	public Dialog getDialog(Context context, String title, String content, String btn, OnClickListener onclick,
			OnDismissListener onDismiss) {
		// The base overload has already shown the dialog, and the listener attached afterwards
		// still runs on the later close.
		getDialog(context, title, content, btn, onclick);
		dialog.setOnDismissListener(onDismiss);
		return dialog;
	}

	/** 一个按钮，返回键和点外部不能关闭 */
	public Dialog getSingerButtonDialog(Context context, String title, String content, String btn,
			OnClickListener onclick) {
		// The dialog is already showing here. Cancelability is changed on the shown dialog, which
		// then ignores back and outside touches.
		getDialog(context, title, content, btn, onclick);
		dialog.setCancelable(false);
		return dialog;
	}

	/** 内容为 html 文本，不能取消 */
	public Dialog getDialogwithHtml(Context context, String title, String html, String btn, OnClickListener onclick) {
		create(context, R.layout.dialog_singer_button, title);
		// The HTML is parsed into styled text, which setContent accepts as a CharSequence.
		setContent(Html.fromHtml(html));
		setButton(R.id.btn_confirm, btn, onclick);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	// ---------------- 双按钮 ----------------

	/** 只有标题（提问）和两个按钮 */
	public Dialog getDialog(Context context, String title, String btnLeft, String btnRight, OnClickListener onclickLeft,
			OnClickListener onclickRight) {
		// Passing null as content makes setContent hide the content view, leaving only the
		// question and the buttons.
		return getTwoButtonDialog(context, title, null, btnLeft, btnRight, onclickLeft, onclickRight);
	}

	public Dialog getDialog(Context context, String title, String content, String btnLeft, String btnRight,
			OnClickListener onclickLeft, OnClickListener onclickRight) {
		return getTwoButtonDialog(context, title, content, btnLeft, btnRight, onclickLeft, onclickRight);
	}

	public Dialog getTwoButtonDialog(Context context, String title, String content, String btnLeft, String btnRight,
			OnClickListener onclickLeft, OnClickListener onclickRight) {
		create(context, R.layout.dialog_two_button, title);
		setContent(content);
		// The left text and listener always go to buttonConfirm and the right ones to
		// buttonCancel, whatever their meaning for the caller.
		setButton(R.id.buttonConfirm, btnLeft, onclickLeft);
		setButton(R.id.buttonCancel, btnRight, onclickRight);
		dialog.show();
		return dialog;
	}

	/** 两个按钮，返回键和点外部不能关闭 */
	public Dialog getTwoButtonDialogFalse(Context context, String title, String content, String btnLeft,
			String btnRight, OnClickListener onclickLeft, OnClickListener onclickRight) {
		// Same dialog with back and outside touches disabled after it is shown.
		getTwoButtonDialog(context, title, content, btnLeft, btnRight, onclickLeft, onclickRight);
		dialog.setCancelable(false);
		return dialog;
	}

	/** 两个按钮加一个勾选框（如“不再显示”） */
	public Dialog getDialog(Context context, String title, String content, boolean checked, String checkText,
			String btnLeft, String btnRight, OnClickListener onclickLeft, OnClickListener onclickRight,
			OnCheckedChangeListener checkListener) {
		create(context, R.layout.dialog_two_button_set, title);
		setContent(content);
		// setChecked runs before the listener is attached, so the initial state does not trigger
		// checkListener.
		CheckBox check = (CheckBox) dialog.findViewById(R.id.checkbox);
		check.setText(checkText);
		check.setChecked(checked);
		check.setOnCheckedChangeListener(checkListener);
		setButton(R.id.buttonConfirm, btnLeft, onclickLeft);
		setButton(R.id.buttonCancel, btnRight, onclickRight);
		dialog.show();
		return dialog;
	}

	/** 新增副号：申请副号 / 绑定副号 / 取消，三个按钮都交给 onclick */
	public Dialog getDialog(Context context, OnClickListener onclick) {
		// All three views share one listener, which must tell them apart by id. None of them
		// closes the dialog here.
		create(context, R.layout.request_vice_dialog, null);
		dialog.findViewById(R.id.requestNewVice).setOnClickListener(onclick);
		dialog.findViewById(R.id.bindNewVice).setOnClickListener(onclick);
		dialog.findViewById(R.id.quxiao).setOnClickListener(onclick);
		dialog.show();
		return dialog;
	}

	// ---------------- 输入框 ----------------

	private Dialog createInput(Context context, String title, String hint, String ok, String cancel,
			final Handler handler, final int what, final boolean dismissOnOk) {
		// edit, handler, what and dismissOnOk are captured by the confirm listener. Cancel uses
		// dismissClick and sends nothing.
		create(context, R.layout.dialog_two_button_edittext, title);
		final EditText edit = (EditText) dialog.findViewById(R.id.editTextValue);
		edit.setHint(hint);
		setButton(R.id.buttonConfirm, ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = edit.getText().toString();
				// The text is sent as typed, including an empty string, so any validation belongs
				// to the handler.
				handler.sendMessage(msg);
				if (dismissOnOk) {
					dismissDialog();
				}
			}
		});
		setButton(R.id.buttonCancel, cancel, dismissClick);
		dialog.show();
		return dialog;
	}

	/** 输入框：确定时把输入的文字（msg.obj）以 what 发给 handler，对话框由调用者关闭 */
	public Dialog getDialog(Context context, String title, String ok, String cancel, Handler handler, int what) {
		// Example: what=7 sends what=7 with the text, and the dialog stays open until the caller
		// closes it.
		return createInput(context, title, null, ok, cancel, handler, what, false);
	}

	/** 输入框：hint 为提示文字，确定时把输入的文字发给 handler 并关闭 */
	public Dialog getDialog(Context context, String title, String hint, String ok, String cancel, Handler handler) {
		// Always sends what=0 and then closes the dialog straight after sending.
		return createInput(context, title, hint, ok, cancel, handler, 0, true);
	}

	/** 输入框：确定时把输入的文字发给 handler，对话框由 handler 检查通过后关闭 */
	public Dialog getDialog1(Context context, String title, String hint, String ok, String cancel, Handler handler) {
		// Also sends what=0, but leaves the dialog open, unlike the hint overload above.
		return createInput(context, title, hint, ok, cancel, handler, 0, false);
	}

	// ---------------- 列表 ----------------

	private ListView createList(Context context, int layout, String title, ListAdapter adapter) {
		create(context, layout, title);
		// Each list layout used here must contain a ListView with the id listView.
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		list.setAdapter(adapter);
		return list;
	}

	private ListAdapter textAdapter(Context context, ArrayList<HashMap<String, String>> datas) {
		// Each map fills up to three text views per row through KEYS and TEXT_IDS.
		return new SimpleAdapter(context, datas, R.layout.item_three_text_horizontals, KEYS, TEXT_IDS);
	}

	/** 文字列表 */
	public Dialog getListViewDialog(Context context, String title, String[] items, OnItemClickListener onItemClick) {
		// Each string fills textViewMain of one item_one_text row.
		ListView list = createList(context, R.layout.dialog_listview, title,
				new ArrayAdapter<String>(context, R.layout.item_one_text, R.id.textViewMain, items));
		// A row tap only calls onItemClick, so the caller closes the dialog when it wants.
		list.setOnItemClickListener(onItemClick);
		dialog.show();
		return dialog;
	}

	/** 号码列表（main/minor/three） */
	public Dialog getDialog(Context context, String title, ArrayList<HashMap<String, String>> datas,
			OnItemClickListener onItemClick) {
		ListView list = createList(context, R.layout.dialog_listview, title, textAdapter(context, datas));
		list.setOnItemClickListener(onItemClick);
		dialog.show();
		return dialog;
	}

	/** 号码列表加取消按钮 */
	public Dialog getDialogCancel(Context context, String title, ArrayList<HashMap<String, String>> datas,
			OnItemClickListener onItemClick) {
		ListView list = createList(context, R.layout.dialog_listview1, title, textAdapter(context, datas));
		list.setOnItemClickListener(onItemClick);
		// Only dialog_listview1 is expected to contain btn_cancle, which closes the dialog without
		// any callback.
		dialog.findViewById(R.id.btn_cancle).setOnClickListener(dismissClick);
		dialog.show();
		return dialog;
	}

	/** 号码列表加勾选框（如“设为默认”） */
	public Dialog getListViewThreeTextViewCheckDialog(Context context, String title,
			ArrayList<HashMap<String, String>> datas, boolean checked, String checkText,
			OnItemClickListener onItemClick, OnCheckedChangeListener checkListener) {
		ListView list = createList(context, R.layout.dialog_listview_set, title, textAdapter(context, datas));
		list.setOnItemClickListener(onItemClick);
		// The checkbox is set before its listener is attached, so the initial value does not reach
		// checkListener.
		CheckBox check = (CheckBox) dialog.findViewById(R.id.checkbox);
		check.setText(checkText);
		check.setChecked(checked);
		check.setOnCheckedChangeListener(checkListener);
		dialog.show();
		return dialog;
	}

	/**
	 * 多选列表：确定时把选中行的下标（ArrayList&lt;Integer&gt;）以 what=3 发给 handler 并关闭
	 */
	public Dialog getListViewMultiSelectDialog(final Context context, String title,
			final ArrayList<HashMap<String, String>> datas, String ok, String cancel, final Handler handler) {
		// One flag per row, indexed by position. Its length is fixed from datas.size() at the
		// moment the dialog is built.
		final boolean[] selected = new boolean[datas.size()];
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public Object getItem(int position) {
				return datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so all three views are set on every call. The checkbox state
				// comes from selected, never from the recycled view.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_3text_multi_select, parent, false);
				}
				((TextView) convertView.findViewById(R.id.textViewMain)).setText(datas.get(position).get("main"));
				((TextView) convertView.findViewById(R.id.textViewMinor)).setText(datas.get(position).get("minor"));
				((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(selected[position]);
				return convertView;
			}
		};
		ListView list = createList(context, R.layout.dialog_listview_multi_select, title, adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips the flag; tapping row 2 twice leaves it false again.
				// notifyDataSetChanged then redraws the boxes from selected.
				selected[position] = !selected[position];
				adapter.notifyDataSetChanged();
			}
		});
		setButton(R.id.buttonConfirm, ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> indexs = new ArrayList<Integer>();
				// Indexes are collected in ascending order. Example: flags {true, false, true}
				// give [0, 2], and with nothing selected an empty list is still sent.
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]) {
						indexs.add(i);
					}
				}
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = indexs;
				handler.sendMessage(msg);
				// Closes only after the message is queued, so the handler runs after the dialog
				// has closed.
				dismissDialog();
			}
		});
		setButton(R.id.buttonCancel, cancel, dismissClick);
		dialog.show();
		return dialog;
	}

	/** 副号分组列表：点选一行，确定交给 onclick，取消关闭 */
	public Dialog getDialogFuhaoList(Context context, String title, List<DialogFuhaoListAdapterBean> beans,
			OnClickListener onclick, OnItemClickListener onItemClick) {
		// Only main and minor are filled, so the third text view of each row stays blank.
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		for (DialogFuhaoListAdapterBean bean : beans) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("main", bean.fuhao_Name_TxtValue);
			map.put("minor", bean.fuhao_Number_TxtValue);
			datas.add(map);
		}
		ListView list = createList(context, R.layout.dialog_fuhao_list, title, 
				new SimpleAdapter(context, datas, R.layout.dialog_fuhao_list_item, KEYS, TEXT_IDS));
		// The list keeps one checked row, but the confirm listener receives only the button view,
		// so the chosen row has to be captured through onItemClick.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(onItemClick);
		// Confirm runs only the caller's onclick and does not close the dialog.
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(onclick);
		dialog.findViewById(R.id.btn_cancle).setOnClickListener(dismissClick);
		dialog.show();
		return dialog;
	}
}
