/*
 * Builds and drives the settings screen: a header that shows either the verified main number or a
 * login entry, a switch for using the main number inside the app, and rows that open other
 * screens. On each resume it re-reads the main number, rebuilds the header, binds the rows and may
 * show a one-shot SIM-switch dialog. Switching SIMs goes through a dialog that reports back to
 * simHandler, which wipes the local vice-number data and then starts updateViceNumber.
 * updateViceNumber runs UpdateViceInfo with a 60-second timer, and both report through hander,
 * which closes the loading dialog and shows a result for each message code. The isChangeSim and
 * netWrong flags carry state between these steps.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.dailog.DialogNumberManager;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.MultiMsgUtil;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SIMSUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.SlipButton;
import com.dorvonor.vice.UpdateViceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置界面
 */
public class ActivitySeting extends Activity {

    /**
     * Fetched in loadNumberInfo and handed to DialogNumberManager when the SIM-choice dialog is
     * built.
     */
    private TelephonyManager mTelephonyMgr;
    /**
     * 主号码
     */
    private String mainNumber;
    /**
     * 副号码
     */
    private ArrayList<ViceNumberInfo> viceNumberList;
    /**
     * Timeout timer created by updateViceNumber; closeTimer cancels it when a result arrives or
     * the screen is destroyed.
     */
    private Timer timers;
    private LayoutInflater inflater;
    private LinearLayout linear;
    int widthPixels;
    int heightPixels;
    private LinearLayout linearNot;
    private LinearLayout linearDenglu;
    private Button notLogin;
    private TextView zhuhao;
    private RelativeLayout cancel_fuhao;
    private ImageButton iv;
    private FuHaoDBContentResolver fuhaoResolver;
    /**
     * Broadcast action this screen listens for; receiving it hides the deregister row.
     */
    public static final String SHWO_VICE_LAYOUT = "SHWO_VICE_LAYOUT";
    /**
     * Reset to 0 every time updateViceNumber starts.
     */
    public static int SHOULD_NOTIFY = 0;
    private TextView text_status_sflag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seting_num);

        // The vice-number count is taken once here; loadNumberInfo and showCancelLayout read
        // mViceCount rather than querying again.
        viceNumberList = ViceNumberProvider.getViceNumbers(this, -2);
        mViceCount = viceNumberList.size();//得到副号码的长度

        linear = (LinearLayout) findViewById(R.id.lineardenglu);
        inflater = LayoutInflater.from(this);

        // 手机登陆副号界面，加载手机登陆布局
        Log.e("test", "mainNumber==" + mainNumber);
        // mainNumber has not been assigned yet at this point, so this call builds the
        // not-logged-in header; onResume, which follows onCreate, reads the number and rebuilds
        // it. This call also binds the main-number switch and its listener.
        loadNumberInfo();

        PushAgent.getInstance(this).onAppStart();// 友盟推送
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHWO_VICE_LAYOUT);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(broadcastShowUpdate, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a later timeout post, and removing queued code 6 drops one
        // already posted, so no timeout dialog appears after destroy.
        closeTimer();
        hander.removeMessages(6);
        if (broadcastShowUpdate != null) {
            unregisterReceiver(broadcastShowUpdate);
        }
    }


    /**
     * Rebuilds the header for the current mainNumber, then sets the main-number switch row from
     * mViceCount and the saved state; called from onCreate, from hander on every result and after
     * a SIM switch.
     */
    public void loadNumberInfo() {
        //未登陆主号码和已经登陆的主号码布局
        if (mainNumber != null && !mainNumber.equals("")) {
            linearNot = (LinearLayout) inflater.inflate(R.layout.denglu, null);
            LinearLayout.LayoutParams pNot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
                    .getDimension(R.dimen.notlogin_bg_hight));
            linearNot.setLayoutParams(pNot);
            notLogin = (Button) linearNot.findViewById(R.id.weidenglu);
            // Clearing the container first keeps repeated calls from stacking one header on top of
            // another.
            linear.removeAllViews();
            linear.addView(linearNot);
            Log.e("setting", "新的mainNumber:" + mainNumber + "316");
            notLogin.setText(mainNumber);
        } else {
            linearNot = (LinearLayout) inflater.inflate(R.layout.meidenglu,
                    null);
            LinearLayout.LayoutParams pNot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
                    .getDimension(R.dimen.notlogin_bg_hight));
            linearNot.setLayoutParams(pNot);
            notLogin = (Button) linearNot.findViewById(R.id.weidenglu);
            linear.removeAllViews();
            linear.addView(linearNot);
            notLogin.setOnClickListener(itemClickListener);// 手机未登陆主号码监听
        }
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        isOpen4 = (SlipButton) findViewById(R.id.main_number_switch);
        function6 = (RelativeLayout) findViewById(R.id.function21);
        cancel_fuhao = (RelativeLayout) findViewById(R.id.cancel_fuhao);
        showCancelLayout();// 是否显示注销布局
        // With at least one vice number the switch row is shown and mirrors the saved state; with
        // none, both the main-number and main-SMS states are forced to true and the row is hidden,
        // so the main number stays in use.
        if (mViceCount > 0) {
            function6.setVisibility(View.VISIBLE);
            // 获取在用主号的状态
            boolean mainState = GuideProvider.getMainNumberState(this);
            if (mainState) {
                isOpen4.setChecked(true);
            } else {
                isOpen4.setChecked(false);
            }
        } else {
            GuideProvider.saveMainNumberState(this, true);
            GuideProvider.saveMainSmsState(this, true);
            function6.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each call. Turning on saves both the number and
        // SMS states as true; turning off also saves the call and message dialog states as false.
        isOpen4.setOnChangedListener(new SlipButton.OnChangedListener() {
            public void onChanged(boolean CheckState) {
                if (CheckState) {
                    GuideProvider.saveMainNumberState(ActivitySeting.this, true);

                    GuideProvider.saveMainSmsState(ActivitySeting.this, true);

                    ToastUtil.showToastAtBottom(ActivitySeting.this,
                            "开启成功，一卡多号客户端内将继续使用主号接打电话/收发短信");

                    Log.e("ljc", "//设置-在软件内使用主号-开");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_SOFT_MAIN_OPEN);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_SOFT_MAIN_OPEN);
                } else {

                    GuideProvider.saveCallDailogState(ActivitySeting.this, false);
                    GuideProvider.saveMainNumberState(ActivitySeting.this, false);

                    GuideProvider.saveMessageDailogState(ActivitySeting.this, false);
                    GuideProvider.saveMainSmsState(ActivitySeting.this, false);

                    ToastUtil.showToastAtBottom(ActivitySeting.this,
                            "关闭成功，一卡多号客户端内将不使用主号接打电话/收发短信");

                    Log.e("ljc", "//设置-在软件内使用主号-关");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_SOFT_MAIN_CLOSE);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_SOFT_MAIN_CLOSE);


                }
            }

        });
    }

    // 需要时弹出切换sim卡的对话框
    private void showPropDialog() {

        // One-shot flag: it is cleared below whether or not the dialog opened, so the prompt
        // appears at most once per setting of the flag.
        if (Utils.showDialog) {
            SettingUtil.saveDoubleSIM(ActivitySeting.this, true);
            String SIM1 = DoubleSimSDK.getIMSI(ActivitySeting.this, false);
            String SIM2 = DoubleSimSDK.getIMSI(ActivitySeting.this, true);
            // Both IMSIs must be non-null and non-empty before the SIM-choice dialog is offered;
            // otherwise the user is told there is only one card.
            if (SIM1 != null && !SIM1.equals("") && SIM2 != null
                    && !SIM2.equals("")) {
                SIMdialog = new DialogNumberManager(ActivitySeting.this);
                SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr, true);
            } else {
                Toast.makeText(ActivitySeting.this, "您的手机上只有一张sim卡！",
                        Toast.LENGTH_SHORT).show();
            }

            Utils.showDialog = false;
        }

    }

    // 显示当前使用的sim卡
    private void setSIMTXT() {

        // Maps the saved SIM index to a label: 1 gives sim_name1, 2 gives sim_name2, and any other
        // value (for example 0) shows the single-card text.
        int i = SettingUtil.getWhichSIM(ActivitySeting.this);
        if (i == 1) {
            sim1or2.setText(getResources().getString(R.string.sim_name1));
        } else if (i == 2) {
            sim1or2.setText(getResources().getString(R.string.sim_name2));
        } else {
            sim1or2.setText("单卡");
        }
    }




    /**
     * The null check covers paths where updateViceNumber never scheduled a timer, such as
     * onDestroy before any update.
     */
    private void closeTimer() {
        if (timers != null)
            timers.cancel();
    }

    /**
     * Timeout in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private final int OUT_TIME = 60 * 1000;

    //----DIALOG------
    private DialogNumberManager SIMdialog;

    /**
     * Receives the choice made in the SIM dialog. Code 0 with arg1 == 1 carries the chosen IMSI in
     * obj; any other arg1 falls through to default and nothing changes.
     */
    Handler simHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String imsi = (String) msg.obj;
                    Log.e("setting", "切换后的imis:" + imsi);
                    if (msg.arg1 == 1) {
                        fuhaoResolver = new FuHaoDBContentResolver(
                                ActivitySeting.this);
                        SIMSUtil.getSavedIMSI(ActivitySeting.this);
                        // The chosen IMSI is saved before setSIMTXT runs, so the label reflects
                        // the new choice.
                        SIMSUtil.saveIMSI(ActivitySeting.this, imsi);
                        setSIMTXT();
                        // Clears the local vice-number records, the main number and the auth code,
                        // because they belonged to the previous card; the broadcast lets listeners
                        // refresh.
                        fuhaoResolver.clearFuHao();
                        ViceNumberProvider.deleteAll(ActivitySeting.this);
                        SettingUtil.saveMainNumber(ActivitySeting.this, "");
                        SettingUtil.saveAuthCode(ActivitySeting.this, "");

                        sendBroadcast(new Intent("ACTION_UPDATE_VICE"));

                        // Makes the next result code 0 or 1 in hander show the SIM-switch dialog
                        // instead of the usual failure toast or multi-message dialog.
                        isChangeSim = true;

                        // For an IMSI with this prefix, only the header is rebuilt from the
                        // re-read main number and the method returns without a network update, so
                        // isChangeSim stays true until a later result resets it.
                        if (imsi.startsWith("46003")) {
                            mainNumber = SettingUtil
                                    .getMainNumber(ActivitySeting.this);
                            loadNumberInfo();
                            return;
                        }

                        // 更新副号信息
                        updateViceNumber();

                        // Reached only for other prefixes, after updateViceNumber has started the
                        // update.
                        break;
                    }
                default:
                    break;
            }
        }

    };

    /**
     * Finds the rows and binds them all to itemClickListener; onResume calls it each time, after
     * the header has been rebuilt.
     */
    public void initViewSeting() {
        cancel_fuhao = (RelativeLayout) findViewById(R.id.cancel_fuhao);
        text_status_sflag = (TextView) findViewById(R.id.status_flag);
        smsi_layout = (RelativeLayout) findViewById(R.id.smsi_layout);
        function16 = (RelativeLayout) findViewById(R.id.function16);
        function8 = (RelativeLayout) findViewById(R.id.function8);
        function7 = (RelativeLayout) findViewById(R.id.function7);
        goshowmsg = (RelativeLayout) findViewById(R.id.goshowmsg);
        function6 = (RelativeLayout) findViewById(R.id.function21);
        function14 = (RelativeLayout) findViewById(R.id.function14);
        sim1or2 = (TextView) findViewById(R.id.simName);
        iv = (ImageButton) findViewById(R.id.layoutseting);

        // sim1or2 is looked up just above, so the label can be set here without a null view.
        setSIMTXT();
        smsi_layout.setOnClickListener(itemClickListener);
        cancel_fuhao.setOnClickListener(itemClickListener);
        function16.setOnClickListener(itemClickListener);
        function8.setOnClickListener(itemClickListener);
        function7.setOnClickListener(itemClickListener);
        function14.setOnClickListener(itemClickListener);
        iv.setOnClickListener(itemClickListener);
        goshowmsg.setOnClickListener(itemClickListener);
    }

    /**
     * These view fields are null until initViewSeting or loadNumberInfo finds them, so code that
     * touches them must run after those calls.
     */
    private RelativeLayout smsi_layout = null;
    private RelativeLayout function16 = null;
    private RelativeLayout goshowmsg = null;
    private TextView sim1or2 = null;
    private RelativeLayout function8 = null;
    private RelativeLayout function7 = null;
    private RelativeLayout function6 = null;
    private RelativeLayout function14 = null;
    /**
     * The main-number switch; loadNumberInfo sets its state and listener.
     */
    private SlipButton isOpen4 = null;
    /**
     * True from a completed SIM switch until hander handles code 0 or 1, or until updateViceNumber
     * finds no network.
     */
    private boolean isChangeSim = false;
    private DialogFactory singleBtnDialog1 = null;
    /**
     * Set false when an update starts and true when the timeout fires; the timer task posts code 6
     * only while it is false.
     */
    private boolean netWrong = false;
    private DialogFactory singleBtnDialog = null;
    /**
     * Stays -1 until onCreate stores the vice-number count.
     */
    private int mViceCount = -1;
    private long lastClickTime = 0;
    private String from = null;

    /**
     * One listener serves every row and the login button; it dispatches on the clicked view's id.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                // 返回键
                case R.id.layoutseting:
                    finish();
                    break;

                // 点击去登录
                case R.id.weidenglu:

                    intent = new Intent();
                    intent.setClass(ActivitySeting.this,
                            ActivityCheckPhoneNumber.class);
                    if (from != null && from.equals("login")) {
                        Bundle data = new Bundle();
                        data.putString("from", "login");
                        intent.putExtras(data);
                    }
                    startActivity(intent);
                    // The settings screen closes once the login screen starts, so returning from
                    // login does not land back here.
                    finish();
                    break;

                case R.id.cancel_fuhao:

                    Intent intentLogout = new Intent(ActivitySeting.this,
                            ActivityCancleFuhao.class);
                    startActivity(intentLogout);

                    break;
                // 骚扰拦截
                case R.id.smsi_layout:

                    Intent intentsmsi_layout = new Intent(ActivitySeting.this,
                            ActivitySMSInterception.class);
                    startActivity(intentsmsi_layout);
                    // Opening the interception screen clears the saved show-new-icon flag.
                    SettingUtil.saveShowNewIcon(ActivitySeting.this, false);

                    Log.e("ljc", "//设置-骚扰拦截");
                    // Each tracked row sends the same event key twice: once through BuriedPoint
                    // and once through MobclickAgent.
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_SAORAO);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_SAORAO);

                    break;
                // 提示
                case R.id.function16:
                    Intent intentfunction16 = new Intent(ActivitySeting.this,
                            ActivityOnOff.class);
                    startActivity(intentfunction16);

                    Log.e("ljc", "//设置-提示开关设置");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_TIP);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_TIP);
                    break;
                // 切换sim
                case R.id.function8:
                    // 判断手机为双卡双待手机
                    if (!DoubleSimSDK.isDualSIM(ActivitySeting.this)) {
                        Toast.makeText(ActivitySeting.this, "您的手机不是双卡双待手机！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Saves the dual-SIM flag as soon as the phone reports dual SIM, before
                        // the per-card checks.
                        SettingUtil.saveDoubleSIM(ActivitySeting.this, true);
                        String SIM1 = DoubleSimSDK.getIMSI(ActivitySeting.this,
                                false);
                        String SIM2 = DoubleSimSDK.getIMSI(ActivitySeting.this,
                                true);

                        if (SIM1 == null || SIM1.equals("") || SIM2 == null
                                || SIM2.equals("")) {
                            Toast.makeText(ActivitySeting.this, "您的手机上只有一张sim卡！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (isYiDong(SIM1) && isYiDong(SIM2)) {

                            SIMdialog = new DialogNumberManager(
                                    ActivitySeting.this);
                            // The dialog reports the user's choice back through simHandler.
                            SIMdialog.createDialogForSIM(simHandler, mTelephonyMgr, true);

                        } else {
                            Toast.makeText(ActivitySeting.this, "您的手机只有一张移动卡！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // 帮助
                case R.id.function14:

                    Log.e("ljc", "//设置-帮助");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_HELP);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_HELP);
                    Intent intentHelp = new Intent(ActivitySeting.this,
                            ActivityNewHelp.class);
                    startActivity(intentHelp);
                    break;
                //友盟消息推送显示列表
                case R.id.goshowmsg:
                    Intent gobackintent = new Intent(ActivitySeting.this,
                            ActivityUmengList.class);
                    startActivity(gobackintent);
                    break;
                // 关于
                case R.id.function7:
                    Intent intentAbout = new Intent(ActivitySeting.this,
                            ActivityAbout.class);
                    startActivity(intentAbout);

                    Log.e("ljc", "//设置-关于一卡多号");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivitySeting.this,
                            BuriedPoint.SETTING_ABOUT);
                    MobclickAgent.onEvent(ActivitySeting.this,
                            BuriedPoint.SETTING_ABOUT);
                    break;

                default:
                    break;
            }

        }
    };



    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can measure time on this
        // screen.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The main number is re-read on every resume, so returning from the login screen shows the
        // newly verified number.
        mainNumber = SettingUtil.getMainNumber(ActivitySeting.this);
        Log.e("test", "onResume==seting" + mainNumber);

        // 已登陆主界面布局
        if (mainNumber != null && !mainNumber.equals("")) {
            linearNot = (LinearLayout) inflater.inflate(R.layout.denglu, null);
            LinearLayout.LayoutParams pNot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
                    .getDimension(R.dimen.notlogin_bg_hight));
            linearNot.setLayoutParams(pNot);
            notLogin = (Button) linearNot.findViewById(R.id.weidenglu);
            linear.removeAllViews();
            linear.addView(linearNot);
            notLogin.setText(mainNumber);
        } else {//未登陆主界面布局，并添加监听
            linearNot = (LinearLayout) inflater.inflate(R.layout.meidenglu,
                    null);
            LinearLayout.LayoutParams pNot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
                    .getDimension(R.dimen.notlogin_bg_hight));
            linearNot.setLayoutParams(pNot);
            notLogin = (Button) linearNot.findViewById(R.id.weidenglu);
            linear.removeAllViews();
            linear.addView(linearNot);
            notLogin.setOnClickListener(itemClickListener);// 手机未登陆主号码监听
        }

        // Binds the row views; text_status_sflag used below is found here, so this must come
        // first.
        initViewSeting();

        // 显示骚扰拦截状态
        boolean statusbool = GuideProvider.getIfInterceptSms(this);

        // Shows the open or close string depending on the saved SMS-interception setting.
        if (statusbool) {
            text_status_sflag.setText(getResources().getString(
                    R.string.open));
        } else {
            text_status_sflag.setText(getResources().getString(
                    R.string.close));
        }

        // 显示新开通的
        boolean showornot = SettingUtil.getShowNewIcon(this);
        if (showornot) {
            text_status_sflag
                    .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null);
        } else {
            text_status_sflag
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
        }

        // 切换sim卡
        showPropDialog();
    }

    // 判断是否为移动卡
    private boolean isYiDong(String imsi) {
        // True only for a non-null IMSI starting with one of the three listed prefixes; for
        // example "46002..." passes and "46003..." does not.
        return imsi != null
                && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi
                .startsWith("46007"));
    }


    // 显示注销layout的选项
    private void showCancelLayout() {
        // Queries the vice numbers again, this time without the -2 argument; the row is hidden
        // only when mViceCount is at most 0 and this second list is also empty.
        ArrayList<ViceNumberInfo> viceNumberList_cancel = ViceNumberProvider
                .getViceNumbers(ActivitySeting.this);
        if (mViceCount <= 0 && viceNumberList_cancel.size() <= 0) {
            cancel_fuhao.setVisibility(View.GONE);
        } else
            cancel_fuhao.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the deregister row when the SHWO_VICE_LAYOUT broadcast arrives.
     */
    private BroadcastReceiver broadcastShowUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHWO_VICE_LAYOUT)) {
                cancel_fuhao.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Without network it shows a dialog offering network settings and clears isChangeSim. With
     * network it shows a loading overlay, arms the timeout and starts UpdateViceInfo; every
     * outcome comes back through hander.
     */
    public void updateViceNumber() {
        SHOULD_NOTIFY = 0;
        if (!NetUtil.checkNetStatus(this)) {
            singleBtnDialog = new DialogFactory();
            singleBtnDialog
                    .getTwoButtonDialog(
                            ActivitySeting.this,
                            getResources().getString(
                                    R.string.net_title),
                            getResources().getString(
                                    R.string.net_content),
                            getResources().getString(
                                    R.string.net_set),
                            getResources().getString(
                                    R.string.net_cancel),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog.dismissDialog();
                                    NetUtil.goToNetSetting(ActivitySeting.this);
                                }

                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog.dismissDialog();
                                }

                            });
            // Resets the flag so a later unrelated result is not reported as a SIM switch.
            isChangeSim = false;
        } else {
            // Cleared before the timer is armed so the new timeout can fire.
            netWrong = false;
            updateViceLoading = new DialogGuide(this);
            updateViceLoading.showFreeLoading(getWindowManager(), "正在更新副号信息...");
            // A new Timer is created on each call, including retries from the timeout dialog;
            // closeTimer cancels the one held in timers.
            timers = new Timer();
            timers.schedule(new TimerTask() {

                @Override
                public void run() {// 超时
                    // Runs on the timer thread; sending through hander moves the timeout handling
                    // onto the main thread.
                    if (!netWrong) {
                        hander.sendEmptyMessage(6);
                    }
                }
            }, OUT_TIME);
            // execute is called only while UpdateViceInfo.isFinish is true; the loading overlay
            // and timer are set up either way.
            UpdateViceInfo updateViceInfo = UpdateViceInfo.getInstance(this,
                    hander);
            if (UpdateViceInfo.isFinish) {
                updateViceInfo.execute();
            }
        }

    }

    /**
     * Loading overlay shown by updateViceNumber and dismissed at the top of hander.handleMessage.
     */
    private DialogGuide updateViceLoading;

    /**
     * Receives result codes from UpdateViceInfo and code 6 from the timeout timer.
     */
    Handler hander = new Handler() {

        // Once the screen is finishing, a late result is dropped. Otherwise every message, whatever
        // its code, first closes the loading dialog, re-reads the main number and rebuilds the
        // header through loadNumberInfo. Only then does the per-code result dialog or toast follow.
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            }

            // 消除自身对话框
            if (updateViceLoading != null) {
                updateViceLoading.dismiss();
            }
            mainNumber = SettingUtil.getMainNumber(ActivitySeting.this);
            if (zhuhao != null && !mainNumber.equals("")) {
                Log.e("setting", "新的mainNumber:" + mainNumber + "129");
                zhuhao.setText(mainNumber);
            }
            Log.e("setting", "新的mainNumber:" + mainNumber + "131");
            loadNumberInfo();
            switch (msg.what) {
                case 0:
                    // Every result code cancels the timer first, so a one-minute timeout does not
                    // follow a result that has already arrived.
                    closeTimer();
                    // Code 0 is treated as an update failure unless a SIM switch just happened, in
                    // which case the switch-success dialog with a shortcut to network settings is
                    // shown.
                    if (isChangeSim) {
                        singleBtnDialog = new DialogFactory();
                        singleBtnDialog
                                .getTwoButtonDialog(
                                        ActivitySeting.this,
                                        "提示",
                                        "切换sim卡成功。请在手机设置中将当前sim卡设置为默认sim卡",
                                        "马上设置", "不用了",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                singleBtnDialog.dismissDialog();
                                                // 跳转到手机网络配置页面
                                                NetUtil.goToNetSetting(ActivitySeting.this);
                                            }

                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                singleBtnDialog.dismissDialog();
                                            }
                                        });
                    } else {
                        ToastUtil.showToastAtBottom(ActivitySeting.this,
                                "更新副号信息失败!");
                    }
                    isChangeSim = false;
                    break;
                case 1:
                    closeTimer();
                    // Code 1 is success: listeners are told to refresh, then the user sees either
                    // the SIM-switch dialog or the multi-message dialog.
                    sendBroadcast(new Intent("ACTION_UPDATE_VICE"));
                    if (isChangeSim) {
                        singleBtnDialog = new DialogFactory();
                        singleBtnDialog
                                .getTwoButtonDialog(
                                        ActivitySeting.this,
                                        "提示",
                                        "切换sim卡成功。请在手机设置中将当前sim卡设置为默认sim卡",
                                        "马上设置", "不用了",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                singleBtnDialog.dismissDialog();
                                                // 跳转到手机网络配置页面
                                                NetUtil.goToNetSetting(ActivitySeting.this);
                                            }

                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                singleBtnDialog.dismissDialog();
                                            }
                                        });
                    } else {
                        MultiMsgUtil
                                .showMultiMessageDialog(ActivitySeting.this);
                    }
                    isChangeSim = false;

                    break;
                // 网络连接失败
                case 2:
                    // Code 2: the network request failed; the dialog only offers to close.
                    closeTimer();
                    singleBtnDialog = new DialogFactory();
                    singleBtnDialog
                            .getSingerButtonDialog(ActivitySeting.this, "提示",
                                    "网络连接失败，请检查网络连接后重试.", "我知道了", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if (singleBtnDialog != null) {
                                                singleBtnDialog.dismissDialog();
                                            }
                                        }
                                    });

                    break;
                // 副号信息已是最新
                case 3:
                    // Code 3: the vice numbers are already current, so only a toast is shown.
                    closeTimer();
                    ToastUtil.showToastAtBottom(ActivitySeting.this,
                            "您的副号信息已经是最新的了.");
                    break;
                // 没有副号
                case 4:
                    // Code 4: the account has no vice numbers; after the notice, any locally
                    // stored vice numbers are deleted to match.
                    closeTimer();
                    singleBtnDialog1 = new DialogFactory();
                    singleBtnDialog1.getSingerButtonDialog(ActivitySeting.this,
                            "提示", "您没有开通一卡多号，请申请副号后再试.", "我知道了",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog1.dismissDialog();
                                }
                            });
                    // 删除数据库已经存在的副号
                    ViceNumberProvider.deleteAll(ActivitySeting.this);
                    break;
                case 6:// 超时
                    // Marks the timeout so the timer task will not post code 6 again for this
                    // attempt.
                    netWrong = true;
                    closeTimer();
                    String notice = "更新副号信息超时!";
                    singleBtnDialog1 = new DialogFactory();
                    singleBtnDialog1.getSingerButtonDialog(ActivitySeting.this,
                            "提示", notice, "再试一次", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog1.dismissDialog();
                                    // Retry runs the whole update again, with a new loading
                                    // overlay and a new 60-second timer.
                                    updateViceNumber();
                                }
                            });
                    break;
                // Code 7: the phone number has not been verified; the confirm button opens the
                // verification screen without closing this one.
                case 7:
                    closeTimer();
                    singleBtnDialog = new DialogFactory();
                    singleBtnDialog.getTwoButtonDialog(
                            ActivitySeting.this,
                            "请先验证手机号码",
                            "请先验证您的手机号码，才能获取您的副号信息",
                            "去验证", "取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog.dismissDialog();
                                    Intent inte = new Intent();
                                    inte.setClass(ActivitySeting.this,
                                            ActivityCheckPhoneNumber.class);
                                    startActivity(inte);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    singleBtnDialog.dismissDialog();
                                }
                            });
                    break;
                default:
                    break;
            }
        }

    };

}
