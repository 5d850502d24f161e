package com.zalvolia.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.bean.URLs;

/**
 * The points store, my score, push settings and the app version: goods and their pictures,
 * favorites, orders (which take the user's points and the goods' stock), each user's push
 * settings.
 */
class StoreRoutes {

	static void register(PortalServer s) {
		// the goods' pictures: stubs/images/goods_<id>.png at the goods' photo path
		for (Object row : s.table("goods")) {
			JSONObject g = (JSONObject) row;
			File file = new File("stubs/images/goods_" + g.getIntValue("id") + ".png");
			s.route("http://www.volunteer-portal.example" + g.getString("photo"), p -> Files.readAllBytes(file.toPath()));
		}
		s.route(URLs.GET_SCORE_DETAIL, p -> {
			JSONObject g = s.find("goods", "id", p.get("id"));
			return g == null ? "null" : g;
		});
		s.route(URLs.FAVORITE_INFO, p -> addFavorite(s, p));
		s.route(URLs.COMMIT_SCORE_ORDER, p -> JSON.toJSONString(commitOrder(s, p)));
		s.route(URLs.GET_MINE_SCORE, p -> myScore(s, p.get("userid")));
		s.route(URLs.GET_PUSHMSG_SETINFO, p -> {
			JSONObject mode = s.find("pushModes", "user_id", p.get("userid"));
			if (mode != null)
				return mode;
			mode = new JSONObject();
			mode.put("user_id", p.get("userid"));
			return mode;
		});
		s.route(URLs.SET_PUSHMSG_MODE, p -> setPushMode(s, p));
		s.route(URLs.GET_APP_VERSION, p -> s.data.getJSONObject("appVersion"));
	}

	private static JSONObject addFavorite(PortalServer s, Map<String, String> p) {
		if (s.find("users", "id", p.get("userid")) == null)
			return PortalServer.entity(false, "请先登录");
		for (Object row : s.table("favorites")) {
			JSONObject f = (JSONObject) row;
			if (f.getString("userid").equals(p.get("userid")) && f.getString("favid").equals(p.get("favid"))
					&& f.getString("type").equals(p.get("type")))
				return PortalServer.entity(false, "您已经收藏过了");
		}
		JSONObject f = new JSONObject();
		f.put("id", ReviewRoutes.nextId(s.table("favorites")));
		f.put("userid", Integer.parseInt(p.get("userid")));
		f.put("favid", p.get("favid"));
		f.put("title", p.get("title"));
		f.put("type", Integer.parseInt(p.get("type")));
		f.put("url", p.get("url"));
		s.table("favorites").add(f);
		return PortalServer.entity(true, "收藏成功!");
	}

	/** The price of the goods for a star level: level 0 the base price, 1 to 4 that star, above five-star. */
	static int price(JSONObject goods, int lev) {
		return goods.getIntValue(lev == 0 ? "integral" : "start" + Math.min(lev, 5));
	}

	/** Takes the order's points from the user and its count from the stock; the answer is the message. */
	private static String commitOrder(PortalServer s, Map<String, String> p) {
		JSONObject user = s.find("users", "id", p.get("userid"));
		JSONObject goods = s.find("goods", "id", p.get("goodsid"));
		if (user == null)
			return "请先登录";
		if (goods == null)
			return "商品不存在";
		int count;
		try {
			count = Integer.parseInt(p.get("count"));
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (count <= 0)
			return "兑换数量不正确";
		for (String k : new String[] { "receiver", "address", "phone" })
			if (p.get(k) == null || p.get(k).trim().isEmpty())
				return "请填写完整的收货信息";
		int total = price(goods, user.getIntValue("lev")) * count;
		if (!String.valueOf(total).equals(p.get("sumpoint")))
			return "订单积分有误";
		int stock = Integer.parseInt(goods.getString("stock"));
		if (stock < count)
			return "库存不足";
		if (user.getIntValue("point") < total)
			return "您的积分不足";
		user.put("point", user.getIntValue("point") - total);
		goods.put("stock", String.valueOf(stock - count));
		JSONObject order = new JSONObject();
		order.put("id", ReviewRoutes.nextId(s.table("orders")));
		order.put("goodsid", goods.getIntValue("id"));
		order.put("userid", user.getIntValue("id"));
		order.put("count", count);
		order.put("sumpoint", total);
		order.put("integral_type", p.get("integral_type"));
		order.put("receiver", p.get("receiver"));
		order.put("address", p.get("address"));
		order.put("phone", p.get("phone"));
		order.put("status", "0");
		s.table("orders").add(order);
		PushServer.queuePush(s, user.get("id"), "积分商城", "您兑换的" + goods.getString("name") + "订单已提交，请等待发货", order.get("id"), "C2");
		return "兑换成功，请等待发货";
	}

	/** The user's service hours, points and rank by service hours. */
	private static Object myScore(PortalServer s, String userid) {
		JSONObject user = s.find("users", "id", userid);
		if (user == null)
			return "null";
		double mine = user.getDoubleValue("servertime");
		int ranking = 1;
		for (Object row : s.table("users"))
			if (((JSONObject) row).getDoubleValue("servertime") > mine)
				ranking++;
		JSONObject score = new JSONObject();
		score.put("servertime", user.getString("servertime"));
		score.put("point", user.getIntValue("point"));
		score.put("ranking", ranking);
		return score;
	}

	private static JSONObject setPushMode(PortalServer s, Map<String, String> p) {
		if (s.find("users", "id", p.get("userid")) == null)
			return PortalServer.entity(false, "请先登录");
		if ("1".equals(p.get("email_push")) && !String.valueOf(p.get("eamil_num")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return PortalServer.entity(false, "邮件地址格式不正确");
		if ("1".equals(p.get("phone_push")) && !String.valueOf(p.get("phone_num")).matches("1\\d{10}"))
			return PortalServer.entity(false, "手机号码格式不正确");
		JSONObject mode = s.find("pushModes", "user_id", p.get("userid"));
		if (mode == null) {
			mode = new JSONObject();
			mode.put("user_id", p.get("userid"));
			s.table("pushModes").add(mode);
		}
		for (String k : new String[] { "email_push", "mobile_push", "pc_push", "phone_push" })
			mode.put(k, Integer.parseInt(p.get(k)));
		mode.put("eamil_num", p.get("eamil_num"));
		mode.put("phone_num", p.get("phone_num"));
		return PortalServer.entity(true, "设置成功");
	}
}
