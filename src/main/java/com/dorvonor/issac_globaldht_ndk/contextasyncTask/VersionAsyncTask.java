package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespVersion;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台版本检测，在 UI 线程把结果连同 what 交给 irh
 */
public class VersionAsyncTask extends AsyncTask<Void, Void, RespVersion>{
	private int what = 0;
	
	private IResultHandler<RespVersion> irh = null;
	
	private String version = null;
	private String os = null;
	private String phonenumber = null;
	private String imei = null;
	private String type = null;
	private String reso = null;

	public VersionAsyncTask(int what, IResultHandler<RespVersion> irh, String version, String os, String phonenumber, String imei, String type, String reso) {
		super();
		this.what = what;
		this.irh = irh;
		this.version = version;
		this.os = os;
		this.phonenumber = phonenumber;
		this.imei = imei;
		this.type = type;
		this.reso = reso;
	}

	@Override
	protected RespVersion doInBackground(Void... params) {
		return GlobalDHTSDK.version(version, os, phonenumber, imei, type, reso);
	}

	@Override
	protected void onPostExecute(RespVersion result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
