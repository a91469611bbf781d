package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.dailog.DialogFactory;

/**
 * 网络状态工具
 */
public class NetUtil {

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统的网络设置界面
	 */
	public static void goToNetSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
	}

	/**
	 * 无网络提示框：去设置 / 取消
	 */
	public static void showNoNetDialog(final Activity activity) {
		final DialogFactory dialog = new DialogFactory();
		dialog.getTwoButtonDialog(activity,
				activity.getString(R.string.net_title),
				activity.getString(R.string.net_content),
				activity.getString(R.string.net_set),
				activity.getString(R.string.net_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissDialog();
						goToNetSetting(activity);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissDialog();
					}
				});
	}
}
