package com.dorvonor.numberportable.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SMSProvider {
	
	/**
	 * 根据threadid来删除短信
	 * @param context
	 * @param threadId  线程id
	 */
	public static void deleteSMSByThreadId(Context context,long threadId){
	    ContentResolver resolver = context.getContentResolver();
	    Log.d("deleteSMSByThreadId", threadId+"");
	    resolver.delete(
	            Uri.parse("content://sms/conversations/"+threadId), null, null);
	}
	
	
	/**
	 * 根据内容来删除这条信息
	 * @param context
	 * @param body
	 */
	public static void deleteSMSByBody(Context context,String body){
	    ContentResolver resolver = context.getContentResolver();
        Uri uriSms = Uri.parse("content://sms");  
        Cursor cursor = resolver.query(uriSms, new String[]{"_id","thread_id"}, 
        		" body like ? ", new String[]{"%" + body + "%"}, null);
        if(cursor != null && cursor.moveToFirst()){
        	long threadId = cursor.getLong(1);
        	deleteSMSByThreadId(context, threadId);
        }
        if(cursor != null){
        	cursor.close();
        }
	}

}
