/*
 * Static helpers that turn a contact or a raw number into a phone call, an SMS screen or a sent
 * SMS. Call paths normalize the number with ContactUtil.getNumber and may add a "12583" +
 * callingID prefix. They then either dial through MultiSmsManager on one handset model or start an
 * ACTION_CALL intent. Contact-ID paths load the contact's numbers through ContactContentResolver
 * and show a picker dialog only when there is more than one. Message paths end in GotoMessage,
 * which opens an existing thread or a new-message screen.
 */
package com.dorvonor.numberportable.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;

import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.ActivityShowMessage;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.dorvonor.numberportable.utils.MultiSmsManager;
import com.dorvonor.numberportable.utils.PhoneReceiver;
import com.dorvonor.numberportable.view.ContactPopupWindow;

import java.util.HashMap;
import java.util.List;

public class ContactOperate {
	static ContactPopupWindow CPW = null;
	/**
	 * Holds the picker dialog's factory between showing it and the item click; each picker call
	 * replaces it, and the click listener dismisses through this field.
	 */
	static DialogFactory dialogFactory = null;

	/**
	 * 拨打号码，callingID 非 0 时加上 "12583" + callingID 前缀
	 * @param context
	 * @param contactNum
	 *            接收方号码
	 * @param callingID
	 */
	public static void call(Context context, String contactNum, String callingID){
		// Set before dialing; the catch block below clears it again if placing the call throws.
		PhoneReceiver.comeFromDHT = true;
		if (contactNum == null || contactNum.equals("")) {
			return;
		}
		// Normalizing strips spaces, dashes, country codes and any existing 125831/2/3 prefix
		// first. Example: callingID "2" and "138 0013 8000" become "13800138000" and then
		// "12583213800138000".
		contactNum = ContactUtil.getNumber(contactNum);
		// A null callingID or "0" means the number is dialed without the prefix.
		if (callingID != null && !callingID.equalsIgnoreCase("0")) {
			contactNum = "12583" + callingID + contactNum;
		} 
		String url = null;
		try {
			// On this model the call goes through MultiSmsManager for the selected SIM. Card 1
			// dials with slot argument 0 and card 2 with 1, while any other value places no call.
			if("HUAWEI P7-L09".equals(Build.MODEL)){
				int card =SettingUtil.getWhichSIM(context);
				MultiSmsManager smsmanager = new MultiSmsManager();
				switch(card)
				{
				case 1://卡1
					smsmanager.P7CallPhone(0,contactNum, context);
					break;
				case 2:
					smsmanager.P7CallPhone(1,contactNum, context);
					break;
				}
			}else{
				// Only this branch stores callingID on PhoneReceiver; the P7 branch leaves it as
				// it was.
				PhoneReceiver.callingID = callingID;
				url = "tel:" + contactNum;
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse(url));
				// NEW_TASK lets this start from a non-Activity context. ACTION_CALL needs the
				// CALL_PHONE permission, and a SecurityException or missing dialer lands in the
				// catch below.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		
		} catch (Exception e) {
			PhoneReceiver.comeFromDHT = false;
			e.printStackTrace();
		}
	}
	/**
	 * 拨打号码，callingID 非 0 时加上 "12583" + callingID 前缀
	 * @param context
	 * @param number
	 *            接收方号码
	 * @param callingID
	 */
	public static void call(Context context, boolean dhtFlag, String number, String callingID){
		// Same flow as the String overload above, with the same prefix rule and model switch.
		PhoneReceiver.comeFromDHT = true;
		if (number == null || number.equals("")) {
			return;
		}
		String dhtNumber = ContactUtil.getNumber(number);
		if (callingID != null && !callingID.equalsIgnoreCase("0")) {
			dhtNumber = "12583" + callingID + dhtNumber;
		} 
		String url = null;
		try {
			if("HUAWEI P7-L09".equals(Build.MODEL)){
				int card =SettingUtil.getWhichSIM(context);
				MultiSmsManager smsmanager = new MultiSmsManager();
				switch(card)
				{
				case 1://卡1
					smsmanager.P7CallPhone(0,dhtNumber, context);
					break;
				case 2:
					smsmanager.P7CallPhone(1,dhtNumber, context);
					break;
				}
			}else{
				PhoneReceiver.callingID = callingID;
				url = "tel:" + dhtNumber;
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		
		} catch (Exception e) {
			PhoneReceiver.comeFromDHT = false;
			e.printStackTrace();
		}
	}
	
	public static void call(final Context context,int contactID, final String contactName, final View anchor) {
		// A non-positive contactID does nothing. Two or more numbers open a picker titled with the
		// contact's name, exactly one is called directly, and a contact with no numbers does
		// nothing.
		if (contactID > 0) {
			final List<HashMap<String, String>> listPhones = new ContactContentResolver(context).preparePhones(contactID);
			final int phoneSize = listPhones.size();
			if (phoneSize > 1) {
				dialogFactory = new DialogFactory();
				String[] PhoneList = new String[phoneSize];
				for(int i = 0;i<phoneSize;i++){
					PhoneList[i] = listPhones.get(i).get("number");
				}
				dialogFactory.getListViewDialog(context, "呼叫" + contactName,
						PhoneList, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The position indexes listPhones directly, so the dialog rows
								// must keep the same order as PhoneList.
								call(context,listPhones.get(position).get("number"));
								dialogFactory.dismissDialog();
							}
						});
			} else if (phoneSize == 1) {
				call(context,listPhones.get(0).get("number"));
			}
		}
	}
	public static void call(Context context, String phoneNum){
		// Delegates to CallPhone.callNumber with the fixed arguments 2 and false; this method adds
		// no 12583 prefix of its own.
		CallPhone cp = new CallPhone(context);
		cp.callNumber(phoneNum, 2, false);
	}
	public static String getNumberName(int phoneType){

		// Type 1 gives "住宅", 2 "手机", 3 "单位" and 4 "传真"; any other value, including 0 or a negative
		// one, gives "其他".
		return phoneType == 2 ? "手机" : phoneType == 3 ? "单位"
				: phoneType == 1 ? "住宅" : phoneType == 4 ? "传真" : "其他";
	}
	public static void SendPostCard(Context context, int contactID,final String contactName, View anchor) {
		if (contactID > 0) {
			final List<HashMap<String, String>> listPhones = new ContactContentResolver(context).preparePhones(contactID);
			// The card text is a name line followed by one "phoneType:number" line per stored
			// number, with phoneType written as stored rather than passed through getNumberName.
			StringBuffer bString = new StringBuffer();
			bString.append("姓名："+contactName+"\n");
			if (listPhones.size() > 0) {
				for(HashMap<String, String> hm : listPhones){
					String type = hm.get("phoneType");
					String number = hm.get("number");
					bString.append(type+":"+number+"\n");
				}
			}
			String body = bString.toString();
			// The bundle carries only msgContent and no address, so GotoMessage looks up a thread
			// for a null address.
			Bundle bundle = new Bundle();
			bundle.putString("msgContent", body);
			GotoMessage(context, bundle);
		}
	}

	public static void SendMSG(final Context context, int contactID,final String contactName, View anchor) {
		// Same picker pattern as call: more than one number shows a dialog, one goes straight to
		// GotoMessage with contactName and address, and none does nothing.
		if (contactID > 0) {
			final List<HashMap<String, String>> listPhones = new ContactContentResolver(context).preparePhones(contactID);
			final int phoneSize = listPhones.size();
			if (phoneSize > 1) {
				dialogFactory = new DialogFactory();
				String[] PhoneList = new String[phoneSize];
				for(int i = 0;i<phoneSize;i++){
					PhoneList[i] = listPhones.get(i).get("number");
				}
				dialogFactory.getListViewDialog(context, "选择号码",
						PhoneList, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Bundle bundle = new Bundle();
								bundle.putString("contactName", contactName);
								bundle.putString("address", listPhones.get(position).get("number"));
								GotoMessage(context, bundle);
								dialogFactory.dismissDialog();
							}
						});
			} else if (phoneSize == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("contactName", contactName);
				bundle.putString("address", listPhones.get(0).get("number"));
				GotoMessage(context, bundle);
			}
		} else {
			// Without a contact ID the name itself is used as the address, so callers pass a raw
			// number in contactName here.
			Bundle bundle = new Bundle();
			bundle.putString("contactName", contactName);
			bundle.putString("address", contactName);
			GotoMessage(context, bundle);
		}
	}

	public static void GotoMessage(Context context, Bundle bundle) {
		Long threadID = 0l;
		// A positive thread ID means a conversation with this address already exists. The passed
		// bundle is extended in place with threadId and showKeyBroad before being copied into the
		// intent.
		threadID = SmsUtil.getThreadIDByPhoneNumber(context, bundle.getString("address"));
		if (threadID > 0) {
			// No NEW_TASK flag is added on either branch, so context must be an Activity.
			Intent intent = new Intent(context, ActivityShowMessage.class);
			bundle.putLong("threadId", threadID);
			bundle.putBoolean("showKeyBroad", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, ActivityCreateMessage.class);
			bundle.putBoolean("showKeyBroad", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	public static void ECOPToSMS(Context context, String from) {
		Bundle bundle = new Bundle();
		// This always opens the conversation with address "12583", and index 1 is added only when
		// from is "login" or "apply". from must not be null, since equals is called on it.
		bundle.putString("address", "12583");
		if (from.equals("login") || from.equals("apply"))
			bundle.putInt("index", 1);
		GotoMessage(context, bundle);
	}
	public static  boolean sendSms(Context ctx, String phoneNumber, String msg) {
        final String SENT_SMS_ACTION = "SENT_SMS_CUSTOM_ACTION";
        try {
            ContentValues values = new ContentValues();
            values.put("address", phoneNumber);
            values.put("body", msg);
            // The message is recorded in the sent box before sending, with type 2 when the SIM is
            // ready and 6 otherwise. The row stays even if sendTextMessage then throws and this
            // returns false.
            if (SIMSUtil.isSimReady(ctx)) {  //判断SIM卡状态  
                values.put("type", 2);  
                ctx.getContentResolver().insert(Uri.parse("content://sms/sent"),values);  
            } else {  
            	values.put("type", 6);
                ctx.getContentResolver().insert(Uri.parse("content://sms/sent"),values);  
            }
            SmsManager sm = SmsManager.getDefault();
            Intent sent = new Intent(SENT_SMS_ACTION);
            // The send result is broadcast with action SENT_SMS_CUSTOM_ACTION, request code 0 and
            // flags 0; no delivery intent is passed.
            PendingIntent sentIntent = PendingIntent.getBroadcast(ctx, 0, sent, 0);
            sm.sendTextMessage(phoneNumber, null, msg, sentIntent, null);
            // true only means sendTextMessage accepted the message without throwing, not that it
            // was sent or delivered.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
