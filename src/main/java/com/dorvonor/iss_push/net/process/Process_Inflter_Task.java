/*
 * Tracks which task ids have been seen, keeping a JSON object in shared preferences that maps each
 * task id to the millisecond time it was first seen; entries are only added here.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Process_Inflter_Task {

	private Context context;

	public Process_Inflter_Task(Context context) {
		this.context = context;
	}

	/**
	 * 判断任务是否已接收，true:已接收（taskid为空时也返回true），false 未接收
	 * 
	 */
	public boolean TaskIsPushed(String taskid) {
		if (taskid == null || "".equals(taskid)) {
			return true;
		}
		PushSharedPreferencesUtil sUtil = new PushSharedPreferencesUtil(context);
		String pushHistory = sUtil.getValue("sp_task_history");
		// 开始没有历史，创建
		if (pushHistory == null || "".equals(pushHistory)) {
			// First sighting on an empty history: t1 is saved as {"t1":"<now>"} and false is
			// returned; a second call for t1 then returns true.
			JSONObject jsHistory = new JSONObject();
			try {
				jsHistory.put(taskid, String.valueOf(System.currentTimeMillis()));
				sUtil.setValue("sp_task_history", jsHistory.toString());
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 历史已有taskid,返回true
			try {
				JSONObject jsHistory = new JSONObject(pushHistory);
				if (jsHistory.has(taskid)) {
					return true;
				} else {
					jsHistory.put(taskid, String.valueOf(System.currentTimeMillis()));
					sUtil.setValue("sp_task_history", jsHistory.toString());
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only when JSON handling throws, so a corrupt history reports the task as new
		// without recording it.
		return false;
	}

}
