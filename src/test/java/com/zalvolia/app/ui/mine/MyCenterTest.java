/*
 * Exercises MyCenter's three lists, chosen by the typeCode extra, and AllScoreListActivity's
 * ranking against the PortalServer stub. Each list loads in the background: loaded waits until the
 * list's tag is set, and rows subtracts the pull header and footer around the data rows. Paging
 * and refreshing are driven by hand. layout measures the list so Robolectric knows the visible
 * rows, scrollToEnd calls the list's private scroll listener with an idle state, and pull sends a
 * long drag from the top. Data is added to the stub before a screen opens or a refresh runs.
 */
package com.zalvolia.app.ui.mine;

import static com.zalvolia.app.ui.mine.MineTabTest.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.ui.CommodityDetail;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.app.ui.pointrank.PointPersonalDetail;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

/** MyCenter's three lists (my teams, my activities, my favorites) and the full service-time ranking. */
public class MyCenterTest extends AppTest {

	private static MyCenter open(int typeCode) {
		return Robolectric.buildActivity(MyCenter.class, new Intent().putExtra("typeCode", typeCode)).setup().get();
	}

	/** The list once its first load has ended (the footer no longer shows its layout text). */
	private static ListView loaded(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// The tag stays null until the first load ends. Afterwards the tests read 1 while more
		// pages remain and 3 once all are loaded.
		waitFor(() -> lv.getTag() != null);
		return lv;
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - 2; // the pull header and the footer
	}

	private static String footer(ListView lv) {
		return ((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static String newDataToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message)).getText()
				.toString();
	}

	/** Taps data row i (from 1) and answers the screen it started. */
	private static Intent tapRow(Activity a, ListView lv, int i) {
		// Adapter position 0 is the pull header, so the first data row is 1.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void layout(ListView lv, int position) {
		lv.setSelection(position);
		// Robolectric performs no layout on its own. Measuring at 480 by 800 and laying out lets
		// the list know which rows are visible after setSelection, and the scroll listener relies
		// on that.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	/** Scrolls so that the footer is the last visible row and tells the screen that scrolling stopped. */
	private static void scrollToEnd(ListView lv) throws Exception {
		layout(lv, lv.getAdapter().getCount() - 1);
		// mOnScrollListener is private in AbsListView, so reflection is the way to reach the
		// listener the screen installed.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the top, pulls the list down and lets go. */
	private static void pull(ListView lv) {
		layout(lv, 0);
		// A drag of 900 pixels from the top followed by a release, which the list takes as a pull
		// to refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	private void favorite(int userid, int type, String favid, String title) {
		JSONObject f = new JSONObject();
		// Ids start at 10 plus the table size, so added rows stay clear of the seed's low ids.
		f.put("id", 10 + server.table("favorites").size());
		f.put("userid", userid);
		f.put("type", type);
		f.put("favid", favid);
		f.put("title", title);
		server.table("favorites").add(f);
	}

	private static void assertOpens(Intent next, Class<?> screen, Object id) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// equals compares boxed values, so a team's id must be the string "2" while the other
		// screens get an Integer.
		assertEquals(id, next.getExtras().get("id"));
	}

	@Test
	public void myTeamsListRefreshAndOpenTheTeam() {
		login(3);
		MyCenter center = open(1001);
		assertEquals("我的团队", ((TextView) center.findViewById(R.id.myaction_head_title)).getText().toString());
		ListView lv = loaded(center, R.id.frame_listview_news);
		assertEquals(1, rows(lv));
		assertEquals("已加载全部", footer(lv));

		// Adding user 3 to team 2's members on the stub lets the refresh find one more team, so
		// the toast reports 1 new item.
		server.find("teams", "id", "2").getJSONArray("members").add(3);
		pull(lv);
		waitFor(() -> rows(lv) == 2);
		assertEquals(app.getString(R.string.new_data_toast_message, 1), newDataToast());
		Intent team = tapRow(center, lv, 2);
		assertOpens(team, TeamDetail.class, "2");
		assertEquals("myTeam", team.getStringExtra("typeCode"));
	}

	@Test
	public void myActivitiesListAndOpenTheActivity() {
		login(3);
		MyCenter center = open(1002);
		assertEquals("我的活动", ((TextView) center.findViewById(R.id.myaction_head_title)).getText().toString());
		ListView lv = loaded(center, R.id.frame_listview_myaction);
		assertEquals(1, rows(lv));
		pull(lv);
		// With nothing changed on the server, the refresh ends with tag 3 and the no-new-data
		// toast.
		waitFor(() -> lv.getTag().equals(3) && ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.new_data_toast_none), newDataToast());
		Intent act = tapRow(center, lv, 1);
		assertOpens(act, ActionDetail.class, 3);
		assertEquals("myAction", act.getStringExtra("typeCode"));
	}

	@Test
	public void myFavoritesOpenEachByItsKind() {
		login(3); // the seed holds 3's favorite goods 2
		favorite(3, 0, "3", "社区义诊");
		favorite(3, 1, "1", "阳光志愿服务队");
		favorite(3, 2, "2", "李队长");
		favorite(3, 3, "11", "张三：三年坚守社区服务");
		MyCenter center = open(1005);
		assertEquals("我的收藏", ((TextView) center.findViewById(R.id.myaction_head_title)).getText().toString());
		ListView lv = loaded(center, R.id.frame_listview_favorite);
		// Five rows: the seed's goods favorite first, then the four added in order. Each type
		// opens its own screen: 0 an activity, 1 a team, 2 a user, 3 a news item, each with the id
		// in the type that screen expects.
		assertEquals(5, rows(lv));
		assertOpens(tapRow(center, lv, 1), CommodityDetail.class, 2);
		assertOpens(tapRow(center, lv, 2), ActionDetail.class, 3);
		assertOpens(tapRow(center, lv, 3), TeamDetail.class, "1");
		assertOpens(tapRow(center, lv, 4), UserInfoDetail.class, 2);
		assertOpens(tapRow(center, lv, 5), NewsDetail.class, 11);
	}

	@Test
	public void listsShowAPageOfTwentyOrEmptyOrTheLoadError() throws Exception {
		login(3);
		// 24 goods favorites for user 3 plus the seed's one make 25, and the row for user 4 must
		// not show. The first page holds 20 and the footer offers more.
		for (int i = 0; i < 24; i++)
			favorite(3, 4, "1", "志愿者纪念水杯" + i);
		favorite(4, 4, "1", "李四的水杯");
		ListView lv = loaded(open(1005), R.id.frame_listview_favorite);
		assertEquals(20, rows(lv));
		assertEquals("更多", footer(lv));
		assertEquals(1, lv.getTag());
		scrollToEnd(lv); // the next page, not the first again
		waitFor(() -> rows(lv) == 25); // with the seed's one
		assertEquals("已加载全部", footer(lv));

		login(1); // no favorites
		ListView empty = loaded(open(1005), R.id.frame_listview_favorite);
		assertEquals(0, rows(empty));
		assertEquals("暂无数据", footer(empty));

		// The stub does not serve this path and answers 404, so the load fails; the footer shows
		// the empty text and the toast carries the status.
		app.setProperty(AppContext.CONF_SERVER, server.url() + "/gone");
		ListView failed = loaded(open(1001), R.id.frame_listview_news);
		assertEquals("暂无数据", footer(failed)); // the empty list's text stands over the error's
		assertEquals(app.getString(R.string.http_status_code_error, 404), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTeamsAndActivitiesLoadTheirNextPage() throws Exception {
		login(3); // in team 1 and activity 3
		// The clones keep team 1's and activity 3's member data, so user 3's lists grow from 1 to
		// 21 entries: a full page of 20 plus one.
		for (int i = 100; i < 120; i++) {
			JSONObject team = (JSONObject) server.find("teams", "id", "1").clone();
			team.put("id", String.valueOf(i));
			server.table("teams").add(team);
			JSONObject act = (JSONObject) server.find("activities", "id", 3).clone();
			act.put("id", i);
			server.table("activities").add(act);
		}
		for (int[] list : new int[][] { { 1001, R.id.frame_listview_news }, { 1002, R.id.frame_listview_myaction } }) {
			ListView lv = loaded(open(list[0]), list[1]);
			assertEquals(20, rows(lv));
			scrollToEnd(lv);
			waitFor(() -> rows(lv) == 21);
			assertEquals("已加载全部", footer(lv));
		}
	}

	private void user(int id, String hours) {
		JSONObject u = new JSONObject();
		u.put("id", id);
		u.put("name", "志愿者" + id);
		u.put("servertime", hours);
		server.table("users").add(u);
	}

	@Test
	public void allScoreListPagesOnRefreshesAndOpensThePerson() throws Exception {
		// Twelve users with 1 to 12 hours each; the one with 1 hour, id 100, ends up last at rank
		// 16.
		for (int i = 0; i < 12; i++)
			user(100 + i, String.valueOf(i + 1));
		AllScoreListActivity ranking = Robolectric.buildActivity(AllScoreListActivity.class).setup().get();
		assertEquals("服务时长排名", ((TextView) ranking.findViewById(R.id.main_head_title)).getText().toString());
		ListView lv = loaded(ranking, R.id.frame_listview_pointrank);
		// This ranking pages by 10, not by 20 like MyCenter's lists.
		assertEquals(10, rows(lv));
		assertEquals("更多", footer(lv));

		scrollToEnd(lv);
		waitFor(() -> lv.getTag().equals(3)); // ranks 11 to 16: all loaded
		assertEquals(16, rows(lv));
		// Position 16 is the last data row, because the pull header takes position 0.
		assertEquals("志愿者100", ((TextView) lv.getAdapter().getView(16, null, lv)
				.findViewById(R.id.news_listitem_title)).getText().toString());

		pull(lv);
		// A refresh drops the loaded pages and shows the first 10 again, with nothing new.
		waitFor(() -> rows(lv) == 10);
		assertEquals(app.getString(R.string.new_data_toast_none), newDataToast());
		// Row 1 is rank 1, which is user 1.
		assertOpens(tapRow(ranking, lv, 1), PointPersonalDetail.class, 1);
		scrollToEnd(lv); // ranks 11 to 16 again
		waitFor(() -> lv.getTag().equals(3));
		// After the refresh the next scroll again fetches ranks 11 to 16, so the refresh reset the
		// page counter.
		assertEquals(16, rows(lv));
	}
}
