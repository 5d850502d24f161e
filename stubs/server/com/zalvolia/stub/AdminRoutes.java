package com.zalvolia.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvolia.app.bean.URLs;

/**
 * Activity administration and plans: a user's current activities (those they administer), sign-in
 * and QR-code attendance (each adds the activity's hours to the volunteer's servertime), activity
 * members and admins, plans and their records, and each user's QR-code image, which encodes the
 * user's id.
 */
class AdminRoutes {

	/** Where the users' "qrcode" URLs point: /vcp/personal/qrcode/{id}.png */
	static final String QRCODE_PATH = "/vcp/personal/qrcode/";

	static void register(PortalServer s) {
		s.route(URLs.GET_CURRENT_ACTIVE, p -> currentActive(s, p.get("userid")));
		s.route(URLs.USER_IF_ATTENDANCE, p -> {
			JSONObject act = s.find("activities", "id", p.get("actid"));
			if (act == null)
				return PortalServer.entity(false, "活动不存在");
			if (attended(s, p.get("actid"), p.get("userid")))
				return PortalServer.entity(false, "您已签到过此活动");
			return PortalServer.entity(true, "未签到");
		});
		s.route(URLs.USER_ATTENDANCE, p -> {
			JSONObject act = s.find("activities", "id", p.get("actid"));
			if (act == null)
				return PortalServer.entity(false, "活动不存在");
			if (!isMember(act, p.get("userid")) && !isAdmin(act, p.get("userid")))
				return PortalServer.entity(false, "您未参加此活动");
			if (attended(s, p.get("actid"), p.get("userid")))
				return PortalServer.entity(false, "您已签到过此活动");
			attend(s, act, s.find("users", "id", p.get("userid")));
			return PortalServer.entity(true, "签到成功，服务时长增加" + act.getString("hours") + "小时");
		});
		s.route(URLs.SCANN_TWODIMENCODE_UPLOADACTIVEDATA, p -> {
			JSONObject act = s.find("activities", "id", p.get("actid"));
			if (act == null)
				return PortalServer.entity(false, "活动不存在");
			if (!isAdmin(act, p.get("adminid")))
				return PortalServer.entity(false, "您不是此活动的负责人");
			JSONObject user = s.find("users", "id", p.get("code"));
			if (user == null)
				return PortalServer.entity(false, "无效的志愿者二维码");
			if (!isMember(act, p.get("code")))
				return PortalServer.entity(false, user.getString("name") + "未参加此活动");
			if (attended(s, p.get("actid"), p.get("code")))
				return PortalServer.entity(false, user.getString("name") + "已签到过此活动");
			attend(s, act, user);
			return PortalServer.entity(true, user.getString("name") + "签到成功，服务时长增加"
					+ act.getString("hours") + "小时");
		});
		s.route(URLs.GET_ACT_MEMBER, p -> {
			JSONArray members = new JSONArray();
			JSONObject act = s.find("activities", "id", p.get("actid"));
			if (act != null)
				for (Object id : act.getJSONArray("members"))
					members.add(PortalServer.publicUser(s.find("users", "id", id)));
			return members;
		});
		s.route(URLs.SET_ACT_ADMIN, p -> {
			JSONObject act = s.find("activities", "id", p.get("actid"));
			if (act == null)
				return PortalServer.entity(false, "活动不存在");
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : p.getOrDefault("userids", "").split(",")) {
				JSONObject user = s.find("users", "id", id.trim());
				if (user == null || !isMember(act, id.trim()))
					return PortalServer.entity(false, (user == null ? id : user.getString("name")) + "不是活动成员");
				if (isAdmin(act, id.trim()))
					return PortalServer.entity(false, user.getString("name") + "已是活动负责人");
				ids.add(user.getInteger("id"));
			}
			act.getJSONArray("admins").addAll(ids);
			return PortalServer.entity(true, "添加成功!");
		});
		s.route(URLs.QUERY_PROJECT_LIST, p -> {
			JSONArray plans = new JSONArray();
			for (Object o : s.table("plans"))
				if (((JSONObject) o).getString("userid").equals(p.get("userid")))
					plans.add(row(((JSONObject) o).getString("id"), ((JSONObject) o).getString("name"),
							((JSONObject) o).getString("content"), ((JSONObject) o).getString("time")));
			return plans;
		});
		s.route(URLs.QUERY_ACTION_LIST, p -> {
			JSONArray records = new JSONArray();
			for (Object o : s.table("planRecords")) {
				JSONObject r = (JSONObject) o;
				if (r.getString("planid").equals(p.get("planid")))
					records.add(row(r.getString("id"), s.find("users", "id", r.get("userid")).getString("name"),
							r.getString("content"), r.getString("time")));
			}
			return records;
		});
		s.route(URLs.UPLOAD_ACTION_NOTE, p -> {
			JSONObject plan = s.find("plans", "id", p.get("planid"));
			if (plan == null)
				return PortalServer.entity(false, "项目不存在");
			if (!plan.getString("userid").equals(p.get("userid")))
				return PortalServer.entity(false, "只能为自己的项目添加记录");
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty())
				return PortalServer.entity(false, "记录内容不能为空");
			JSONArray records = s.table("planRecords");
			JSONObject r = new JSONObject();
			r.put("id", String.valueOf(records.size() + 1));
			r.put("planid", plan.getString("id"));
			r.put("userid", Integer.valueOf(p.get("userid")));
			r.put("content", content);
			r.put("time", LocalDate.now().toString());
			records.add(r);
			return PortalServer.entity(true, "记录已添加");
		});
		s.context(QRCODE_PATH, ex -> {
			String id = ex.getRequestURI().getPath().substring(QRCODE_PATH.length()).replace(".png", "");
			JSONObject user;
			synchronized (s) {
				user = s.find("users", "id", id);
			}
			if (user == null) {
				PortalServer.send(ex, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
				return;
			}
			PortalServer.send(ex, 200, "image/png", qrcode(id));
		});
	}

	/** The status-"1" activities that the user administers (adminid or admins). */
	private static JSONArray currentActive(PortalServer s, String userId) {
		JSONArray list = new JSONArray();
		for (Object o : s.table("activities")) {
			JSONObject act = (JSONObject) o;
			if ("1".equals(act.getString("status")) && isAdmin(act, userId)) {
				JSONObject row = row(act.getString("id"), act.getString("name"), act.getString("area"),
						act.getString("hours") + "小时");
				row.put("act_id", act.getString("id"));
				list.add(row);
			}
		}
		return list;
	}

	private static JSONObject row(String id, String name, String content, String time) {
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("name", name);
		row.put("content", content);
		row.put("time", time);
		return row;
	}

	private static boolean contains(JSONArray ids, String id) {
		for (Object o : ids)
			if (String.valueOf(o).equals(id))
				return true;
		return false;
	}

	private static boolean isMember(JSONObject act, String userId) {
		return contains(act.getJSONArray("members"), userId);
	}

	private static boolean isAdmin(JSONObject act, String userId) {
		return act.getString("adminid").equals(userId) || contains(act.getJSONArray("admins"), userId);
	}

	private static boolean attended(PortalServer s, String actId, String userId) {
		for (Object o : s.table("attendances")) {
			JSONObject a = (JSONObject) o;
			if (a.getString("actid").equals(actId) && a.getString("userid").equals(userId))
				return true;
		}
		return false;
	}

	/** Records the attendance and adds the activity's hours to the user's servertime. */
	private static void attend(PortalServer s, JSONObject act, JSONObject user) {
		JSONObject a = new JSONObject();
		a.put("actid", act.getInteger("id"));
		a.put("userid", user.getInteger("id"));
		a.put("hours", act.getString("hours"));
		a.put("date", LocalDate.now().toString());
		s.table("attendances").add(a);
		BigDecimal time = new BigDecimal(user.getString("servertime") == null ? "0" : user.getString("servertime"));
		user.put("servertime", time.add(new BigDecimal(act.getString("hours"))).stripTrailingZeros().toPlainString());
	}

	/** The PNG of a QR code holding the text. */
	static byte[] qrcode(String text) throws IOException {
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
