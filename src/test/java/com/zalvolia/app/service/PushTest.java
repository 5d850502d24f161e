/*
 * Tests ServerPushService against the stub's push socket. A user logs in, and the test builds the
 * service from the start intent that the login recorded. It then causes portal events through
 * ApiClient and checks the notification text, the intent its tap starts and the screen that intent
 * opens. messageRules feeds messages straight into the service's parser by reflection, to pin down
 * which messages give a notification and which audit code they carry. Notifications are read from
 * the shadow NotificationManager, and their text is read by inflating their remote views.
 */
package com.zalvolia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.MessageDetail;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.app.ui.review.ReviewActionDetail;
import com.zalvolia.app.ui.review.ReviewTeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

/**
 * Push messages: the service on the stub's push socket, the notifications that the portal's events
 * bring, the screens that tapping them opens, and the rules by which the service reads a message.
 */
public class PushTest extends AppTest {

	private ServiceController<ServerPushService> service;

	/** Logs the user of the seed in; the login starts the push service, which is run here. */
	private void loginAndListen(int uid) {
		// The seed user is reduced to its public fields and turned into a UserInfo through JSON,
		// as a stored login would be.
		app.saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", uid)).toJSONString(),
				UserInfo.class));
		// Started services are only recorded here, not run, so the test takes the recorded intent
		// and drives the service itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServerPushService.class.getName(), started.getComponent().getClassName());
		// create followed by startCommand gives the service the same calls as a real start.
		service = Robolectric.buildService(ServerPushService.class, started).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notification that shows this text, or null. */
	private Notification shown(String text) {
		for (Notification n : notifications())
			if (text(n).equals(text))
				return n;
		return null;
	}

	/** Notifications that the test has waited for. */
	private int posted;

	/**
	 * Waits for the notification that shows this text, once posted: the service fills its one
	 * Notification object on its own thread (the text before the tap), then posts it.
	 */
	private Notification notification(String text) {
		// Each awaited notification raises the count, so a later wait needs a new post even when
		// one with the same text is already shown.
		int count = ++posted;
		waitFor(() -> shown(text) != null && notifications().size() >= count);
		return shown(text);
	}

	private String text(Notification n) {
		FrameLayout parent = new FrameLayout(app);
		// The remote views are applied to a throwaway parent to get real views, from which the
		// message TextView is read.
		return ((TextView) n.contentView.apply(app, parent).findViewById(R.id.txtmessage)).getText().toString();
	}

	/** The Intent that tapping the notification starts. */
	private static Intent tap(Notification n) {
		// The PendingIntent's saved intent is what a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static void assertOpens(Class<?> screen, int id, String type, int auditCode, Intent tap) {
		assertEquals(screen.getName(), tap.getComponent().getClassName());
		// The -1 defaults make a missing extra fail instead of matching 0.
		assertEquals(id, tap.getIntExtra("id", -1));
		assertEquals(type, tap.getStringExtra("type"));
		assertEquals(auditCode, tap.getIntExtra("auditCode", -1));
		assertEquals("true", tap.getStringExtra("isPushMsg"));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent tap) {
		return Robolectric.buildActivity(screen, tap).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(Activity a, int id) {
		// Compares the resource id the drawable was created from, not the pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void joinRequestsNotifyTheAdminAndOpenTheRequest() throws Exception {
		loginAndListen(2); // 李队长, admin of 阳光志愿服务队
		// Waiting until the server sees the user online makes the message go out live rather than
		// on a later connection.
		waitFor(() -> server.push.online(2));
		// 王管理 asks to join from the app on another phone
		assertEquals("false", ApiClient.JoinTeam("1", "1").getIsError());

		Notification n = notification("王管理\n申请加入阳光志愿服务队");
		assertOpens(UserInfoDetail.class, 3, "T3", 0, tap(n));
		UserInfoDetail request = open(UserInfoDetail.class, tap(n));
		waitFor(() -> text(request, R.id.txt_user_name).equals("王管理"));
		assertEquals("阳光志愿服务队", text(request, R.id.txt_user_apply_team));
		// "1" shows that the server marked the stored message as delivered.
		assertEquals("1", server.find("pushMessages", "id", 2).getString("sent"));

		// 王管理 asks to join 社区义诊 with his team; 李队长 runs it and reviews its joins
		assertEquals("false", ApiClient.visitAction(3, 1, "2", 0, "").getIsError());
		Notification act = notification("王管理\n申请参加活动社区义诊");
		assertOpens(UserInfoDetail.class, 3, "A3", 0, tap(act));
		UserInfoDetail join = open(UserInfoDetail.class, tap(act));
		waitFor(() -> text(join, R.id.txt_user_apply_activity).equals("社区义诊"));
	}

	@Test
	public void waitingReviewNewsAndOrderOpenTheirScreens() throws Exception {
		loginAndListen(1); // 王管理: reviewer, may push news, has points
		// the activity waiting for review was queued before this login: it comes at the first heartbeat
		Notification review = notification("李队长\n活动敬老院探访等待审核");
		assertOpens(ReviewActionDetail.class, 2, "A1", 0, tap(review));
		ReviewActionDetail detail = open(ReviewActionDetail.class, tap(review));
		waitFor(() -> text(detail, R.id.txt_action_title).equals("敬老院探访"));

		// a pushed news item goes to every user, with its link
		ApiClient.pushNews("12", 1);
		Intent news = tap(notification("志愿新闻\n李四：崂山山道上的环保卫士"));
		assertEquals(NewsDetail.class.getName(), news.getComponent().getClassName());
		assertEquals(0, news.getIntExtra("id", -1));
		assertEquals("http://www.volunteer-site.example/staticPhone/12.html", news.getStringExtra("newsURL"));
		assertEquals(5, server.table("pushMessages").size());

		// an order goes to its buyer, whose message detail shows it
		ApiClient.commitOrder("1", "1", "王管理", "市南区香港路1号", "13800000001", 2, "200", 1);
		Notification order = notification("积分商城\n您兑换的志愿者纪念水杯订单已提交，请等待发货");
		assertOpens(MessageDetail.class, 6, "C2", 0, tap(order));
		MessageDetail message = open(MessageDetail.class, tap(order));
		waitFor(() -> text(message, R.id.txt_order_name).equals("志愿者纪念水杯"));
		assertEquals("2", text(message, R.id.txt_order_amount));
		assertEquals("王管理", text(message, R.id.txt_order_receiver));
		assertEquals("200", text(message, R.id.txt_order_score));
		assertEquals("您兑换的志愿者纪念水杯订单已提交，请等待发货", text(message, R.id.txt_message_content));
	}

	@Test
	public void reviewDecisionsCarryTheirAuditCodeToTheDetail() throws Exception {
		// Adds join record 3, so that ReviewJoinAction on record "3" has a pending request to
		// refuse.
		server.table("actJoins").add(JSON.parseObject("{'id':3,'actid':1,'userid':4,'teamid':'3','status':'0'}"));
		loginAndListen(4); // 李四: registered 社区助老服务队, asked to join 海滩清洁日
		waitFor(() -> server.push.online(4));
		ApiClient.reviewTeam("3", "1", "0");
		Notification passed = notification("您注册的团队社区助老服务队审核通过");
		// 1000 is the audit code of a passed review; 1001 below is that of a refused one.
		assertOpens(ReviewTeamDetail.class, 3, "T2", 1000, tap(passed));
		ReviewTeamDetail team = open(ReviewTeamDetail.class, tap(passed));
		waitFor(() -> text(team, R.id.txt_teamdetail_name).equals("社区助老服务队"));
		assertEquals(R.drawable.review_success, image(team, R.id.team_detailorreview_title_info));

		ApiClient.ReviewJoinAction("3", "人数已够", "2", "1");
		Notification refused = notification("您参加活动海滩清洁日的申请审核未通过");
		assertOpens(ReviewActionDetail.class, 1, "A4", 1001, tap(refused));
		ReviewActionDetail act = open(ReviewActionDetail.class, tap(refused));
		waitFor(() -> text(act, R.id.txt_action_title).equals("海滩清洁日"));
		assertEquals(R.drawable.review_error, image(act, R.id.reviewaction_detail_review_title));
	}

	@Test
	public void loggedOutNoServiceRuns() throws Exception {
		// With no login saved, opening the main screen starts no service.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());

		loginAndListen(2);
		waitFor(() -> server.push.online(2));
		app.logout();
		assertEquals(ServerPushService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroyed by hand, because logout only records the stop request here.
		service.destroy();
		waitFor(() -> !server.push.online(2));
		ApiClient.JoinTeam("1", "1"); // waits for the next login
		// "0" means the join message stays queued while the user is offline.
		assertEquals("0", server.find("pushMessages", "id", 2).getString("sent"));
		assertTrue(notifications().isEmpty());

		// a saved login starts it with the app
		app.saveLoginInfo(JSON.parseObject("{'id':2,'name':'李队长'}", UserInfo.class));
		// Drops the start recorded by saveLoginInfo, so the next check sees the one made by the
		// main screen.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(ServerPushService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Hands the service a message as its receiving thread does. */
	private void receive(String message) {
		// Calls the private loadNoticationMsg directly, skipping the socket.
		ReflectionHelpers.callInstanceMethod(service.get(), "loadNoticationMsg",
				ClassParameter.from(String.class, message));
	}

	/**
	 * Hands the service a message that gives a notification; its audit code. The service posts one
	 * Notification object anew each time, so the last message's content is in each one posted.
	 */
	private int auditCode(String message) {
		int before = notifications().size();
		receive(message);
		assertEquals(before + 1, notifications().size());
		return tap(notifications().get(0)).getIntExtra("auditCode", -1);
	}

	@Test
	public void messageRules() {
		// Built without an intent, since only its message handling is used here.
		service = Robolectric.buildService(ServerPushService.class).create().startCommand(0, 1);
		// too few fields, no separator, a type without a notification, an id that is no number: nothing
		receive("2;王管理;申请加入");
		receive("HTTP/1.1 101 Switching Protocols");
		receive("2;王管理;队伍已解散;1;R1");
		receive("2;王管理;申请加入;abc;T3");
		assertTrue(notifications().isEmpty());

		// the audit code comes from the title; in a message with a ';', '+' separates too
		assertEquals(1000, auditCode("2;王管理;您注册的团队审核通过;3;T2"));
		assertEquals(1001, auditCode("2;王管理;您注册的团队审核未通过;3;T2"));
		assertEquals(1001, auditCode("2;王管理+您注册的团队审核不通过;3+T2"));
		assertEquals(0, auditCode("2;王管理;团队信息;3;T2"));
		assertEquals("王管理\n团队信息", text(shown("王管理\n团队信息")));

		// an unknown type opens the news page that its id names
		receive("2;志愿新闻;新闻标题; http://www.volunteer-site.example/staticPhone/11.html ;N9");
		Intent news = tap(shown("志愿新闻\n新闻标题"));
		assertEquals(NewsDetail.class.getName(), news.getComponent().getClassName());
		assertEquals("http://www.volunteer-site.example/staticPhone/11.html", news.getStringExtra("newsURL"));
		assertEquals(0, news.getIntExtra("id", -1));
	}
}
