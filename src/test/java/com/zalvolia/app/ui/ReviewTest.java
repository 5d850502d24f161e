/*
 * Exercises the review screens against the seeded stub server: the paged Review activity, its
 * three detail screens and the ReviewAction list. The helpers reach Review's private views list
 * for each page's ListView. They drive the pull-to-refresh lists through the list's scroll
 * listener and touch events, and read the load state the list keeps in its tag. openRow and
 * backToReview work as a pair: openRow stores the intent Review started for a result in the
 * request field, and backToReview returns the detail's result under that intent. An
 * uncaught-exception handler installed before each test collects any crash on worker threads, and
 * the after-hook fails the test if one occurred.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.review.ReviewAction;
import com.zalvolia.app.ui.review.ReviewActionDetail;
import com.zalvolia.app.ui.review.ReviewTeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class ReviewTest extends AppTest {

	// ---------- helpers: log in from the seed, read and drive the pull-to-refresh lists ----------

	void login(int uid) {
		// Saves the seed user's public fields as the app's login; Review and the detail screens
		// read it.
		app.saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", uid)).toJSONString(),
				UserInfo.class));
	}

	static ListView page(Review review, int index) {
		// The index is the page's position in views. User 1 has four pages and user 2 has two, so
		// the same page can have a different index for each user.
		List<View> views = ReflectionHelpers.getField(review, "views");
		return (ListView) views.get(index).findViewById(R.id.frame_listview_newsdynamic);
	}

	/** Waits for the list's next answer (its tag is cleared first by the caller or still unset). */
	static ListView loaded(ListView lv) {
		// A tag of 2 counts as still loading; any other non-null value ends the wait. The tests
		// see 1 after a page with more rows left, 3 once everything has loaded, and 4 after a
		// network failure.
		waitFor(() -> lv.getTag() != null && (Integer) lv.getTag() != 2);
		return lv;
	}

	/** The titles of the rows, between the pull header and the footer. */
	static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		// Positions run from 1 to count-2, which skips the header at 0 and the footer at the last
		// position.
		for (int p = 1; p < lv.getAdapter().getCount() - 1; p++)
			titles.add(((TextView) row(lv, p).findViewById(R.id.news_listitem_title)).getText().toString());
		return titles;
	}

	static View row(ListView lv, int p) {
		return lv.getAdapter().getView(p, null, lv);
	}

	static void click(ListView lv, int p) {
		// Passes the built row with p as both its position and its id.
		lv.performItemClick(row(lv, p), p, p);
	}

	/** Lays the whole list out, so that its footer is the last visible row, and stops scrolling. */
	static void scrollToEnd(ListView lv) {
		// A 480 by 100000 layout is tall enough that every row, footer included, is laid out and
		// visible.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 100000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		// Tag 1 is the state the list holds when more rows remain (as asserted after a first page
		// of 20). Reporting an idle scroll in that state makes the list fetch its next page, and
		// loaded() waits for it.
		lv.setTag(1);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		loaded(lv);
	}

	/** Scrolls back to the top (the pull header's row first) and pulls the list down. */
	static void pull(ListView lv) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		// Reporting the first visible item as 0 marks the header row as visible. The touch then
		// moves 3000 pixels down, far past any pull distance, before it is released.
		l.onScroll(lv, 0, lv.getChildCount(), lv.getCount());
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
		// The tag is cleared before the release, so loaded() waits for the refresh's own answer
		// rather than returning on the old tag.
		lv.setTag(null);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
		loaded(lv);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void addPending(String table, int from, int count) {
		// Ids run from 'from' to from+count-1; for example, 100 and 25 give ids 100 to 124. Teams
		// get string ids and activities get numeric ids, matching the seed rows that the lookups
		// elsewhere use.
		for (int i = from; i < from + count; i++)
			server.table(table).add(JSON.parseObject(table.equals("teams")
					? "{'id':'" + i + "','name':'队" + i + "','adminid':1,'status':'0','members':[1]}"
					: "{'id':" + i + ",'name':'活动" + i + "','adminid':1,'status':'0','personlimit':5,'members':[],'teams':[]}"));
	}

	/** Taps the row of a review page with this title and starts the detail screen that Review asked for. */
	private Intent request;

	<T extends Activity> T openRow(Review review, int index, String title, Class<T> detail) {
		ListView lv = loaded(page(review, index));
		// The list index is moved up by one past the header. A title that is not found gives -1
		// and clicks position 0, the header.
		click(lv, 1 + titles(lv).indexOf(title));
		// Review starts each detail for a result, so the intent is taken from the for-result
		// queue.
		request = shadowOf(review).getNextStartedActivityForResult().intent;
		assertEquals(detail.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(detail, request).setup().get();
	}

	/** Waits for the detail screen to close with its result, hands that to Review; returns the page, reloaded. */
	ListView backToReview(Review review, Activity detail, int resultCode, int index) {
		waitFor(detail::isFinishing);
		// Each detail finishes with its own code: 1003 for a team registration, 1002 for an
		// activity release, 1001 for joining an activity and 1000 for joining a team.
		assertEquals(resultCode, shadowOf(detail).getResultCode());
		// The tag is cleared before the result is delivered, so the following wait covers the
		// reload that the result triggers.
		page(review, index).setTag(null);
		shadowOf(review).receiveResult(request, resultCode, shadowOf(detail).getResultIntent());
		return loaded(page(review, index));
	}

	Review openReview(int uid) {
		login(uid);
		return Robolectric.buildActivity(Review.class).setup().get();
	}

	JSONObject row(String table, Object id) {
		return server.find(table, "id", id);
	}

	/** What the screens' worker threads throw; on a device that ends the app. */
	final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
	Thread.UncaughtExceptionHandler before;

	@Before
	public void catchCrashes() {
		before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
	}

	@After
	public void noWorkerCrashed() {
		// The old handler is restored before the assertion, so a failing test does not leave this
		// handler installed for the tests that follow.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals("[]", crashes.toString());
	}

	// ---------- jobs ----------

	@Test
	public void role2SeesFourPagesRole1TheTwoJoinPages() {
		Review review = openReview(1);
		assertEquals(Arrays.asList("社区助老服务队"), titles(loaded(page(review, 0))));
		// Each tab title switches Review to its page, and each page loads its own pending list.
		review.findViewById(R.id.txtreleaseacttitle).performClick();
		assertEquals(Arrays.asList("敬老院探访"), titles(loaded(page(review, 1))));
		review.findViewById(R.id.txtjoinactivitytitle).performClick();
		assertEquals(Arrays.asList("张三"), titles(loaded(page(review, 2))));
		review.findViewById(R.id.txtjointeamtile).performClick();
		assertEquals(Arrays.asList("张三"), titles(loaded(page(review, 3))));

		review = openReview(2);
		// User 2 has no tabs for team registration or activity release, only two pages, so the
		// join-team page is index 1 here.
		assertEquals(View.GONE, review.findViewById(R.id.txtregisterteamtitle).getVisibility());
		assertEquals(View.GONE, review.findViewById(R.id.txtreleaseacttitle).getVisibility());
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(review, "views")).size());
		assertEquals(Arrays.asList("张三"), titles(loaded(page(review, 0))));
		review.findViewById(R.id.txtjointeamtile).performClick();
		assertEquals(Arrays.asList("李四"), titles(loaded(page(review, 1))));
	}

	@Test
	public void reviewPageLoadsMoreAndRefreshCountsOnlyNewTeams() {
		// The 25 added teams plus the one pending seed team make 26. The first page shows 20, and
		// scrolling to the end loads the other 6 and sets the tag to 3.
		addPending("teams", 100, 25);
		Review review = openReview(1);
		ListView lv = loaded(page(review, 0));
		assertEquals(20, titles(lv).size());
		assertEquals(1, lv.getTag());
		scrollToEnd(lv);
		assertEquals(26, titles(lv).size());
		assertEquals(3, lv.getTag());

		// A new pending team goes to the front. Pulling reloads the first page of 20 with it on
		// top, and the toast counts 1 new team, not the 26 already shown.
		server.table("teams").add(0, JSON.parseObject("{'id':'99','name':'新队','adminid':1,'status':'0','members':[1]}"));
		pull(lv);
		assertEquals(20, titles(lv).size());
		assertEquals("新队", titles(lv).get(0));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message);
		assertEquals(app.getString(R.string.new_data_toast_message, 1), toast.getText().toString());
	}

	@Test
	public void approveTeamRegistrationLeavesTheList() {
		Review review = openReview(1);
		ReviewTeamDetail detail = openRow(review, 0, "社区助老服务队", ReviewTeamDetail.class);
		waitFor(() -> text(detail, R.id.txt_teamdetail_name).equals("社区助老服务队"));
		assertEquals("李四", text(detail, R.id.txt_teamdetail_username));
		assertEquals("崂山区松岭路8号", text(detail, R.id.txt_team_detail_fulladdress));
		// No choice is clicked before submitting, and the team registration is approved: team 3's
		// status becomes "1" and it leaves the list.
		detail.findViewById(R.id.btn_reviewteam_submit).performClick();
		assertTrue(titles(backToReview(review, detail, 1003, 0)).isEmpty());
		assertEquals("审核通过", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row("teams", "3").get("status"));
	}

	@Test
	public void rejectActivityReleaseLeavesTheList() {
		Review review = openReview(1);
		review.findViewById(R.id.txtreleaseacttitle).performClick();
		ReviewActionDetail detail = openRow(review, 1, "敬老院探访", ReviewActionDetail.class);
		waitFor(() -> text(detail, R.id.txt_action_title).equals("敬老院探访"));
		assertEquals("2", text(detail, R.id.txt_action_person_count));
		// Choosing "no" before submitting rejects the release, which stores status "2" along with
		// the review text.
		detail.findViewById(R.id.rdoprojecttype_no).performClick();
		detail.findViewById(R.id.btn_reviewacton_submit).performClick();
		assertTrue(titles(backToReview(review, detail, 1002, 1)).isEmpty());
		assertEquals("活动审核未通过", ShadowToast.getTextOfLatestToast());
		assertEquals("2", row("activities", 2).get("status"));
		assertEquals("申请发布敬老院探访活动", row("activities", 2).get("reviewidea"));
	}

	@Test
	public void approvedActivityReleaseOpensFromTheActivityCentre() {
		Review review = openReview(1);
		review.findViewById(R.id.txtreleaseacttitle).performClick();
		ReviewActionDetail detail = openRow(review, 1, "敬老院探访", ReviewActionDetail.class);
		waitFor(() -> text(detail, R.id.txt_action_title).equals("敬老院探访"));
		detail.findViewById(R.id.rdoprojecttype_yes).performClick();
		detail.findViewById(R.id.btn_reviewacton_submit).performClick();
		assertTrue(titles(backToReview(review, detail, 1002, 1)).isEmpty());

		// Once approved, the activity is listed in the activity centre, and its detail shows the
		// visit button.
		Activity list = ActionsTest.fromHome("活动中心");
		ListView centre = loaded((ListView) list.findViewById(R.id.frame_listview_news));
		click(centre, 1 + titles(centre).indexOf("敬老院探访"));
		ActionDetail action = Robolectric.buildActivity(ActionDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> text(action, R.id.txt_activity_title).equals("敬老院探访"));
		assertEquals(View.VISIBLE, action.findViewById(R.id.action_detail_visit).getVisibility());
	}

	@Test
	public void approveJoinActivityMakesTheUserAMember() {
		Review review = openReview(1);
		review.findViewById(R.id.txtjoinactivitytitle).performClick();
		UserInfoDetail detail = openRow(review, 2, "张三", UserInfoDetail.class);
		waitFor(() -> text(detail, R.id.txt_user_apply_activity).equals("海滩清洁日"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.action_join_review_submit).getVisibility());
		// Approval adds user 3 to the activity's members as a number and the user's team "1" to
		// its teams as a string.
		detail.findViewById(R.id.review_rdoprojecttype_yes).performClick();
		detail.findViewById(R.id.action_join_review_submit).performClick();
		assertTrue(titles(backToReview(review, detail, 1001, 2)).isEmpty());
		assertEquals("已同意参加活动", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row("actJoins", 1).get("status"));
		assertTrue(row("activities", 1).getJSONArray("members").contains(3));
		assertTrue(row("activities", 1).getJSONArray("teams").contains("1"));
	}

	@Test
	public void refuseJoinTeamKeepsTheUserOut() {
		Review review = openReview(1);
		review.findViewById(R.id.txtjointeamtile).performClick();
		UserInfoDetail detail = openRow(review, 3, "张三", UserInfoDetail.class);
		waitFor(() -> text(detail, R.id.txt_user_apply_team).equals("海滨环保志愿团"));
		((TextView) detail.findViewById(R.id.review_actionandteam_applyidea)).setText("人数已够");
		detail.findViewById(R.id.team_join_review_submit).performClick();
		assertTrue(titles(backToReview(review, detail, 1000, 3)).isEmpty());
		assertEquals("已拒绝加入团队", ShadowToast.getTextOfLatestToast());
		assertEquals("2", row("teamJoins", 2).get("status"));
		assertEquals("人数已够", row("teamJoins", 2).get("suggestion"));
		assertFalse(row("teams", "2").getJSONArray("members").contains(3));
	}

	@Test
	public void approveJoinTeamMakesTheUserAMember() {
		login(2);
		// Type "T3" opens the team-join review directly, without Review; it still finishes with
		// the join-team code 1000.
		Intent intent = new Intent().putExtra("id", 1).putExtra("type", "T3");
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.txt_user_name).equals("李四"));
		detail.findViewById(R.id.review_rdoprojecttype_yes).performClick();
		detail.findViewById(R.id.team_join_review_submit).performClick();
		waitFor(detail::isFinishing);
		assertEquals(1000, shadowOf(detail).getResultCode());
		assertEquals("已同意加入团队", ShadowToast.getTextOfLatestToast());
		assertTrue(row("teams", "1").getJSONArray("members").contains(4));
	}

	@Test
	public void reviewActionPagesAndOpensTheDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(android.R.id.list);
		// Position 0 of the home list opens ReviewAction; this happens before anyone logs in.
		home.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ReviewAction.class.getName(), next.getComponent().getClassName());

		login(1);
		// The 25 added activities plus the seed's pending one make 26, and the last loaded row is
		// id 124.
		addPending("activities", 100, 25);
		ReviewAction list = Robolectric.buildActivity(ReviewAction.class, next).setup().get();
		ListView lv = loaded((ListView) list.findViewById(R.id.frame_listview_review));
		assertEquals(20, titles(lv).size());
		scrollToEnd(lv);
		assertEquals(26, titles(lv).size());
		assertEquals("活动124", titles(lv).get(25));

		click(lv, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The first row carries the seed's pending activity, whose id 2 is passed as an int extra.
		assertEquals(2, intent.getIntExtra("id", 0));
		ReviewActionDetail detail = Robolectric.buildActivity(ReviewActionDetail.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.txt_action_title).equals("敬老院探访"));
		assertEquals("助老助残", text(detail, R.id.txt_action_type));
	}

	@Test
	public void userInfoDetailShowsAUserAndTheOwnInfo() {
		// Type "search" shows another user's details without the visit button.
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("id", 4).putExtra("type", "search")).setup().get();
		waitFor(() -> text(detail, R.id.txt_user_name).equals("李四"));
		assertEquals("女", text(detail, R.id.txt_user_sex));
		assertEquals("崂山区", text(detail, R.id.txt_user_location));
		assertEquals("13800000004", text(detail, R.id.txt_user_detail_phone));
		assertEquals("3", text(detail, R.id.txt_user_servicetime_rank));
		assertEquals(View.GONE, detail.findViewById(R.id.action_detail_visit).getVisibility());

		login(3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// showUserInfo opens the logged-in user's own details, which also include the email.
		UIHelper.showUserInfo(main);
		UserInfoDetail own = Robolectric.buildActivity(UserInfoDetail.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> text(own, R.id.txt_user_name).equals("张三"));
		assertEquals("zhangsan@volunteer.example", text(own, R.id.txt_user_email));
	}

	@Test
	public void inviteFromUserInfoAddsAPendingJoin() {
		// User 2 viewing user 1 with an empty type sees the visit button. Tapping it stores a
		// pending join as teamJoins row 3, with the team id as the string "1" and the user id as
		// the int 1. A second tap is answered with the already-applied message.
		login(2);
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("id", 1).putExtra("type", "")).setup().get();
		waitFor(() -> text(detail, R.id.txt_user_name).equals("王管理"));
		detail.findViewById(R.id.action_detail_visit).performClick();
		waitFor(() -> "申请已提交，请等待团队审核".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject join = row("teamJoins", 3);
		assertEquals("1", join.get("teamid"));
		assertEquals(1, join.get("userid"));
		detail.findViewById(R.id.action_detail_visit).performClick();
		waitFor(() -> "您已申请加入该团队，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userWithoutATeamInvitesNoOne() throws InterruptedException {
		// With its teamid set to "0", user 3 has no team. The visit tap then shows no toast, even
		// after a pause long enough for a reply.
		row("users", 3).put("teamid", "0");
		login(3);
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("id", 4).putExtra("type", "")).setup().get();
		waitFor(() -> text(detail, R.id.txt_user_name).equals("李四"));
		detail.findViewById(R.id.action_detail_visit).performClick();
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---------- checks, refusals and failures ----------

	@Test
	public void teamReviewLoggedOutOpensLoginAndSendsNothing() {
		ReviewTeamDetail detail = Robolectric.buildActivity(ReviewTeamDetail.class,
				new Intent().putExtra("id", "3").putExtra("type", "T1")).setup().get();
		// The wait makes sure the click happens after the details have loaded. Logged out, the
		// submit opens Login, and team 3 keeps status "0".
		waitFor(() -> text(detail, R.id.txt_teamdetail_name).length() > 0);
		detail.findViewById(R.id.btn_reviewteam_submit).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", row("teams", "3").get("status"));
	}

	@Test
	public void serverRefusesReviewersWithoutTheRightAndFullActivities() {
		// Three refusals in a row. User 2 has no right to review teams, and that screen closes
		// with the refusal. With personlimit lowered to 1, approving another member is refused as
		// full and the screen stays open. User 2 is not the leader of join 2's team and is refused
		// too. Each refused request leaves its status at "0".
		login(2);
		ReviewTeamDetail team = Robolectric.buildActivity(ReviewTeamDetail.class,
				new Intent().putExtra("id", "3").putExtra("type", "T1")).setup().get();
		team.findViewById(R.id.btn_reviewteam_submit).performClick();
		waitFor(team::isFinishing);
		assertEquals("您没有审核团队的权限", ShadowToast.getTextOfLatestToast());
		assertEquals("0", row("teams", "3").get("status"));

		login(1);
		row("activities", 1).put("personlimit", 1);
		UserInfoDetail join = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("id", 1).putExtra("type", "A3audit")).setup().get();
		join.findViewById(R.id.review_rdoprojecttype_yes).performClick();
		join.findViewById(R.id.action_join_review_submit).performClick();
		waitFor(() -> "此活动人数已满".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(join.isFinishing());
		assertEquals("0", row("actJoins", 1).get("status"));

		login(2);
		UserInfoDetail other = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("id", 2).putExtra("type", "T3")).setup().get();
		other.findViewById(R.id.team_join_review_submit).performClick();
		waitFor(() -> "您不是该团队的负责人，无权审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", row("teamJoins", 2).get("status"));
	}

	@Test
	public void networkFailureIsShownThroughAppException() {
		login(1);
		// Nothing listens on port 1, so the connection fails. The failure shows the network
		// message and leaves the list's tag at 4.
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		Review review = Robolectric.buildActivity(Review.class).setup().get();
		ListView lv = loaded(page(review, 0));
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(4, lv.getTag());
	}

	@Test
	public void actionReviewWithoutItsDetailShowsTheReplyOrTheFailure() {
		login(1);
		// Id 999 has no activity; the server's refusal reply is shown as the toast.
		ReviewActionDetail gone = Robolectric.buildActivity(ReviewActionDetail.class,
				new Intent().putExtra("id", 999).putExtra("type", "A1")).setup().get();
		gone.findViewById(R.id.btn_reviewacton_submit).performClick();
		waitFor(() -> "该活动不存在".equals(ShadowToast.getTextOfLatestToast()));

		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		String failed = app.getString(R.string.network_not_connected);
		ReviewActionDetail detail = Robolectric.buildActivity(ReviewActionDetail.class,
				new Intent().putExtra("id", 2).putExtra("type", "A1")).setup().get();
		// Loading the detail fails first and shows the same message, so toasts are reset before
		// the submit, and only the submit's own failure can satisfy the second wait.
		waitFor(() -> ShadowToast.showedToast(failed));
		ShadowToast.reset();
		detail.findViewById(R.id.btn_reviewacton_submit).performClick();
		waitFor(() -> ShadowToast.showedToast(failed));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void userInfoDetailShowsFailedCallsAndStaysOpen() {
		login(2);
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		String failed = app.getString(R.string.network_not_connected);
		// Each type is paired with the submit button used at the same index: "test" with the visit
		// button and "T3" with the team-join submit.
		String[] types = { "test", "T3" };
		int[] submits = { R.id.action_detail_visit, R.id.team_join_review_submit };
		for (int i = 0; i < types.length; i++) {
			UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class,
					new Intent().putExtra("id", 1).putExtra("type", types[i])).setup().get();
			detail.findViewById(R.id.user_detail_head_pic).performClick();
			// The reset comes after the head-picture tap, so only a toast from the submit can
			// satisfy the wait.
			ShadowToast.reset();
			detail.findViewById(submits[i]).performClick();
			waitFor(() -> ShadowToast.showedToast(failed));
			assertFalse(detail.isFinishing());
		}
	}
}
