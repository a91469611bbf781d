/*
 * Runs one background sync of the secondary numbers. It clears the authentication data when the
 * IMSI has changed, checks the network, logs in by IMSI (asking for and checking an SMS code when
 * the login returns -30), and compares the server's numbers with the local cache. Each outcome is
 * published as a progress code. onProgressUpdate turns that code into application state and a
 * handler message, then drops the singleton so the next getInstance builds a fresh task. Context,
 * handler, application and the SMS timestamps are static, so they are shared with the static
 * ApplySMSCode.
 */
package com.cmcc.mncm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.APNUtil;
import com.dorvonor.numberportable.util.CMWAP2CMNETUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;

public class UpdateViceThread extends AsyncTask<String, Integer, Void> {

    private static Context context;
    private static AndroidApplication appication;
    private static Handler handler;
    /**
     * A task can only be executed once, so CloseTask clears this field and the next sync gets a
     * new object.
     */
    private static UpdateViceThread instance = null;
    private MNCMClient mncmClient;
    private String imsi = "";
    /**
     * Set false when work starts and true once any progress code is handled.
     */
    public static boolean isFinish = true;
    ArrayList<ViceNumberInfo> viceNumberList = null;
    ArrayList<ViceNumberInfo> viceNumberList_1 = null;
    //副号码验证返回值
    int loginResult = 0;
    boolean isReceiveSMS = false;
    /**
     * ApplySMSCode only waits for a code that arrives after insertTime, and that shows up as
     * smsCodeTime becoming later than insertTime.
     */
    public static long insertTime = 0;
    public static long smsCodeTime = 0;
    /**
     * Reset to 0 at the start of each run; it holds the code returned by getForPassword when that
     * code is -100000 or -100200.
     */
    public static int haveVice = 0;

    private UpdateViceThread() {

    }

    /**
     * Every call replaces the static context and handler, even when an existing instance is
     * returned.
     */
    public static UpdateViceThread getInstance(Context mContext,
                                               Handler handler1) {
        context = mContext;
        handler = handler1;
        appication = (AndroidApplication) context.getApplicationContext();
        if (instance == null) {
            instance = new UpdateViceThread();
        }
        return instance;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            isFinish = false;
            haveVice = 0;
            mncmClient = new MNCMClient(context);
            imsi = params[0];
            // 判断IMSI变
            if (!SIMSUtil.getSavedIMSI(context).equals(imsi)) {
                mncmClient.perform_TASK_IMSIDEL();//清除SIM卡数据
            }
            appication.setUpdateViceFinish(false);

            // With no network, the task publishes 6, which is reported as status 2 and message 2.
            if (!NetUtil.checkNetStatus(context)) {
                appication.setIsUpdateViceSuccess(2);
                publishProgress(6);
                return null;
            }
            //设置全局变量 当前APN是否为cmwap
            GlobalData.isCmWap = false;
            String apn = APNUtil.getCurrentAPNFromSetting(context
                    .getContentResolver());
            if (apn != null && apn.equalsIgnoreCase("cmwap")) {
                int version_sdk = 0;
                if (Build.VERSION.SDK != null
                        && !"".equals(Build.VERSION.SDK)) {
                    version_sdk = Integer.parseInt(Build.VERSION.SDK);
                }
                // The flag is set only when the APN is cmwap and the parsed SDK level is 13 or
                // higher; an empty SDK string leaves the level at 0.
                if (version_sdk > 12) {
                    GlobalData.isCmWap = true;
                }
            }


            // 获取本地缓存副号码存储，无论副号码是否有更新这里都要登陆连接
            viceNumberList = ViceNumberProvider.getNumbers(context, false);

            // The local cache is read before logging in so IsUpdateVice can compare it against the
            // server list.
            loginResult = mncmClient.perform_LOGIN_byIMSI(); 	//登陆，结果为UserID的数值
            //返回-30时需要短信验证
            if (loginResult == -30) {
                //申请短信验证码并校验
                isReceiveSMS = ApplySMSCode(mncmClient);
                if (!isReceiveSMS) {
                    publishProgress(5);
                    return null;
                } else {
                    // ApplySMSCode returns true with haveVice set when the code request comes back
                    // as -100000 or -100200, and that case is reported as 4.
                    if (isReceiveSMS && haveVice != 0) {
                        publishProgress(4);
                        return null;
                    }
                    // After a successful SMS check the login is tried once more, and its result
                    // goes through the normal branches below.
                    loginResult = mncmClient.perform_LOGIN_byIMSI();
                }
            }
            //登陆成功
            if (loginResult > 0) {

                // 更新主号码（调用保存主号码的方法）
                if (context != null
                        && !MNCMClient.m_sHomeMSISDN.equals("")) {
                    SettingUtil.saveMainNumber(context,
                            MNCMClient.m_sHomeMSISDN);
                }
                //返回读取表MSISDN副号码信息
                viceNumberList_1 = mncmClient.perform_READDATA_forCheck();
                // An empty server list skips the comparison and falls through to publish 0, which
                // only closes the task without a handler message.
                if (viceNumberList_1.size() > 0) {
                    boolean isUpdate = IsUpdateVice();
                    if (isUpdate) {
                        //副号信息有更新
                        // 更新本地副号码
                        ViceNumberProvider.updateViceNumbers(context,
                                viceNumberList_1);
                        publishProgress(1);
                        return null;
                    } else {
                        //副号信息未更新
                        publishProgress(3);
                        return null;
                    }
                }
            } else {
                // 登录验证为错误码  -100000 -100200
                if (loginResult == -100000 || loginResult == -100200) {
                    publishProgress(4);
                    return null;
                } else {
                    //登陆不成功
                    publishProgress(2);
                }
            }

            // Reached only by the fall-through paths, either an empty list after login or a failed
            // login.
            CMWAP2CMNETUtil.cMWAP2CMNET(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as failure, and 0 follows once the catch ends.
            publishProgress(2);
        }
        publishProgress(0);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value matters; each doInBackground call passes exactly one code.
        int key = values[0];
        isFinish = true;
        switch (key) {
            case 0:
                CloseTask();
                break;
            //副号码需要更新
            case 1:
                appication.setIsUpdateViceSuccess(1);
                if (handler != null)
                    handler.sendEmptyMessage(1);
                CloseTask();
                break;
            //登陆不成功或出现异常
            case 2:
                appication.setIsUpdateViceSuccess(0);
                if (handler != null)
                    handler.sendEmptyMessage(0);
                CloseTask();
                break;
            //副号码不需要更新
            case 3:
                appication.setIsUpdateViceSuccess(3);
                if (handler != null)
                    handler.sendEmptyMessage(3);
                CloseTask();
                break;
            // 登录验证为错误码  -100000 -100200
            case 4:
                appication.setIsUpdateViceSuccess(4);
                if (handler != null)
                    handler.sendEmptyMessage(4);
                CloseTask();
                break;
            //短信验证失败
            case 5:
                appication.setIsUpdateViceSuccess(5);
                if (handler != null)
                    handler.sendEmptyMessage(5);
                CloseTask();
                break;
            //网络不可用
            case 6:
                // Code 6 is reported to the application and the handler as 2, while code 2 becomes
                // 0.
                appication.setIsUpdateViceSuccess(2);
                if (handler != null)
                    handler.sendEmptyMessage(2);
                CloseTask();
                break;
            default:
                break;
        }
        // Runs for every code, including unknown ones, which change nothing else.
        appication.setUpdateViceFinish(true);
    }

    /**
     * Nulling the static handler here means a second progress code in the same run finds it null,
     * and the null checks skip the message.
     */
    private void CloseTask() {
        instance = null;
        context = null;
        mncmClient = null;
        handler = null;
    }

    /**
     * 判断副号码是否需要更新 副号码数量改变或现存副号码参数发生改变时
     */
    public boolean IsUpdateVice() {
        // Returns true when the server list differs from the cache; an empty server list gives
        // false.
        boolean isUpdate = false;
        if (viceNumberList_1.size() > 0) {
            // The detailed comparison runs only when the cache holds exactly one more entry than
            // the server list, for example 3 cached and 2 fetched; any other count difference
            // means an update.
            if (viceNumberList != null) {
                // 副号码服务器中数量与本地不符时更新
                if ((viceNumberList.size() - 1) == viceNumberList_1.size()) {
                    // 还得判断各个参数是否相同 只要有一项不同就更新
                    for (ViceNumberInfo vn1 : viceNumberList_1) {
                        // Each server entry is assumed changed until some cached entry matches its
                        // CallingID and nickname, and its number contains the cached number.
                        isUpdate = true;
                        for (ViceNumberInfo vn2 : viceNumberList) {
                            // 假若本地存储的号码信息和新获取的号码信息相同则不更新
                            if (vn2.CallingID.equals(vn1.CallingID)
                                    && vn2.NickName.equals(vn1.NickName)
                                    && (vn1.Number.contains(vn2.Number)
                                    || vn1.Number.equals(vn2.Number))
                            ) {
                                // A match clears the flag for this server entry; the first server
                                // entry without a match returns true at once.
                                isUpdate = false;
                                break;
                            }
                        }
                        if (isUpdate) {
                            // 只要有一条副号码信息不同
                            return isUpdate;
                        }
                    }
                } else {
                    isUpdate = true;
                }
            } else {
                isUpdate = true;
            }
        }
        return isUpdate;
    }



    /**
     * Requests an SMS code, waits for it to arrive, then submits it. It returns false on timeout
     * or when the check returns 0 or below, and true otherwise, including when the request came
     * back as one of the two codes.
     */
    public static boolean ApplySMSCode(MNCMClient mncmClient) {
        boolean result = true;
        long insertId = mncmClient.getForPassword();
        insertTime = System.currentTimeMillis();
        // For -100000 or -100200 there is no wait; the code is kept in haveVice instead.
        if (insertId != -100000 && insertId != -100200) {
            // 最多等待三次，直到收到验证码短信
            for (int c = 0; c < 3; c++) {
                // It sleeps at most three times for 5000 ms each, 15 s in all. Nothing here
                // updates smsCodeTime, so the loop ends early only if another writer moves that
                // time past insertTime.
                if (insertTime > smsCodeTime) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            // Strictly later is required, so an smsCodeTime equal to insertTime stops the wait but
            // still counts as no code.
            if (insertTime < smsCodeTime) {
                String assessKey = SettingUtil.getSMSCode(context);
                int values = mncmClient.PasswordForWEB(assessKey);
                // The stored code is submitted under the client's current IMSI, and a RetVal of 0
                // or below fails the check.
                if (values <= 0) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            haveVice = (int) insertId;
        }
        return result;
    }
}
