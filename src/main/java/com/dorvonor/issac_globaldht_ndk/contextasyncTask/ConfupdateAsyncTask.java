package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespConfUpdate;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台配置更新，在 UI 线程把结果连同 what 交给 irh
 */
public class ConfupdateAsyncTask extends AsyncTask<Void, Void, RespConfUpdate>{
	private int what = 0;
	
	private IResultHandler<RespConfUpdate> irh = null;
	
	private String dataver = null;

	public ConfupdateAsyncTask(int what, IResultHandler<RespConfUpdate> irh, String dataver) {
		super();
		this.what = what;
		this.irh = irh;
		this.dataver = dataver;
	}

	@Override
	protected RespConfUpdate doInBackground(Void... params) {
		return GlobalDHTSDK.confupdate(dataver);
	}

	@Override
	protected void onPostExecute(RespConfUpdate result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
