/*
 * Shows one vice number's details and lets the user rename it or cancel it. Intent extras supply
 * the number, its SubphoneInfo and its ViceNumberInfo, and the rename row forwards the info to
 * ActivityModifyViceNumName. Cancelling goes through three steps: newcanselViceNumber, then the
 * confirmation dialog in cancleViceNumber, then canselByECOP. canselByECOP calls GlobalDHTSDK on a
 * worker thread and reports back to canselhandler with a message code. The handler dismisses the
 * loading dialog and shows the outcome. CancelingViceNumber carries the number from the confirm
 * step to the success case.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.SubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityMore extends Activity {

	/**
	 * Tappable row that opens the rename screen; the tap does nothing unless the info extra was
	 * passed in.
	 */
	private RelativeLayout btn1;

	private Button btn2;

	private TextView tv;
	private ImageButton iv;
	private Intent intent;
	/**
	 * Vice number from the fuHaoNumber extra; when it is null, the cancel button only fires its
	 * analytics calls.
	 */
	private String number;
	private SubphoneInfo info;
	private FuHaoDBContentResolver fuhaoResolver;
	private ViceNumberInfo viceNumberInfo;

	/**
	 * Holds the dialog from the latest newcanselViceNumber prompt, so that its button listeners
	 * dismiss that same instance.
	 */
	private DialogFactory singleBtnDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_more);
		fuhaoResolver = new FuHaoDBContentResolver(this);
		// dialogConfig and loadingDialog must exist before any click, because the handler and the
		// cancel flow use them without creating their own.
		dialogConfig = new DialogFactory();
		loadingDialog = new DialogGuide(ActivityMore.this);

		btn1 = (RelativeLayout) findViewById(R.id.othername);
		btn2 = (Button) findViewById(R.id.canclefuhao);
		tv = (TextView) findViewById(R.id.namefuhao);
		iv = (ImageButton)findViewById(R.id.layoutseting);
		intent = getIntent();
		number = intent.getStringExtra("fuHaoNumber");
		info = (SubphoneInfo) intent.getSerializableExtra("info");
		viceNumberInfo = (ViceNumberInfo) intent.getSerializableExtra("viceNumberInfo");
		// The nickname label is filled only when the extra is present; otherwise it keeps the
		// layout's text.
		if (viceNumberInfo!= null){
			tv.setText(viceNumberInfo.NickName);
		}
		
		Log.e("test", "info=="+info);
		Log.e("test", "number=="+number);
		
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		iv.setOnClickListener(onClickListener);
		
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Built in a field initializer on the UI thread, so messages sent from canselByECOP's worker
	 * thread are handled on the UI thread, where dialogs can be shown. Codes used by the shown
	 * senders: 0 means no response, 1 starts confirmation, 2 means accepted, 4 is an error with id
	 * and content in the data bundle, and 5 is an error whose text is in obj.
	 */
	Handler canselhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Read for every message, but only code 4 puts content in the bundle; for other codes
			// it is null and not used.
			String content = msg.getData().getString("content");
			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				dialogConfig.getDialog(ActivityMore.this,
						"\u63d0\u793a",
						"\u62b1\u6b49\uff0c\u60a8\u7684\u526f\u53f7\u53d6\u6d88\u5931\u8d25",
						"\u6211\u77e5\u9053\u4e86",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
				break;
			case 1:
				// obj carries the vice number handed over by newcanselViceNumber.
				String vicenumber = (String) msg.obj;
				cancleViceNumber(vicenumber);
				break;
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// cancleViceNumber set CancelingViceNumber before the request started, so this
				// clears the business status and deletes the local record for the number that was
				// actually cancelled.
				ViceNumberProvider.setViceNumberBussinessStatus(ActivityMore.this, CancelingViceNumber, "0");
				fuhaoResolver.deleteFuHaoNumber(CancelingViceNumber);

				String text = "\u6b63\u5728\u5e2e\u60a8\u53d6\u6d88\u526f\u53f7\uff0c\u7a0d\u540e12583\u4f1a\u5c06\u53d6\u6d88\u7ed3\u679c\u53d1\u9001\u7ed9\u60a8\u3002";
				dialogConfig.getDialog(ActivityMore.this, "\u7533\u8bf7\u63d0\u4ea4\u6210\u529f",
						text, "\u6211\u77e5\u9053\u4e86",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								// The screen closes only after the user acknowledges the dialog,
								// because its number has just been removed locally.
								finish();
							}
						});

				break;

			case 3:
				ViceNumberProvider.setViceNumberBussinessStatus(ActivityMore.this, CancelingViceNumber, "0");
				String text_success = "\u60a8\u7684\u53d6\u6d88\u526f\u53f7\u8bf7\u6c42\u5df2\u901a\u8fc7\u77ed\u4fe1\u53d1\u9001\uff0c\u8bf7\u67e5\u653612583\u77ed\u4fe1\u5e76\u6309\u63d0\u793a\u8fdb\u884c\u56de\u590d.";
				dialogConfig.getDialog(ActivityMore.this, "\u63d0\u793a",
						text_success, "\u6211\u77e5\u9053\u4e86",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								finish();
								ContactOperate.ECOPToSMS(ActivityMore.this, "");
							}
						});
				break;
			case 4:
				loadingDialog.dismiss();
				String id = msg.getData().getString("id");
				CommonOpretion common = CommonOpretion.getInstance();
				// Ids 1001 and 2051 only show the server text. Other ids show the SMS prompt only
				// when CommonOpretion.checkKey accepts them; otherwise nothing is shown beyond
				// dismissing the loading dialog.
				if (id.equals("1001")) {
					dialogConfig.getDialog(ActivityMore.this, "\u63d0\u793a", content,
							"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				} else if (id.equals("2051")) {
					dialogConfig.getDialog(ActivityMore.this, "\u63d0\u793a", content,
							"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				} else if (common.checkKey(id)) {
					showSMSDialog(content);
				}
				break;
			case 5:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// For id 0050 the server message itself is the dialog body, and acknowledging it
				// closes the screen.
				dialogConfig.getDialog(ActivityMore.this, "\u63d0\u793a", (String) msg.obj,
						"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								ActivityMore.this.finish();
							}
						});
				break;
			}
		}
	};

	/**
	 * Shared by the three views wired up in onCreate; it dispatches on view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutseting:
				ActivityMore.this.finish();
				break;
			case R.id.othername:
				if (info != null) {
					Intent intent = new Intent(ActivityMore.this, ActivityModifyViceNumName.class);
					intent.putExtra("info", info);
					startActivity(intent);
				}
				break;
			case R.id.canclefuhao:
				if (number != null) {
					newcanselViceNumber(number);
				} 
				// The analytics events fire on every tap, even when number is null and no
				// cancellation starts.
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityMore.this, "100425");
				MobclickAgent.onEvent(ActivityMore.this, "100425");
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Number being cancelled; written when the confirmation dialog is built and read back in
	 * handler case 2.
	 */
	private String CancelingViceNumber = "";
	private DialogFactory dialogConfig = null;

	/**
	 * Gate before confirmation. With zero stored vice numbers it shows an info dialog, and with no
	 * network it shows a dialog offering network settings. Otherwise it posts the number as
	 * message 1, so the confirmation dialog is built from the handler.
	 */
	private void newcanselViceNumber(String number) {
		int count = ViceNumberProvider.getViceNumberCount(this);
		if (count == 0) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(this, "\u63d0\u793a", " \u60a8\u8fd8\u672a\u7533\u8bf7\u526f\u53f7,\u6216\u526f\u53f7\u4fe1\u606f\u5c1a\u672a\u66f4\u65b0.",
					"\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (singleBtnDialog != null) {
								singleBtnDialog.dismissDialog();
							}

						}
					});
			return;
		} else {

			if (!NetUtil.checkNetStatus(this)) {
				singleBtnDialog = new DialogFactory();
				singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title),
						getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), getResources().getString(R.string.net_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();

								NetUtil.goToNetSetting(ActivityMore.this);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								singleBtnDialog.dismissDialog();

							}
						});
				return;
			}

			Message msg = new Message();
			msg.obj = number;
			msg.what = 1;
			canselhandler.sendMessage(msg);
			return;
		}

	}

	/**
	 * Records the number, then asks for confirmation. The network is checked again at the moment
	 * of confirming, not only before the dialog opened.
	 */
	public void cancleViceNumber(final String vicenumber) {

		CancelingViceNumber = vicenumber;

		dialogConfig.getTwoButtonDialog(this, "\u53d6\u6d88\u526f\u53f7",
				"\u786e\u5b9a\u53d6\u6d88\u526f\u53f7" + vicenumber + "?", "\u786e\u5b9a",
				"\u53d6\u6d88", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						if (!NetUtil.checkNetStatus(ActivityMore.this)) {
							NetUtil.showNoNetDialog(ActivityMore.this);
							return;
						}
						canselByECOP(vicenumber);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}
	private DialogGuide loadingDialog = null;

	private void canselByECOP(final String vicenumber) {

		// The loading overlay stays up until a handler case dismisses it; each response path below
		// sends exactly one message.
		loadingDialog.showFreeLoading(getWindowManager(), "\u6b63\u5728\u53d6\u6d88\u526f\u53f7...");

		new Thread() {
			public void run() {
				// Blocking SDK call, so it runs off the UI thread. The result picks the handler
				// code: a null response gives 0, id 0000 gives 2, id 0050 gives 5 with msg in obj,
				// and any other id gives 4 with id and msg in the bundle.
				RespResult respResult = GlobalDHTSDK.subphoneCancle(SettingUtil.getAuthCode(ActivityMore.this), vicenumber);
				if (respResult != null) {
					if ("0000".equals(respResult.id)) {
						canselhandler.sendEmptyMessage(2);
					} else if ("0050".equals(respResult.id)) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = respResult.msg;
						canselhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("id", respResult.getId());
						data.putString("content", respResult.getMsg());
						msg.what = 4;
						msg.setData(data);
						canselhandler.sendMessage(msg);
					}
				} else {
					canselhandler.sendEmptyMessage(0);

				}

			};
		}.start();

	}

	/**
	 * Offers to send the cancellation by SMS; choosing send runs sendSMSBinding, while cancel only
	 * closes the dialog.
	 */
	private void showSMSDialog(String retMsg) {

		dialogConfig.getDialog(this, "\u63d0\u793a", retMsg, "\u53d1\u9001\u77ed\u4fe1", "\u53d6\u6d88",

		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogConfig.dismissDialog();
				sendSMSBinding();
			}
		},

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogConfig.dismissDialog();
			}
		});
	}

	private void sendSMSBinding() {
		loadingDialog.showFreeLoading(getWindowManager(), "\u6b63\u5728\u4e3a\u60a8\u53d1\u9001\u77ed\u4fe1...");
		// The boolean result decides the path. On false it dismisses loading, shows a toast and
		// keeps the screen open. On true it dismisses both dialogs and finishes.
		boolean flag = ContactOperate.sendSms(ActivityMore.this, "12583", "QX");
		if (!flag) {
			loadingDialog.dismiss();
			Toast.makeText(ActivityMore.this, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25", Toast.LENGTH_SHORT).show();
			return;
		}
		if (dialogConfig != null) {
			dialogConfig.dismissDialog();
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		finish();
	}

}
