/*
 * Fetches the subphone pool off the UI thread and hands the parsed response, tagged with the
 * caller's request code what, to a caller-supplied handler.
 */
package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespSubphonePool;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

public class SubphonePoolAsyncTask extends AsyncTask<Void, Void, RespSubphonePool>{
	private int what = 0;
	
	private IResultHandler<RespSubphonePool> irh = null;
	
	private String authcode = null;
	
	public SubphonePoolAsyncTask(int what, IResultHandler<RespSubphonePool> irh, String authcode) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
	}

	@Override
	protected RespSubphonePool doInBackground(Void... params) {
		// Always asks for type "0"; this runs on a worker thread, so it must not touch any views.
		return GlobalDHTSDK.subphonePool(authcode, "0");
	}

	@Override
	protected void onPostExecute(RespSubphonePool result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
