package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台提交意见反馈，在 UI 线程把结果连同 what 交给 irh
 */
public class FeedbackAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String idea = null;
	private String contact = null;
	private String appversion = null;

	public FeedbackAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String idea, String contact, String appversion) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.idea = idea;
		this.contact = contact;
		this.appversion = appversion;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.feedback(authcode, idea, contact, appversion);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
