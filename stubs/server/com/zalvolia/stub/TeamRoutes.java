package com.zalvolia.stub;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * Teams, recruitments, service types and registration: the team list (by keyword), a team's
 * details, the teams matched to the service types a user chose, the open recruitments, join
 * requests (they wait for the team's review in teamJoins with status "0"), and new accounts.
 */
class TeamRoutes {

	static final int PAGE_SIZE = 20;

	static void register(PortalServer s) {
		s.route(URLs.GET_TEAM_LIST, p -> {
			String keyword = p.getOrDefault("keyword", "").trim();
			JSONArray rows = new JSONArray();
			for (Object o : s.table("teams")) {
				JSONObject t = (JSONObject) o;
				if ("1".equals(t.getString("status")) && t.getString("name").contains(keyword))
					rows.add(team(s, t));
			}
			return page(rows, p);
		});
		s.route(URLs.GET_TEAM_BY_TEAM_ID, p -> {
			JSONObject t = s.find("teams", "id", p.get("teamid"));
			return t == null ? PortalServer.entity(false, "该团队不存在") : team(s, t);
		});
		s.route(URLs.GET_MATCH_TEAM, p -> {
			Set<Integer> types = new HashSet<Integer>();
			for (String id : p.getOrDefault("service", "").split(","))
				if (id.trim().matches("\\d+"))
					types.add(Integer.valueOf(id.trim()));
			int user = Integer.parseInt(p.getOrDefault("userid", "0"));
			JSONArray rows = new JSONArray();
			for (Object o : s.table("teams")) {
				JSONObject t = (JSONObject) o;
				if (!"1".equals(t.getString("status")) || t.getJSONArray("members").contains(user))
					continue;
				for (Object type : t.getJSONArray("typeids"))
					if (types.contains(type)) {
						rows.add(team(s, t));
						break;
					}
			}
			return page(rows, p);
		});
		s.route(URLs.TEAMRECRUIT, p -> {
			String today = LocalDate.now().toString();
			JSONArray rows = new JSONArray();
			for (Object o : s.table("recruits")) {
				JSONObject r = (JSONObject) o;
				JSONObject t = s.find("teams", "id", r.get("teamid"));
				if (t != null && "1".equals(t.getString("status")) && r.getString("endtime").compareTo(today) >= 0)
					rows.add(recruit(r, t));
			}
			return page(rows, p);
		});
		s.route(URLs.TEAMRECRUIT_DETAIL, p -> {
			JSONObject r = s.find("recruits", "id", p.get("id"));
			return r == null ? PortalServer.entity(false, "该招募不存在") : recruit(r, s.find("teams", "id", r.get("teamid")));
		});
		s.route(URLs.JOIN_TEAM, p -> join(s, p));
		s.route(URLs.LOADING_ACTION_TYPE, p -> {
			// id "!=27" leaves type 27 out; a plain id picks that type
			String id = p.getOrDefault("id", "");
			JSONArray rows = new JSONArray();
			for (Object o : s.table("types")) {
				String typeId = ((JSONObject) o).getString("id");
				if (id.startsWith("!=") ? !typeId.equals(id.substring(2)) : id.isEmpty() || typeId.equals(id))
					rows.add(o);
			}
			return page(rows, p);
		});
		s.route(URLs.USER_REGISTER, p -> register(s, p));
	}

	/** One page of 20 rows; pages are counted from 1, and page 0 is the first page too. */
	static JSONArray page(JSONArray rows, Map<String, String> p) {
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	/** A team as the app sees it, with its admin's name and phone. */
	static JSONObject team(PortalServer s, JSONObject t) {
		JSONObject team = new JSONObject();
		for (String key : new String[] { "id", "name", "areaname", "createtime", "status", "teampic", "rk" })
			if (t.containsKey(key))
				team.put(key, t.get(key));
		team.put("teamid", t.get("id"));
		team.put("rk", RankRoutes.rank(s, t, true));
		JSONObject admin = s.find("users", "id", t.get("adminid"));
		if (admin != null) {
			team.put("adminname", admin.getString("name"));
			team.put("username", admin.getString("name"));
			team.put("phone", admin.getString("phone"));
		}
		return team;
	}

	/** A recruitment with its team's name. */
	static JSONObject recruit(JSONObject r, JSONObject t) {
		JSONObject recruit = (JSONObject) r.clone();
		if (t != null)
			recruit.put("name", t.getString("name"));
		return recruit;
	}

	static JSONObject join(PortalServer s, Map<String, String> p) {
		JSONObject user = s.find("users", "id", p.get("userid"));
		JSONObject team = s.find("teams", "id", p.get("teamid"));
		if (user == null)
			return PortalServer.entity(false, "请先登录");
		if (team == null || !"1".equals(team.getString("status")))
			return PortalServer.entity(false, "该团队不存在或未通过审核");
		int uid = user.getIntValue("id");
		if (team.getJSONArray("members").contains(uid))
			return PortalServer.entity(false, "您已经是该团队的成员");
		int max = 0;
		for (Object o : s.table("teamJoins")) {
			JSONObject j = (JSONObject) o;
			max = Math.max(max, j.getIntValue("id"));
			if (team.getString("id").equals(j.getString("teamid")) && j.getIntValue("userid") == uid
					&& "0".equals(j.getString("status")))
				return PortalServer.entity(false, "您已申请加入该团队，请等待审核");
		}
		JSONObject j = new JSONObject(new java.util.LinkedHashMap<String, Object>());
		j.put("id", max + 1);
		j.put("teamid", team.getString("id"));
		j.put("userid", uid);
		j.put("status", "0");
		s.table("teamJoins").add(j);
		PushServer.queuePush(s, team.get("adminid"), user.getString("name"), "申请加入" + team.getString("name"), j.get("id"), "T3");
		return PortalServer.entity(true, "申请已提交，请等待团队审核");
	}

	static JSONObject register(PortalServer s, Map<String, String> p) {
		String account = p.getOrDefault("account", "").trim();
		if (account.isEmpty() || p.getOrDefault("password", "").isEmpty())
			return PortalServer.entity(false, "账号和密码不能为空");
		if (s.find("users", "account", account) != null)
			return PortalServer.entity(false, "该账号已被注册");
		int max = 0;
		for (Object o : s.table("users"))
			max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		JSONObject u = new JSONObject(new java.util.LinkedHashMap<String, Object>());
		u.put("id", max + 1);
		u.put("account", account);
		u.put("password", p.get("password"));
		u.put("name", p.get("realname"));
		u.put("type", 3);
		u.put("username", account);
		u.put("gender", 0);
		u.put("phone", p.get("tel"));
		u.put("email", p.get("email"));
		u.put("idcardno", p.get("idcardno"));
		u.put("address", p.get("address"));
		u.put("createtime", LocalDate.now().toString());
		s.table("users").add(u);
		return PortalServer.entity(true, "注册成功");
	}
}
