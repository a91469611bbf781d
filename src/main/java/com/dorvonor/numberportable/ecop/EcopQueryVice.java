/*
 * Queries the slave mobiles recorded for a given number and reports them to the caller's Handler.
 * On success it sends a "picknumber" list of "mobile;type" strings; otherwise it sends a code in
 * what with a "retmsg" string. DoRequest builds the token and "magic" header from the master
 * number, but servernum is the number given to the constructor. response parses the reply, and the
 * error callbacks report a 404, a -1 or a timeout.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.numberportable.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcopQueryVice extends EcopResponse {
	public String phoneNumber = "";
	int i = 0;
	public EcopQueryVice(Handler handler,String number,Context context){
		this.handler = handler;
		this.phoneNumber = number;
		this.ctx = context;
	}
	@Override
	protected void DoRequest(String masternumber) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> header_map = new HashMap<String, String>();

		// The same random string feeds both the header token and the DES token, and the count of
		// header positions sets its length.
		int[] header_param = new int[] { 4, 13, 22, 31 };
		String random_number = TokenEncryptUtil
				.generateNumberString(header_param.length);
		String header_str = TokenEncryptUtil.getHeaderToken(masternumber,
				random_number, header_param);
		String token = TokenEncryptUtil.getDESToken(masternumber,
				random_number, new int[] { 2, 6, 10, 14 });
		ContactUtil.getNumber(masternumber);
		map.put("token", token);
		map.put("servernum", phoneNumber);
		map.put("channelid","dhtong");
		header_map.put("magic", header_str);
		EcopRequest req = new EcopRequest(this, map, header_map,"qrysbrthxinfo.do");
		req.request();
	}

	@Override
	public void response(String content) {
		// Bare status codes skip parsing and are sent as what with EcopCode's text.
		if (content.equals(String.valueOf(201))
				|| content.equals(String.valueOf(302))
				|| content.equals(String.valueOf(301))
				|| content.equals(String.valueOf(401))
				|| content.equals(String.valueOf(501)) ) {
			String retMsg = EcopCode.getStringForCode(ctx, Integer.valueOf(content));
			Bundle bundle = new Bundle();
			bundle.putString("retmsg", retMsg);
			Message msg = new Message();
			msg.what = Integer.valueOf(content);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else {
			try {
				JSONObject obj = new JSONObject(content);
				// Any missing key, including one inside a msgbody element, is caught here as what
				// -1, so one malformed element discards the whole list. Non-JSON text gives 501
				// from the outer catch.
				try {
					JSONObject object = obj.getJSONObject("msgheader");
					JSONObject jbject = object.getJSONObject("retinfo");
					int rettype = jbject.getInt("rettype");
					int retcode = jbject.getInt("retcode");
					String retMsg = jbject.getString("retmsg");
					if (retcode == 0 && rettype == 0) {
						List<String> numberList = new ArrayList<String>();
						// Unlike the pick-number reply, msgbody here is an array rather than an
						// object. An empty array sends an empty list with what 0.
						JSONArray numberArray = obj.getJSONArray("msgbody");
						int size = numberArray.length();
						for (int n = 0; n < size; n++) {

							// Each element is walked down slavemobiles.slavemobile for mobile and
							// type, which are joined with ";". For example, mobile "A" and type
							// "1" become "A;1".
							String number = numberArray.getJSONObject(n)
									.getJSONObject("slavemobiles")
									.getJSONObject("slavemobile")
									.getString("mobile");
							String type = numberArray.getJSONObject(n)
									.getJSONObject("slavemobiles")
									.getJSONObject("slavemobile").getString("type");
							numberList.add(number + ";" + type);
						}
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("picknumber",
								(ArrayList<String>) numberList);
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

				} catch (Exception e) {// 报文格式与约定不一致
					Bundle bundle = new Bundle();
					bundle.putString("retmsg", EcopCode.TRY_CATCH_DETAIL);
					Message msg = new Message();
					msg.what = -1;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {// 不是一个json报文
				Bundle bundle = new Bundle();
				bundle.putString("retmsg", EcopCode.TRY_CATCH_DETAIL);
				Message msg = new Message();
				msg.what = 501;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			// isOver is set only after this JSON attempt.
			isOver = true;
		}
	}
	
	/**
	 * A null handler means no message is sent. Codes other than 404 and -1 go out with an empty
	 * retmsg.
	 */
	@Override
	public void handlerFor404(int errorCode) {
		if (handler!=null) {
			String retMsg = "";
			if (errorCode==404) {
				retMsg = EcopCode.CONTENT404;
			}else if(errorCode == -1){
				retMsg = EcopCode.REQUEST_TRY_CATCH;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("retmsg", retMsg);
			Message msg = new Message();
			msg.what = errorCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Every timeout is reported as what 21 with REQUEST_TIME_OUT.
	 */
	@Override
	public void handlerForTimeOut() {
		if (handler!=null) {
			int errorCode = 21;
			String retMsg = EcopCode.REQUEST_TIME_OUT;
			
			Bundle bundle = new Bundle();
			bundle.putString("retmsg", retMsg);
			Message msg = new Message();
			msg.what = errorCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
