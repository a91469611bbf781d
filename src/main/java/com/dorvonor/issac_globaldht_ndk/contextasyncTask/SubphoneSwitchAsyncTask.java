package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台副号开关机，在 UI 线程把结果连同 what 交给 irh
 */
public class SubphoneSwitchAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String subphone = null;
	private ESubphoneStatusTag status = null;

	public SubphoneSwitchAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String subphone, ESubphoneStatusTag status) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
		this.status = status;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneSwitch(authcode, subphone, status);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
