/*
 * Applies for a virtual subphone on a worker thread and passes the outcome, with the request code
 * what, to the handler on the UI thread.
 */
package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

public class SubphoneVirApplyAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String subphone = null;
	
	public SubphoneVirApplyAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String subphone) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneVirApply(authcode, subphone);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		// The result is null when the SDK parsed no wrapper, so the handler must accept null.
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
