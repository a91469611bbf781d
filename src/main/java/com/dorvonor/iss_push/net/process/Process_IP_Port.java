/*
 * Parses the server address JSON and stores ip and port Base64 encoded in shared preferences, with
 * status stored as plain text.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.util.Base64Util;

import java.util.Map;

public class Process_IP_Port {
	public Process_IP_Port() {

	}

	public void process(Context context, String jsonContent) {
		// Content without a brace is treated as not JSON, so null or plain-text responses leave
		// the stored values unchanged.
		if (jsonContent == null || !jsonContent.contains("{")) {
			return;
		}
		// 解析IP和PORT,并保存在SharedPreferences中
		Map<String, String> map = JsonParse.parseValueString(jsonContent);
		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
		pspu.setValue("pushIp", Base64Util.Base64EncodeToString(map.get(JsonParse.ip_k)));
		pspu.setValue("pushPort", Base64Util.Base64EncodeToString(map.get(JsonParse.port_k)));
		pspu.setValue("status", map.get(JsonParse.status_k));
	}
}
