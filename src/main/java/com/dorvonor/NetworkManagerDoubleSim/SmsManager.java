/*
 * Sends a text SMS either through a chosen SIM card's ISms binder or through the platform
 * SmsManager. sendTextMessage asks NetworkManager whether the device is dual-SIM, then tries the
 * first card and then the second. It uses a card only when that card's service state equals
 * NetworkManager.card_enable and its subscriber ID passes isChinaMobileNet; otherwise it sends
 * through the platform default. Per-card proxies are looked up lazily and kept in the fields of
 * the one instance that getDefault returns. For the chosen card, the private send helper picks one
 * of three ISms calls depending on what the proxy offers.
 */
package com.dorvonor.NetworkManagerDoubleSim;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

public class SmsManager {

	/**
	 * ISms proxies for the first and second card, created on first use and reused afterwards. A
	 * failed lookup leaves the field null, so the lookup is retried on the next send.
	 */
	private Object mSmsProxy1;
	private Object mSmsProxy2;

    private static SmsManager sInstance;
	private final String TAG = "SmsManager";

	private SmsManager() {
	}

	/**
	 * Lazy singleton; the instance and its cached proxies are kept for later calls.
	 */
	public static SmsManager getDefault() {
        if(sInstance == null) {
            sInstance = new SmsManager();
        }
		return sInstance;
    }

	/**
	 * Resolves isms or isms2 through ServiceManager and wraps it with ISms.Stub.asInterface. In
	 * the isDualHtc802t layout, both cards share the isms binder, and the card is chosen later by
	 * slot number. Returns null when the binder is missing.
	 */
	private Object getSmsProxy(boolean first) {
		String serviceName = null;
		if( NetworkManager.isDualHtc802t()){
			serviceName = "isms";  //Htc 802t  get one is enought
		}else{
			serviceName = first ? "isms" : "isms2";
		}

		Object phoneObj = null;

		phoneObj = Util.callStaticMethod("android.os.ServiceManager", "getService", 
                                         new Class[] { String.class }, 
                                         new Object[] {
                                             serviceName
                                         }
                                          
                );
        if(phoneObj == null) {
            return null;
        }
        Object smsObj;
        smsObj = Util.callStaticMethod("com.android.internal.telephony.ISms$Stub", "asInterface",
                             new Class[] { IBinder.class},
                             new Object[] { phoneObj });
        return smsObj;
	}

	/**
	 * Send a text based SMS.
	 * 
	 * @param destinationAddress
	 *            the address to send the message to
	 * @param scAddress
	 *            is the service center address or null to use the current
	 *            default SMSC
	 * @param text
	 *            the body of the message to send
	 * @param sentIntent
	 *            if not NULL this <code>PendingIntent</code> is broadcast when
	 *            the message is successfully sent, or failed
	 * @param deliveryIntent
	 *            if not NULL this <code>PendingIntent</code> is broadcast when
	 *            the message is delivered to the recipient
	 */
	public int sendTextMessage1(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		// Returns -1 when no proxy could be obtained and 0 once the send call has been made. The
		// IllegalArgumentException from the helper's argument checks propagates to the caller.
		if (mSmsProxy1 == null) {
			mSmsProxy1 = getSmsProxy(true);
		}
		System.out.println("mSmsProxy1===="+mSmsProxy1);
		if (mSmsProxy1 != null) {
			sendTextMessage(false, mSmsProxy1, destinationAddress, scAddress,
					text, sentIntent, deliveryIntent);
			Log.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress
                  + ",text=" + text);
		} else {
			return -1;
		}

		return 0;
	}
	
	/**
	 * Mirrors sendTextMessage1 for the second card; it passes true, so the isDualHtc802t path uses
	 * slot 5.
	 */
	public int sendTextMessage2(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (mSmsProxy2 == null) {
			mSmsProxy2 = getSmsProxy(false);
		}

		if (mSmsProxy2 != null) {
			sendTextMessage(true, mSmsProxy2, destinationAddress, scAddress, text,
					sentIntent, deliveryIntent);
            Log.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress
                  + ",text=" + text);
		} else {
			return -1;
		}

		return 0;
	}

	   /**
	    * Public entry point. On dual-SIM devices at least one card must pass isChinaMobileNet
	    * before any send is tried. When none does, this method only logs and sends nothing,
	    * whereas single-SIM devices always go to the default manager.
	    */
	   public void sendTextMessage(String destinationAddress, String scAddress,
               String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
       if(NetworkManager.isDualMode()) {
           // Used only as a presence test; the index does not pick the card, because both cards
           // are checked again below.
           int index = NetworkManager.getChinaMobileCardIndex();
           if(index == -1) {
               //no china mobile card
               Log.e(TAG, "没有找到移动卡");
           }
           else {
        	   String cardServiceState1;
        	   if ( NetworkManager.isDualHtc802t() ){
        		   cardServiceState1 = NetworkManager.getHtc802tCardServiceState(false);
        	   }else{
        		   cardServiceState1 = NetworkManager.getCardServiceState(false);
        	   }
        	   
        	   String subscriberId1;
        	   if ( NetworkManager.isDualHtc802t() ){
        		   subscriberId1 = NetworkManager.getHtc802tSubscriberId(false);
        	   }else{
        		   subscriberId1 = NetworkManager.getSubscriberId(false);
        	   }
        	   
        	   boolean iscard1ChinaMobile = NetworkManager.isChinaMobileNet(subscriberId1);
        	   
               // Card one needs both conditions. For example, a state string of 0 with IMSI prefix
               // 46000 sends on card one.
               if (NetworkManager.card_enable.equals(cardServiceState1)  && iscard1ChinaMobile ) {
            	   
                   sendTextMessage1(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                   Log.e(TAG, "使用第一张卡发短信");
            	   
               }
               else {
            	   
            	   String subscriberId2;
            	   if ( NetworkManager.isDualHtc802t() ){
            		   subscriberId2 = NetworkManager.getHtc802tSubscriberId(true);
            	   }else{
            		   subscriberId2 = NetworkManager.getSubscriberId(true);
            	   }
            	   
            	   String cardServiceState2;
            	   if ( NetworkManager.isDualHtc802t() ){
            		   cardServiceState2 = NetworkManager.getHtc802tCardServiceState(true);
            	   }else{
            		   cardServiceState2 = NetworkManager.getCardServiceState(true);
            	   }
            	   
            	   boolean iscard2ChinaMobile = NetworkManager.isChinaMobileNet(subscriberId2);
                   // If card two also fails either test, the message goes through the platform
                   // default SmsManager.
                   if (NetworkManager.card_enable.equals(cardServiceState2)  && iscard2ChinaMobile ) {
                	   
                       sendTextMessage2(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                       Log.e(TAG, "使用第二张卡发短信");
                	   
                   }else{
                	   Log.e(TAG, "用系统默认来发短信");
                       sendTextMessageByDefault(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                   }
               }
           }
       }
       else {
           sendTextMessageByDefault(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
       }
   }

   /**
    * Uses android.telephony.SmsManager when that class is present, otherwise
    * android.telephony.gsm.SmsManager, calling getDefault and sendTextMessage on it by reflection.
    * A null manager is only logged, and nothing is sent.
    */
   private void sendTextMessageByDefault(String destinationAddress, String scAddress,
                                         String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
       Object smsManager;
       Class[] sendArgs;
       sendArgs = new Class[] {
           String.class,
           String.class,
           String.class,
           PendingIntent.class,
           PendingIntent.class
       };
	   Log.e(TAG, "默认发短信");
       boolean isGsmManager = false;

       if(Util.classSupported("android.telephony.SmsManager")) {
           smsManager = Util.callStaticMethod("android.telephony.SmsManager",
                                              "getDefault", null, null);
       }
       else {
           smsManager = Util.callStaticMethod("android.telephony.gsm.SmsManager",
                                              "getDefault", null, null);
           isGsmManager = true;
       }
       
       if(smsManager != null) {
           // The address, service center, text and intents are passed through to the framework
           Util.callMethod(smsManager, "sendTextMessage", sendArgs,
                           new Object[] { destinationAddress, scAddress,
                                          text, sentIntent, deliveryIntent });
           Log.i(TAG, "sendTextMessage destinationAddress=" + destinationAddress
                 + ",text=" + text);
       }
       else {
           if(isGsmManager) {
               Log.e(TAG, "call android.telephony.gsm.SmsManager.getDefault() fail.");
           }
           else {
               Log.e(TAG, "call android.telephony.SmsManager.getDefault() fail.");
           }
       }
   }


	/**
	 * Rejects an empty address or body before any binder call. The isDualHtc802t layout calls
	 * sendTextExt with an empty Bundle and the slot number. Otherwise sendText is used when the
	 * proxy has it, and as a last resort the message is encoded into a PDU and sent with
	 * sendRawPdu.
	 */
	private void sendTextMessage(boolean isSecondeCard, Object smsProxy,
			String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (TextUtils.isEmpty(destinationAddress)) {
			throw new IllegalArgumentException("Invalid destinationAddress");
		}

		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("Invalid message body");
		}

		Class[] sendArgs = new Class[] { String.class, String.class,
				String.class, PendingIntent.class, PendingIntent.class };
		
		if( NetworkManager.isDualHtc802t() ){
			  Class[] sendHtcArgs = new Class[] { String.class, String.class,
					String.class, PendingIntent.class, PendingIntent.class, Bundle.class, int.class};
			   
			  // 5 for the second card and 1 for the first, the same values NetworkManager uses for
			  // this layout.
			  int slot = isSecondeCard ? 5 : 1;
			  Bundle bundle = new Bundle();
	          Util.callMethod(smsProxy, "sendTextExt", sendHtcArgs, new Object[] {
                      destinationAddress, scAddress, text, sentIntent, 
                      deliveryIntent, bundle, Integer.valueOf(slot) });
			
		}else if (Util.methodSupported(smsProxy, "sendText", sendArgs)) {
			Util.callMethod(smsProxy, "sendText", sendArgs, new Object[] {
					destinationAddress, scAddress, text, sentIntent,
					deliveryIntent });
		} else {
			// The boolean asks for a status report exactly when a delivery intent is given. The
			// PDU's encodedScAddress and encodedMessage fields are then read by reflection and
			// passed as the two byte arrays.
			Object submitPdu = Util.callStaticMethod("android.telephony.gsm.SmsMessage", 
                                                     "getSubmitPdu", 
                                                     new Class[] { String.class, String.class, 
                                                                   String.class, boolean.class },
                                                     new Object[] { scAddress, destinationAddress,
                                                                    text, deliveryIntent != null });
			Object encodedScAddress = Util.getFieldValue(submitPdu, "encodedScAddress");
            Object encodedMessage = Util.getFieldValue(submitPdu, "encodedMessage");
            Util.callMethod(smsProxy, "sendRawPdu",
                            new Class[] { byte[].class, byte[].class, 
                                          PendingIntent.class, PendingIntent.class },
                            new Object[] { encodedScAddress, encodedMessage,
                                           sentIntent, deliveryIntent });
		}
	}

}
