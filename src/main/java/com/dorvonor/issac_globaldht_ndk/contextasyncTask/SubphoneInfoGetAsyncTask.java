package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespSubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台获取副号信息，在 UI 线程把结果连同 what 交给 irh
 */
public class SubphoneInfoGetAsyncTask extends AsyncTask<Void, Void, RespSubphoneInfo>{
	private int what = 0;
	
	private IResultHandler<RespSubphoneInfo> irh = null;
	
	private String authcode = null;
	private String subphone = null;

	public SubphoneInfoGetAsyncTask(int what, IResultHandler<RespSubphoneInfo> irh, String authcode, String subphone) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
	}

	@Override
	protected RespSubphoneInfo doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneInfoGet(authcode, subphone);
	}

	@Override
	protected void onPostExecute(RespSubphoneInfo result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
