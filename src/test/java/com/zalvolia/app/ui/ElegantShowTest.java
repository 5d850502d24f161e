/*
 * Tests the showcase screen's four tabs (person news, team news, top persons, top teams) against
 * AppTest's server: the rows each shows, what tapping a row opens, pull-to-refresh, and how failed
 * or overlapping loads end. Each tab switch starts a load. tab waits for the progress view to
 * disappear and returns the list, whose row 0 is the pull header, so titles skips it and tapping
 * row 0 opens nothing. Loads run on worker threads whose answers are handled on the main looper.
 * workersEnded and waitFor use this to check what the list shows while an answer is still queued
 * or after a refresh has failed.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.ui.elegant.ElegantShow;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

public class ElegantShowTest extends AppTest {

	/** Switches to a tab (or none) and waits until its list has loaded. */
	private static ListView tab(ElegantShow a, int button) {
		// Passing 0 keeps the current tab and only waits for its load.
		if (button != 0)
			a.findViewById(button).performClick();
		waitFor(() -> a.findViewById(R.id.rank_progress).getVisibility() == View.GONE);
		return (ListView) a.findViewById(R.id.frame_listview_pointrank);
	}

	/** The titles the list shows, below the pull header. */
	private static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<String>();
		// Starts at 1 to skip the pull header.
		for (int i = 1; i < lv.getAdapter().getCount(); i++)
			t.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.news_listitem_title)).getText().toString());
		return t;
	}

	private static Intent tap(ElegantShow a, ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Null when the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Pulls the list down and lets go; the refresh's answer waits for the main looper. */
	private static void pull(ListView lv) {
		// Drags from y 10 to 2000, far past the point where letting go starts a refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	/** Waits until the tabs' worker threads have ended, without handling the answers they queued. */
	private static void workersEnded() throws InterruptedException {
		// Polls for up to 1000 times 10 ms; only threads whose class lies in ElegantShow's package
		// count, so plain Thread instances are not waited for.
		for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(ElegantShow.class.getPackage().getName())); i++)
			Thread.sleep(10);
	}

	@Test
	public void homeEntryOpensElegantShowAndBackCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(android.R.id.list);
		int i = 0;
		// Searches the home entries for the showcase label; if it is missing, getItem eventually
		// throws.
		while (!"风采展示".equals(home.getAdapter().getItem(i)))
			i++;
		home.performItemClick(null, i, i);
		assertEquals(ElegantShow.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		assertEquals("风采展示", ((TextView) a.findViewById(R.id.main_head_title)).getText().toString());
		a.findViewById(R.id.mine_back).performClick();
		// The back button finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void fourTabsShowNewsAndTopFiveFromServer() {
		// A new user with 200 hours, enough to head the top five.
		JSONObject newcomer = new JSONObject();
		newcomer.put("id", 5);
		newcomer.put("name", "赵六");
		newcomer.put("servertime", "200");
		server.table("users").add(newcomer);
		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		// The person-news tab is selected on start.
		assertTrue(a.findViewById(R.id.footbar_person_elegant).isSelected());
		assertEquals(Arrays.asList("李四：崂山山道上的环保卫士", "张三：三年坚守社区服务", "王管理：用心服务每一位志愿者",
				"李队长：带队走进社区七年"),
				titles(tab(a, 0)));
		assertEquals(Arrays.asList("阳光志愿服务队走进敬老院", "海滨环保志愿团清洁海滩"), titles(tab(a, R.id.footbar_team_elegant)));
		assertTrue(a.findViewById(R.id.footbar_team_elegant).isSelected());
		ListView top = tab(a, R.id.footbar_top_person);
		// 前五名按服务时长排列，张三（36小时）排在第六，不在其中
		assertEquals(Arrays.asList("赵六", "王管理", "李队长", "李四", "张三"), titles(top));
		// Row 1 is the first ranked row; its date field shows the hours with the hours suffix.
		assertEquals("200小时", ((TextView) top.getAdapter().getView(1, null, top).findViewById(R.id.news_listitem_date)).getText());
		// 未通过审核的团队不排名
		assertEquals(Arrays.asList("阳光志愿服务队", "海滨环保志愿团"), titles(tab(a, R.id.footbar_top_team)));
		assertTrue(a.findViewById(R.id.footbar_top_team).isSelected());
		// Switching tabs also clears the other tabs' selection.
		assertTrue(!a.findViewById(R.id.footbar_person_elegant).isSelected());
	}

	@Test
	public void pullRefreshesFromServer() {
		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		ListView lv = tab(a, 0);
		JSONObject news = new JSONObject();
		news.put("id", 15);
		// Catalog 96 puts the news on the person-news tab.
		news.put("catalog", 96);
		news.put("title", "新的风采");
		news.put("pubDate", "2013-09-01");
		server.table("news").add(news);
		pull(lv);
		// The refresh shows five rows, the four old ones plus the new one, with the new one first.
		waitFor(() -> titles(lv).size() == 5);
		assertEquals("新的风采", titles(lv).get(0));
	}

	@Test
	public void tappedRowOpensItsNewsDetail() {
		// Gives user 1 a newer news item, id 16.
		server.table("news").add(JSON.parseObject("{'id':16,'catalog':96,'userid':1,'title':'王管理：新的一年',"
				+ "'source':'http://www.volunteer-site.example/staticPhone/16.html','pubDate':'2013-07-20'}"));
		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		ListView lv = tab(a, 0);
		// Row 0 is the header and opens nothing.
		assertNull(tap(a, lv, 0));
		// Row 2 is the second news row, id 11; the intent also carries its title and source.
		Intent detail = tap(a, lv, 2);
		assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(11, detail.getIntExtra("id", 0));
		assertEquals("张三：三年坚守社区服务", detail.getStringExtra("title"));
		assertEquals("http://www.volunteer-site.example/staticPhone/11.html", detail.getStringExtra("source"));

		lv = tab(a, R.id.footbar_top_team);
		assertNull(tap(a, lv, 0));
		detail = tap(a, lv, 2);
		// A team row opens that team's newest news item, titled with the team name.
		assertEquals(22, detail.getIntExtra("id", 0)); // the team's newest news, not the team
		assertEquals("海滨环保志愿团", detail.getStringExtra("title"));
		assertEquals("http://www.volunteer-site.example/staticPhone/22.html", detail.getStringExtra("source"));
		// a person's row opens the person's newest news
		detail = tap(a, tab(a, R.id.footbar_top_person), 1);
		// The top person here is user 1, whose newest news is now the added id 16.
		assertEquals(16, detail.getIntExtra("id", 0));
		assertEquals("http://www.volunteer-site.example/staticPhone/16.html", detail.getStringExtra("source"));
	}

	@Test
	public void failedLoadsEndTheSpinnerAndTheRefreshAndShowTheError() {
		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		tab(a, 0);
		// Nothing answers on port 1, so every later load fails with the not-connected message.
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		String error = a.getString(R.string.network_not_connected);
		ListView lv = tab(a, R.id.footbar_team_elegant);
		// Switching tabs while the server is unreachable shows the error toast.
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) { // 刷新失败后松开，可以再次下拉
			ShadowToast.reset();
			pull(lv);
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Switching tabs must still end its load after the failed refreshes, or tab would wait in
		// vain.
		tab(a, R.id.footbar_top_person);
	}

	@Test
	public void tapsDuringARefreshOpenWhatTheListShows() throws Exception {
		ElegantShow a = Robolectric.buildActivity(ElegantShow.class).setup().get();
		ListView lv = tab(a, 0);
		// The pull starts a refresh that clears the list before the answer arrives.
		pull(lv);
		// 刷新中点一下列表：已清空的列表不再打开旧行
		View row = lv.getChildAt(2);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			row.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The refresh then completes with the four rows.
		waitFor(() -> titles(lv).size() == 4);

		ListView teams = tab(a, R.id.footbar_top_team);
		// The server order changes after the teams were shown, so a refresh would put team 2
		// first.
		server.find("teams", "id", 2).put("servertime", "1000");
		pull(teams);
		// The worker has ended but its answer is still queued, so the list still shows the old
		// order and row 1 opens news 21.
		workersEnded();
		assertEquals(21, tap(a, teams, 1).getIntExtra("id", 0)); // 显示的第一行仍是阳光志愿服务队

		ListView people = tab(a, R.id.footbar_top_person);
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		pull(people);
		workersEnded();
		// Waits once, so the queued failure answer is handled before the tap.
		waitFor(() -> true);
		// The failed refresh keeps the rows of the last load, so row 1 opens news 13.
		assertEquals(13, tap(a, people, 1).getIntExtra("id", 0)); // 刷新失败，王管理一行照常打开
	}
}
