package com.dorvonor.numberportable.provider;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.SIMSUtil;

public class ChooseViceProvider {
	/**
	 * Writes a copy into the sent box first, then sends. A send failure is only logged, so the row
	 * stays and its id is still returned. Returns -1 on any other exception.
	 */
	public static long sendSMS(Context context, String toPhoneNubmer, String msg, PendingIntent sentPI,
			PendingIntent deliveryPI) {
		try {
            ContentValues values = new ContentValues();
            values.put("address", toPhoneNubmer);//发给谁
            values.put("body", msg);//短信内容
            if(SIMSUtil.isSimReady(context)){
	             //封装状态，表示该信息已发送成功
	            values.put("type", 2 );
            }else{
                // Used when the SIM is not ready, so the row is not marked as sent.
                values.put("type", 6 );
            }
            Uri uri = context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
			SmsManager smsManager = SmsManager.getDefault();
			try {
				smsManager.sendTextMessage(toPhoneNubmer, null, msg, sentPI, deliveryPI);
			} catch (Exception e) {
				Debug.d("sentTextSMS  ---------------3");
			}
        	// parseId takes the last path segment of the URI returned by the insert.
        	Long threadId = ContentUris.parseId(uri);
            return threadId;
        } catch (Exception ex) {
        	Debug.d(ViceManagerSMSProvider.class, ex);
        	return -1;
        }
	}

	/**
	 * Returns the date of the newest inbox message from "10086" as a string. Returns "0" when
	 * there is none and "" on error.
	 */
	public static String getTimeSingnedViceNumber(Context context) {
		String result = "";
		try {
			result = "0";
			ContentResolver mResolver = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "body", "date" };
			Uri uri = Uri.parse("content://sms/inbox");
			Cursor smsQueryResult = null;
			smsQueryResult = mResolver.query(uri, projection, "address=?", new String[] { "10086" }, "date desc");
			if (smsQueryResult != null) {
				if (smsQueryResult.moveToFirst()) {
					String date = smsQueryResult.getString(smsQueryResult.getColumnIndexOrThrow("date")).toString();
					result = date;
				}
				smsQueryResult.close();

			}
		} catch (Exception ex) {
			Debug.d(ViceManagerSMSProvider.class, ex);
			result = "";
		}
		return result;
	}

	/**
	 * Reads messages newer than maxDate, oldest first. Each message overwrites result, so the
	 * newest one decides the outcome. Returns null when nothing matches or on error.
	 */
	public static String[] getSignedViceNumber(Context context, String maxDate) {
		String[] result = null;
		try {
			ContentResolver mResolver = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "body", "date" };
			Uri uri = Uri.parse("content://sms/inbox");
			Cursor smsQueryResult = null;
			smsQueryResult = mResolver.query(uri, projection, "address=? and date>?",
					new String[] { "10086", maxDate }, "date asc");
			if (smsQueryResult != null) {
				if (smsQueryResult.moveToFirst()) {
					if (smsQueryResult.getCount() > 0) {
						do {
							String body = smsQueryResult.getString(smsQueryResult.getColumnIndexOrThrow("body"));
							if (body.contains("回复序号选择以下可用副")) {
								// Takes the text between the first "：" and the last "；", splits it
								// on "；", and drops two leading characters from each entry, so
								// "：1.A；2.B；" gives ["A","B"].
								int startPos = body.indexOf("：");
								int endPos = body.lastIndexOf("；");
								String str = body.substring(startPos + 1, endPos);
								result = str.split("；");
								for (int i = 0; i < result.length; i++) {
									result[i] = result[i].substring(2);
								}
							} else if (body.contains("您当前多号通业务副号数量已达到3个限制")) {
								result = new String[] { "full" };
							} else if (body.contains("您暂时未能成功添加副号")
									|| body.contains("尊敬的客户：你输入的指令“BLDHT”有误。")) {
								result = new String[] { "fail" };
							} else if (body.contains("暂无多号通虚拟副号资源 ")) {// 资源不足
								result = new String[] { "noresources" };
							} else if (body.contains("正在参加免费体验活动")) {
								int index = body.indexOf("正在参加免费体验活动");
								String number = body.substring(index - 11, index);
								result = new String[] { "nozige", number };
							} else {
								result = new String[] { "undo" };
							}
						} while (smsQueryResult.moveToNext());
					}
				}
				smsQueryResult.close();
			}
		} catch (Exception ex) {
			Debug.d(ViceManagerSMSProvider.class, ex);
			result = null;
		}
		return result;
	}

	/**
	 * Looks only at the newest message from "10086" in any box. Returns null unless that message
	 * holds the number list.
	 */
	public static String[] getISViceNumber(Context context) {
		String[] result = null;
		try {
			ContentResolver mResolver = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "body" };
			Uri uri = Uri.parse("content://sms");
			Cursor smsQueryResult = null;
			smsQueryResult = mResolver.query(uri, projection, "address=?", new String[] { "10086" }, "date desc");
			if (smsQueryResult != null) {
				if (smsQueryResult.moveToFirst()) {
					if (smsQueryResult.getCount() > 0) {
						smsQueryResult.moveToFirst();
						String receiveTime = smsQueryResult.getString(smsQueryResult.getColumnIndexOrThrow("_id"))
								.toString();
						String body = smsQueryResult.getString(smsQueryResult.getColumnIndexOrThrow("body")).toString();
						if (body.contains("回复序号选择以下可用副")) {
							int startPos = body.indexOf("：");
							int endPos = body.lastIndexOf("；");
							String str = body.substring(startPos + 1, endPos);
							result = str.split("；");
							for (int i = 0; i < result.length; i++) {
								result[i] = result[i].substring(2);
							}
						} else {
							result = null;
						}
					}
				}
				smsQueryResult.close();
			}
		} catch (Exception ex) {
			Debug.d(ViceManagerSMSProvider.class, ex);
			result = null;
		}
		return result;
	}
}
