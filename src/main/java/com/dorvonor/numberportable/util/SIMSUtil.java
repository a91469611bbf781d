package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class SIMSUtil {

    public static boolean isSimReady(Context ctx) {
        return true;
    }

    /**
     * 根据 TelephonyManager获取 IMSI
     */

    public static String getIMSI(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Needs the phone-state permission, and may return null when no SIM is available.
        return phoneMgr.getSubscriberId();

    }

    public static void saveIMSI(Context ctx, String imsi) {
        // Stored in the private "data" file, separate from the file PreferencesUtil uses.
        SharedPreferences.Editor sharedata = ctx.getSharedPreferences("data", 0).edit();
        sharedata.putString("imsi", imsi);
        sharedata.commit();
    }

    public static String getSavedIMSI(Context ctx) {
        SharedPreferences sharedata = ctx.getSharedPreferences("data", 0);
        // Empty string when no IMSI has been saved yet.
        String data = sharedata.getString("imsi", "");
        return data;
    }

    public static String getIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
