/*
 * Logging helpers gated by the mutable isPrint flag. log writes an Android info entry tagged with
 * the class's full name; print writes to standard output.
 */
package com.dorvonor.iss_push.util;

import android.util.Log;

public class LogUtil {
	
	public static boolean isPrint = true;
	 /** 
     * Send an info log message. 
     *  
     * @param msg 
     *            The message you would like logged. 
     */  
    public static void log(Class<?> cls,String msg) {  
        if (isPrint) {
        	Log.i(cls.getName(),msg);
        }
    }  
	
	public static void print(String msgString) {
		if (isPrint)
			System.out.println(msgString);
	}
}
