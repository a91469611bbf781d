/*
 * Builds a new SimpleDateFormat on each call from the mutable pattern, so each caller gets its own
 * instance.
 */
package com.dorvonor.iss_push.util;

import java.text.SimpleDateFormat;

public class DateUtil { 
	
    public static String format = "yyyy-MM-dd HH:mm:ss"; 
    public static SimpleDateFormat getSimpleDateFormat() { 
        SimpleDateFormat sdf = new SimpleDateFormat(format); 
        return sdf; 
    } 
}
