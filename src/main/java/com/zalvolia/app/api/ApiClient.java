package com.zalvolia.app.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.appconfig.AppException;

/**
 * API客户端接口：用于访问网络数据
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	/** 代码中写定的服务器主机 */
	private final static String CODE_HOSTS = "^http://www\\.volunteer-(portal|server|site)\\.example";

	/** 设置中的服务器地址，未设置时为空 */
	private static String server;

	/**
	 * 设置服务器地址（如 http://127.0.0.1:8080），为空时使用代码中的地址
	 */
	public static void setServer(String url) {
		server = url;
	}

	/**
	 * 把代码中的主机换成设置中的服务器地址
	 */
	public static String realUrl(String url) {
		if (server == null || server.length() == 0 || url == null)
			return url;
		return url.replaceFirst(CODE_HOSTS, server);
	}

	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String request(String url, String body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(realUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return buf.toString(UTF_8);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * GET请求，参数拼在地址后面
	 */
	public static String http_get(String url, Map<String, Object> params) throws AppException {
		String query = encode(params);
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? '?' : '&') + query;
		return request(url, null);
	}

	/**
	 * POST请求，参数为表单
	 */
	public static String http_post(String url, Map<String, Object> params) throws AppException {
		return request(url, encode(params));
	}

	/**
	 * 把应答解析为对象
	 */
	public static <T> T parse(String json, Class<T> clazz) throws AppException {
		try {
			return JSON.parseObject(json, clazz);
		} catch (RuntimeException e) {
			throw AppException.data(e);
		}
	}

	/**
	 * 把应答（JSON数组）解析为列表
	 */
	public static <T> List<T> parseList(String json, Class<T> clazz) throws AppException {
		try {
			return JSON.parseArray(json, clazz);
		} catch (RuntimeException e) {
			throw AppException.data(e);
		}
	}

	/**
	 * 键值对参数：key1, value1, key2, value2 ...
	 */
	public static Map<String, Object> params(Object... kv) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			params.put(String.valueOf(kv[i]), kv[i + 1]);
		return params;
	}

	/**
	 * 登录：成功返回用户信息，失败返回 id 为 0、带服务器消息的用户信息
	 */
	public static UserInfo login(String account, String pwd) throws AppException {
		return parse(http_post(URLs.USER_LOGIN, params("username", account, "password", pwd)), UserInfo.class);
	}
	// ---------- 审核（团队注册、发布活动、加入团队、参加活动）与用户信息 ----------

	private static TeamList teamList(String json) throws AppException {
		TeamList list = new TeamList();
		list.getTeamlist().addAll(parseList(json, Team.class));
		return list;
	}

	private static ActionTestList actionList(String json) throws AppException {
		ActionTestList list = new ActionTestList();
		list.getActionslist().addAll(parseList(json, ActionTest.class));
		return list;
	}

	private static UserInfoList userList(String json) throws AppException {
		UserInfoList list = new UserInfoList();
		list.getUserslist().addAll(parseList(json, UserInfo.class));
		return list;
	}

	/**
	 * 待审核的注册团队列表
	 */
	public static TeamList getTeamListForUnAudit(int catalog, int pageIndex, int pageSize) throws AppException {
		return teamList(http_get(URLs.GET_UNAUDIT_TEAM_FOR_REGEDIT,
				params("catalog", catalog, "pageIndex", pageIndex, "pageSize", pageSize)));
	}

	/**
	 * 待审核团队的详情（按团队记录id）
	 */
	public static Team getUnReviewTeamDetail(String teamId) throws AppException {
		return parse(http_get(URLs.GET_UNREVIEW_TEAM_DETAIL, params("id", teamId)), Team.class);
	}

	/**
	 * 已审核团队的详情（按团队记录id）
	 */
	public static Team getTeamDetailByRecodeID(String teamId) throws AppException {
		return parse(http_get(URLs.GET_TEAM_BY_RECODEID, params("id", teamId)), Team.class);
	}

	/**
	 * 审核团队注册：status 0通过 2不通过，返回服务器的原始应答
	 */
	public static String reviewTeam(String teamId, String uid, String status) throws AppException {
		return http_post(URLs.REVIEW_TEAM, params("id", teamId, "uid", uid, "status", status));
	}

	/**
	 * 待审核的发布活动列表；actionId 不为0时只取这一个活动
	 */
	public static ActionTestList getReviewList(int catalog, int pageIndex, int actionId, int uid) throws AppException {
		return actionList(http_get(URLs.GET_REVIEW_ACTION,
				params("catalog", catalog, "pageIndex", pageIndex, "pageSize", 20, "id", actionId, "uid", uid)));
	}

	/**
	 * 已审核或报名待审核的活动详情
	 */
	public static ActionTest getReviewedForJoinActionDetail(int actionId) throws AppException {
		return parse(http_get(URLs.GET_REVIEW_DETAIL_FOR_JOIN_ACT_REVIEWED, params("id", actionId)), ActionTest.class);
	}

	/**
	 * 审核发布的活动：status 2同意 3不同意
	 */
	public static Entity ReviewAction(String actionId, String applyIdea, String status, String uid) throws AppException {
		return parse(http_post(URLs.REVIEW_ACTION,
				params("id", actionId, "applyidea", applyIdea, "status", status, "uid", uid)), Entity.class);
	}

	/**
	 * 申请加入团队的用户列表（当前用户负责的团队）
	 */
	public static UserInfoList getUserListForUnAudit_JoinTeam(int catalog, int pageIndex, int uid) throws AppException {
		return userList(http_get(URLs.GET_UNAUDIT_TEAM_FOR_JOIN_TEAM,
				params("catalog", catalog, "pageIndex", pageIndex, "pageSize", 20, "uid", uid)));
	}

	/**
	 * 申请加入团队的用户信息（按申请记录id）
	 */
	public static UserInfo getUserByRecodeID(int recordId) throws AppException {
		return parse(http_get(URLs.GET_USERINFO_BY_RECODEID, params("id", recordId)), UserInfo.class);
	}

	/**
	 * 审核用户加入团队：status 2通过 3拒绝，返回服务器的原始应答
	 */
	public static String reviewJoinTeam(String uid, String recordId, String suggestion, String status) throws AppException {
		return http_post(URLs.REVIEW_USER_JOIN_TEAM,
				params("uid", uid, "id", recordId, "suggestion", suggestion, "status", status));
	}

	/**
	 * 报名参加活动的用户列表（当前用户负责的活动），每行的id为报名记录id
	 */
	public static UserInfoList getUserListForUNAudit_JoinActivity(int uid, int pageIndex, int pageSize) throws AppException {
		return userList(http_get(URLs.GET_UNAUDIT__ACTIVITY_FOR_JOIN_ACTIVITY,
				params("uid", uid, "pageIndex", pageIndex, "pageSize", pageSize)));
	}

	/**
	 * 报名参加活动的用户信息（按报名记录id）
	 */
	public static UserInfo getUnAudit_JoinAct_ByRecodeID(int recordId) throws AppException {
		return parse(http_get(URLs.GET_USERINFO_UNAUDIT_JOIN_ACTIVITY_BY_RECORDID, params("id", recordId)),
				UserInfo.class);
	}

	/**
	 * 审核用户参加活动：status 1同意 2拒绝
	 */
	public static Entity ReviewJoinAction(String recordId, String suggestion, String status, String uid) throws AppException {
		return parse(http_post(URLs.REVIEW_USER_JOIN_ACTION,
				params("id", recordId, "suggestion", suggestion, "status", status, "uid", uid)), Entity.class);
	}

	/**
	 * 用户信息
	 */
	public static UserInfo getUserById(int userId) throws AppException {
		return parse(http_get(URLs.GET_USERINFO_BY_ID, params("id", userId)), UserInfo.class);
	}

	/**
	 * 申请加入团队：用户 uid 加入团队 teamId，等待团队负责人审核
	 */
	public static Entity JoinTeam(String teamId, String uid) throws AppException {
		return parse(http_post(URLs.JOIN_TEAM, params("teamid", teamId, "uid", uid)), Entity.class);
	}

	// ---------- 活动中心、参加活动、招募志愿者 ----------

	/**
	 * 活动列表（已发布的活动），keyword 不为空时按名称查找
	 */
	public static ActionTestList getActionTestList(int catalog, int pageIndex, String keyword) throws AppException {
		Map<String, Object> params = params("catalog", catalog, "pageIndex", pageIndex, "pageSize", 20);
		if (keyword != null)
			params.put("keyword", keyword);
		return actionList(http_get(URLs.ACTIONS_LIST, params));
	}

	/**
	 * 活动详情
	 */
	public static ActionTest getActionById(int actionId) throws AppException {
		return parse(http_get(URLs.ACTIONS_LIST_DETAIL, params("id", actionId)), ActionTest.class);
	}

	/**
	 * 用户所在的团队（参加活动时选择）
	 */
	public static List<MyTeams> getMyTeamList(int uid) throws AppException {
		return parseList(http_get(URLs.GET_TEAMLIST_BY_USERID, params("uid", uid)), MyTeams.class);
	}

	/**
	 * 参加活动：用户 uid 随团队 teamId 参加活动
	 */
	public static Entity visitAction(int actionId, int uid, String teamId, int isapp, String joinorgids)
			throws AppException {
		return parse(http_post(URLs.VISIT_ACTION, params("id", actionId, "uid", uid, "teamid", teamId, "isapp", isapp,
				"joinorgids", joinorgids)), Entity.class);
	}

	/**
	 * 志愿者列表，keyword 不为空时按姓名查找
	 */
	public static UserInfoList getUserList(int catalog, int pageIndex, String keyword) throws AppException {
		Map<String, Object> params = params("catalog", catalog, "pageIndex", pageIndex, "pageSize", 20);
		if (keyword != null)
			params.put("keyword", keyword);
		return userList(http_get(URLs.RECRUIT_USER_LIST, params));
	}
}
