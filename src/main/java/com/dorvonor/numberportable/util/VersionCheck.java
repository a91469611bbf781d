/*
 * Checks for an app update against two services and shows the result. detectVersion starts a
 * worker thread that first asks the update server through getVersionFromNet, which fills vBean and
 * mUrl. If that check fails or reports no update, the worker asks GlobalDHTSDK.version instead.
 * The worker posts code 0, 1 or 2 to showWindowHandler, which shows a two-button dialog, a failure
 * toast or an up-to-date toast. The fields vBean, mUrl, isDHTUpdate and isInBackground are written
 * on the worker and read when the handler runs, and the dialog buttons then open mUrl and end the
 * process.
 */
package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.DeviceInfo;
import com.dorvonor.issac_globaldht_ndk.bean.RespVersion;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.VersionBean;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.SettingLoadingProgressBarView;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本检测工具
 */
public class VersionCheck {
    private VersionBean vBean;
    private DialogFactory dialog;// 提示弹框
    /**
     * Set to true only by a forced-update dialog and never reset here. While it is true, "update
     * now" leaves the dialog on screen.
     */
    private boolean dialogisMust;// 确保点击更新按钮后能退出程序
    private SettingLoadingProgressBarView loadingProgress; // 显示loading框
    private Context context;
    private static final String savePath = "/sdcard/Kuling/update";

    /**
     * A server updateMode equal to this value makes the update-server dialog forced.
     */
    private static final String UPDATE_MUST = "must";
    private AlertDialog noticeDialog;
    /**
     * When this is true, showWindowHandler ignores every message. A background check then only
     * updates the new-version flag through SettingUtil.
     */
    private boolean isInBackground; //是否在后台运行调用检测
    // 定义一个更新版本的url
    private String mUrl;

    /**
     * The context supplies package info, preferences, dialogs and intent launches. exit() casts it
     * to Activity, so it must be one.
     */
    public VersionCheck(Context context, Handler handler) {
        this.context = context;
    }

    /**
     * @param isInBackground 是否在后台运行调用检测
     * @param needDialogShow 是否需要显示对话框
     */
    public void detectVersion(boolean hasConfigFile,
                              final boolean isInBackground, final boolean needDialogShow,
                              View view) {
        this.isInBackground = isInBackground;
        if (needDialogShow) {
            loadingProgress = new SettingLoadingProgressBarView(context);
            loadingProgress.show(view);
        }

        // 开启线程请求版本检测接口
        new Thread() {
            public void run() {
                // Gives the worker thread its own Looper.
                Looper.prepare();
                DeviceInfo d_info = new DeviceInfo();
                d_info.phonenumber = SettingUtil.getMainNumber(context);
                d_info.imei = SIMSUtil.getIMEI(context);
                // Fallback version sent to the SDK if the package lookup below throws.
                String version = "1.2.3";
                d_info.type = Build.MODEL;
                RespVersion respversion = null;
                PackageManager pm = context.getPackageManager();
                try {
                    version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (NetUtil.checkNetStatus(context)) {
                    Boolean isNewest;
                    // 1.请求多号通版本检测接口
                    vBean = new VersionBean();
                    // Null means the update-server check failed and true means no update, so both
                    // fall through to the SDK check. False means an update exists and skips the
                    // SDK.
                    isNewest = getVersionFromNet(vBean);
                    if (isNewest == null) {
                        respversion = GlobalDHTSDK.version(version, "android_"
                                        + Build.VERSION.RELEASE, d_info.phonenumber,
                                d_info.imei, d_info.type, "800x480");
                    } else if (isNewest) {
                        respversion = GlobalDHTSDK.version(version, "android_"
                                        + Build.VERSION.RELEASE, d_info.phonenumber,
                                d_info.imei, d_info.type, "800x480");
                    }

                    // 2.请求一卡多号通版本接口(若多号通无升级则检测)
                    if (respversion != null) {
                        // A result id of "1" counts as a successful SDK reply. If both force and
                        // latest are null, it means no update, which is code 2 and shows the
                        // up-to-date toast.
                        if ("1".equals(respversion.result.id)) {
                            // 判断强制升级/非强制升级/无升级
                            if (respversion.force == null
                                    && respversion.latest == null) {
                                showWindowHandler
                                        .sendEmptyMessage(2);
                            } else {
                                SettingUtil.saveNewVersion(context, true);
                                // Tells the handler to build the dialog from the RespVersion in
                                // msg.obj instead of vBean.
                                isDHTUpdate = false;
                                Message msg = new Message();
                                msg.obj = respversion;
                                msg.what = 0;
                                showWindowHandler.sendMessage(msg);
                            }
                        } else {
                            // 版本检测接口失败
                            if (needDialogShow) {
                                // Other result ids still send code 2, which shows the up-to-date
                                // toast, and only when a dialog was requested.
                                showWindowHandler
                                        .sendEmptyMessage(2);
                            }
                            SettingUtil.saveNewVersion(context, false);
                        }
                    } else if (isNewest != null && !isNewest) {
                        // 多号通版本检测有更新，则不检测一卡多号通版本
                        if (isNewest != null && isNewest) {
                            // 版本检测提示----版本已经最新
                            SettingUtil.saveNewVersion(context, false);
                        } else if (isNewest != null && !isNewest) {
                            // 版本检测提示----需要升级
                            SettingUtil.saveNewVersion(context, true);
                        }
                        // This branch is reached only when isNewest is false, so the prompt is
                        // sent in every case here.
                        if (!isNewest || !isInBackground) {
                            // 需要升级或前台检测时，显示升级提示
                            isDHTUpdate = true;
                            boolean isMust = false;
                            // updateMode is set by getVersionFromNet whenever it returns false,
                            // which is the only way into this branch.
                            if (vBean.getUpdateMode().equals(UPDATE_MUST)) {
                                isMust = true;
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putBoolean("isMust", isMust);
                            msg.setData(b);
                            showWindowHandler.sendMessage(msg);
                        }
                    } else if (respversion == null) {
                        // 若都无检测接口，显示检测失败
                        if (needDialogShow) {
                            // Reached when the SDK returned null after a failed or up-to-date
                            // update-server check. Code 1 shows the failure toast.
                            showWindowHandler
                                    .sendEmptyMessage(1);
                        } else {
                            SettingUtil.saveNewVersion(context, false);
                        }
                    }
                } else if (needDialogShow) {
                    // With no network, nothing is saved, and the failure toast appears only when a
                    // dialog was requested.
                    showWindowHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * 显示覆盖页
     *
     * @param vBean
     */
    private void showPopWindow(boolean isMust, VersionBean vBean) {
        if (vBean != null) {
            // 更新说明
            String title = vBean.getVersionName();
            String content = vBean.getUpdate_content();

            // Forced mode swaps "later" for "exit" and sets dialogisMust, so updateNowListener
            // keeps the dialog open.
            if (isMust) {
                // 强制
                dialog.getTwoButtonDialog(context, "多号通" + title + "版本", content, "马上更新", "退出",
                        updateNowListener, exitListener);
                dialogisMust = true;

            } else {
                // 非强制
                dialog.getTwoButtonDialog(context, "多号通" + title + "版本", content, "马上更新", "以后再说",
                        updateNowListener, updateLaterListener);

            }
        }

    }

    /**
     * 跳出弹框之前出现的提示信息
     *
     * @param content
     */
    private void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * This field is separate from the local isNewest inside detectVersion's worker.
     */
    boolean isNewest = false;

    /**
     * Selects which showPopWindow overload the handler uses for code 0. True uses vBean from the
     * update server, and false uses the SDK reply in msg.obj.
     */
    private boolean isDHTUpdate = true;

    /**
     * 显示覆盖页
     *
     * @param respVersion
     */
    private void showPopWindow(RespVersion respVersion) {
        boolean isMust = false;
        // Any force entry makes the update forced, whatever latest holds.
        if (respVersion.force != null) {
            isMust = true;
        }
        // Title and text fall back to empty strings when latest is null, which happens for a
        // forced-only reply.
        String title = respVersion.latest != null ? respVersion.latest.version : "";
        String content = respVersion.latest != null ? respVersion.latest.desc : "";
        if (isMust) {
            // 强制升级
            mUrl = respVersion.force.url;
            dialog.getTwoButtonDialog(context, "一卡多号" + title + "版本", content,
                    "马上更新", "退出", updateNowListener, exitListener)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing the forced dialog in any way ends the app, so the user
                            // cannot keep using the old version.
                            exit();
                        }
                    });
            dialogisMust = isMust;
        } else {
            // 非强制升级
            mUrl = respVersion.latest.url;
            dialog.getTwoButtonDialog(context, "一卡多号" + title + "版本", content,
                    "马上更新", "以后再说", updateNowListener, updateLaterListener);
        }
    }

    View.OnClickListener updateNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 非强制更新时才取消Dialog
            if (!dialogisMust) {
                dialog.dismissDialog();
            }
            // The download view starts before exit(), so the app ends after handing mUrl to
            // another app, whether the update is forced or not.
            showDownloadDialog();
            exit();

        }
    };
    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dialog.dismissDialog();
            exit();
        }
    };
    View.OnClickListener updateLaterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismissDialog();
        }
    };

    /**
     * 处理版本检测结果：0 显示升级提示，1 检测失败，2 已是最新版本
     */
    Handler showWindowHandler = new Handler() {
        // Runs on the Looper of the thread that built this VersionCheck, since the Handler is
        // created in a field initializer.
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (!isInBackground) {
                switch (code) {
                    case 0:
                        if (loadingProgress != null)
                            loadingProgress.hidden();
                        // A fresh DialogFactory is made before each dialog, and the button
                        // listeners close whichever one is current.
                        dialog = new DialogFactory();
                        if (isDHTUpdate) {
                            Bundle b = msg.getData();
                            showPopWindow(b.getBoolean("isMust"), vBean);
                        } else {
                            RespVersion respVersion = (RespVersion) msg.obj;
                            // The SDK path saves the flag again here even though the worker
                            // already saved it.
                            SettingUtil.saveNewVersion(context, true);
                            showPopWindow(respVersion);
                        }
                        break;

                    case 2:
                        SettingUtil.saveNewVersion(context, false);
                        if (loadingProgress != null)
                            loadingProgress.hidden();
                        showToast("您现在使用的版本是最新的！");
                        break;
                    case 1:
                        SettingUtil.saveNewVersion(context, false);
                        // Code 1 is only sent when needDialogShow was true, which is also when
                        // detectVersion creates loadingProgress.
                        loadingProgress.hidden();
                        showToast("版本检测失败！");
                        break;
                }
            }
        }
    };


    /**
     * 检查网络后下载升级文件
     */
    private void showDownloadDialog() {
        if (!NetUtil.checkNetStatus(context)) {
            showToast("网络不稳定,下载失败,请重新尝试");
        } else {
            downloadApk();
        }

    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // ACTION_VIEW hands the URL to whatever app handles it, so the package is fetched outside
        // this app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        context.startActivity(intent);

    }

    public void exit() {
        // restartPackage ends this package's processes and killProcess then ends the current one.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(context.getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());

        ((Activity) context).finish();


    }

    /**
     * 版本检测（多号通）
     *
     * @param versionBean
     * @return 返回值为false表示需要升级，true表示不需要升级，null表示检测失败
     */
    public Boolean getVersionFromNet(VersionBean versionBean) {
        boolean netStatus = NetUtil.checkNetStatus(context);
        try {
            if (netStatus) {
                // The endpoint can be overridden by the versioncheck.url system property, and
                // otherwise a built-in default is used.
                String urlpath = System.getProperty("versioncheck.url", "http://versioncheck.example/tryme/versionUpdate.do");
                Map<String, String> params = new HashMap<String, String>();
                //从配置文件中读取参数
                String seriesCode = ConfigUtil.getValue(context, "seriesCode");
                // Only the first character of the configured value is sent. An empty value throws
                // here, which the outer catch turns into a null result.
                String isCopressed = ConfigUtil.getValue(context, "isCopressed").substring(0, 1);
                String versionCode = ConfigUtil.getValue(context, "versionCode");
                // Drops the last character of the configured value, so for example "abc" is sent
                // as "ab".
                versionCode = versionCode.substring(0, versionCode.length() - 1);
                String isPublish = ConfigUtil.getValue(context, "isPublish").substring(0, 1);
                params.put("seriesCode", seriesCode);
                Debug.e("seriesCode：" + seriesCode);
                params.put("versionCode", versionCode);
                Log.e("appVersionCode", versionCode);
                Debug.e("versionCode：" + versionCode);
                params.put("isCopressed", isCopressed);
                Debug.e("isCopressed：" + isCopressed);
                params.put("isPublish", isPublish);
                Debug.e("isPublish：" + isPublish);

                String json = HTTPUtils.httpDoPost(urlpath, params);
                // A null body means the request failed, which is reported as a failed check.
                if (json == null) {
                    return null;
                }
                // A body equal to "404" is treated as "no update" rather than as a failure.
                if (json.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {
                    return true;
                }
                JSONObject obj = new JSONObject(json);

                String md5;
                String pkg_url;
                String update_content;
                String updateMode;
                String versionName;
                String version;
                try {
                    JSONArray jsonArray = (JSONArray) obj.get("results");
                    // An update is signalled by "results" being an array. Its first element
                    // supplies the download URL, which also goes into mUrl, and the VersionBean
                    // fields.
                    JSONObject obj_sub = jsonArray.getJSONObject(0);
                    updateMode = obj_sub.getString("updateMode");
                    md5 = obj_sub.getString("md5");
                    pkg_url = obj_sub.getString("file_url");
                    mUrl = pkg_url;
                    update_content = obj_sub.getString("update_content");
                    version = obj_sub.getString("versionCode");
                    versionName = obj_sub.getString("versionName");
                    Log.d("more", "updateMode:" + updateMode + ",versionName:" + versionName + ",versionCode:" + version + ",update_content:" + update_content + ",md5:" + md5 + ",file_url:" + pkg_url);

                    versionBean.setMD5(md5);
                    versionBean.setPkg_url(pkg_url);
                    versionBean.setUpdateMode(updateMode);
                    versionBean.setUpdate_content(update_content);
                    versionBean.setVersionCode(version);
                    versionBean.setVersionName(versionName);

                } catch (Exception e) {

                    // If "results" is not an array, it is read as an object and the answer is "no
                    // update". If the array was empty, this cast throws, and the outer catch
                    // returns null.
                    JSONObject obj_sub = (JSONObject) obj.get("results");
                    updateMode = obj_sub.getString("updateMode");
                    Log.d("more", "updateMode:" + updateMode);
                    return true;
                }

                return false;// 需要升级
            }
        } catch (Exception e) {
            // Any parsing or network error ends in the null "check failed" result below.
            e.printStackTrace();
            String temp = e.toString();
            System.err.println(temp);
        }
        return null;
    }

}
