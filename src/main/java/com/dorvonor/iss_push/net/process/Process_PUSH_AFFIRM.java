/*
 * Handles the server's affirm frame by reading its JSON body and acting on status: 0 logs in and
 * sends offline feedback, 1 switches to a new server address, 2 reports the service as
 * unavailable. Other status values and an unreadable body do nothing.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.net.process.op.PUSH_AFFIRM_Op;
import com.dorvonor.iss_push.netty.client.SDK_Client;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Process_PUSH_AFFIRM {
	public Process_PUSH_AFFIRM() {

	}

	public void process(Context context, Protocol protocol) {
		SDK_Client client = SDK_ClientUtil.getSDK_Client(context);
		if (protocol != null) {
			Map<String, String> map = null;
			try {
				// If UTF-8 decoding throws, map stays null and the whole frame is skipped.
				map = JsonParse.parseValueString(new String(protocol.byte_content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
			if (map != null) {
				String status_str = map.get(JsonParse.status_k);
				if ("0".equals(status_str)) {
					// 同步SDK服务的系统时间
					String ts = map.get(JsonParse.ts_k);
					if (ts != null && !"".equals(ts)) {
						// Stored only when present and non-empty, so an earlier server time is
						// kept otherwise.
						pspu.setValue("sp_service_time", ts);
					}
					PUSH_AFFIRM_Op op = new PUSH_AFFIRM_Op();
					Protocol loginProtocol = op.login(context);
					// Both frames come from the same PUSH_AFFIRM_Op and are written in this order,
					// login first, then feedback.
					client.write(loginProtocol);

					// 离线数据反馈
					Protocol feedbackProtocol = op.feedbackData(context);
					client.write(feedbackProtocol);

				} else if ("1".equals(status_str)) {
					// 保存 IP 和PORT
					pspu.setValue("pushIp", Base64Util.Base64EncodeToString(map.get(JsonParse.ip_k)));
					pspu.setValue("pushPort", Base64Util.Base64EncodeToString(map.get(JsonParse.port_k)));
					pspu.setValue("status", map.get(JsonParse.status_k));

					// 更新IP和port
					String ips = Base64Util.Base64DecodeToString(pspu.getValue("sp_push_ip_port_list"));
					if (ips == null) {
						ips = "";
					}
					// The list is a Base64 encoded comma-separated string; a new pair is
					// prepended, e.g. list "B:2" plus A and 1 becomes "A:1,B:2", and the temp list
					// is overwritten with the same value.
					if (!ips.contains(map.get(JsonParse.ip_k) + ":" + map.get(JsonParse.port_k))) {
						if (!"".equals(ips)) {
							ips = map.get(JsonParse.ip_k) + ":" + map.get(JsonParse.port_k) + "," + ips;
						} else {
							ips = map.get(JsonParse.ip_k) + ":" + map.get(JsonParse.port_k);
						}
						pspu.setValue("sp_push_ip_port_list", Base64Util.Base64EncodeToString(ips));
						pspu.setValue("sp_temp_push_ip_port_list", Base64Util.Base64EncodeToString(ips));
					}
					// Runs whether or not the list changed, so the switch happens even for an
					// address already known.
					PushBroadcastProcess.modifyIpAndPortProcess(context, map.get(JsonParse.ip_k), map.get(JsonParse.port_k));
				} else if ("2".equals(status_str)) {
					// 服务不可用
					PushBroadcastProcess.OfflineProcess(context, 0, 3);
				}
			}
		} // if(protocol != null)
	}
}
