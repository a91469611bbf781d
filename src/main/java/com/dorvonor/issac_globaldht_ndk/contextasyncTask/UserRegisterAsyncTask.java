package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台用动态密码注册，在 UI 线程把结果连同 what 交给 irh
 */
public class UserRegisterAsyncTask extends AsyncTask<Void, Void, RespRegister>{
	private int what = 0;
	
	private IResultHandler<RespRegister> irh = null;
	
	private String number = null;
	private String dyna_pwd = null;
	private String imsi = null;
	private String imei = null;
	private String channel_code = null;

	public UserRegisterAsyncTask(int what, IResultHandler<RespRegister> irh, String number, String dyna_pwd, String imsi, String imei, String channel_code) {
		super();
		this.what = what;
		this.irh = irh;
		this.number = number;
		this.dyna_pwd = dyna_pwd;
		this.imsi = imsi;
		this.imei = imei;
		this.channel_code = channel_code;
	}

	@Override
	protected RespRegister doInBackground(Void... params) {
		return GlobalDHTSDK.userRegister(number, dyna_pwd, imsi, imei, channel_code);
	}

	@Override
	protected void onPostExecute(RespRegister result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
