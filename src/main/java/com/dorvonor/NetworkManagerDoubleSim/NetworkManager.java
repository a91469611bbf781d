/*
 * Detects through reflection which pair of telephony system services a dual-SIM device exposes,
 * then reads each card's subscriber ID and service state through those services. isDualMode probes
 * the phone/phone2 and phone0/phone1 binder pairs, then the isDualHtc802t method check, then the
 * iphonesubinfo pairs, and records the layout in dualModeType. getSubscriberId and
 * getCardServiceState branch on that field, so they use the per-card services only after detection
 * has run. Detection results are cached in static flags that nothing in this class resets, and the
 * remaining helpers classify IMSI or operator strings by their leading digits.
 */
package com.dorvonor.NetworkManagerDoubleSim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkManager {
    public final static String TAG = "NetworkManager";
    /**
     * Set when a detection path finishes; after that, isDualMode returns the cached gIsDualMode
     * without probing again.
     */
    private static boolean gQueryedDualMode = false;
    private static boolean gIsDualMode = false;
    /**
     * Stays -1 until detection finds a layout; with -1, getSubscriberId and getCardServiceState
     * use only their single-service fallback.
     */
    private static int dualModeType = -1; // 1: phone/phone2, 2: phone0/phone1, 3: htc 802t

    /**
     * Looks up the four phone binders by name through ServiceManager.getService. A pair counts
     * only when both members are non-null, and phone/phone2 wins over phone0/phone1 when both
     * exist.
     */
    public static boolean isDualMode() {
        if(gQueryedDualMode) {
            return gIsDualMode;
        }

        Object phoneService;
        Object phone2Service;
        phoneService = Util.callStaticMethod("android.os.ServiceManager",
                "getService",
                new Class[] {
                    String.class
                }, new Object[] {
                    "phone"
                });

        phone2Service = Util.callStaticMethod("android.os.ServiceManager",
                "getService",
                new Class[] {
                    String.class
                }, new Object[] {
                    "phone2"
                });


        Object phone0Service = Util.callStaticMethod("android.os.ServiceManager",
                "getService",
                new Class[] {
                    String.class
                }, new Object[] {
                    "phone0"
                });
        Object phone1Service = Util.callStaticMethod("android.os.ServiceManager",
                "getService",
                new Class[] {
                    String.class
                }, new Object[] {
                    "phone1"
                });

        if((phoneService != null) && (phone2Service != null)) {
            gIsDualMode = true;
            dualModeType = 1;
        } else if((phone0Service != null) && (phone1Service != null)) {
            gIsDualMode = true;
            dualModeType = 2;
        } else
        if( isDualHtc802t()) {
        	gIsDualMode = true;
            dualModeType = 3;
        }
        if(!gIsDualMode) {
            // The return value is ignored because isDualMode2 writes gIsDualMode and dualModeType
            // directly.
            isDualMode2();
        }
        // A false result is cached too, so a device without these services is probed only once per
        // process.
        gQueryedDualMode = true;
        return gIsDualMode;
    }
    
    /**
     * Cached answer of isDualHtc802t, valid once gQueryedHtc802TDualMode is true.
     */
    private static boolean isDualHtc802T = false;
    private static boolean gQueryedHtc802TDualMode = false;
    
	/**
	 * Checks whether the phone service's ITelephony proxy has a method getHtcServiceStateExt(int).
	 * Every exit records the answer in the cache flags, so the reflection runs at most once.
	 */
	public static boolean isDualHtc802t(){
		 if(gQueryedHtc802TDualMode) {
			 return isDualHtc802T;
		 }
		 
		 Object phoneService = Util.callStaticMethod("android.os.ServiceManager", "getService", 
				 					 new Class[] { String.class }, 
				 					 new Object[] {"phone" });
		 if( phoneService == null){
			 isDualHtc802T = false;
			 gQueryedHtc802TDualMode = true;
			 return isDualHtc802T;
		 }
		 
		 Object iteleph = Util.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface"
				 								, new Class[] {IBinder.class}, new Object[] {phoneService});
		 if( iteleph == null){
			 isDualHtc802T = false;
			 gQueryedHtc802TDualMode = true;
			 return isDualHtc802T;
		 }
		 
		 Class[] getHtcServiceStateExtArgs = new Class[] { int.class };
		 // A positive answer also marks general detection done and sets dualModeType to 3, which
		 // routes getSubscriberId to getHtc802tSubscriberId.
		 if(Util.methodSupported(iteleph, "getHtcServiceStateExt", getHtcServiceStateExtArgs)) {
			 isDualHtc802T = true;
			 gQueryedDualMode = true;
			 dualModeType = 3;
    		 gQueryedHtc802TDualMode = true;
    		 return isDualHtc802T;
		 }
		 
		 isDualHtc802T = false;
		 gQueryedHtc802TDualMode = true;
		 return isDualHtc802T;
	 }
    
	 /**
	  * Fallback detection over the subscriber-info binders, with the same pair precedence as
	  * isDualMode: iphonesubinfo/iphonesubinfo2 gives type 1 and iphonesubinfo0/iphonesubinfo1
	  * gives type 2. Detection is marked done even when no pair is found.
	  */
	 private static boolean isDualMode2() {
		 if(gQueryedDualMode) {
			 return gIsDualMode;
		 }
		 
		 Object iphoneSubInfo;
		 Object iphoneSubInfo2;

		 iphoneSubInfo = Util.callStaticMethod("android.os.ServiceManager", "getService", 
			 					new Class[] { String.class }, 
			 					new Object[] {"iphonesubinfo" });

		 iphoneSubInfo2 = Util.callStaticMethod("android.os.ServiceManager", "getService", 
	 					new Class[] { String.class }, 
	 					new Object[] {"iphonesubinfo2" });
		 
		 Object iphoneSubInfo0 = Util.callStaticMethod("android.os.ServiceManager", "getService", 
					new Class[] { String.class }, 
					new Object[] {"iphonesubinfo0" });
		 Object iphoneSubInfo1 = Util.callStaticMethod("android.os.ServiceManager", "getService", 
					new Class[] { String.class }, 
					new Object[] {"iphonesubinfo1" });
		 
		if((iphoneSubInfo != null) && (iphoneSubInfo2 != null)) {
		 		gIsDualMode = true;
			 dualModeType = 1;
		 	}
		 	else if((iphoneSubInfo0 != null) && (iphoneSubInfo1 != null)) {
			 gIsDualMode = true;
			 dualModeType = 2;
		 }

		 gQueryedDualMode = true;
		 return gIsDualMode;
	 }

	 /**
	  * Picks the subscriber-info binder for the requested card from dualModeType, wraps it with
	  * IPhoneSubInfo.Stub.asInterface and reads getSubscriberId. When dualModeType is -1, neither
	  * branch runs, so the first card falls back to iphonesubinfo and the second card retries as
	  * the first.
	  */
	 public static String getSubscriberId(boolean secondSIMCard) {
		Object phoneSubObj = null;
		
		if(dualModeType == 2) {
            phoneSubObj = Util.callStaticMethod("android.os.ServiceManager",
                                                "getService", 
                                                new Class[] { String.class }, 
                                                new Object[] {
                                                    secondSIMCard ? "iphonesubinfo1" : "iphonesubinfo0"
                                                }
                                                );
        }
        else if(dualModeType == 1) {
		phoneSubObj = Util.callStaticMethod("android.os.ServiceManager",
		                                    "getService", 
		                                    new Class[] { String.class }, 
		                                    new Object[] {
		                                        secondSIMCard ? "iphonesubinfo2" : "iphonesubinfo"
		                                    }
		                                    );
		}
        else if(dualModeType == 3) {
        	return getHtc802tSubscriberId(secondSIMCard);
        }
		
        if(phoneSubObj == null && secondSIMCard == false) {
            phoneSubObj = Util.callStaticMethod("android.os.ServiceManager",
                    "getService", 
                    new Class[] { String.class }, 
                    new Object[] {"iphonesubinfo" }
                    );
        }

        // This recursion goes only one level deep, because the retry passes false and reaches the
        // iphonesubinfo fallback. A missing second-card binder therefore yields the first card's
        // ID.
        if(phoneSubObj == null && secondSIMCard == true) {
            return getSubscriberId(false);
        }
        if(phoneSubObj == null) {
            // An empty string, not null, signals that no binder was found; isChinaMobileNet treats
            // both as a non-match.
            return "";
        }

		Object iPhoneSubInfoObj = 
			Util.callStaticMethod("com.android.internal.telephony.IPhoneSubInfo$Stub", "asInterface", 
					new Class[] { IBinder.class }, new Object[] { phoneSubObj });

        if(iPhoneSubInfoObj == null) {
            return "";
        }

        String subscriberId = null;
        subscriberId = (String)Util.callMethod(iPhoneSubInfoObj, "getSubscriberId", null, null);

        // When the plain getter returns null or empty, getSubscriberIdExt(5) is tried on the same
        // proxy, and its result is returned unchanged.
        if(subscriberId == null || subscriberId.equals("")) {
            subscriberId = (String)Util.callMethod(iPhoneSubInfoObj, "getSubscriberIdExt",
                                           new Class[] {int.class},
                                           new Object[] {5});
        }
        Log.w(TAG, "getSubscriberId="+subscriberId);
		return subscriberId;
	 }
	 
	 
	 /**
	  * Gets the IMSI on an HTC 802t via getSubscriberIdExt(int slot).
	  * @param secondSIMCard
	  * @return
	  */
	 public static String getHtc802tSubscriberId(boolean secondSIMCard){
		 // Returns empty unless the method check succeeds. Both cards are served by the single
		 // iphonesubinfo binder, and the int passed to getSubscriberIdExt chooses the card.
		 if ( ! isDualHtc802t()){
			 return "";
		 }
		 Log.e(TAG, "getHtc802tSubscriberId");
		 Object phoneSubObj = Util.callStaticMethod("android.os.ServiceManager", "getService", 
                 new Class[] { String.class }, 
                 new Object[] {"iphonesubinfo" });  //Only one can get
		 
		 if( phoneSubObj == null){
			 return "";
		 }
		 
		 Object iPhoneSubInfoObj = 
					Util.callStaticMethod("com.android.internal.telephony.IPhoneSubInfo$Stub", "asInterface", 
							new Class[] { IBinder.class }, new Object[] { phoneSubObj });
		 
		 if( iPhoneSubInfoObj == null){
			 return "";
		 }
		 
		 // 5 selects the second card and 1 the first; getHtc802tCardServiceState and SmsManager's
		 // send helper use the same pair.
		 int slot = secondSIMCard ? 5 : 1;
		 Object value  = null;
		 value = Util.callMethod(iPhoneSubInfoObj, "getSubscriberIdExt",
                                 new Class[] {int.class},
                                 new Object[] {slot});
		 // A null result becomes an empty string, so this method returns empty rather than null.
		 String subscriberId = "";
		 if( value != null){
			 subscriberId = (String)value;
		 }
		 
		 return subscriberId; 
	 }

    /**
     * Prefers the second card and keeps its IMSI only if it passes isChinaMobileNet. Otherwise the
     * first card is tried, and if neither passes the result is empty.
     */
    public static String getChinaMobileSubscriberId() {
        String imsi = "";
        imsi = getSubscriberId(true);
        if(!isChinaMobileNet(imsi)) {
            imsi = getSubscriberId(false);
        }
        if(!isChinaMobileNet(imsi)) {
            imsi = "";
        }

        Log.v(TAG, "getChinaMobileSubscriberId imsi="+imsi);
        return imsi;
    }

    /**
     * Matches on the first five characters: 0-2 must be 460 and 3-4 must be 00, 02 or 07. Null or
     * strings shorter than five characters leave both parts empty and fail. Example: 46002… gives
     * operator 460 and mnc 02, so it returns true; 46001… gives mnc 01, so it returns false.
     */
    public static boolean isChinaMobileNet(String imsi) {
        String operator = "";
        String mnc = "";
        if(imsi != null && imsi.length() > 4) {
            operator = imsi.substring(0, 3);
            mnc = imsi.substring(3, 5);
        }
        if(operator.equals("460") && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))) {
            return true;
        }
        return false;
    }

    /**
     * Checks the first card before the second, the reverse of getChinaMobileSubscriberId. Returns
     * 0 or 1 for the first matching card and -1 when neither matches.
     */
    public static int getChinaMobileCardIndex() {
        String imsi = getSubscriberId(false);
        if(isChinaMobileNet(imsi)) {
            return 0;
        }
        imsi = getSubscriberId(true);
        if(isChinaMobileNet(imsi)) {
            return 1;
        }
        return -1;
    }

    /**
     * Uses the same binder selection as getSubscriberId, but over the phone services and
     * ITelephony. The second card has no fallback, so with dualModeType -1 or 3 it returns null.
     * Otherwise it returns the state object's toString, and null marks any lookup failure.
     */
    public static String getCardServiceState(boolean secondSIMCard) {
		Object phoneObj = null;
		
		if(dualModeType == 2) {
            phoneObj = Util.callStaticMethod("android.os.ServiceManager", "getService", 
                                             new Class[] { String.class }, 
                                             new Object[] {
                                                 secondSIMCard ? "phone1" : "phone0"
                                             }
                                              
                    );
        }
        else if(dualModeType == 1) {
		phoneObj = Util.callStaticMethod("android.os.ServiceManager", "getService", 
		                        		 new Class[] { String.class }, 
                                 		 new Object[] {
                                     		secondSIMCard ? "phone2" : "phone"
                                 		 }
                                 		 
                );
		}
        if(phoneObj == null && secondSIMCard == false) {
            phoneObj = Util.callStaticMethod("android.os.ServiceManager", "getService", 
                                             new Class[] { String.class }, 
                                             new Object[] {"phone"} 
                                             
                    );
        }
				
        if(phoneObj == null) {
            return null;
        }
                                  
		Object iTelephonyObj = 
			Util.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface",
            						new Class[] { IBinder.class }, new Object[] { phoneObj });

        if(iTelephonyObj == null) {
            return null;
        }
		Object value = Util.callMethod(iTelephonyObj, "getServiceState", null, null);
        Log.w(TAG, "getServiceState="+value);
        if(value == null) {
            return null;
        }
        return value.toString();
	}
	
    /**
     * Cuts the subscriber ID to its first five characters, the part that isChinaMobileNet and
     * isUnicomNet inspect; shorter IDs are kept whole. Example: 460021234567890 becomes 46002.
     */
    public static String getICCOperator(boolean secondSIMCard) {
        String imsi = getSubscriberId(secondSIMCard);
        if(imsi == null) {
            imsi = "";
        }
        else {
            int end = 5;
            if(end > imsi.length()) {
                end = imsi.length();
            }
            imsi = imsi.substring(0, end);
            Log.v(TAG, "getICCOperator ICC="+imsi);
        }
        return imsi;
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String netopr = telmanager.getNetworkOperator();
        Log.v(TAG, "getNetworkOperator: " + netopr);
        return netopr;
    }

	   /**
	    * On dual-SIM devices, takes the second card's five-character prefix if it passes
	    * isChinaMobileNet, otherwise the first card's. Single-SIM devices use
	    * TelephonyManager.getSimOperator instead.
	    */
	   public static String getICCOperator(Context context) {
        String iccopr;
        TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(isDualMode()) {
        iccopr = getICCOperator(true);
        if(!isChinaMobileNet(iccopr)) {
            iccopr = getICCOperator(false);
            }
        }
        else {
        iccopr = telmanager.getSimOperator();
        }
        Log.v(TAG, "getICCOperator: " + iccopr);
        return iccopr;
    }

    /**
     * Only the first three characters are compared with 460, yet strings of four or fewer
     * characters still fail.
     */
    public static boolean isChinaOperators(Context context, String iccopr) {
        String operator = "";
        if(iccopr != null && iccopr.length() > 4) {
            operator = iccopr.substring(0, 3);
        }
        if(operator.equals("460")) {
            return true;
        }
        return false;
    }

    public static boolean isUnicomNet(Context context) {
        return isUnicomNet(context, getICCOperator(context));
    }

    /**
     * Uses the same length rule as isChinaMobileNet, but is true only for prefix 460 with MNC 01.
     */
    public static boolean isUnicomNet(Context context, String iccopr) {
        String operator = "";
        String mnc = "";
        if(iccopr != null && iccopr.length() > 4) {
            operator = iccopr.substring(0, 3);
            mnc = iccopr.substring(3, 5);
        }
        if(operator.equals("460") && mnc.equals("01")) {
            return true;
        }
        return false;
    }

    /**
     * On dual-SIM devices the card IMSIs are tested directly; otherwise the SIM operator code from
     * getICCOperator(Context) is tested.
     */
    public static boolean isChinaMobileNet(Context context) {
        if(isDualMode()) {
            return isChinaMobileNet(getChinaMobileSubscriberId());
        }
        return isChinaMobileNet(getICCOperator(context));
    }


	/**
	 * SmsManager.sendTextMessage compares a card's service-state string with this value, and uses
	 * the card only when they are equal.
	 */
	public static String card_enable = "0";
	public static String card_disable = "3";
	
	 /**
	  * Calls getHtcServiceStateExt on the phone service's ITelephony proxy, with 5 for the second
	  * card and 1 for the first. Returns the result's string form, or empty on any failure.
	  */
	 public static String getHtc802tCardServiceState(boolean secondICC){
		 if ( ! gQueryedHtc802TDualMode){
			 isDualHtc802t();
		 }
		 if ( ! isDualHtc802t()){
			 return "";
		 }
		 
		 Object phoneObject = Util.callStaticMethod("android.os.ServiceManager", "getService",
		                        		 new Class[] { String.class }, 
                                 		 new Object[] {  "phone" });
		 if( phoneObject == null){
			 return "";
		 }
		 
		 Object iteleph = Util.callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface"
				 								, new Class[] {IBinder.class}, new Object[] {phoneObject});
		 if( iteleph == null){
			 return "";
		 }
		 
		 int slot = secondICC ? 5 : 1;
		 Object value = null;
		 value = Util.callMethod(iteleph, "getHtcServiceStateExt",
                                 new Class[] {int.class},
                                 new Object[] {slot});
		 Log.w(TAG, "secondICC="+secondICC+"  getHtcServiceStateExt ="+value);
		 if( value == null){
			 return "";
		 }
	     return value.toString();
	 }
	
}
