package stub.openability;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the carrier-capability platform that com.draderex.openability talks to (the
 * YZNL number/balance/package/product services, the SMS spam filter and the click upload).
 * JDK HttpServer on 127.0.0.1, free port, base URL {@link #url()} (point the setting
 * openability.url at it). Requests: POST base + action, header KFNL-Plug (Base64 of "YZNL;..."),
 * body Base64 of a JSON object (the encoding OANetCrypt shares). Replies: Base64 of the XML the
 * parsers read. Its data: subscribers by IMSI and number with balance, base info, packages and
 * GPRS flow; products and the orders it records; white numbers and URLs; spam numbers and
 * keywords; the click counts it receives.
 */
public class OpenAbilityServer {

	public static final int OK = 0, BAD_REQUEST = 1000, NO_SUBSCRIBER = 1001, NO_PRODUCT = 1002;
	public static final String SMS_PORT = "0106580", SMS_CONTENT = "QH";

	static class Subscriber {
		String imsi, phone, region, brand, status;
		String[] balance; // totalbalnce monthbalnce monthrealtime availbalance balance giftamount cleardate
		List<String[]> packages = new ArrayList<>(); // type currname nextname leftflow unit contain
		List<String[]> gprs = new ArrayList<>(); // currname nextname totalflow leftflow
	}

	private final Map<String, Subscriber> byImsi = new HashMap<>(), byPhone = new HashMap<>();
	private final Map<String, String[]> products = new LinkedHashMap<>(); // id -> name, type
	private final Set<String> orders = new HashSet<>(); // phone:productid
	private final Set<String> whiteNumbers = new HashSet<>(), spamNumbers = new HashSet<>();
	private final List<String> spamKeywords = new ArrayList<>(), whiteUrls = new ArrayList<>();
	private final Map<Integer, Integer> clicks = new HashMap<>();
	private final List<String> actions = new ArrayList<>();
	private final Map<String, JsonObject> last = new HashMap<>();
	private HttpServer server;

	public OpenAbilityServer() {
		Subscriber s = addSubscriber("460001234567890", "13800138000", "北京", "全球通", "正常");
		s.balance = new String[] {"58.30", "41.70", "12.50", "58.30", "58.30", "10.00", "20991231"};
		s.packages.add(new String[] {"1", "全球通58元套餐", "全球通58元套餐", "120", "分钟", "国内主叫200分钟"});
		s.gprs.add(new String[] {"流量包30元", "流量包30元", "1024", "300"});
		Subscriber t = addSubscriber("460020000000002", "13900139000", "上海", "动感地带", "停机");
		t.balance = new String[] {"-3.20", "18.00", "0.00", "-3.20", "-3.20", "0.00", ""};
		products.put("P001", new String[] {"流量包10元", "1"});
		products.put("P002", new String[] {"来电提醒", "2"});
		whiteUrls.add("http://wap.example/");
		whiteUrls.add("http://portal.example/");
		spamNumbers.add("10659000");
		spamKeywords.add("代开发票");
		spamKeywords.add("中奖");
	}

	private Subscriber addSubscriber(String imsi, String phone, String region, String brand, String status) {
		Subscriber s = new Subscriber();
		s.imsi = imsi;
		s.phone = phone;
		s.region = region;
		s.brand = brand;
		s.status = status;
		byImsi.put(imsi, s);
		byPhone.put(phone, s);
		return s;
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/kfnl/", this::handle);
		server.start();
		return url();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/kfnl/";
	}

	public synchronized List<String> actions() {
		return new ArrayList<>(actions);
	}

	public synchronized JsonObject last(String action) {
		return last.get(action);
	}

	public synchronized Map<Integer, Integer> clicks() {
		return new HashMap<>(clicks);
	}

	public synchronized Set<String> orders() {
		return new HashSet<>(orders);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getPath().substring("/kfnl/".length());
		String plug = ex.getRequestHeaders().getFirst("KFNL-Plug");
		JsonObject req;
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, null);
			return;
		}
		try {
			if (plug == null || !new String(Base64.getDecoder().decode(plug), StandardCharsets.UTF_8).startsWith("YZNL;")) {
				send(ex, 403, null);
				return;
			}
			byte[] body = Base64.getDecoder().decode(ex.getRequestBody().readAllBytes());
			req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			send(ex, 400, null);
			return;
		}
		String xml = reply(action, req);
		if (xml == null) {
			send(ex, 404, null);
			return;
		}
		actions.add(action);
		last.put(action, req);
		send(ex, 200, Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private String reply(String action, JsonObject req) {
		Subscriber s = req.has("imsi") ? byImsi.get(str(req, "imsi")) : byPhone.get(str(req, "phone"));
		StringBuilder b = new StringBuilder();
		switch (action) {
		case "getphone":
			if (!req.has("imsi")) {
				return resp("getphoneresp", BAD_REQUEST, "imsi missing", "");
			}
			b.append(el("status", s == null ? "1" : "0")).append(el("phone", s == null ? "" : s.phone)).append(el("url", ""))
					.append(el("ewlanport", SMS_PORT)).append(el("ewlancontent", SMS_CONTENT));
			return resp("getphoneresp", OK, "Success", b.toString());
		case "imsiphone":
			return s == null ? none("imsiphoneresp") : resp("imsiphoneresp", OK, "Success", el("phone", s.phone));
		case "smsport":
			return resp("smsportresp", OK, "Success", el("ewlanport", SMS_PORT) + el("ewlancontent", SMS_CONTENT));
		case "imsibalance":
		case "balancequery": {
			String root = action.equals("imsibalance") ? "imsibalanceresp" : "balancequeryresp";
			if (s == null) {
				return none(root);
			}
			String[] names = {"totalbalnce", "monthbalnce", "monthrealtime", "availbalance", "balance", "giftamount", "cleardate"};
			for (int i = 0; i < names.length; i++) {
				b.append(el(names[i], s.balance[i]));
			}
			return resp(root, OK, "Success", "<databean>" + b + "</databean>");
		}
		case "imsibaseinfo":
		case "baseinfoquery": {
			String root = action.equals("imsibaseinfo") ? "imsibaseinforesp" : "baseinfoqueryresp";
			return s == null ? none(root) : resp(root, OK, "Success",
					"<userinfo>" + el("region", s.region) + el("brand", s.brand) + el("status", s.status) + "</userinfo>");
		}
		case "gprsflowquery":
			if (s == null) {
				return none("gprsflowqueryresp");
			}
			for (String[] g : s.gprs) {
				b.append("<gprspackage>").append(el("currname", g[0])).append(el("nextname", g[1]))
						.append(el("totalflow", g[2])).append(el("leftflow", g[3])).append("</gprspackage>");
			}
			return resp("gprsflowqueryresp", OK, "Success", "<gprspackagelist>" + b + "</gprspackagelist>");
		case "imsipackage":
		case "packagequery": {
			String root = action.equals("imsipackage") ? "imsipackageresp" : "packagequeryresp";
			if (s == null) {
				return none(root);
			}
			for (String[] p : s.packages) {
				b.append("<package>").append(el("type", p[0])).append(el("currname", p[1])).append(el("nextname", p[2]))
						.append(el("leftflow", p[3])).append(el("unit", p[4])).append(el("contain", p[5])).append("</package>");
			}
			return resp(root, OK, "Success", "<packagelist>" + b + "</packagelist>");
		}
		case "productlist":
			for (Map.Entry<String, String[]> p : products.entrySet()) {
				b.append("<product>").append(el("productid", p.getKey())).append(el("productname", p.getValue()[0]))
						.append(el("producttype", p.getValue()[1])).append("</product>");
			}
			return resp("productlistresp", OK, "Success", "<productlist>" + b + "</productlist>");
		case "productorder":
		case "productquery": {
			String root = action.equals("productorder") ? "ProductOrderresp" : "ProductQueryresp";
			String id = str(req, "productid");
			if (s == null) {
				return none(root);
			}
			if (!products.containsKey(id)) {
				return resp(root, NO_PRODUCT, "no such product", "");
			}
			if (action.equals("productorder")) {
				orders.add(s.phone + ":" + id);
				return resp(root, OK, "Success", el("status", "0"));
			}
			return resp(root, OK, "Success", el("status", orders.contains(s.phone + ":" + id) ? "1" : "0"));
		}
		case "whitephone":
			whiteNumbers.add(str(req, "phone"));
			return resp("whitephoneresp", OK, "Success", "");
		case "whiteurl":
			for (String u : whiteUrls) {
				b.append(el("url", u));
			}
			return resp("whiteurlresp", OK, "Success", b.toString());
		case "clickupload":
			for (JsonElement e : req.getAsJsonArray("clicks")) {
				int type = Integer.parseInt(str(e.getAsJsonObject(), "type"));
				clicks.merge(type, Integer.parseInt(str(e.getAsJsonObject(), "num")), Integer::sum);
			}
			return resp("clickuploadresp", OK, "Success", el("status", "0"));
		case "smsfilter": {
			String number = str(req, "number"), text = str(req, "body");
			boolean ad = !whiteNumbers.contains(number)
					&& (spamNumbers.contains(number) || spamKeywords.stream().anyMatch(text::contains));
			return resp("smsfilterresp", OK, "Success", el("status", ad ? "1" : "0"));
		}
		default:
			return null;
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String none(String root) {
		return resp(root, NO_SUBSCRIBER, "no such subscriber", "");
	}

	private static String resp(String root, int retcode, String retmsg, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><msgheader>" + el("rettype", "0")
				+ el("retcode", String.valueOf(retcode)) + el("retmsg", retmsg) + "</msgheader><msgbody>" + body
				+ "</msgbody></" + root + ">";
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}
}
