/*
 * Stand-in for the push TCP server of the in-house push SDK (com.dorvonor.iss_push).
 * Netty 3 on 127.0.0.1, a free port. Frames: int32 length, int32 command, DES payload (UTF-8 JSON, or the
 * binary attachment layout), DES/ECB/PKCS5 with the first 8 bytes of MD5(key seed) as the SDK's DesParse.
 * It speaks first (AFFIRM, command 0), skips the client's 0x00 heartbeats, answers logins (command 1) with a
 * uuid and the connection strategy and feedback (command 7), and keeps clients, uuids and tasks. A test asks
 * it to send notifications, messages, information, attachments or any frame.
 */
package stub.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PushServer {
	public static final int AFFIRM = 0, LOGIN = 1, INFORMATION = 3, NOTIFICATION = 4, MESSAGE = 5, ATTACHMENT = 6,
			FEEDBACK = 7, APP = 8, LOGIN_RESP = 0x80000001, FEEDBACK_RESP = 0x80000007;

	/** A frame a client sent: its command and JSON body (null when the body is no JSON). */
	public static class Frame {
		public final int command;
		public final JsonObject json;

		Frame(int command, JsonObject json) {
			this.command = command;
			this.json = json;
		}
	}

	private final byte[] key;
	private final ServerBootstrap bootstrap = new ServerBootstrap(
			new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
	private Channel listener;
	public final ChannelGroup clients = new DefaultChannelGroup();
	/** uuid by "imsi|app" of the long-form logins */
	public final Map<String, String> uuids = new ConcurrentHashMap<String, String>();
	/** taskid of each notification sent -> isclick the client reported (-1 until it reports) */
	public final Map<String, Integer> tasks = new ConcurrentHashMap<String, Integer>();
	private final List<Frame> frames = new ArrayList<Frame>();
	public final AtomicInteger connections = new AtomicInteger(), heartbeats = new AtomicInteger();
	/** the next AFFIRM bodies to send on connecting; when empty {"status":"0","ts":now} */
	public final Queue<String> affirms = new ConcurrentLinkedQueue<String>();
	/** the next replies to feedback; when empty {"status":"0"} */
	public final Queue<String> feedbackReplies = new ConcurrentLinkedQueue<String>();
	/** keep and space (minutes) answered to a login that asks for the strategy (status 0) */
	public volatile int keep = 0, space = 0;

	public PushServer(String keySeed) {
		key = md5(keySeed.getBytes(StandardCharsets.UTF_8));
	}

	public int start() {
		bootstrap.getPipeline().addLast("decoder", new Decoder());
		bootstrap.getPipeline().addLast("handler", new Handler());
		listener = bootstrap.bind(new InetSocketAddress("127.0.0.1", 0));
		return port();
	}

	public int port() {
		return ((InetSocketAddress) listener.getLocalAddress()).getPort();
	}

	public void stop() {
		clients.close().awaitUninterruptibly();
		listener.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	/** The frames of one command the clients sent so far. */
	public List<Frame> frames(int command) {
		List<Frame> list = new ArrayList<Frame>();
		synchronized (frames) {
			for (Frame f : frames)
				if (f.command == command)
					list.add(f);
		}
		return list;
	}

	public void send(int command, String json) {
		sendRaw(command, des(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8)));
	}

	/** Sends an already encrypted (or deliberately broken) payload. */
	public void sendRaw(int command, byte[] payload) {
		clients.write(frame(command, payload)).awaitUninterruptibly();
	}

	/** A notification (command 4), or with MESSAGE a message; data as "k", "v", ... */
	public void notify(int command, String taskid, String title, String content, String... data) {
		JsonObject o = new JsonObject();
		o.addProperty("taskid", taskid);
		o.addProperty("title", title);
		o.addProperty("content", content);
		o.addProperty("tasktime", String.valueOf(System.currentTimeMillis() / 1000));
		o.addProperty("leave", 0);
		o.addProperty("status", 0);
		JsonObject d = new JsonObject();
		for (int i = 0; i + 1 < data.length; i += 2)
			d.addProperty(data[i], data[i + 1]);
		o.add("data", d);
		if (command == NOTIFICATION)
			tasks.put(taskid, -1);
		send(command, o.toString());
	}

	/** A file (name of 8 UTF-8 bytes, at most 9999 bytes) in chunks of the given size (command 6). */
	public void attachment(String name, byte[] file, int chunk) {
		String md5 = hex(md5(file));
		for (int start = 0, serial = 0; start < file.length; start += chunk, serial++) {
			int n = Math.min(chunk, file.length - start);
			byte[] head = String.format("%s%04d%s%04d%04d%04d", name, file.length, md5, serial, start, n)
					.getBytes(StandardCharsets.UTF_8);
			byte[] body = new byte[head.length + n];
			System.arraycopy(head, 0, body, 0, head.length);
			System.arraycopy(file, start, body, head.length, n);
			sendRaw(ATTACHMENT, des(Cipher.ENCRYPT_MODE, body));
		}
	}

	private void received(Channel ch, int command, JsonObject json) {
		if (command == LOGIN && json != null) {
			String uuid;
			if (json.has("imsi")) {
				String client = json.get("imsi").getAsString() + "|" + json.get("app").getAsString();
				uuid = uuids.get(client);
				if (uuid == null)
					uuids.put(client, uuid = UUID.randomUUID().toString().replace("-", ""));
			} else {
				uuid = json.get("uuid").getAsString();
			}
			String reply = json.get("status").getAsInt() == 0
					? String.format("{\"uuid\":\"%s\",\"keep\":\"%d\",\"space\":\"%d\",\"status\":\"1\"}", uuid, keep, space)
					: "{\"status\":\"1\"}";
			write(ch, LOGIN_RESP, reply);
		} else if (command == FEEDBACK && json != null) {
			int i = 0;
			for (JsonElement t : json.getAsJsonArray("taskids"))
				tasks.put(t.getAsString(), json.getAsJsonArray("isclicks").get(i++).getAsInt());
			String reply = feedbackReplies.poll();
			write(ch, FEEDBACK_RESP, reply != null ? reply : "{\"status\":\"0\"}");
		}
		synchronized (frames) { // after the state it changed, for whoever waits on it
			frames.add(new Frame(command, json));
		}
	}

	private void write(Channel ch, int command, String json) {
		ch.write(frame(command, des(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8))));
	}

	private static ChannelBuffer frame(int command, byte[] payload) {
		ChannelBuffer b = ChannelBuffers.buffer(8 + payload.length);
		b.writeInt(payload.length);
		b.writeInt(command);
		b.writeBytes(payload);
		return b;
	}

	/**
	 * Client frames, with the 0x00 heartbeats (no header) skipped between them. A frame's length is a
	 * positive multiple of 8 and its command 1, 7 or 8; anything else loses one byte until the stream
	 * is in step again. A 0x00 with fewer than 4 bytes behind it counts as a heartbeat, since the
	 * client writes each frame whole.
	 */
	private class Decoder extends FrameDecoder {
		@Override
		protected Object decode(ChannelHandlerContext ctx, Channel ch, ChannelBuffer buf) {
			while (buf.readable()) {
				int i = buf.readerIndex();
				if (buf.getByte(i) == 0 && (buf.readableBytes() < 4 || buf.getInt(i) == 0)) {
					buf.skipBytes(1);
					heartbeats.incrementAndGet();
					continue;
				}
				if (buf.readableBytes() < 8)
					return null;
				int length = buf.getInt(i), command = buf.getInt(i + 4);
				if (length <= 0 || length % 8 != 0 || (command != LOGIN && command != FEEDBACK && command != APP)) {
					buf.skipBytes(1);
					continue;
				}
				if (buf.readableBytes() < 8 + length)
					return null;
				buf.skipBytes(8);
				byte[] payload = new byte[length];
				buf.readBytes(payload);
				return new Object[] { command, payload };
			}
			return null;
		}
	}

	private class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			clients.add(e.getChannel());
			connections.incrementAndGet();
			String affirm = affirms.poll();
			write(e.getChannel(), AFFIRM,
					affirm != null ? affirm : "{\"status\":\"0\",\"ts\":\"" + System.currentTimeMillis() / 1000 + "\"}");
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			Object[] f = (Object[]) e.getMessage();
			byte[] plain = des(Cipher.DECRYPT_MODE, (byte[]) f[1]);
			JsonObject json = null;
			try {
				json = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException notJson) {
			}
			received(e.getChannel(), (Integer) f[0], json);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getCause().printStackTrace();
		}
	}

	byte[] des(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
