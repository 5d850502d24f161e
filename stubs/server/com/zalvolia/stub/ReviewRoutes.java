package com.zalvolia.stub;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The portal server's reviews and user details. Team registrations and activity releases wait for a
 * reviewer of role 2; a request to join a team waits for the team's admin, a request to join an
 * activity for the activity's admin. A review changes the item's status ("0" pending, "1" passed,
 * "2" refused, for teams, activities, teamJoins and actJoins alike), so that it leaves its list, and
 * a passed join makes the requester a member (of the team, or of the activity with the team).
 */
class ReviewRoutes {

	static void register(PortalServer s) {
		// ---- team registrations (role 2) ----
		s.route(URLs.GET_UNAUDIT_TEAM_FOR_REGEDIT, p -> page(pending(s, "teams"), p));
		s.route(URLs.GET_UNREVIEW_TEAM_DETAIL, p -> {
			JSONObject team = s.find("teams", "id", p.get("id"));
			if (team == null)
				return "null";
			JSONObject t = (JSONObject) team.clone();
			JSONObject admin = s.find("users", "id", team.get("adminid"));
			t.put("teamname", team.get("name"));
			t.put("applyname", admin == null ? null : admin.get("name"));
			t.put("teamadmin", t.get("applyname"));
			// this call's codes are the ones the reviewer sends: "0" passed, "2" refused ("1" pending)
			t.put("status", "1".equals(team.get("status")) ? "0" : "2".equals(team.get("status")) ? "2" : "1");
			return t;
		});
		s.route(URLs.REVIEW_TEAM, p -> {
			if (!isRole2(s, p.get("uid")))
				return PortalServer.entity(false, "您没有审核团队的权限");
			JSONObject team = s.find("teams", "id", p.get("id"));
			String refused = check(team, "该团队不存在", p.get("status"), "0", "2");
			if (refused != null)
				return PortalServer.entity(false, refused);
			boolean pass = "0".equals(p.get("status"));
			team.put("status", pass ? "1" : "2");
			PushServer.queuePush(s, team.get("adminid"), s.find("users", "id", p.get("uid")).getString("name"), "您注册的团队" + team.getString("name") + (pass ? "审核通过" : "审核未通过"), team.get("id"), "T2");
			return PortalServer.entity(true, pass ? "审核通过" : "审核未通过");
		});

		// ---- activity releases (role 2) ----
		s.route(URLs.GET_REVIEW_ACTION, p -> {
			int id = toInt(p.get("id"));
			if (id != 0) {
				JSONArray one = new JSONArray();
				JSONObject act = s.find("activities", "id", id);
				if (act != null)
					one.add(act);
				return one;
			}
			return isRole2(s, p.get("uid")) ? page(pending(s, "activities"), p) : new JSONArray();
		});
		s.route(URLs.REVIEW_ACTION, p -> {
			if (!isRole2(s, p.get("uid")))
				return PortalServer.entity(false, "您没有审核活动的权限");
			JSONObject act = s.find("activities", "id", p.get("id"));
			String refused = check(act, "该活动不存在", p.get("status"), "2", "3");
			if (refused != null)
				return PortalServer.entity(false, refused);
			boolean pass = "2".equals(p.get("status"));
			act.put("status", pass ? "1" : "2");
			act.put("reviewidea", p.get("applyidea"));
			return PortalServer.entity(true, pass ? "活动审核通过" : "活动审核未通过");
		});

		// ---- requests to join a team (the team's admin) ----
		s.route(URLs.GET_UNAUDIT_TEAM_FOR_JOIN_TEAM, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : pending(s, "teamJoins"))
				if (String.valueOf(s.find("teams", "id", ((JSONObject) o).get("teamid")).get("adminid")).equals(p.get("uid")))
					rows.add(teamJoinUser(s, (JSONObject) o));
			return page(rows, p);
		});
		s.route(URLs.GET_USERINFO_BY_RECODEID, p -> {
			JSONObject join = s.find("teamJoins", "id", p.get("id"));
			return join == null ? "null" : teamJoinUser(s, join);
		});
		s.route(URLs.REVIEW_USER_JOIN_TEAM, p -> {
			JSONObject join = s.find("teamJoins", "id", p.get("id"));
			JSONObject team = join == null ? null : s.find("teams", "id", join.get("teamid"));
			if (team != null && !String.valueOf(team.get("adminid")).equals(p.get("uid")))
				return PortalServer.entity(false, "您不是该团队的负责人，无权审核");
			String refused = check(join, "该申请不存在", p.get("status"), "2", "3");
			if (refused != null)
				return PortalServer.entity(false, refused);
			boolean pass = "2".equals(p.get("status"));
			join.put("status", pass ? "1" : "2");
			join.put("suggestion", p.get("suggestion"));
			if (pass) {
				addOnce(team.getJSONArray("members"), join.get("userid"));
				JSONObject user = s.find("users", "id", join.get("userid"));
				if (user.get("teamid") == null || "0".equals(user.get("teamid")))
					user.put("teamid", team.get("id"));
			}
			return PortalServer.entity(true, pass ? "已同意加入团队" : "已拒绝加入团队");
		});

		// ---- requests to join an activity (the activity's admin); a row's id is the request's id ----
		s.route(URLs.GET_UNAUDIT__ACTIVITY_FOR_JOIN_ACTIVITY, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : pending(s, "actJoins"))
				if (String.valueOf(s.find("activities", "id", ((JSONObject) o).get("actid")).get("adminid")).equals(p.get("uid")))
					rows.add(actJoinUser(s, (JSONObject) o));
			return page(rows, p);
		});
		s.route(URLs.GET_USERINFO_UNAUDIT_JOIN_ACTIVITY_BY_RECORDID, p -> {
			JSONObject join = s.find("actJoins", "id", p.get("id"));
			return join == null ? "null" : actJoinUser(s, join);
		});
		s.route(URLs.REVIEW_USER_JOIN_ACTION, p -> {
			JSONObject join = s.find("actJoins", "id", p.get("id"));
			JSONObject act = join == null ? null : s.find("activities", "id", join.get("actid"));
			if (act != null && !String.valueOf(act.get("adminid")).equals(p.get("uid")))
				return PortalServer.entity(false, "您不是该活动的负责人，无权审核");
			String refused = check(join, "该报名不存在", p.get("status"), "1", "2");
			if (refused != null)
				return PortalServer.entity(false, refused);
			boolean pass = "1".equals(p.get("status"));
			if (pass && act.getJSONArray("members").size() >= act.getIntValue("personlimit"))
				return PortalServer.entity(false, "此活动人数已满");
			join.put("status", pass ? "1" : "2");
			join.put("suggestion", p.get("suggestion"));
			if (pass) {
				addOnce(act.getJSONArray("members"), join.get("userid"));
				addOnce(act.getJSONArray("teams"), join.get("teamid"));
			}
			PushServer.queuePush(s, join.get("userid"), s.find("users", "id", p.get("uid")).getString("name"), "您参加活动" + act.getString("name") + "的申请" + (pass ? "审核通过" : "审核未通过"), act.get("id"), "A4");
			return PortalServer.entity(true, pass ? "已同意参加活动" : "已拒绝参加活动");
		});

		// ---- a user's details (joins to a team are TeamRoutes' JOIN_TEAM) ----
		s.route(URLs.GET_USERINFO_BY_ID, p -> {
			JSONObject user = s.find("users", "id", p.get("id"));
			if (user == null)
				return "null";
			JSONObject u = PortalServer.publicUser(user);
			u.put("user_id", user.get("id"));
			u.put("rk", RankRoutes.rank(s, user, false));
			JSONObject team = s.find("teams", "id", user.get("teamid"));
			u.put("teamname", team == null ? null : team.get("name"));
			return u;
		});
	}

	/** The rows of a table still waiting for review. */
	private static JSONArray pending(PortalServer s, String table) {
		JSONArray rows = new JSONArray();
		for (Object o : s.table(table))
			if ("0".equals(((JSONObject) o).get("status")))
				rows.add(o);
		return rows;
	}

	/** One page of rows, by pageIndex (from 0) and pageSize (20 when not sent). */
	static JSONArray page(JSONArray rows, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? toInt(p.get("pageSize")) : 20;
		int from = toInt(p.get("pageIndex")) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++)
			page.add(rows.get(i));
		return page;
	}

	private static boolean isRole2(PortalServer s, String uid) {
		JSONObject user = s.find("users", "id", uid);
		return user != null && user.getIntValue("type") == 2;
	}

	/** Why a review is refused, or null: the item must exist, wait for review, and get one of the two codes. */
	private static String check(JSONObject item, String missing, String status, String pass, String fail) {
		if (item == null)
			return missing;
		if (!"0".equals(item.get("status")))
			return "已经审核过了";
		if (!pass.equals(status) && !fail.equals(status))
			return "请选择是否同意";
		return null;
	}

	private static JSONObject teamJoinUser(PortalServer s, JSONObject join) {
		JSONObject u = PortalServer.publicUser(s.find("users", "id", join.get("userid")));
		u.put("user_id", u.get("id"));
		u.put("userapplyid", String.valueOf(join.get("id")));
		u.put("teamname", s.find("teams", "id", join.get("teamid")).get("name"));
		return u;
	}

	private static JSONObject actJoinUser(PortalServer s, JSONObject join) {
		JSONObject u = PortalServer.publicUser(s.find("users", "id", join.get("userid")));
		u.put("user_id", u.get("id"));
		u.put("id", join.get("id"));
		u.put("actname", s.find("activities", "id", join.get("actid")).get("name"));
		JSONObject team = s.find("teams", "id", join.get("teamid"));
		u.put("teamname", team == null ? null : team.get("name"));
		return u;
	}

	private static void addOnce(JSONArray list, Object value) {
		if (!list.contains(value))
			list.add(value);
	}

	static int nextId(JSONArray table) {
		int max = 0;
		for (Object o : table)
			max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		return max + 1;
	}

	static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
