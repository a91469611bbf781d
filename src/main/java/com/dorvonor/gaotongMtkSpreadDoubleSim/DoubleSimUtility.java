/*
 * Probes three dual-SIM telephony interfaces by reflection and packs each result into a
 * GaotongMtkSpreadDoubleInfo. Each result holds per-slot IMSI and IMEI, a default IMSI when only
 * one slot has one, the chipset kind, and whether the probe succeeded. Each init method builds a
 * fresh object and turns any lookup or invocation exception into isDoubleSim false instead of
 * throwing. doubleSimInfo runs all three probes and returns the first success in a fixed priority
 * order, or null.
 */
package com.dorvonor.gaotongMtkSpreadDoubleSim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DoubleSimUtility {
    /**
     * 初始化MTK联发科双卡机器
     */
    public static GaotongMtkSpreadDoubleInfo initMtkDoubleSim(Context mContext) {
        GaotongMtkSpreadDoubleInfo double_sim = new GaotongMtkSpreadDoubleInfo();
        double_sim.cpuType = ECpuType.Mtk;
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Slot ids come from the GEMINI_SIM_1 and GEMINI_SIM_2 constants of the internal Phone
            // class; a missing class or field throws, and the probe ends with isDoubleSim false.
            Class cx = Class.forName("com.android.internal.telephony.Phone");
            Field fields1 = cx.getField("GEMINI_SIM_1");
            fields1.setAccessible(true);
            double_sim.simId_1 = (Integer) fields1.get(null);

            Field fields2 = cx.getField("GEMINI_SIM_2");
            fields2.setAccessible(true);
            double_sim.simId_2 = (Integer) fields2.get(null);

            // getSubscriberIdGemini and getDeviceIdGemini are hidden per-slot TelephonyManager
            // methods, looked up by name with one int slot parameter.
            Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);

            double_sim.imsi_1 = (String) m.invoke(tm, double_sim.simId_1);
            double_sim.imsi_2 = (String) m.invoke(tm, double_sim.simId_2);
            Method m1 = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            double_sim.imei_1 = (String) m1.invoke(tm, double_sim.simId_1);
            double_sim.imei_2 = (String) m1.invoke(tm, double_sim.simId_2);

            // defaultImsi is set only when exactly one slot has a non-empty IMSI: an empty imsi_1
            // with a non-empty imsi_2 picks imsi_2, and the reverse picks imsi_1. When both or
            // neither are present, it is not assigned here.
            if (TextUtils.isEmpty(double_sim.imsi_1) && !TextUtils.isEmpty(double_sim.imsi_2)) {
                double_sim.defaultImsi = double_sim.imsi_2;
            }
            if (TextUtils.isEmpty(double_sim.imsi_2) && !TextUtils.isEmpty(double_sim.imsi_1)) {
                double_sim.defaultImsi = double_sim.imsi_1;
            }

            // For MTK, success means only that no exception occurred; the IMSI values are not
            // checked.
            double_sim.isDoubleSim = true;
        } catch (Exception e) {
            e.printStackTrace();
            double_sim.isDoubleSim = false;
        }
        return double_sim;
    }

    /**
     * 初始化高通双卡机器。 注意,有些MTK联发科芯片也使用高通的该API， 所以必须先调用initMtkDoubleSim方法，再调用此方法
     * 否则获取不到mtk双卡，高通双卡信息。
     */
    public static GaotongMtkSpreadDoubleInfo initQualcommDoubleSim(Context mContext) {
        GaotongMtkSpreadDoubleInfo double_sim = new GaotongMtkSpreadDoubleInfo();
        double_sim.cpuType = ECpuType.Gaotong;

        // Qualcomm slots are indexed 0 and 1 directly instead of being read from constants.
        double_sim.simId_1 = 0;
        double_sim.simId_2 = 1;
        try {
            Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
            // The multi-SIM manager is fetched by the service name phone_msim and driven through
            // MSimTelephonyManager's getDeviceId and getSubscriberId by reflection.
            Object obj = mContext.getSystemService("phone_msim");
            Method md = cx.getMethod("getDeviceId", int.class);
            Method ms = cx.getMethod("getSubscriberId", int.class);
            double_sim.imei_1 = (String) md.invoke(obj, double_sim.simId_1);
            double_sim.imei_2 = (String) md.invoke(obj, double_sim.simId_2);

            double_sim.imsi_1 = (String) ms.invoke(obj, double_sim.simId_1);
            double_sim.imsi_2 = (String) ms.invoke(obj, double_sim.simId_2);

            if (TextUtils.isEmpty(double_sim.imsi_1) && !TextUtils.isEmpty(double_sim.imsi_2)) {
                double_sim.defaultImsi = double_sim.imsi_2;
            }
            if (TextUtils.isEmpty(double_sim.imsi_2) && !TextUtils.isEmpty(double_sim.imsi_1)) {
                double_sim.defaultImsi = double_sim.imsi_1;
            }

            // Unlike the other probes, success here also needs both IMEIs to be non-null: a
            // non-null imei_1 with a null imei_2, or two nulls, gives isDoubleSim false.
            if (((double_sim.imei_1 == null) && (double_sim.imei_2 != null))
                    || ((double_sim.imei_1 != null) && (double_sim.imei_2 == null))
                    || ((double_sim.imei_1 == null) && (double_sim.imei_2 == null))) {
                double_sim.isDoubleSim = false;
            } else {
                double_sim.isDoubleSim = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            double_sim.isDoubleSim = false;
        }

        return double_sim;
    }

    /**
     * 初始化展锐双卡机器
     */
    public static GaotongMtkSpreadDoubleInfo initSpreadDoubleSim(Context mContext) {
        GaotongMtkSpreadDoubleInfo double_sim = new GaotongMtkSpreadDoubleInfo();
        double_sim.cpuType = ECpuType.Spread;

        try {
            Class c = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method method = c.getMethod("getServiceName", new Class[] {
                    String.class, int.class
            });
            // getServiceName with index 1 yields the service name used for the second slot's
            // TelephonyManager; the default telephony service supplies imsi_1 and imei_1.
            String spreadTmService = (String) method.invoke(c, Context.TELEPHONY_SERVICE, 1);

            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            double_sim.imsi_1 = tm.getSubscriberId();
            double_sim.imei_1 = tm.getDeviceId();

            // If that name maps to no service, getSystemService gives null, the calls below throw,
            // and the probe reports isDoubleSim false.
            TelephonyManager tm_spread = (TelephonyManager) mContext
                    .getSystemService(spreadTmService);
            double_sim.imsi_2 = tm_spread.getSubscriberId();
            double_sim.imei_2 = tm_spread.getDeviceId();

            if (TextUtils.isEmpty(double_sim.imsi_1) && !TextUtils.isEmpty(double_sim.imsi_2)) {
                double_sim.defaultImsi = double_sim.imsi_2;
            }
            if (TextUtils.isEmpty(double_sim.imsi_2) && !TextUtils.isEmpty(double_sim.imsi_1)) {
                double_sim.defaultImsi = double_sim.imsi_1;
            }

            double_sim.isDoubleSim = true;
        } catch (Exception e) {
            e.printStackTrace();
            double_sim.isDoubleSim = false;
        }

        return double_sim;
    }
    
    /**
     * All three probes run on every call, with MTK before Qualcomm as the Javadoc above requires.
     * Priority is Qualcomm, then MTK, then Spread, so a device where both the MTK and Qualcomm
     * probes succeed gets the Qualcomm result. Returns null when none succeeded.
     */
    public static GaotongMtkSpreadDoubleInfo doubleSimInfo(Context c) {
        GaotongMtkSpreadDoubleInfo double_mtk=initMtkDoubleSim(c);
        GaotongMtkSpreadDoubleInfo double_spread=initSpreadDoubleSim(c);
        GaotongMtkSpreadDoubleInfo double_gaotong=initQualcommDoubleSim(c);
        boolean isGaotongCpu = double_gaotong.isDoubleSim;
        boolean isMtkCpu = double_mtk.isDoubleSim;
        boolean isSpreadCpu =double_spread.isDoubleSim;
        GaotongMtkSpreadDoubleInfo double_info = null;

        if (isGaotongCpu == true) {
            double_info = double_gaotong;
        } else if (isMtkCpu == true) {
            double_info = double_mtk;
        } else if (isSpreadCpu == true) {
            double_info = double_spread;
        }
        return double_info;
    }

}
