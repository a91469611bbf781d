/*
 * Stand-in for the operator's ECOP vice-number gateway behind ecop/EcopRequest (form POSTs to
 * <base>/*.do with a "magic" header). JDK HttpServer on 127.0.0.1, free
 * port; the setting "ecop.url" points the app at url(). It keeps its own subscribers (main number ->
 * vice numbers) and pool of free numbers, checks the token/magic pair of every request (the
 * encoding of ecop/TokenEncryptUtil), and answers with the msgheader/msgbody JSON the app reads.
 */
package stub.ecop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EcopGateway {

	/** A vice number of a subscriber: "virtual" from the pool or "entity" (another SIM). */
	public static class Vice {
		public final String number;
		public final String type;

		Vice(String number, String type) {
			this.number = number;
			this.type = type;
		}
	}

	/** A request as received: path (e.g. "picksbrthxnum.do"), form fields, magic header. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String magic;

		Request(String path, Map<String, String> params, String magic) {
			this.path = path;
			this.params = params;
			this.magic = magic;
		}
	}

	/** A verification code sent by SMS to the phone of a number being bound. */
	public static class CodeSms {
		public final String to;
		public final String code;

		CodeSms(String to, String code) {
			this.to = to;
			this.code = code;
		}
	}

	private static final int[] MAGIC_POS = { 4, 13, 22, 31 };
	private static final int[] TOKEN_POS = { 2, 6, 10, 14 };
	private static final long PICK_VALID_MS = 30 * 60 * 1000;

	private final Map<String, List<Vice>> subscribers = new HashMap<>();
	private final List<String> pool = new ArrayList<>();
	private final Map<String, List<String>> offered = new HashMap<>();
	private final Map<String, Long> offeredAt = new HashMap<>();
	private final Map<String, Boolean> offeredFree = new HashMap<>();
	private final Map<String, Boolean> usedFree = new HashMap<>();
	/** main + "/" + slave -> code sent for binding that slave */
	private final Map<String, String> codes = new HashMap<>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private final List<CodeSms> sms = Collections.synchronizedList(new ArrayList<>());
	private final Random random = new Random();
	private HttpServer server;

	public synchronized EcopGateway start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Base address for the setting {@code ecop.url} (the request's path is appended). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/trymecop/";
	}

	/** Numbers that can be offered as virtual vice numbers. */
	public synchronized void addNumbers(String... numbers) {
		Collections.addAll(pool, numbers);
	}

	public synchronized void addVice(String main, String number, String type) {
		subscribers.computeIfAbsent(main, k -> new ArrayList<>()).add(new Vice(number, type));
	}

	public synchronized List<Vice> vices(String main) {
		return new ArrayList<>(subscribers.getOrDefault(main, Collections.emptyList()));
	}

	public synchronized List<String> pool() {
		return new ArrayList<>(pool);
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public List<CodeSms> codeSms() {
		synchronized (sms) {
			return new ArrayList<>(sms);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		path = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = parseForm(readAll(ex.getRequestBody()));
		String magic = ex.getRequestHeaders().getFirst("magic");
		requests.add(new Request(path, p, magic));
		if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith(".do")) {
			reply(ex, 404, "");
			return;
		}
		if (p.get("channelid") == null || p.get("token") == null) {
			reply(ex, 200, answer(201, "请求数据不完整", null));
			return;
		}
		String main = checkToken(p.get("token"), magic);
		if (main == null) {
			reply(ex, 200, answer(302, "token校验失败", null));
			return;
		}
		boolean ownNumber = path.equals("qrysbrthxinfo.do") || path.equals("smsauthcheck.do")
				|| main.equals(last11(p.get("servernum")));
		if (!ownNumber) {
			reply(ex, 200, answer(6, "号码不是主号", null));
			return;
		}
		String body;
		synchronized (this) {
			switch (path) {
			case "picksbrthxnum.do":
				body = pick(main, "0".equals(p.get("id")));
				break;
			case "chksbrthxfh.do":
				body = check(main, p.get("slavenumber"));
				break;
			case "bindsbrthxfh.do":
				body = bind(main, p.get("slavenumber"), p.get("randomCode"));
				break;
			case "cancelsbrthxfh.do":
				body = cancel(main, p.get("slavenumber"));
				break;
			case "qrysbrthxinfo.do":
				body = query(last11(p.get("servernum")));
				break;
			case "smsauthcheck.do":
				body = codes.containsValue(p.get("smsno")) ? answer(0, "ok", null) : answer(16, "验证码错误", null);
				break;
			default:
				reply(ex, 404, "");
				return;
			}
		}
		reply(ex, 200, body);
	}

	private String pick(String main, boolean free) {
		if (vices(main).size() >= 3) {
			return answer(2, "您已有3个副号", null);
		}
		if (free && Boolean.TRUE.equals(usedFree.get(main))) {
			return answer(8, "您已使用过免费副号", null);
		}
		if (pool.isEmpty()) {
			return answer(96, "暂无可用号码", null);
		}
		List<String> numbers = new ArrayList<>(pool.subList(0, Math.min(3, pool.size())));
		offered.put(main, numbers);
		offeredAt.put(main, System.currentTimeMillis());
		offeredFree.put(main, free);
		JsonObject msgbody = new JsonObject();
		JsonArray array = new JsonArray();
		numbers.forEach(array::add);
		msgbody.add("picknumber", array);
		return answer(0, "ok", msgbody);
	}

	private String check(String main, String slave) {
		slave = last11(slave);
		if (isVice(slave)) {
			return answer(1, "该号码已是副号", null);
		}
		if (vices(main).size() >= 3) {
			return answer(2, "您已有3个副号", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(main + "/" + slave, code);
		sms.add(new CodeSms(slave, code));
		return answer(0, "验证码已发送", null);
	}

	private String bind(String main, String slave, String code) {
		slave = last11(slave);
		if (vices(main).size() >= 3) {
			return answer(2, "您已有3个副号", null);
		}
		if (code == null || "999".equals(code)) {
			List<String> numbers = offered.get(main);
			Long at = offeredAt.get(main);
			if (numbers == null || !numbers.contains(slave) || at == null
					|| System.currentTimeMillis() - at > PICK_VALID_MS) {
				return answer(100, "号码已超过有效期", null);
			}
			if (!pool.remove(slave)) {
				return answer(96, "该号码已被选走", null);
			}
			offered.remove(main);
			if (Boolean.TRUE.equals(offeredFree.get(main))) {
				usedFree.put(main, true);
			}
			addVice(main, slave, "virtual");
			return answer(0, "ok", null);
		}
		String expected = codes.get(main + "/" + slave);
		if (expected == null || !expected.equals(code)) {
			return answer(16, "验证码错误", null);
		}
		codes.remove(main + "/" + slave);
		addVice(main, slave, "entity");
		return answer(0, "ok", null);
	}

	private String cancel(String main, String slave) {
		slave = last11(slave);
		List<Vice> list = subscribers.get(main);
		if (list == null || list.isEmpty()) {
			return answer(60, "您未订购过副号", null);
		}
		for (Vice v : list) {
			if (v.number.equals(slave)) {
				list.remove(v);
				if ("virtual".equals(v.type)) {
					pool.add(v.number);
				}
				return answer(0, "ok", null);
			}
		}
		return answer(61, "该号码不是您的副号", null);
	}

	private String query(String main) {
		List<Vice> list = vices(main);
		if (list.isEmpty()) {
			return answer(14, "您还没有副号", null);
		}
		JsonArray array = new JsonArray();
		for (Vice v : list) {
			JsonObject mobile = new JsonObject();
			mobile.addProperty("mobile", v.number);
			mobile.addProperty("type", v.type);
			JsonObject slavemobile = new JsonObject();
			slavemobile.add("slavemobile", mobile);
			JsonObject item = new JsonObject();
			item.add("slavemobiles", slavemobile);
			array.add(item);
		}
		return answer(0, "ok", array);
	}

	private boolean isVice(String number) {
		for (List<Vice> list : subscribers.values()) {
			for (Vice v : list) {
				if (v.number.equals(number)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String answer(int retcode, String retmsg, com.google.gson.JsonElement msgbody) {
		JsonObject retinfo = new JsonObject();
		retinfo.addProperty("rettype", retcode == 0 ? 0 : 1);
		retinfo.addProperty("retcode", retcode);
		retinfo.addProperty("retmsg", retmsg);
		JsonObject header = new JsonObject();
		header.add("retinfo", retinfo);
		JsonObject root = new JsonObject();
		root.add("msgheader", header);
		if (msgbody != null) {
			root.add("msgbody", msgbody);
		}
		return root.toString();
	}

	/**
	 * Takes the random digits out of the token and the magic header, decrypts the main number from
	 * the token and checks the magic's MD5 over it.
	 *
	 * @return the main number (last 11 digits), or null when the pair does not check out
	 */
	static String checkToken(String token, String magic) {
		try {
			if (magic == null || token.length() < 20 || magic.length() != 32 + MAGIC_POS.length) {
				return null;
			}
			StringBuilder t = new StringBuilder(token);
			StringBuilder rnd = new StringBuilder();
			for (int pos : TOKEN_POS) {
				rnd.append(t.charAt(pos));
			}
			for (int i = TOKEN_POS.length - 1; i >= 0; i--) {
				t.deleteCharAt(TOKEN_POS[i]);
			}
			StringBuilder m = new StringBuilder(magic);
			StringBuilder rnd2 = new StringBuilder();
			for (int pos : MAGIC_POS) {
				rnd2.append(m.charAt(pos));
			}
			for (int i = MAGIC_POS.length - 1; i >= 0; i--) {
				m.deleteCharAt(MAGIC_POS[i]);
			}
			if (!rnd.toString().equals(rnd2.toString())) {
				return null;
			}
			String key = (rnd.toString() + rnd + rnd).substring(0, 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
			String master = new String(cipher.doFinal(unhex(t.toString())), StandardCharsets.UTF_8);
			byte[] md5 = MessageDigest.getInstance("MD5").digest((master + rnd).getBytes(StandardCharsets.UTF_8));
			if (!hex(md5).equals(m.toString())) {
				return null;
			}
			return last11(master);
		} catch (Exception e) {
			return null;
		}
	}

	private static String last11(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (body.isEmpty()) {
			return map;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
		ex.close();
	}
}
