/*
 * Drives the activity screens under Robolectric against the server that AppTest provides: the
 * list's paging and refresh, the detail's fields, joining with its login, team and capacity
 * checks, the service-time text and the recruit list. Screens are reached either by tapping a
 * home-tab entry (fromHome) or by building the detail directly with an id extra (openDetail).
 * Because the screens load asynchronously, the tests then poll with waitFor. login must run before
 * the screen that reads the saved user is built. Server rows are edited directly to set up each
 * case and read back to check what the app sent.
 */
package com.zalvolia.app.ui;

import static com.zalvolia.app.ui.ReviewTest.click;
import static com.zalvolia.app.ui.ReviewTest.loaded;
import static com.zalvolia.app.ui.ReviewTest.pull;
import static com.zalvolia.app.ui.ReviewTest.scrollToEnd;
import static com.zalvolia.app.ui.ReviewTest.text;
import static com.zalvolia.app.ui.ReviewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.action.ActionList;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class ActionsTest extends AppTest {

	/**
	 * Saves the server's public view of user uid as the logged-in user, parsed from JSON text into
	 * UserInfo; only screens and requests made after this call see that identity.
	 */
	void login(int uid) {
		app.saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", uid)).toJSONString(),
				UserInfo.class));
	}

	/** Opens the home tab's entry of this name and starts the screen it asks for. */
	static Activity fromHome(String name) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(android.R.id.list);
		// Clicks every entry whose label equals name; if none matches, no activity is started,
		// next is null and the next step throws.
		for (int i = 0; i < home.getCount(); i++)
			if (name.equals(home.getItemAtPosition(i)))
				home.performItemClick(null, i, i);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Loads the started class by name so the caller gets whatever screen the entry targets;
		// asSubclass throws if it is not an Activity.
		Class<? extends Activity> screen = ReflectionHelpers.loadClass(ActionsTest.class.getClassLoader(),
				next.getComponent().getClassName()).asSubclass(Activity.class);
		// Built from the same intent so its extras reach the new screen, and run through setup's
		// full lifecycle.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * The empty typeCode matches what the list sends when a row is tapped (see the list test's
	 * last assertion).
	 */
	ActionDetail openDetail(int id) {
		ActionDetail detail = Robolectric.buildActivity(ActionDetail.class,
				new Intent().putExtra("id", id).putExtra("typeCode", "")).setup().get();
		// The title is empty until the detail load fills it, so a non-empty title means the
		// server's answer has been shown.
		waitFor(() -> text(detail, R.id.txt_activity_title).length() > 0);
		return detail;
	}

	/** Taps join and waits for the toast it leads to, or for the team picker to fill. */
	static ListView tapJoin(ActionDetail detail) {
		// Clearing the toasts first stops a toast from an earlier tap from ending this wait.
		ShadowToast.reset();
		detail.findViewById(R.id.action_detail_visit).performClick();
		// Either outcome ends the wait: a refusal toast, or the popup the screen creates for the
		// team picker.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				|| ReflectionHelpers.getField(detail, "popupWindow") != null);
		// Reads the detail's private list field; callers only use it when the picker appeared.
		return ReflectionHelpers.getField(detail, "list");
	}

	@Test
	public void actionListPagesRefreshesAndOpensTheDetail() {
		// Adds 25 activities, ids 100 to 124, to the server's rows so the list needs a second
		// page.
		for (int i = 100; i < 125; i++)
			server.table("activities").add(JSON.parseObject("{'id':" + i + ",'name':'活动" + i
					+ "','adminid':1,'status':'1','personlimit':5,'members':[],'teams':[]}"));
		Activity list = fromHome("活动中心");
		assertEquals(ActionList.class, list.getClass());
		ListView lv = loaded((ListView) list.findViewById(R.id.frame_listview_news));
		assertEquals("海滩清洁日", titles(lv).get(0));
		// The first page holds 20 rows.
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		// Scrolling to the end loads the rest: the existing rows plus the 25 added make 27, and
		// the last index, 26, holds the highest id, 124.
		assertEquals(27, titles(lv).size());
		assertEquals("活动124", titles(lv).get(26));
		pull(lv);
		// A pull refresh reloads only the first page, so the count drops back to 20.
		assertEquals(20, titles(lv).size());

		// The row at position 2 carries activity id 3 in this ordering.
		click(lv, 2);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ActionDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("id", 0));
		assertEquals("", intent.getStringExtra("typeCode"));
	}

	@Test
	public void actionDetailShowsTheServersFields() {
		ActionDetail detail = openDetail(3);
		assertEquals("社区义诊", text(detail, R.id.txt_activity_title));
		assertEquals("阳光志愿服务队", text(detail, R.id.txt_team_title));
		assertEquals("社区卫生服务站", text(detail, R.id.txt_action_detail_location_point));
		// This text is built by StringUtils.getServiceTimeByTimeWithWeek from the activity's times
		// and weekdays, as serviceTimeText checks.
		assertEquals("每周一、三、五 09:00-16:00", text(detail, R.id.txt_action_service_time));
		assertEquals("需要审核", text(detail, R.id.txt_action_if_review));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.action_detail_visit).getVisibility());
	}

	@Test
	public void joinPicksATeamAndTheServerRefusesASecondJoin() {
		login(2);
		ActionDetail detail = openDetail(1);
		ListView teams = tapJoin(detail);
		// The picker's first entry is the logged-in user's team.
		assertEquals("阳光志愿服务队", ((TextView) teams.getAdapter().getView(0, null, teams)
				.findViewById(R.id.news_listitem_title)).getText().toString());
		// Picking a team sends the join request.
		teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
		waitFor(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject act = server.find("activities", "id", 1);
		// Members are stored as numbers and teams as strings; contains compares with equals, so
		// the types must match.
		assertTrue(act.getJSONArray("members").contains(2));
		assertTrue(act.getJSONArray("teams").contains("1"));
		// The new join row gets id 3, the next after the server's existing join rows, and its
		// status is "1".
		JSONObject join = server.find("actJoins", "id", 3);
		assertEquals(1, join.get("actid"));
		assertEquals("1", join.get("status"));
		// A freshly opened detail reports two joined users.
		assertEquals("2", ((ActionTest) ReflectionHelpers.getField(openDetail(1), "action")).getJoinnumbers());

		// The same user is still offered the picker; the server then refuses, and the member count
		// stays at 2.
		teams = tapJoin(detail);
		teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
		waitFor(() -> "您已经参加了此活动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, act.getJSONArray("members").size());

		// User 3's join is answered with a message about a pending review instead.
		login(3);
		teams = tapJoin(openDetail(1));
		teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
		waitFor(() -> "您已报名此活动，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void joinChecksLoginFullActivityAndTeams() {
		ActionDetail detail = openDetail(1);
		// Without a login, tapping join starts Login and shows no toast, so tapJoin would wait in
		// vain.
		detail.findViewById(R.id.action_detail_visit).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// User 4 belongs to no team and is refused before any picker appears.
		login(4);
		tapJoin(openDetail(1));
		assertEquals("您没有加入任何团队，不能参加活动", ShadowToast.getTextOfLatestToast());

		login(3);
		// The limit is lowered to 1 while one member is already in, so the activity counts as full
		// and membership stays at 1.
		server.find("activities", "id", 1).put("personlimit", 1);
		tapJoin(openDetail(1));
		assertEquals("此活动人数已满,无法加入", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.find("activities", "id", 1).getJSONArray("members").size());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void joinOnAScreenOf800PixelsShowsTheTeamPicker() {
		login(2);
		ListView teams = tapJoin(openDetail(1));
		assertEquals(1, teams.getAdapter().getCount());
	}

	@Test
	public void serviceTimeText() {
		// Weekdays "5,1,3" come out in order one, three, five; full date-time strings are cut to
		// the clock time.
		assertEquals("每周一、三、五 09:00-16:00", StringUtils.getServiceTimeByTimeWithWeek("09:00", "16:00", "5,1,3"));
		assertEquals("每周六、日 08:00-11:30",
				StringUtils.getServiceTimeByTimeWithWeek("2013-08-01 08:00", "2013-08-01 11:30", "6,7,9"));
		// All seven days collapse to the every-day label.
		assertEquals("每天 08:00-11:30", StringUtils.getServiceTimeByTimeWithWeek("08:00", "11:30", "1,2,3,4,5,6,7"));
		// A null end and null days leave the start and a trailing dash.
		assertEquals("每天 08:00-", StringUtils.getServiceTimeByTimeWithWeek("08:00", null, null));
		// A null start and empty end and days leave only the every-day label.
		assertEquals("每天", StringUtils.getServiceTimeByTimeWithWeek(null, "", ""));
	}

	@Test
	public void recruitPagesVolunteersAndOpensOne() {
		// Adds 20 users of type 3 so the recruit list needs a second page.
		for (int i = 100; i < 120; i++)
			server.table("users").add(JSON.parseObject("{'id':" + i + ",'name':'志愿者" + i + "','type':3}"));
		Activity recruit = fromHome("我要招聘");
		ListView lv = loaded((ListView) recruit.findViewById(R.id.frame_listview_recruit));
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		// The second page brings the total to 24, the last being the highest added id, 119.
		assertEquals(24, titles(lv).size());
		assertEquals("志愿者119", titles(lv).get(23));

		// Position 4 maps to user id 4.
		click(lv, 4);
		Intent intent = shadowOf(recruit).getNextStartedActivity();
		assertEquals(UserInfoDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("id", 0));
		UserInfoDetail user = Robolectric.buildActivity(UserInfoDetail.class, intent).setup().get();
		// Waits until the user detail has loaded that user's name.
		waitFor(() -> text(user, R.id.txt_user_name).equals("李四"));
	}
}
