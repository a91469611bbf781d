/*
 * Registers a user automatically over HTTPS in the background and delivers the parsed registration
 * reply, with the request code what, to the handler.
 */
package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

public class UserAutoRegisterAsyncTask extends AsyncTask<Void, Void, RespRegister>{
	private int what = 0;
	
	private IResultHandler<RespRegister> irh = null;
	
	private String number = null;
	private String imsi = null;
	private String imei = null;
	private String channel_code = null;

	public UserAutoRegisterAsyncTask(int what,
			IResultHandler<RespRegister> irh, String number, String imsi,
			String imei, String channel_code) {
		super();
		this.what = what;
		this.irh = irh;
		this.number = number;
		this.imsi = imsi;
		this.imei = imei;
		this.channel_code = channel_code;
	}

	@Override
	protected RespRegister doInBackground(Void... params) {
		// These arguments go straight into a JSON body built by the SDK; a null one becomes the
		// text "null" there.
		return GlobalDHTSDK.userAutoRegister(number, imsi, imei, channel_code);
	}

	@Override
	protected void onPostExecute(RespRegister result) {
		// Called on the UI thread after doInBackground returns.
		irh.result(what, result);
		super.onPostExecute(result);
	}
}
