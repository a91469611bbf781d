package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cmcc.mncm.MNCMClient;
import com.dorvonor.numberportable.bean.ViceNumberInfo;

import java.util.ArrayList;

/**
 * 通过伴侣客户端把一个副号开机或关机。结果发给 handler：what 为 1 成功（obj 为改后的副号）、
 * -1 失败、-2 服务端没有这个副号、-3 实体副号手机在网不能开机、4 需要短信验证码
 * （失败时 obj 为原来的副号）；arg2 为副号在列表中的位置。
 */
public class ViceOpenThread extends Thread {

	private static final int ON_OFF_SUCCEED = 1;
	private static final int ON_OFF_FAILED = -1;
	private static final int NUMBER_EXCEPTION = -2;
	private static final int ENTITY_NUMBER = -3;
	private static final int INPUT_SMSCODE = 4;

	private ArrayList<ViceNumberInfo> list;
	private int index;
	private Handler handler;
	private Activity activity;

	public ViceOpenThread(ArrayList<ViceNumberInfo> list, int index, Handler handler, Activity activity) {
		this.list = list;
		this.index = index;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void run() {
		ViceNumberInfo vice = list.get(index);
		Object result = vice;
		int what;
		try {
			MNCMClient client = new MNCMClient(activity);
			int login = client.perform_LOGIN_byIMSI();
			if (login == -30) {
				what = INPUT_SMSCODE;
			} else if (login <= 0) {
				what = ON_OFF_FAILED;
			} else {
				ViceNumberInfo server = null;
				for (ViceNumberInfo v : client.perform_READDATA_forCheck()) {
					if (v.Number != null && v.Number.equals(vice.Number)) {
						server = v;
					}
				}
				boolean open = !vice.Status;
				if (server == null) {
					what = NUMBER_EXCEPTION;
				} else if (open && server.VLRChanged != 0) {
					what = ENTITY_NUMBER;
				} else if (client.perform_TASK_MSISDN_CHANGE(open, server.ProfileID, vice.NickName, vice.Number) > 0) {
					ViceNumberInfo changed = vice.getCopy();
					changed.Status = open;
					result = changed;
					what = ON_OFF_SUCCEED;
				} else {
					what = ON_OFF_FAILED;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			what = ON_OFF_FAILED;
		}
		Message msg = handler.obtainMessage(what, result);
		msg.arg2 = index;
		handler.sendMessage(msg);
	}
}
