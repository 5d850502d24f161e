package com.zalvolia.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The portal's news and elegance calls: news by column (96 people, 99 teams; each item tied to
 * its person, userid, or team, teamid), the top five people and teams by service hours
 * (servertime), each opening its newest such news, the user's roles (role 5000 may push news),
 * the news push, which it records in newsPushes, and the news pages
 * (/staticPhone/&lt;id&gt;.html) that NewsDetail's WebView loads.
 */
class NewsRoutes {
	/** The role that may push news. */
	static final String PUSH_ROLE = "5000";

	static void register(PortalServer s) {
		s.route(URLs.GET_NEWS, p -> news(s, p));
		s.route(URLs.GET_TOP_PERSON, p -> top(s, false));
		s.route(URLs.GET_TOP_TEAM, p -> top(s, true));
		s.route(URLs.GET_ROLE_BY_USERID, p -> roles(s, p.get("userId")));
		s.route(URLs.NEWS_PUSH, p -> push(s, p));
		s.context("/staticPhone/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/staticPhone/".length());
			JSONObject n;
			synchronized (s) {
				n = s.find("news", "id", name.replaceFirst("\\.html$", ""));
			}
			if (n == null) {
				PortalServer.send(ex, 404, "text/plain", "no such news".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String page = "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h1>"
					+ n.getString("title") + "</h1><p>" + n.getString("pubDate") + "</p><p>" + n.getString("content")
					+ "</p></body></html>";
			PortalServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A column's news, newest first. */
	private static List<JSONObject> column(PortalServer s, String catalog) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.table("news"))
			if (String.valueOf(((JSONObject) o).get("catalog")).equals(catalog))
				rows.add((JSONObject) o);
		rows.sort(Comparator.comparing((JSONObject n) -> n.getString("pubDate")).reversed());
		return rows;
	}

	/** One page of a column's news, newest first. */
	private static JSONArray news(PortalServer s, Map<String, String> p) {
		int index = Integer.parseInt(p.get("pageIndex"));
		int size = Integer.parseInt(p.get("pageSize"));
		List<JSONObject> rows = column(s, p.get("catalog"));
		JSONArray page = new JSONArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++)
			page.add(rows.get(i));
		return page;
	}

	/**
	 * The five people, or passed teams, with the most service hours (the ranking's order), each
	 * with the id and link (href) of its newest elegance news, which the row opens.
	 */
	private static JSONArray top(PortalServer s, boolean teams) {
		JSONArray rows = new JSONArray();
		for (JSONObject r : RankRoutes.ranked(s, teams)) {
			if (rows.size() == 5)
				break;
			JSONObject row = teams ? (JSONObject) r.clone() : PortalServer.publicUser(r);
			for (JSONObject n : column(s, teams ? "99" : "96"))
				if (String.valueOf(n.get(teams ? "teamid" : "userid")).equals(r.getString("id"))) {
					row.put("id", n.get("id"));
					row.put("href", n.getString("source"));
					break;
				}
			rows.add(row);
		}
		return rows;
	}

	/** The user's roles: [{"roleid":…,"rolename":…}]; none for an unknown user. */
	private static JSONArray roles(PortalServer s, String userId) {
		JSONArray list = new JSONArray();
		for (Object o : s.table("userRoles")) {
			JSONObject ur = (JSONObject) o;
			if (String.valueOf(ur.get("userid")).equals(userId)) {
				JSONObject role = s.find("roles", "id", ur.get("roleid"));
				JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
				r.put("roleid", ur.getString("roleid"));
				r.put("rolename", role == null ? "" : role.getString("name"));
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * Pushes a news item for a user who holds the push role, and records it. NewsDetail cuts the
	 * reply itself, so isError is a bare JSON boolean, first, and message second.
	 */
	private static JSONObject push(PortalServer s, Map<String, String> p) {
		String userId = p.get("userId");
		if (roles(s, userId).stream().noneMatch(r -> PUSH_ROLE.equals(((JSONObject) r).getString("roleid"))))
			return answer(false, "没有推送新闻的权限");
		JSONObject n = s.find("news", "id", p.get("newsId"));
		if (n == null)
			return answer(false, "新闻不存在");
		JSONObject row = new JSONObject(new LinkedHashMap<String, Object>());
		row.put("id", s.table("newsPushes").size() + 1);
		row.put("newsid", n.getIntValue("id"));
		row.put("userid", Integer.parseInt(userId));
		s.table("newsPushes").add(row);
		PushServer.queuePushAll(s, "志愿新闻", n.getString("title"), n.getString("source"), "N1");
		return answer(true, "推送成功");
	}

	private static JSONObject answer(boolean ok, String message) {
		JSONObject e = new JSONObject(new LinkedHashMap<String, Object>());
		e.put("isError", !ok);
		e.put("message", message);
		return e;
	}
}
