package com.draderex.openability.net.util;

import android.content.Context;

import com.draderex.openability.crypt.OANetCrypt;
import com.draderex.openability.net.datatype.Req;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpUtil {

	/** 能力平台地址; 设置 openability.url 可改到别处 (如本机的替身服务器). */
	public static String getBaseUrl() {
		return System.getProperty("openability.url", "http://openability.example/kfnl/");
	}

	/**
	 * 平台接口 action 的 POST 请求: 报文体为 json 的 UTF-8 文本, 经 OANetCrypt 编码.
	 */
	public static Req createReq(Context context, String action, JSONObject json)
			throws UnsupportedEncodingException {
		byte[] body = OANetCrypt.crypt(json.toString().getBytes("UTF-8"), Cipher.ENCRYPT_MODE, context);
		return new Req(getBaseUrl() + action, 2, body);
	}

	public static HttpGet createHttpGet(String url) {
		return new HttpGet(url);
	}

	public static HttpPost createHttpPost(String url, byte[] body) {
		HttpPost post = new HttpPost(url);
		if (body != null) {
			post.setEntity(new ByteArrayEntity(body));
		}
		return post;
	}

	public static void addHeaders(HttpRequestBase request, List<Header> headers) {
		for (Header header : headers) {
			request.addHeader(header);
		}
	}
}
