/*
 * Wraps a content provider's authentication, subscriber and secondary-number tables behind calls
 * keyed by the IMSI held in a static field. The usual order is: request an SMS code, submit it,
 * log in by IMSI, then read or change the secondary numbers. Logging in stores the subscriber ID
 * and home number in static fields, and the read and update calls build their selection arguments
 * from those fields. Every call borrows the activity's own intent to hold the table URI, and reads
 * rows through managedQuery.
 */
package com.cmcc.mncm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.citictel.pdev.sharecommon.WSCP;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.SIMSUtil;

import java.util.ArrayList;

/*
 * 描述：实现软终端与服务器的通信认证协议处理及数据处理
 * 功    能：与服务器通信认证协议处理（IMSI注销、短信验证码认证、登陆等）
 * 		   客户端的数据处理（读取、更改、删除数据等）
 */
public class MNCMClient {

    /**
     * Supplies the content resolver, the intent that carries each table URI, and managedQuery for
     * every operation.
     */
    Activity activity;

    //存储IMSI
    public static String m_sIMSI = "";
    //存储主号码
    public static String m_sHomeMSISDN = "";
    //读取CM存储的信息，sSelect
    public String sSelectParm = "=? ";
    //存储登陆时的UserID
    public static int m_nSubID;

    /*
     * 构造函数
     * 参数：Context context——运行环境
     * 返回值：无
     */
    public MNCMClient(Context context) {
        Debug.d("MNCMClient :init ------------------------------------");
        // The cast throws ClassCastException unless the context passed in is an Activity.
        this.activity = (Activity) context;
        // The IMSI is static and shared, so each new client resets it to the saved value. This
        // replaces any IMSI that an overload set on an earlier instance.
        m_sIMSI = SIMSUtil.getSavedIMSI(context);
    }

    /*
     * 功 能：SIM卡注销函数，更改SIM卡时调用
     * 返回值：int类型，表示删除的数据条目
     */
    public int perform_TASK_IMSIDEL() {

        // Deletes the authentication rows for the current m_sIMSI and returns how many rows the
        // provider reports as deleted.
        ContentResolver cr = activity.getContentResolver();	//获取Android系统参数
        //获取用户IMSI号，删除1条,参数
        String sSelect = new String("IMSI" + sSelectParm);
        String[] sSelectionArg = {m_sIMSI};

        Intent intent = this.activity.getIntent();
        // The activity's launching intent is reused only to hold the URI, so its data is
        // overwritten on every call.
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_AUTHENTICATION);

        return cr.delete(intent.getData(), sSelect, sSelectionArg);
    }

    /** 注销给定 IMSI 的认证数据（之后的请求也用这个 IMSI） */
    public int perform_TASK_IMSIDEL(String imsi) {
        // The value stays in the static field, so later calls on any instance also target this
        // IMSI.
        m_sIMSI = imsi;
        return perform_TASK_IMSIDEL();
    }

    /** 为给定 IMSI 申请短信验证码 */
    public long getForPassword(String imsi) {
        // Stores the IMSI first because the no-argument version reads it from the static field.
        m_sIMSI = imsi;
        return getForPassword();
    }

    /** 提交给定 IMSI 收到的短信验证码 */
    public int PasswordForWEB(String imsi, String smsCode) {
        // Same pattern: set the shared IMSI, then delegate.
        m_sIMSI = imsi;
        return PasswordForWEB(smsCode);
    }

    /**
     * 获取密码
     */
    public long getForPassword() {
        ContentValues cv = new ContentValues();
        cv.put("IMSI", m_sIMSI);
        ContentResolver cr = activity.getContentResolver();

        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_AUTHENTICATION);
        // Inserting a row that holds only the IMSI is the request for an SMS code.
        Uri oUri = cr.insert(intent.getData(), cv);
        // The number parsed from the last path segment of the returned URI is passed back;
        // UpdateViceThread.ApplySMSCode compares it against -100000 and -100200.
        return ContentUris.parseId(oUri);

    }

    /**
     * 提交短信验证码，返回验证结果
     */
    public int PasswordForWEB(String SmsCode) {
        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_AUTHENTICATION);
        String[] menuCols = {"HomeMSISDN", "RetVal"};
        String sSelection = new String("IMSI" + sSelectParm + "SMSCode");
        String[] sSelectionArg = {m_sIMSI, SmsCode};

        // Selects the home number and RetVal of the authentication row that matches the IMSI and
        // the submitted code.
        Cursor cursor = this.activity.managedQuery(
                intent.getData(), menuCols, sSelection, sSelectionArg, null);
        // Stays 0 when the cursor is null or empty, and the caller treats any value of 0 or below
        // as failure.
        int nRetVal = 0;

        if (cursor != null) {
            cursor.moveToFirst();

            // If several rows match, the last one decides both the home number and the result.
            while (!cursor.isAfterLast()) {

                // The static home number is overwritten here whatever RetVal turns out to be.
                m_sHomeMSISDN = cursor.getString(cursor.getColumnIndex("HomeMSISDN"));
                nRetVal = cursor.getInt(cursor.getColumnIndex("RetVal"));

                cursor.moveToNext();
            }

            cursor.close();
        }
        return nRetVal;
    }

    /*
     * 功   能：根据保存的IMSI登陆用户
     * 返回值：Integer 类型为用户ID号
     */
    public int perform_LOGIN_byIMSI() {

        // Looks up the subscriber row for the current m_sIMSI.
        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_SUBSCRIBER);

        //获取用户号码
        String[] menuCols = { "SubscriberID",
                "HomeMSISDN", };
        //返回IMSI号码对应的UserID，参数
        String sSelection = new String("IMSI" + sSelectParm);
        String[] sSelectionArg = { m_sIMSI };

        Cursor cursor = this.activity.managedQuery(
                intent.getData(), menuCols, sSelection,
                sSelectionArg, null);

        // Stays 0 when no row matches. A row can also hold a non-positive code, such as -30, which
        // the caller acts on.
        int nSubID = 0;
        String sHomeMSISDN = "";

        Debug.d("--  perform_LOGIN_byIMSI() --start ");
        if (cursor != null) {
            Debug.d("--  perform_LOGIN_byIMSI()  cursor != null  ");
            cursor.moveToFirst();
            // If several rows match, the last row's ID and home number win.
            while (!cursor.isAfterLast()) {
                nSubID = cursor.getInt(cursor
                        .getColumnIndex("SubscriberID"));
                sHomeMSISDN = cursor.getString(cursor.getColumnIndex("HomeMSISDN"));
                cursor.moveToNext();
                Debug.d("--cursor.isAfterLast() == false  nSubID : " + nSubID);
                Debug.d("--cursor.isAfterLast() == false  --- sHomeMSISDN : " + sHomeMSISDN);
            }
            cursor.close();

            // The static login state changes only for a positive ID, so a failed or coded result
            // keeps the previous subscriber's values.
            if (nSubID > 0) {
                m_nSubID = nSubID;
                m_sHomeMSISDN = sHomeMSISDN;
            }
        }
        Debug.d("--  perform_LOGIN_byIMSI() --end ");
        return nSubID;
    }

    /*
     * 功 能：读取服务器端数据
     * 返回值：ArrayList<ViceNumberInfo>类型，服务器获取的副号码数据列表
     */

    public ArrayList<ViceNumberInfo> perform_READDATA_forCheck() {
        // Reads the secondary-number rows that belong to the logged-in subscriber.
        Debug.d("MncmClient _ perform_READDATA   -----------start------------");
        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_MSISDN);

        //获取副号码基本属性状态信息
        String[] menuCols = { "SecMSISDN", "Status",
                "ProfileID", "Nickname" ,"CallingID"
                , "CallingPfx","VLRChanged"};
        //获取主副号码关系
        String sSelection = new String("SubscriberID"
                + sSelectParm + "HomeMSISDN"+ sSelectParm);
        // The arguments come from the static login state, so a successful login must come first;
        // otherwise they are 0 and the home number is empty.
        String[] sSelectionArg = { String.valueOf(m_nSubID),m_sHomeMSISDN};

        Cursor cursor = this.activity.managedQuery(intent.getData(),
                menuCols, sSelection, sSelectionArg, null);
        // An empty list comes back when the cursor is null or holds no rows, never null.
        ArrayList<ViceNumberInfo> list = new ArrayList<>();

        Debug.d(" ----perform_READDATA() --- start  ");
        if (cursor != null) {
            Debug.d(" ----perform_READDATA --- cursor != null  ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Debug.d(" ----perform_READDATA --- cursor.isAfterLast() == false  ");
                // One ViceNumberInfo per row, in cursor order.
                ViceNumberInfo m_sMsisdnInfo = new ViceNumberInfo();
                m_sMsisdnInfo.Number = cursor.getString(cursor.getColumnIndex("SecMSISDN"));
                m_sMsisdnInfo.NickName = cursor
                        .getString(cursor.getColumnIndex("Nickname"));
                m_sMsisdnInfo.ProfileID = cursor.getInt(cursor.getColumnIndex("ProfileID"));
                // Only a stored Status of 1 maps to true.
                m_sMsisdnInfo.Status = cursor.getInt(cursor.getColumnIndex("Status")) == 1;
                m_sMsisdnInfo.CallingID = cursor.getString(cursor.getColumnIndex("CallingID"));
                m_sMsisdnInfo.CallingPfx = cursor.getString(cursor.getColumnIndex("CallingPfx"));
                m_sMsisdnInfo.VLRChanged = cursor.getInt(cursor.getColumnIndex("VLRChanged"));
                Debug.d(" m_sMsisdnInfo.CallingID  :" + m_sMsisdnInfo.CallingID
                        + "m_sMsisdnInfo.Number :" + " " + m_sMsisdnInfo.Number);
                list.add(m_sMsisdnInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        Debug.d("MncmClient _ perform_READDATA   -----------end------------");
        return list;
    }


    /**
     * The same lookup as perform_LOGIN_byIMSI, but it matches the IMSI passed in without storing
     * it in m_sIMSI; a positive result still replaces the static subscriber ID and home number.
     */
    public int perform_LOGIN_byIMSI_ForLogin(String Imsi) {

        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_SUBSCRIBER);

        //获取用户号码
        String[] menuCols = { "SubscriberID",
                "HomeMSISDN", };
        //返回IMSI号码对应的UserID，参数
        String sSelection = new String("IMSI" + sSelectParm);
        String[] sSelectionArg = { Imsi };

        Uri uri = intent.getData();
        Cursor cursor = this.activity.managedQuery(
                uri, menuCols, sSelection,
                sSelectionArg, null);

        int nSubID = 0;
        String sHomeMSISDN = "";

        Debug.d("--  perform_LOGIN_byIMSI() --start ");
        if (cursor != null) {
            Debug.d("--  perform_LOGIN_byIMSI()  cursor != null  ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                nSubID = cursor.getInt(cursor
                        .getColumnIndex("SubscriberID"));
                sHomeMSISDN = cursor.getString(cursor.getColumnIndex("HomeMSISDN"));
                cursor.moveToNext();
                Debug.d("--cursor.isAfterLast() == false  nSubID : " + nSubID);
                Debug.d("--cursor.isAfterLast() == false  --- sHomeMSISDN : " + sHomeMSISDN);
            }
            cursor.close();

            if (nSubID > 0) {
                m_nSubID = nSubID;
                m_sHomeMSISDN = sHomeMSISDN;
            }
        }
        Debug.d("--  perform_LOGIN_byIMSI() --end ");
        return nSubID;
    }

    /**
     * The same query and row mapping as perform_READDATA_forCheck, so it has the same dependence
     * on a prior successful login.
     */
    public ArrayList<ViceNumberInfo> getUpdateViceList() {
        Debug.d("MncmClient _ perform_READDATA   -----------start------------");
        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_MSISDN);

        //获取副号码基本属性状态信息
        String[] menuCols = { "SecMSISDN", "Status",
                "ProfileID", "Nickname","CallingID"
                , "CallingPfx", "VLRChanged"};
        //获取主副号码关系
        String sSelection = new String("SubscriberID"
                + sSelectParm + "HomeMSISDN"+ sSelectParm);
        String[] sSelectionArg = { String.valueOf(m_nSubID),m_sHomeMSISDN};

        Cursor cursor = this.activity.managedQuery(intent.getData(),
                menuCols, sSelection, sSelectionArg, null);
        ArrayList<ViceNumberInfo> list = new ArrayList<>();

        Debug.d(" ----perform_READDATA() --- start  ");
        if (cursor != null) {
            Debug.d(" ----perform_READDATA --- cursor != null  ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Debug.d(" ----perform_READDATA --- cursor.isAfterLast() == false  ");
                ViceNumberInfo m_sMsisdnInfo = new ViceNumberInfo();
                m_sMsisdnInfo.Number = cursor.getString(cursor.getColumnIndex("SecMSISDN"));
                m_sMsisdnInfo.NickName = cursor
                        .getString(cursor.getColumnIndex("Nickname"));
                m_sMsisdnInfo.ProfileID = cursor.getInt(cursor.getColumnIndex("ProfileID"));
                m_sMsisdnInfo.Status = cursor.getInt(cursor.getColumnIndex("Status")) == 1;
                m_sMsisdnInfo.CallingID = cursor.getString(cursor.getColumnIndex("CallingID"));
                m_sMsisdnInfo.CallingPfx = cursor.getString(cursor.getColumnIndex("CallingPfx"));
                m_sMsisdnInfo.VLRChanged = cursor.getInt(cursor.getColumnIndex("VLRChanged"));
                Debug.d(" m_sMsisdnInfo.CallingID  :" + m_sMsisdnInfo.CallingID
                        + "m_sMsisdnInfo.Number :" + " " + m_sMsisdnInfo.Number);
                list.add(m_sMsisdnInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        Debug.d("MncmClient _ perform_READDATA   -----------end------------");
        return list;
    }


    /*
     * 功 能：修改副号码属性——Status、ProfileID、NickName
     * 参 数：boolean bStatus——副号码状态
     *           int nProfileID——副号码业务
     *           String sNickName——副号码昵称
     *           String sSecMSISDN——副号码号码
     * 返回值：Integer类型，表示修改的数据条目
     */
    public int perform_TASK_MSISDN_CHANGE(boolean bStatus, int nProfileID,
                                          String sNickname, String sSecMSISDN) {
        ContentValues cv = new ContentValues();
        // The boolean is put as-is, and the provider decides how to store it; reads treat only 1
        // as true.
        cv.put("Status", bStatus);//状态
        cv.put("ProfileID", nProfileID);//业务属性

        cv.put("Nickname", sNickname);
        Debug.d("bStatus :  " + bStatus + " nProfileID: " + nProfileID
                + " sNickname : " + sNickname + "sSecMSISDN : " + sSecMSISDN);

        ContentResolver cr = activity.getContentResolver();

        String sSelect = new String("SubscriberID"
                + sSelectParm + "HomeMSISDN" + sSelectParm +"SecMSISDN"
                + sSelectParm);
        // The update is scoped to the logged-in subscriber, the home number and one secondary
        // number, and the provider's count of changed rows is returned.
        String[] sSelectionArg = { String.valueOf(m_nSubID),m_sHomeMSISDN,sSecMSISDN };

        Intent intent = this.activity.getIntent();
        intent.setData(WSCP.WSCPConstant.CONTENT_URI_TBL_MSISDN);

        return cr.update(intent.getData(), cv, sSelect, sSelectionArg);
    }



}
