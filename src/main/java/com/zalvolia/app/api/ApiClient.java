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
import com.zalvolia.app.bean.News;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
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
		return http_get(URLs.GET_ROLE_BY_USERID, params("userId", userId));
	}
}
