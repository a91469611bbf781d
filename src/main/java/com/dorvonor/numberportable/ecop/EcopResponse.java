/*
 * Base callback for gateway requests: subclasses override response, handlerFor404,
 * handlerForTimeOut and DoRequest, and set ctx and handler. request reads the stored main number
 * and passes it straight to DoRequest. When no number is stored, it asks Common.GetPhoneNumber to
 * deliver one to callbackHandler. There, what 0 passes msg.obj to DoRequest and -2 is forwarded to
 * handler.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.Common;

/**
 * ECOP 返回
 * 
 */
public class EcopResponse {

	public Handler handler;
	public boolean isOver = false;

	/** 成功返回 */
	public void response(String content) {

	}

	/** 404或者其他失败的时候 */
	public void handlerFor404(int error) {

	}

	/** 超时 */
	public void handlerForTimeOut() {

	}

	// ///////////////////////父类方法
	protected Context ctx = null;
	protected Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					DoRequest(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -2:
				Message m = new Message();
				// A copy is sent because the incoming Message is still being dispatched, and
				// Android refuses to enqueue a Message that is already in use.
				m.copyFrom(msg);
				handler.sendMessage(m);
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * 请求接口；本地没有主号码时先获取手机号码
	 * @param handler 返回接口
	 */
	public void request(Handler handler) throws Exception{
		this.isOver = false;
		String masternumber = SettingUtil.getMainNumber(ctx);
		
		if(masternumber==null||masternumber.equals("")){
			Common.GetPhoneNumber(ctx, callbackHandler); // 走获得手机号码的接口方法，回调DoRequest
		}else{
			DoRequest(masternumber);
		}
	}
	
	protected void DoRequest(String masternumber) throws Exception{
		
	}
}
