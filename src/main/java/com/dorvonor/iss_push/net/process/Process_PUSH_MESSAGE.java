/*
 * Handles a message push by parsing the body into an object map and checking its taskid first, so
 * a task already pushed returns before anything is handled or stored. Otherwise the map is turned
 * into a NotifictionInfo, with 1 as the second argument, and passed to the message handler. Each
 * entry of the data object is then stored as a DataInfo row with the same taskid and tasktime and
 * isclick 0.
 */
package com.dorvonor.iss_push.net.process;

import android.content.ContentValues;
import android.content.Context;

import com.dorvonor.iss_push.context.dao.DataInfoDAO;
import com.dorvonor.iss_push.context.process.ParseServerMsgUtil;
import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.entity.DataInfo;
import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.json.JsonParse;
import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 后台返回的ISO消息通知
 */
public class Process_PUSH_MESSAGE {

	/**
	 * 后台返回的ISO消息通知
	 */
	public void process(Context context, Protocol msg) {
		if (msg == null) {
			return;
		}
		Map<String, Object> map = null;
		try {
			map = JsonParse.parseValueObject( new String(msg.byte_content,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		if (map != null) {
			// 数据库校验，毕竟消息中的taskid是唯一标识符
			String pushtaskid = map.get(JsonParse.taskid_k).toString();
			if(new Process_Inflter_Task(context).TaskIsPushed(pushtaskid)){
				return;
			}
			NotifictionInfo notifictionInfo = ParseServerMsgUtil.parsePushNotification(map, 1);
			// 消息处理
			PushBroadcastProcess.msgProcess(context, notifictionInfo);
			LinkedTreeMap<String,String> data = (LinkedTreeMap<String,String>)map.get(JsonParse.data_k);
			if(data!=null&&data.size()>0){
				DataInfoDAO dataInfoDAO = new DataInfoDAO(context);
				String taskId = map.get(JsonParse.taskid_k).toString();
				String tasktime = map.get(JsonParse.tasktime_k).toString();
				// Each entry gets its own insert call, so a data object with three keys yields
				// three rows sharing one taskid and tasktime.
				for (Map.Entry<String, String> entry : data.entrySet()) {
					DataInfo datainfo = new DataInfo();
					datainfo.taskid = taskId;
					datainfo.tasktime = tasktime;
					datainfo.key = entry.getKey();
					datainfo.value = entry.getValue();
					datainfo.isclick = 0;
					dataInfoDAO.insert(new ContentValues[]{dataInfoDAO.DTO2ContentValues(datainfo)});
				}
			}
			
		}
	}
}
