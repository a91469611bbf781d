package com.dorvonor.iss_push.util;

import com.dorvonor.issac_http.http.HttpURLConnectionUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

	/**
	 * 向分发地址发 POST 请求，token 及其余参数作为请求头；返回应答正文，连接失败时返回 null。
	 * token 是 Base64（DEFAULT）串，末尾带换行，请求头中不能有换行，故去掉首尾空白。
	 */
	public static String httpRequest(String url, String token, Map<String, String> params) {
		Map<String, String> headers = new HashMap<String, String>();
		if (params != null) {
			headers.putAll(params);
		}
		headers.put("token", token == null ? null : token.trim());
		return HttpURLConnectionUtil.urlRequest_Str(url, headers);
	}
}
