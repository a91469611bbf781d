/*
 * Reports whether a service with exactly the given class name is among the services that
 * ActivityManager lists as running.
 */
package com.dorvonor.numberportable.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Tools {

	public static boolean isServiceRunning(Context ctx, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.
				    getRunningServices(Integer.MAX_VALUE);
		// A null or empty running list gives false; otherwise the scan stops at the first exact
		// class-name match.
		if(!(serviceList != null && serviceList.size() > 0)) {   
		    return false;
		}
		for(int i = 0; i < serviceList.size(); i++) {   
			if(className.equals(serviceList.get(i).service.getClassName()) == true) {    
		        isRunning = true;
		        break;
		    }
		}
		return isRunning;
	}
	
}
