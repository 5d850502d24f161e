/*
 * Drives the mine tab of MainActivity under Robolectric in several states: logged out, logged in,
 * after logout, under different roles, and without a network. mineTab builds a fresh main screen
 * and switches to the tab. tap clicks one entry and pops the intent it started, or null when
 * nothing started, and opens compares that intent's class. Login state lives in the application,
 * so a login stored through login is picked up when the next tab is built. The static login is
 * shared with MyCenterTest.
 */
package com.zalvolia.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.CurrentActive;
import com.zalvolia.app.ui.SetPushMode;
import com.zalvolia.app.ui.adminaction.AdminActionActivity;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.update.MyPlan;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

/** The mine tab: its header logged in and out, its entries, the role rule and the network check. */
public class MineTabTest extends AppTest {

	/** Logs in as the seed user, as the login answers it. */
	static void login(int id) {
		((AppContext) RuntimeEnvironment.getApplication()).saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", id)).toJSONString(),
				UserInfo.class));
	}

	/**
	 * Builds a new MainActivity on every call, so a login stored since the last build shows in its
	 * header and role entries.
	 */
	private MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_footbar_mine).performClick();
		return main;
	}

	private static int shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility();
	}

	/** Taps the entry and answers the screen it started, null when none. */
	private static Intent tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it answers, so consecutive taps each see only
		// their own start.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void opens(MainActivity main, int id, Class<?> screen) {
		assertEquals(screen.getName(), tap(main, id).getComponent().getClassName());
	}

	@Test
	public void loggedOutTabOffersLoginThenShowsNameAndFace() {
		// User 2 gets a face picture URL, so the header loads an image once this user logs in.
		server.find("users", "id", 2).put("headpic", "http://www.volunteer-portal.example/vcp/upload/goods/1.png");
		MainActivity main = mineTab();
		assertEquals(View.VISIBLE, shown(main, R.id.logout_layout));
		assertEquals(View.GONE, shown(main, R.id.login_layout));
		assertEquals(View.GONE, shown(main, R.id.user_info_out));
		opens(main, R.id.user_my_team, Login.class); // an entry that needs the login opens it

		main.findViewById(R.id.txt_user_login).performClick();
		// The login link starts Login for a result. The test builds Login from that same intent
		// and later hands its result back by hand, because Robolectric does not deliver it.
		ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		Login login = Robolectric.buildActivity(Login.class, forLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("leader");
		((EditText) login.findViewById(R.id.login_password)).setText("leader123");
		login.findViewById(R.id.login_btn_login).performClick();
		// The login request runs in the background, and the Login screen finishes once it
		// succeeds.
		waitFor(login::isFinishing);
		// Feeding the result code back is what makes the tab redraw its header and role entries at
		// once.
		shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);

		assertEquals(View.VISIBLE, shown(main, R.id.login_layout));
		assertEquals(View.GONE, shown(main, R.id.logout_layout));
		assertEquals(View.VISIBLE, shown(main, R.id.user_info_out));
		assertEquals("你好,李队长", ((TextView) main.findViewById(R.id.txt_user_info_username)).getText().toString());
		assertEquals(View.VISIBLE, shown(main, R.id.mine_review)); // role 1
		assertEquals(View.VISIBLE, shown(main, R.id.mine_setadmin)); // at once, not at the next start
		// The set-admin entry passes setadmin in its admin extra, the same value the logged-in
		// test checks.
		assertEquals("setadmin", tap(main, R.id.mine_setadmin).getStringExtra("admin"));
		ImageView face = main.findViewById(R.id.user_info_userface);
		// The face is fetched in the background and appears as a BitmapDrawable once decoded.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void loggedInEntriesOpenTheirScreens() {
		login(2); // no face picture: the tab still shows
		MainActivity main = mineTab();
		assertEquals("你好,李队长", ((TextView) main.findViewById(R.id.txt_user_info_username)).getText().toString());
		// My teams, my activities and my favorites all open MyCenter and are told apart by the
		// typeCode extra: 1001, 1002 and 1005.
		assertEquals(1001, tap(main, R.id.user_my_team).getIntExtra("typeCode", 0));
		assertEquals(1002, tap(main, R.id.user_my_action).getIntExtra("typeCode", 0));
		Intent favorites = tap(main, R.id.user_info_favorites);
		assertEquals(MyCenter.class.getName(), favorites.getComponent().getClassName());
		assertEquals(1005, favorites.getIntExtra("typeCode", 0));
		opens(main, R.id.mine_score, MyScoreDetail.class);
		opens(main, R.id.mine_qrcode, MyQRCode.class);
		opens(main, R.id.set_push_mode, SetPushMode.class);
		opens(main, R.id.mine_update, MyPlan.class);
		opens(main, R.id.mine_admin, AdminActionActivity.class);
		opens(main, R.id.mine_review, Review.class);
		opens(main, R.id.mine_scan, CurrentActive.class);
		assertEquals("sign", tap(main, R.id.mine_admin_sign).getStringExtra("admin"));
		assertEquals("setadmin", tap(main, R.id.mine_setadmin).getStringExtra("admin"));
		// The profile entry passes the logged-in user's id, 2 here.
		Intent me = tap(main, R.id.user_info_detail_editer);
		assertEquals(UserInfoDetail.class.getName(), me.getComponent().getClassName());
		assertEquals(2, me.getIntExtra("id", 0));
	}

	@Test
	public void roleOnlyEntriesShowForRolesOneAndTwoAlone() {
		// Each role gets its own freshly built tab. The four role-only entries show for role 2 and
		// hide for role 3, while the admin entry shows for both.
		int[] roleOnly = { R.id.mine_review, R.id.mine_scan, R.id.mine_admin_sign, R.id.mine_setadmin };
		login(1); // role 2
		MainActivity admin = mineTab();
		for (int id : roleOnly)
			assertEquals(View.VISIBLE, shown(admin, id));
		login(3); // role 3
		MainActivity volunteer = mineTab();
		for (int id : roleOnly)
			assertEquals(View.GONE, shown(volunteer, id));
		assertEquals(View.VISIBLE, shown(volunteer, R.id.mine_admin));
	}

	@Test
	public void withoutNetworkTheCheckedEntriesShowNotConnected() {
		login(3);
		MainActivity main = mineTab();
		// Clearing the active network makes the connectivity check fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.user_my_team, R.id.user_my_action, R.id.user_info_favorites, R.id.mine_qrcode }) {
			// Resetting toasts first makes each assertion read this tap's toast rather than one
			// left over from the previous entry.
			ShadowToast.reset();
			assertNull(tap(main, id));
			assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		}
		opens(main, R.id.mine_score, MyScoreDetail.class); // my score checks the login only
	}

	@Test
	public void logOutReturnsTheTabToLoggedOut() {
		login(3);
		MainActivity main = mineTab();
		main.findViewById(R.id.user_info_out).performClick();
		// Logging out clears the application's login as well as the header, so a login-only entry
		// then opens Login.
		assertTrue(!app.isLogin());
		assertEquals(View.GONE, shown(main, R.id.login_layout));
		assertEquals(View.VISIBLE, shown(main, R.id.logout_layout));
		assertEquals(View.GONE, shown(main, R.id.user_info_out));
		opens(main, R.id.mine_score, Login.class);
	}
}
