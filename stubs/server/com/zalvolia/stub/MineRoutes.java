package com.zalvolia.stub;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The "mine" lists of a user: the teams whose members hold the user, the activities the user joined
 * (members hold the user), the user's favorites and orders. Each answers one page: pageIndex counted
 * from 0 and pageSize rows, 20 when not given or 0.
 */
class MineRoutes {

	static final int PAGE_SIZE = 20;

	static void register(PortalServer s) {
		s.route(URLs.GET_MINE_TEAM, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("teams"))
				if (((JSONObject) o).getJSONArray("members").contains(ReviewRoutes.toInt(p.get("userid"))))
					rows.add(TeamRoutes.team(s, (JSONObject) o));
			return page(rows, p);
		});
		s.route(URLs.GET_MINE_ACTION, p -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("activities")) {
				JSONObject act = (JSONObject) o;
				if (act.getJSONArray("members").contains(ReviewRoutes.toInt(p.get("userid")))) {
					JSONObject a = (JSONObject) act.clone();
					a.put("activeid", act.get("id"));
					rows.add(a);
				}
			}
			return page(rows, p);
		});
		s.route(URLs.GET_FAVORITE_LIST, p -> page(mine(s, "favorites", p), p));
		s.route(URLs.MY_ORDER, p -> {
			JSONArray rows = mine(s, "orders", p);
			for (Object o : rows) {
				JSONObject goods = s.find("goods", "id", ((JSONObject) o).get("goodsid"));
				((JSONObject) o).put("name", goods == null ? null : goods.get("name"));
			}
			return page(rows, p);
		});
	}

	/** The rows of the table whose userid is the asked user's, copied. */
	private static JSONArray mine(PortalServer s, String table, Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (Object o : s.table(table))
			if (((JSONObject) o).getIntValue("userid") == ReviewRoutes.toInt(p.get("userid")))
				rows.add(((JSONObject) o).clone());
		return rows;
	}

	private static JSONArray page(JSONArray rows, Map<String, String> p) {
		int size = ReviewRoutes.toInt(p.getOrDefault("pageSize", "0"));
		size = size > 0 ? size : PAGE_SIZE;
		int from = Math.min(rows.size(), ReviewRoutes.toInt(p.getOrDefault("pageIndex", "0")) * size);
		return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)));
	}
}
