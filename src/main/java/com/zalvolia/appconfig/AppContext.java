/*
 * Holds the app's settings and login in one private SharedPreferences file, all stored as strings,
 * and passes almost every data request straight on to ApiClient. The server address is pushed into
 * ApiClient at startup and whenever setProperty changes it, so all later calls use it. The
 * logged-in user is stored as JSON, and initLoginInfo derives the login flag and uid from it.
 * Saving or clearing the login also starts or stops ServerPushService. Boolean settings are stored
 * as "true" or "false" and read with a default when absent.
 */
package com.zalvolia.appconfig;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.ActionTypeList;
import com.zalvolia.app.bean.FavoriteList;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.bean.OrderList;
import com.zalvolia.app.bean.PushInfo;
import com.zalvolia.app.bean.PushMsgMode;
import com.zalvolia.app.bean.Score;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.service.ServerPushService;

/**
 * 全局应用程序类：保存登录信息和设置，并调用网络接口
 */
public class AppContext extends Application {

	public final static String CONF_APP_SOUND = "perf_voice";
	public final static String CONF_LOAD_IMAGE = "perf_loadimage";
	public final static String CONF_CHECKUP = "perf_checkup";
	/** 服务器地址，如 http://127.0.0.1:8080 */
	public final static String CONF_SERVER = "conf_server";
	/** 推送服务器地址，如 127.0.0.1:8888 */
	public final static String CONF_PUSH_SERVER = "conf_push_server";
	private final static String CONF_LOGIN_USER = "user.login";

	/**
	 * login and loginUid are only set by initLoginInfo, so they always match the saved JSON.
	 */
	private boolean login = false;
	private int loginUid = 0;
	private UserInfo loginInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Done first so that requests made during startup already go to the saved server; with no
		// saved value, null is passed.
		ApiClient.setServer(getProperty(CONF_SERVER));
		initLoginInfo();
	}

	/**
	 * Every setting, including the login JSON, lives in this one file, which is looked up on each
	 * call.
	 */
	private SharedPreferences getConfig() {
		return getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return getConfig().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		getConfig().edit().putString(key, value).commit();
		// Only the server key is mirrored into ApiClient; the push server address is read again
		// each time a socket is opened.
		if (CONF_SERVER.equals(key))
			ApiClient.setServer(value);
	}

	private boolean getBoolean(String key, boolean def) {
		String value = getProperty(key);
		// Only a stored "true", in any case, reads as true; any other stored text reads as false,
		// not as the default.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	/**
	 * 是否发出提示音
	 */
	public boolean isAppSound() {
		return getBoolean(CONF_APP_SOUND, true);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available; no active network gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * 获取登录用户id，未登录时为0
	 */
	public int getLoginUid() {
		return loginUid;
	}

	/**
	 * 用户登录验证
	 */
	public UserInfo loginVerify(String account, String pwd, int isRememberMe) throws AppException {
		return ApiClient.login(account, pwd);
	}

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(UserInfo user) {
		// Overwrites any earlier login, then reads it back so the flags change at once.
		setProperty(CONF_LOGIN_USER, JSON.toJSONString(user));
		initLoginInfo();
		// Started only here. Reading a saved login in onCreate does not start the service by
		// itself.
		startService(new Intent(this, ServerPushService.class)); // 登录后接收推送消息
	}

	/**
	 * 读取保存的登录信息
	 */
	public void initLoginInfo() {
		String json = getProperty(CONF_LOGIN_USER);
		loginInfo = json == null ? null : JSON.parseObject(json, UserInfo.class);
		// A user with id 0 counts as logged out even when JSON was saved.
		login = loginInfo != null && loginInfo.getId() != 0;
		loginUid = login ? loginInfo.getId() : 0;
	}

	/**
	 * 获取登录信息，未登录时为空的用户信息
	 */
	public UserInfo getLoginInfo() {
		// Returns a new empty UserInfo on each call while logged out, so changes made to it are
		// not kept.
		return loginInfo == null ? new UserInfo() : loginInfo;
	}

	/**
	 * 注销登录，清除保存的登录信息
	 */
	public void logout() {
		// Removes the key directly instead of going through setProperty, then reads again so the
		// flags drop to false and 0.
		getConfig().edit().remove(CONF_LOGIN_USER).commit();
		initLoginInfo();
		stopService(new Intent(this, ServerPushService.class)); // 注销后不再接收推送消息
	}
	// ---------- 审核与用户信息 ----------

	/**
	 * 登录用户所在团队的id，没有团队时为"0"
	 */
	public String getUserTeamId() {
		String teamId = getLoginInfo().getTeamid();
		// A null or empty team id becomes "0".
		return StringUtils.isEmpty(teamId) ? "0" : teamId;
	}

	/**
	 * 待审核的发布活动列表；actionId 不为0时只取这一个活动
	 */
	public ActionTestList getReviewList(int catalog, int pageIndex, boolean isRefresh, int actionType, int location,
			int actionId) throws AppException {
		return ApiClient.getReviewList(catalog, pageIndex, actionId, getLoginUid());
	}

	/**
	 * 已审核或报名待审核的活动详情
	 */
	public ActionTest getReviewedForJoinActionDetail(int actionId, boolean isRefresh) throws AppException {
		return ApiClient.getReviewedForJoinActionDetail(actionId);
	}

	/**
	 * 审核团队注册，返回服务器的原始应答
	 */
	public String reviewTeam(String teamId, String uid, String status) throws AppException {
		return ApiClient.reviewTeam(teamId, uid, status);
	}

	public Team getTeamDetailByRecodeID(String teamId, boolean isRefresh) throws AppException {
		return ApiClient.getTeamDetailByRecodeID(teamId);
	}

	public Team getUnReviewTeamDetail(String teamId, boolean isRefresh) throws AppException {
		return ApiClient.getUnReviewTeamDetail(teamId);
	}

	/**
	 * 申请加入登录用户负责的团队的用户列表
	 */
	public UserInfoList getUserListForUnAudit_JoinTeam(int catalog, int pageIndex, boolean isRefresh, int uid)
			throws AppException {
		return ApiClient.getUserListForUnAudit_JoinTeam(catalog, pageIndex, uid);
	}

	/**
	 * 审核用户加入团队，返回服务器的原始应答
	 */
	public String reviewJoinTeam(String uid, String recordId, String suggestion, String status) throws AppException {
		return ApiClient.reviewJoinTeam(uid, recordId, suggestion, status);
	}

	public UserInfo getUserById(int userId, boolean isRefresh) throws AppException {
		return ApiClient.getUserById(userId);
	}

	public UserInfo getUnAudit_JoinAct_ByRecodeID(int recordId, boolean isRefresh) throws AppException {
		return ApiClient.getUnAudit_JoinAct_ByRecodeID(recordId);
	}

	public UserInfo getUserByRecodeID(int recordId, boolean isRefresh) throws AppException {
		return ApiClient.getUserByRecodeID(recordId);
	}

	// ---------- 活动中心、参加活动、招募志愿者 ----------

	/**
	 * 活动列表；keyword 不为空时按名称查找
	 */
	public ActionTestList getActionTestList(int catalog, int pageIndex, boolean isRefresh, int actionType, int location,
			int time, String keyword) throws AppException {
		return ApiClient.getActionTestList(catalog, pageIndex, keyword);
	}

	public ActionTest getActionById(int actionId, boolean isRefresh) throws AppException {
		return ApiClient.getActionById(actionId);
	}

	/**
	 * 用户所在的团队
	 */
	public List<MyTeams> getMyTeamList(int uid) throws IOException, AppException {
		return ApiClient.getMyTeamList(uid);
	}

	/**
	 * 志愿者列表；keyword 不为空时按姓名查找
	 */
	public UserInfoList getUserList(int catalog, int pageIndex, boolean isRefresh, String keyword) throws AppException {
		return ApiClient.getUserList(catalog, pageIndex, keyword);
	}

	/**
	 * 设置是否发出提示音
	 */
	public void setConfigVoice(boolean b) {
		// String.valueOf gives "true" or "false", which is what getBoolean reads back.
		setProperty(CONF_APP_SOUND, String.valueOf(b));
	}

	/**
	 * 是否启动检查更新
	 */
	public boolean isCheckUp() {
		return getBoolean(CONF_CHECKUP, true);
	}

	/**
	 * 设置启动检查更新
	 */
	public void setConfigCheckUp(boolean b) {
		setProperty(CONF_CHECKUP, String.valueOf(b));
	}

	/**
	 * 是否加载显示文章图片
	 */
	public boolean isLoadImage() {
		return getBoolean(CONF_LOAD_IMAGE, true);
	}

	/**
	 * 设置是否加载文章图片
	 */
	public void setConfigLoadimage(boolean b) {
		setProperty(CONF_LOAD_IMAGE, String.valueOf(b));
	}

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// True when the device's API level is at least the one given, for example 11 on a level 14
		// device.
		return android.os.Build.VERSION.SDK_INT >= VersionCode;
	}

	/**
	 * 积分商城的商品详情
	 */
	public Score getScoreById(int id, boolean isRefresh) throws AppException {
		return ApiClient.getScoreDetail(id);
	}

	/**
	 * 添加收藏（type：0活动 1团队 2用户 3新闻 4商品），返回服务器的应答原文
	 */
	public String addFavorite(int uid, String title, String favid, String url, int type) throws AppException {
		return ApiClient.addFavorite(uid, title, favid, url, type);
	}

	/**
	 * 提交积分兑换订单，返回服务器的应答原文
	 */
	public String commitOrder(String goodsid, String uid, String receiver, String address, String phone, int count,
			String sumPoint, int integralType) throws AppException {
		return ApiClient.commitOrder(goodsid, uid, receiver, address, phone, count, sumPoint, integralType);
	}

	/**
	 * 我的积分
	 */
	public Score getMyScoreByUserId(String uid) throws AppException {
		return ApiClient.getMyScore(uid);
	}

	/**
	 * 获取推送设置
	 */
	public PushMsgMode getPushMsgMode(int uid, boolean isRefresh) throws AppException {
		return ApiClient.getPushMsgMode(uid);
	}

	/**
	 * 保存推送设置，返回服务器的应答原文
	 */
	public static String setPushMsgMode(int uid, int emailPush, int mobilePush, int pcPush, int phonePush,
			String email, String phoneNum) throws AppException {
		// Static, so it needs no instance and uses no stored state.
		return ApiClient.setPushMsgMode(uid, emailPush, mobilePush, pcPush, phonePush, email, phoneNum);
	}

	/**
	 * 团队列表，keyword 不为空时按名称查找团队
	 */
	public TeamList getTeamList(int catalog, int pageIndex, boolean isRefresh, int type, String keyword)
			throws AppException {
		return ApiClient.getTeamList(pageIndex, keyword);
	}

	/**
	 * 按用户选择的服务类型匹配团队
	 */
	public TeamList getTeamListForUserMatch(int catalog, int pageIndex, boolean isRefresh, int userId,
			String strService) throws AppException {
		return ApiClient.getTeamListForUserMatch(pageIndex, userId, strService);
	}

	/**
	 * 团队详情
	 */
	public Team getTeamById(String teamId, boolean isRefresh) throws AppException {
		return ApiClient.getTeamById(teamId);
	}

	/**
	 * 团队招募列表
	 */
	public TeamList getTeamRecruitList(int catalog, int pageIndex, boolean isRefresh, int type, String keyword)
			throws AppException {
		return ApiClient.getTeamRecruitList(pageIndex);
	}

	/**
	 * 团队招募详情
	 */
	public Team getTeamRecruitDetail(String recruitId, boolean isRefresh) throws AppException {
		return ApiClient.getTeamRecruitDetail(recruitId);
	}

	/**
	 * 服务类型列表
	 */
	public ActionTypeList getServerInfoList(int pageIndex, int type, boolean isRefresh) throws AppException {
		return ApiClient.getServerInfoList(pageIndex);
	}

	/**
	 * 用户注册，返回服务器的应答
	 */
	public String register(String account, String pwd, String idCardNo, String realName, String email, String tel,
			String address) throws AppException {
		return ApiClient.register(account, pwd, idCardNo, realName, email, tel, address);
	}

	/**
	 * 以登录用户的身份推送新闻，返回服务器的应答原文；网络失败时为同样格式的失败应答
	 */
	public String pushNews(String newsId) {
		try {
			// On failure it returns a JSON string with isError true, so callers parse one format
			// whether or not the request reached the server.
			return ApiClient.pushNews(newsId, getLoginUid());
		} catch (AppException e) {
			e.printStackTrace();
			return "{\"isError\":true,\"message\":\"推送失败\"}";
		}
	}

	/**
	 * 用户的角色组（应答原文），失败时为空串
	 */
	public String getRoleByUserId(String userId) {
		try {
			return ApiClient.getRoleByUserId(userId);
		} catch (AppException e) {
			e.printStackTrace();
			// Callers must treat the empty string as failure.
			return "";
		}
	}

	/**
	 * 连接推送服务器：设置了推送服务器地址时连接它，否则连接代码中的主机和端口
	 */
	public Socket pushSocket(String host, int port) throws IOException {
		// When this setting is present, it overrides the host and port given by the caller.
		String address = getProperty(CONF_PUSH_SERVER);
		if (address == null || address.length() == 0)
			return new Socket(host, port);
		int colon = address.lastIndexOf(':');
		// Splits at the last colon, so "host:8888" gives host "host" and port 8888.
		return new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	/**
	 * 推送消息详情
	 */
	public PushInfo getMessageDetail(int id, boolean isRefresh) throws AppException {
		return ApiClient.getMessageDetail(id, getLoginUid());
	}

	/**
	 * 个人服务时长排名的第 begin 到第 end 名；出错时为空列表
	 */
	public UserInfoList getPersonPointRankList(int begin, int end, boolean isRefresh) {
		try {
			// An empty list also stands for failure, so an error looks like a ranking with no
			// entries.
			return ApiClient.getPersonPointRankList(begin, end);
		} catch (AppException e) {
			e.printStackTrace();
			return new UserInfoList();
		}
	}

	/**
	 * 团队服务时长排名的第 begin 到第 end 名；出错时为空列表
	 */
	public TeamList getTeamPointRankList(int begin, int end, boolean isRefresh) {
		try {
			// As with the personal ranking, a failure returns an empty TeamList after printing the
			// stack trace.
			return ApiClient.getTeamPointRankList(begin, end);
		} catch (AppException e) {
			e.printStackTrace();
			return new TeamList();
		}
	}

	// ---------- 我的：我的团队、我的活动、我的收藏、我的订单 ----------

	/**
	 * 用户所在的团队：第 pageIndex 页（从0起）
	 */
	public TeamList getTeamByUserId(String uid, int pageIndex) throws AppException {
		return ApiClient.getTeamByUserId(uid, pageIndex);
	}

	/**
	 * 用户参加的活动：第 pageIndex 页（从0起）
	 */
	public ActionTestList getMyActonByUserId(String uid, int pageIndex) throws AppException {
		return ApiClient.getMyActionByUserId(uid, pageIndex);
	}

	/**
	 * 用户的收藏（所有种类）：第 pageIndex 页，每页 pageSize 条
	 */
	public FavoriteList getFavoriteList(int catalog, int uid, int pageIndex, int pageSize, boolean isRefresh)
			throws AppException {
		return ApiClient.getFavoriteList(uid, pageIndex, pageSize);
	}

	/**
	 * 用户的订单：第 pageIndex 页，每页 pageSize 条
	 */
	public OrderList getOrderList(int pageIndex, int pageSize, int uid, boolean isRefresh) throws AppException {
		return ApiClient.getOrderList(uid, pageIndex, pageSize);
	}
}
