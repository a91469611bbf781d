/*
 * Converts maps decoded from server push JSON into a NotifictionInfo or a ConnectStrategyInfo. For
 * a connection message it also classifies the keep and space numbers into the strategy code that
 * PushBroadcastProcess switches on.
 */
package com.dorvonor.iss_push.context.process;

import com.dorvonor.iss_push.entity.ConnectStrategyInfo;
import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * 解析服务器推送的消息，并转成相应的对象
 */
public class ParseServerMsgUtil {
	
	public static NotifictionInfo parsePushNotification(Map<String,Object> map,int type) {
		NotifictionInfo notification = null;
		try {
			notification = new NotifictionInfo();
			
			notification.title = map.get(JsonParse.title_k).toString();
			notification.notifiction = map.get(JsonParse.content_k).toString();
			notification.tasktime = map.get(JsonParse.tasktime_k).toString();
			notification.receiveDate = DateUtil.getSimpleDateFormat().format(new Date());
			notification.clickDate = "";
			// Numbers may arrive as decimal text, so they pass through Double and are truncated:
			// "30.0" gives 30 and "2.9" gives 2. Only a number-format failure is caught, and it
			// turns the result into null.
			notification.leave = (int)Double.parseDouble(map.get(JsonParse.leave_k).toString());
			notification.status = (int)Double.parseDouble(map.get(JsonParse.status_k).toString());
			notification.type = type;
			notification.taskid = map.get(JsonParse.taskid_k).toString();
			notification.isclick = 0;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			notification = null;
		}
		return notification;
	}
	
	public static ConnectStrategyInfo parsePushConnect(Map<String,String> map,boolean isConnect_Strategy) {
		
		ConnectStrategyInfo connectStrategy = new ConnectStrategyInfo();
		connectStrategy.uuid = map.get(JsonParse.uuid_k);
		connectStrategy.status = Integer.parseInt(map.get(JsonParse.status_k));
		if(isConnect_Strategy) {

			connectStrategy.keep = Integer.parseInt(map.get(JsonParse.keep_k));
			connectStrategy.space = Integer.parseInt(map.get(JsonParse.space_k));
			//长连接处理
			if(connectStrategy.keep == 0 && connectStrategy.space == 0){
				connectStrategy.connect_strategy = "1";
			}
			//保持连接处理
			else if(connectStrategy.keep > 0 && connectStrategy.space > 0){
				connectStrategy.connect_strategy = "2";
			}
			//间隔连接处理
			else if(connectStrategy.keep == 0 && connectStrategy.space > 0){
				connectStrategy.connect_strategy = "3";
			}
		}
		
		return connectStrategy;
	}

}
