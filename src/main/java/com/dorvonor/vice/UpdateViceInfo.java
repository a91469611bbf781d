package com.dorvonor.vice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorvonor.issac_globaldht_ndk.bean.RespUserInfo;
import com.dorvonor.issac_globaldht_ndk.bean.SubphoneList;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;

/**
 * 从应用服务器（GlobalDHTSDK.userInfo）取得用户的副号列表，写入本地副号表 viceinfo。
 * 结果码记入 AndroidApplication，并发给 handler（what）：
 * 0 失败，1 副号有变化，2 网络不通，3 没有变化，4 没有副号，7 未登录（没有主号），8 鉴权码无效。
 * 同步成功（1、3、4）时发出广播 ACTION_UPDATE_VICE。
 * 同一时间只有一个任务在跑：isFinish 为 false 时 getInstance 返回正在跑的那个。
 * 任务在自己的线程中运行，不排在 AsyncTask 的串行队列里（主界面的 ShowToastTask 在那里等它的结果），
 * 结果回到主线程处理。
 */
public class UpdateViceInfo implements Runnable {

	public static final String ACTION_UPDATE_VICE = "ACTION_UPDATE_VICE";

	public static boolean isFinish = true;

	private static UpdateViceInfo task;

	private Context context;
	private Handler handler;

	private UpdateViceInfo() {
	}

	/**
	 * context 与 handler 每次调用都换成新的，正在跑的任务把结果交给最后一个 handler
	 */
	public static synchronized UpdateViceInfo getInstance(Context context, Handler handler) {
		if (task == null || isFinish) {
			task = new UpdateViceInfo();
		}
		task.context = context.getApplicationContext();
		task.handler = handler;
		return task;
	}

	/** 开始同步（在主线程调用） */
	public void execute() {
		isFinish = false;
		AndroidApplication app = (AndroidApplication) context;
		app.setUpdateViceFinish(false);
		app.setIsUpdateViceSuccess(0);
		new Thread(this, "UpdateViceInfo").start();
	}

	@Override
	public void run() {
		int code;
		try {
			code = sync();
		} catch (RuntimeException e) {
			Debug.e(e);
			code = 0;
		}
		final int result = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				finish(result);
			}
		});
	}

	private int sync() {
		if (!NetUtil.checkNetStatus(context)) {
			return 2;
		}
		String mainNumber = SettingUtil.getMainNumber(context);
		if (mainNumber == null || mainNumber.equals("")) {
			return 7;
		}
		String authCode = SettingUtil.getAuthCode(context);
		if (authCode == null || authCode.equals("")) {
			return 8;
		}
		RespUserInfo resp;
		try {
			resp = GlobalDHTSDK.userInfo(authCode);
		} catch (Exception e) {
			Debug.e(e);
			return 2;
		}
		if (resp == null || resp.result == null) {
			return 2;
		}
		if ("9003".equals(resp.result.id) || "9004".equals(resp.result.id)) {
			return 8;
		}
		if (!"0000".equals(resp.result.id)) {
			return 0;
		}
		ArrayList<ViceNumberInfo> local = ViceNumberProvider.getViceNumbers(context, 1);
		ArrayList<ViceNumberInfo> remote = new ArrayList<ViceNumberInfo>();
		if (resp.subPhoneList != null) {
			for (SubphoneList sub : resp.subPhoneList) {
				ViceNumberInfo info = new ViceNumberInfo();
				info.CallingID = String.valueOf(remote.size() + 1);
				info.CallingPfx = "12583" + info.CallingID;
				info.Number = sub.subphone;
				info.NickName = "副号" + info.CallingID;
				info.Status = true;
				// 保留本地已有的名称
				for (ViceNumberInfo old : local) {
					if (old.Number.equals(sub.subphone) || sub.subphone.endsWith(old.Number)) {
						info.NickName = old.NickName;
					}
				}
				remote.add(info);
			}
		}
		boolean changed = remote.size() != local.size();
		for (int i = 0; !changed && i < remote.size(); i++) {
			ViceNumberInfo r = remote.get(i);
			ViceNumberInfo l = local.get(i);
			changed = !r.CallingID.equals(l.CallingID) || !r.Number.endsWith(l.Number);
		}
		ViceNumberProvider.updateViceNumbers(context, remote);
		if (remote.size() == 0) {
			return 4;
		}
		return changed ? 1 : 3;
	}

	private void finish(int result) {
		AndroidApplication app = (AndroidApplication) context;
		app.setIsUpdateViceSuccess(result);
		app.setUpdateViceFinish(true);
		isFinish = true;
		if (result == 1 || result == 3 || result == 4) {
			context.sendBroadcast(new Intent(ACTION_UPDATE_VICE));
		}
		if (handler != null) {
			handler.sendEmptyMessage(result);
		}
	}
}
