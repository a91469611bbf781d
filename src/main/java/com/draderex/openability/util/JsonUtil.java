package com.draderex.openability.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 相关的util.
 */
public class JsonUtil {

	/**
	 * 创建JSONObject.
	 * 
	 * @param sIn
	 * @throws JSONException
	 * @return JSONObject
	 */
	public static JSONObject createJSONObject(String sIn) throws JSONException {
		return new JSONObject(sIn);
	}

	/**
	 * 判断json里的键值对是否是null或者不存在.
	 * 
	 * @param json
	 * @param key
	 * @return boolean
	 */
	public static boolean isValid(JSONObject json, String key) {
		// A key that is present but holds JSON null counts as invalid, the same as a missing key.
		if (json.has(key) && !json.isNull(key))
			return true;
		return false;
	}

	/**
	 * 判断json里的键值对是否是null或者不存在,以及判断字符串的长度是否为0.
	 * 
	 * @param json
	 * @param key
	 * @return boolean
	 */
	public static boolean isValidString(JSONObject json, String key) {

		// The value is trimmed before its length is checked, so a whitespace-only string counts as
		// empty.
		if (isValid(json, key)) {
			try {
				String sIn = json.getString(key).trim();
				if (sIn.length() != 0)
					return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
