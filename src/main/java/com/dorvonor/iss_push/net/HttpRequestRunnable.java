/*
 * Background job that fetches the push server address over HTTP and posts the response string to a
 * Handler, but only while the push client is not connected. The retry count sets a delay before
 * the request, and a stored newconnectUrl, Base64 encoded like the constructor argument, replaces
 * the URL at run time.
 */
package com.dorvonor.iss_push.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.netty.client.SDK_Client;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.iss_push.util.HttpUtil;
import com.dorvonor.iss_push.util.LogUtil;

import java.util.Map;

public class HttpRequestRunnable implements Runnable {
	private String urlstr;
	private Map<String, String> map;
	private Context context;
	private int retry;
	private Handler handler;
	private SDK_Client client;
	private PushSharedPreferencesUtil sUtil;

	public HttpRequestRunnable(Handler handler, String urlstr, Map<String, String> map, int retry, Context context) {
		super();
		this.handler = handler;
		this.urlstr = Base64Util.Base64DecodeToString(urlstr);
		this.context = context;
		this.map = map;
		String token = Base64Util.Base64EncodeToString(new PushSharedPreferencesUtil(context).getValue("characterMark32"));
		// The token goes into the caller's own map, so that same map instance carries it into the
		// request.
		this.map.put("token", token);
		this.retry = retry;
		client = SDK_ClientUtil.getSDK_Client(context);
		sUtil = new PushSharedPreferencesUtil(context);
	}

	@Override
	public void run() {
		// 如果切换新的了连接url
		String newUrl = sUtil.getValue("newconnectUrl");
		if (newUrl != null && newUrl.length() > 0) {
			this.urlstr = Base64Util.Base64DecodeToString(newUrl);
		}

		// Counts above 5 do nothing; 0 requests at once, 1 to 3 wait five minutes, 4 and 5 wait
		// 86400000 ms, one day. An interrupt only cuts the wait short and the request still goes
		// ahead.
		if (retry <= 5) {
			if (retry > 0) {
				long sleeptime = 5 * 60 * 1000; // 5分钟重连
				if (retry > 3) {
					// 暂停24小时
					sleeptime = 86400 * 1000;
				}
				try {
					Thread.currentThread();
					Thread.sleep(sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogUtil.log(HttpRequestRunnable.class, "i=" + retry + ",客户端:重新请求pushServerIP URL=" + urlstr);
			} else {
				LogUtil.log(HttpRequestRunnable.class, "i=" + retry + ",客户端:请求pushServerIP URL=" + urlstr);
			}
			// Checked after the wait, so a connection made in the meantime skips the request and
			// no message is sent.
			if (!client.isConnected()) { // 没连接
				String result = HttpUtil.httpRequest(urlstr, map.get("token"), map);
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

}
