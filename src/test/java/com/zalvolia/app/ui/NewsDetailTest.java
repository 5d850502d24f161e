/*
 * Tests NewsDetail's page loading, its push button and its share button. open() builds the screen
 * from an intent with id, title and source extras, and loaded() reads the last URL given to its
 * WebView. Pushing depends on a role check that returns asynchronously. For a user without the
 * role nothing visible changes, so settle() waits a fixed time instead of polling for a condition.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class NewsDetailTest extends AppTest {

	private void loginAs(int id) {
		// Saves the seed user's public fields as the app's login, the same way the other screen
		// tests do.
		app.saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", id)).toJSONString(), UserInfo.class));
	}

	private static NewsDetail open(int id, String title, String source) {
		// Any of the extras may be null; the share and push tests rely on a missing title and a
		// missing source.
		Intent intent = new Intent().putExtra("id", id).putExtra("title", title).putExtra("source", source);
		return Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
	}

	private static String loaded(NewsDetail d) {
		return shadowOf((WebView) d.findViewById(R.id.news_detail_webview)).getLastLoadedUrl();
	}

	/** Lets the role check (or a refused push) come back; they show nothing to wait for. */
	private static void settle() throws InterruptedException {
		Thread.sleep(500);
		waitFor(() -> true);
	}

	@Test
	public void loadsTheStubsNewsPageOfItsIdOrTheGivenUrl() throws Exception {
		NewsDetail d = open(12, "李四：崂山山道上的环保卫士", "http://www.volunteer-site.example/staticPhone/12.html");
		// Whatever host the source names, the page is loaded from the configured server at the
		// same path.
		assertEquals(server.url() + "/staticPhone/12.html", loaded(d));
		// Fetching the loaded URL directly confirms the server answers with that story's page
		// content.
		assertTrue(ApiClient.http_get(loaded(d), null).contains("李四坚持清理山道垃圾。"));
		d.findViewById(R.id.head_ic_back).performClick();
		assertTrue(d.isFinishing());

		// With id 0 the screen still loads the source's path on the configured server.
		d = open(0, "阳光志愿服务队走进敬老院", "http://www.volunteer-site.example/staticPhone/21.html");
		assertEquals(server.url() + "/staticPhone/21.html", loaded(d));
	}

	@Test
	public void pusherPushesTheNewsAndTheButtonTurnsPushed() {
		loginAs(1);
		NewsDetail d = open(12, "李四：崂山山道上的环保卫士", null);
		View push = d.findViewById(R.id.imbtn_head_push);
		// The push button appears only after the role check for user 1 comes back, so the test
		// waits for it before clicking.
		waitFor(() -> push.getVisibility() == View.VISIBLE);
		push.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("推送成功", ShadowToast.getTextOfLatestToast());
		// After a successful push the button switches to its pushed background, and the server has
		// recorded a newsPushes row with the news id 12 and user id 1.
		assertEquals(R.drawable.push_news_pushed, shadowOf(push.getBackground()).getCreatedFromResId());
		JSONObject pushed = server.table("newsPushes").getJSONObject(0);
		assertEquals(12, pushed.getIntValue("newsid"));
		assertEquals(1, pushed.getIntValue("userid"));
	}

	@Test
	public void withoutThePushRoleNoButtonAndTheServerRefuses() throws Exception {
		loginAs(2); // 李队长只有团队管理的角色
		NewsDetail d = open(12, "李四：崂山山道上的环保卫士", null);
		View push = d.findViewById(R.id.imbtn_head_push);
		settle();
		// Without the role the button stays GONE. performClick still runs its listener, so the
		// click reaches the server, which refuses it: no toast appears, the background stays
		// unpushed and no newsPushes row is stored.
		assertEquals(View.GONE, push.getVisibility());
		push.performClick();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.push_news_unpush, shadowOf(push.getBackground()).getCreatedFromResId());
		assertTrue(server.table("newsPushes").isEmpty());
	}

	@Test
	public void loggedOutPushOpensLogin() {
		NewsDetail d = open(12, "李四：崂山山道上的环保卫士", null);
		// With nobody logged in, the push button sends the user to Login instead of calling the
		// server.
		d.findViewById(R.id.imbtn_head_push).performClick();
		assertEquals(Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensChooserWithTitleAndLinkOrToastsWithoutTitle() {
		NewsDetail d = open(11, "张三：三年坚守社区服务", "http://www.volunteer-site.example/staticPhone/11.html");
		d.findViewById(R.id.imbtn_head_share).performClick();
		// Sharing starts a chooser that wraps the send intent in EXTRA_INTENT. The shared text is
		// the title, a space, then the source link.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("张三：三年坚守社区服务 http://www.volunteer-site.example/staticPhone/11.html",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// Without a title, sharing shows the read-failure message and starts no activity.
		d = open(11, null, null);
		d.findViewById(R.id.imbtn_head_share).performClick();
		assertEquals(d.getString(R.string.msg_read_detail_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
