/*
 * Holds one process-wide Global reference, a single Listener slot and a bitmap loader. Creating a
 * Global stores the Application and makes that object the one instance() returns. initListener
 * fills the listener slot, and each static fire method forwards one event to it, doing nothing
 * while no listener is set.
 */
package com.dorvonor.numberportable.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.InputStream;

public class Global {
	public final static String VERSION_SDK = Build.VERSION.SDK;
	/**
	 * Set by the constructor, so instance() returns null before any Global is built and returns
	 * the newest one after that.
	 */
	private static Global gInstance;
	private final Application application;
	/**
	 * Holds only one listener at a time; initListener replaces any earlier one, and passing null
	 * silences every fire method.
	 */
	private static Listener listener;

	/**
	 * 获得Global实例
	 *
	 * @return
	 */
	public static Global instance() {
		return gInstance;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * 构造方法
	 *
	 * @param application
	 */
	public Global(Application application) {
		this.application = application;
		gInstance = this;
	}

	public static void initListener(Listener listener) {
		Global.listener = listener;
	}

	/**
	 * 通知监听器：副号修改监听
	 *
	 * @param isUpdateViceSuccess
	 */
	public static void fireUpdateVice(int isUpdateViceSuccess) {
		if (listener != null) listener.showUpdateViceResult(isUpdateViceSuccess);
	}

	/**
	 * 通知监听器：号码管理列表监听
	 */
	public static void fireUpdateNumberManagerList() {
		if (listener != null) listener.updateNumberManagerList();
	}

	/**
	 * 通知监听器：列表监听
	 */
	public static void fireUpdateNumberList() {
		if (listener != null) listener.updateNumberList();
	}

	/**
	 * 通知监听器：切换副号
	 */
	public static void fireChangeViceNumber(boolean ifChangeToNext) {
		if (listener != null) listener.changeTopViceNumber(ifChangeToNext);
	}

	public static void fireChangeToViceNumberByIndex(int position) {
		if (listener != null) listener.changeToViceNumberByIndex(position);
	}

	/**
	 * 通知监听器：联系人和短信变更
	 */
	public static void fireChangeContactAndMessage() {
		if (listener != null) listener.changeContactAndMessage();
	}

	public static void fireChangeCallList() {
		if (listener != null) listener.updateCallList();
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 *
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores each pixel in two bytes instead of four, which halves memory at the cost
		// of alpha and colour depth.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null when the resource cannot be decoded, so callers must handle a
		// null bitmap.
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
