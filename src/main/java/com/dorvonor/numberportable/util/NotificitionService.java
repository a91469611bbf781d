package com.dorvonor.numberportable.util;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.utils.PhoneReceiver;

public class NotificitionService extends Service {

    SMSReceiver smsReceiver;
    SmsContentObserver smsContentObserver;

    PhoneReceiver phoneReceiver;
    @Override
    public void onCreate()
    {
        
        smsReceiver= new SMSReceiver();
        
        final IntentFilter localIntentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        // Highest priority lets this receiver get the ordered SMS broadcast first, so SMSReceiver
        // can abort it for intercepted messages.
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        // Only senders holding RECEIVE_SMS can deliver this broadcast to the receiver.
        registerReceiver(smsReceiver, localIntentFilter,
                        "android.permission.RECEIVE_SMS", null);
        
        AndroidApplication application = AndroidApplication.getApplication();
        smsContentObserver=application.getSmsContentObserver();
        System.out.println("****************************************service复活在运行********************************************");
        
        phoneReceiver=new PhoneReceiver();
        IntentFilter filterPhone1=new IntentFilter("android.intent.action.PHONE_STATE");
        IntentFilter filterPhone2=new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        filterPhone1.setPriority(2147483647);
        filterPhone2.setPriority(2147483647);
        registerReceiver(phoneReceiver, filterPhone1);
        registerReceiver(phoneReceiver, filterPhone2);
        // Observes the whole SMS provider, descendants included, so a change to any message or
        // thread is reported.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent paramIntent)
    {
        // This service is started only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }
    
    @Override
    public void onDestroy() {
        // Removes any foreground notification when the service stops.
        stopForeground(true);
        super.onDestroy();
    }
    
       

}
