package com.zalvolia.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The portal's service-time rankings: people and (passed) teams ranked by the service hours they
 * hold (servertime, which attendance adds to), answered for the window begin..end (1-based, both
 * included) that the app asks for; people and teams found by name with their hours and rank; and a
 * user's own hours, rank and recent activities (from attendances), asked with userid on the
 * personal ranking's path.
 */
class RankRoutes {
	/** How many recent activities a user's service time shows. */
	static final int RECENT = 10;

	static void register(PortalServer s) {
		s.route(URLs.GET_PERSON_POINT_RANK, p -> p.containsKey("userid") ? serverTime(s, p.get("userid"))
				: window(s, false, p));
		s.route(URLs.GET_TEAM_POINT_RANK, p -> window(s, true, p));
		s.route(URLs.QUERY_USER_POINT, p -> query(s, false, p));
		s.route(URLs.QUERY_TEAM_POINT, p -> query(s, true, p));
	}

	/** People, or passed teams, by service hours, most first; equal hours by id. */
	static List<JSONObject> ranked(PortalServer s, boolean teams) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.table(teams ? "teams" : "users"))
			if (!teams || "1".equals(((JSONObject) o).getString("status")))
				rows.add((JSONObject) o);
		rows.sort(Comparator.comparingDouble((JSONObject r) -> -hours(r))
				.thenComparingInt(r -> Integer.parseInt(r.getString("id"))));
		return rows;
	}

	/** A person's or team's place in the ranking ("1" for the first), or null when not ranked. */
	static String rank(PortalServer s, JSONObject row, boolean teams) {
		int i = ranked(s, teams).indexOf(row);
		return i < 0 ? null : String.valueOf(i + 1);
	}

	private static double hours(JSONObject row) {
		String h = row.getString("servertime");
		return h == null || h.isEmpty() ? 0 : Double.parseDouble(h);
	}

	/** A ranked row as the app sees it, with its rank. */
	private static JSONObject row(PortalServer s, JSONObject r, boolean teams, int rank) {
		JSONObject row = teams ? TeamRoutes.team(s, r) : PortalServer.publicUser(r);
		row.put("servertime", r.getString("servertime") == null ? "0" : r.getString("servertime"));
		row.put("rk", String.valueOf(rank));
		return row;
	}

	/** The ranks begin..end; none when the window is not a window. */
	private static JSONArray window(PortalServer s, boolean teams, Map<String, String> p) {
		int begin = Integer.parseInt(p.getOrDefault("begin", "0"));
		int end = Integer.parseInt(p.getOrDefault("end", "0"));
		List<JSONObject> rows = ranked(s, teams);
		JSONArray page = new JSONArray();
		if (begin < 1 || end < begin)
			return page;
		for (int i = begin - 1; i < end && i < rows.size(); i++)
			page.add(row(s, rows.get(i), teams, i + 1));
		return page;
	}

	/** The ranked people or teams whose name holds the given name: id, name, hours and rank, by page. */
	private static JSONArray query(PortalServer s, boolean teams, Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim();
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		int size = Integer.parseInt(p.getOrDefault("size", "10"));
		JSONArray found = new JSONArray();
		if (name.isEmpty())
			return found;
		List<JSONObject> rows = ranked(s, teams);
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = rows.get(i);
			if (r.getString("name") == null || !r.getString("name").contains(name))
				continue;
			JSONObject m = new JSONObject();
			m.put("id", r.getString("id"));
			m.put("name", r.getString("name"));
			m.put("servertime", r.getString("servertime") == null ? "0" : r.getString("servertime"));
			m.put("rk", String.valueOf(i + 1));
			found.add(m);
		}
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++)
			result.add(found.get(i));
		return result;
	}

	/** A user's name, face, hours, rank and the latest activities attended, newest first. */
	private static JSONObject serverTime(PortalServer s, String userId) {
		JSONObject user = s.find("users", "id", userId);
		if (user == null)
			return PortalServer.entity(false, "用户不存在");
		JSONObject info = new JSONObject();
		info.put("id", user.getInteger("id"));
		info.put("vname", user.getString("name"));
		info.put("headpic", user.getString("headpic"));
		info.put("gender", user.getIntValue("gender"));
		info.put("servertime", user.getString("servertime") == null ? "0" : user.getString("servertime"));
		info.put("ranking", rank(s, user, false));
		List<JSONObject> attended = new ArrayList<JSONObject>();
		for (Object o : s.table("attendances"))
			if (String.valueOf(((JSONObject) o).get("userid")).equals(userId))
				attended.add((JSONObject) o);
		attended.sort(Comparator.comparing((JSONObject a) -> a.getString("date")).reversed());
		JSONArray recent = new JSONArray();
		for (JSONObject a : attended.subList(0, Math.min(RECENT, attended.size()))) {
			JSONObject act = s.find("activities", "id", a.get("actid"));
			JSONObject r = new JSONObject();
			r.put("actname", act == null ? "" : act.getString("name"));
			r.put("createtime", a.getString("date"));
			r.put("servertime", a.getString("hours"));
			recent.add(r);
		}
		info.put("recent", recent);
		return info;
	}
}
