package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台注销副号，在 UI 线程把结果连同 what 交给 irh
 */
public class SubphoneCancleAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String subphone = null;

	public SubphoneCancleAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String subphone) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneCancle(authcode, subphone);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
