// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage, jar not available):
// parses the push message JSON {"msg_id":..,"body":{"title":..,"text":..},"extra":{..}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String msg_id;
	public String title;
	public String text;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id", null);
		JSONObject body = json.optJSONObject("body");
		if (body != null) {
			title = body.optString("title", null);
			text = body.optString("text", null);
		}
		JSONObject ext = json.optJSONObject("extra");
		if (ext != null) {
			Iterator<String> keys = ext.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ext.getString(key));
			}
		}
	}
}
