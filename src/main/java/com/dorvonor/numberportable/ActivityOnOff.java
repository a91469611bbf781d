/*
 * Settings screen with four slide switches, each loaded from and written back through SettingUtil.
 * Three switches change only local settings. The fuhaoCallCtrl switch needs the network: it shows
 * a loading guide, then a CallReminder thread calls GlobalDHTSDK and posts a result code to
 * handler on the main thread, which saves the new state or moves the switch back. When no auth
 * code is stored, or the server answers 9003 or 9004, SubPhoneTool fetches one and reports to a
 * CallReminderHandler, which starts the request again.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.ecop.ECOPTools;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.view.SlipButton;
import com.dorvonor.numberportable.view.SlipButton.OnChangedListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityOnOff extends Activity {
	private SlipButton msgCtrl = null;
	private SlipButton callFraCtrl = null;
	private SlipButton smsWindowCtrkl = null;
	private AndroidApplication app = null;
	private SlipButton fuhaoCallCtrl = null;
	/**
	 * dialogGuide shows the loading overlay and dialogFactory the prompts; both handlers and the
	 * retry dialogs use these same instances.
	 */
	DialogGuide dialogGuide;
	DialogFactory dialogFactory;

	private ImageButton back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_onoff);

		app = (AndroidApplication) this.getApplication();
		initView();
		back = (ImageButton)findViewById(R.id.onoff_title_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		PushAgent.getInstance(this).onAppStart();

	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with onPause below so the analytics library can time
		// each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化界面控件值
	 */
	private void initView() {
		// The dialog helpers are created before any listener is attached, so every callback below
		// can use them.
		dialogGuide = new DialogGuide(this);
		dialogFactory = new DialogFactory();
		msgCtrl = (SlipButton) findViewById(R.id.onoff_MessageCtrl);
		callFraCtrl = (SlipButton) findViewById(R.id.onoff_callFramCtrl);
		fuhaoCallCtrl = (SlipButton)findViewById(R.id.fuhao_callFramCtrl);

		smsWindowCtrkl = (SlipButton) findViewById(R.id.onoff_smsFramCtrl);

		// Each switch takes its stored state here, before its listener is attached.
		setSilpButton(msgCtrl);
		setSilpButton(callFraCtrl);
		setSilpButton(fuhaoCallCtrl);
		setSilpButton(smsWindowCtrkl);

		msgCtrl.setOnChangedListener(new OnChangedListener() {

			@Override
			public void onChanged(boolean CheckState) {
				// Turning message receiving off while it is stored as on asks for confirmation
				// first. In the other case the setting is saved at once, and the stored value is
				// read back into the switch.
				if (SettingUtil.getMessageReceive(ActivityOnOff.this)) {
					MessageDialog = new DialogFactory();
					String title = ActivityOnOff.this.getResources().getString(
							R.string.msg_prompt);
					String content = ActivityOnOff.this.getResources()
							.getString(R.string.messageOff);
					String btnLeft = ActivityOnOff.this.getResources()
							.getString(R.string.msg_cancel);
					String btnRight = ActivityOnOff.this.getResources()
							.getString(R.string.msg_confirm);
					MessageDialog.getTwoButtonDialogFalse(
							ActivityOnOff.this,
							title,
							content,
							btnRight,
							btnLeft,
							new OnClickListener() {

								@Override
								public void onClick(View view) {
									SettingUtil.saveMessageReceive(ActivityOnOff.this);
									if (MessageDialog != null) {
										MessageDialog.dismissDialog();
									}

								}
							}, new OnClickListener() {
								@Override
								public void onClick(View view) {
									if (MessageDialog != null) {
										// Cancel means the stored state is still on, so the switch
										// is set back to checked before the dialog closes.
										msgCtrl.setChecked(true);
										MessageDialog.dismissDialog();
									}
								}
							});
				} else {
					SettingUtil.saveMessageReceive(ActivityOnOff.this);
					setSilpButton(msgCtrl);
				}

			}
		});
		callFraCtrl.setOnChangedListener(new OnChangedListener() {

			@Override
			public void onChanged(boolean CheckState) {
				// SettingUtil receives only the context; the new CheckState is not passed.
				SettingUtil.setCallFrame(ActivityOnOff.this);
			}
		});
		fuhaoCallCtrl.setOnChangedListener(new OnChangedListener() {
			
			public void onChanged(final boolean CheckState) {
				// With no network the request is not sent, and the switch is flipped back to its
				// position before the slide.
				if (!NetUtil.checkNetStatus(ActivityOnOff.this)) {
					NetUtil.showNoNetDialog(ActivityOnOff.this);
					fuhaoCallCtrl.setChecked(!CheckState);
					return;
				}
				    doOpenOrCloseCallReminder(CheckState);
			}
		});

		smsWindowCtrkl.setOnChangedListener(new OnChangedListener() {

			@Override
			public void onChanged(boolean CheckState) {
				SettingUtil.saveSmsWindow(ActivityOnOff.this, CheckState);
			}
		});

	}

	protected void doOpenOrCloseCallReminder(boolean checkState) {
		// Any guide already showing is closed first, so the new loading text matches the direction
		// now requested.
		if (dialogGuide != null && dialogGuide.isShow()){
			dialogGuide.dismiss();
		}
		// For example, checkState true gives the text "正在开启副号来电提醒".
		dialogGuide.showFreeLoading(getWindowManager(), "正在"+(checkState ? "开启" : "关闭")+"副号来电提醒");
		String authCode = SettingUtil.getAuthCode(this);
		// Without a stored auth code, the code is fetched first and CallReminderHandler starts the
		// request once it arrives. Otherwise the request thread starts at once.
		if (authCode == null) {
			SubPhoneTool tool = new SubPhoneTool(this,
					new CallReminderHandler(checkState));
			tool.getAuthCode();
		} else {
			CallReminder cr = new CallReminder(checkState);
			cr.start();
		}
	
	}

	/**
	 * 控本设置
	 * 
	 * @param v
	 */
	private void setSilpButton(View v) {
		// The view is matched by reference to pick which setting to read; any other view is
		// ignored.
		if (v == msgCtrl) {
			msgCtrl.setChecked(SettingUtil.getMessageReceive(ActivityOnOff.this));
		} else if (v == callFraCtrl) {
			callFraCtrl.setChecked(SettingUtil.getCallFrame(ActivityOnOff.this));
		} else if (v == smsWindowCtrkl) {
			smsWindowCtrkl.setChecked(SettingUtil.getSmsWindow(this));
		} else if (v == fuhaoCallCtrl){
			fuhaoCallCtrl.setChecked(SettingUtil.getfuhaoCallRemind(this));
		}

	}

	/**
	 * Reassigned each time the message-receive prompt opens; its button listeners read this field.
	 */
	private DialogFactory MessageDialog;// 消息设置弹框

	/**
	 * Built with no Looper argument while the activity is created, so its messages run on the main
	 * thread and may touch the switches.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.e("test", "dialogGuidefff"+dialogGuide);
			if (dialogGuide != null){
				Log.e("test", "dialogGuide"+dialogGuide);
				dialogGuide.dismiss();
			}
			// arg1 carries the direction that was requested: 1 for on, 0 for off.
			boolean isOpen = msg.arg1 == 1 ? true : false;
			switch (msg.what) {
			case 1:
				//副号来电提醒开关设置成功
				
				ToastUtil.showToastAtBottom(ActivityOnOff.this, "设置成功");
				// The new reminder state is saved only when the server reports success.
				SettingUtil.savefuhaoCallRemind(ActivityOnOff.this, isOpen);
				break;
			case 2:
				//副号码不存在
				fuhaoCallCtrl.setChecked(isOpen ? false : true);
				dialogFactory.getDialog(ActivityOnOff.this, "提示", "副号码不存在", "我知道了", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();						
					}
				});
				break;
			case 3:
				//主号码不存在
				fuhaoCallCtrl.setChecked(isOpen ? false : true);
				dialogFactory.getDialog(ActivityOnOff.this, "提示", "主号码不存在", "我知道了", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();						
					}
				});
				break;
			case 100:
				// obj holds either the server's message or the local text "设置失败".
				String content = (String)msg.obj;
				fuhaoCallCtrl.setChecked(isOpen ? false : true);
				dialogFactory.getDialog(ActivityOnOff.this, "提示", content, "我知道了", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();						
					}
				});
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Runs the SDK call off the main thread. It reads the auth code when it runs, so a retry after
	 * a fetch uses the new code.
	 */
	public class CallReminder extends Thread{

		private boolean isOpen;
		public CallReminder(boolean isOpen){
			this.isOpen = isOpen;
		}
		@Override
		public void run() {
			super.run();
			RespResult respResult = GlobalDHTSDK.subphoneCallReminder(SettingUtil.getAuthCode(ActivityOnOff.this), "", isOpen ? ESubphoneStatusTag.subphone_state_on : ESubphoneStatusTag.subphone_state_off);
			// A null response takes the else branch below and reports "设置失败" as code 100.
			if (respResult != null){					
				Message msg = new Message();
				msg.arg1 = isOpen ? 1 : 0;
				if (respResult != null){
					// Mapping: 0000 gives what 1, 1001 gives 2, 1002 gives 3. A code accepted by
					// checkKey gives 100 with the server text. For a code matching none of these,
					// no message is sent.
					if ("0000".equals(respResult.id)){
						//开启副号来电提醒开关设置成功
						msg.what = 1;
						handler.sendMessage(msg);
					} else if("1001".equals(respResult.id)){
           				//"副号码不存在"
						msg.what = 2;
						handler.sendMessage(msg);
           			} else if ("1002".equals(respResult.id)){
           				//主号码不存在
           				msg.what = 3;
           				handler.sendMessage(msg);
           			} else if ("9003".equals(respResult.id) || "9004".equals(respResult.id)){
           				// This runs on the worker thread. CallReminderHandler binds to the main
           				// looper itself, so its callbacks still run on the UI thread.
           				SubPhoneTool tool = new SubPhoneTool(ActivityOnOff.this,
           					new CallReminderHandler(isOpen));
           					tool.getAuthCode();
           			} else if (CommonOpretion.getInstance().checkKey(respResult.id)){
           				msg.what = 100;
           				msg.obj = respResult.msg;
           				handler.sendMessage(msg);
						}  
						
					}
					
				} else {
					handler.sendMessage(handler.obtainMessage(100, isOpen ? 1 : 0, 0, "设置失败"));
				}
		
		}
		
	}

	/**
	 * Receives the outcome of an auth code fetch. isCheck keeps the direction the user asked for,
	 * so a retry repeats that request.
	 */
	public class CallReminderHandler extends Handler {
		boolean isCheck;

		public CallReminderHandler(boolean isCheck) {
			// The main looper is passed explicitly because the handler may be built on the
			// CallReminder worker thread.
			super(Looper.getMainLooper());
			this.isCheck = isCheck;
		}

		@Override
		public void handleMessage(Message msg) {
			if (dialogGuide != null && dialogGuide.isShow()){
				dialogGuide.dismiss();
			}
			switch (msg.what) {
			case 1001:
				String reqResultid = msg.obj.toString();
				// Issues the request again with the auth code now read from settings; its result
				// reaches handler as for a first try.
				new CallReminder(isCheck).start();
				break;
				case 1002:
				// The text comes from the message's Bundle under the key "msg" and is shown with a
				// single dismiss button.
				String content = msg.getData().getString("msg");
				dialogFactory.getDialog(ActivityOnOff.this, "提示", content,
						"我知道了", new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();

							}
						});
				break;

			case 1003:
				// ECOPTools.ECOPcounts is a counter shared through a static field. "再试一次" restarts
				// the whole flow and adds one; "取消" sets it back to 0. For example, after two
				// retries the count is 2, and the next 1003 returns without showing a prompt.
				if (ECOPTools.ECOPcounts >= 2) {
					return;
				}
				String con = msg.getData().getString("msg");
				dialogFactory.getDialog(ActivityOnOff.this, "提示", con, "再试一次", "取消",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();
								doOpenOrCloseCallReminder(isCheck);
								ECOPTools.ECOPcounts++;
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();
								ECOPTools.ECOPcounts = 0;
							}
						});
				break;
			}
		}
	}

}
