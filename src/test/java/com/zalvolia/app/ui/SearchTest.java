/*
 * Robolectric tests for the search screen, the keyword-cloud screen and the server's keyword
 * filtering. Each test seeds `server` tables, opens the screen from home with `fromHome` or builds
 * it directly, drives it through real view clicks and touch events, and checks the lists it fills.
 * `search` is the shared driver: it opens the type popup, picks an entry, types the query and
 * presses the button. It then hands the list to `loaded` before any assertion reads the list.
 * `words` and `texts` read the keyword cloud.
 */
package com.zalvolia.app.ui;

import static com.zalvolia.app.ui.ActionsTest.fromHome;
import static com.zalvolia.app.ui.ReviewTest.click;
import static com.zalvolia.app.ui.ReviewTest.loaded;
import static com.zalvolia.app.ui.ReviewTest.pull;
import static com.zalvolia.app.ui.ReviewTest.scrollToEnd;
import static com.zalvolia.app.ui.ReviewTest.text;
import static com.zalvolia.app.ui.ReviewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.volunteermobile.R;

public class SearchTest extends AppTest {

	/** The keywords on show (the ones leaving are no longer clickable). */
	static List<TextView> words(Activity a) {
		// Walks every child of the cloud. During a swap the cloud holds old and new keywords
		// together, and only the clickable ones count.
		ViewGroup cloud = (ViewGroup) a.findViewById(R.id.word);
		List<TextView> words = new ArrayList<TextView>();
		for (int i = 0; i < cloud.getChildCount(); i++)
			if (cloud.getChildAt(i).isClickable())
				words.add((TextView) cloud.getChildAt(i));
		return words;
	}

	static List<String> texts(List<TextView> views) {
		List<String> texts = new ArrayList<String>();
		for (TextView v : views)
			texts.add(v.getText().toString());
		return texts;
	}

	/** Picks the search type in the popup (0 activity, 1 person, 2 team), types the text and searches. */
	static ListView search(Activity a, int type, String text, int list) {
		// The title button opens the popup, so the latest popup window read on the next line is
		// this one. The item click must come after this press.
		a.findViewById(R.id.btn_search_title).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog)).performItemClick(null, type, type);
		((EditText) a.findViewById(R.id.search_editer)).setText(text);
		a.findViewById(R.id.search_btn).performClick();
		// The list id must match the chosen type: activity, person or team. Otherwise the caller
		// is handed a list that stays empty.
		return loaded((ListView) a.findViewById(list));
	}

	void addActivities(String name, int count) {
		// Ids run from 100 to 100+count-1, and each name is `name` followed by its id. For
		// example, ("清洁", 25) adds ids 100 to 124, named 清洁100 to 清洁124, all with status '1'.
		for (int i = 100; i < 100 + count; i++)
			server.table("activities").add(JSON.parseObject("{'id':" + i + ",'name':'" + name + i
					+ "','adminid':1,'status':'1','personlimit':5,'members':[],'teams':[]}"));
	}

	@Test
	public void keywordCloudSwapsOnFlingAndATappedKeywordShowsItsActivities() {
		addActivities("爱心义卖", 1);
		// Its name also contains 爱心, but its status is '0'. The keyword result below holds only
		// 爱心义卖100, so this entry is left out.
		server.table("activities").add(JSON.parseObject(
				"{'id':200,'name':'爱心助学','adminid':1,'status':'0','personlimit':5,'members':[],'teams':[]}"));
		Activity search = fromHome("搜索");
		assertEquals(Search.class, search.getClass());
		// The cloud fills in after the screen opens, so the test waits until 14 clickable keywords
		// are present.
		waitFor(() -> words(search).size() == 14);
		List<TextView> first = words(search);
		assertTrue(texts(first).containsAll(Arrays.asList("QQ", "爱心", "小红帽", "亲亲")));

		View cloud = search.findViewById(R.id.word);
		View.OnTouchListener touch = shadowOf(cloud).getOnTouchListener();
		// A leftward swipe: down at x=300, move to 150 after 20 ms, up at 0 after 40 ms. That is
		// 300 px in 40 ms, taken as a fling.
		touch.onTouch(cloud, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		touch.onTouch(cloud, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		touch.onTouch(cloud, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 0, 100, 0));
		List<TextView> second = words(search);
		assertEquals(14, second.size());
		// The new set is made of fresh views, not the old views reused.
		assertFalse(second.contains(first.get(0)));
		// Right after the fling the 14 outgoing views are still attached beside the 14 new ones
		// (14+14=28). They are only non-clickable.
		assertEquals(28, ((ViewGroup) cloud).getChildCount());
		// Advancing the main looper 800 ms lets the leaving animation finish, which removes the
		// old 14.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(14, ((ViewGroup) cloud).getChildCount());

		// Tapping a keyword starts SearchForKeywordView with the keyword in the "keyword" extra
		// instead of searching in place.
		second.get(texts(second).indexOf("爱心")).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchForKeywordView.class.getName(), open.getComponent().getClassName());
		assertEquals("爱心", open.getStringExtra("keyword"));
		Activity found = Robolectric.buildActivity(SearchForKeywordView.class, open).setup().get();
		ListView lv = loaded((ListView) found.findViewById(R.id.frame_listview_activity));
		assertEquals(Arrays.asList("爱心义卖100"), titles(lv));

		// 回到搜索页输入其他内容：按输入的内容搜索，不再是点过的关键字
		assertEquals(Arrays.asList("社区义诊"), titles(search(search, 0, "义诊", R.id.frame_listview_activity)));
	}

	@Test
	public void typedSearchShowsTheServersMatchesPagesRefreshesAndOpensEachKind() {
		addActivities("清洁", 25);
		for (int i = 100; i < 125; i++)
			server.table("teams").add(JSON.parseObject("{'id':'" + i + "','name':'志愿队" + i
					+ "','adminid':1,'status':'1','members':[1]}"));
		Activity a = fromHome("搜索");
		// Before any pick, the title already shows the activity type with its leading spaces, so a
		// search without opening the popup runs as an activity search.
		assertEquals("    活动", text(a, R.id.btn_search_title)); // from the start, the type it runs

		ListView lv = search(a, 0, "清洁", R.id.frame_listview_activity);
		// The keyword area is hidden once a result list is shown.
		assertEquals(View.GONE, a.findViewById(R.id.searchContent).getVisibility());
		// A first page holds 20 rows. Scrolling to the end loads the next page: 25 seeded matches
		// plus one matching activity already in the server data gives 26.
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		assertEquals(26, titles(lv).size());
		for (String t : titles(lv))
			assertTrue(t, t.contains("清洁"));
		// A pull refresh reloads only the first page, so the list drops back to 20 instead of
		// keeping the appended rows.
		pull(lv);
		assertEquals(20, titles(lv).size());
		click(lv, 1);
		Intent action = shadowOf(a).getNextStartedActivity();
		assertEquals(ActionDetail.class.getName(), action.getComponent().getClassName());
		// Activity ids travel as an int extra. The team id further down is a String extra.
		assertEquals(1, action.getIntExtra("id", 0));

		lv = search(a, 1, "李", R.id.frame_listview_person);
		// Choosing another type hides the previous type's list, so only one result list is visible
		// at a time.
		assertEquals(View.GONE, a.findViewById(R.id.frame_listview_activity).getVisibility());
		assertEquals(Arrays.asList("李队长", "李四"), titles(lv));
		click(lv, 2);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoDetail.class.getName(), user.getComponent().getClassName());
		assertEquals(4, user.getIntExtra("id", 0));
		// The detail screen is told it was opened from search through the "type" extra.
		assertEquals("search", user.getStringExtra("type"));

		// 团队：第二页接在第一页后面，刷新时认出已显示的团队
		lv = search(a, 2, "志愿", R.id.frame_listview_team);
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		// 25 seeded teams plus two matching teams from the server data. The seeded ones sort last,
		// so 志愿队124 ends up at index 26.
		assertEquals(27, titles(lv).size());
		assertEquals("志愿队124", titles(lv).get(26));
		pull(lv);
		assertEquals(a.getString(R.string.new_data_toast_none), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.new_data_toast_message)).getText().toString());
		click(lv, 1);
		Intent team = shadowOf(a).getNextStartedActivity();
		assertEquals(TeamDetail.class.getName(), team.getComponent().getClassName());
		assertEquals("1", team.getStringExtra("id"));
	}

	@Test
	public void keywordViewKeepsItsKeywordWhenRefreshedOrPaged() {
		addActivities("清洁", 25);
		Activity a = Robolectric.buildActivity(SearchForKeywordView.class,
				new Intent().putExtra("keyword", "清洁")).setup().get();
		// The keyword from the intent is searched on start, with no typing, and the same 20/26/20
		// paging as a typed search follows.
		ListView lv = loaded((ListView) a.findViewById(R.id.frame_listview_activity));
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		assertEquals(26, titles(lv).size());
		pull(lv);
		assertEquals(20, titles(lv).size());
		for (String t : titles(lv))
			assertTrue(t, t.contains("清洁"));

		// 从这里找到的团队也可以申请加入
		ListView teams = search(a, 2, "阳光", R.id.frame_listview_team);
		click(teams, 1);
		// A team opened from this screen carries an empty "typeCode" extra.
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("typeCode"));
	}

	@Test
	public void emptyQueryAsksForTextAndSendsNothingAndAnUnreachableServerShowsTheError() {
		Activity a = fromHome("搜索");
		// Pressing search with an empty box only raises the prompt toast. No list is shown and no
		// adapter is set, so nothing was requested.
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.search_info_title), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchContent).getVisibility());
		for (int id : new int[] { R.id.frame_listview_activity, R.id.frame_listview_person, R.id.frame_listview_team }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
			assertNull(((ListView) a.findViewById(id)).getAdapter());
		}

		// Nothing listens on port 1, so the next search fails to connect. The failure shows as a
		// toast and as the list footer text.
		app.setProperty(com.zalvolia.appconfig.AppContext.CONF_SERVER, "http://127.0.0.1:1");
		ListView lv = search(a, 1, "李", R.id.frame_listview_person);
		assertEquals(a.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.load_empty),
				((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString());

		// 失败之后再搜：列表只留一个底部栏
		app.setProperty(com.zalvolia.appconfig.AppContext.CONF_SERVER, server.url());
		a.findViewById(R.id.search_btn).performClick();
		// Pressing the button again repeats the last chosen type and text, so the person results
		// arrive in the same list. The test waits on the non-footer row count.
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 3);
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals(Arrays.asList("李队长", "李四"), titles(lv));
	}

	@Test
	public void serverFiltersActivitiesPeopleAndTeamsByKeyword() throws Exception {
		List<String> names = new ArrayList<String>();
		for (ActionTest act : ApiClient.getActionTestList(1, 0, "社区").getActionslist())
			names.add(act.getName());
		assertEquals(Arrays.asList("社区义诊"), names);
		// An empty keyword matches everything, so the 2 is the total number of activities in the
		// server data. A keyword with no match gives 0, as with the teams below.
		assertEquals(2, ApiClient.getActionTestList(1, 0, "").getPageSize());

		names.clear();
		for (UserInfo u : ApiClient.getUserList(1, 0, "张").getUserslist())
			names.add(u.getName() + u.getUser_id());
		assertEquals(Arrays.asList("张三3"), names);

		names.clear();
		for (Team t : ApiClient.getTeamList(1, "服务队").getTeamlist())
			names.add(t.getName());
		assertEquals(Arrays.asList("阳光志愿服务队"), names);
		assertEquals(0, ApiClient.getTeamList(1, "不存在").getPageSize());
	}
}
