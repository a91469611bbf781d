package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespMsgList;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台查询拦截的短信，在 UI 线程把结果连同 what 交给 irh
 */
public class MsgQueryAsyncTask extends AsyncTask<Void, Void, RespMsgList>{
	private int what = 0;
	
	private IResultHandler<RespMsgList> irh = null;
	
	private String authcode = null;

	public MsgQueryAsyncTask(int what, IResultHandler<RespMsgList> irh, String authcode) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
	}

	@Override
	protected RespMsgList doInBackground(Void... params) {
		return GlobalDHTSDK.msgQuery(authcode);
	}

	@Override
	protected void onPostExecute(RespMsgList result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
