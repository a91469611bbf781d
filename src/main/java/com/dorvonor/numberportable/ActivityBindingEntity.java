/*
 * Binds an 11-digit number as a secondary number for the stored main number in two steps:
 * bindingEntityNumber validates the input and asks the server for an SMS code, and the confirm
 * button sends that code through BindEntityThread. Every network call runs on a worker thread and
 * reports back by posting an integer-coded Message to bindHandler, which shows the matching
 * dialog, toast or next screen on the UI thread. A Timer counts leftTime down so a new code can
 * only be requested every 60 seconds. userSubscription is a separate path whose results go to
 * dingyueHandler.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.ecop.ECOPTools;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBindingEntity extends Activity {

	/**
	 * Message code for countdown ticks, 0x64 (100). It shares bindHandler with the codes 1, 2, 6,
	 * 7, 8, 9, 101 and 1001 to 1003, so it must not collide with any of them.
	 */
	private static final int REFRESH_LEFT_TIME = 0X64;

	/**
	 * Read from the launching intent. When it equals "login", it is passed on to
	 * ActivityCheckPhoneNumber if no main number is stored yet.
	 */
	private String from;

	private TextView mWrongCode;
	
	EditText mSecurityEdt = null;
	
	Button mAcquireBtn;
	
	Button mConfirmBtn;

	EditText ET_bindingNumber = null;

	ImageButton buttonBack = null;

	private DialogGuide loadingDialog = null;

	private DialogFactory dialogConfig = null;
	
	ImageView btnClean = null;
	private int requestResult = 0;

	/**
	 * Stays -1 when the extra is missing. Only a value above 0 makes back navigation reopen
	 * ActivityMain with that index.
	 */
	private int index = -1;
	
	/**
	 * Created lazily in showSecondGone and set to null when the countdown ends. A cancelled
	 * java.util.Timer cannot schedule again, so each countdown needs a fresh instance.
	 */
	Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_banding_number);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			index = bundle.getInt("index", -1);
			from = bundle.getString("from");
		}
		// findViewById searches the inflated layout, so findviews only works after setContentView.
		findviews();

		// 开启Umeng友盟
		PushAgent.getInstance(ActivityBindingEntity.this).onAppStart();
				
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session timing that onPause ends.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }    

	/**
	 * 用户订阅
	 */
	public void userSubscription() {

		// With no network, both dialog buttons finish the activity; "cancel" also returns to
		// ActivityMain. With a network, a worker thread calls the SDK and dingyueHandler shows the
		// outcome.
		if (!NetUtil.checkNetStatus(ActivityBindingEntity.this)) {
			dialogConfig = new DialogFactory();
			dialogConfig.getTwoButtonDialog(this, getResources().getString(
					R.string.net_title), getResources()
					.getString(R.string.net_content), getResources().getString(
					R.string.net_set), getResources().getString(
					R.string.net_cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogConfig.dismissDialog();
					NetUtil.goToNetSetting(ActivityBindingEntity.this);
					finish();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogConfig.dismissDialog();
					goToMain();
					finish();
				}
			});
		} else {
			// loadingDialog is created in findviews, so after onCreate it is non-null. Any visible
			// instance is closed before the "subscribing" overlay is shown again.
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.dismiss();
			}
			loadingDialog.showFreeLoading(getWindowManager(), "正在订阅");

			final String authCode = SettingUtil
					.getAuthCode(ActivityBindingEntity.this);

			// The SDK call runs off the UI thread. dingyueHandler was built on the main thread as
			// a field initializer, so its handleMessage runs on the UI thread.
			new Thread() {

				public void run() {
					if (authCode != null) {// 已经认证获取临时码,进行订阅
						try {
							RespResult resp = GlobalDHTSDK
									.userSubscription(authCode);
							if (resp != null) {
								Log.e("userSubscription:", resp.id + "+++"
										+ resp.msg);
								// "0000" is the only success id. A null response or a missing auth
								// code also counts as failure, and both outcomes send the user to
								// the main screen.
								if (resp.id.equals("0000")) {// 订阅成功
									dingyueHandler.sendEmptyMessage(DINGYUE_SUCCESS);
								} else {// 订阅失败
									dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
								}
							} else {
								dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {// 未进行认证
						dingyueHandler.sendEmptyMessage(DINGYUE_FAIL);
					}
				};

			}.start();
		}
	}

	public void goToMain() {
		Intent intentInfo = new Intent();
		intentInfo.setClass(ActivityBindingEntity.this, ActivityMain.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front and removes the
		// activities above it instead of stacking a new copy.
		intentInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentInfo);
	}
	
	public void gotoLook(String mPhoneNum)
	{
		Intent intentInfo = new Intent();
		intentInfo.setClass(ActivityBindingEntity.this, ActivityMain.class);
		intentInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Stores the number in GlobalData before the same navigation goToMain performs.
		GlobalData.setShowNumber(mPhoneNum);
		startActivity(intentInfo);
	}
	

	/**
	 * what-codes used only by dingyueHandler; the worker thread in userSubscription sends them.
	 */
	public final int DINGYUE_SUCCESS = 0;
	public final int DINGYUE_FAIL = 1;

	public Handler dingyueHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The loading overlay is dismissed before the switch, so it closes whatever the
			// outcome.
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {

			case DINGYUE_SUCCESS:
				ToastUtil.showToastAtBottom(ActivityBindingEntity.this, "订阅成功");
				goToMain();
				finish();
				break;
			case DINGYUE_FAIL:
				ToastUtil.showToastAtBottom(ActivityBindingEntity.this, "订阅失败");
				goToMain();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Must run after setContentView. It creates both dialog helpers, hooks up the text watchers
	 * and sends all four clickable views to the shared bindingClick listener.
	 */
	private void findviews() {
		loadingDialog = new DialogGuide(this);
		dialogConfig = new DialogFactory();

		mWrongCode = (TextView) findViewById(R.id.tv_wrong_security);
		mSecurityEdt = (EditText) findViewById(R.id.security_number);
		mAcquireBtn = (Button) findViewById(R.id.security_code_btn);
		mConfirmBtn = (Button) findViewById(R.id.btn_ok);
		ET_bindingNumber = (EditText) findViewById(R.id.etNumber);
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		btnClean = (ImageView) findViewById(R.id.btn_clean_search);

		mSecurityEdt.addTextChangedListener(new TextWatcher() {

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
				// Both watchers drive the same clear icon, so its visibility follows whichever
				// field changed last.
				if (s.length() == 0) {
					btnClean.setVisibility(View.GONE);
				} else {
					btnClean.setVisibility(View.VISIBLE);
				}
			}
		});

		ET_bindingNumber.addTextChangedListener(new TextWatcher() {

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
				if (s.length() == 0) {
					btnClean.setVisibility(View.GONE);
				} else {
					btnClean.setVisibility(View.VISIBLE);
				}

				// The get-code button is enabled only for exactly 11 characters while leftTime is
				// at its idle value 61. If the 11th digit is typed while the button reads
				// "已发送(30)", leftTime is 30 and the button stays disabled.
				if (s.length()!=11) {
				    mAcquireBtn.setEnabled(false);
					}else {
					    if (leftTime != 61) {
					    	mAcquireBtn.setEnabled(false);
						}else {
					    	mAcquireBtn.setEnabled(true);
						}
					}
			}
		});

		mAcquireBtn.setOnClickListener(bindingClick);
		mConfirmBtn.setOnClickListener(bindingClick);
		buttonBack.setOnClickListener(bindingClick);
		btnClean.setOnClickListener(bindingClick);
	}
	
	
	
	/**
	 * Disables the get-code button and schedules a tick every 1000 ms after a 100 ms delay. Each
	 * tick decrements leftTime on the timer thread and posts the new value. Starting from 61, the
	 * first tick posts 60, so it takes 61 ticks (about 60.1 s) to reach 0.
	 */
	private void showSecondGone(){//60秒以后可以再次发送验证码
		mAcquireBtn.setEnabled(false);
		if (timer==null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				leftTime--;
				Message msg=new Message();
				msg.what=REFRESH_LEFT_TIME;
				msg.obj=leftTime;
				bindHandler.sendMessage(msg);
			}
		}, 100, 1000);
		
	}	

	/**
	 * Created on the main thread, so every case runs on the UI thread. The loading dialog is
	 * dismissed first for every message, countdown ticks included.
	 */
	Handler bindHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			
			// Message.getData creates an empty Bundle when none was set, so messages without data,
			// such as ticks, read id and detail as null.
			Bundle bun = msg.getData();
			String id=bun.getString("id");
			String detail=bun.getString("detail");
			switch (msg.what) {
			case REFRESH_LEFT_TIME:
				// At 0 the countdown resets: leftTime returns to the idle value 61, the timer is
				// cancelled and the button is relabelled. Because the acquire button was just
				// enabled, confirm is re-enabled only when a 4-character code is already typed.
				if (leftTime==0) {
					isCanGetCode=true;
					mConfirmBtn.setEnabled(false);
					mAcquireBtn.setEnabled(true);
					mAcquireBtn.setText( "重新获取验证码");
					leftTime=61;
					timer.cancel();
					timer=null;
					if (mAcquireBtn.isEnabled()) {
						if (mSecurityEdt.getText().toString().length()==4) {
							mConfirmBtn.setEnabled(true);
						}
					}
				}else {
					isCanGetCode=false;
					mAcquireBtn.setText("已发送(" + msg.obj
							+ ")");
				}
				
				break;
			// Code sent: the countdown starts and confirm is enabled so the received code can be
			// submitted.
			case 1:
				ToastUtil.showToastAtBottom(ActivityBindingEntity.this, "验证码已通过短信发送到"+ET_bindingNumber.getText().toString());
				showSecondGone();
				mConfirmBtn.setEnabled(true);
				break;
			// Code request failed, and id picks the dialog. With 1020 and 1021, acknowledging
			// finishes the activity. With 1001 and 1005, the dialog and its dismiss listener both
			// lead to ActivityMain. The other listed ids just close the dialog. Remaining ids
			// offer the SMS route. checkKey is tested before 9003/9004, so an id it accepts skips
			// the auth-code refresh below. The empty id from a null response falls through to the
			// SMS dialog unless checkKey accepts "".
			case 2:
				if (dialogConfig!=null) {
					dialogConfig.dismissDialog();
				}
				CommonOpretion common=CommonOpretion.getInstance();
				if ("1020".equals(id)) {
					dialogConfig.getDialog(ActivityBindingEntity.this, "申请失败",
							detail, "我知道了",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							});	
				}else
				if ("1021".equals(id)) {
					// The refusal text includes the number currently typed in the field.
					String number = ET_bindingNumber.getText().toString();					
					dialogConfig.getDialog(ActivityBindingEntity.this, "申请失败",
							"抱歉，暂不支持绑定"+ number +"所在省市的号码为副号。我们将在业务开通后第一时间短信通知您。", "我知道了",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							});

				}else if ("1001".equals(id) || "1005".equals(id)) {
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示",
							detail, "我知道了", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
									goToMain();
									finish();
								}
							},gotoMainDisMiss);
				}else if ("1002".equals(id)) {
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1003".equals(id)) {
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1004".equals(id)) {
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1006".equals(id)) {		
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1007".equals(id)) {		
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1008".equals(id)) {		
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if ("1009".equals(id)) {		
					dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
						}
					});
				}else if (common.checkKey(id)) {
					showSMSDialog(detail);
				}
				else if ("9003".equals(id)|| "9004".equals(id)) {
					showSMSDialog(detail);
					// This SubPhoneTool gets a new Handler rather than bindHandler.
					SubPhoneTool tool = new SubPhoneTool(ActivityBindingEntity.this,
							new Handler());
					tool.getAuthCode();
				}else {
					showSMSDialog(detail);
				}
				break;
			// Confirmation failed. Id 1002 keeps the current dialog open and shows the inline
			// wrong-code label plus dialogConfig's tips. The other ids close the current dialog
			// first. For 1003 and 3002, acknowledging or dismissing returns to ActivityMain. Any
			// unlisted id that checkKey rejects shows a generic "绑定失败" dialog.
			case 8:
				if ("1002".equals(id)) {
					   mWrongCode.setVisibility(View.VISIBLE);
					   dialogConfig.setTipsVisible();
				}else {
					if (dialogConfig!=null) {
						dialogConfig.dismissDialog();
					}
					
					CommonOpretion common1=CommonOpretion.getInstance();
					if ("1001".equals(id)) {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
					}else if ("1003".equals(id)) {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								goToMain();
								finish();
							}
						},gotoMainDisMiss);
					}else if ("1004".equals(id) || "1006".equals(id) || "1005".equals(id)) {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
					}else if (id.equals("2051") || id.equals("2031")) {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
					}else if (id.equals("3002")) {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								goToMain();
								finish();
							}
						},gotoMainDisMiss);
					}else if (common1.checkKey(id)) {
						showSMSDialog(detail);
					} else {
						dialogConfig.getDialog(ActivityBindingEntity.this, "提示", "绑定失败", "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
					}
					
					
				}
				
				break;
			// Binding accepted (id 0000 or 0050). The number is recorded as in progress and
			// ACTION_UPDATE_VICE is broadcast. "去看看" navigates through gotoLook without finishing;
			// "我知道了" does the same navigation and then finishes.
			case 6:
				if (dialogConfig!=null) {
					dialogConfig.dismissDialog();
				}
				ViceNumberProvider.insertDeailingViceNumber(
						ActivityBindingEntity.this,
						ET_bindingNumber.getText().toString());
				Intent intent = new Intent();
				intent.setAction("ACTION_UPDATE_VICE");
				sendBroadcast(intent);
				String txt = "申请提交成功，您的副号正在办理中";
				dialogConfig.getTwoButtonDialog(ActivityBindingEntity.this, "提示", txt,
						"去看看", "我知道了", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								gotoLook(ET_bindingNumber.getText().toString());
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								Intent intentInfo = new Intent();
								intentInfo.setClass(ActivityBindingEntity.this, ActivityMain.class);
								intentInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intentInfo);
								finish();
							}
						});
				break;
			// Sent by BindEntityThread when the confirm call returned null; detail then holds
			// "验证失败".
			case 7:
				if (dialogConfig!=null) {
					dialogConfig.dismissDialog();
				}
				dialogConfig.getDialog(ActivityBindingEntity.this, "提示", detail, "我知道了", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
				break;
			case 9:
				if (dialogConfig!=null) {
					dialogConfig.dismissDialog();
				}
				// Fixed fallback text offering the SMS application route through showSMSDialog.
				String str="提交申请未成功，您还可以发送短信至12583重新申请副号（短信免费）";
				showSMSDialog(str);
				break;
			// Posted by the confirm button with the typed code in obj. String concatenation turns
			// obj into text for BindEntityThread.
			case 101:
				loadingDialog.showFreeLoading(getWindowManager(), "正在绑定实体副号...");
				BindEntityThread bindThread =new BindEntityThread(msg.obj+"");
				bindThread.start();
				break;
			// Re-runs validation and the code request with the field's current text; msg.obj is
			// read but not passed on.
			case 1001:// 绑定实体副号
				String mNum = msg.obj.toString();
				bindingEntityNumber(ET_bindingNumber.getText().toString());
				break;
			case 1002:
				Bundle b = msg.getData();
				// This case reads its text from the "msg" key rather than "detail".
				String msgText = b.getString("msg");
				dialogConfig.getDialog(ActivityBindingEntity.this, "提示", msgText, "我知道了", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
				break;
			case 1003:// 该用户没有验证
				// "去验证" opens ActivityCheckPhoneNumber without finishing this screen.
				dialogConfig.getTwoButtonDialog(ActivityBindingEntity.this, "请先验证手机号码", "请先验证您的手机号码，才能获取您的副号信息", "去验证", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						Intent inte = new Intent();
						inte.setClass(ActivityBindingEntity.this, ActivityCheckPhoneNumber.class);
						startActivity(inte);
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
				break;

			}
		}
	};
	
	
	/**
	 * Attached as the dismiss listener of the dialogs that must end on the main screen, so closing
	 * them by any route also navigates and finishes.
	 */
	DialogInterface.OnDismissListener gotoMainDisMiss=new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (dialogConfig!=null) {
				dialogConfig.dismissDialog();
			}
			goToMain();
			finish();
		}
	};
	/**
	 * Shared countdown state. 61 means idle, 60 to 1 are seconds left, and 0 triggers the reset.
	 * The timer thread writes it, and the UI thread reads it in the text watcher and handler.
	 */
	int leftTime=61;
	/**
	 * Only four of the ids below are registered in findviews. The same listener serves every
	 * button, and the view id picks the action.
	 */
	View.OnClickListener bindingClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancle:
				finish();
				break;
			case R.id.btn_clean_search:
				ET_bindingNumber.setText("");
				break;
			case R.id.security_code_btn:
				// Requesting a code resets ECOPTools.ECOPcounts before validation, so each new
				// attempt starts that counter at 0.
				isCanGetCode=false;
				ECOPTools.ECOPcounts = 0;
				bindingEntityNumber(ET_bindingNumber.getText().toString());
				break;
			case R.id.buttonBack:
				Log.e("xiatao", index + "");
				// An index of 0 or -1 only finishes; a positive index reopens ActivityMain
				// carrying it.
				if (index > 0) {
					Intent intent = new Intent(ActivityBindingEntity.this,
							ActivityMain.class);
					intent.putExtra("index", index);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.btn_binding:
				ECOPTools.ECOPcounts = 0;
				bindingEntityNumber(ET_bindingNumber.getText().toString());
				break;
			case R.id.btn_ok:
				mWrongCode.setVisibility(View.GONE);
				// An empty code stops here with a toast. Otherwise message 101 carries the code,
				// and the handler shows the loading overlay and starts BindEntityThread.
				if (TextUtils.isEmpty(mSecurityEdt.getText())) {
					Toast.makeText(ActivityBindingEntity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
					return;
				}else {
					Message msg=new Message();
					msg.obj=mSecurityEdt.getText().toString();
					msg.what=101;
					bindHandler.sendMessage(msg);
				}
				
				
				break;

			}

		}
	};

	// 退出监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the on-screen back button. It returns false after finishing; other keys get
		// default handling.
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (index > 0) {
				Intent intent = new Intent(ActivityBindingEntity.this,
						ActivityMain.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
			finish();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Checks run in this order: non-empty; 11 digits starting with "1"; not the stored main number
	 * (equal to it or contained in it, with null treated as ""); not already in
	 * NumberNameProvider. "12345" fails the length check. A listed number with CallingID "0" gets
	 * the own-number message, and any other listed number gets the existing-secondary-number
	 * message. Only after all checks pass do the network and main-number checks follow.
	 */
	private void bindingEntityNumber(String number) {

		String cli = SettingUtil.getMainNumber(this);
		if (cli == null) {
			cli = "";
		}
		// 校验号码信息
		if ("".equals(number)) {
			Toast.makeText(ActivityBindingEntity.this, "手机号码不能为空!",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (number.length() == 11 && number.startsWith("1")) {
			if (number.equals(cli) || cli.contains(number)) {
				Toast.makeText(ActivityBindingEntity.this, "您不能将本机号码绑定为副号!",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				List<ViceNumberInfo> phoneNumberList = NumberNameProvider
						.query(ActivityBindingEntity.this);
				for (ViceNumberInfo phoneNumberInfo : phoneNumberList) {
					if (number.equals(phoneNumberInfo.Number)) {
						if (phoneNumberInfo.CallingID.equals("0")) {
							Toast.makeText(ActivityBindingEntity.this,
									"您不能将本机号码绑定为副号!", Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							Toast.makeText(ActivityBindingEntity.this,
									"您不能将已有副号绑定为副号!", Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}
			}
		} else {
			Toast.makeText(ActivityBindingEntity.this, "请输入正确的11位手机号码!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// Unlike userSubscription, neither button here finishes the activity, so the user can
		// retry after changing network settings.
		if (!NetUtil.checkNetStatus(ActivityBindingEntity.this)) {
			dialogConfig = new DialogFactory();
			dialogConfig.getTwoButtonDialog(this, getResources().getString(
					R.string.net_title), getResources()
					.getString(R.string.net_content), getResources().getString(
					R.string.net_set), getResources().getString(
					R.string.net_cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NetUtil.goToNetSetting(ActivityBindingEntity.this);
					dialogConfig.dismissDialog();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogConfig.dismissDialog();
				}
			});
		} else {
			String mainNumber = SettingUtil.getMainNumber(ActivityBindingEntity.this);
			// Without a main number, no request is made and the user is sent to verify the phone
			// number first.
			if (mainNumber == null || mainNumber.equals("")) {
				Intent intent = new Intent();
				intent.setClass(ActivityBindingEntity.this,
						ActivityCheckPhoneNumber.class);
				if (from != null && from.equals("login")) {
					Bundle bundle = new Bundle();
					bundle.putString("from", "login");
					intent.putExtras(bundle);
				}
				startActivity(intent);
			} else {
				loadingDialog.showFreeLoading(getWindowManager(),
						"正在获取验证码...");
				// Posts 1 on "0000", otherwise 2 with the server id. A null response posts 2 with
				// id "" and the bind_by_sms string as detail.
				new Thread() {
					@Override
					public void run() {
						final String authCode = SettingUtil
								.getAuthCode(ActivityBindingEntity.this);
						if (authCode != null) {// 已经认证获取临时码
							// 绑定实体副号
							final RespResult respResult = GlobalDHTSDK
									.subphoneDynacode(authCode, number);
							if (respResult != null) {
								ECOPTools.ECOPcounts=0;
										Message msg = new Message();
										Bundle b = new Bundle();
										b.putString("detail", respResult.msg);
										
										if ("0000".equals(respResult.getId())) {// 获取验证码成功
											ECOPTools.ECOPcounts=0;
											msg.what = 1;
											msg.setData(b);
											bindHandler.sendMessage(msg);
										}else 
										 {// 获取验证码失败，根据失败码弹出提示
											msg.what = 2;
											b.putString("id", respResult.id);
											msg.setData(b);
											bindHandler.sendMessage(msg);
										}
									}
									else 
									{// 返回结果为空
										Message msg=bindHandler.obtainMessage();
										Bundle b = new Bundle();
										msg.what =2;
										b.putString("id", "");
										b.putString("detail", getResources().getString(
												R.string.bind_by_sms));
										msg.setData(b);
										bindHandler.sendMessage(msg);
									}
			}else 
			{// 未进行认证
				// Without an auth code, this worker thread gets a message queue before
				// SubPhoneTool.getAuthCode runs with bindHandler. loop() then keeps the thread
				// processing messages until its looper quits.
				Looper.prepare();
				SubPhoneTool tool = new SubPhoneTool(
						ActivityBindingEntity.this, bindHandler);
				tool.getAuthCode();
				Looper.loop();
			}
				}
			}.start();

		}
	}

	}

	/**
	 * "短信申请" sends the application SMS for the number currently in the field; "取消" only closes the
	 * dialog.
	 */
	private void showSMSDialog(String retMsg) {
		dialogConfig.getDialog(this, "提示", retMsg, "短信申请", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						String number = ET_bindingNumber.getText().toString();
						// 发送短信
						sendSMSBinding(number);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}

	/**
	 * 发送短信
	 * 
	 * @param mPhoneNumber
	 */
	private void sendSMSBinding(String mPhoneNumber) {
		loadingDialog
				.showFreeLoading(getWindowManager(), "正在为您发送短信...");
		// The message text is "KT" followed by the number, e.g. "KT13912345678", sent to the fixed
		// number 12583.
		boolean isSend = ContactOperate.sendSms(ActivityBindingEntity.this,
				"12583", ("KT" + mPhoneNumber));
		if (isSend == false) {
			loadingDialog.dismiss();
			// Duration 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(ActivityBindingEntity.this, "发送短信失败", 0).show();
		} else {

			if (dialogConfig != null) {
				dialogConfig.dismissDialog();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The instruction text repeats the number from the field twice. Acknowledging it
			// finishes the activity and then calls ContactOperate.ECOPToSMS with "".
			String bindingNumber = ET_bindingNumber.getText().toString();
			String txt = "·申请提交成功,"
					+ "请根据实体副号:"
					+ bindingNumber
					+ "收到的提示短信进行回复确认。"
					+ "\n"
					+ "·确认后,副号:"
					+ bindingNumber
					+ "将在24小时内生效。";
			dialogConfig.getDialog(ActivityBindingEntity.this, "提示", txt, "我知道了",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();
							finish();
							ContactOperate.ECOPToSMS(ActivityBindingEntity.this, "");
						}
					});
		}

	}

	/**
	 * Set false when a code is requested or while the countdown runs, and true again when the
	 * countdown reaches 0.
	 */
	boolean isCanGetCode=true;
	
	/**
	 * Worker thread for the confirm step. It holds the typed code and reads the auth code and the
	 * field's number only when run starts.
	 */
	public class BindEntityThread extends Thread{
		String checkCode="";
		public BindEntityThread(String code){
			this.checkCode=code;
		}
		
		@Override
		public void run() {
			super.run();
			RespResult respResult = GlobalDHTSDK.subphoneConfir(
					SettingUtil.getAuthCode(ActivityBindingEntity.this),
					ET_bindingNumber.getText().toString(), checkCode);
			Message msg = new Message();
			Bundle b = new Bundle();
			if (respResult != null) {
				Log.e("xiatao", "" + respResult.id);
			
				// "0000" and "0050" both count as success (code 6). Any other id goes to code 8
				// with id and detail, and a null response goes to code 7.
				if ("0000".equals(respResult.id)
						|| "0050".equals(respResult.id)) {
					msg.what = 6;
					b.putString("id", respResult.id);
					b.putString("detail", respResult.msg);
					msg.setData(b);
					bindHandler.sendMessage(msg);

				} else {
					msg.what = 8;
					b.putString("id", respResult.id);
					b.putString("detail", respResult.msg);
					msg.setData(b);
					bindHandler.sendMessage(msg);
				}
			} else {
				msg.what = 7;
				b.putString("detail", "验证失败");
				msg.setData(b);
				bindHandler.sendMessage(msg);
			}

		
			
			
			
		}
	}
	

	protected void onDestroy() {

		super.onDestroy();
	}

}
