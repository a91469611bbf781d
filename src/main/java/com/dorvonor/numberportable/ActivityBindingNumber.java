/*
 * Screen where the user enters an 11-digit number to bind as a vice number, first through an ECOP
 * request and, if that fails, through an SMS. The binding button runs local checks and a network
 * check, then bindingByECOP sends EcopBindingVice, whose replies go to ecopHandler. ecopHandler
 * treats message 101 as carrying the entered code in its obj, and checkCode then sends
 * EcopNumberBinding, whose replies go to bindHandler. Most failure codes on either handler open a
 * dialog that offers the SMS path, and the SMS outcome arrives in the sendBroadcast receiver.
 * Timeout, client-error and invalid-code replies allow retries counted in the static
 * ViceManagerSMSProvider.request, and the dialog, popup and smsCode fields are shared by these
 * callbacks.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.ecop.EcopBindingVice;
import com.dorvonor.numberportable.ecop.EcopCode;
import com.dorvonor.numberportable.ecop.EcopNumberBinding;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PopWindowUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.MultiDirectionSlidingDrawer;
import com.dorvonor.numberportable.view.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.dorvonor.numberportable.view.MultiDirectionSlidingDrawer.OnDrawerOpenListener;

import java.util.List;

/**
 * 设置界面—→绑定副号码(免费办理)界面类
 * 
 */
public class ActivityBindingNumber extends Activity {
	/**
	 * Shared by the validation, network, code-input, result and SMS dialogs; each new dialog
	 * overwrites it, so a dismiss call acts on the dialog created last.
	 */
	private DialogFactory dialog;
	private EditText etNumber;// 手机号码编辑框
	private Button btnBinding, btnCancle; // 绑定 // 取消
	private RelativeLayout layout_binding; // 拖动广告区间
	private TextView promet; // 温馨提示显示框

	/**
	 * Taken from the "from" extra; null means the screen was opened from settings, and it decides
	 * both the list refresh and where the success dialog leads.
	 */
	private String from = null; // 用于区分回到哪个界面

	// 拉动列表顶部显示的背景图片
	private MultiDirectionSlidingDrawer mdsd = null;
	// 向上拉动列表时的背景图片
	private ImageView bg_line = null;
	// 上面拉动部分layout对象
	private RelativeLayout bindingLayout = null;
	private TextView QbandTitle = null; // 需要加粗的TextView

	/** 提示框 **/
	private DialogFactory singleBtnDialog;

	private AndroidApplication app = null;
	/**
	 * Static, but filled again from resources in every onCreate; only TIMEOUT_TITLE is read, as
	 * the title of the retry dialogs.
	 */
	private static String TIMEOUT_TITLE, TIMEOUT_TEXT2;

	/**
	 * Builds the views, opens the drawer by default and keeps the binding button disabled until
	 * the watcher sees 11 characters. It registers the SMS-sent receiver, which onDestroy must
	 * later unregister.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_new_apply_vice);
		app = (AndroidApplication) getApplication();

		// 初始化对象资源
		TIMEOUT_TITLE = getResources().getString(
				R.string.response_time_out_tilte);
		TIMEOUT_TEXT2 = getResources().getString(
				R.string.response_time_out_content);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			from = b.getString("from");
		}

		bindingLayout = (RelativeLayout) this
				.findViewById(R.id.layout_applyvice);
		mdsd = (MultiDirectionSlidingDrawer) findViewById(R.id.pftial_info);
		bg_line = (ImageView) findViewById(R.id.pull_line);
		layout_binding = (RelativeLayout) this
				.findViewById(R.id.layout_binding);

		// 默认进入是拉动显示
		mdsd.animateOpen();

		// 点击下面任何layout，收起拉动部分
		bindingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mdsd.isOpened()) {
					mdsd.animateClose();
				}
			}
		});

		// 添加加粗功能的TetxView
		QbandTitle = (TextView) findViewById(R.id.QbangTitle);
		QbandTitle.getPaint().setFakeBoldText(true);

		this.mdsd.setOnDrawerOpenListener(openDrawerListener);
		this.mdsd.setOnDrawerCloseListener(closeDrawerListener);

		etNumber = (EditText) findViewById(R.id.etNumber);
		btnBinding = (Button) findViewById(R.id.btn_binding);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		promet = (TextView) findViewById(R.id.login_txt_promet);

		// 设置文本加粗
		TextPaint tpaint = promet.getPaint();
		tpaint.setFakeBoldText(true);

		btnBinding.setOnClickListener(bindOnclick);
		// Starts disabled; afterTextChanged re-enables the button only at exactly 11 characters.
		btnBinding.setEnabled(false);

		// 取消按钮操作
		btnCancle.setOnClickListener(OnClick);
		// Shares the OnClick listener with the cancel button; the switch on the view id tells the
		// two apart.
		etNumber.setOnClickListener(OnClick);

		// 选中输入框，下面部分往下滑动
		etNumber.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mdsd.isOpened()) {
					mdsd.animateClose();
				}
				return false;
			}

		});

		// 对后面输入框设置监听
		etNumber.addTextChangedListener(watcher);

		// 编辑短信监听事件
		registerReceiver(sendBroadcast, new IntentFilter(SENT_SMS_ACTION));

		// Registers the screen in ActivityBase's lists so that other screens can reach it.
		ActivityBase.listActivity.add(this);
		ActivityBase.freeActivity.add(this);

	}

	/**
	 * 设置头部title宽度
	 */
	private void setTitleWidth() {
		// A positive value means the width was already measured and stored on the application
		// object.
		int mWp = app.getWp(); // 获取抛给全局的屏幕像素分辨率
		RelativeLayout titleBG = (RelativeLayout) this
				.findViewById(R.id.layout_title); // TItle位置设置中间
		ImageView titleShowdow = (ImageView) this
				.findViewById(R.id.binding_title_showdow);

		// Widths above 480 pixels get the h_ drawables; for example, 720 takes the first branch
		// and 480 takes the second.
		if (mWp > 0) { // 如有赋值
			if (mWp > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			// On first use, measures the display width, stores it on the application object and
			// calls itself again so that the stored value picks the drawables.
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mWp = dm.widthPixels;
			app.setWp(mWp);
			setTitleWidth();
		}

	}

	/**
	 * 通过ECOP方式免费办理副号码功能
	 */
	public void bindingByECOP() {
		String strBindingNumber = null;

		// Exactly three existing vice numbers stops the request with a full-list notice; any other
		// count goes on.
		if (ViceNumberProvider.getViceNumberCount(this) == 3) {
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
		} else {
			// Without a network it offers to open the system network settings instead of sending.
			if (!NetUtil.checkNetStatus(this)) {
				singleBtnDialog = new DialogFactory(this);
				singleBtnDialog.createTwoButtonDialog(
						getResources().getString(R.string.net_title),
						getResources().getString(R.string.net_content),
						getResources().getString(R.string.net_cancel),
						getResources().getString(R.string.net_set),
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								singleBtnDialog.dismiss();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								singleBtnDialog.dismiss();
								// 进入到手机设置界面
								NetUtil.goToNetSetting(ActivityBindingNumber.this);
							}
						});
			} else {
				// The button is disabled while the request is being set up and re-enabled as soon
				// as bingdingByECOP returns.
				btnBinding.setEnabled(false);
				/** 设置弹出框 **/
				String strBinding = getResources().getString(
						R.string.apply_vicenumber_status);
				String strNumberBinding1 = getResources().getString(
						R.string.apply_vicenumber_msg1);
				String strNumberBinding2 = getResources().getString(
						R.string.apply_vicenumber_msg2);
				popWindowUtil = new PopWindowUtil(this, strBinding,
						strNumberBinding1, strNumberBinding2);
				popWindowUtil.showPopWindow(btnBinding);
				// 通过ECOP请求
				strBindingNumber = etNumber.getText().toString();
				// Reads the number again from the text box; the replies to this request are
				// handled in ecopHandler.
				bingdingByECOP(strBindingNumber);
				btnBinding.setEnabled(true);
			}
		}
	}

	/**
	 * 通过ECOP实现绑定新号码
	 * 
	 * @param number
	 *            输入的副号码
	 */
	public void bingdingByECOP(String number) {
		// 实现请求绑定新号码的查询
		EcopBindingVice ecop = new EcopBindingVice(ecopHandler, false, number,
				this);
		try {
			// The handler is passed both to the constructor and to request; an exception here is
			// only printed, which leaves the progress popup showing with no reply.
			ecop.request(ecopHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 通过短信方式绑定副号码 **/
	public void bingdingBySms(String bindingNumber) {
		// Anchors the popup at layout_binding, whereas bindingByECOP anchors it at the button.
		btnBinding.setEnabled(false);
		// 设置弹出框
		String strBinding = getResources().getString(
				R.string.apply_vicenumber_status);
		String strNumberBinding1 = getResources().getString(
				R.string.apply_vicenumber_msg1);
		String strNumberBinding2 = getResources().getString(
				R.string.apply_vicenumber_msg2);
		popWindowUtil = new PopWindowUtil(this, strBinding, strNumberBinding1,
				strNumberBinding2);
		popWindowUtil.showPopWindow(layout_binding);

		// 向10086发送短信
		if (!sendSms("10086", "BLDHT" + bindingNumber)) {
			// A false return means sendSms threw before sending, so the popup is removed, the
			// button text becomes "发送" and the failure toast appears here; a send that fails later
			// is reported through sendBroadcast.
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			btnBinding.setText("发送");
			btnBinding.setEnabled(true);
			// 弹出Toast提示
			View viewToas = getLayoutInflater().inflate(
					R.layout.layout_binding_toast, null);
			Toast toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(viewToas);
			toast.show();
		}
	}

	/**
	 * 监听内容变化
	 */
	TextWatcher watcher = new TextWatcher() {
		// Only the before and after callbacks do any work; this one is left empty.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// Any edit collapses the drawer so that it does not cover the input.
			if (mdsd.isOpened()) {
				mdsd.animateClose();
			}

		}

		public void afterTextChanged(Editable s) {
			// 对文本框内容变化后设置
			String number = etNumber.getText().toString(); // 获取输入内容
			// Counts characters only; the leading "1" and duplicate checks run later in
			// bindOnclick. For example, ten digits keeps the button disabled and eleven enables
			// it.
			if (number.length() != 11) {
				btnBinding.setEnabled(false);
			} else {
				btnBinding.setEnabled(true);
			}
		}

	};

	/**
	 * The same action string is used for the IntentFilter in onCreate and the PendingIntent in
	 * sendSms, so changing one without the other stops the receiver from firing.
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	private OnClickListener OnClick = new OnClickListener() {

		public void onClick(View v) {
			// Tapping the input collapses the drawer, and cancel closes the screen without
			// binding.
			switch (v.getId()) {
			// 输入框的软键盘弹出时候，滑动条往下滑动
			case R.id.etNumber:
				if (mdsd.isOpened()) {
					mdsd.animateClose();
				}
				break;
			case R.id.btn_cancle:
				// 返回按钮
				ActivityBindingNumber.this.finish();
				break;
			}
		}
	};

	// 拉动更多事件监听广播事件
	OnDrawerOpenListener openDrawerListener = new OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// bg_line is visible only while the drawer is open; closeDrawerListener hides it
			// again.
			bg_line.setVisibility(View.VISIBLE);
		}
	};

	// 关闭动画更多事件监听广播事件
	OnDrawerCloseListener closeDrawerListener = new OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			bg_line.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener bindOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in this order, and the first one that fails shows a toast and returns:
			// empty input, wrong length or not starting with "1", equal to the home number in
			// MNCMClient.m_sHomeMSISDN, or already in NumberNameProvider's list.
			switch (v.getId()) {
			case R.id.btn_binding:
				// 1.获取输入的号码
				ViceManagerSMSProvider.request = 0;
				String inputNumber = etNumber.getText().toString();
				if ("".equals(inputNumber)) {
					Toast.makeText(ActivityBindingNumber.this, "手机号码不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (inputNumber.length() != 11
						|| !inputNumber.startsWith("1")) {
					Toast.makeText(ActivityBindingNumber.this,
							"请输入正确的11位手机号码!", Toast.LENGTH_SHORT).show();
					return;
				} else if (inputNumber.equals(MNCMClient.m_sHomeMSISDN)) {
					// 判断新号码是否为本机号码
					Toast.makeText(ActivityBindingNumber.this, "本机号码不能绑定!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// 判断新号码是否已有为副号码
					List<ViceNumberInfo> viceList = NumberNameProvider
							.query(ActivityBindingNumber.this);
					// Compares the exact strings, so a stored number with different formatting
					// would not match.
					for (ViceNumberInfo vice : viceList) {
						String viceNumber = vice.Number;
						if (inputNumber.equals(viceNumber)) {
							Toast.makeText(ActivityBindingNumber.this,
									"已有副号不能绑定!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				// 判断网络状态
				if (!NetUtil.checkNetStatus(ActivityBindingNumber.this)) {
					// 没有网络，提示对话框
					dialog = new DialogFactory(ActivityBindingNumber.this);
					dialog.createTwoButtonDialog(
							getResources().getString(R.string.net_title),
							getResources().getString(R.string.net_content),
							getResources().getString(R.string.net_cancel),
							getResources().getString(R.string.net_set),
							new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									// 进入到手机设置界面
									NetUtil.goToNetSetting(ActivityBindingNumber.this);
								}
							});

				} else {
					// 表示有网络
					Log.e("star", "设置界面触发的绑定已有号码："
							+ UtilAnalyticsEvent.SettingToFreeBinding);
					// Records the attempt for analytics before the ECOP request is sent.
					UtilAnalyticsEvent.sendAnalyticsEvent(
							ActivityBindingNumber.this,
							UtilAnalyticsEvent.SettingToFreeBinding);
					// bindingByECOP repeats the network check and also checks the vice-number
					// count.
					bindingByECOP();
				}

				break;

			}

		}

	};

	/** 绑定ECOP请求反馈处理 **/

	/** 各种弹出框 **/
	PopWindowUtil popWindowUtil;
	/**
	 * The dialog for entering the code that bindHandler opens on reply 31; ecopHandler dismisses
	 * it on every message.
	 */
	DialogFactory codeDialog;

	/**
	 * Receives the replies to EcopBindingVice, plus message 101 from the code-input dialog. It
	 * always clears the progress popup and codeDialog first, then switches on m.what.
	 */
	Handler ecopHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}

			if (codeDialog != null) {
				codeDialog.dismiss();
			}

			// data is read only when a retry limit rewrites the message as 501.
			Bundle data = m.getData();
			String retmsg = EcopCode.getStringForCode(
					ActivityBindingNumber.this, m.what);
			// 0 and 31 ask for the code, 101 submits it, the long case list and default offer SMS,
			// -2, 16 and 21 allow retries, 1 and 4 show the message, and 2 and 8 show it and then
			// close the screen.
			switch (m.what) {
			/** 不成功情况 **/
			case 0:

				// The input dialog reports back to this same handler, and the code reaches case
				// 101 below.
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createInputButtonDialog("提示", "请输入实体号码收到的验证码",
						ecopHandler);
				break;
			case 31:
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createInputTwoButtonDialog("提示", "请重新输入实体号码收到的验证码",
						ecopHandler);
				break;
			/** 重试机制 **/
			case 101:
				// Closes the input dialog opened by case 0 or 31; the code is saved in smsCode so
				// that bindHandler's retries can send it again.
				dialog.dismiss();
				// 重置请求状态
				ViceManagerSMSProvider.request = 0;
				String code = m.obj.toString();
				smsCode = code;
				checkCode(code);
				break;
			// Each of these codes gives up on ECOP and offers to bind by SMS instead.
			case 201:
			case 301:
			case 401:
			case 501:
			case 995:
			case 999:
			case 302:
			case 12345:
			case -1:
			case 996:
			case 997:
			case 998:
			case 111:
			case 404:
			case 994:
				showSmsDialog();
				break;
			// While the counter is below 2, the user can retry; each retry adds one. For example,
			// with counter 0, a timeout retries and the counter becomes 1; another timeout retries
			// and it becomes 2; the third timeout is reposted as 501, which leads to the SMS
			// offer.
			case -2:
				/** 网络超时的情况 **/
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog = new DialogFactory(
							ActivityBindingNumber.this);
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE,
							retmsg, "取消", "再试一次", new OnClickListener() {

								@Override
								public void onClick(View v) {
									ViceManagerSMSProvider.request = 0;
									singleBtnDialog.hideDialog();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
									bindingByECOP();
									// 每次重试增1
									ViceManagerSMSProvider.request++;
								}
							});
				} else {
					// The replacement message carries retmsg in a Bundle, but case 501 opens
					// showSmsDialog, which looks up its own text.
					retmsg = EcopCode.getStringForCode(
							ActivityBindingNumber.this, 501);
					data = new Bundle();
					data.putString("retmsg", retmsg);
					m = new Message();
					m.what = 501;
					m.setData(data);
					ecopHandler.sendMessage(m);
				}
				break;
			// Uses the same retry and fallback rules as -2, and retries also restart from
			// bindingByECOP.
			case 16:
				// ecop客户端出错
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog = new DialogFactory(
							ActivityBindingNumber.this);
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE,
							retmsg, "取消", "再试一次", new OnClickListener() {

								@Override
								public void onClick(View v) {
									ViceManagerSMSProvider.request = 0;
									singleBtnDialog.hideDialog();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
									bindingByECOP();
									// 每次重试增1
									ViceManagerSMSProvider.request++;
								}
							});

				} else {
					retmsg = EcopCode.getStringForCode(
							ActivityBindingNumber.this, 501);
					data = new Bundle();
					data.putString("retmsg", retmsg);
					m = new Message();
					m.what = 501;
					m.setData(data);
					ecopHandler.sendMessage(m);
				}

				break;
			// Shows the looked-up text for the code and leaves the screen open so the user can
			// edit the number.
			case 1:
			case 4:
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createSingerButtonDialog("提示", retmsg,
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();

							}
						});
				break;
			// Same as 1 and 4, except that confirming the dialog also finishes the screen.
			case 2:
			case 8:
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createSingerButtonDialog("提示", retmsg,
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								ActivityBindingNumber.this.finish();
							}
						});
				break;

			// An invalid code here retries the whole request through bindingByECOP, not checkCode.
			case 21:
				// 无效验证码的情况
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog = new DialogFactory(
							ActivityBindingNumber.this);
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE,
							retmsg, "取消", "再试一次", new OnClickListener() {

								@Override
								public void onClick(View v) {
									ViceManagerSMSProvider.request = 0;
									singleBtnDialog.hideDialog();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
									// 重新发起绑定请求
									bindingByECOP();
									ViceManagerSMSProvider.request++;
								}
							});
				} else {
					retmsg = EcopCode.getStringForCode(
							ActivityBindingNumber.this, 501);
					data = new Bundle();
					data.putString("retmsg", retmsg);
					m = new Message();
					m.what = 501;
					m.setData(data);
					ecopHandler.sendMessage(m);
				}

				break;
			// Any code not listed also falls back to the SMS offer.
			default:
				showSmsDialog();
				break;
			}
		}
	};

	/**
	 * Handles the replies of EcopNumberBinding sent by checkCode. 0 means the binding succeeded.
	 * 31 asks for the code again, with ecopHandler as the target. Unlisted codes fall back to
	 * showBindSmsDialog.
	 */
	public Handler bindHandler = new Handler() {
		// Clears only the progress popup at the start, not codeDialog; case 31 replaces codeDialog
		// with a new one.
		@Override
		public void handleMessage(Message m) {
			Bundle data = m.getData();
			String retmsg = EcopCode.getStringForCode(
					ActivityBindingNumber.this, m.what);
			if (popWindowUtil != null) {
				popWindowUtil.hiddenPopWindow();
			}
			switch (m.what) {
			// Shows the looked-up text and closes the screen on confirm, like the success case.
			case 981024:
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createSingerButtonDialogForApply("提示", retmsg,
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								ActivityBindingNumber.this.finish();
							}
						});
				break;
			// Reads the number from the text box again for the success text and the analytics
			// event.
			case 0:
				// 表示绑定成功
				String number = etNumber.getText().toString();
				Log.e("star", "设置界面触发的绑定已有号码-成功："
						+ UtilAnalyticsEvent.SettingToFreeBindingSuccess);
				UtilAnalyticsEvent.sendAnalyticsEvent(
						ActivityBindingNumber.this,
						UtilAnalyticsEvent.SettingToFreeBindingSuccess);
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createSingerButtonDialogForApply("提示", "绑定" + number
						+ "成功，请在24小时手动更新副号", new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						ActivityBindingNumber.this.finish();
					}
				});
				break;
			// Same fallback set as in ecopHandler, except that 16 and 21 are handled separately;
			// it uses showBindSmsDialog, which shows the ecop_wrong text.
			case 201:
			case 301:
			case 501:
			case 401:
			case 404:
			case 302:
			case 999:
			case 997:
			case 998:
			case 12345:
			case 111:
			case 995:
			case 996:
			case -1:
			case 994:
				showBindSmsDialog();
				break;
			/** 需要输入验证码情况 **/
			case 31:
				// Removes any retry dialog still showing before the new code dialog appears.
				if (singleBtnDialog != null) {
					singleBtnDialog.dismiss();

				}
				codeDialog = new DialogFactory(ActivityBindingNumber.this);
				codeDialog.createInputTwoButtonDialog("提示",
						"验证码已通过短信发送到您申请绑定的手机", ecopHandler);

				break;
			// Counts retries against the same static counter as ecopHandler, but retries resend
			// the saved smsCode through checkCode and do not start a new binding request.
			case -2:
				/** 网络超时的情况 **/
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog = new DialogFactory(
							ActivityBindingNumber.this);
					singleBtnDialog
							.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消",
									"再试一次", new OnClickListener() {

										@Override
										public void onClick(View v) {
											ViceManagerSMSProvider.request = 0;
											singleBtnDialog.hideDialog();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											singleBtnDialog.hideDialog();
											checkCode(smsCode);
											// 每次重试增1
											ViceManagerSMSProvider.request++;
										}
									});
				} else {
					// Once the limit is reached, the reply is reposted to this handler as 501,
					// which falls into the showBindSmsDialog group.
					retmsg = EcopCode.getStringForCode(
							ActivityBindingNumber.this, 501);
					data = new Bundle();
					data.putString("retmsg", retmsg);
					m = new Message();
					m.what = 501;
					m.setData(data);
					bindHandler.sendMessage(m);
				}

				break;
			// Looks up its text by the literal code before showing it, then finishes the screen on
			// confirm.
			case 9810242:
				retmsg = EcopCode.getStringForCode(ActivityBindingNumber.this,
						9810242);
				dialog = new DialogFactory(ActivityBindingNumber.this);
				dialog.createSingerButtonDialog("提示", retmsg,
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.hideDialog();
								dialog.dismiss();
								ActivityBindingNumber.this.finish();
							}
						});
				break;
			// Same retry limit as -2; the "重试" button resends the saved code, not a newly entered
			// one.
			case 21:
				// 无效验证码的情况
				if (ViceManagerSMSProvider.request < 2) {
					singleBtnDialog = new DialogFactory(
							ActivityBindingNumber.this);
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE,
							retmsg, "取消", "重试", new OnClickListener() {

								@Override
								public void onClick(View v) {
									ViceManagerSMSProvider.request = 0;
									singleBtnDialog.hideDialog();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
									// 再检测一次验证码情况
									checkCode(smsCode);
									ViceManagerSMSProvider.request++;
								}
							});

				} else {
					retmsg = EcopCode.getStringForCode(
							ActivityBindingNumber.this, 501);
					data = new Bundle();
					data.putString("retmsg", retmsg);
					m = new Message();
					m.what = 501;
					m.setData(data);
					bindHandler.sendMessage(m);
				}

				break;

			// Any code not listed also offers the SMS path.
			default:
				showBindSmsDialog();
				break;
			}

		}
	};

	/**
	 * Set in ecopHandler's case 101 and reused by bindHandler's retries; it stays empty until a
	 * code has been entered.
	 */
	String smsCode = "";

	/**
	 * 提交验证码进行绑定校验
	 * 
	 * @param code
	 *            用户输入的验证码
	 */
	public void checkCode(String code) {

		/** 设置弹出框 **/
		String strBinding = getResources().getString(
				R.string.apply_vicenumber_status);
		// The two extra popup lines are left empty, so only the status text shows while the code
		// is checked.
		String strNumberBinding1 = "";
		String strNumberBinding2 = "";
		popWindowUtil = new PopWindowUtil(this, strBinding, strNumberBinding1,
				strNumberBinding2);
		popWindowUtil.showPopWindow(layout_binding);

		// Binds whatever the text box holds now, so editing the number after the code was sent
		// changes the request.
		try {
			String bnum = etNumber.getText().toString();
			// ecop请求
			EcopNumberBinding ecop = new EcopNumberBinding(bindHandler, bnum,
					false, this, code);
			ecop.request(bindHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers SMS with text looked up for code 501. "发送" records the analytics event and calls
	 * bingdingBySms with the current input.
	 */
	public void showSmsDialog() {

		// Replaces the shared dialog field, so a later dismiss acts on this dialog.
		dialog = new DialogFactory(this);
		dialog.createTwoButtonDialog("温馨提示",
				EcopCode.getStringForCode(ActivityBindingNumber.this, 501),
				"取消", "发送", new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {

						UtilAnalyticsEvent.sendAnalyticsEvent(
								ActivityBindingNumber.this,
								UtilAnalyticsEvent.SettingToFreeBindingToSMS);
						dialog.dismiss();
						bingdingBySms(etNumber.getText().toString());
					}
				});

	}

	/**
	 * Same as showSmsDialog but uses singleBtnDialog and the ecop_wrong resource text; it is
	 * reached from bindHandler after the code stage.
	 */
	public void showBindSmsDialog() {
		singleBtnDialog = new DialogFactory(this);
		singleBtnDialog.createTwoButtonDialog("温馨提示", getResources()
				.getString(R.string.ecop_wrong), "取消", "发送",
				new View.OnClickListener() {
					public void onClick(View v) {
						singleBtnDialog.dismiss();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						Log.e("star", "----设置进入0元体验-免费办理转短信"
								+ UtilAnalyticsEvent.SettingToFreeBindingToSMS);
						UtilAnalyticsEvent.sendAnalyticsEvent(
								ActivityBindingNumber.this,
								UtilAnalyticsEvent.SettingToFreeBindingToSMS);
						singleBtnDialog.dismiss();
						bingdingBySms(etNumber.getText().toString());
					}
				});

	}

	/**
	 * 发送短信
	 * 
	 * @param address
	 *            发送的手机号码
	 * @param content
	 *            发送内容
	 * @return 是否发送成功
	 */
	public boolean sendSms(String address, String content) {
		// Any exception, from the content provider or from SmsManager, is caught and turns into a
		// false return.
		try {
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("body", content);
			// Type 2 stores the record as sent when the SIM is ready, and type 6 stores it as
			// queued otherwise; either way a record is written before sending.
			if (SIMSUtil.isSimReady(this)) {
				values.put("type", 2);
				getContentResolver()
						.insert(Uri.parse("content://sms/sent"), values);
			} else {
				values.put("type", 6);
				getContentResolver()
						.insert(Uri.parse("content://sms/sent"), values);
			}
			SmsManager sm = SmsManager.getDefault();
			Intent it = new Intent(SENT_SMS_ACTION);
			// Request code 0 with no flags; the sent intent is the one sendBroadcast listens for,
			// so the result comes back asynchronously.
			PendingIntent mSendPI = PendingIntent.getBroadcast(this, 0, it, 0);
			Intent deIntent = new Intent("DELIVERED_SMS_ACTION");
			PendingIntent mDelPI = PendingIntent.getBroadcast(this, 0,
					deIntent, 0);
			sm.sendTextMessage(address, null, content, mSendPI, mDelPI);
			// True only means the message was handed to SmsManager; whether it was sent is
			// reported to sendBroadcast.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 下方的短信发送广播
	 */
	public BroadcastReceiver sendBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// RESULT_OK shows the success text for the number now in the text box; any other
			// result code restores the button and shows the failure toast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				/** 设置弹出dailog **/
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				String number = etNumber.getText().toString();
				// Only when the screen was opened from settings is the number-manager list told to
				// refresh.
				if (from == null) {
					// 发送刷新广播
					Global.fireUpdateNumberManagerList();
				}
				String strShowContent = "·申请提交成功,请根据实体副号:"
						+ number
						+ "收到的提示短信进行回复确认。\n·确认后,副号:"
						+ number
						+ "将在24小时内生效。";

				dialog = new DialogFactory(ActivityBindingNumber.this);
				// Confirming goes through onclick, which picks where to go next from the from
				// field.
				dialog.createSingerButtonDialog("提示", strShowContent, onclick);

				break;

			// Matches the failure handling in bingdingBySms, so a failed send looks the same
			// whether it fails at once or later.
			default:
				if (popWindowUtil != null) {
					popWindowUtil.hiddenPopWindow();
				}
				btnBinding.setText("发送");
				btnBinding.setEnabled(true);
				// 弹出Toast提示
				View viewToas = getLayoutInflater().inflate(
						R.layout.layout_binding_toast, null);
				Toast toast = new Toast(ActivityBindingNumber.this);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(viewToas);
				toast.show();
			}
		}

	};

	OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			dialog.dismiss();
			// When the screen was opened from somewhere other than settings, ActivityMain starts
			// with isFirstTime and logined set to true before this screen finishes; otherwise the
			// screen just finishes.
			if (from != null) {
				Intent it = new Intent();
				it.setClass(ActivityBindingNumber.this, ActivityMain.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirstTime", true);
				bundle.putBoolean("logined", true);
				it.putExtras(bundle);
				startActivity(it);
				finish();

			} else {
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(sendBroadcast);
	}
}
