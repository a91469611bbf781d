/*
 * Turns each backend operation into a static call that obtains a JSON reply string and parses it
 * into a response bean. Nearly every call goes through the native JniClient; userAutoRegister
 * instead posts a hand-built JSON body over HTTPS to serverUrl. Every reply except test's passes
 * through toObject. Calls whose reply is a ResultLoginDynaPwd wrapper return just its result
 * field, or null when parsing gave null. The AsyncTask classes invoke these from doInBackground.
 */
package com.dorvonor.issac_globaldht_ndk.sdk;

import com.dorvonor.issac_globaldht_ndk.bean.ESubphoneStatusTag;
import com.dorvonor.issac_globaldht_ndk.bean.RespConfUpdate;
import com.dorvonor.issac_globaldht_ndk.bean.RespMsgList;
import com.dorvonor.issac_globaldht_ndk.bean.RespRegister;
import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphoneInfo;
import com.dorvonor.issac_globaldht_ndk.bean.RespSubphonePool;
import com.dorvonor.issac_globaldht_ndk.bean.RespUserInfo;
import com.dorvonor.issac_globaldht_ndk.bean.RespVersion;
import com.dorvonor.issac_globaldht_ndk.bean.ResultLoginDynaPwd;
import com.dorvonor.issac_globaldht_ndk.https.HttpsUtil;
import com.dorvonor.issac_globaldht_ndk.jni.JniClient;
import com.dorvonor.issac_json.json.parse.GsonParse;

public class GlobalDHTSDK {
	//时间日期转换格式
	public static String dateFormatString = "yyyy/MM/dd HH:mm:ss";
	
	/**
	 * 应用服务器地址：系统属性 globaldht.url，未设时用下面的地址。每次调用时读取。
	 */
	public static String serverUrl(){
		// The property is read on every call, so setting globaldht.url at runtime redirects the
		// next request; without it the built-in default is used. Only userAutoRegister uses this
		// address.
		return System.getProperty("globaldht.url", "https://203.0.113.10:8080/ykdh/appserver/v1.0.0");
	}
	
	
	/**
	 * Shared by all parsing calls: it parses jsonString into clazz, using dateFormatString for
	 * date fields, and prints both the raw string and the parsed object to standard output.
	 * Callers cast the returned Object to the class they passed in.
	 */
	private static Object toObject(String jsonString, Class clazz){
		System.out.println("jsonString="+jsonString);
		GsonParse gp = new GsonParse();
		Object obj = gp.json2DTO(jsonString, clazz, dateFormatString);
		System.out.println("obj="+obj);
		return obj;
	}
	
	/**
	 * The reply is parsed as a ResultLoginDynaPwd wrapper, and only its inner result is returned.
	 */
	public static RespResult loginDynaPwd(String phoneNumber){
		String jsonString = JniClient.loginDynaPwd(phoneNumber);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		// The null check means a failed parse gives callers null rather than a
		// NullPointerException; every RespResult call below repeats this pattern.
		return rldp != null ? rldp.result : null;
	}
	public static RespRegister userRegister(String phoneNumber, String dyna_pwd, String imsi, String imei, String channel_code){
		String jsonString = JniClient.userRegister(phoneNumber, dyna_pwd, imsi, imei, channel_code);
		return (RespRegister)toObject(jsonString, RespRegister.class);
	}
	
	/**
	 * The only call that bypasses JniClient: it builds the request body by hand and sends it with
	 * HttpsUtil to serverUrl plus /user/autoregister.
	 */
	public static RespRegister userAutoRegister(String phoneNumber, String imsi, String imei, String channel_code) {
		String urlStr = serverUrl() + "/user/autoregister";
		// Values go verbatim between quotes, so number 123, imsi A, imei B and channel C give
		// {"phoneNumber":"123","imsi":"A","imei":"B","channelCode":"C"}.
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"phoneNumber\":\"");
		sb.append(phoneNumber);
		sb.append("\",\"imsi\":\"");
		sb.append(imsi);
		sb.append("\",\"imei\":\"");
		sb.append(imei);
		sb.append("\",\"channelCode\":\"");
		sb.append(channel_code);
		sb.append("\"}");
		
		String jsonString = HttpsUtil.request_Str(urlStr, sb.toString());
		
		return (RespRegister)toObject(jsonString, RespRegister.class);
	}

	public static RespResult userLogin(String authcode, String version){
		System.out.println("version="+version);
		String jsonString = JniClient.userLogin(authcode, version);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespUserInfo userInfo(String authcode){
		String jsonString = JniClient.userInfo(authcode);
		return (RespUserInfo)toObject(jsonString, RespUserInfo.class);
	}
	/**
	 * type: "0" 本地号码池，"1" 外地号码池（摇一摇）
	 */
	public static RespSubphonePool subphonePool(String authcode, String type){
		// type is forwarded unchecked, and only the two values documented above have a stated
		// meaning.
		String jsonString = JniClient.subphonePool(authcode, type);
		return (RespSubphonePool)toObject(jsonString, RespSubphonePool.class);
	}
	
	/**
	 * Like the Dynacode, Confir, Cancle and Alias calls below, this passes authcode and subphone
	 * to the native function of the same name and unwraps a ResultLoginDynaPwd reply.
	 */
	public static RespResult subphoneVirApply(String authcode, String subphone){
		String jsonString = JniClient.subphoneVirApply(authcode,subphone);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneDynacode(String authcode,String subphone){
		String jsonString = JniClient.subphoneDynacode(authcode,subphone);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneConfir(String authcode,String subphone,String dynacode){
		String jsonString = JniClient.subphoneConfir(authcode,subphone,dynacode);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneCancle(String authcode,String subphone){
		String jsonString = JniClient.subphoneCancle(authcode,subphone);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	/**
	 * Returns the parsed RespSubphoneInfo directly, with no wrapper step.
	 */
	public static RespSubphoneInfo subphoneInfoGet(String authcode,String subphone){
		String jsonString = JniClient.subphoneInfoGet(authcode,subphone);
		return (RespSubphoneInfo)toObject(jsonString, RespSubphoneInfo.class);
	}
	public static RespResult subphoneAlias(String authcode,String subphone,String alias){
		String jsonString = JniClient.subphoneAlias(authcode,subphone,alias);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneSwitch(String authcode,String subphone,ESubphoneStatusTag status){
		// The native call takes Strings, so the enum's value is turned into text by concatenation;
		// status must not be null, because getValue is called on it.
		String jsonString = JniClient.subphoneSwitch(authcode,subphone,status.getValue()+"");
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	/**
	 * Uses the same status conversion as subphoneSwitch, as do the two calls below; only the
	 * native function differs.
	 */
	public static RespResult subphoneVirOnOff(String authcode,String subphone,ESubphoneStatusTag  status){
		String jsonString = JniClient.subphoneVirOnOff(authcode,subphone,status.getValue()+"");
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneMsgOnOff(String authcode,String subphone,ESubphoneStatusTag  status){
		String jsonString = JniClient.subphoneMsgOnOff(authcode,subphone,status.getValue()+"");
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneCallReminder(String authcode,String subphone,ESubphoneStatusTag  status){
		String jsonString = JniClient.subphoneCallReminder(authcode,subphone,status.getValue()+"");
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespResult subphoneTiming(String authcode,String subphone,ESubphoneStatusTag  status,String ontime,String offtime,String date){
		// ontime, offtime and date are forwarded as given, and no format is checked here.
		String jsonString = JniClient.subphoneTiming(authcode,subphone,status.getValue()+"",ontime,offtime,date);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	public static RespMsgList msgQuery(String authcode){
		String jsonString = JniClient.msgQuery(authcode);
		return (RespMsgList)toObject(jsonString, RespMsgList.class);
	}
	public static RespResult feedback(String authcode,String idea,String contact,String appversion){
		String jsonString = JniClient.feedback(authcode,idea,contact,appversion);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	/**
	 * All six arguments go to the native version check unchanged, and the reply maps onto
	 * RespVersion.
	 */
	public static RespVersion version(String version,String os,String phonenumber,String imei,String type,String reso){
		String jsonString = JniClient.version(version,os,phonenumber,imei,type,reso);
		return (RespVersion)toObject(jsonString, RespVersion.class);
	}
	public static RespConfUpdate confupdate(String dataver){
		String jsonString = JniClient.confupdate(dataver);
		return (RespConfUpdate)toObject(jsonString, RespConfUpdate.class);
	}
	public static RespResult userSubscription(String authcode){
		String jsonString = JniClient.userSubscription(authcode);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	/**
	 * 埋点统计：opid 为操作编号
	 */
	public static RespResult userStatistics(String authcode, String channelcode, String imsi, String imei, String opid){
		// opid is forwarded as a string, and its value is not checked.
		String jsonString = JniClient.userStatistics(authcode, channelcode, imsi, imei, opid);
		ResultLoginDynaPwd rldp = (ResultLoginDynaPwd)toObject(jsonString, ResultLoginDynaPwd.class);
		return rldp != null ? rldp.result : null;
	}
	/**
	 * 连通测试：返回服务器应答的原文
	 */
	public static String test(String s){
		// The only call that skips toObject and its printing, so the caller gets the reply exactly
		// as the native client returns it.
		return JniClient.test(s);
	}
	
	
}
