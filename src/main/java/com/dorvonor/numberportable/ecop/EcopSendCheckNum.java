/*
 * Requests an SMS check code through smsauthcheck.do and turns every outcome into a Message on
 * handler whose bundle holds "retmsg". DoRequest derives a header token and a DES token from the
 * main number and one shared random string. EcopRequest then calls back response, handlerFor404 or
 * handlerForTimeOut. The message's what is the server retcode for a parsed reply and -1 for a
 * reply missing fields. It is 501 for an unparseable body, 404 or -1 for request failures, and 21
 * for a timeout.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.numberportable.util.ContactUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取校验码
 */
public class EcopSendCheckNum extends EcopResponse {

	private Context ctx = null;
	/**
	 * Hides the isOver of EcopResponse; response sets this field, while EcopResponse.request
	 * resets the inherited one.
	 */
	public boolean isOver = false;
	int i = 0;

	public String smsno;

	public EcopSendCheckNum(Handler handler, String smsno, Context ctx) {
		this.handler = handler;
		this.smsno = smsno;
		this.ctx = ctx;
		// EcopResponse.request reads its own ctx to look up the main number, so both copies are
		// set.
		super.ctx = ctx;
	}

	@Override
	protected void DoRequest(String masternumber) throws Exception {
		Map<String, String> map = new HashMap<String, String>();// 创建Map
		Map<String, String> header_map = new HashMap<String, String>();

		int[] header_param = { 4, 13, 22, 31 };
		// The array length, 4, is the length passed to generateNumberString, and the same random
		// string feeds both the header and the token.
		String random_number = TokenEncryptUtil
				.generateNumberString(header_param.length);
		String header_str = TokenEncryptUtil.getHeaderToken(masternumber,
				random_number, header_param);

		int[] param = { 2, 6, 10, 14 }; // 生成token的参数

		String token = TokenEncryptUtil.getDESToken(masternumber,
				random_number, param);
		map.put("masternumber", ContactUtil.getNumber(masternumber));// 添加键值对
		map.put("token", token);
		map.put("smsno", this.smsno);
		map.put("channelid", "dhtong");
		header_map.put("magic", header_str);

		// 发送请求
		EcopRequest req = new EcopRequest(this, // 请求接口类
				map,// 参数
				header_map, "smsauthcheck.do");
		req.request();
	}

	public void response(String content) { // 返回成功

		try {
			JSONObject object = new JSONObject(content);

			try {
				// 首先拿到msgheader
				JSONObject object_msg = object.getJSONObject("msgheader"); // 这是个对象

				// 拿到retinfo jsonobject
				JSONObject object_info = object_msg.getJSONObject("retinfo");

				int rettype = object_info.getInt("rettype");
				int retcode = object_info.getInt("retcode");
				String retMsg = object_info.getString("retmsg");

				// Both branches build the same message with what set to retcode, so a caller sees
				// 0 whenever retcode is 0, whatever rettype holds.
				if (rettype == 0 && retcode == 0) {

					Bundle bundle = new Bundle();

					bundle.putString("retmsg", retMsg);

					Message message = new Message();

					message.what = retcode;

					message.setData(bundle);

					handler.sendMessage(message);

				} else {

					Bundle bundle = new Bundle();

					bundle.putString("retmsg", retMsg);

					Message message = new Message();

					message.what = retcode;

					message.setData(bundle);

					handler.sendMessage(message);
				}

			} catch (Exception e) {
				Bundle bundle = new Bundle();

				bundle.putString("retmsg", EcopCode.TRY_CATCH_DETAIL);

				Message msg = new Message();

				msg.what = -1;

				msg.setData(bundle);

				handler.sendMessage(msg);
			}

		} catch (JSONException e) {

			Bundle bundle = new Bundle();

			bundle.putString("retmsg", EcopCode.TRY_CATCH_DETAIL);

			Message msg = new Message();

			msg.what = 501;

			msg.setData(bundle);

			handler.sendMessage(msg);
		}

		this.isOver = true;
	}

	public void handlerFor404(int error) {
		if (handler != null) {

			String retMsg = "";
			// Any other error code leaves retmsg empty.
			if (error == 404) {
				retMsg = EcopCode.CONTENT404;
			} else if (error == -1) {
				retMsg = EcopCode.REQUEST_TRY_CATCH;
			}

			Bundle bundle = new Bundle();

			bundle.putString("retmsg", retMsg);

			Message msg = new Message();

			msg.what = error;

			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}

	public void handlerForTimeOut() {
		if (handler != null) {
			int error = 21;
			String retMsg = EcopCode.REQUEST_TIME_OUT;

			Bundle bundle = new Bundle();

			bundle.putString("retmsg", retMsg);

			Message msg = new Message();

			msg.what = error;

			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}
}
