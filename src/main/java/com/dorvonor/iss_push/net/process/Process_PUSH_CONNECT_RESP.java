/*
 * Handles the server's reply to a connect request by decoding the UTF-8 body into a string map.
 * When the keep field is absent or empty, only the status matters: any value other than 1 stops
 * the client, and only if a connection space time was saved before. When keep is present, the
 * parsed strategy, the client UUID and the keep and space values are saved. Status 1 then applies
 * the strategy, any other status stops the client, and the current time is recorded as the last
 * strategy fetch.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.context.process.ParseServerMsgUtil;
import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.entity.ConnectStrategyInfo;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.netty.client.SDK_Client;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 后台返回客户端建立连接获取策略的响应
 */
public class Process_PUSH_CONNECT_RESP {

	/**
	 * 后台返回客户端建立连接获取策略的响应
	 */
	public void process(final Context context, Protocol resp) {
		if (resp == null) {
			return;
		}
		Map<String, String> map = null;
		try {
			map = JsonParse.parseValueString(new String(resp.byte_content,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (map != null) {
			PushSharedPreferencesUtil s_util = new PushSharedPreferencesUtil(
					context);
			String keep = map.get(JsonParse.keep_k);
			// 是否包含keep字段，决定是否更新连接策略
			if (keep == null || "".equals(keep)) {
				// In this branch the status only decides whether the current connection stays
				// open; no preference is written.
				int status = Integer.parseInt(map.get(JsonParse.status_k));
				//连接策略生效，不进行后续操作
				if(status == 1){
					
				}else{//主动关闭
					String space =  s_util.getValue("sp_conntect_space_time");
					if(space != null && !"".equals(space)){//已保存连接空闲时间时才关闭连接
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// stop(0) runs on a new thread, so this handler returns without
								// waiting for the connection to close.
								SDK_ClientUtil.getSDK_Client(context).stop(0);
							}
						}).start();
					}
					
				}
				
			} else {
				// 解析连接策略信息
				ConnectStrategyInfo psi = ParseServerMsgUtil
						.parsePushConnect(map, true);

				String connect_strategy = psi.connect_strategy;
				if (connect_strategy != null && !"".equals(connect_strategy)) {
					s_util.setValue(
							"connectStrategy",
							connect_strategy);
				}
				// 客户端UUID
				String uuid = map.get(JsonParse.uuid_k);
				if (uuid != null && !"".equals(uuid)) {
					s_util.setValue("clientUUID",
							uuid);
				}
				// 更新客户端连接策略的keep,space
				PushBroadcastProcess.saveConnectKeepAndSpaceTime(context,
						psi.keep, psi.space);

				// 处理连接策略
				int up = Integer.parseInt(map.get(JsonParse.status_k));
				// Status 1 applies the strategy just saved and any other value closes the
				// connection. The fetch time below is written in both cases, and login compares it
				// against a 24-hour limit to decide its status.
				switch (up) {
				case 1:// 生效中 重新建立连接
					if (psi != null) {
						PushBroadcastProcess.connect_strategyProcess(context,
								psi);
					}
					break;
				default:// 定期获取
					new Thread(new Runnable() {

						@Override
						public void run() {
							SDK_Client sdk_Client = SDK_ClientUtil
									.getSDK_Client(context);
							sdk_Client.stop(0);

						}
					}).start();
					break;
				}
				// 记录上次策略建立的时间
				s_util.setValue(
						"sp_get_connect_strategy_time",
						""+System.currentTimeMillis());
			}
		}

	}
}
