/*
 * Stand-in for the push dispatcher of the in-house push SDK (com.dorvonor.iss_push):
 * the URL that libpushndk's getUrl() gives (here the setting push.url). JDK HttpServer on 127.0.0.1, a free
 * port, any path. The SDK POSTs with the header "token" = Base64(DES(the app's 32-character mark)); the
 * dispatcher decrypts it, keeps it, and answers the address of its push server as {"ip","port","status"}.
 */
package stub.push;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public class PushDispatcher {
	private final PushServer server;
	private HttpServer http;
	/** the app marks of the requests, in order (null when the token did not decrypt) */
	public final List<String> marks = new CopyOnWriteArrayList<String>();
	/** the next reply bodies; when empty the push server's address */
	public final Queue<String> replies = new ConcurrentLinkedQueue<String>();

	public PushDispatcher(PushServer server) {
		this.server = server;
	}

	/** Starts and returns the dispatcher URL. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String mark = null;
			try {
				byte[] token = Base64.getMimeDecoder().decode(ex.getRequestHeaders().getFirst("token"));
				mark = new String(server.des(Cipher.DECRYPT_MODE, token), StandardCharsets.UTF_8);
			} catch (RuntimeException noToken) {
			}
			marks.add(mark);
			String reply = replies.poll();
			if (reply == null)
				reply = "{\"ip\":\"127.0.0.1\",\"port\":\"" + server.port() + "\",\"status\":\"0\"}";
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/push/ip";
	}

	public void stop() {
		http.stop(0);
	}
}
