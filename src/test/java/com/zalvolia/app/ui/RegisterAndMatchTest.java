/*
 * Walks a new user from registration, through choosing service types, to the matched team list and
 * a team's detail. Each screen is built from the intent the previous one started. register() fills
 * the six form fields in a fixed order and taps submit. form() gives a valid set, and form(i, v)
 * changes one field, so each validation case differs from the valid form by a single value. rows()
 * counts data rows of the paged lists by leaving out their two extra rows, and assertOpensHome
 * checks the intent that sends a logged-in user 4 home.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class RegisterAndMatchTest extends AppTest {

	/** Fills the form: account, password, password again, ID card, real name, phone; then taps register. */
	static void register(Register r, String... f) {
		// The values in f must follow this order of ids; fewer than six values throw
		// ArrayIndexOutOfBoundsException, and extra ones are ignored.
		int[] ids = { R.id.login_account, R.id.login_password, R.id.login_validate_password, R.id.idcardno,
				R.id.truename, R.id.mTelphone };
		for (int i = 0; i < ids.length; i++)
			((EditText) r.findViewById(ids[i])).setText(f[i]);
		tap(r.findViewById(R.id.register_button));
	}

	static String[] form() {
		// A valid set for an account that is not in the seed. Its password and confirmation match,
		// so registering it creates user 5 after the four seed users.
		return new String[] { "wangwu", "pass88", "pass88", "370202199001011234", "王五", "13800000005" };
	}

	static String[] form(int field, String value) {
		String[] f = form();
		// Only the named index changes; for example, form(2, "pass89") breaks only the
		// confirmation.
		f[field] = value;
		return f;
	}

	static int rows(ListView lv) {
		// Leaves out the header at position 0 and the footer at the end; for example, an adapter
		// count of 14 means 12 data rows.
		return lv.getAdapter().getCount() - 2;
	}

	static void assertOpensHome(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call needs its own newly
		// started activity.
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("LOGIN", false));
		// roleType 3 and the user name match seed user 4, who is the login in every test that
		// calls this.
		assertEquals(3, home.getIntExtra("roleType", 0));
		assertEquals("李四", home.getStringExtra("userName"));
	}

	@Test
	public void registeringCreatesTheAccountLogsInAndOpensServiceTypes() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.txt_register).performClick();
		// Register is then built from this very intent, so whatever Login puts into it reaches the
		// form.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Register.class.getName(), intent.getComponent().getClassName());

		Register r = Robolectric.buildActivity(Register.class, intent).setup().get();
		register(r, form());
		// Registration runs in the background; a non-zero login uid shows that it finished and
		// logged the new account in.
		waitFor(() -> app.getLoginUid() != 0);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, app.getLoginUid());
		assertEquals("王五", app.getLoginInfo().getName());
		JSONObject user = server.find("users", "account", "wangwu");
		assertEquals("pass88", user.getString("password"));
		assertEquals("13800000005", user.getString("phone"));
		// The next screen is started after the login is saved, so the test waits for it
		// separately. ChooseServerInfo receives the new user's id as "id".
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(ChooseServerInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("id", 0));
		assertEquals(View.GONE, r.findViewById(R.id.user_register_loading_layout).getVisibility());
	}

	@Test
	public void eachCheckShowsItsMessageAndSendsNothing() throws Exception {
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		// Each case breaks one field. A single blank space counts as an empty password, and an
		// account with Chinese characters is refused. Every message differs from the previous one,
		// so the latest toast can only match if that case produced it.
		Object[][] cases = { { form(0, ""), app.getString(R.string.msg_register_account_null) },
				{ form(1, " "), app.getString(R.string.msg_register_pwd_null) },
				{ form(3, ""), app.getString(R.string.msg_register_idcardno_null) },
				{ form(2, "pass89"), "您输入的密码不一致，请重新输入" },
				{ form(0, "王五abc"), app.getString(R.string.msg_register_account_not_chinase) },
				{ form(5, ""), app.getString(R.string.msg_register_tel_null) },
				{ form(4, ""), app.getString(R.string.msg_register_realname_null) } };
		for (Object[] c : cases) {
			register(r, (String[]) c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, r.findViewById(R.id.user_register_loading_layout).getVisibility());
		}
		// The pause lets any request that slipped out reach the server before the test checks that
		// the users table still holds the four seed rows and nobody is logged in.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(4, server.table("users").size());
		assertEquals(0, app.getLoginUid());
	}

	@Test
	public void anExistingAccountIsRefusedAndNothingElseHappens() throws Exception {
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		register(r, form(0, "zhangsan"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(0, app.getLoginUid());
		assertNull(shadowOf(r).getNextStartedActivity());
		assertEquals(View.GONE, r.findViewById(R.id.user_register_loading_layout).getVisibility());
		// The refused registration leaves the existing account's stored password untouched.
		assertEquals("123456", server.find("users", "account", "zhangsan").getString("password"));
		assertEquals(4, server.table("users").size());
	}

	@Test
	public void tickedServiceTypesOpenTheMatchedTeams() throws Exception {
		// Logs in through the real API call to the stub server, so the saved login is whatever the
		// server answers for user 4.
		app.saveLoginInfo(ApiClient.login("lisi", "123456"));
		Intent start = new Intent(app, ChooseServerInfo.class).putExtra("id", 4);
		ChooseServerInfo choose = Robolectric.buildActivity(ChooseServerInfo.class, start).setup().get();
		ListView lv = choose.findViewById(R.id.frame_listview_serverinfo);
		// type 27 ("其他") is left out by the list's address
		waitFor(() -> rows(lv) == 12);
		// The footer's "all loaded" text shows that the whole list came in one page.
		assertEquals("已加载全部", ((TextView) lv.findViewById(R.id.listview_foot_more)).getText());
		// The array has 13 slots so that row[i] matches adapter position i; slot 0, the header, is
		// left empty.
		View[] row = new View[13];
		for (int i = 1; i <= 12; i++)
			row[i] = lv.getAdapter().getView(i, null, lv);
		assertEquals("助老助残", ((TextView) row[1].findViewById(R.id.txt_choose_type_title)).getText());
		assertEquals("环境保护", ((TextView) row[3].findViewById(R.id.txt_choose_type_title)).getText());
		// Rows 1 and 3 are ticked once and row 5 twice, which unticks it again, so only types 1
		// and 3 are sent. The order in strService is not fixed, so it is sorted before being
		// compared.
		for (int i : new int[] { 1, 3, 5, 5 })
			((CheckBox) row[i].findViewById(R.id.rdoprojecttype)).performClick();
		tap(choose.findViewById(R.id.ic_chooseserinfo_next));

		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals(TeamRecruit.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("userId", 0));
		assertEquals("true", intent.getStringExtra("isMatchTeam"));
		String[] types = intent.getStringExtra("strService").split(",");
		Arrays.sort(types);
		assertEquals("[1, 3]", Arrays.toString(types));
		// The recommendation toast uses a custom view, so its text is read from that view's
		// TextView.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(" 苏州志愿者为您精心推荐以下团队！", ((TextView) toast.findViewById(R.id.tvForToast)).getText());

		TeamRecruit matched = Robolectric.buildActivity(TeamRecruit.class, intent).setup().get();
		ListView teams = matched.findViewById(R.id.frame_listview_team);
		// team 3 (type 1) is still under review
		waitFor(() -> rows(teams) == 2);
		View first = teams.getAdapter().getView(1, null, teams);
		assertEquals("阳光志愿服务队", ((TextView) first.findViewById(R.id.news_listitem_title)).getText());
		// The item click passes position 1 and id 1; TeamDetail receives the team id as the string
		// "1".
		teams.performItemClick(first, 1, 1);
		Intent detail = shadowOf(matched).getNextStartedActivity();
		assertEquals(TeamDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void serviceTypesThatCannotBeReadShowTheError() throws Exception {
		// A second stub server answers the service-type address with an empty body. Pointing
		// CONF_SERVER at it makes the list fail to parse, which brings the parser-failure toast
		// and an empty-list footer.
		PortalServer broken = PortalServer.start();
		broken.route(URLs.LOADING_ACTION_TYPE, p -> ""); // an empty answer: no list at all
		app.setProperty(AppContext.CONF_SERVER, broken.url());
		ChooseServerInfo choose = Robolectric.buildActivity(ChooseServerInfo.class,
				new Intent(app, ChooseServerInfo.class).putExtra("id", 4)).setup().get();
		ListView lv = choose.findViewById(R.id.frame_listview_serverinfo);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.xml_parser_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.load_empty), ((TextView) lv.findViewById(R.id.listview_foot_more)).getText());
		broken.stop();
	}

	@Test
	public void serverMatchesTeamsByTypeLeavingOutPendingAndJoinedTeams() throws Exception {
		// The assertions only pin the results for these argument sets; only() also checks that
		// exactly one team comes back.
		assertEquals("2", only(app.getTeamListForUserMatch(1, 1, false, 4, "3").getTeamlist()).getId());
		// zhangsan is a member of team 1; team 3 waits for review
		assertTrue(app.getTeamListForUserMatch(1, 1, false, 3, "1").getTeamlist().isEmpty());
		// Even when all four types are asked for, user 3 gets only team 2.
		assertEquals("2", only(app.getTeamListForUserMatch(1, 0, false, 3, "1,2,3,4").getTeamlist()).getId());
		assertTrue(app.getTeamListForUserMatch(1, 2, false, 4, "1,3").getTeamlist().isEmpty());
	}

	static Team only(java.util.List<Team> teams) {
		// Fails unless exactly one team is present, then returns it.
		assertEquals(1, teams.size());
		return teams.get(0);
	}

	@Test
	public void headerButtonsBringTheUserHome() throws Exception {
		app.saveLoginInfo(ApiClient.login("lisi", "123456"));
		ChooseServerInfo choose = Robolectric.buildActivity(ChooseServerInfo.class,
				new Intent(app, ChooseServerInfo.class).putExtra("id", 4)).setup().get();
		// Both the back icon and the back key send the user home. onKeyDown returning true means
		// the key was handled rather than passed on to finish the screen.
		choose.findViewById(R.id.ic_choose_serverinfo_back).performClick();
		assertOpensHome(choose);
		assertTrue(choose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertOpensHome(choose);

		// These extras match what ChooseServerInfo sends, which puts TeamRecruit in matching mode
		// and shows its next button.
		Intent match = new Intent(app, TeamRecruit.class).putExtra("userId", 4).putExtra("strService", "3")
				.putExtra("isMatchTeam", "true");
		TeamRecruit recruit = Robolectric.buildActivity(TeamRecruit.class, match).setup().get();
		View next = recruit.findViewById(R.id.ic_team_center_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// peek leaves the intent queued for assertOpensHome to take, while keeping a copy to build
		// MainActivity from.
		Intent home = shadowOf(recruit).peekNextStartedActivity();
		assertOpensHome(recruit);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main).getVisibility());
		// After arriving home, the app is still logged in as user 4.
		assertEquals(4, app.getLoginUid());
	}
}
