package com.dorvonor.numberportable.util;

import MyTools.GetThreadId;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.draderex.openability.smsfilter.SmsFilterCtrlSync;

/**   
 * 类名称：SMSReceiver  
 * 类描述：主号短信接收
 */
public class SMSReceiver extends BroadcastReceiver {

    Context context;
    boolean version_19sdk = false;
    int interceptMode;
    InterceptProvider provider;

    ContentResolver resolver;

    static boolean isDefault = false;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // Build.VERSION.SDK is the API level as a string. From 19 (Android 4.4) on, only the
        // default SMS app writes received messages to the provider.
        version_19sdk = Integer.valueOf(Build.VERSION.SDK) >= 19;
        // On 4.4+ this app writes passed messages itself only when it is the default SMS app, from
        // SMS_DELIVER (sent to the default app only); the SMS_RECEIVED that follows is not stored again.
        isDefault = version_19sdk && context.getPackageName().equals(
                Telephony.Sms.getDefaultSmsPackage(context))
                && Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction());
        boolean  ifInterceptSms=GuideProvider.getIfInterceptSms(context);
        // 未开启短信拦截且低于4.4系统时不处理
        if (!ifInterceptSms&&!version_19sdk) {
            return;
        }
        interceptMode = GuideProvider.getInterceptMode(context);
        provider = new InterceptProvider(context);
        SmsMessage[] smsMessage = null;
        // 获取短信内容
        Bundle bundle = intent.getExtras();

        // 分析短信内容
        Object[] object = (Object[]) bundle.get("pdus");
        // A long message arrives as several PDUs. Bodies are joined in order, while the sender and
        // timestamp come from the last part.
        smsMessage = new SmsMessage[object.length];
        String body = "";
        String phone = "";
        long timetamp = 0;
        for (int i = 0; i < object.length; i++) {
            smsMessage[i] = SmsMessage.createFromPdu((byte[]) object[i]);
            phone = smsMessage[i].getOriginatingAddress();// 得到短信的发送者号码
            body += smsMessage[i].getMessageBody();// 所得到的短信内容
            timetamp = smsMessage[i].getTimestampMillis();
        }

        System.err.println("body:-----------------------------------" + body);
        System.err.println("phone:-----------------------------------" + phone);
        System.err.println("timetamp:----------------------------------" + timetamp);

        // The thread is found or created for the normalized sender before any filtering, so it
        // exists even for blocked messages.
        long id = getThreadId1(context, phone);

        String mode = Build.MODEL;
        System.err.println("mode:" + mode + " sdk:" + Integer.valueOf(Build.VERSION.SDK));
        // With filtering off on 4.4+, the message is still stored here when this is the default
        // app, because the system does not store it then.
        if (!ifInterceptSms&&version_19sdk) {
            if (isDefault) SmsUtil.recoverMsg(context, body, phone,
                        Integer.valueOf(id + ""), timetamp);
            return;
        } else {
            boolean isInterecpt = interceptSms(phone, id, body, timetamp);
            System.err.println("是否拦截到此条信息：" + isInterecpt);
            // Messages not intercepted are stored by this app only on 4.4+ as the default app. On
            // older systems the broadcast simply continues.
            if (!isInterecpt && version_19sdk) {
                if (isDefault) SmsUtil.recoverMsg(context, body, phone,
                        Integer.valueOf(id + ""), timetamp);
            }
        }

    }

    private long getThreadId1(Context ctx, String phone) {
        long threadId = GetThreadId.getOrCreateThreadId(ctx,
                ContactUtil.getNumber(phone));
        return threadId;
    }

    // 短信拦截
    private boolean interceptSms(String phone, long threadId, String body, long timetamp) {
        resolver = context.getContentResolver();
        // Modes 0 to 4 are handled below; any other value lets every message through.
        switch (interceptMode) {
            // 黑名单及广告短信拦截
            case 0:
                // 如果短信在本地黑名单列表则拦截
                boolean isIntercept = interceptBlackNumberList(phone, threadId, body, timetamp);
                if (isIntercept) {
                    return true;
                } else {
                    boolean flag = false;
                    try {
                        SmsFilterCtrlSync mSmsFilterCtrlSync = new SmsFilterCtrlSync(context);
                        // The filter library may throw. Any failure leaves flag false, so the
                        // message is treated as not an ad and delivered.
                        flag = mSmsFilterCtrlSync.SmsFilter(ContactUtil.getNumber(phone), body);
                    } catch (Exception e) {
                        System.err.println("jar包出错了，。。" + e.toString());
                        e.printStackTrace();
                    }
                    System.err.println("SMSReceiver:flag:" + flag + " address:" + phone + " body:" + body);
                    if (flag) { // 广告短信
                        // Record types: 1 for ads, 2 for blacklist hits, 3 for mode-based blocks.
                        InterceptSmsAndDelete(phone, threadId, body, timetamp, provider,
                                1);
                    }
                    return flag;
                }
            case 1:
                boolean isIntercept1 = interceptBlackNumberList(phone, threadId, body, timetamp);
                return isIntercept1;
            // 不在私有通讯录里面都拦截
            case 2:
                if (ContactNameUtil.isMyContact(context, phone)) return false;
                InterceptSmsAndDelete(phone, threadId, body, timetamp, provider,
                        3);
                return true;
            // 不在白名单列表拦截
            case 3:
                if (!provider.isInWhiteList(phone)) {
                    InterceptSmsAndDelete(phone, threadId, body, timetamp, provider,
                            3);
                    return true;
                }
                return false;
            // 全部拦截
            case 4:
                InterceptSmsAndDelete(phone, threadId, body, timetamp, provider,
                        3);
                return true;
            default:
                return false;
        }
    }

    // 黑名单拦截
    private boolean interceptBlackNumberList(String phone, long threadId, String body, long timetamp) {
        if (provider.isInBlackList(phone)) {
            InterceptSmsAndDelete(phone, threadId, body, timetamp, provider,
                    2);
            return true;
        }
        return false;
    }

    /*
     * 添加拦截记录到本地数据库 删除系统中的短信数据
     */
    private void InterceptSmsAndDelete(String address, long threadId, String body, long date,
            InterceptProvider provider, int type) {

        // 终止广播
        abortBroadcast();
        // The abortBroadcast above stops lower-priority receivers; it only has effect on ordered
        // broadcasts such as SMS_RECEIVED.
        InterceptSms smsInfo = new InterceptSms();
        smsInfo.body = body;
        smsInfo.date = date;
        smsInfo.number = ContactUtil.getNumber(address);
        smsInfo.number = address;
        // The thread id goes through a string into an int, so a value beyond int range throws
        // NumberFormatException.
        smsInfo.thread_id = Integer.valueOf(threadId + "");
        smsInfo.type = type;
        System.err.println("SMSReceiver[address" + address + " threadId:" + threadId + " date:"
                + date);
        // Prevents a duplicate record when the same message is intercepted more than once.
        if (provider.isInDB(smsInfo)) {
            System.err.println("已经在本地数据库中1");
        } else {
            provider.addInterceptSms(smsInfo);
        }
        String where = " address = ? and date = ? ";
        // Also deletes any copy already in the system store, matched by sender and exact timestamp
        // within that thread. Zero rows is normal when nothing had been written.
        int delete = resolver.delete(Uri.parse("content://sms/conversations/" + threadId), where,
                new String[] { address, String.valueOf(date) });
        System.err.println("拦截到信息SMSReceiver delete _id = " + delete);
    }

}
