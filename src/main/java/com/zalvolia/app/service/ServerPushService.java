/*
 * Background service that keeps a socket open to a push server and turns each received message
 * into a status-bar notification. onStartCommand must run first: it sets the static appContext and
 * the shared Notification and NotificationManager, then starts a thread that connects, writes a
 * WebSocket-style upgrade request and starts a reader thread and a writer thread. The reader
 * passes incoming text to loadNoticationMsg, which parses it and calls initNofication. The writer
 * sends a heartbeat every ten seconds, and onDestroy closes the socket.
 */
package com.zalvolia.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalvolia.app.ui.MessageDetail;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.app.ui.review.ReviewActionDetail;
import com.zalvolia.app.ui.review.ReviewTeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

@TargetApi(5)
public class ServerPushService extends Service {
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private String action_id = "1";
	public static String notificationMessage = "";
	private static AppContext appContext;
	private static int userId;
	public static final int MAX = Integer.MAX_VALUE;
	public static final int MIN = MAX / 2;
	private static List<String> msg = new ArrayList<String>();

	private String pushMsg;// 系统通知栏推送消息

	private String reviewCode;

	/**
	 * Returns a value in [MIN, MAX), since Math.random() is below 1; with MIN = 1073741823, a
	 * random value of 0.5 gives 1610612735. It is used as both the PendingIntent request code and
	 * the notification id, so each message gets its own entry and its own extras.
	 */
	public static int getRandomSendNo() {
		return (int) (MIN + Math.random() * (MAX - MIN));
	}

	/**
	 * Binding is not supported; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean messageStatus = false;
	private Socket sk;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		messageNotification = new Notification();
		// The worker threads read this static for the socket and the login id, so it must be set
		// before the thread below starts.
		appContext = (AppContext) getApplication();
		Log.i("onStartCom 中logginuserID ……………………………………………………………………………………",
				appContext.getLoginUid() + "");

		// 设置接受到消息后状态栏显示的图标
		messageNotification.icon = R.drawable.ic_marker;
		// 发送在状态栏的提示信息
		messageNotification.tickerText = "苏州志愿者";
		// 设置提示信息的默认参数：声音
		messageNotification.defaults = android.app.Notification.DEFAULT_SOUND;
		messageNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// 设置消息默认点击操作的方式
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置消息被点击后，消息列表显示的信息
		messageIntent = new Intent(this, ReviewActionDetail.class);
		// NEW_TASK is required to start an activity from a Service context; CLEAR_TOP reuses an
		// existing instance of the target.
		messageIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This default intent and its pending intent are replaced by initNofication before any
		// notification is posted.
		messageIntent.putExtra("id", Integer.parseInt(action_id));
		messagePendingIntent = PendingIntent.getActivity(this,
				getRandomSendNo(), messageIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		new Thread() { public void run() { initTread(); } }.start(); // 连接推送服务器不能在主线程
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts one notification through the shared Notification and manager, so onStartCommand must
	 * have run first.
	 */
	private void initNofication(Class<?> activityClass, String name, String title,
			int id, String type, int auditCode, String isPushMsg) {
		messageIntent = new Intent(this, activityClass);
		messageIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageIntent.putExtra("id", id);
		messageIntent.putExtra("type", type);
		messageIntent.putExtra("auditCode", auditCode);
		messageIntent.putExtra("isPushMsg", isPushMsg);
		// newsURL duplicates type; the fallback news branch passes field 3 as type, so that field
		// arrives here.
		messageIntent.putExtra("newsURL", type);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_message);

		// Without an audit result the body is two lines: name "N" and title "T" give "N\nT". Audit
		// results show only the title.
		if (auditCode == 0) {
			pushMsg = name + "\n" + title;

			contentView.setTextViewText(R.id.txtmessage, pushMsg);

		} else {
			contentView.setTextViewText(R.id.txtmessage, title);

		}

		contentView.setImageViewResource(R.id.headimage, R.drawable.ic_marker);

		messageNotification.contentView = contentView;
		messagePendingIntent = PendingIntent.getActivity(this,
				getRandomSendNo(), messageIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		messageNotification.contentIntent = messagePendingIntent;
		messageNotificationManager.notify(getRandomSendNo(), messageNotification);
	}

	/**
	 * Wi-Fi MAC address as reported by WifiManager; it is sent as the last heartbeat field.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6, or
	 * null if there is none or enumeration fails; the result is only logged.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					// 如果不是回环地址
					if (!inetAddress.isLoopbackAddress()) {
						// 直接返回本地IP地址
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/**
	 * Parses one chunk shaped "x;name;title;id;code" and posts a notification whose target screen
	 * depends on the code; chunks without ';' are ignored.
	 */
	private void loadNoticationMsg(String noticeMessage) {
		String[] result;
		Log.i("加载通知栏log^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^", noticeMessage);
		if (noticeMessage != "" && noticeMessage.contains(";")) {
			int auditCode = 0;
			// indexOf > 0 misses a phrase at the very start. The later checks override this one,
			// so a 1001 phrase wins over 1000.
			if (noticeMessage.indexOf("审核通过") > 0) {
				auditCode = 1000;

			}
			if (noticeMessage.indexOf("审核未通过") > 0) {
				auditCode = 1001;
			}
			if (noticeMessage.indexOf("审核不通过") > 0) {
				auditCode = 1001;
			}
			// '+' acts as a separator, so "x;N;T;42+A5" gives [x, N, T, 42, A5]; field 0 is never
			// read.
			result = noticeMessage.replace("+", ";").split(";");
			// split drops trailing empty strings, so "x;N;T;42;" yields four fields and is
			// rejected.
			if (result.length < 5) {
				Log.e("ServerPushService", "malformed push message");
				return;
			}
			// A non-numeric id makes parseInt throw; the catch only logs it, so no notification is
			// posted.
			try {
			// A1, A2 and A4 open ReviewActionDetail; A5 opens ActionDetail; A3 and T3 open
			// UserInfoDetail; T1, T2 and T4 open ReviewTeamDetail; C2 and SA2 open MessageDetail.
			// The other listed codes post nothing. Only this branch trims name, title and id
			// before use.
			if (result[4].trim().equals("A1".trim())) {
				initNofication(ReviewActionDetail.class, result[1].trim(),
						result[2].trim(), Integer.parseInt(result[3].trim()),
						result[4], auditCode, "true");

			} else if (result[4].trim().equals("A2")) {
				initNofication(ReviewActionDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("A5")) {
				initNofication(ActionDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			}
			else if (result[4].trim().equals("A3")) {
				initNofication(UserInfoDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("A4")) {
				initNofication(ReviewActionDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("R1")) {

			} else if (result[4].trim().equals("T2")) {
				initNofication(ReviewTeamDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("T1")) {
				initNofication(ReviewTeamDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			}

			else if (result[4].trim().equals("T2")) {
				initNofication(ReviewTeamDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("T3")) {
				initNofication(UserInfoDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("T4")) {
				initNofication(ReviewTeamDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			}

			else if (result[4].trim().equals("R5")) {

			} else if (result[4].trim().equals("R6")) {
			} else if (result[4].trim().equals("R3")) {
			} else if (result[4].trim().equals("R4")) {
			}

			else if (result[4].trim().equals("C2")) {

				initNofication(MessageDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("SA1")) {

			} else if (result[4].trim().equals("SA2")) {

				initNofication(MessageDetail.class, result[1],
						result[2], Integer.parseInt(result[3]),
						result[4].trim(), auditCode, "true");
			} else if (result[4].trim().equals("F1")) {
			} else if (result[4].trim().equals("F2")) {

			} else if (result[4].trim().equals("B2")) {
			} else if (result[4].trim().equals("B1")) {
			} else if (result[4].trim().equals("S2")) {
			} else if (result[4].trim().equals("S1")) {
			} else if (result[4].trim().equals("V2")) {
			} else if (result[4].trim().equals("V1")) {
			} else if (result[4].trim().equals("STOP")) {

			} else if (result[4].trim().equals("TT2")) {

			} else {
				// Unlisted codes open NewsDetail with id 0 and field 3 as type, so field 3 need
				// not be numeric: "x;N;T;page;Z9" passes "page".
				initNofication(NewsDetail.class, result[1],
						result[2], 0, result[3].trim(), auditCode, "true");

			}
			} catch (NumberFormatException e) {
				Log.e("ServerPushService", "malformed push message id", e);
			}
		}

	}

	/**
	 * Runs off the main thread and writes the upgrade request one header at a time, ending with a
	 * blank line. It then starts the reader and writer on this socket's streams.
	 */
	public void initTread() {
		try {
			Log.i("in thread", "in thread");
			sk = appContext.pushSocket("push.volunteer.example", 8888); // 设置了推送服务器地址时连接它
			OutputStream os = sk.getOutputStream();
			String httpRequestStart = "GET /echo HTTP/1.1\r\n";
			sk.getOutputStream().write(httpRequestStart.getBytes("utf-8"));

			String httpRequestUpgrade = "Upgrade: websocket\r\n";
			sk.getOutputStream().write(httpRequestUpgrade.getBytes("utf-8"));

			String httpRequestConnection = "Connection: Upgrade\r\n";
			sk.getOutputStream().write(httpRequestConnection.getBytes("utf-8"));

			String httpRequestHost = "Host: 203.0.113.13:9090\r\n";
			sk.getOutputStream().write(httpRequestHost.getBytes("utf-8"));
			String httpRequestOrigin = "Origin: null\r\n";
			sk.getOutputStream().write(
					httpRequestOrigin.getBytes("utf-8"));

			String httpWebsocketKey = "Sec-WebSocket-Key: tO03f6yG86XB6K2k0UEfRg==\r\n";
			sk.getOutputStream().write(httpWebsocketKey.getBytes("utf-8"));

			String httpWebsocketVersion = "Sec-WebSocket-Version: 13\r\n";
			sk.getOutputStream().write(httpWebsocketVersion.getBytes("utf-8"));

			String httpWebsoketExt = "Sec-WebSocket-Extensions: x-webkit-deflate-frame\r\n\r\n";
			sk.getOutputStream().write(httpWebsoketExt.getBytes("utf-8"));
			sk.getOutputStream().flush();
			Thread.currentThread().sleep(200);

			Log.i("in thread", "in thread");

			// The handshake response is not read here, so it reaches startReceiveMessage as
			// ordinary data.
			createInputMonitorThread(sk.getInputStream(), os);

		} catch (UnknownHostException e1) {
			// Failures are only printed: there is no retry, and the service keeps running without
			// a connection.
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An exception in either loop ends only its own thread.
	 */
	private void createInputMonitorThread(final InputStream in,
			final OutputStream out) {
		Runnable receiveRunner = new Runnable() {

			@Override
			public void run() {
				try {
					startReceiveMessage(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Runnable sendRunner = new Runnable() {
			@Override
			public void run() {
				try {
					startSendMessage(out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Thread receiverThread = new Thread(receiveRunner);
		receiverThread.setName("消息接收线程");
		receiverThread.start();

		Thread senderThread = new Thread(sendRunner);
		senderThread.setName("消息发送线程");
		senderThread.start();

	}

	/**
	 * Each read of up to 400 bytes is decoded alone as UTF-8 and handled as one message, with no
	 * framing, so a message split across reads arrives in pieces.
	 */
	protected void startReceiveMessage(InputStream in) {
		byte[] temBuffer; // 存放一次收到的字节

		int count;

		while (true) {
			try {
				temBuffer = new byte[400];
				count = in.read(temBuffer);// 获取缓冲区数据
				while (count > 0) {// 读到数据
					String msg = new String(temBuffer, 0, count, "utf-8");
					Log.e("Phsh log**************************************", msg);
					loadNoticationMsg(msg);
					temBuffer = new byte[400];
					count = in.read(temBuffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached once read returns -1 or throws, so the outer loop never repeats.
			return; // 连接已断开（读到流的末尾或读取出错）
		}
	}

	/**
	 * Every 10 seconds it sends a heartbeat such as "6;25;1;m" for login id 25 and MAC "m"; a
	 * failed write ends the loop.
	 */
	protected void startSendMessage(OutputStream out) {

		while (true) {
			try {
				out.write(("6;" + appContext.getLoginInfo().getId() + ";1;" + getLocalMacAddress())
						.getBytes("utf-8"));
				Log.i("current Id", getLocalIpAddress() + "");
				out.flush();

				Thread.currentThread().sleep(10000);
			} catch (IOException e) {
				e.printStackTrace();
				return; // 连接已断开
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the next heartbeat follows.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 服务停止（注销）时断开与推送服务器的连接，接收和发送线程随之结束
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// sk is null until the connecting thread assigns it.
			if (sk != null)
				sk.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
