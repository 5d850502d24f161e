/*
 * Wraps every network call of the app as static methods over HttpURLConnection and fastjson. Each
 * public call builds an ordered parameter map with params and sends it through http_get or
 * http_post, both of which end in request. It then returns the raw response text or turns it into
 * beans with parse or parseList. realUrl rewrites the built-in host to the address given through
 * setServer before every connection, so setServer must run before any request that should go
 * elsewhere. Network, HTTP-status and JSON failures all leave as AppException, except in a few
 * methods that print the failure and return null.
 */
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

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.ActionType;
import com.zalvolia.app.bean.ActionTypeList;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.Favorite;
import com.zalvolia.app.bean.FavoriteList;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.bean.News;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.bean.Order;
import com.zalvolia.app.bean.OrderList;
import com.zalvolia.app.bean.PushInfo;
import com.zalvolia.app.bean.PushMsgMode;
import com.zalvolia.app.bean.Score;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.Update;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.appconfig.AppException;

/**
 * API客户端接口：用于访问网络数据
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	/**
	 * Both limits are in milliseconds, 20 seconds each. One applies to opening the connection and
	 * the other to each wait for data.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	/** 代码中写定的服务器主机 */
	private final static String CODE_HOSTS = "^https?://www\\.volunteer-(portal|server|site)\\.example";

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
		// A URL that does not start with one of the built-in hosts is returned unchanged, even
		// when a server is set.
		return url.replaceFirst(CODE_HOSTS, server);
	}

	/**
	 * Joins the entries in the map's iteration order as key=value pairs separated by &,
	 * URL-encoding both sides as UTF-8. A null value becomes the text null through String.valueOf,
	 * so callers that must omit an item leave it out of the map. A null map gives an empty string.
	 * For example, {page=2, keyword=a b} gives page=2&keyword=a+b.
	 */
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
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * A null body means GET, which is the connection's default method. Any non-null body, even an
	 * empty one, makes it a form POST. Any status other than 200 is an error. The whole body is
	 * read into memory and decoded as UTF-8, and the connection is disconnected on every path.
	 */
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
				// The body is written completely and the stream closed before getResponseCode,
				// which is the call that sends the request and waits for the answer.
				out.close();
			}
			int code = conn.getResponseCode();
			// Checking the status before getInputStream reports a failure through
			// AppException.http, instead of through the IOException that getInputStream raises for
			// error statuses.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return buf.toString(UTF_8);
		} catch (IOException e) {
			// IOException covers connect failures, timeouts and stream errors, and all of them
			// become AppException.network.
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
		// Appends ? when the URL has no query yet and & otherwise. For example, list?a=1 with
		// page=2 becomes list?a=1&page=2. With null or empty params, the URL is sent unchanged.
		String query = encode(params);
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? '?' : '&') + query;
		return request(url, null);
	}

	/**
	 * POST请求，参数为表单
	 */
	public static String http_post(String url, Map<String, Object> params) throws AppException {
		// encode never returns null, so this always sends a POST. The body is empty when params is
		// null or empty.
		return request(url, encode(params));
	}

	/**
	 * 把应答解析为对象
	 */
	public static <T> T parse(String json, Class<T> clazz) throws AppException {
		// fastjson reports bad input as a RuntimeException, so a malformed or mistyped response
		// surfaces as a data error rather than a network one.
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
		// Walks the array in pairs and keeps insertion order, so the query keeps the argument
		// order. A key passed twice keeps its first position but takes the last value. An odd
		// trailing key without a value is dropped, so params("a", 1, "b") gives {a=1}.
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
		// The page size is fixed at 20 here, and an actionId of 0 is sent as id=0 like any other
		// value.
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
		// The response is parsed into an Entity. The status codes differ between the review calls:
		// 2 and 3 here, 1 and 2 for ReviewJoinAction, and 0 and 2 for reviewTeam.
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
		// Here the page size comes from the caller, unlike the join-team list, which is fixed at
		// 20.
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

	// ---------- 活动中心、参加活动、招募志愿者 ----------

	/**
	 * 活动列表（已发布的活动），keyword 不为空时按名称查找
	 */
	public static ActionTestList getActionTestList(int catalog, int pageIndex, String keyword) throws AppException {
		Map<String, Object> params = params("catalog", catalog, "pageIndex", pageIndex, "pageSize", 20);
		// keyword is added only when it is non-null, because encode would otherwise send the text
		// null. An empty string is still sent.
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

	/**
	 * 获取网络图片
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		// Sets up the connection like request but sends no body, and it decodes the stream
		// straight into a Bitmap instead of reading text. BitmapFactory returns null for data it
		// cannot decode, and that becomes a data error rather than a null result.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(realUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null)
				throw AppException.data(new IllegalArgumentException("not an image: " + url));
			return bitmap;
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 检查版本更新：服务器上最新版本的信息
	 */
	public static Update checkVersion() throws AppException {
		// With null params, the version URL is requested with no query string.
		return parse(http_get(URLs.GET_APP_VERSION, null), Update.class);
	}

	/**
	 * 积分商城的商品详情，没有这个商品时为null
	 */
	public static Score getScoreDetail(int id) throws AppException {
		return parse(http_get(URLs.GET_SCORE_DETAIL, params("id", id)), Score.class);
	}

	/**
	 * 添加收藏：返回服务器的应答原文
	 */
	public static String addFavorite(int uid, String title, String favid, String url, int type) throws AppException {
		return http_post(URLs.FAVORITE_INFO, params("userid", uid, "title", title, "favid", favid, "url", url, "type", type));
	}

	/**
	 * 提交积分兑换订单：返回服务器的应答原文（带引号的提示文字）
	 */
	public static String commitOrder(String goodsid, String uid, String receiver, String address, String phone,
			int count, String sumPoint, int integralType) throws AppException {
		return http_post(URLs.COMMIT_SCORE_ORDER, params("goodsid", goodsid, "userid", uid, "receiver", receiver,
				"address", address, "phone", phone, "count", count, "sumpoint", sumPoint, "integral_type", integralType));
	}

	/**
	 * 我的积分：服务时长、积分和排名
	 */
	public static Score getMyScore(String uid) throws AppException {
		return parse(http_get(URLs.GET_MINE_SCORE, params("userid", uid)), Score.class);
	}

	/**
	 * 获取用户的推送设置
	 */
	public static PushMsgMode getPushMsgMode(int uid) throws AppException {
		return parse(http_get(URLs.GET_PUSHMSG_SETINFO, params("userid", uid)), PushMsgMode.class);
	}

	/**
	 * 保存用户的推送设置：返回服务器的应答原文
	 */
	public static String setPushMsgMode(int uid, int emailPush, int mobilePush, int pcPush, int phonePush,
			String email, String phoneNum) throws AppException {
		return http_post(URLs.SET_PUSHMSG_MODE, params("userid", uid, "email_push", emailPush, "mobile_push",
				mobilePush, "pc_push", pcPush, "phone_push", phonePush, "eamil_num", email, "phone_num", phoneNum));
	}

	/**
	 * 团队列表（已通过审核的团队），keyword 不为空时按团队名称查找
	 */
	public static TeamList getTeamList(int pageIndex, String keyword) throws AppException {
		// This list pages with page rather than pageIndex and sends no page size. keyword is added
		// only when it is non-null.
		Map<String, Object> p = params("page", pageIndex);
		if (keyword != null)
			p.put("keyword", keyword);
		return teamList(http_get(URLs.GET_TEAM_LIST, p));
	}

	/**
	 * 按用户选择的服务类型（逗号分隔的类型id）推荐团队
	 */
	public static TeamList getTeamListForUserMatch(int pageIndex, int userId, String strService) throws AppException {
		// A null service list is sent as an empty string, not as the text null.
		return teamList(http_get(URLs.GET_MATCH_TEAM,
				params("page", pageIndex, "userid", userId, "service", strService == null ? "" : strService)));
	}

	/**
	 * 团队详情：没有这个团队时返回null
	 */
	public static Team getTeamById(String teamId) throws AppException {
		Team team = parse(http_get(URLs.GET_TEAM_BY_TEAM_ID, params("teamid", teamId)), Team.class);
		// A parsed object without an id counts as absent, so callers get null both for a null
		// parse result and for an object missing its id.
		return team == null || team.getId() == null ? null : team;
	}

	/**
	 * 团队招募列表（未截止的招募）
	 */
	public static TeamList getTeamRecruitList(int pageIndex) throws AppException {
		return teamList(http_get(URLs.TEAMRECRUIT, params("page", pageIndex)));
	}

	/**
	 * 团队招募详情：没有这个招募时返回null
	 */
	public static Team getTeamRecruitDetail(String recruitId) throws AppException {
		Team team = parse(http_get(URLs.TEAMRECRUIT_DETAIL, params("id", recruitId)), Team.class);
		// Uses the same absent rule as getTeamById.
		return team == null || team.getId() == null ? null : team;
	}

	private static TeamList teamList(String json) throws AppException {
		TeamList list = new TeamList();
		// Team lists from every paging style (page, pageIndex, begin and end) end up in the same
		// TeamList shape.
		list.getTeamlist().addAll(parseList(json, Team.class));
		return list;
	}

	/**
	 * 服务类型（活动类型）列表
	 */
	public static ActionTypeList getServerInfoList(int pageIndex) throws AppException {
		ActionTypeList list = new ActionTypeList();
		list.getActionTypelist().addAll(parseList(http_get(URLs.LOADING_ACTION_TYPE, params("page", pageIndex)), ActionType.class));
		return list;
	}

	/**
	 * 申请加入团队，等待团队审核
	 */
	public static Entity JoinTeam(String teamId, String uid) throws AppException {
		return parse(http_post(URLs.JOIN_TEAM, params("teamid", teamId, "userid", uid)), Entity.class);
	}

	/**
	 * 用户注册：返回服务器的原始应答 {"isError":…,"message":…}，为空的项不发送
	 */
	public static String register(String account, String pwd, String idCardNo, String realName, String email,
			String tel, String address) throws AppException {
		// Builds the map by hand instead of with params, so that null fields are left out
		// entirely. Non-null values are sent, including empty strings. There are always seven
		// fixed pairs, so the loop's i + 1 index stays in range.
		Object[] kv = { "account", account, "password", pwd, "idcardno", idCardNo, "realname", realName, "email",
				email, "tel", tel, "address", address };
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				p.put((String) kv[i], kv[i + 1]);
		return http_post(URLs.USER_REGISTER, p);
	}

	/**
	 * 用户负责的当前活动列表；没有活动时返回null
	 */
	public static List<SearchMessage> getActiveListByUserId(String userId) throws AppException {
		List<SearchMessage> list = parseList(http_get(URLs.GET_CURRENT_ACTIVE, params("userid", userId)), SearchMessage.class);
		// An empty list is folded into null, so callers test only one case.
		return list == null || list.isEmpty() ? null : list;
	}

	/**
	 * 用户是否已在活动签到：未签到时 isError 为 "false"
	 */
	public static Entity isSign(String actId, String userId) throws AppException {
		return parse(http_post(URLs.USER_IF_ATTENDANCE, params("actid", actId, "userid", userId)), Entity.class);
	}

	/**
	 * 用户在活动签到
	 */
	public static Entity sign(String actId, String userId) throws AppException {
		return parse(http_post(URLs.USER_ATTENDANCE, params("actid", actId, "userid", userId)), Entity.class);
	}

	/**
	 * 扫一扫：负责人扫描志愿者的二维码，为其记录活动考勤
	 */
	public static Entity uploadActiveData(String actId, String code, String adminId) throws AppException {
		return parse(http_post(URLs.SCANN_TWODIMENCODE_UPLOADACTIVEDATA,
				params("actid", actId, "code", code, "adminid", adminId)), Entity.class);
	}

	/**
	 * 活动成员列表
	 */
	public static List<UserInfo> getActMemberList(String actionId) throws AppException {
		return parseList(http_get(URLs.GET_ACT_MEMBER, params("actid", actionId)), UserInfo.class);
	}

	/**
	 * 设置活动负责人，userids 以逗号分隔
	 */
	public static Entity setActAdmin(String actid, String userids) throws AppException {
		return parse(http_post(URLs.SET_ACT_ADMIN, params("actid", actid, "userids", userids)), Entity.class);
	}

	/**
	 * 用户的项目列表；出错时返回null
	 */
	public static List<SearchMessage> QueryProjectList(String userId) {
		// Failures are printed and swallowed here, so callers must check for null instead of
		// catching AppException.
		try {
			return parseList(http_get(URLs.QUERY_PROJECT_LIST, params("userid", userId)), SearchMessage.class);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 项目的记录列表
	 */
	public static List<SearchMessage> getActionRecordList(String planId) throws AppException {
		return parseList(http_get(URLs.QUERY_ACTION_LIST, params("planid", planId)), SearchMessage.class);
	}

	/**
	 * 为项目添加一条记录
	 */
	public static Entity uploadActionNote(String planId, String userId, String note) throws AppException {
		return parse(http_post(URLs.UPLOAD_ACTION_NOTE, params("planid", planId, "userid", userId, "content", note)),
				Entity.class);
	}

	/**
	 * 获取新闻列表：某栏目（96 个人风采，99 团队风采）的第 pageIndex 页
	 */
	public static NewsList getNewsList(int pageIndex, int pageSize, int catalog) throws AppException {
		NewsList list = new NewsList();
		list.getNewslist().addAll(parseList(http_get(URLs.GET_NEWS,
				params("pageIndex", pageIndex, "pageSize", pageSize, "catalog", catalog)), News.class));
		return list;
	}

	/**
	 * 服务时长前五名的个人，失败时为空
	 */
	public static List<UserInfo> getTopPerson() {
		// Like QueryProjectList, this prints any AppException and returns null instead of
		// throwing.
		try {
			return parseList(http_get(URLs.GET_TOP_PERSON, null), UserInfo.class);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 服务时长前五名的团队
	 */
	public static List<Team> getTopTeam() throws AppException {
		// Unlike getTopPerson, this throws failures to the caller.
		return parseList(http_get(URLs.GET_TOP_TEAM, null), Team.class);
	}

	/**
	 * 推送新闻：返回服务器的应答原文 {"isError":false|true,"message":"…"}
	 */
	public static String pushNews(String newsId, int uid) throws AppException {
		return http_post(URLs.NEWS_PUSH, params("newsId", newsId, "userId", uid));
	}

	/**
	 * 用户的角色组：返回服务器的应答原文（角色数组）
	 */
	public static String getRoleByUserId(String userId) throws AppException {
		// Returns the raw text, and the caller parses the role array.
		return http_get(URLs.GET_ROLE_BY_USERID, params("userId", userId));
	}

	/**
	 * 推送消息详情（订单消息带订单的内容）；没有这条消息时为null
	 */
	public static PushInfo getMessageDetail(int id, int uid) throws AppException {
		return parse(http_get(URLs.GET_MESSAGE_DETAIL, params("id", id, "userid", uid)), PushInfo.class);
	}

	/**
	 * 个人服务时长排名：第 begin 到第 end 名（含），按服务时长从多到少
	 */
	public static UserInfoList getPersonPointRankList(int begin, int end) throws AppException {
		UserInfoList list = new UserInfoList();
		list.getUserslist().addAll(parseList(http_get(URLs.GET_PERSON_POINT_RANK, params("begin", begin, "end", end)),
				UserInfo.class));
		return list;
	}

	/**
	 * 团队服务时长排名：第 begin 到第 end 名（含），按服务时长从多到少
	 */
	public static TeamList getTeamPointRankList(int begin, int end) throws AppException {
		return teamList(http_get(URLs.GET_TEAM_POINT_RANK, params("begin", begin, "end", end)));
	}

	/**
	 * 按姓名查找个人的服务时长和排名（第 page 页，每页 size 条）；出错时返回null
	 */
	public static List<SearchMessage> QueryUserPoint(String name, String page, String size) {
		// Prints any AppException and returns null, so a null result must be handled by the
		// caller.
		try {
			return parseList(http_get(URLs.QUERY_USER_POINT, params("name", name, "page", page, "size", size)),
					SearchMessage.class);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按团队名称查找团队的服务时长和排名（第 page 页，每页 size 条）
	 */
	public static List<SearchMessage> queryTeamPoint(String name, String page, String size) throws AppException {
		return parseList(http_get(URLs.QUERY_TEAM_POINT, params("name", name, "page", page, "size", size)),
				SearchMessage.class);
	}

	/**
	 * 用户的服务时长、排名和最近参加的活动（recent）；出错或没有这个用户时返回null
	 */
	public static UserInfo getUserServerTime(String uid) {
		try {
			// Reads the ranking URL with userid instead of begin and end. A parsed user whose id
			// is 0 counts as no user and gives null, and so does any AppException after it is
			// printed.
			UserInfo user = parse(http_get(URLs.GET_PERSON_POINT_RANK, params("userid", uid)), UserInfo.class);
			return user == null || user.getId() == 0 ? null : user;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------- 我的：我的团队、我的活动、我的收藏、我的订单 ----------

	/**
	 * 用户所在的团队：第 pageIndex 页（从0起）
	 */
	public static TeamList getTeamByUserId(String uid, int pageIndex) throws AppException {
		return teamList(http_get(URLs.GET_MINE_TEAM, params("userid", uid, "pageIndex", pageIndex)));
	}

	/**
	 * 用户参加的活动：第 pageIndex 页（从0起）；activeid 为活动的id
	 */
	public static ActionTestList getMyActionByUserId(String uid, int pageIndex) throws AppException {
		return actionList(http_get(URLs.GET_MINE_ACTION, params("userid", uid, "pageIndex", pageIndex)));
	}

	/**
	 * 用户的收藏：第 pageIndex 页（从0起），每页 pageSize 条（0 时为服务器的默认条数）
	 */
	public static FavoriteList getFavoriteList(int uid, int pageIndex, int pageSize) throws AppException {
		FavoriteList list = new FavoriteList();
		list.getFavoritelist().addAll(parseList(http_get(URLs.GET_FAVORITE_LIST,
				params("userid", uid, "pageIndex", pageIndex, "pageSize", pageSize)), Favorite.class));
		return list;
	}

	/**
	 * 用户的订单：第 pageIndex 页（从0起），每页 pageSize 条（0 时为服务器的默认条数）
	 */
	public static OrderList getOrderList(int uid, int pageIndex, int pageSize) throws AppException {
		// Parses the page's rows first and then rebuilds them into an OrderList. It does this by
		// serializing a two-key map and reading it back with fastjson2, so the map keys orderList
		// and pageSize must match the field names. pageSize becomes the number of rows actually
		// returned, not the size asked for: asking for 20 and receiving 7 rows gives 7.
		List<Order> rows = parseList(http_get(URLs.MY_ORDER,
				params("userid", uid, "pageIndex", pageIndex, "pageSize", pageSize)), Order.class);
		// OrderList 的字段没有 set 方法，按字段填入
		return com.alibaba.fastjson2.JSON.parseObject(JSON.toJSONString(params("orderList", rows, "pageSize", rows.size())),
				OrderList.class, com.alibaba.fastjson2.JSONReader.Feature.FieldBased);
	}
}
