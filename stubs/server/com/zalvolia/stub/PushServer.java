package com.zalvolia.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * Stand-in for the push server (push.volunteer.example:8888), which can't be had: a plain
 * ServerSocket on 127.0.0.1, started with the portal server. It takes the handshake that
 * ServerPushService writes, reads its heartbeats ("6;<user id>;1;<mac>") to know which user is on
 * each line, and sends that user the messages that the portal's events queued for them, one message
 * a write, in the form the service parses: "<user id>;<name>;<title>;<id>;<type code>". The queued
 * messages are the portal's table pushMessages (sent "0" waiting, "1" sent), so they go back to the
 * seed with the rest of the portal's state; the message detail (URLs.GET_MESSAGE_DETAIL) is read there.
 */
public class PushServer {

	/** The types that the app opens on MessageDetail: their id is the message's own id. */
	private static final List<String> MESSAGE_TYPES = Arrays.asList("C2", "SA2");
	private static final Pattern BEAT = Pattern.compile("6;(-?\\d+);1;");
	/** Pause after each message, so that each reaches the app in a read of its own. */
	private static final int GAP_MS = 300;

	private final PortalServer portal;
	private final ServerSocket server;
	/** The line of each user who beats on one. */
	private final Map<Integer, Line> lines = new ConcurrentHashMap<Integer, Line>();
	private final List<Line> all = new CopyOnWriteArrayList<Line>();

	/** One connection of the app: its user (0 until the first heartbeat) and its writer. */
	private class Line {
		final Socket socket;
		final ExecutorService out = Executors.newSingleThreadExecutor();
		int user;

		Line(Socket socket) {
			this.socket = socket;
		}

		void send(JSONObject message) {
			byte[] bytes = text(message).getBytes(StandardCharsets.UTF_8);
			out.submit(() -> {
				try {
					socket.getOutputStream().write(bytes);
					socket.getOutputStream().flush();
					Thread.sleep(GAP_MS);
				} catch (IOException e) { // the line is gone: the message waits for the next one
					synchronized (portal) {
						message.put("sent", "0");
					}
					lines.remove(user, this);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
			out.shutdownNow();
		}
	}

	PushServer(PortalServer portal) throws IOException {
		this.portal = portal;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::accept, "push-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** The address that the app's push setting takes: "127.0.0.1:port". */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	/** Whether the user is on a line (has sent a heartbeat on a line still open). */
	public boolean online(int user) {
		return lines.containsKey(user);
	}

	/** Hangs up every line (the portal's reset: the app's lines belong to the state that ends). */
	void hangUp() {
		for (Line line : all)
			line.close();
		all.clear();
		lines.clear();
	}

	void stop() {
		hangUp();
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
	}

	/**
	 * Queues a message for a user, sent at once when the user is on a line, else at the user's next
	 * heartbeat. The id is what the message is about (for MessageDetail's types, the message itself).
	 */
	public static JSONObject queuePush(PortalServer s, Object userId, String name, String title, Object id, String type) {
		JSONObject m = new JSONObject(new java.util.LinkedHashMap<String, Object>());
		m.put("id", s.table("pushMessages").size() + 1);
		m.put("userid", Integer.parseInt(String.valueOf(userId)));
		m.put("name", name);
		m.put("title", title);
		m.put("refid", id);
		m.put("type", type);
		m.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		m.put("sent", "0");
		s.table("pushMessages").add(m);
		if (s.push != null)
			s.push.deliver(m.getIntValue("userid"));
		return m;
	}

	/** Queues the same message for every user. */
	public static void queuePushAll(PortalServer s, String name, String title, Object id, String type) {
		for (Object u : s.table("users"))
			queuePush(s, ((JSONObject) u).get("id"), name, title, id, type);
	}

	/** A message as the app's push service parses it; ';' and '+' separate fields there, so not in texts. */
	private static String text(JSONObject m) {
		Object id = MESSAGE_TYPES.contains(m.getString("type")) ? m.get("id") : m.get("refid");
		return m.get("userid") + ";" + clean(m.getString("name")) + ";" + clean(m.getString("title")) + ";" + id + ";"
				+ m.getString("type");
	}

	private static String clean(String text) {
		return String.valueOf(text).replace(';', '；').replace('+', '＋');
	}

	/** Sends the user's waiting messages on the user's line, if there is one. */
	private void deliver(int user) {
		Line line = lines.get(user);
		if (line == null)
			return;
		synchronized (portal) {
			for (Object o : portal.table("pushMessages")) {
				JSONObject m = (JSONObject) o;
				if (m.getIntValue("userid") == user && "0".equals(m.getString("sent"))) {
					m.put("sent", "1");
					line.send(m);
				}
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Line line = new Line(server.accept());
				all.add(line);
				Thread reader = new Thread(() -> read(line), "push-line");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads the handshake (up to its blank line), then the heartbeats, which tell the line's user. */
	private void read(Line line) {
		StringBuilder in = new StringBuilder();
		boolean shaken = false;
		byte[] buf = new byte[400];
		try {
			InputStream is = line.socket.getInputStream();
			for (int n; (n = is.read(buf)) > 0;) {
				in.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				if (!shaken) {
					int end = in.indexOf("\r\n\r\n");
					if (end < 0)
						continue;
					if (!in.toString().startsWith("GET ") || in.indexOf("Upgrade: websocket") < 0)
						break;
					in.delete(0, end + 4);
					shaken = true;
				}
				Matcher beat = BEAT.matcher(in);
				int consumed = 0;
				while (beat.find()) {
					beat(line, Integer.parseInt(beat.group(1)));
					consumed = beat.end();
				}
				in.delete(0, consumed);
			}
		} catch (IOException e) {
			// hung up
		}
		lines.remove(line.user, line);
		line.close();
	}

	/** A heartbeat: the line now belongs to that user (0: nobody logged in), who gets what waits. */
	private void beat(Line line, int user) {
		if (line.user != user) {
			lines.remove(line.user, line);
			line.user = user;
		}
		if (user == 0)
			return;
		lines.put(user, line);
		deliver(user);
	}

	/**
	 * The calls of the screens that only pushes open: the message detail that MessageDetail shows
	 * (the recipient's message, with its order for an order message), and the reviewed activity that
	 * ReviewActionDetail shows for a review decision (A2, A4).
	 */
	static void register(PortalServer s) {
		s.route(URLs.GET_REVIEW_DETAIL_FOR_JOIN_ACT_REVIEWED, p -> {
			JSONObject act = s.find("activities", "id", p.get("id"));
			return act == null ? "null" : act;
		});
		s.route(URLs.GET_MESSAGE_DETAIL, p -> {
			JSONObject m = s.find("pushMessages", "id", p.get("id"));
			if (m == null || !m.getString("userid").equals(p.get("userid")))
				return "null";
			JSONObject detail = (JSONObject) m.clone();
			detail.put("content", m.getString("title"));
			JSONObject order = "C2".equals(m.getString("type")) ? s.find("orders", "id", m.get("refid")) : null;
			if (order != null) {
				JSONObject goods = s.find("goods", "id", order.get("goodsid"));
				detail.put("ordername", goods == null ? "" : goods.getString("name"));
				detail.put("amount", order.getIntValue("count"));
				detail.put("receiver", order.getString("receiver"));
				detail.put("score", order.getIntValue("sumpoint"));
				detail.put("expresscompany", order.getString("expresscompany"));
				detail.put("expressnumber", order.getString("expressnumber"));
			}
			return detail;
		});
	}
}
