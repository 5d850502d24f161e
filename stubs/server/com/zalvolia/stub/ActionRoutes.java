package com.zalvolia.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The portal server's activity centre and volunteer list. An activity lists once it passed review
 * (status "1"). Its members and teams are those who joined; joinnumbers is the members' count. A join
 * is refused when the activity is full or the user already joined or applied; an activity with isapp
 * "0" takes the join as a pending actJoins row for its admin to review, any other joins at once (an
 * actJoins row with status "1": the user's own activities are the user's actJoins rows).
 */
class ActionRoutes {

	static void register(PortalServer s) {
		s.route(URLs.ACTIONS_LIST, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("activities")) {
				JSONObject act = (JSONObject) o;
				if ("1".equals(act.get("status")) && matches(act.getString("name"), p.get("keyword")))
					rows.add(activity(s, act));
			}
			return ReviewRoutes.page(rows, p);
		});
		s.route(URLs.ACTIONS_LIST_DETAIL, p -> {
			JSONObject act = s.find("activities", "id", p.get("id"));
			return act == null ? "null" : activity(s, act);
		});
		s.route(URLs.GET_TEAMLIST_BY_USERID, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("teams")) {
				JSONObject team = (JSONObject) o;
				if ("1".equals(team.get("status")) && team.getJSONArray("members").contains(ReviewRoutes.toInt(p.get("uid")))) {
					JSONObject t = new JSONObject();
					t.put("id", team.get("id"));
					t.put("name", team.get("name"));
					rows.add(t);
				}
			}
			return rows;
		});
		s.route(URLs.VISIT_ACTION, p -> {
			JSONObject act = s.find("activities", "id", p.get("id"));
			JSONObject team = s.find("teams", "id", p.get("teamid"));
			int uid = ReviewRoutes.toInt(p.get("uid"));
			if (act == null || !"1".equals(act.get("status")))
				return PortalServer.entity(false, "该活动不存在");
			if (team == null || !team.getJSONArray("members").contains(uid))
				return PortalServer.entity(false, "您不是该团队的成员");
			JSONArray members = act.getJSONArray("members");
			if (members.contains(uid))
				return PortalServer.entity(false, "您已经参加了此活动");
			for (Object o : s.table("actJoins")) {
				JSONObject j = (JSONObject) o;
				if (j.getIntValue("actid") == act.getIntValue("id") && j.getIntValue("userid") == uid && "0".equals(j.get("status")))
					return PortalServer.entity(false, "您已报名此活动，请等待审核");
			}
			if (members.size() >= act.getIntValue("personlimit"))
				return PortalServer.entity(false, "此活动人数已满,无法加入");
			boolean review = "0".equals(act.get("isapp"));
			JSONObject join = new JSONObject();
			join.put("id", ReviewRoutes.nextId(s.table("actJoins")));
			join.put("actid", act.get("id"));
			join.put("userid", uid);
			join.put("teamid", team.get("id"));
			join.put("status", review ? "0" : "1");
			s.table("actJoins").add(join);
			if (review) PushServer.queuePush(s, act.get("adminid"), s.find("users", "id", uid).getString("name"), "申请参加活动" + act.getString("name"), join.get("id"), "A3");
			if (review)
				return PortalServer.entity(true, "报名成功，请等待活动负责人审核");
			members.add(uid);
			if (!act.getJSONArray("teams").contains(team.get("id")))
				act.getJSONArray("teams").add(team.get("id"));
			return PortalServer.entity(true, "参加活动成功");
		});
		s.route(URLs.RECRUIT_USER_LIST, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("users")) {
				JSONObject user = (JSONObject) o;
				if (matches(user.getString("name"), p.get("keyword"))) {
					JSONObject u = PortalServer.publicUser(user);
					u.put("user_id", user.get("id"));
					rows.add(u);
				}
			}
			return ReviewRoutes.page(rows, p);
		});
	}

	private static boolean matches(String name, String keyword) {
		return keyword == null || keyword.trim().isEmpty() || (name != null && name.contains(keyword.trim()));
	}

	/** An activity as the app sees it: with its joined count and the names of its teams. */
	private static JSONObject activity(PortalServer s, JSONObject act) {
		JSONObject a = (JSONObject) act.clone();
		a.put("joinnumbers", String.valueOf(act.getJSONArray("members").size()));
		JSONObject org = s.find("teams", "id", act.get("orgid"));
		a.put("orgname", org == null ? null : org.get("name"));
		StringBuilder names = new StringBuilder();
		for (Object id : act.getJSONArray("teams")) {
			JSONObject team = s.find("teams", "id", id);
			if (team != null)
				names.append(names.length() > 0 ? "、" : "").append(team.get("name"));
		}
		a.put("orgnames", names.toString());
		a.put("joinorgids", String.join(",", act.getJSONArray("teams").toJavaList(String.class)));
		return a;
	}
}
