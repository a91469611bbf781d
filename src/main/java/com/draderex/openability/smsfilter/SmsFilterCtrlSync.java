package com.draderex.openability.smsfilter;

import android.content.Context;

import com.draderex.openability.net.parser.ClickResult;
import com.draderex.openability.net.util.HttpUtil;
import com.draderex.openability.smsfilter.net.SmsFilterHttpApi;
import com.draderex.openability.util.CallUtil;
import com.draderex.openability.util.SharePreManager;
import com.draderex.openability.yznl.ClickParser;
import com.draderex.openability.yznl.YZNLCtrlSync;

import org.json.JSONObject;

/**
 * 短信过滤的同步调用 (在调用者的线程里联网).
 */
public class SmsFilterCtrlSync {

	private Context mContext;

	public SmsFilterCtrlSync(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 请平台判断这条短信是不是广告: 是返回 true. 无网络或出错时返回 false, 短信照常收下; 不抛异常.
	 */
	public boolean SmsFilter(String number, String body) {
		CallUtil.increaseCall(mContext, SharePreManager.SMSFILTER_KEY);
		boolean isAd = false;
		try {
			JSONObject json = new JSONObject();
			json.put("number", number);
			json.put("body", body);
			// the reply has the click upload's shape under smsfilterresp; status 1 is an ad
			ClickResult rsp = (ClickResult) SmsFilterHttpApi.Instance(mContext).reqRsp(
					HttpUtil.createReq(mContext, "smsfilter", json), new ClickParser(null, mContext, "smsfilterresp"));
			isAd = rsp != null && rsp.getRetcode() == 0 && rsp.getStatus() == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		YZNLCtrlSync.uploadClick(mContext, SharePreManager.SMSFILTER_LAST_TIME_KEY);
		return isAd;
	}
}
