/*
 * Applies for vice numbers by two routes that report to shared static UI state. In the ECOP route,
 * getApplyInfo or its four-argument overload starts an EcopApplyVice request, and the result code
 * comes back on ecopHandler. In the SMS route, applyBySms or freeApplyBySms sends a command to
 * 10086, and a worker thread polls the inbox until a reply can be parsed, then posts a code to the
 * static handler. Both handlers read ctx, from, viceNumber, singleBtnDialog and popWindowUtil, so
 * an entry point must set them before any message arrives. Outcomes are dialogs, or a launch of
 * ActivityChooseViceNumber with the parsed numbers.
 */
package com.dorvonor.numberportable.provider;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.dorvonor.numberportable.ActivityApplyVice;
import com.dorvonor.numberportable.ActivityChooseViceNumber;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.ecop.EcopApplyVice;
import com.dorvonor.numberportable.ecop.EcopCode;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.talnolin.numberportable.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ViceManagerSMSProvider {
	/**
	 * Set to false by applyByECOP and to true by freeApplyByECOP, so the retry buttons in
	 * ecopHandler re-enter the same route: the four-argument getApplyInfo for the free route, the
	 * three-argument one otherwise.
	 */
	private static boolean isFree = false;
	/**
	 * Retry counter for ECOP codes -2 and 21, shared by every instance because it is static. Below
	 * 2 a retry dialog is offered, and each retry adds one. Cancel resets it to 0.
	 */
	public static int request=0;
	/**
	 * Values for Message.what posted to the static handler. CACHED_NUMBERS is compared with arg1,
	 * not with what.
	 */
	private static final int SHOW_VICENUMBER_LIST_ACTIVITY = 1;
	private final static int VICE_NUMBER_FULL = 2;
	private final static int TIME_OUT = 3;
	private final static int SIGN_VICE_FAIL = 4;
	private final static int NO_RESOURCES = 11;
	private final static int NO_ZIGE = 12;
	private final static int CACHED_NUMBERS = 5;

	/**
	 * The latest result: picked numbers, a one-element status marker such as "full" or "fail", or
	 * {"nozige", number}. Poll threads and ecopHandler write it, and handler passes it to the
	 * chooser screen.
	 */
	static String[] viceNumber;
	/**
	 * Caller tag compared with "ActivityApplyVice" and "ActivityLogin" to decide which screen to
	 * finish and whether to open ActivityMain.
	 */
	static String from;

	/**
	 * Must be an Activity, because entry points cast it to read the window manager and the SMS
	 * fallback finishes it. Both handlers dereference it on every message.
	 */
	static Context ctx;
	/**
	 * Writes the message into the SMS provider's sent folder first, then hands it to SmsManager.
	 * It returns the new row id, or -1 if writing the row throws. A failed send is only logged, so
	 * a non-negative result proves only that the provider row exists.
	 */
	public static long sendSMS(Context context, String address, String body,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		try{
			ContentValues values = new ContentValues();
			Uri messageUri;
			values.put("address", address);
			values.put("body", body);
			
			// Type 2 marks the row as sent when the SIM is ready, and type 6 as queued otherwise.
			// Both go through the same sent URI.
			if (SIMSUtil.isSimReady(context)) {
				values.put("type", 2);
				messageUri = context.getContentResolver().insert(
						Uri.parse("content://sms/sent"), values);
			} else {
				values.put("type", 6);
				messageUri = context.getContentResolver().insert(
						Uri.parse("content://sms/sent"), values);
			}

			SmsManager smsManager = SmsManager.getDefault();
			try {
				// The caller's pending intents report the send and delivery status.
				smsManager.sendTextMessage(address, null, body, sentIntent, deliveryIntent);
			} catch (Exception e) {
				Debug.d("sentTextSMS  ---------------3");
			}
			return ContentUris.parseId(messageUri);
		}catch(Exception e){
			Debug.d(ViceManagerSMSProvider.class, e);
			return -1;
		}
	}

	/**
	 * Returns the date of the newest inbox message from 10086 as a millisecond string, "0" when
	 * there is none, and "" if the query throws. The poll threads use it as a baseline so that
	 * only later replies are parsed.
	 */
	public static String getTimeSingnedViceNumber(Context context) {
		try {
			ContentResolver mResolver = context.getContentResolver();
			String[] project = new String[] { "_id", // 0
					"address", // 1
					"body", // 2
					"date", // 3
			};
			// 查询收件箱
			Cursor cursor = mResolver.query(
					Uri.parse("content://sms/inbox"), project,
					"address=?", new String[] { "10086" }, "date desc");
			// With no earlier message the baseline stays "0", so the date>? filter later accepts
			// every reply.
			String time = "0";
			if (cursor != null) {
				if (cursor.moveToFirst()){
					time = cursor.getString(cursor
							.getColumnIndexOrThrow("date")).toString();
				}
				cursor.close();
			}
			return time;
		} catch (Exception e) {
			Debug.d(ViceManagerSMSProvider.class, e);
			return "";
		}
	}

	/**
	 * Reads replies from 10086 newer than currentTime, oldest first. Each body overwrites number,
	 * so the newest reply decides the result. Null means no reply yet, which the poll loops treat
	 * as "keep waiting".
	 */
	public static String[] getSignedViceNumber(Context context,
			String currentTime) {
		try {
			String[] number = null;
			ContentResolver mResolver = context.getContentResolver();
			String[] project = new String[] { "_id", // 0
					"address", // 1
					"body", // 2
					"date", // 3
			};
			// 查询收件箱
			Cursor cursor = mResolver.query(Uri.parse("content://sms/inbox"),
					project, "address=? and date>?", new String[] { "10086",
							currentTime }, "date asc");
			
			
			if (cursor != null) {
				if (cursor.moveToFirst() ) {
					if (cursor.getCount() > 0) {
						do {
							String body = cursor.getString(cursor
									.getColumnIndexOrThrow("body"));
							// List reply: takes the text between the first full-width colon and
							// the last full-width semicolon, splits it on that semicolon and drops
							// two leading characters per entry. For example, "…：1.X；2.Y；" becomes
							// {"X","Y"}.
							if (body.contains("回复序号选择以下可用副")) {
								String result = body.substring(body.indexOf("：") + 1,
										body.lastIndexOf("；"));
								number = result.split("；");
								for (int i = 0; i < number.length; i++) {
									number[i] = number[i].substring(2);
								}
							} else if (body.contains("您当前多号通业务副号数量已达到3个限制")) {
								number = new String[] { "full" };
							} else if (body.contains("您暂时未能成功添加副号")
									|| body.contains("尊敬的客户：你输入的指令“BLDHT”有误。")) {
								number = new String[] { "fail" };
							} else if (body.contains("暂无多号通虚拟副号资源 ")) {
								number = new String[] { "noresources" };
							} else if (body.contains("正在参加免费体验活动")) {
								// Takes the eleven characters just before the phrase as the
								// number. If the phrase starts at index 20, that is substring(9,
								// 20). A phrase starting before index 11 throws, and the catch
								// returns null.
								int a = body.indexOf("正在参加免费体验活动");
								String num = body.substring(a - 11, a);
								number = new String[] { "nozige", num };
							} else {
								// Any other reply becomes "undo", which the poll loops send to the
								// fail dialog.
								number = new String[] { "undo" };
							}
						} while (cursor.moveToNext());
						cursor.close();
					}
				}
			}
			
			return number;
		} catch (Exception e) {
			Debug.d(ViceManagerSMSProvider.class, e);
			return null;
		}
	}

	/**
	 * Examines only the newest message with 10086 across the whole provider, inbox and sent alike.
	 * It returns the parsed list when that message carries the list phrase, and null otherwise,
	 * when there are no rows, or on exception.
	 */
	public static String[] getISViceNumber(Context context) {
		try {
			String[] number = null;
			ContentResolver mResolver = context.getContentResolver();
			String[] project = new String[] { "_id", // 0
					"address", // 1
					"body", // 2
			};
			// 查询全部短信
			Cursor cursor = mResolver.query(Uri.parse("content://sms"),
					project, "address=?", new String[] { "10086" }, "date desc");
			if (cursor != null) {
				if (cursor.moveToFirst() || cursor != null) {
					// An empty query skips parsing and returns null. The cursor is rewound before
					// the first row is read.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String id = cursor.getString(cursor
								.getColumnIndexOrThrow("_id")).toString();
						String body = cursor.getString(cursor
								.getColumnIndexOrThrow("body")).toString();
						if (body.contains("回复序号选择以下可用副")) {
							String result = body.substring(body.indexOf("：") + 1,
									body.lastIndexOf("；"));
							number = result.split("；");
							for (int i = 0; i < number.length; i++) {
								number[i] = number[i].substring(2);
							}
						} else {
							number = null;
						}
						cursor.close();
					}
				}
			}
			return number;
		} catch (Exception e) {
			Debug.d(ViceManagerSMSProvider.class, e);
			return null;
		}
	}

	/**
	 * Paid ECOP entry point. Without a network it only shows a toast; otherwise it stores the
	 * shared state, shows the loading overlay and starts the request. The context must be an
	 * Activity, and exceptions are logged and swallowed.
	 */
	public void getApplyInfo(Context context, View view, final String m_from) {
		boolean ifNetAvailable = NetUtil.checkNetStatus(context);
		if (!ifNetAvailable) {
			ToastUtil.showToastInCenterScreen(context, "无可用网络，请先连接网络！");
			return;
		} else {
			try {
				ctx = context;
				AndroidApplication appContext = (AndroidApplication) ctx
						.getApplicationContext();
				from = m_from;
				// Kept so that the retry buttons in ecopHandler can call getApplyInfo again with
				// the same view.
				popWiew = view;
				singleBtnDialog = new DialogFactory(context);
				String title = ctx.getResources().getString(
						R.string.apply_vicenumber_status);
				String msg1 = ctx.getResources().getString(
						R.string.apply_vicenumber_msg1);
				String msg2 = ctx.getResources().getString(
						R.string.apply_vicenumber_msg2);
				
				// ecopHandler dismisses this overlay at the start of every message it handles.
				popWindowUtil = new DialogGuide(ctx);
				popWindowUtil.showFreeLoading(((Activity) ctx)
						.getWindowManager(), null);
				applyByECOP();
			} catch (Exception e) {
				Debug.d(ViceManagerSMSProvider.class, e);
			}
		}
	}
	
	/**
	 * Marks the paid route and records through GuideProvider that ECOP is in use. It passes false
	 * to EcopApplyVice where freeApplyByECOP passes true, and the result arrives on ecopHandler.
	 */
	public void applyByECOP(){
		isFree = false;
		GuideProvider.saveIfUseECOP(ctx, true);
		EcopApplyVice ecop = new EcopApplyVice(ecopHandler,false,ctx,"0");
		try {
			ecop.request(ecopHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static SMS route: sends "BLDHT" to 10086 with no pending intents, then polls the inbox on a
	 * worker thread. It shows the loading overlay but uses whatever singleBtnDialog an earlier
	 * call created.
	 */
	public static void applyBySms(Context context) {
		try {
			ctx = context;
			AndroidApplication appContext = (AndroidApplication) ctx
					.getApplicationContext();

			String title = ctx.getResources().getString(
					R.string.apply_vicenumber_status);
			String msg1 = ctx.getResources().getString(
					R.string.apply_vicenumber_msg1);
			String msg2 = ctx.getResources().getString(
					R.string.apply_vicenumber_msg2);

			popWindowUtil = new DialogGuide(ctx);
			popWindowUtil.showFreeLoading(((Activity) ctx)
					.getWindowManager(), null);

			long sendResult = sendSMS(context, "10086", "BLDHT", null, null);
			// Negative only when writing the provider row failed. The overlay is closed here
			// because no poll thread will do it.
			if (sendResult < 0) {
				popWindowUtil.dismiss();
				Toast.makeText(context, "申请副号失败,请重试.", Toast.LENGTH_SHORT).show();
			} else {
				// The baseline is read first, then up to 20 polls are made 3000 ms apart, so the
				// wait ends after about 60 seconds without a reply.
				new Thread() {
					public void run() {
						String currentTime = getTimeSingnedViceNumber(ctx);
						int i = 0;
						// 轮询收件箱，最多20次，每次间隔3秒
						for (; i < 20; i++) {
							viceNumber = getSignedViceNumber(ctx, currentTime);
							if(viceNumber!=null){
							Debug.d(" ----getApplyInfo ---number []: "
									+ viceNumber[0] + " i : " + i);
							}
							if (viceNumber == null) {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									Debug.d(e);
								}
							} else {
								Message msg = new Message();

								// "full", "fail"/"undo"/"unknow" and "noresources" map to their
								// dialog codes. Any other first element is treated as a number
								// list, cached through LastChoosedAbleViceNumberProvider and shown
								// in the chooser.
								if (viceNumber[0].equals("full")) {
									msg.what = VICE_NUMBER_FULL;
								} else if (viceNumber[0].equals("fail")
										|| viceNumber[0].equals("undo")
										|| viceNumber[0].equals("unknow")) {
									msg.what = SIGN_VICE_FAIL;
								} else if (viceNumber[0].equals("noresources")) {
									msg.what = NO_RESOURCES;
								} else {
									LastChoosedAbleViceNumberProvider
											.setChooseAbleViceNumber(ctx,
													viceNumber);
									msg.what = SHOW_VICENUMBER_LIST_ACTIVITY;
								}
								// handler is built with the no-argument Handler constructor when
								// the class loads, so handleMessage runs on that thread's Looper,
								// not on this worker thread.
								handler.sendMessage(msg);
								break;
							}
						}
						// i reaches 20 only when every poll returned null, because any reply
						// breaks out early.
						if (i == 20) {
							handler.sendEmptyMessage(TIME_OUT);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			Debug.d(ViceManagerSMSProvider.class, e);
		}
	}

	/**
	 * Refreshes the notice strings from ctx on each message, then dismisses the loading overlay
	 * and shows the outcome for msg.what.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			FULL_TEXT = ctx.getResources().getString(
					R.string.choosenumber_notice_FULL_TEXT);
			FAIL_TEXT = ctx.getResources().getString(
					R.string.choosenumber_notice_FAIL_TEXT);
			TIMEOUT_TEXT = ctx.getResources().getString(
					R.string.choosenumber_notice_TIMEOUT_TEXT);
			NO_RESOURCES_TEXT = ctx.getResources().getString(
					R.string.choosenumber_notice_NO_RESOURCES);
			switch (msg.what) {
			case SHOW_VICENUMBER_LIST_ACTIVITY: {
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}

				// Counts chooser launches in default preferences under "getime", e.g. 0 becomes 1,
				// unless arg1 equals CACHED_NUMBERS. Both shown senders leave arg1 at 0, so both
				// count.
				if (msg.arg1 != CACHED_NUMBERS) {
					int getime = PreferenceManager.getDefaultSharedPreferences(
							ctx).getInt("getime", 0);
					PreferenceManager.getDefaultSharedPreferences(ctx).edit()
							.putInt("getime", getime + 1).commit();
				}

				Intent intent = new Intent(ctx, ActivityChooseViceNumber.class);
				// On the ECOP route this is the three-slot array, so slots beyond the number of
				// picks stay null.
				intent.putExtra("number", viceNumber);
				intent.putExtra("from", from);
				ctx.startActivity(intent);
				if (from.equals("ActivityApplyVice")) {
					if (ActivityApplyVice.instance != null) {
						ActivityApplyVice.instance.finish();
					}
				}
				break;
			}
			case VICE_NUMBER_FULL: {
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}
				// OK finishes the calling screen. From login it also finishes LoginActivity and
				// opens ActivityMain.
				singleBtnDialog.createSingerButtonDialog("提示", FULL_TEXT,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								   if (from.equals("ActivityApplyVice")) {
								    	if (ActivityApplyVice.instance != null) {
								    		ActivityApplyVice.instance.finish();
										}
								    }
								    if (from.equals("ActivityLogin")) {
								    	
								    	if (LoginActivity.instance != null) {
								    		LoginActivity.instance.finish();
										}
								    	Intent intent= new Intent(ctx,ActivityMain.class);
								    	ctx.startActivity(intent);
									}
								singleBtnDialog.hideDialog();
							}
						});
				break;
			}
			case TIME_OUT: {
				UtilAnalyticsEvent.sendAnalyticsEvent(ctx, UtilAnalyticsEvent.Apply_New_TimeOut);
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}
				singleBtnDialog.createSingerButtonDialog("提示", TIMEOUT_TEXT,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								singleBtnDialog.hideDialog();
							}
						});
				break;
			}
			case SIGN_VICE_FAIL: {
				UtilAnalyticsEvent.sendAnalyticsEvent(ctx, UtilAnalyticsEvent.Apply_New_Fail);
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}
				singleBtnDialog.createSingerButtonDialog("提示", FAIL_TEXT,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								singleBtnDialog.hideDialog();
							}
						});
				break;
			}
			case NO_RESOURCES: {
				UtilAnalyticsEvent.sendAnalyticsEvent(ctx, UtilAnalyticsEvent.Apply_New_NoRecourse);
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}
				singleBtnDialog.createSingerButtonDialog("提示", NO_RESOURCES_TEXT,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								singleBtnDialog.hideDialog();
							}
						});
				break;
			}
			// Only freeApplyBySms sends this code, with the eleven-character number from the
			// parser in msg.obj. The button opens ActivityMain with isFirstTime and logined set
			// while the login screen is alive, and otherwise just closes the dialog.
			case NO_ZIGE: {
				if (popWindowUtil != null) {
					popWindowUtil.dismiss();
				}
				String num =(String) msg.obj;
				singleBtnDialog.createSingerButtonDialogForMSG("提示", "对不起，你的" + num + "副号已经办理过免费体验！",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (LoginActivity.instance != null && !LoginActivity.instance.isFinishing()) {
									Intent intent = new Intent(ctx, ActivityMain.class);
									Bundle data = new Bundle();
									data.putBoolean("isFirstTime", true);
									data.putBoolean("logined", true);
									intent.putExtras(data);
									ctx.startActivity(intent);
								} else {
									singleBtnDialog.hideDialog();
								}
							}
						});
				break;
			}
			}
		}
	};
	
	/**
	 * Holds the confirmation shown after the SMS fallback is sent, so that its own button can
	 * dismiss it.
	 */
	DialogFactory chooseDialog;
	/**
	 * Set to 2 or 8 by ecopHandler so that onDismiss can repeat the same navigation, then reset to
	 * 0 there.
	 */
	private int requestResult=0;
	/**
	 * Receives the ECOP result code in msg.what. It closes the overlay, gets the display text from
	 * EcopCode, and branches. 0 shows the picked numbers, -2 and 21 offer a retry, the listed
	 * error codes and any unknown code offer the SMS fallback, and the rest show one-button
	 * notices. As an instance field it binds to the Looper of the thread that builds the provider.
	 */
	public Handler ecopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TIMEOUT_TEXT = ctx.getResources().getString(R.string.choosenumber_notice_TIMEOUT_TEXT);
			TIMEOUT_TITLE = ctx.getResources().getString(R.string.response_time_out_tilte);
			TIMEOUT_TEXT2 = ctx.getResources().getString(R.string.response_time_out_content);
			
			Bundle data=msg.getData();
			
			if (popWindowUtil != null) {
				popWindowUtil.dismiss();
			}
			String retMsg = EcopCode.getStringForCode(ctx, msg.what);
			// Reset to three slots on every message. Case 0 fills it from "picknumber", and empty
			// slots stay null.
			viceNumber = new String[3];
			switch (msg.what) {
				case -2:
				{
					// While request is below 2 a retry dialog is shown. After two retries request
					// is 2, and the next timeout is turned into code 501 instead.
					if (request<2) {
						singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retMsg, "取消", "再试一次",
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										request=0;
										singleBtnDialog.hideDialog();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										singleBtnDialog.hideDialog();
										if (isFree) {
											getApplyInfo(ctx, popWiew, from,"");
										}else {
											getApplyInfo(ctx, popWiew, from);
										}
										
										request++;
									}
								});
					}else {
						 // Re-posting 501 to this handler makes the next pass reach the SMS
						 // fallback group below.
						 String retMsg2 = EcopCode.getStringForCode(ctx, 501);
						 Bundle bundle = new Bundle();
						 
						  bundle.putString("retmsg", retMsg2);
						  Message msg1 = new Message();
						  msg1.what = 501;
						  msg1.setData(bundle);
						  ecopHandler.sendMessage(msg1);
					}

					break;
				}

				// All these codes, like default, open showSmsDialog so the user can apply by SMS
				// instead.
				case -1:
				case 6:
				case 111:
				case 201:
				case 301:
				case 302:
				case 401:
				case 404:
				case 501:
				case 994:
				case 995:
				case 996:
				case 997:
				case 998:
				case 999:
				case 12345:
				{
					showSmsDialog();
					break;
				}
				// Copies the picks, caches them, and forwards SHOW_VICENUMBER_LIST_ACTIVITY to the
				// static handler, which launches the chooser with viceNumber.
				case 0: {
					// 显示副号
					List<String> numberlist = data.getStringArrayList("picknumber");
					for(int i=0;i<numberlist.size();i++){
						viceNumber[i] = numberlist.get(i);
					}

					LastChoosedAbleViceNumberProvider.setChooseAbleViceNumber(ctx,viceNumber);
					
					Message mg = new Message();
					mg.what = SHOW_VICENUMBER_LIST_ACTIVITY;
					handler.sendMessage(mg);
					break;
				}
				case 1:
				{

					singleBtnDialog.createSingerButtonDialog("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
								}
							});
					break;
				}
				case 4:
					
				{
					singleBtnDialog.createSingerButtonDialog("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.hideDialog();
								}
							});
					break;
				}
				// The button and onDismiss perform the same navigation. requestResult lets
				// onDismiss act when the dialog is closed.
				case 2: {
					requestResult=msg.what;
					singleBtnDialog.createSingerButtonDialogForEcop("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismiss();
									if (from.equals("ActivityApplyVice")) {
										if (ActivityApplyVice.instance != null) {
											ActivityApplyVice.instance.finish();
										}
									}
									if (from.equals("ActivityLogin")) {

										if (LoginActivity.instance != null) {
											LoginActivity.instance.finish();
										}
										Intent intent= new Intent(ctx,ActivityMain.class);
										ctx.startActivity(intent);


									}
								}
							},onDismiss);
					break;
				}
				// Same handling as code 2.
				case 8: {
					requestResult=msg.what;
					singleBtnDialog.createSingerButtonDialogForEcop("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleBtnDialog.dismiss();
									if (from.equals("ActivityApplyVice")) {
										if (ActivityApplyVice.instance != null) {
											ActivityApplyVice.instance.finish();
										}
									}
									if (from.equals("ActivityLogin")) {

										if (LoginActivity.instance != null) {
											LoginActivity.instance.finish();
										}
										Intent intent= new Intent(ctx,ActivityMain.class);
										ctx.startActivity(intent);


									}
								}
							}, onDismiss);
					break;
				}
					
				// Same retry and escalation as code -2, using the same shared request counter.
				case 21:
				{
					if (request<2) {
						singleBtnDialog.createTwoButtonDialog(TIMEOUT_TITLE, retMsg, "取消", "再试一次",
								new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										request=0;
										singleBtnDialog.hideDialog();
									}
								}, new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										singleBtnDialog.hideDialog();
										if (isFree) {
											getApplyInfo(ctx, popWiew, from,"");
										}else {
											getApplyInfo(ctx, popWiew, from);
										}
										
										request++;
									}
								});
					}else {
						 String retMsg2 = EcopCode.getStringForCode(ctx, 501);
						 Bundle bundle = new Bundle();
						 
						  bundle.putString("retmsg", retMsg2);
						  Message msg1 = new Message();
						  msg1.what = 501;
						  msg1.setData(bundle);
						  ecopHandler.sendMessage(msg1);
					}
					
					break;
				}
				// Shows the code's text. On OK it finishes the caller, and from login it opens
				// ActivityMain, like the VICE_NUMBER_FULL button.
				case 981024: {
					singleBtnDialog.createSingerButtonDialog("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									singleBtnDialog.hideDialog();
									if (from.equals("ActivityApplyVice")) {
										if (ActivityApplyVice.instance != null) {
											ActivityApplyVice.instance.finish();
										}
									}
									if (from.equals("ActivityLogin")) {

										if (LoginActivity.instance != null) {
											LoginActivity.instance.finish();
										}
										Intent intent= new Intent(ctx,ActivityMain.class);
										ctx.startActivity(intent);


									}
								}
							});
					break;
				}
				// Closing finishes only ActivityApplyVice and opens no other screen.
				case 14:
				case 96:
				{
					singleBtnDialog.createSingerButtonDialog("提示", retMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									singleBtnDialog.hideDialog();
									if (from.equals("ActivityApplyVice")) {
										if (ActivityApplyVice.instance != null) {
											ActivityApplyVice.instance.finish();
										}
									}
								}
							});
					break;
				}
				default:

				{
					showSmsDialog();
					break;
				}
			}
		}
	};

	/**
	 * Closes the shared dialog only when it exists and is showing.
	 */
	public void hideDialog() {
		if (singleBtnDialog != null) {
			if (singleBtnDialog.isShown()) {
				singleBtnDialog.dismiss();
			}
		}
	}
	
	/**
	 * Replaces singleBtnDialog with a fresh two-button dialog. Its second button sends "BLDHT" to
	 * 10086 through ChooseViceProvider.sendSMS. On success it confirms and then opens the 10086
	 * conversation as the main number, finishing ctx.
	 */
	public  void showSmsDialog(){
		singleBtnDialog = new DialogFactory(ctx);
		singleBtnDialog.createTwoButtonDialog("温馨提示", EcopCode.getStringForCode(ctx,501), "取消", "发送",
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();	
						}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						singleBtnDialog.dismiss();	
						//发送短信
						long sendResult = ChooseViceProvider.sendSMS(ctx, "10086", "BLDHT", null, null);
						// A negative result means the provider row was not written, so the send is
						// reported as failed.
						if (sendResult < 0) {
							popWindowUtil.dismiss();
							Toast.makeText(ctx,"申请副号失败,请重试.", Toast.LENGTH_SHORT).show();
							
						} else {
							chooseDialog = new DialogFactory(ctx);
							chooseDialog.createSingerButtonDialogForECOP("温馨提示","已为您发送办理短信到10086，请根据短信提示进行操作","我知道了", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									chooseDialog.dismiss();
									
									// The intent is put together for ActivityConversationShow. The
									// later putExtra with the key "ViceNumberInfo" replaces vi
									// with vice, since Intent extras keep one value per key.
									Intent intent2 = new Intent();
									intent2.setClass(ctx, ActivityConversationShow.class);
									ViceNumberInfo vi = new ViceNumberInfo();
									vi.CallingID = "0";
									intent2.putExtra("isMainNumber", true);
									intent2.putExtra("ViceNumberInfo", vi);
									ThreadMsgBean tmb = new ThreadMsgBean();
									tmb.setGroup(false);
									String[] nameHeader = new String[2];
									nameHeader[0] = "10086"; 
									nameHeader[1] = "10086";
									tmb.setAddressToNameArray(nameHeader);
									// The thread and contact ids are looked up for 10086, so the
									// screen opens the existing conversation if there is one.
									int threadId = ThreadMsgMenuUtil
											.getThreadIDByPhoneNumberForCall(ctx, "10086", vi);
									tmb.setThreadId(threadId);
									tmb.setContactId(ContactProvider
											.getContactIDByNumber(ctx, "10086"));
									intent2.putExtra("threadMsgBean", tmb);
										ArrayList<ViceNumberInfo> vs = NumberNameProvider.query(ctx);
										ViceNumberInfo vice = new ViceNumberInfo();
										vice.CallingID="0";
										vice.NickName="主号";
										vice.Number = "";	
									intent2.putExtra("ViceNumberInfo", vice);
									intent2.putExtra("viceNumbers", vs);
									// "ActivityLogin" maps to "login", and every other caller maps
									// to "applyVice".
									if (from.equals("ActivityLogin")) {
										intent2.putExtra("from", "login");
									}else if(from.equals("ActivityApplyVice")){
										intent2.putExtra("from", "applyVice");
									}
									else {
										intent2.putExtra("from", "applyVice");
									}
									ctx.startActivity(intent2);
									((Activity)ctx).finish();
								}
							});
						}
					}
				});
	}
	
	/**
	 * Shared by both overloads of getApplyInfo and by the retry buttons that call them again.
	 */
	private static View popWiew;
	/**
	 * Shared dialog used by both handlers. Entry points and showSmsDialog replace it.
	 */
	static DialogFactory singleBtnDialog;
	static String FULL_TEXT;
	static String FAIL_TEXT;
	static String TIMEOUT_TEXT;
	private static String TIMEOUT_TEXT2;
	private static String TIMEOUT_TITLE;
	static String NO_RESOURCES_TEXT;
	/**
	 * Loading overlay that each handler path dismisses, guarded against null.
	 */
	static DialogGuide popWindowUtil;
	
	/**
	 * Free ECOP entry point. It calls checkNetStatus but goes ahead whatever the result, then sets
	 * up the same shared state as the three-argument overload and calls freeApplyByECOP.
	 */
	public void getApplyInfo(Context context, View view, final String m_from,String len_per) {
		NetUtil.checkNetStatus(context);
		try {
				ctx = context;
				AndroidApplication appContext = (AndroidApplication) ctx
						.getApplicationContext();
				from = m_from;
				popWiew = view;
				singleBtnDialog = new DialogFactory(context);
				String title = ctx.getResources().getString(
						R.string.apply_vicenumber_status);
				String msg1 = ctx.getResources().getString(
						R.string.apply_vicenumber_msg1);
				String msg2 = ctx.getResources().getString(
						R.string.apply_vicenumber_msg2);

				popWindowUtil = new DialogGuide(ctx);
				popWindowUtil.showFreeLoading(((Activity) ctx)
						.getWindowManager(), null);
				freeApplyByECOP();
				
				} catch (Exception e) {
					Debug.d(ViceManagerSMSProvider.class, e);
			}
		}
	
	 /**
	  * Marks the free route so that retries use the four-argument getApplyInfo. It passes true to
	  * EcopApplyVice, and the result arrives on ecopHandler.
	  */
	 public void freeApplyByECOP(){
		 isFree = true;
		 GuideProvider.saveIfUseECOP(ctx, true);
		 EcopApplyVice ecop = new EcopApplyVice(ecopHandler,true,ctx,"0");
		 try {
			 ecop.request(ecopHandler);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	
	/**
	 * Works like applyBySms, but the caller chooses the SMS text, singleBtnDialog is created here,
	 * and a "nozige" reply is mapped to NO_ZIGE.
	 */
	public static void freeApplyBySms(Context context,String content) {
		try {
			ctx = context;
			AndroidApplication appContext = (AndroidApplication) ctx
					.getApplicationContext();

			singleBtnDialog = new DialogFactory(context);
			String title = ctx.getResources().getString(
					R.string.apply_vicenumber_status);
			String msg1 = ctx.getResources().getString(
					R.string.apply_vicenumber_msg1);
			String msg2 = ctx.getResources().getString(
					R.string.apply_vicenumber_msg2);

			popWindowUtil = new DialogGuide(ctx);
			popWindowUtil.showFreeLoading(((Activity) ctx)
					.getWindowManager(), null);
			long sendResult = sendSMS(context, "10086", content, null, null);
			if (sendResult < 0) {
				popWindowUtil.dismiss();
				Toast.makeText(context, "申请副号失败,请重试.", Toast.LENGTH_SHORT)
						.show();
			} else {
				new Thread(){
					public void run() {
						String currentTime = getTimeSingnedViceNumber(ctx);
						int i = 0;
						// 轮询收件箱，最多20次，每次间隔3秒
						for (; i < 20; i++) {
							viceNumber = getSignedViceNumber(ctx, currentTime);
							if(viceNumber!=null){
							Debug.d(" ----getApplyInfo ---number []: "
									+ viceNumber[0] + " i : " + i);
							}
							if (viceNumber == null) {
								try {
									sleep(3000);
								} catch (InterruptedException e) {
									Debug.d(e);
								}
							} else {
								Message msg = new Message();
								
								if (viceNumber[0].equals("full")) {
									msg.what = VICE_NUMBER_FULL;
								} else if (viceNumber[0].equals("fail")
										|| viceNumber[0].equals("undo")
										|| viceNumber[0].equals("unknow")) {
									msg.what = SIGN_VICE_FAIL;
								} else if (viceNumber[0].equals("noresources")) {
									msg.what = NO_RESOURCES;
								} else if (viceNumber[0].equals("nozige")) {
									msg.what = NO_ZIGE;
									msg.obj = viceNumber[1];
								}else {
									LastChoosedAbleViceNumberProvider
											.setChooseAbleViceNumber(ctx,
													viceNumber);
									msg.what =  SHOW_VICENUMBER_LIST_ACTIVITY;
								}
								handler.sendMessage(msg);
								break;
							}
						}
						if (i == 20) {
							handler.sendEmptyMessage(TIME_OUT);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			Debug.d(ViceManagerSMSProvider.class, e);
		}
	}
	
	/**
	 * Runs for the ECOP notices with codes 2 and 8. It finishes the calling screen, and from login
	 * it also opens ActivityMain. Other values of requestResult do nothing.
	 */
	DialogInterface.OnDismissListener onDismiss=new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			switch (requestResult) {
				case 2:
				case 8:	
					// Cleared first, so a later dismissal of an unrelated dialog does not navigate
					// again.
					requestResult=0;
					if (from.equals("ActivityApplyVice")) {
				    	if (ActivityApplyVice.instance != null) {
				    		ActivityApplyVice.instance.finish();
						}
				    }
				    if (from.equals("ActivityLogin")) {
				    	
				    	if (LoginActivity.instance != null) {
				    		LoginActivity.instance.finish();
						}
				    	Intent intent= new Intent(ctx,ActivityMain.class);
				    	ctx.startActivity(intent);
					}
					break;
	
				default:
					break;
				}
		}

	};
	
}
