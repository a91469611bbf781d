/*
 * Stand-in for the app server behind GlobalDHTSDK (the JniClient calls and the auto-register URL,
 * com.dorvonor.issac_globaldht_ndk). JDK HttpServer on 127.0.0.1, free port; point the SDK at it with
 * the system property globaldht.url = url(). Keeps subscribers, dynamic passwords (the SMS it would
 * send are logged and kept in sentSms), auth codes, a pool of free numbers, up to 3 vice numbers per
 * subscriber with their switches and timing, intercepted SMS, feedback, statistics and the latest
 * version. Result ids: 0000 ok (version: 1) and the error ids the app branches on.
 */
package stub.appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

public class AppServer {
	public static final String PATH = "/appserver";
	static final long CODE_TTL = 5 * 60 * 1000L;

	public static class Vice {
		public String subphone, location, alias, ontime, offtime, date;
		public boolean virtual, power = true, blockCalls, blockSms, reminder;

		String state() {
			return !power ? "1" : blockCalls && blockSms ? "4" : blockCalls ? "2" : blockSms ? "3" : "0";
		}
	}

	public static class Subscriber {
		public String phone, imsi, imei, channel, authcode, loginVersion;
		public boolean subscribed, callReminder;
		public final List<Vice> vices = new ArrayList<>();
		public final List<Map<String, String>> messages = new ArrayList<>();

		Vice vice(String subphone) {
			for (Vice v : vices) if (v.subphone.equals(subphone)) return v;
			return null;
		}
	}

	static class Code {
		final String code; final long time = System.currentTimeMillis();
		Code(String code) { this.code = code; }
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	/** where the next dynamic password / verification code comes from */
	public volatile Supplier<String> codes = () -> String.format("%06d", random.nextInt(1000000));
	/** SMS the server sent: {to, code} */
	public final List<String[]> sentSms = new ArrayList<>();
	public final List<Map<String, String>> feedback = new ArrayList<>(), statistics = new ArrayList<>(), versionRequests = new ArrayList<>();
	private final Map<String, Subscriber> byPhone = new HashMap<>(), byAuth = new HashMap<>();
	private final Map<String, String> retired = new HashMap<>();
	private final Map<String, Code> loginCodes = new HashMap<>(), bindCodes = new HashMap<>();
	/** free numbers -> their location */
	private final Map<String, String> pool = new LinkedHashMap<>();
	private long lastStamp;
	public String homeLocation = "北京";
	public String latestVersion = "1.2.3", latestDesc = "", latestUrl = "", forceBelow;
	public String dataver = "2";

	private AppServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(PATH + "/", this::handle);
	}

	public static AppServer start() throws IOException {
		AppServer s = new AppServer();
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addToPool(String location, String... numbers) {
		for (String n : numbers) pool.put(n, location);
	}

	public synchronized boolean inPool(String number) {
		return pool.containsKey(number);
	}

	public synchronized Subscriber subscriber(String phone) {
		return byPhone.get(phone);
	}

	/** Gives the subscriber of this main number (made if new) a vice number it already holds. */
	public synchronized Vice addVice(String phone, String subphone) {
		Subscriber s = byPhone.computeIfAbsent(phone, p -> new Subscriber());
		s.phone = phone;
		Vice v = new Vice();
		v.subphone = subphone;
		s.vices.add(v);
		return v;
	}

	public synchronized String lastSmsCode(String to) {
		for (int i = sentSms.size() - 1; i >= 0; i--) if (sentSms.get(i)[0].equals(to)) return sentSms.get(i)[1];
		return null;
	}

	/** An SMS to a vice number whose SMS blocking is on is kept for msg/query; returns whether it was. */
	public synchronized boolean deliverSms(String to, String from, String content) {
		Subscriber s = owner(to);
		Vice v = s == null ? null : s.vice(to);
		if (v == null || !v.blockSms) return false;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("content", content);
		m.put("source", from);
		m.put("sendtime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		s.messages.add(m);
		return true;
	}

	private void handle(HttpExchange ex) throws IOException {
		String api = ex.getRequestURI().getPath().substring(PATH.length() + 1);
		JsonObject body = null;
		try {
			body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			// handled below
		}
		Object reply;
		synchronized (this) {
			reply = body == null ? null : call(api, body);
		}
		int status = body == null ? 400 : reply == null ? 404 : 200;
		if (reply == null) reply = body == null ? result("9998", "请求格式错误") : result("9999", "未知接口 " + api);
		byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		System.out.println("[appserver] " + api + " -> " + new String(out, StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Map<String, Object> result(String id, String msg) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", id);
		r.put("msg", msg);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", r);
		return m;
	}

	private static Map<String, Object> ok() {
		return result("0000", "成功");
	}

	private static boolean isPhone(String n) {
		return n != null && n.matches("1\\d{10}");
	}

	private Subscriber owner(String subphone) {
		for (Subscriber s : byPhone.values()) if (s.vice(subphone) != null) return s;
		return null;
	}

	private void sms(String to, String code) {
		sentSms.add(new String[] {to, code});
		System.out.println("[appserver] SMS to " + to + ": 验证码 " + code);
	}

	private Map<String, Object> register(String phone, String imsi, String imei, String channel) {
		Subscriber s = byPhone.computeIfAbsent(phone, p -> new Subscriber());
		s.phone = phone;
		s.imsi = imsi;
		s.imei = imei;
		s.channel = channel;
		if (s.authcode != null) {
			byAuth.remove(s.authcode);
			retired.put(s.authcode, phone);
		}
		// 鉴权码：手机号 + yyyyMMddHHmmss，共 25 位，每次注册都不同
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1000);
		s.authcode = phone + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(lastStamp));
		byAuth.put(s.authcode, s);
		Map<String, Object> m = ok();
		m.put("authcode", s.authcode);
		return m;
	}

	private Object call(String api, JsonObject o) {
		String phone = s(o, "phoneNumber");
		switch (api) {
		case "test":
			Map<String, Object> echo = ok();
			echo.put("s", s(o, "s"));
			return echo;
		case "version":
			return version(o);
		case "conf/update":
			Map<String, Object> conf = result("0000", String.valueOf(dataver).equals(s(o, "dataver")) ? "已是最新配置" : "有新配置");
			conf.put("dataver", dataver);
			return conf;
		case "user/statistics":
			statistics.add(map(o));
			return ok();
		case "user/dynapwd":
			if (!isPhone(phone)) return result("1001", "手机号码不正确");
			if (owner(phone) != null) return result("1005", "该号码是副号，请用主号码登录");
			Code c = new Code(codes.get());
			loginCodes.put(phone, c);
			sms(phone, c.code);
			return ok();
		case "user/register":
			Code pending = loginCodes.get(phone);
			if (pending == null || System.currentTimeMillis() - pending.time > CODE_TTL) return result("1002", "动态密码已失效，请重新获取");
			if (!pending.code.equals(s(o, "dynaPwd"))) return result("1003", "动态密码错误");
			loginCodes.remove(phone);
			return register(phone, s(o, "imsi"), s(o, "imei"), s(o, "channelCode"));
		case "user/autoregister":
			String imsi = s(o, "imsi");
			if (!isPhone(phone) || imsi == null || imsi.isEmpty() || "null".equals(imsi)) return result("1001", "号码或IMSI不正确");
			if (owner(phone) != null) return result("1005", "该号码是副号，请用主号码登录");
			return register(phone, imsi, s(o, "imei"), s(o, "channelCode"));
		}
		if (!api.startsWith("user/") && !api.startsWith("subphone/") && !api.equals("msg/query") && !api.equals("feedback")) return null;
		String auth = s(o, "authcode");
		Subscriber u = auth == null ? null : byAuth.get(auth);
		if (u == null) return retired.containsKey(auth) ? result("9004", "鉴权码已过期，请重新认证") : result("9003", "鉴权码无效");
		String sub = s(o, "subphone");
		Vice v = sub == null ? null : u.vice(sub);
		String st = s(o, "status");
		Boolean on = "0".equals(st) ? Boolean.TRUE : "1".equals(st) ? Boolean.FALSE : null;
		switch (api) {
		case "user/login":
			u.loginVersion = s(o, "version");
			return ok();
		case "user/info":
			List<Map<String, String>> list = new ArrayList<>();
			for (Vice x : u.vices) list.add(Map.of("subphone", x.subphone));
			Map<String, Object> info = ok();
			info.put("subPhoneList", list);
			return info;
		case "user/subscription":
			u.subscribed = true;
			return ok();
		case "msg/query":
			Map<String, Object> msgs = ok();
			// each message is handed over once: the app stores every one it gets
			msgs.put("msgList", new ArrayList<>(u.messages));
			u.messages.clear();
			return msgs;
		case "feedback":
			if (s(o, "idea") == null || s(o, "idea").trim().isEmpty()) return result("1001", "反馈内容不能为空");
			Map<String, String> f = map(o);
			f.put("phone", u.phone);
			feedback.add(f);
			return result("0000", "提交成功");
		case "subphone/pool":
			if (u.vices.size() >= 3) return result("1020", "最多可拥有3个副号");
			boolean other = "1".equals(s(o, "type"));
			List<String> free = new ArrayList<>();
			String location = other ? null : homeLocation;
			for (Map.Entry<String, String> e : pool.entrySet()) {
				if (free.size() < 10 && other != e.getValue().equals(homeLocation) && (location == null || location.equals(e.getValue()))) {
					location = e.getValue();
					free.add(e.getKey());
				}
			}
			// 本地号码池空：1003（客户端转到摇一摇取外地号码）；外地号码池也空：1023
			if (free.isEmpty()) return other ? result("1023", "暂无可用号码") : result("1003", "本地暂无可用号码，摇一摇试试外地号码");
			Map<String, Object> p = ok();
			p.put("poollist", free);
			p.put("Locationname", location);
			return p;
		case "subphone/virapply":
			if (u.vices.size() >= 3) return result("1001", "副号已达上限");
			if (sub == null || !pool.containsKey(sub)) return result("1002", "该号码已被占用，请申请新号码");
			Vice nv = new Vice();
			nv.subphone = sub;
			nv.virtual = true;
			nv.location = pool.remove(sub);
			u.vices.add(nv);
			return result("0000", "申请成功");
		case "subphone/dynacode":
			if (!isPhone(sub)) return result("1004", "号码不正确");
			Subscriber holder = owner(sub);
			if (holder != null && holder != u) return result("1005", "该号码已被其他用户绑定");
			if (v == null && u.vices.size() >= 3) return result("1001", "副号已达上限");
			Code bc = new Code(codes.get());
			bindCodes.put(u.phone + ":" + sub, bc);
			sms(sub, bc.code);
			return ok();
		case "subphone/confirm":
			Code want = bindCodes.get(u.phone + ":" + sub);
			if (want == null || System.currentTimeMillis() - want.time > CODE_TTL) return result("1002", "验证码已失效，请重新获取");
			if (!want.code.equals(s(o, "dynacode"))) return result("1003", "验证码错误");
			bindCodes.remove(u.phone + ":" + sub);
			if (v != null) return result("0050", "该号码已是您的副号");
			if (owner(sub) != null) return result("1005", "该号码已被其他用户绑定");
			if (u.vices.size() >= 3) return result("1001", "副号已达上限");
			Vice bound = new Vice();
			bound.subphone = sub;
			u.vices.add(bound);
			return result("0000", "绑定成功");
		case "subphone/callreminder":
			if (on == null) return result("1001", "参数错误");
			if (sub == null || sub.isEmpty()) {
				u.callReminder = on;
				return ok();
			}
			break;
		}
		if (v == null) return "subphone/info".equals(api) ? result("9002", "查询不到该副号")
				: "subphone/cancel".equals(api) ? result("1018", "该号码不是您的副号") : result("1002", "该号码不是您的副号");
		switch (api) {
		case "subphone/info":
			Map<String, String> si = new LinkedHashMap<>();
			si.put("subphone", v.subphone);
			si.put("ontime", v.ontime);
			si.put("offtime", v.offtime);
			si.put("date", v.date);
			si.put("state", v.state());
			Map<String, Object> r = ok();
			r.put("subPhoneinfo", si);
			return r;
		case "subphone/cancel":
			u.vices.remove(v);
			if (v.virtual) pool.put(v.subphone, v.location);
			return result("0000", "注销成功");
		case "subphone/alias":
			if (s(o, "alias") == null || s(o, "alias").isEmpty()) return result("1001", "别名不能为空");
			v.alias = s(o, "alias");
			return ok();
		}
		if (on == null) return result("1001", "参数错误");
		switch (api) {
		case "subphone/switch": v.power = on; return ok();
		case "subphone/vironoff": v.blockCalls = on; return ok();
		case "subphone/msgonoff": v.blockSms = on; return ok();
		case "subphone/callreminder": v.reminder = on; return ok();
		case "subphone/timing":
			if (!on) {
				v.ontime = v.offtime = v.date = null;
				return ok();
			}
			String ontime = s(o, "ontime"), offtime = s(o, "offtime"), date = s(o, "date");
			String hhmm = "([01]\\d|2[0-3])[0-5]\\d";
			if (ontime == null || offtime == null || date == null || !ontime.matches(hhmm) || !offtime.matches(hhmm) || !date.matches("[01]{7}"))
				return result("1001", "定时参数错误");
			v.ontime = ontime;
			v.offtime = offtime;
			v.date = date;
			return ok();
		}
		return null;
	}

	private Map<String, Object> version(JsonObject o) {
		versionRequests.add(map(o));
		String mine = s(o, "version") == null ? "0" : s(o, "version");
		Map<String, Object> m = result("1", "成功");
		if (latestVersion != null && compare(mine, latestVersion) < 0) {
			Map<String, String> latest = new LinkedHashMap<>();
			latest.put("version", latestVersion);
			latest.put("desc", latestDesc);
			latest.put("url", latestUrl);
			m.put("latest", latest);
			if (forceBelow != null && compare(mine, forceBelow) < 0) m.put("force", Map.of("url", latestUrl));
		}
		return m;
	}

	/** compares dotted versions part by part, numbers by value */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceFirst("^0+(?=.)", "") : "0", q = i < y.length ? y[i].replaceFirst("^0+(?=.)", "") : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") && p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}

	private static Map<String, String> map(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : o.keySet()) m.put(k, s(o, k));
		return m;
	}
}
