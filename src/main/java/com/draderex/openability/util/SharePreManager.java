/*
 * Keeps per-feature click counters and day stamps in the private preferences file "config".
 * putValue adds one to an int counter. The get*Click methods turn each counter above zero into a
 * map holding a type code and the count. The update* methods store today's date as yyyyMMdd and
 * remove that group's counters. isNeedUpdate checks whether a stamp already holds today's date.
 * One process-wide instance serves every caller.
 */
package com.draderex.openability.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draderex.openability.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SharePreManager {
	
	/**
	 * This instance is created with the first Context passed in, and later contexts are ignored.
	 */
	private static SharePreManager mPreManager;
	public static String KV_KEY = "KV_KEY";
	public static String AD_KEY = "AD_KEY";
	public static String KV_LAST_TIME_KEY = "KV_LAST_TIME_KEY";
	
	public static String GP_KEY = "GP_KEY";
	public static String GPSFLOW_KEY = "GPSFLOW_KEY";
	public static String GPPACKAGE_KEY = "GPPACKAGE_KEY";
	public static String GBASEINFO_KEY = "GBASEINFO_KEY";
	public static String GBALANCE_KEY = "GBALANCE_KEY";
	public static String YZNL_LAST_TIME_KEY = "YZNL_LAST_TIME_KEY";
	
	public static String SMSFILTER_KEY = "SMSFILTER_KEY";
	public static String SMSFILTER_LAST_TIME_KEY = "SMSFILTER_LAST_TIME_KEY";
	
	private SharedPreferences mPref;
	private String FILE_NAME = "config";
	
	/**
	 * Each code is written as the "type" value in the maps built by addItem, one code per counter
	 * key.
	 */
	private String TYPE_KV = "1";
	private String TYPE_GP = "2";
	private String TYPE_GPSFLOW = "3";
	private String TYPE_GPPACKAGE = "4";
	private String TYPE_GBASEINFO = "5";
	private String TYPE_GBALANCE = "6";
	private String TYPE_SMSFILTER = "7";
	private String TYPE_AD = "8";
	
	/**
	 * Stamps are whole days, so two checks on the same calendar day produce equal strings.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	private SharePreManager (Context ctx) {
		mPref = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SharePreManager getInstance(Context ctx) {
		if (mPreManager == null) {
			mPreManager = new SharePreManager(ctx);
		}
		return mPreManager;
	}
	
	public void putKvValue() {
		putValue(KV_KEY);
	}
	
	public void increaseValue(String key) {
		putValue(key);
	}
	
	public void putSmsFilterValue() {
		putValue(SMSFILTER_KEY);
	}
	
	public boolean isKvNeedUpdate() {
		boolean isNeedUpdate = isNeedUpdate(KV_LAST_TIME_KEY);
		Logger.d("isKvNeedUpdate" + isNeedUpdate);
		return isNeedUpdate;
	}
	
	public boolean isYznlNeedUpdate() {
		boolean isNeedUpdate = isNeedUpdate(YZNL_LAST_TIME_KEY);
		Logger.d("isYznlNeedUpdate" + isNeedUpdate);
		return isNeedUpdate;
	}
	
	public boolean isSmsFilterNeedUpdate() {
		boolean isNeedUpdate = isNeedUpdate(SMSFILTER_LAST_TIME_KEY);
		Logger.d("isSmsFilterNeedUpdate" + isNeedUpdate);
		return isNeedUpdate;
	}
	
	/**
	 * Gives up to five entries in a fixed order, leaving out any counter that is 0 or absent.
	 */
	public List<HashMap<String, String>> getYznlClick() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		addItem(list, GP_KEY, TYPE_GP);
		addItem(list, GPSFLOW_KEY, TYPE_GPSFLOW);
		addItem(list, GPPACKAGE_KEY, TYPE_GPPACKAGE);
		addItem(list, GBASEINFO_KEY, TYPE_GBASEINFO);
		addItem(list, GBALANCE_KEY, TYPE_GBALANCE);
		return list;
	}
	
	public List<HashMap<String, String>> getKvClick() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		addItem(list, KV_KEY, TYPE_KV);
		addItem(list, AD_KEY, TYPE_AD);
		return list;
	}
	
	public List<HashMap<String, String>> getSmsFilterClick() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		addItem(list, SMSFILTER_KEY, TYPE_SMSFILTER);
		return list;
	}
	
	/**
	 * Stamps today and then clears the counters, so they restart from 0 for the next period.
	 */
	public void updateKv() {
		String current = dateFormat.format(new Date());
		putStringKeyValue(KV_LAST_TIME_KEY, current);
		removeKeyValue(KV_KEY);
		removeKeyValue(AD_KEY);
	}
	
	public void updateYznl() {
		String current = dateFormat.format(new Date());
		putStringKeyValue(YZNL_LAST_TIME_KEY, current);
		removeKeyValue(GP_KEY);
		removeKeyValue(GPSFLOW_KEY);
		removeKeyValue(GPPACKAGE_KEY);
		removeKeyValue(GBASEINFO_KEY);
		removeKeyValue(GBALANCE_KEY);
	}
	
	public void updateSmsFilter() {
		String current = dateFormat.format(new Date());
		putStringKeyValue(SMSFILTER_LAST_TIME_KEY, current);
		removeKeyValue(SMSFILTER_KEY);
	}
	
	/**
	 * A missing key gets today's date stored and returns true. So the first call on a fresh
	 * install returns true and a second call the same day returns false. A stamp from an earlier
	 * day returns true but is not changed here. Only the update* methods move it forward.
	 */
	public boolean isNeedUpdate(String key) {
		boolean needUpdate = true ;
		String current = dateFormat.format(new Date());
		if (!isExist(key)) {
			Logger.d("current:" + current);
			putStringKeyValue(key, current);
		} else {
			String time = getStringKeyValue(key, "");
			Logger.d("time:" + time);
			if (time.equals(current)) {
				needUpdate = false;
			}
		}
		return needUpdate;
	}
	
	/**
	 * Example: GP_KEY holding 3 adds {type=2, num=3}. The counter is read twice, and "num" holds
	 * the count as a decimal string.
	 */
	private void addItem(List<HashMap<String, String>> list, String key, String type) {
		if (isUpZero(getIntegerKeyValue(key, 0))) {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("type", type);
			map.put("num", String.valueOf(getIntegerKeyValue(key, 0)));
			list.add(map);
		}
	}
	
	private boolean isUpZero(int value) {
		return value > 0;
	}
	
	private boolean isExist(String key) {
		return mPref.contains(key);
	}
	
	/**
	 * commit writes to storage before it returns, so a read right after sees the change.
	 */
	private void removeKeyValue(String key) {
		mPref.edit().remove(key).commit();
	}
	
	private void putStringKeyValue(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}
	
	private String getStringKeyValue(String key, String def) {
		return mPref.getString(key, def);
	}
	
	private void putIntegerKeyValue(String key, int value) {
		Logger.d("putIntegerKeyValue:" + key + ":" + value);
		mPref.edit().putInt(key, value).commit();
	}
	
	private int getIntegerKeyValue(String key, int def) {
		int value = mPref.getInt(key, def);
		Logger.d("getIntegerKeyValue:" + key + ":" + value);
		return value;
	}
	
	/**
	 * An absent key reads as 0, so the first call stores 1.
	 */
	private void putValue(String key) {
		int value = getIntegerKeyValue(key, 0);
		putIntegerKeyValue(key, value + 1);
	}

}
