package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

import android.os.AsyncTask;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;

/**
 * 后台副号定时开关机，在 UI 线程把结果连同 what 交给 irh
 */
public class SubphoneTimingAsyncTask extends AsyncTask<Void, Void, RespResult>{
	private int what = 0;
	
	private IResultHandler<RespResult> irh = null;
	
	private String authcode = null;
	private String subphone = null;
	private ESubphoneStatusTag status = null;
	private String ontime = null;
	private String offtime = null;
	private String date = null;

	public SubphoneTimingAsyncTask(int what, IResultHandler<RespResult> irh, String authcode, String subphone, ESubphoneStatusTag status, String ontime, String offtime, String date) {
		super();
		this.what = what;
		this.irh = irh;
		this.authcode = authcode;
		this.subphone = subphone;
		this.status = status;
		this.ontime = ontime;
		this.offtime = offtime;
		this.date = date;
	}

	@Override
	protected RespResult doInBackground(Void... params) {
		return GlobalDHTSDK.subphoneTiming(authcode, subphone, status, ontime, offtime, date);
	}

	@Override
	protected void onPostExecute(RespResult result) {
		this.irh.result(what, result);
		super.onPostExecute(result);
	}

}
