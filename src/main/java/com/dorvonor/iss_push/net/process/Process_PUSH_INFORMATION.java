/*
 * Handles an information push by parsing the UTF-8 body into an object map. Each entry of its data
 * object is stored as one DataInfo row with the message's taskid and tasktime and isclick 0.
 * Numeric fields are read through Double and cut to int. A status of 1 with a non-empty url entry
 * in data saves that url, Base64-encoded, as the new connect address, and a positive leave value
 * sends the client offline.
 */
package com.dorvonor.iss_push.net.process;

import android.content.ContentValues;
import android.content.Context;

import com.dorvonor.iss_push.context.dao.DataInfoDAO;
import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.entity.DataInfo;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.iss_push.util.LogUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 后台返回的ISO信息下发
 */
public class Process_PUSH_INFORMATION {

	/**
	 * 后台返回的ISO信息下发
	 */
	public void process(Context context, Protocol infor) {
		if (infor == null) {
			return;
		}
		Map<String, Object> map = null;
		try {
			map = JsonParse.parseValueObject(new String(infor.byte_content,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (map != null) {
			LinkedTreeMap<String,String> data = (LinkedTreeMap<String,String>)map.get(JsonParse.data_k);
			if(data!=null&&data.size()>0){
				DataInfoDAO dataInfoDAO = new DataInfoDAO(context);
				String taskId = map.get(JsonParse.taskid_k).toString();
				String tasktime = map.get(JsonParse.tasktime_k).toString();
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
			//离线
			int leave = (int)Double.parseDouble(map.get(JsonParse.leave_k).toString());
			
			// Truncation turns a parsed 1.0 into 1 and 30.0 into 30; the url update below needs
			// status 1 and a non-empty data object.
			int status = (int) Double.parseDouble(map.get(JsonParse.status_k).toString());
			if(status == 1&&data!=null && data.size()>0){//status为1生效
				String value = data.get(JsonParse.url_k);
				if(value != null && value.length() >0){
					PushSharedPreferencesUtil spSerSU = new PushSharedPreferencesUtil(context);
					spSerSU.setValue("newconnectUrl", Base64Util.Base64EncodeToString(value));
				}
			}
			
			// A leave of zero or less keeps the client online; the log text reports the value in
			// minutes.
			if(leave > 0 ){
				PushBroadcastProcess.OfflineProcess(context, 0, leave);
				LogUtil.log(context.getClass(), "收到信息   且 服务器让客户端离线"+leave+"分钟");
			}
		}

	}
}
