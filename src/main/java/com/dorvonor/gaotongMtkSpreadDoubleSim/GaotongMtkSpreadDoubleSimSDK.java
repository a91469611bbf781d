/*
 * Caches the first non-null result of DoubleSimUtility.doubleSimInfo in a static field shared by
 * all three methods, so after one success no further probing happens in the process. A null result
 * is not cached, so each later call probes again.
 */
package com.dorvonor.gaotongMtkSpreadDoubleSim;

import android.content.Context;

public class GaotongMtkSpreadDoubleSimSDK {
    private static GaotongMtkSpreadDoubleInfo doubleInfo;

    public static boolean isDoubleSim(Context c) {
        if (doubleInfo == null) {
            doubleInfo = DoubleSimUtility.doubleSimInfo(c);
        }

        return (doubleInfo == null) ? false : true;
    }
    
    public static String getSim1_IMSI(Context c) {
        if (doubleInfo == null) {
            doubleInfo = DoubleSimUtility.doubleSimInfo(c);
        }

        // Returns an empty string when no probe succeeded; otherwise it returns the stored slot
        // value, which may itself be null or empty.
        return (doubleInfo == null) ? "" : doubleInfo.imsi_1;
    }

    public static String getSim2_IMSI(Context c) {
        if (doubleInfo == null) {
            doubleInfo = DoubleSimUtility.doubleSimInfo(c);
        }

        return (doubleInfo == null) ? "" : doubleInfo.imsi_2;
    }

}
