/*
 * Shared constants for the push module: retry counts and thresholds, preference key names,
 * broadcast action strings and notification field names. It also holds a few mutable static fields
 * that other classes share.
 */
package com.dorvonor.iss_push.util;

import java.io.File;

public class ConstantUtil {
	public static final String INIT_CLIENTUUID = "00000000000000000000000000000000";
	//重连次数
	public static final int CONNECT_URL_TIME = 5;
	//离线时间阈值
	public static final int OFFLINE_TIME = 3;
	public static final int INTERVAL_CONN_KEEP_TIME = 1;
	public static final int BEARTHEARTSPACE = 30;
	
	//连接推送服务器的地址与端口
	public static final String PUSH_IP = "push_ip";
	/**
	 * PUSH_IP and PUSH_PORT hold key names, not the address and port themselves.
	 */
	public static final String PUSH_PORT = "push_port";
	
	/**
	 * Ends with File.separator, so a file name can be appended directly.
	 */
	public static final String DOWNLOAD_DIR = "SDK_Download" +File.separator;
	
	/**
	 * Starts null, and nothing in this class assigns it. Base64Util reads it on every call, so
	 * whatever it holds at that moment is the key used.
	 */
	public static byte[] KEY;
	public static boolean is_decodeing = false;
	public static boolean is_encodeing = false;
	
	public static final String ACTION_MODIFY_IP_AND_PORT = "com.dorvonor.iss_push.context.broadcast_receive.modify_ip_and_port";
	public static final String ACTION_STRATEGY_ALARM = "com.dorvonor.iss_push.context.broadcast_receive.strategy_alarm";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	
	public static final String ACTION_SHOW_NOTIFICATION = "com.dorvonor.iss_push.context.broadcast_receive.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.dorvonor.iss_push.context.broadcast_receive.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "com.dorvonor.iss_push.context.broadcast_receive.NOTIFICATION_CLEARED";
	
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	
	/**
	 * Mutable and true by default, unlike the final constants above.
	 */
	public static boolean NEED_SCREEN_ON_CONNECT = true;
}
