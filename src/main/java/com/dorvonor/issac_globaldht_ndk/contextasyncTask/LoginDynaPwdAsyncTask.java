package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台获取登录动态密码，在 UI 线程把结果连同 what 交给 irh
 */
public class LoginDynaPwdAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String number = null;

	public LoginDynaPwdAsyncTask(int what, IResultHandler<RespResult> irh, String number) {
		super();
		this.what = what;
		this.irh = irh;
		this.number = number;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.loginDynaPwd(number);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
