/*
 * Handles messages delivered by the Umeng push library. Each message body is parsed as JSON into a
 * UMessage and reported through UTrack.trackMsgClick. The message is then stored as an unread row
 * in the Umeng message table and shown as a notification that opens ActivityUmengMessage. Only the
 * extra whose key parses to 0 is used, as the message URL. Any failure while parsing, storing or
 * notifying is caught and logged with the exception message.
 */
package com.dorvonor.numberportable.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorvonor.numberportable.ActivityUmengMessage;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.database.DBTableUmengMsg;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * UM推送后台服务
 */
public class MyPushIntentService extends UmengBaseIntentService{	
	private ContentResolver contentResolver;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			contentResolver = context.getContentResolver();
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
            UTrack.getInstance(context).trackMsgClick(msg);
            String url=null;
            // Every extra key is parsed with Integer.valueOf, so a non-numeric key throws
            // NumberFormatException, and the catch ends the handling before anything is stored or
            // shown.
            for (Map.Entry<String, String> entry:  msg.extra.entrySet()) {
	            String key = entry.getKey();
	            String value = entry.getValue();
	            switch (Integer.valueOf(key)) {
				case 0:
					url=value;
					break;
				default:
					break;
				}
	            
            }
            String nostr="NO";
        	ContentValues values=new ContentValues();
			// Null or empty fields are stored as the placeholder "无" so every column gets a value;
			// the notification text uses the same placeholder, but the intent extras below carry
			// the raw values, which can be null.
			values.put("msguu", TextUtils.isEmpty(msg.msg_id)?"无":msg.msg_id);
			values.put("title", TextUtils.isEmpty(msg.title)?"无":msg.title);
			values.put("content", TextUtils.isEmpty(msg.text)?"无":msg.text);
			values.put("isread", nostr);
			values.put("msgurl", TextUtils.isEmpty(url)?"无":url);
			contentResolver.insert(DBTableUmengMsg.MessageColums.UMENG_MSG_URI, values);
			Bitmap btm=BitmapFactory.decodeResource(getResources(),R.drawable.umeng_msg_icon);
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.umeng_msg_icon)
			        .setContentTitle(TextUtils.isEmpty(msg.title)?"无":msg.title)
			        .setContentText(TextUtils.isEmpty(msg.text)?"无":msg.text);
			mBuilder.setLargeIcon(btm);
			mBuilder.setAutoCancel(true);
			Intent resultIntent = new Intent(context, ActivityUmengMessage.class);
			resultIntent.putExtra("msg_id", msg.msg_id);
			resultIntent.putExtra("url", url);
			resultIntent.putExtra("title", msg.title);
			// Marked "NO" as in the stored row, so the opened screen receives the message as
			// unread.
			resultIntent.putExtra("isread", "NO");
			resultIntent.putExtra("content", msg.text);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, whose extras are replaced by those of the latest message.
			PendingIntent resultPendingIntent =
					    PendingIntent.getActivity(
					    context,
					    0,
					    resultIntent,
					    PendingIntent.FLAG_UPDATE_CURRENT
					);	
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
					    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1111 makes each new message replace the previous notification instead
			// of adding another.
			mNotificationManager.notify(1111, mBuilder.build());
		} catch (Exception e) {
			Log.e("MyPushIntentService", String.valueOf(e.getMessage()));
		}
	}
	
	
}
