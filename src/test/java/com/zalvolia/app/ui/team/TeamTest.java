/*
 * Robolectric tests of the team screens (TeamCenter, TeamDetail, TeamRecruit, TeamRecruitDetail)
 * and of ApiClient's team calls, run against the stub portal server that AppTest provides as
 * server. Each test seeds or reads the server's tables, drives the screens through the helpers
 * below, and uses waitFor because lists and joins finish on background work. The helpers treat
 * list positions as pull header, data rows, then footer, and imitate the scroll and pull gestures
 * that trigger paging and refresh. The assertions rely on the seed data: two passed teams, one
 * team under review, two teamJoins rows, and lisi as user 4.
 */
package com.zalvolia.app.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.volunteermobile.R;

public class TeamTest extends AppTest {

	/** Logs in as a seed user. */
	void loginAs(String account, String pwd) throws Exception {
		// Logs in through the real client call against the stub server and stores the result in
		// the app, so screens opened afterwards see a logged-in user; a refused login fails the
		// test with its exception.
		UserInfo user = ApiClient.login(account, pwd);
		app.saveLoginInfo(user);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String footer(ListView lv) {
		return ((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** The rows of a list, without the pull header and the footer. */
	static int rows(ListView lv) {
		// The adapter counts the pull header and the footer as items, so a first page of 20 teams
		// gives a count of 22 and 20 here.
		return lv.getAdapter().getCount() - 2;
	}

	/** Taps the row whose title shows the text. */
	static void tapRow(ListView lv, String title) {
		// Position 0 is the pull header, so data rows sit at positions 1 through rows(lv); each
		// row view is built fresh by the adapter, so rows not laid out on screen still match.
		for (int i = 1; i <= rows(lv); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.news_listitem_title)).getText().toString().equals(title)) {
				// The position is passed as both position and id.
				lv.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Scrolls the list to the position and lays it out. */
	static void scrollTo(ListView lv, int position) {
		lv.setSelection(position);
		// Measuring and laying out at a fixed 480 by 800 makes the list rebuild its children for
		// the new selection before the next step reads or touches it.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	/** Scrolls so that the footer is the last visible row and tells the screen that scrolling stopped. */
	static void scrollToEnd(ListView lv) throws Exception {
		// The last adapter position is the footer, so after the layout the footer is the last
		// visible row.
		scrollTo(lv, lv.getAdapter().getCount() - 1);
		// AbsListView has no public getter for its scroll listener, so the screen's listener is
		// read from the private field and told directly that scrolling went idle, which starts the
		// next page's load in the first test.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the top, pulls the list down and lets go. */
	static void pull(ListView lv) {
		scrollTo(lv, 0);
		// The drag goes from y 0 to y 900, past the 800-pixel height set in scrollTo, and lifts
		// there; all three events share one timestamp.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	static JSONObject team(int id, String status) {
		// A teams row in the server's own form: id as a string, adminid 1, no members or types;
		// status "1" marks a team that passed review, which the list shows.
		JSONObject t = new JSONObject();
		t.put("id", String.valueOf(id));
		t.put("name", "测试团队" + id);
		t.put("adminid", 1);
		t.put("status", status);
		t.put("members", new JSONArray());
		t.put("typeids", new JSONArray());
		return t;
	}

	String latestToast() {
		// Null when no plain toast was shown, so the waits compare as
		// literal.equals(latestToast()).
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void teamCenterPagesThroughPassedTeamsAndRefreshes() throws Exception {
		// 25 passed teams (ids 100 to 124) plus the 2 seed teams make 27, more than one page of
		// 20.
		for (int i = 100; i < 125; i++)
			server.table("teams").add(team(i, "1"));
		TeamCenter center = Robolectric.buildActivity(TeamCenter.class).setup().get();
		ListView lv = center.findViewById(R.id.frame_listview_team);
		waitFor(() -> rows(lv) == 20);
		assertEquals("更多", footer(lv));

		// Reaching the end loads the remaining 7 rows and the footer switches to the all-loaded
		// text.
		scrollToEnd(lv);
		waitFor(() -> footer(lv).equals("已加载全部"));
		// 2 passed seed teams + 25; the team still under review is not listed
		assertEquals(27, rows(lv));

		// Index 0 puts the new team first in the table, so it lands in the first page the refresh
		// returns.
		server.table("teams").add(0, team(200, "1"));
		// The refresh reloads only the first page, so the count drops from 27 to 20, and a toast
		// reports the one new team.
		pull(lv);
		waitFor(() -> rows(lv) == 20);
		// This toast has a custom view, so its message is read from the view rather than through
		// latestToast().
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("更新了1条数据", ((TextView) toast.findViewById(R.id.new_data_toast_message)).getText());
		tapRow(lv, "测试团队200");
		Intent detail = shadowOf(center).getNextStartedActivity();
		assertEquals(TeamDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("200", detail.getStringExtra("id"));
	}

	@Test
	public void teamDetailShowsTeamAndJoinWaitsForReview() throws Exception {
		loginAs("lisi", "123456");
		TeamCenter center = Robolectric.buildActivity(TeamCenter.class).setup().get();
		ListView lv = center.findViewById(R.id.frame_listview_team);
		waitFor(() -> rows(lv) == 2);
		tapRow(lv, "海滨环保志愿团");
		Intent intent = shadowOf(center).getNextStartedActivity();
		// The detail screen is built from the intent the center recorded, so it gets exactly the
		// extras the tap set.
		TeamDetail detail = Robolectric.buildActivity(TeamDetail.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.txt_teamdetail_name).equals("海滨环保志愿团"));
		assertEquals("王管理", text(detail, R.id.txt_teamdetail_username));
		assertEquals("市南区", text(detail, R.id.txt_team_location));
		assertEquals("13800000001", text(detail, R.id.txt_team_detail_phone));
		assertEquals("2", text(detail, R.id.txt_team_detail_rank));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_user_join).getVisibility());

		// lisi's first join to team 2 becomes a pending request: teamJoins row 3 after the 2 seed
		// rows, status "0", and the screen then moves to MainActivity.
		detail.findViewById(R.id.btn_user_join).performClick();
		waitFor(() -> "申请已提交，请等待团队审核".equals(latestToast()));
		JSONObject join = server.find("teamJoins", "id", 3);
		assertEquals("2", join.getString("teamid"));
		assertEquals(4, join.getIntValue("userid"));
		assertEquals("0", join.getString("status"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// applying again is refused while the request waits
		ShadowToast.reset();
		detail.findViewById(R.id.btn_user_join).performClick();
		waitFor(() -> "您已申请加入该团队，请等待审核".equals(latestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(3, server.table("teamJoins").size());
	}

	@Test
	public void joinIsRefusedToMembersAndLoggedOutUsersGoToLogin() throws Exception {
		Intent intent = new Intent(app, TeamDetail.class).putExtra("id", "1");
		TeamDetail detail = Robolectric.buildActivity(TeamDetail.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.txt_teamdetail_name).equals("阳光志愿服务队"));
		// Logged out, the click starts Login straight away, so the intent is checked without
		// waiting.
		detail.findViewById(R.id.btn_user_join).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// The same screen stays open; the next click sees the login and is refused since zhangsan
		// already belongs to team 1, adding no row.
		loginAs("zhangsan", "123456");
		detail.findViewById(R.id.btn_user_join).performClick();
		waitFor(() -> "您已经是该团队的成员".equals(latestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(2, server.table("teamJoins").size());
	}

	@Test
	public void unknownTeamShowsNoInfoAndMyTeamHidesJoin() {
		Intent intent = new Intent(app, TeamDetail.class).putExtra("id", "99").putExtra("typeCode", "myTeam");
		TeamDetail detail = Robolectric.buildActivity(TeamDetail.class, intent).setup().get();
		waitFor(() -> "该团队暂无信息。。。".equals(latestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_user_join).getVisibility());
	}

	@Test
	public void recruitListShowsOpenRecruitmentsAndDetailJoinsTheTeam() throws Exception {
		loginAs("lisi", "123456");
		TeamRecruit recruit = Robolectric.buildActivity(TeamRecruit.class).setup().get();
		ListView lv = recruit.findViewById(R.id.frame_listview_team);
		assertEquals("团队招募", text(recruit, R.id.main_head_title));
		assertEquals(View.GONE, recruit.findViewById(R.id.ic_team_center_next).getVisibility());
		// the spring recruitment has ended
		waitFor(() -> rows(lv) == 2);
		// 2 open recruitments, fewer than a page, so the first load already shows the all-loaded
		// footer.
		assertEquals("已加载全部", footer(lv));
		tapRow(lv, "海滨环保志愿团招募环保志愿者");
		Intent intent = shadowOf(recruit).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("id"));
		assertEquals("2", intent.getStringExtra("teamId"));

		// The detail fields are asserted right after setup, without waiting.
		TeamRecruitDetail detail = Robolectric.buildActivity(TeamRecruitDetail.class, intent).setup().get();
		assertEquals("海滨环保志愿团招募环保志愿者", text(detail, R.id.txt_teamrecruit_title));
		assertEquals("2099-12-31", text(detail, R.id.txt_teamrecruit_endtime));
		assertEquals("20", text(detail, R.id.txt_teamrecruit_count));
		assertEquals("参加海滩清洁和环保宣传。", text(detail, R.id.txt_teamrecruit_descrption));
		assertEquals("热爱环保，能参加周末活动。", text(detail, R.id.txt_teamrecruit_if));
		tap(detail.findViewById(R.id.btn_user_join));
		waitFor(() -> "申请已提交，请等待团队审核".equals(latestToast())); // posted by the join's worker
		JSONObject join = server.find("teamJoins", "id", 3);
		assertEquals("2", join.getString("teamid"));
		assertEquals(4, join.getIntValue("userid"));
	}

	@Test
	public void recruitDetailJoinLoggedOutOpensLogin() {
		Intent intent = new Intent(app, TeamRecruitDetail.class).putExtra("id", "1").putExtra("teamId", "1");
		TeamRecruitDetail detail = Robolectric.buildActivity(TeamRecruitDetail.class, intent).setup().get();
		assertEquals("协助社区开展助老、助残服务。每周六上午服务。", text(detail, R.id.txt_teamrecruit_descrption));
		detail.findViewById(R.id.btn_user_join).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, server.table("teamJoins").size());
	}

	@Test
	public void serverRefusesJoinsToPendingOrUnknownTeams() throws Exception {
		// The team id comes first: team 3 is under review and team 99 is unknown, and both get the
		// same refusal.
		assertEquals("该团队不存在或未通过审核", ApiClient.JoinTeam("3", "3").getMessage());
		assertEquals("该团队不存在或未通过审核", ApiClient.JoinTeam("99", "3").getMessage());
		// User "0" is refused too, with isError as the string "true"; none of these calls adds a
		// teamJoins row.
		assertEquals("true", ApiClient.JoinTeam("2", "0").getIsError());
		assertEquals(2, server.table("teamJoins").size());
		// a team name keyword narrows the list (Search's call)
		assertEquals(1, app.getTeamList(1, 1, false, 0, "海滨").getPageSize());
		assertTrue(app.getTeamList(1, 1, false, 0, "社区助老").getTeamlist().isEmpty());
		assertFalse(app.getTeamList(1, 0, false, 0, null).getTeamlist().isEmpty());
	}
}
