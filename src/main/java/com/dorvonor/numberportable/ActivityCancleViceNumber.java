/*
 * Cancels a vice number picked from a list, first through an ECOP network request and, when that
 * fails, through an SMS to 10086. A CANCLE_VICENUMBER message on hander carries the number, checks
 * the network, records the nickname and shows a confirmation popup. Confirming runs canselNumber,
 * which shows a progress view and starts EcopCancelVice. Its result code reaches ecopHandler,
 * which reports success, offers a retry, offers a call, or offers the SMS route (cancleBySms).
 * Success and failure both end in hander, and the fields CancelingViceNumber, CancelingViceName,
 * byEcop and dialogFactory carry state between these steps.
 */
package com.dorvonor.numberportable;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorvonor.numberportable.adapter.AdapterCancleViceNumberList;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contacts.receiver.PhoneReceiver;
import com.dorvonor.numberportable.ecop.EcopCancelVice;
import com.dorvonor.numberportable.ecop.EcopCode;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.PopWindowUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.SettingLoadingProgressBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every step that touches views or dialogs runs on the main thread through the two handlers,
 * including results from the SMS worker thread.
 */
public class ActivityCancleViceNumber extends ActivityBase {

	/**
	 * Set by cancleViceNumber before the confirmation popup appears, then read by both cancel
	 * routes and by the success branch, so it must not change while a request is pending.
	 */
	private String CancelingViceNumber = "";
	/**
	 * Filled in the CANCLE_VICENUMBER branch from the matching nickname and used on success to
	 * remove that contact group; if no entry matches, it keeps its previous value.
	 */
	private String CancelingViceName;
	/**
	 * Public so that code holding hander (the adapter receives it in onCreate) can post a cancel
	 * request with the number in msg.obj.
	 */
	public static final int CANCLE_VICENUMBER = 1;
	/**
	 * Posted by cancleBySms and by ecopHandler on code 0; the value 101 does not collide with
	 * CANCLE_VICENUMBER.
	 */
	private final int CANCLE_VICENUMBER_SUCCESSFULL = 101;
	private final int CANCLE_VICENUMBER_FAILED = 102;

	private DialogFactory dialogFactory;
	/**
	 * Created in onCreate and reused by ecopHandler for its retry and call dialogs; cancleByECOP
	 * replaces it when the network is down.
	 */
	private DialogFactory singleBtnDialog;

	View view;
	ListView ViceListView;
	SettingLoadingProgressBarView loadingProgressBarView;
	private AdapterCancleViceNumberList adapter;
	private AndroidApplication app = null;
	private List<ViceNumberInfo> viceList = new ArrayList<ViceNumberInfo>();
	private MenuPopupWindow popWindow;
	private PopWindowUtil popWindowToast;
	/**
	 * Static, but reloaded from resources in every onCreate before any ECOP result can arrive.
	 */
	private static String TIMEOUT_TITLE;
	private static String TIMEOUT_TEXT2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_cancle_vice_number);
		
		app = (AndroidApplication) getApplication();
		TIMEOUT_TITLE = this.getResources().getString(R.string.response_time_out_tilte);
		TIMEOUT_TEXT2 = this.getResources().getString(R.string.response_time_out_content);
		singleBtnDialog = new DialogFactory(this);

		view = this.findViewById(R.id.cancle_viceNumber_ListView);
		ViceListView = (ListView) view;
		ViceListView.setCacheColorHint(0);
		// The adapter gets hander so that a row action can start the cancel flow in this activity.
		adapter = new AdapterCancleViceNumberList(this, hander);
		ViceListView.setAdapter(adapter);
		
		listActivity.add(this);
	}

	/**
	 * Chooses title backgrounds by the width cached in the application: wider than 480 pixels uses
	 * the h_ drawables, so 720 gives h_global_title_bg_short and 480 gives global_title_bg_short.
	 * When the cached width is 0 or less, it measures the display, stores the width and calls
	 * itself once more to take the first branch.
	 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		RelativeLayout titleBG = (RelativeLayout) findViewById(R.id.cancle_viceNumber_title);
		ImageView titleShowdow = (ImageView) findViewById(R.id.cvn_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
			app.setWp(widthPixels);
			setTitleWidth();
		}
	}

	/**
	 * Handles the user's request, the final success and the final failure of a cancellation.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCLE_VICENUMBER:
				if (popWindowToast != null) {
					popWindowToast.hiddenPopWindow();
				}
				// Clears any leftover popup or progress view before a new request starts.
				if (this != null && loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				// With no network, it offers the settings screen and stops here, so no
				// confirmation popup appears.
				if (!NetUtil.checkNetStatus(ActivityCancleViceNumber.this)) {
					dialogFactory = new DialogFactory(ActivityCancleViceNumber.this);
					dialogFactory.createTwoButtonDialog(ActivityCancleViceNumber.this.getString(R.string.net_title),
									ActivityCancleViceNumber.this.getString(R.string.net_content),
									ActivityCancleViceNumber.this.getString(R.string.net_cancel),
									ActivityCancleViceNumber.this.getString(R.string.net_set),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogFactory.dismiss();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogFactory.dismiss();
											NetUtil.goToNetSetting(ActivityCancleViceNumber.this);
										}
									});
					return;

				}
				String vicenumber = (String) msg.obj;
				List<ViceNumberInfo> vices = NumberNameProvider.query(ActivityCancleViceNumber.this);
				List<String> viceNNs = new ArrayList<String>();
				// If more than one entry has this number, the last match sets the nickname.
				for(int i = 0;i<vices.size();i++){
					ViceNumberInfo vice = vices.get(i);
					if(vice.Number.equals(vicenumber)){
						CancelingViceName = vice.NickName;
					}
				}
			    cancleViceNumber(vicenumber);
				break;
			case CANCLE_VICENUMBER_SUCCESSFULL:
				if (popWindowToast != null) {
					popWindowToast.hiddenPopWindow();
				}
				if (ActivityCancleViceNumber.this != null && loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				// Marks the number as cancelled locally, refreshes the list, then deletes contacts
				// tied to the nickname; getInstance is called first so the static delete has a
				// context.
				ViceNumberProvider.cancelViceNumberBussinessStatus(ActivityCancleViceNumber.this, CancelingViceNumber);
				adapter.notfyDataChange();
				ContactGroupProvider.getInstance(ActivityCancleViceNumber.this);
				ContactGroupProvider.delContactWhenDeleteVice(CancelingViceName);
				if (popWindowToast != null) {
					popWindowToast.hiddenPopWindow();
				}
				String text_success = "您的取消副号请求已通过短信发送，请查收10086短信并按提示进行回复.";
				
				// byEcop is true after an ECOP success (code 0) and false after an SMS was sent,
				// so the text and the follow-up action depend on which route finished.
				if(byEcop){
					text_success = "如您取消的副号为虚拟副号，该副号取消后将无法找回";
				}
				
				dialogFactory = new DialogFactory(ActivityCancleViceNumber.this);
				dialogFactory.createSingerButtonDialog("提示",text_success, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogFactory.hideDialog();
							if(dialogFactory!=null)
							dialogFactory.dismiss();
							// After the SMS route, it opens the 10086 conversation as the main
							// number so the user can read and answer the reply, then closes this
							// screen.
							if(!byEcop){
								Intent intent = new Intent();
								intent.setClass(ActivityCancleViceNumber.this, ActivityConversationShow.class);
								ViceNumberInfo vi = new ViceNumberInfo();
								vi.CallingID = "0";
								intent.putExtra("isMainNumber", true);
								intent.putExtra("ViceNumberInfo", vi);

								ThreadMsgBean tmb = new ThreadMsgBean();
								tmb.setGroup(false);
								tmb.setAddressToNameArray(new String[] {"10086","10086"});
								// The thread id and contact id for 10086 are looked up so that the
								// conversation screen opens on the existing thread.
								int threadId = ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(ActivityCancleViceNumber.this, "10086",vi);
								tmb.setThreadId(threadId);
								tmb.setContactId(ContactProvider.getContactIDByNumber(ActivityCancleViceNumber.this, "10086"));
								intent.putExtra("threadMsgBean", tmb);
								ArrayList<ViceNumberInfo> vs = NumberNameProvider.query(ActivityCancleViceNumber.this);

								ViceNumberInfo vice = new ViceNumberInfo();
								vice.CallingID = "0";
								vice.NickName = "主号";
								vice.Number = "";
								// Overwrites the earlier ViceNumberInfo extra with a main-number
								// entry named 主号 and an empty number.
								intent.putExtra("ViceNumberInfo", vice);
								intent.putExtra("viceNumbers", vs);
								intent.putExtra("comeFromNotification", true);
								ActivityCancleViceNumber.this.startActivity(intent);
								
								finish();
							}else{
								// Close when no vice number is left
								if(ViceNumberProvider.getViceNumberCount(ActivityCancleViceNumber.this)==0){
									finish();
								}
							}
					
					}
				});
				// Tells other screens that hold number lists, contacts and messages to reload
				// after the cancellation.
				Global.fireUpdateNumberManagerList();
				Global.fireUpdateNumberList();
				Global.fireChangeContactAndMessage();
				break;
			case CANCLE_VICENUMBER_FAILED:			
				if (popWindowToast != null) {
					popWindowToast.hiddenPopWindow();
				}
				if (ActivityCancleViceNumber.this != null && loadingProgressBarView != null) {
						loadingProgressBarView.hidden();
						}
				String text_fail = "对不起副号取消失败，您可以拨打10086取消副号.";
				dialogFactory = new DialogFactory(ActivityCancleViceNumber.this);
				dialogFactory.createSingerButtonDialog("提示",text_fail, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogFactory.hideDialog();
						if(dialogFactory!=null)
						dialogFactory.dismiss();
					}
				});
				break;

			default:

				break;
			}
		}
	};

	/**
	 * Click handler for the confirmation popup: btn_cancel only hides it, and any other button
	 * starts the cancellation.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_cancel) {
				popWindow.hide();
			} else {// 取消副号回调
				popWindow.hide();
				// Resets the retry counter so that each fresh confirmation gets the full two
				// timeout retries in ecopHandler.
				ViceManagerSMSProvider.request = 0;
				canselNumber();// 取消代码入口
			}

		}
	};

	/**
	 * Stores the number as the current target before asking the user, because the confirm path
	 * reads it from the field rather than from a parameter.
	 */
	private void cancleViceNumber(String number) {
		CancelingViceNumber = number;
		String msgInfo = "您的副号"+number+"将被取消.";
		popWindow = new MenuPopupWindow(ActivityCancleViceNumber.this, "提示",msgInfo, onClickListener);
		popWindow.show(view);
	}
	
	/**
	 * Defaults to true; cancleBySms sets it to false just before it reports success.
	 */
	private boolean byEcop = true;
	/**
	 * Shared entry for the first attempt and for each retry button: it logs the analytics event,
	 * shows the progress view over the list and sends the ECOP request.
	 */
	private void canselNumber(){
		UtilAnalyticsEvent.sendAnalyticsEvent(this, UtilAnalyticsEvent.ConfigCancelVice);
		String msgTitle = getResources().getString(R.string.cancle_vicenumber_applying);
		loadingProgressBarView = new SettingLoadingProgressBarView(ActivityCancleViceNumber.this);
		loadingProgressBarView.myNotice.setText(msgTitle);
		loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
		loadingProgressBarView.show(view);
		cancleByECOP();
	}
	
	/**
	 * When online, it builds EcopCancelVice for CancelingViceNumber, and the result comes back
	 * asynchronously to ecopHandler; an exception thrown by request is only printed, so no result
	 * message follows it.
	 */
	public void cancleByECOP(){
		if (!NetUtil.checkNetStatus(ActivityCancleViceNumber.this)) { // 如果网络未链接
			singleBtnDialog = new DialogFactory(ActivityCancleViceNumber.this);
			singleBtnDialog.createTwoButtonDialog(getResources().getString(R.string.net_title), getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_cancel), getResources().getString(R.string.net_set),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
						}// 取消
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismiss();
							NetUtil.goToNetSetting(ActivityCancleViceNumber.this);
						}
					});

		} else {
			EcopCancelVice ecop = new EcopCancelVice(ecopHandler, CancelingViceNumber, ActivityCancleViceNumber.this);
			try {
				ecop.request(ecopHandler);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * SMS route, reached only from the send button in showSmsDialog: it shows progress, then sends
	 * the text on a worker thread so the UI is not blocked.
	 */
	public void cancleBySms(){
		String msgTitle = getResources().getString(R.string.cancle_vicenumber_applying);
		loadingProgressBarView = new SettingLoadingProgressBarView(ActivityCancleViceNumber.this);
		loadingProgressBarView.myNotice.setText(msgTitle);
		loadingProgressBarView.myNotice.setVisibility(View.VISIBLE);
		loadingProgressBarView.show(view);
		new Thread(){
			@Override
			public void run() {
				try {
					// Waits two seconds before sending while the progress view stays visible.
					sleep(2000);
					String msg = "QXDHT"+CancelingViceNumber;
					// sendSMS returns -1 when writing the sent-box row fails, so only a negative
					// id counts as failure; a failed radio send alone still counts as success.
					if(sendSMS(ActivityCancleViceNumber.this, "10086", msg, null, null)<0){
						hander.sendEmptyMessage(CANCLE_VICENUMBER_FAILED);
					}else{
						byEcop = false;
						hander.sendEmptyMessage(CANCLE_VICENUMBER_SUCCESSFULL);
					}
				} catch (InterruptedException e) {
					Debug.e(e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// Handles the result code of the ECOP cancel request
	public Handler ecopHandler = new Handler() {
		// The display text is resolved from the code before the switch, and the popup and progress
		// view are hidden for every code.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int cancle_msg = msg.what;
			String retmsg = EcopCode.getStringForCodeForCansel(ActivityCancleViceNumber.this, msg.what);
			if (popWindowToast != null) {
				popWindowToast.hiddenPopWindow();
			}
			if (ActivityCancleViceNumber.this != null && loadingProgressBarView != null) {
				loadingProgressBarView.hidden();
			}
			switch (cancle_msg) {
			// Code 0 is the only ECOP success; it goes through hander so that the success handling
			// matches the SMS route.
			case 0:
				byEcop = true;
				hander.sendEmptyMessage(CANCLE_VICENUMBER_SUCCESSFULL);
				break;
			// Code 1 shows the text mapped from the code and takes no other action.
			case 1:
				dialogFactory = new DialogFactory(ActivityCancleViceNumber.this);
				dialogFactory.createSingerButtonDialog("提示",retmsg, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogFactory.hideDialog();
						if(dialogFactory!=null)
						dialogFactory.dismiss();
					}
				});
				break;
			// These codes, -1 and any unlisted code (the default branch) all lead to the SMS
			// fallback dialog.
			case 12345:
			case 994:
			case 995:
			case 996:
			case 997:
			case 998:
			case 999:
			case 111:
			case 301:
			case 302:
			case 201:
			case 501:
			case 404:
			case 401:
			case -1:
				showSmsDialog();
				break;
			case -2:
				// Offer a retry twice, then fall back to the SMS dialog
				if(ViceManagerSMSProvider.request<2){
					// The retry button runs canselNumber again and then raises the counter; the
					// cancel button resets it to 0.
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次", new OnClickListener() {
						@Override
						public void onClick(View v) {
							ViceManagerSMSProvider.request = 0;
							singleBtnDialog.hideDialog();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							canselNumber();
							ViceManagerSMSProvider.request++;
						}
					});
				}else{
					// Once two retries are used up, it posts code 501 to this handler, and the
					// next pass sends 501 to showSmsDialog. Trace: counter 0 gives a dialog and a
					// retry sets it to 1; another timeout gives a dialog and a retry sets it to 2;
					// a third timeout posts 501.
					String retMsg = EcopCode.getStringForCode(ActivityCancleViceNumber.this, 501);
					Bundle bundle1 = new Bundle();
					bundle1.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle1);
					ecopHandler.sendMessage(msg1);
				}
				break;
			// Code 61 offers a call to 10086 instead of an SMS.
			case 61:
			singleBtnDialog.createTwoButtonDialog("提示", retmsg, "取消", "拨打10086", new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.hideDialog();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					singleBtnDialog.hideDialog();
					ViceNumberInfo vn = new ViceNumberInfo();
					// Places the call from the last entry in the current number list and sets the
					// receiver flag before dialing, so the call is marked as a cancellation call.
					viceList = NumberNameProvider.query(ActivityCancleViceNumber.this);
					vn = viceList.get(viceList.size() - 1);
					PhoneReceiver.isCanselViceNumber = true;
					UtilCall.call(ActivityCancleViceNumber.this, "10086", vn);
				}
			});

				break;
				// Code 21 follows the same retry-then-501 path as -2, sharing the same counter.
				case 21:
				if(ViceManagerSMSProvider.request<2){
					singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retmsg, "取消", "再试一次", new OnClickListener() {
						@Override
						public void onClick(View v) {
							ViceManagerSMSProvider.request = 0;
							singleBtnDialog.hideDialog();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.hideDialog();
							canselNumber();
							ViceManagerSMSProvider.request++;
						}
					});
				}else{
					String retMsg = EcopCode.getStringForCode(ActivityCancleViceNumber.this, 501);
					Bundle bundle1 = new Bundle();
					bundle1.putString("retmsg", retMsg);
					Message msg1 = new Message();
					msg1.what = 501;
					msg1.setData(bundle1);
					ecopHandler.sendMessage(msg1);
				}
				break;
				default:
			        showSmsDialog();
			        break;
			}
		};
	};

	/**
	 * The prompt text comes from the cancel mapping of code 501, and only the send button starts
	 * cancleBySms.
	 */
	public void showSmsDialog()
	{
		dialogFactory = new DialogFactory(ActivityCancleViceNumber.this);
		dialogFactory
		        .createTwoButtonDialog("温馨提示",
		        		EcopCode.getStringForCodeForCansel(ActivityCancleViceNumber.this,501),
		                "取消",
		                "发送",
		                new OnClickListener()
		                {
		                    @Override
		                    public void onClick(View v)
		                    {
		                        dialogFactory.dismiss();
		                    }
		                },
		                new OnClickListener()
		                {
		                    @Override
		                    public void onClick(View v)
		                    {
		                        dialogFactory.dismiss();
		                        cancleBySms();
		                    }
		                });
	}
	
	/**
	 * Writes the message into the sent box before sending: type 2 (sent) when the SIM is ready,
	 * otherwise type 6 (queued). It then sends through SmsManager without sent or delivery intents
	 * and returns the new row id.
	 */
	public static long sendSMS(Context ctx, String phoneNumber, String message, PendingIntent sentPI, PendingIntent deliverPI) {
		long id=-1;
		try{
			ContentValues values = new ContentValues();
			values.put("address", phoneNumber);
			values.put("body", message);
			Uri uri;
			if(SIMSUtil.isSimReady(ctx)){
				values.put("type", 2);
				uri = ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        	}else{
        		values.put("type", 6);
        		uri = ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        	}
			SmsManager smsManager = SmsManager.getDefault();
			try {
				// A send failure is only logged, so the id of the inserted row is still returned.
				smsManager.sendTextMessage(phoneNumber, null, message,null,null);
            } catch (Exception e) {
				Debug.d("sentTextSMS  ---------------3");
            }
			// If the insert returned no uri or any other step throws, the outer catch returns -1,
			// which is the failure signal checked by cancleBySms.
			id = ContentUris.parseId(uri);
			return id;
		}catch(Exception e){
			Debug.d(ViceManagerSMSProvider.class, e);
			try {
				return -1;
			} catch (Exception e1) {
				return -1;
			}
		}
	}
		
		
}
