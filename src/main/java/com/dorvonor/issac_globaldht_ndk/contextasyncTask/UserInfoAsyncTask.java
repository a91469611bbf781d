package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.RespUserInfo;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台获取用户信息及其副号，在 UI 线程把结果连同 what 交给 irh
 */
public class UserInfoAsyncTask extends AsyncTask<Void, Void, RespUserInfo>{
	private int what = 0;
	
	private IResultHandler<RespUserInfo> irh = null;
	
	private String authcode = null;

	public UserInfoAsyncTask(int what, IResultHandler<RespUserInfo> irh, String authcode) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
	}

	@Override
	protected RespUserInfo doInBackground(Void... params) {
		return GlobalDHTSDK.userInfo(authcode);
	}

	@Override
	protected void onPostExecute(RespUserInfo result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
