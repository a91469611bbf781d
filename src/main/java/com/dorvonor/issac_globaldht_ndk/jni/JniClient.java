package com.dorvonor.issac_globaldht_ndk.jni;

import com.dorvonor.issac_globaldht_ndk.https.HttpsUtil;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.google.gson.JsonObject;

/**
 * 应用服务器的各接口：把参数作为 JSON 对象 POST 到 GlobalDHTSDK.serverUrl() + "/" + 接口路径，
 * 返回应答的 JSON 文本（失败时为 null）。用 Java 经 HTTP 实现，不用本地库。
 */
public class JniClient {

	private static String call(String path, String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return HttpsUtil.request_Str(GlobalDHTSDK.serverUrl() + "/" + path, o.toString());
	}

	public static String loginDynaPwd(String phoneNumber) {
		return call("user/dynapwd", "phoneNumber", phoneNumber);
	}

	public static String userRegister(String phoneNumber, String dyna_pwd, String imsi, String imei, String channel_code) {
		return call("user/register", "phoneNumber", phoneNumber, "dynaPwd", dyna_pwd, "imsi", imsi, "imei", imei,
				"channelCode", channel_code);
	}

	public static String userLogin(String authcode, String version) {
		return call("user/login", "authcode", authcode, "version", version);
	}

	public static String userInfo(String authcode) {
		return call("user/info", "authcode", authcode);
	}

	public static String userSubscription(String authcode) {
		return call("user/subscription", "authcode", authcode);
	}

	public static String userStatistics(String authcode, String channelcode, String imsi, String imei, String opid) {
		return call("user/statistics", "authcode", authcode, "channelCode", channelcode, "imsi", imsi, "imei", imei,
				"opid", opid);
	}

	public static String subphonePool(String authcode, String type) {
		return call("subphone/pool", "authcode", authcode, "type", type);
	}

	public static String subphoneVirApply(String authcode, String subphone) {
		return call("subphone/virapply", "authcode", authcode, "subphone", subphone);
	}

	public static String subphoneDynacode(String authcode, String subphone) {
		return call("subphone/dynacode", "authcode", authcode, "subphone", subphone);
	}

	public static String subphoneConfir(String authcode, String subphone, String dynacode) {
		return call("subphone/confirm", "authcode", authcode, "subphone", subphone, "dynacode", dynacode);
	}

	public static String subphoneCancle(String authcode, String subphone) {
		return call("subphone/cancel", "authcode", authcode, "subphone", subphone);
	}

	public static String subphoneInfoGet(String authcode, String subphone) {
		return call("subphone/info", "authcode", authcode, "subphone", subphone);
	}

	public static String subphoneAlias(String authcode, String subphone, String alias) {
		return call("subphone/alias", "authcode", authcode, "subphone", subphone, "alias", alias);
	}

	public static String subphoneSwitch(String authcode, String subphone, String status) {
		return call("subphone/switch", "authcode", authcode, "subphone", subphone, "status", status);
	}

	public static String subphoneVirOnOff(String authcode, String subphone, String status) {
		return call("subphone/vironoff", "authcode", authcode, "subphone", subphone, "status", status);
	}

	public static String subphoneMsgOnOff(String authcode, String subphone, String status) {
		return call("subphone/msgonoff", "authcode", authcode, "subphone", subphone, "status", status);
	}

	public static String subphoneCallReminder(String authcode, String subphone, String status) {
		return call("subphone/callreminder", "authcode", authcode, "subphone", subphone, "status", status);
	}

	public static String subphoneTiming(String authcode, String subphone, String status, String ontime, String offtime,
			String date) {
		return call("subphone/timing", "authcode", authcode, "subphone", subphone, "status", status, "ontime", ontime,
				"offtime", offtime, "date", date);
	}

	public static String msgQuery(String authcode) {
		return call("msg/query", "authcode", authcode);
	}

	public static String feedback(String authcode, String idea, String contact, String appversion) {
		return call("feedback", "authcode", authcode, "idea", idea, "contact", contact, "appversion", appversion);
	}

	public static String version(String version, String os, String phonenumber, String imei, String type, String reso) {
		return call("version", "version", version, "os", os, "phoneNumber", phonenumber, "imei", imei, "type", type,
				"reso", reso);
	}

	public static String confupdate(String dataver) {
		return call("conf/update", "dataver", dataver);
	}

	public static String test(String s) {
		return call("test", "s", s);
	}
}
