/*
 * Stand-in for the version server behind util/VersionCheck (POST .../versionUpdate.do). JDK
 * HttpServer on 127.0.0.1, free port. It holds the released versions
 * per series and answers a client with the newest one above its versionCode.
 */
package stub.version;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionServer {

	/** A released version of one series. */
	public static class Version {
		public final int versionCode;
		public final String versionName;
		/** "must" forces the update */
		public final String updateMode;
		public final String content;
		public final String fileUrl;
		public final String md5;

		public Version(int versionCode, String versionName, String updateMode, String content,
				String fileUrl, String md5) {
			this.versionCode = versionCode;
			this.versionName = versionName;
			this.updateMode = updateMode;
			this.content = content;
			this.fileUrl = fileUrl;
			this.md5 = md5;
		}
	}

	private final Map<String, List<Version>> series = new HashMap<>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	public synchronized VersionServer start() throws IOException {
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

	/** Address to put into the setting {@code versioncheck.url}. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tryme/versionUpdate.do";
	}

	/** Registers a series (so it is known even without releases) or adds a release to it. */
	public synchronized void addSeries(String seriesCode) {
		series.computeIfAbsent(seriesCode, k -> new ArrayList<>());
	}

	public synchronized void release(String seriesCode, Version v) {
		series.computeIfAbsent(seriesCode, k -> new ArrayList<>()).add(v);
	}

	/** The form parameters of every request received, oldest first. */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/versionUpdate.do")) {
				reply(ex, 404, "");
				return;
			}
			Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
			requests.add(params);
			List<Version> versions;
			synchronized (this) {
				versions = series.get(params.get("seriesCode"));
				versions = versions == null ? null : new ArrayList<>(versions);
			}
			if (versions == null) {
				// unknown series: the client reads "404" as "nothing to update"
				reply(ex, 404, "");
				return;
			}
			int current = parseCode(params.get("versionCode"));
			Version newest = null;
			for (Version v : versions) {
				if (v.versionCode > current && (newest == null || v.versionCode > newest.versionCode)) {
					newest = v;
				}
			}
			JsonObject root = new JsonObject();
			if (newest == null) {
				JsonObject none = new JsonObject();
				none.addProperty("updateMode", "none");
				root.add("results", none);
			} else {
				JsonObject r = new JsonObject();
				r.addProperty("updateMode", newest.updateMode);
				r.addProperty("md5", newest.md5);
				r.addProperty("file_url", newest.fileUrl);
				r.addProperty("update_content", newest.content);
				r.addProperty("versionCode", String.valueOf(newest.versionCode));
				r.addProperty("versionName", newest.versionName);
				JsonArray arr = new JsonArray();
				arr.add(r);
				root.add("results", arr);
			}
			reply(ex, 200, root.toString());
		} finally {
			ex.close();
		}
	}

	private static int parseCode(String s) {
		if (s == null) {
			return 0;
		}
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}
}
