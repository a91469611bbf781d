package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类名：PreferencesUtil.java
 * 
 * 描述：SharedPreferences 分享存储类
 * 
 */
public class PreferencesUtil
{

    private String fileName = "numberportable";

    /**
     * Static, so the first context to construct this class fixes the preferences for the whole
     * process; later instances reuse it.
     */
    private static SharedPreferences sp;

    /** 首次进入main页面 **/
    public static final String FIRST_IN_MAIN = "first_in_main";

    /** 首次单击主页面联系列表 **/
    public static final String FIRST_CLICK_CONTACT = "first_click_contact";
    /** 首次发消息 **/
    public static final String FIRST_SEND_MSG = "first_send_msg";
    
    /** 首次拨打电话 **/
    public static final String FIRST_SELECT_CALL = "first_select_call";


    public PreferencesUtil(Context context)
    {
        if (sp == null)
        {
            // Mode 0 is Context.MODE_PRIVATE.
            sp = context.getSharedPreferences(fileName, 0);
        }
    }

    public boolean save(String key, String value)
    {
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, value).commit();
    }
    public String get(String key)
    {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

}
