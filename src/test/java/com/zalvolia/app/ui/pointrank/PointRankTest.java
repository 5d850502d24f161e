/*
 * Covers the service-time rankings against the PortalServer stub: the person and team lists in
 * PointsRank, their detail screens, PointRankSearch, PersonalServerTimeActivity and the ApiClient
 * calls behind them. The lists load ten at a time. scrollToEnd lays the list out and calls its
 * private scroll listener to fetch the next ten, and pull fakes the top position and a long drag
 * to refresh from rank 1. rows reads each data row as title, rank and hours, skipping header and
 * footer views, so assertions compare whole rows. Stub tables are changed before a load or refresh
 * so that the next request sees them.
 */
package com.zalvolia.app.ui.pointrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

public class PointRankTest extends AppTest {

	/** Twelve more volunteers, 志愿者1 … 志愿者12, with 100 … 89 hours: 16 people in all. */
	private void twelveMore() {
		// Hours of 101 − i give 100 down to 89. That places these twelve below user 1's 120 and
		// above the other seed users, so user 1 ranks 1, these rank 2 to 13, and the rest of the
		// seed rank 14 to 16.
		for (int i = 1; i <= 12; i++) {
			JSONObject u = new JSONObject();
			u.put("id", 100 + i);
			u.put("name", "志愿者" + i);
			u.put("servertime", String.valueOf(101 - i));
			server.table("users").add(u);
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows the list shows below its pull header (not the footer): title, rank, hours. */
	private static List<String> rows(ListView lv) {
		List<String> t = new ArrayList<String>();
		// Uses the list's own header and footer counts rather than assuming one of each.
		int n = lv.getAdapter().getCount() - lv.getFooterViewsCount();
		for (int i = lv.getHeaderViewsCount(); i < n; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			t.add(text(row, R.id.news_listitem_title) + " " + text(row, R.id.news_listitem_author) + " "
					+ text(row, R.id.news_listitem_date));
		}
		return t;
	}

	private static ListView list(PointsRank a) {
		return (ListView) a.findViewById(R.id.frame_listview_pointrank);
	}

	private static Intent tap(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Reads the start from the application shadow, which records starts from every activity,
		// so the helper needs no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Scrolls the footer into view and tells the list's scroll listener, as a fling to the end does. */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 400);
		// Selecting the last position and laying out at 480 by 400 puts the footer on screen.
		// ReflectionHelpers then reads AbsListView's private listener so it can be told scrolling
		// stopped, which makes the screen load the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView lv) {
		((PullToRefreshListView) lv).onScroll(lv, 0, 1, lv.getAdapter().getCount());
		// The onScroll call before this tells the widget its first visible item is 0, so the drag
		// from y 10 to 2000 counts as a pull from the top; the up event starts the refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	private void login(int id) {
		// Unlike the other test classes' login, this one parses the raw seed row as is, without
		// publicUser.
		app.saveLoginInfo(JSON.parseObject(server.find("users", "id", id).toJSONString(), UserInfo.class));
	}

	@Test
	public void homeEntriesOpenRankingsAndMyServiceTime() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(android.R.id.list);
		for (Class<?> screen : Arrays.asList(PointsRank.class, PersonalServerTimeActivity.class)) {
			int i = 0;
			// Each entry is found by its label in the home list's adapter, not by a fixed
			// position, and then clicked by that index.
			while (!(screen == PointsRank.class ? "服务时长" : "我的服务时长").equals(home.getAdapter().getItem(i)))
				i++;
			home.performItemClick(null, i, i);
			assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void personRankingPagesByTenRefreshesFromTheTopAndOpensDetail() {
		twelveMore();
		PointsRank a = Robolectric.buildActivity(PointsRank.class).setup().get();
		assertEquals("服务时长", text(a, R.id.main_head_title));
		ListView lv = list(a);
		// The first page holds ten rows: user 1 with 120 hours at rank 1, then the added
		// volunteers from 100 hours down.
		waitFor(() -> rows(lv).size() == 10);
		assertEquals("王管理 第1名 120小时", rows(lv).get(0));
		assertEquals("志愿者1 第2名 100小时", rows(lv).get(1));
		assertEquals("志愿者9 第10名 92小时", rows(lv).get(9));
		assertEquals(a.getString(R.string.load_more), text(a, R.id.listview_foot_more));

		// The next page adds ranks 11 to 16, ending with user 3 at 36 hours, and the tag turns 3
		// once all are in.
		scrollToEnd(lv);
		waitFor(() -> rows(lv).size() == 16);
		assertEquals("志愿者10 第11名 91小时", rows(lv).get(10));
		assertEquals("张三 第16名 36小时", rows(lv).get(15));
		assertEquals(3, lv.getTag());

		// 翻页后下拉刷新：从第一名重新显示，而不是只剩最后一页
		server.find("users", "id", 3).put("servertime", "500");
		// Raising user 3 to 500 hours and pulling must reload page 1, which puts that user first
		// and sets the tag back to 1.
		pull(lv);
		waitFor(() -> rows(lv).size() == 10 && rows(lv).get(0).startsWith("张三"));
		assertEquals("张三 第1名 500小时", rows(lv).get(0));
		assertEquals(1, lv.getTag());

		// Position 0 is the pull header, so tapping it starts nothing. After the refresh, position
		// 2 is rank 2, which is user 1.
		assertNull(tap(lv, 0));
		Intent detail = tap(lv, 2);
		assertEquals(PointPersonalDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		PointPersonalDetail d = Robolectric.buildActivity(PointPersonalDetail.class, detail).setup().get();
		waitFor(() -> text(d, R.id.txt_user_servicetime).length() > 0);
		assertEquals("120小时", text(d, R.id.txt_user_servicetime));
		// The detail screen shows the rank as a bare number.
		assertEquals("2", text(d, R.id.txt_user_servicetime_rank));
		assertEquals("admin@volunteer.example", text(d, R.id.txt_user_email));
	}

	@Test
	public void teamRankingShowsPassedTeamsAndOpensDetail() {
		PointsRank a = Robolectric.buildActivity(PointsRank.class).setup().get();
		a.findViewById(R.id.main_footbar_team).performClick();
		assertTrue(a.findViewById(R.id.main_footbar_team).isSelected());
		assertFalse(a.findViewById(R.id.main_footbar_personal).isSelected());
		// Only two teams rank, so one load fills the list and the footer reads full.
		waitFor(() -> rows(list(a)).size() == 2);
		ListView lv = list(a);
		// 未通过审核的社区助老服务队不参加排名
		assertEquals(Arrays.asList("阳光志愿服务队 第1名 640小时", "海滨环保志愿团 第2名 410小时"), rows(lv));
		assertEquals(a.getString(R.string.load_full), text(a, R.id.listview_foot_more));

		// Position 2 is the second team. Its detail screen gets the id as a string extra and hides
		// the join button.
		Intent detail = tap(lv, 2);
		assertEquals(PointTeamDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		PointTeamDetail d = Robolectric.buildActivity(PointTeamDetail.class, detail).setup().get();
		waitFor(() -> text(d, R.id.txt_teamdetail_name).length() > 0);
		assertEquals("海滨环保志愿团", text(d, R.id.txt_teamdetail_name));
		assertEquals("王管理", text(d, R.id.txt_teamdetail_username));
		assertEquals("2", text(d, R.id.txt_team_detail_rank));
		assertEquals(View.GONE, d.findViewById(R.id.btn_user_join).getVisibility());
		d.findViewById(R.id.mine_back).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void teamRankingPagesByTenAndRefreshesFromTheTop() {
		for (int i = 1; i <= 12; i++)
			server.table("teams").add(JSON.parseObject("{'id':'" + (100 + i) + "','name':'服务队" + i
					+ "','status':'1','servertime':'" + (400 - i) + "'}"));
		PointsRank a = Robolectric.buildActivity(PointsRank.class).setup().get();
		a.findViewById(R.id.main_footbar_team).performClick();
		waitFor(() -> rows(list(a)).size() == 10);
		ListView lv = list(a);
		scrollToEnd(lv);
		waitFor(() -> rows(lv).size() == 14);
		assertEquals("服务队12 第14名 388小时", rows(lv).get(13));
		// 翻页后下拉刷新：从第一名重新显示
		pull(lv);
		waitFor(() -> rows(lv).size() == 10);
		assertEquals("阳光志愿服务队 第1名 640小时", rows(lv).get(0));
		assertEquals(1, lv.getTag());
	}

	/** Picks the type from the title's menu (0 个人, 1 团队), types the name and searches. */
	private static void search(PointRankSearch a, int type, String name) {
		// The title button opens a popup menu, and picking row 0 or 1 there sets the type before
		// the name is typed and the search is sent.
		a.findViewById(R.id.btn_search_title).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog)).performItemClick(null, type, type);
		((EditText) a.findViewById(R.id.search_editer)).setText(name);
		a.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void searchFindsPeopleAndTeamsByNameAndOpensDetail() {
		PointsRank rank = Robolectric.buildActivity(PointsRank.class).setup().get();
		rank.findViewById(R.id.ic_rank_search).performClick();
		Intent open = shadowOf(rank).getNextStartedActivity();
		assertEquals(PointRankSearch.class.getName(), open.getComponent().getClassName());
		PointRankSearch a = Robolectric.buildActivity(PointRankSearch.class, open).setup().get();
		ListView people = (ListView) a.findViewById(R.id.frame_listview_person);
		ListView teams = (ListView) a.findViewById(R.id.frame_listview_team);
		// The type defaults to person, shown with leading spaces in the title.
		assertEquals("    个人", text(a, R.id.btn_search_title));

		// 先查团队：从弹出菜单选“团队”
		search(a, 1, "服务");
		assertEquals("    团队", text(a, R.id.btn_search_title));
		waitFor(() -> teams.getAdapter() != null && rows(teams).size() == 1);
		assertEquals("阳光志愿服务队 第1名 640小时", rows(teams).get(0));
		// A search result opens TeamDetail, not the ranking's PointTeamDetail, and the first
		// result sits at position 1.
		Intent team = tap(teams, 1);
		assertEquals(TeamDetail.class.getName(), team.getComponent().getClassName());
		assertEquals("1", team.getStringExtra("id"));

		// 再查个人：团队结果不再显示
		search(a, 0, "李");
		// The two matches keep their overall ranks, 2 and 3, rather than being renumbered from 1.
		waitFor(() -> people.getAdapter() != null && rows(people).size() == 2);
		assertEquals(Arrays.asList("李队长 第2名 86小时", "李四 第3名 52小时"), rows(people));
		assertEquals(View.VISIBLE, people.getVisibility());
		// Switching to person search hides the team list.
		assertEquals(View.GONE, teams.getVisibility());
		Intent user = tap(people, 2);
		assertEquals(UserInfoDetail.class.getName(), user.getComponent().getClassName());
		assertEquals(4, user.getIntExtra("id", 0));
	}

	@Test
	public void failedTeamSearchShowsTheError() {
		PointRankSearch a = Robolectric.buildActivity(PointRankSearch.class).setup().get();
		ListView teams = (ListView) a.findViewById(R.id.frame_listview_team);
		search(a, 1, "服务");
		waitFor(() -> teams.getAdapter() != null && rows(teams).size() == 1);

		// A second search against an unreachable port must raise the not-connected toast.
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> a.getString(R.string.network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptySearchAsksForANameAndSendsNothing() {
		PointRankSearch a = Robolectric.buildActivity(PointRankSearch.class).setup().get();
		((EditText) a.findViewById(R.id.search_editer)).setText("");
		// An empty name raises the prompt and sends no request, so neither list gets an adapter
		// and the person list stays hidden.
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.search_info_title), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.frame_listview_person).getVisibility());
		assertNull(((ListView) a.findViewById(R.id.frame_listview_person)).getAdapter());
		assertNull(((ListView) a.findViewById(R.id.frame_listview_team)).getAdapter());
	}

	@Test
	public void myServiceTimeShowsHoursRankAndRecentActivities() throws Exception {
		login(3);
		// This sign call leaves user 3 with 39 hours instead of the 36 the ranking shows, and the
		// activity list gains one row dated today with 3 hours.
		ApiClient.sign("3", "3");
		PersonalServerTimeActivity a = Robolectric.buildActivity(PersonalServerTimeActivity.class).setup().get();
		ListView actions = (ListView) a.findViewById(R.id.server_actions);
		waitFor(() -> actions.getAdapter() != null);
		assertEquals("张三", text(a, R.id.user_info_username));
		assertEquals("39小时", text(a, R.id.server_time));
		// 39 hours still places fourth, after 120, 86 and 52.
		assertEquals("4名", text(a, R.id.server_rank));
		assertEquals(Arrays.asList("社区义诊 " + LocalDate.now() + " 3小时"), rows(actions));
		assertEquals(View.GONE, a.findViewById(R.id.action_null).getVisibility());
		a.findViewById(R.id.user_info_back).performClick();
		assertTrue(a.isFinishing());

		// 没有参加过活动：提示暂无记录
		login(4);
		PersonalServerTimeActivity none = Robolectric.buildActivity(PersonalServerTimeActivity.class).setup().get();
		waitFor(() -> ((ListView) none.findViewById(R.id.server_actions)).getAdapter() != null);
		assertEquals("52小时", text(none, R.id.server_time));
		// User 4 has hours but no activity rows, so the empty-record view shows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.action_null).getVisibility());
	}

	@Test
	public void serverAnswersTheAskedWindowAndFindsByName() throws Exception {
		twelveMore();
		// The window 11 to 20 over 16 people answers the six that exist, ranks 11 to 16, ending
		// with user 3.
		List<UserInfo> second = ApiClient.getPersonPointRankList(11, 20).getUserslist();
		assertEquals(6, second.size());
		assertEquals("11", second.get(0).getRk());
		assertEquals(3, second.get(5).getId());
		// The window is inclusive, so 5 to 5 gives one row. A window past the end, reversed bounds
		// and a start of 0 all give none.
		assertEquals(1, ApiClient.getPersonPointRankList(5, 5).getPageSize());
		assertEquals(0, ApiClient.getPersonPointRankList(21, 30).getPageSize());
		assertEquals(0, ApiClient.getPersonPointRankList(3, 2).getPageSize());
		assertEquals(0, ApiClient.getPersonPointRankList(0, 10).getPageSize());
		// Only the two passed teams rank, so a window starting at 3 is empty.
		List<Team> teams = ApiClient.getTeamPointRankList(1, 10).getTeamlist();
		assertEquals(2, teams.size());
		assertEquals("1", teams.get(0).getId());
		assertEquals(0, ApiClient.getTeamPointRankList(3, 12).getPageSize());

		// The added names numbered 1, 10, 11 and 12 match. Page 2 with size 2 gives the third and
		// fourth, and number 11, with 90 hours, keeps its overall rank 12.
		List<SearchMessage> found = ApiClient.QueryUserPoint("志愿者1", "2", "2");
		assertEquals(2, found.size());
		assertEquals("志愿者11", found.get(0).getName());
		assertEquals("12", found.get(0).getRk());
		// A blank name matches nobody, the unapproved team is absent from team search, and an
		// unknown user id answers null.
		assertEquals(0, ApiClient.QueryUserPoint(" ", "1", "10").size());
		assertEquals(0, ApiClient.queryTeamPoint("助老", "1", "10").size());
		assertNull(ApiClient.getUserServerTime("99"));
	}
}
