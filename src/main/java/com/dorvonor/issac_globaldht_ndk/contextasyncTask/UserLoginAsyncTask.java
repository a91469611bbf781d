/*
 * Logs a user in with an authcode and an app version on a worker thread, then passes the unwrapped
 * result to the handler on the UI thread.
 */
package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

public class UserLoginAsyncTask extends AsyncTask<Void, Void, RespResult> {
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String version = null;
	
	
	public UserLoginAsyncTask(int what, IResultHandler<RespResult> irh,
			String authcode, String version) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.version = version;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.userLogin(authcode, version);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		// what is echoed back unchanged so the handler can match this reply to its request; result
		// may be null.
		irh.result(what, result);
		super.onPostExecute(result);
	}
}
