/*
 * Thin wrapper over a PreferencesUtil bound to the file named by SP_PUSH_FILE, together with the
 * key names the push SDK uses to read and write that file. All values are strings. Callers encode
 * some of them in Base64 before storing and decode them after reading, such as the connect URL,
 * the server IP and port, and the address lists.
 */
package com.dorvonor.iss_push.context.shared_preferences;

import android.content.Context;

import com.dorvonor.issac_preferences.preferences.PreferencesUtil;

/**
 * @类描述 SharedPreferences工具类，主要用了管理消息推送在运行过程中保存的各项常量。
 */
public class PushSharedPreferencesUtil {

	/**
	 * Each wrapper makes its own PreferencesUtil, but all of them name the same file.
	 */
	private PreferencesUtil pu;

	/**
	 * The file name is fixed, so every instance in the app points at one store.
	 */
	public PushSharedPreferencesUtil(Context context) {
		pu = new PreferencesUtil(context, SP_PUSH_FILE);
	}

	/**
	 * Returns what PreferencesUtil.get gives for the key. Callers in this SDK treat both null and
	 * an empty string as not set.
	 */
	public String getValue(String k) {
		return pu.get(k);
	}

	/**
	 * Each write goes straight to PreferencesUtil.save under the given key.
	 */
	public void setValue(String k, String v) {
		pu.save(k, v);
	}

	/**
	 * SharedPreferences相关常量
	 */
	// 本地SharedPreferences文件名
	public static final String SP_PUSH_FILE = "sp_push";

	// 当前应用的包名
	public static final String SP_PACKAGENAME = "sp_packageName";

	// 消息中心接口请求连接URL
	public static final String SP_CONNECT_URL = "connectUrl";

	// 为消息推送通知栏显示图标的logo
	public static final String SP_NOTIFICATION_ICON = "notificationIcon";

	// 消息中心接口请求连接URL对应的 kstr
	public static final String SP_CHARACTER_MARK_32 = "characterMark32";

	// 应用标识
	public static final String SP_PRODUCT_MARK = "productMark";

	// pushs参数
	public static final String SP_PUSH_IP = "pushIp";
	/**
	 * PushService reads the port back with Base64 decoding and then Integer.parseInt, so the
	 * stored value must decode to digits or to an empty string.
	 */
	public static final String SP_PUSH_PORT = "pushPort";

	// 终端唯一标识
	public static final String SP_CLIENT_UUID = "clientUUID";

	// 重连PUSH服务链接对应SOCKETCHANNEL的状态
	public static final String SP_STATUS = "status";

	// 连接策略
	public static final String SP_CONNECT_STRATEGY = "connectStrategy";
	// 新的连接URL
	public static final String SP_NEW_CONNECT_URL = "newconnectUrl";
	// 心跳间隔时间
	public static final String SP_CONNECT_SPACE_TIME = "sp_conntect_space_time";
	// 心跳保持时间
	public static final String SP_CONNECT_KEEP_TIME = "sp_conntect_keep_time";
	// 对应应用版本
	public static final String SP_VERSION = "version";
	// PUSH服务当前开启时间
	public static final String SP_SERVICE_TIME = "sp_service_time";
	// 任务执行记录
	public static final String SP_TASK_HISTORY = "sp_task_history";

	/**
	 * 所有连接的ip port集合
	 */
	public static final String SP_PUSH_IP_PORT_LIST = "sp_push_ip_port_list";

	/**
	 * 所有连接的ip port集合(备份)
	 */
	public static final String SP_TEMP_PUSH_IP_PORT_LIST = "sp_temp_push_ip_port_list";

	/*************************** PUSH 消息提醒 用户点击行为对应常量 ************************************/
	// 消息对应的id
	public static final String SP_NOTIFICATION_ID = "notificationId";
	// 消息对应的题目
	public static final String SP_NOTIFICATION_TITLE = "notificationTitle";
	// 消息对应的内容
	public static final String SP_NOTIFICATION_MESSAGE = "notificationMessage";
	// 消息对应的uri
	public static final String SP_NOTIFICATION_URI = "notificationUri";
	/*****************************************************************************************/

	// 消息展示Activity的类名
	public static final String SP_MSG_ACTIVITY_CLASS_NAME = "msgActivityClassName";

	// notification 点击响应对应的Activity的全类名
	public static final String SP_NOTIFICATION_ACTIVITY_CLASS_NAME = "notificationActivityClassName";

	// 设备对应获取的IMSI
	public static final String SP_IMSI = "sp_imsi";
	// 得到的真实的IMSI
	public static final String SP_TRUE_IMSI = "sp_true_imsi";

	// 用于记录连接后服务策略得到 的 时间
	public static final String SP_GET_CONNECT_STRATEGY_TIME = "sp_get_connect_strategy_time";

}
