/*
 * Runs app-wide startup and holds state shared across screens. onCreate registers receivers for
 * SMS send results, a contacts observer, a close-system-dialogs receiver and an observer on the
 * FuHao table, then starts the notification service and a minute-by-minute timer. Each timer tick
 * checks stored weekly on/off schedules and calls updateVice when the clock is near a scheduled
 * time. Code that sends SMS appends entries to sendingMsgsList, and the sendMessage receiver
 * consumes the head entry as send-result broadcasts arrive. Other classes reach this state through
 * the static getApplication().
 */
package com.dorvonor.numberportable;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.DBTableDescribe;
import com.dorvonor.numberportable.util.DefaultNumberContentObserver;
import com.dorvonor.numberportable.util.NotificitionService;
import com.dorvonor.numberportable.util.SmsContentObserver;
import com.dorvonor.numberportable.util.SmsUtil;
import com.dorvonor.numberportable.util.SoundPoolUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.ContactObserver;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.vice.UpdateViceInfo;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AndroidApplication extends Application {
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static final String SENT_SMS_CUSTOM_ACTION = "SENT_SMS_CUSTOM_ACTION";
    public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Set in onCreate, so getApplication() returns null until the process has created the
     * Application.
     */
    static AndroidApplication application;
    public DefaultNumberContentObserver defaultNumberContentObserver;
    public SmsContentObserver smsContentObserver;
    //发送中的短信
    private LinkedList<long[]> sendingMsgsList = new LinkedList<long[]>();

    SoundPoolUtil spu;
    public int applyActivity = 0;
    public int applyMark = 0;
    private int wp = 0;
    private String imsi = "";
    private boolean isShowDialog = false;

    @Override
    public void onCreate() {
        super.onCreate();

        spu = new SoundPoolUtil(this);
        IntentFilter receiverFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        receiverFilter.setPriority(Integer.MAX_VALUE);
        // Assigned before any receiver or observer is registered, so callbacks that call
        // getApplication() see this instance.
        application = this;
        //检测发送短信的监听广播
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        // Both the standard and custom sent actions go to the same sendMessage receiver, so both
        // kinds of broadcast advance the same queue head.
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_CUSTOM_ACTION));
        // The delivery receiver has an empty onReceive, so delivery reports are received but have
        // no effect.
        registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));

        //判斷通訊録是否發生變化
        ContactObserver contactObserver = new ContactObserver(null, getApplication());
        // With notifyForDescendants false, only changes reported on the RawContacts URI itself
        // reach the observer, not changes on URIs beneath it.
        this.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, contactObserver);

        //监听关闭系统对话框的广播
        EventBroadCastReceiver broad = new EventBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(broad, intentFilter);

        smsContentObserver = new SmsContentObserver(getApplicationContext());
        Intent intent = new Intent(this, NotificitionService.class);
        startService(intent);
        defaultNumberContentObserver = new DefaultNumberContentObserver(null, getApplicationContext());
        // With notifyForDescendants true, changes on any URI under the FuHao table URI also reach
        // this observer.
        this.getContentResolver().registerContentObserver(DBTableDescribe.FuHaoTable.CONTENT_URI, true, defaultNumberContentObserver);


        startTime();
    }

    //自动开机关机
    private Timer timers;

    /**
     * Makes startTime idempotent, so only one Timer is ever created per process even if startTime
     * were called again.
     */
    private boolean firstTime = true;

    /**
     * The first call clears firstTime and creates the timer; later calls return.
     */
    private void startTime() {
        if (!firstTime) {
            return;
        }
        firstTime = false;
        timers = new Timer();
        // Runs on the Timer's own background thread, first after 10 ms and then every 60000 ms, so
        // each schedule check happens about once a minute.
        timers.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    Log.e("startTime", "startTime");
                    Time t = new Time();
                    t.setToNow(); // 取得系统时间。
                    // Time.weekDay counts Sunday as 0, which is why the cycle index is shifted
                    // before use.
                    int week = t.weekDay;
                    int hour = t.hour;
                    int minute = t.minute;
                    // The three schedules are tried in order with else-if, so only the first
                    // enabled one is checked in a tick and later schedules are ignored even if
                    // enabled.
                    if (GuideProvider.getFuhaoOpenOffOnTime1(AndroidApplication.this)) {
                        String scheduleState = GuideProvider.getFuhaoOpenOffCycle1(AndroidApplication.this);
                        // The day counts only if the cycle string has '1' at the day's Monday-first
                        // index (Monday is 0, Sunday is 6).
                        if (scheduleState == null || scheduleState.equals(""))
                            return;
                        String state = String.valueOf(scheduleState.charAt((week + 6) % 7));
                        if (!state.equals("1"))
                            return;
                        // The time string holds the on time and off time separated by ';', each as
                        // HHMM; for example "0830;2200" gives on 08:30 and off 22:00. split drops
                        // trailing empty parts, so "0830;" yields one element and get(1) throws,
                        // which the catch below logs, ending the tick.
                        Vector<String> vc = new Vector<String>();
                        for (String s : GuideProvider.getFuhaoOpenOffTime1(AndroidApplication.this).split(";"))
                            vc.add(s);

                        String scheduleOnTime = vc.get(0);
                        String scheduleOffTime = vc.get(1);
                        if (scheduleOnTime != null && !scheduleOnTime.equals("")) {
                            int onHour = Integer.parseInt(scheduleOnTime.substring(0, 2));
                            int onMinute = Integer.parseInt(scheduleOnTime.substring(2, 4));
                            // Matches when the hour is equal and the minute differs by -1, 0 or
                            // +1. For on time 08:30, ticks at 08:29, 08:30 and 08:31 all match, so
                            // updateVice can be called up to three times. 08:59 never matches a
                            // 09:00 time, because the hours differ.
                            if (onHour == hour && (-2 < (onMinute - minute)) && ((onMinute - minute) < 2)) {
                                updateVice();
                                return;
                            }
                        }
                        if (scheduleOffTime != null && !scheduleOffTime.equals("")) {
                            int offHour = Integer.parseInt(scheduleOffTime.substring(0, 2));
                            int offMinute = Integer.parseInt(scheduleOffTime.substring(2, 4));
                            if (offHour == hour && (-2 < (offMinute - minute)) && ((offMinute - minute) < 2)) {
                                updateVice();
                                return;
                            }
                        }
                    } else if (GuideProvider.getFuhaoOpenOffOnTime2(AndroidApplication.this)) {
                        String scheduleState = GuideProvider.getFuhaoOpenOffCycle2(AndroidApplication.this);
                        if (scheduleState == null || scheduleState.equals(""))
                            return;
                        String state = String.valueOf(scheduleState.charAt((week + 6) % 7));
                        if (!state.equals("1"))
                            return;
                        Vector<String> vc = new Vector<String>();
                        for (String s : GuideProvider.getFuhaoOpenOffTime2(AndroidApplication.this).split(";"))
                            vc.add(s);

                        String scheduleOnTime = vc.get(0);
                        String scheduleOffTime = vc.get(1);
                        if (scheduleOnTime != null && !scheduleOnTime.equals("")) {
                            int onHour = Integer.parseInt(scheduleOnTime.substring(0, 2));
                            int onMinute = Integer.parseInt(scheduleOnTime.substring(2, 4));
                            if (onHour == hour && (-2 < (onMinute - minute)) && ((onMinute - minute) < 2)) {
                                // Unlike the first schedule, a match here does not return, so the
                                // off time is still checked in the same tick and can call
                                // updateVice a second time.
                                updateVice();
                            }
                        }
                        if (scheduleOffTime != null && !scheduleOffTime.equals("")) {
                            int offHour = Integer.parseInt(scheduleOffTime.substring(0, 2));
                            int offMinute = Integer.parseInt(scheduleOffTime.substring(2, 4));
                            if (offHour == hour && (-2 < (offMinute - minute)) && ((offMinute - minute) < 2)) {
                                updateVice();
                                return;
                            }
                        }
                    } else if (GuideProvider.getFuhaoOpenOffOnTime3(AndroidApplication.this)) {
                        String scheduleState = GuideProvider.getFuhaoOpenOffCycle3(AndroidApplication.this);
                        if (scheduleState == null || scheduleState.equals("")) {
                            return;
                        }
                        String state = String.valueOf(scheduleState.charAt((week + 6) % 7));
                        if (!state.equals("1")) {
                            return;
                        }
                        Vector<String> vc = new Vector<String>();
                        for (String s : GuideProvider.getFuhaoOpenOffTime3(AndroidApplication.this).split(";")) {
                            vc.add(s);
                        }
                        String scheduleOnTime = vc.get(0);
                        String scheduleOffTime = vc.get(1);
                        if (scheduleOnTime != null && !scheduleOnTime.equals("")) {
                            int onHour = Integer.parseInt(scheduleOnTime.substring(0, 2));
                            int onMinute = Integer.parseInt(scheduleOnTime.substring(2, 4));
                            if (onHour == hour && (-2 < (onMinute - minute)) && ((onMinute - minute) < 2)) {
                                // As in the second schedule, an on-time match does not return, so
                                // the off-time check below still runs.
                                updateVice();
                            }
                        }
                        if (scheduleOffTime != null && !scheduleOffTime.equals("")) {
                            int offHour = Integer.parseInt(scheduleOffTime.substring(0, 2));
                            int offMinute = Integer.parseInt(scheduleOffTime.substring(2, 4));
                            if (offHour == hour && (-2 < (offMinute - minute)) && ((offMinute - minute) < 2)) {
                                updateVice();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching everything keeps the Timer alive; an uncaught exception would end
                    // the Timer thread and stop all later schedule checks. A bad time string such
                    // as "8:3" makes parseInt throw, which only skips this tick.
                    e.printStackTrace();
                }

            }
        }, 10, 60 * 1000);

    }

    //进行一次更新
    public void updateVice() {
        // execute runs only when the instance's isFinish flag is set; otherwise the request is
        // only logged. This keeps the repeated matches of the ±1 minute window from starting a
        // second run while one is in progress.
        UpdateViceInfo uvi = UpdateViceInfo.getInstance(this, null);

        if (!uvi.isFinish) {
            Log.e("startTime", "task is running,cancel first!");
        } else {
            uvi.execute();
        }
    }


    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }


    // 当前用户的imsi
    public String getImsi() {
        return imsi;
    }

    // 设置当前用户的imsi
    public void setImsi(String s) {
        imsi = s;
    }

    public int getWp() {
        return wp;
    }

    public void setWp(int wp) {
        this.wp = wp;
    }

    //获取当前的activity
    public int getApplyActivity() {
        return applyActivity;
    }

    public void setApplyActivity(int applyActivity) {
        this.applyActivity = applyActivity;
    }


    //监听短信发送结果
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A result broadcast with nothing queued is ignored, which also keeps getFirst from
            // throwing NoSuchElementException.
            if (sendingMsgsList.size() == 0) {
                return;
            }
            // The head is read without removal; each entry is a long[] where index 0 identifies
            // the message for SmsUtil and index 1 is a countdown of broadcasts still expected.
            long[] values = sendingMsgsList.getFirst();
            int resultCode = this.getResultCode();

            // The switch has only a default branch, so every result code takes the same path and
            // resultCode is tested inside it.
            switch (resultCode) {
                default:
                    // Only the broadcast that arrives when the count is 1 decides the outcome. For
                    // example, an entry with count 3 is decremented to 2, then to 1, and the third
                    // broadcast is the one checked. Its result code is compared with -1
                    // (Activity.RESULT_OK).
                    if (values[1] == 1) {// 判断短信发送次数
                        if (resultCode == -1){
                            removeSendingMsgsListAtFirst();
                        }else{
                            ToastUtil.showToastAtBottom(context, "当前无法发送信息");
                            // On failure the entry is removed, and its index 0 value is passed to
                            // updateSingleMsg with 5. A toast tells the user the message could not
                            // be sent.
                            SmsUtil.updateSingleMsg(context,removeSendingMsgsListAtFirst()[0], 5);
                        }
                    }
                    if( values[1] != 1){
                        // The array is the same object held in the list, so this decrement changes
                        // the queued entry in place for the next broadcast.
                        values[1]--;
                    }
                    break;
            }
        }
    };

    public static AndroidApplication getApplication() {
        return application;
    }

    /**
     * 取消指定号码的通知
     *
     * @param number 号码
     */
    public void cancelNotification(String number) {
        // The observer is created in onCreate, so before that, or if it is ever cleared, the call
        // is skipped.
        if (smsContentObserver != null) {
            smsContentObserver.cancelNotification(number);
        }
    }

    public void addSendingMsgsListAtLast(long[] msgs) {
        // Entries must be appended in the order their sent broadcasts will arrive, because
        // sendMessage always matches a broadcast to the head.
        this.sendingMsgsList.addLast(msgs);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public long[] removeSendingMsgsListAtFirst() {
        // Throws NoSuchElementException on an empty list; the sendMessage receiver checks the size
        // before it can reach this call.
        return sendingMsgsList.removeFirst();
    }

    private int addToContactId = 0;

    public int getAddToContactId() {
        return addToContactId;
    }

    private int loginState = 0;

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setAddToContactId(int addToContactId) {
        this.addToContactId = addToContactId;
    }

    private ViceNumberInfo selectedViceNumber;

    public ViceNumberInfo getSelectedViceNumber() {
        return selectedViceNumber;
    }

    public void setSelectedViceNumber(ViceNumberInfo selectedViceNumber) {
        this.selectedViceNumber = selectedViceNumber;
    }

    private boolean isUpdateViceFinish = false;

    public boolean isUpdateViceFinish() {
        return isUpdateViceFinish;
    }

    public void setUpdateViceFinish(boolean isUpdateViceFinish) {
        this.isUpdateViceFinish = isUpdateViceFinish;
    }

    /**
     * Starts at 3 until a caller sets a result through the setter.
     */
    private int isUpdateViceSuccess = 3;

    public int getIsUpdateViceSuccess() {
        return isUpdateViceSuccess;
    }

    public void setIsUpdateViceSuccess(int isUpdateViceSuccess) {
        this.isUpdateViceSuccess = isUpdateViceSuccess;
    }

    public void removeAllNotification() {
        // Skipped when the observer has not been created.
        if (smsContentObserver != null) {
            smsContentObserver.removeAllNotification();
        }
    }

    /**
     * @return the smsContentObserver
     */
    public SmsContentObserver getSmsContentObserver() {
        return smsContentObserver;
    }

}
