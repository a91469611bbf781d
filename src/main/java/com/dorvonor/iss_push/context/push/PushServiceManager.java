/*
 * Bootstraps the push SDK. The constructor writes the app's settings and an encoded connect URL
 * into the push preferences. startService then either starts the push Service at once, when a
 * server IP and port are already stored, or first requests them over HTTP on a worker thread. The
 * worker posts its reply to the handler, which parses it, adds the server address to the stored
 * address list and starts the Service, or asks again through RegetPushIpFromURL with a rising
 * retry count. The steps share state only through the preferences file and the connUrlTimes
 * counter.
 */
package com.dorvonor.iss_push.context.push;

import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_CHARACTER_MARK_32;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_CLIENT_UUID;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_CONNECT_URL;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_NOTIFICATION_ACTIVITY_CLASS_NAME;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_NOTIFICATION_ICON;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PACKAGENAME;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PRODUCT_MARK;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PUSH_IP;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PUSH_IP_PORT_LIST;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_PUSH_PORT;
import static com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil.SP_TEMP_PUSH_IP_PORT_LIST;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.context.util.NetWorkUtil;
import com.dorvonor.iss_push.net.HttpRequestRunnable;
import com.dorvonor.iss_push.net.process.Process_IP_Port;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.DecodeSO;
import com.dorvonor.iss_push.util.LogUtil;
import com.dorvonor.iss_push.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @类描述 启动PUSH SDK服务管理类
 */
public class PushServiceManager {
	/**
	 * 单例
	 */
	public static PushServiceManager instance = null;

	/**
	 * PUSH SDK服务管理类上下文对象
	 */
	private Context context;

	/**
	 * 请求pushServer IP的URL对应的 Map 参数
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * 根据URL获取pushServer IP的重试次数
	 */
	private int connUrlTimes = 0;

	/**
	 * pushserver 相关信息存储
	 */
	private PushSharedPreferencesUtil pspu;

	/**
	 * 处理获取pushServer IP请求结果的handler
	 */
	private Handler handler = new Handler() {

		// Receives the reply string that a HttpRequestRunnable puts in msg.obj. A null or empty
		// reply means nothing usable came back, so the request is sent again instead of being
		// parsed.
		@Override
		public void handleMessage(Message msg) {
			// 处理ip port
			String str = (String) msg.obj;
			pspu = new PushSharedPreferencesUtil(context);
			// The URL stays Base64-encoded, as the constructor stored it, and is passed to the
			// retry in that form.
			String connect_url = pspu.getValue(SP_CONNECT_URL);

			if (str == null || "".equals(str)) {
				RegetPushIpFromURL(connect_url);
				return;
			} else {
				LogUtil.log(HttpRequestRunnable.class,
						"客户端请求pushServer ip 返回串str=" + str);
			}

			Process_IP_Port p = new Process_IP_Port();
			p.process(context, str);// 获取到的pushserver IP PORT

			// These reads run after p.process, so they see whatever it left in the preferences;
			// all three values are held Base64-encoded and are decoded here.
			String ip = Base64Util.Base64DecodeToString(pspu
					.getValue(SP_PUSH_IP));
			String port = Base64Util.Base64DecodeToString(pspu
					.getValue(SP_PUSH_PORT));
			String ips = Base64Util.Base64DecodeToString(pspu
					.getValue(SP_PUSH_IP_PORT_LIST));

			// A missing list becomes empty, so the contains check and the prepend below need no
			// null handling.
			if (ips == null) {
				ips = "";
			}

			// There is still no usable address after parsing, so the request is repeated, and the
			// Service is not started on this path.
			if (ip == null || "".equals(ip) || port == null
					|| "".equals(port)) {
				RegetPushIpFromURL(connect_url);

			} else {
				if (!ips.contains(ip + ":" + port)) {
					if (!"".equals(ips)) {
						ips = ip + ":" + port + "," + ips;
					} else {
						ips = ip + ":" + port;
					}
					pspu.setValue(SP_PUSH_IP_PORT_LIST,
							Base64Util.Base64EncodeToString(ips));
					pspu.setValue(SP_TEMP_PUSH_IP_PORT_LIST,
							Base64Util.Base64EncodeToString(ips));
				}
				// The Service is named by clientServiceName as its action, so the constructor must
				// have finished with that name set before any reply arrives.
				Intent intent = new Intent(clientServiceName);
				intent.setPackage(context.getPackageName()); // Android 5.0 起服务 Intent 须显式
				context.startService(intent);
			}
		}
	};
	/**
	 * Intent action naming the push Service; every start and stop call in this class uses it.
	 */
	private String clientServiceName;

	/**
	 * @类描述 初始化。
	 * @param context
	 *            PushServiceManager类上下文
	 * @param notification_icon
	 *            消息推送到开发者客户端后，显示给用户的通知栏 图标
	 * @param character_mark32
	 *            消息中心接口请求连接URL对应的 kstr
	 * @param notificationActivityClassName
	 *            通知点击后响应的Activity全类名
	 * @param clientServiceName
	 *            推送服务对应的Intent action
	 */
	public PushServiceManager(Context context, int notification_icon,
			String character_mark32, String notificationActivityClassName,
			String clientServiceName) {

		// On invalid arguments the constructor returns early and leaves context, pspu and
		// clientServiceName null, so later calls on this object cannot work.
		if (this.parameterIsNull(context, notification_icon, character_mark32,
				notificationActivityClassName, clientServiceName))
			return;

		this.context = context;
		DecodeSO decodeso = new DecodeSO();
		// The MD5 of the DecodeSO key goes into the shared ConstantUtil.KEY. The static block has
		// already loaded the native library by the time this runs.
		ConstantUtil.KEY = MD5Util.getMD5(decodeso.getKey());
		pspu = new PushSharedPreferencesUtil(context);
		// Stored Base64-encoded; every reader of SP_CONNECT_URL in this class passes it on without
		// decoding.
		String connect_url = Base64Util.Base64EncodeToString(decodeso.getUrl());
		pspu.setValue(SP_CONNECT_URL, connect_url);
		// The icon id is stored as decimal text because the preferences hold only strings.
		pspu.setValue(SP_NOTIFICATION_ICON, notification_icon + "");
		pspu.setValue(SP_CHARACTER_MARK_32, character_mark32);
		// Product mark and package name are both set to the host app's package name.
		pspu.setValue(SP_PRODUCT_MARK, context.getPackageName());
		pspu.setValue(SP_NOTIFICATION_ACTIVITY_CLASS_NAME,
				notificationActivityClassName);
		pspu.setValue(SP_PACKAGENAME, context.getPackageName());

		// 避免一些特殊情况下产生一些空的clientUUID 错误
		String client_uuid = pspu.getValue(SP_CLIENT_UUID);
		// A stored id that is null, empty or not exactly 32 characters is overwritten with 32
		// zeros, so later readers always find 32 characters. A stored id of the right length is
		// kept.
		if (client_uuid == null || "".equals(client_uuid)
				|| client_uuid.length() != 32) {
			pspu.setValue(SP_CLIENT_UUID,
					"00000000000000000000000000000000");
		}

		this.clientServiceName = clientServiceName;
	}

	/**
	 * @param context
	 *            PushServiceManager类上下文
	 * @param notification_icon
	 *            消息推送到开发者客户端后，显示给用户的通知栏 图标
	 * @param character_mark32
	 *            消息中心接口请求连接URL对应的 kstr
	 * @param notificationActivityClassName
	 *            通知点击后响应的Activity全类名
	 * @param clientServiceName
	 *            推送服务对应的Intent action
	 * @return
	 */
	public static PushServiceManager getInstance(Context context,
			int notification_icon, String character_mark32,
			String notificationActivityClassName, String clientServiceName) {

		// Only the first call's arguments take effect; later calls return the same object whatever
		// they pass.
		if (instance == null) {
			instance = new PushServiceManager(context, notification_icon,
					character_mark32, notificationActivityClassName,
					clientServiceName);
		}

		return instance;
	}

	/**
	 * @类描述 开启PUSH服务：已保存pushserver IP和端口则直接启动服务，否则先通过URL获取。
	 */
	public void startService() {

		// 第一次获取ip 如果puship 和 pushport 为空
		String ip = pspu.getValue(SP_PUSH_IP);
		String port = pspu.getValue(SP_PUSH_PORT);

		// The raw stored strings are checked. A missing IP or port triggers the first HTTP
		// request, and nothing happens at all when NetWorkUtil reports no network.
		if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
			if (NetWorkUtil.checkNet(context)) {
				String connect_url = pspu.getValue(SP_CONNECT_URL);
				new Thread(new HttpRequestRunnable(handler, connect_url, map,
						0, context)).start();
				// The first request is sent with count 0 and the counter is then set to 1, so
				// retries from the handler pass 1, 2, 3 and so on.
				connUrlTimes = 1;
			}
		} else {

			Intent intent = new Intent(clientServiceName);
			intent.setPackage(context.getPackageName());
			context.startService(intent); // 启动消息推送服务

		}

	}

	/**
	 * @类描述 关闭PUSH服务
	 */
	public void stopService() {
		// Stops the same Service by the same action and package, so it needs a constructor that
		// completed.
		Intent intent = new Intent(clientServiceName);
		intent.setPackage(context.getPackageName());
		context.stopService(intent); // 关闭服务
	}

	/**
	 * 重试，重新获取pushserver IP
	 */
	private void RegetPushIpFromURL(String connect_url) {
		// Without a URL there is nothing to retry, so the retry chain ends here. It also ends
		// without a request when the network check fails.
		if (connect_url == null || "".equals(connect_url)) {
			return;
		}
		if (NetWorkUtil.checkNet(context)) {
			HttpRequestRunnable runnable = new HttpRequestRunnable(handler,
					connect_url, map, connUrlTimes, context);
			Thread thread = new Thread(runnable);
			thread.start();
			// The counter is raised after the thread starts, so each runnable gets the value from
			// before this retry.
			connUrlTimes++;
		}
	}

	/**
	 * @类描述 私有化 参数判空处理
	 * @param context
	 * @param notification_icon
	 * @param character_mark32
	 * @param notificationActivityClassName
	 * @param clientServiceName
	 * @return
	 */
	private boolean parameterIsNull(Context context, int notification_icon,
			String character_mark32, String notificationActivityClassName,
			String clientServiceName) {

		// Returns true when the context or either string is missing or empty, or when the icon id
		// is 0; clientServiceName is not checked.
		if (context == null
				|| notification_icon == 0
				|| character_mark32 == null
				|| notificationActivityClassName == null
				|| character_mark32.length() == 0
				|| notificationActivityClassName.length() == 0)
			return true;
		return false;
	}

	/**
	 * 加载jni文件
	 */
	static {
		// Runs once when the class is first loaded, so the library is in place before any
		// constructor runs.
		System.loadLibrary("pushndk");
	}
}
