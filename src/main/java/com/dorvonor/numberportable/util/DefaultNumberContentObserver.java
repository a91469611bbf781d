/*
 * Keeps GlobalData's vice default number map in step with the FuHao table: the constructor loads
 * it from getNumberDefaultData, and each change notification clears the current map and loads it
 * again.
 */
package com.dorvonor.numberportable.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.dorvonor.numberportable.database.FuHaoDBContentResolver;

public class DefaultNumberContentObserver extends ContentObserver {
	private Context context;
	private FuHaoDBContentResolver fh;

	public DefaultNumberContentObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
		fh = new FuHaoDBContentResolver(context);
		initViceDefaultNumberMap();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// The current map object is emptied before a new one is set.
		GlobalData.getViceDefaultNumberMap().clear();
		initViceDefaultNumberMap();
	}

	/**
	 * 初始化本地默认主付号HashMap
	 */
	public void initViceDefaultNumberMap() {
		GlobalData.setViceDefaultNumberMap(fh.getNumberDefaultData());
	}
}
