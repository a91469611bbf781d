package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台用验证码确认副号，在 UI 线程把结果连同 what 交给 irh
 */
public class SubphoneConfirAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String subphone = null;
	private String dynacode = null;

	public SubphoneConfirAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String subphone, String dynacode) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
		this.dynacode = dynacode;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneConfir(authcode, subphone, dynacode);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
