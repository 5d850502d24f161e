package com.zalvolia.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvolia.app.bean.URLs;

/**
 * Stand-in for the volunteer portal server, which can't be had: a small working server on 127.0.0.1
 * (plain JDK HttpServer) that serves the paths of URLs.java the app calls. Its state comes from
 * stubs/seed.json, is held in memory and changes on writes. Parameters arrive form-encoded (GET
 * query or POST body); answers are UTF-8 JSON.
 */
public class PortalServer {

	/** A server call: parameters in, the object to answer as JSON (a String is sent as it is). */
	public interface Route {
		Object handle(Map<String, String> p) throws Exception;
	}

	private static final String CODE_HOST = "^https?://www\\.volunteer-portal\\.example";

	private final HttpServer http;
	private final Map<String, List<Object[]>> routes = new HashMap<String, List<Object[]>>();
	/** The server's state: the seed's tables, changed by the calls. */
	public JSONObject data;

	public PortalServer() throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		route(URLs.USER_LOGIN, this::login);
		ReviewRoutes.register(this);
		ActionRoutes.register(this);
		StoreRoutes.register(this);
		TeamRoutes.register(this);
		AdminRoutes.register(this);
		NewsRoutes.register(this);
		PushServer.register(this);
		RankRoutes.register(this);
		MineRoutes.register(this);
	}

	public static PortalServer start() throws IOException {
		PortalServer server = new PortalServer();
		server.http.start();
		server.push = new PushServer(server);
		return server;
	}

	public void stop() {
		http.stop(0);
		if (push != null)
			push.stop();
	}

	/** The address that the app's server setting takes. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Puts the state back to the seed. */
	public void reset() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()),
				StandardCharsets.UTF_8));
		if (push != null)
			push.hangUp();
	}

	/**
	 * Serves a URL of URLs.java. Parameters that the URL itself carries must match for the route
	 * to be taken.
	 */
	public void route(String url, Route route) {
		URI uri = URI.create(url.replaceFirst(CODE_HOST, "").replace("!", "%21"));
		routes.computeIfAbsent(uri.getPath(), k -> new ArrayList<Object[]>())
				.add(new Object[] { parse(uri.getRawQuery()), route });
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty())
			return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			p.putAll(parse(body.toString(StandardCharsets.UTF_8)));
			Route route = null;
			for (Object[] r : routes.getOrDefault(ex.getRequestURI().getPath(), new ArrayList<Object[]>())) {
				@SuppressWarnings("unchecked")
				Map<String, String> fixed = (Map<String, String>) r[0];
				if (p.entrySet().containsAll(fixed.entrySet()))
					route = (Route) r[1];
			}
			if (route == null) {
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			synchronized (this) {
				answer = route.handle(p);
			}
			if (answer instanceof byte[]) { // a picture
				send(ex, 200, "image/png", (byte[]) answer);
				return;
			}
			String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
			send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends a file's bytes, for the routes that serve pictures and pages. */
	public static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** An action's answer. */
	public static JSONObject entity(boolean ok, String message) {
		JSONObject e = new JSONObject(new LinkedHashMap<String, Object>());
		e.put("isError", ok ? "false" : "true");
		e.put("message", message);
		return e;
	}

	public JSONArray table(String name) {
		JSONArray t = data.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			data.put(name, t);
		}
		return t;
	}

	/** The first row of a table whose field has the value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) {
		for (Object row : table(table)) {
			JSONObject r = (JSONObject) row;
			if (String.valueOf(r.get(field)).equals(String.valueOf(value)))
				return r;
		}
		return null;
	}

	/** A user as the app sees it: the row without its password. */
	public static JSONObject publicUser(JSONObject user) {
		JSONObject u = (JSONObject) user.clone();
		u.remove("password");
		return u;
	}

	private Object login(Map<String, String> p) {
		JSONObject user = find("users", "account", p.get("username"));
		if (user == null || !user.getString("password").equals(p.get("password")))
			return entity(false, "用户名或密码错误");
		return publicUser(user);
	}

	/** Serves every path under a prefix (pages, files) by a handler of its own. */
	public void context(String prefix, HttpHandler handler) {
		http.createContext(prefix, handler);
	}

	/** The push socket (started with the server), whose messages the routes queue. */
	public PushServer push;

	/** The address that the app's push setting takes ("127.0.0.1:port"). */
	public String pushAddress() {
		return push.address();
	}
}
