package com.draderex.openability.yznl;

import android.content.Context;

import com.draderex.openability.log.Logger;
import com.draderex.openability.net.parser.ClickResult;
import com.draderex.openability.net.util.HttpUtil;
import com.draderex.openability.util.CallUtil;
import com.draderex.openability.util.SharePreManager;
import com.draderex.openability.yznl.net.GetPhone;
import com.draderex.openability.yznl.net.GetPhoneParser;
import com.draderex.openability.yznl.net.YZNLHttpApi;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 能力平台的同步调用 (在调用者的线程里联网).
 */
public class YZNLCtrlSync {

	private Context mContext;

	public YZNLCtrlSync(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 按 IMSI/IMEI 向平台取本机号码. 取到返回号码, 否则 (无网络, 出错, 平台查无此号) 返回空串.
	 */
	public String getPhone(String imsi, String imei, String osver, String model) {
		CallUtil.increaseCall(mContext, SharePreManager.GP_KEY);
		String phone = "";
		try {
			JSONObject json = new JSONObject();
			json.put("imsi", imsi);
			json.put("imei", imei);
			json.put("osver", osver);
			json.put("model", model);
			GetPhone rsp = (GetPhone) YZNLHttpApi.Instance(mContext).reqRsp(
					HttpUtil.createReq(mContext, "getphone", json), new GetPhoneParser(null, mContext));
			if (rsp != null && rsp.getRetcode() == 0 && rsp.getStatus() == 0 && rsp.getPhone() != null) {
				phone = rsp.getPhone().trim();
			} else if (rsp != null) {
				Logger.d("getPhone: " + rsp.getRetcode() + " " + rsp.getRetmsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadClick(mContext, SharePreManager.YZNL_LAST_TIME_KEY);
		return phone;
	}

	/**
	 * 每天一次把 key 那一组的调用次数报给平台; 平台收下后清零计数.
	 */
	public static void uploadClick(Context context, String key) {
		if (!CallUtil.isNeedUpdate(context, key)) {
			return;
		}
		List<HashMap<String, String>> list = CallUtil.getList(context, key);
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("clicks", new JSONArray(list));
			ClickResult rsp = (ClickResult) YZNLHttpApi.Instance(context).reqRsp(
					HttpUtil.createReq(context, "clickupload", json), new ClickParser(null, context));
			if (rsp != null && rsp.getRetcode() == 0 && rsp.getStatus() == 0) {
				CallUtil.updateTime(context, key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
