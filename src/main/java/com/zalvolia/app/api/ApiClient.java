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
import com.zalvolia.app.bean.PushMsgMode;
import com.zalvolia.app.bean.Score;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.Update;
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
	 * 获取网络图片
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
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
}
