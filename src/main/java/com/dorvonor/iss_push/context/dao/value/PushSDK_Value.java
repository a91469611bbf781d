/*
 * Reads the pushed notifications, messages and push files from their tables through three DAOs,
 * and counts unclicked rows in each. Each getter queries first and then flips isclick from 0 to 1
 * in its table, so reading consumes the unread state, while the count methods only read. A count
 * called right after the getter for the same table therefore sees only rows stored since.
 */
package com.dorvonor.iss_push.context.dao.value;

import android.content.ContentValues;
import android.content.Context;

import com.dorvonor.iss_push.context.dao.DataInfoDAO;
import com.dorvonor.iss_push.context.dao.MessageInfoDAO;
import com.dorvonor.iss_push.context.dao.PushFileInfoDAO;
import com.dorvonor.iss_push.entity.DataInfo;
import com.dorvonor.iss_push.entity.MessageInfo;
import com.dorvonor.iss_push.entity.PushFileInfo;

import java.util.ArrayList;

/**
 * 
 * 从各自数据库获取push分发的数据，并将其标记为已点击。
 * 
 *
 */
public class PushSDK_Value {

	/**
	 * 
	 * 获取通知
	 * 
	 * @param context
	 * @return 通知集合
	 */
	public ArrayList<DataInfo> getDataInfo(Context context){
		ArrayList<DataInfo> aFPush = null;
		DataInfoDAO dao = new DataInfoDAO(context);
		// Sorting isclick ascending then _id descending puts unclicked rows first, newest first
		// within each group; for example ids 5 (clicked), 7 and 9 (unclicked) come back as 9, 7,
		// 5. The query must run before the update below, or every row would already read as
		// clicked.
		aFPush = dao.query(null, null, null, null, null, "isclick asc, _id desc ", null);
		//全部标记为已点击
		ContentValues cv = new ContentValues();
		cv.put("isclick", 1);
		dao.update(cv, "isclick=?", new String[]{"0"});
		return aFPush;
	}
	
	/**
	 * 
	 * 未点击通知的数量
	 * 
	 * @param context
	 * @return 未点击通知的数量
	 */
	public int getNotChickDataInfoNum(Context context){
		int size = 0;
		DataInfoDAO dao = new DataInfoDAO(context);
		// Loads every unclicked row only to count it; a null list counts as 0.
		ArrayList<DataInfo> aFPush = dao.query(null, "isclick=?", new String[]{"0"}, null, null, null, null);
		if(aFPush != null){
			size = aFPush.size();
		}
		return size;
	}
	
	/**
	 * 
	 * 获取消息
	 * @param context
	 * @return 消息集合
	 */
	public ArrayList<MessageInfo> getMessageInfo(Context context){
		ArrayList<MessageInfo> aFMessage = null;
		MessageInfoDAO dao = new MessageInfoDAO(context);
		// Only type 1 rows are returned, but the update below has no type filter, so it marks
		// unclicked rows of every type.
		aFMessage = dao.query(null, "type=1", null, null, null, "isclick asc, _id desc ", null);
		//全部标记为已点击
		ContentValues cv = new ContentValues();
		cv.put("isclick", 1);
		dao.update(cv, "isclick=?", new String[]{"0"});
		
		return aFMessage;
	}
	
	/**
	 * 
	 * 未点击信息的数量
	 * 
	 * @param context
	 * @return 未点击信息的数量
	 */
	public int getNotChickMessageInfoNum(Context context){
		int size = 0;
		MessageInfoDAO dao = new MessageInfoDAO(context);
		ArrayList<MessageInfo> AFMessage = dao.query(null, "isclick=? and type=?", new String[]{"0","1"}, null, null, null, null);
		if(AFMessage != null){
			size = AFMessage.size();
		}
		return size;
	}
	
	/**
	 * 
	 * 获取推送文件
	 * 
	 * @param context
	 * @return 得到待推送文件的集合
	 */
	public ArrayList<PushFileInfo> getPushFileInfo(Context context){
		ArrayList<PushFileInfo> aFPushFileInfo = null;
		PushFileInfoDAO dao = new PushFileInfoDAO(context);
		aFPushFileInfo = dao.query(null, null, null, null, null, "isclick asc, _id desc ", null);
		//全部标记为已点击
		ContentValues cv = new ContentValues();
		cv.put("isclick", 1);
		dao.update(cv, "isclick=?", new String[]{"0"});
		return aFPushFileInfo;	
	}	
	/**
	 * Counts unclicked push-file rows the same way as the other count methods, without marking
	 * them as clicked.
	 */
	public int getNotChickPushFileInfoNum(Context context){
		int size = 0;
		PushFileInfoDAO dao = new PushFileInfoDAO(context);
		ArrayList<PushFileInfo> aFPush = dao.query(null, "isclick=?", new String[]{"0"}, null, null, null, null);
		if(aFPush != null){
			size = aFPush.size();
		}
		return size;
	}
}
