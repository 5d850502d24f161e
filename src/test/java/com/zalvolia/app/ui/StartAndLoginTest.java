/*
 * Robolectric tests for start-up, login and logout. `login` builds a fresh Login screen, fills
 * both fields and presses the button. The tests then check the result code, `app`'s stored login
 * state, and that a new AppContext on the same base context reads that state back. Logout is
 * driven through `UIHelper.loginOrLogout`, which logs out when someone is logged in and opens
 * Login otherwise. A last test captures standard output around a scratch program's main method.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import com.zalvolia.app.AppTest;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

public class StartAndLoginTest extends AppTest {

	private Login login(String account, String pwd) {
		// A new Login for each call, so the second call in a test starts with empty fields.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	@Test
	public void footbarSwitchesTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main).getVisibility());
		main.findViewById(R.id.main_footbar_mine).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_mine).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_main).getVisibility());
		main.findViewById(R.id.main_footbar_setting).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_setting).getVisibility());
		main.findViewById(R.id.main_footbar_main).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main).getVisibility());
	}

	@Test
	public void loginSurvivesRestartAndLogoutClearsIt() {
		final Login login = login("zhangsan", "123456");
		// Login finishes itself only after the server answers, so the test waits for `isFinishing`
		// before reading the result code of 100.
		waitFor(login::isFinishing);
		assertEquals(100, shadowOf(login).getResultCode());
		assertEquals(3, app.getLoginUid());
		assertEquals("张三", app.getLoginInfo().getName());
		assertEquals(3, app.getLoginInfo().getType());

		// The instance initializer attaches the running app's base context. This gives a second
		// AppContext over the same stored data, standing in for a new process.
		AppContext restarted = new AppContext() {
			{
				attachBaseContext(app.getBaseContext());
			}
		};
		restarted.initLoginInfo();
		assertEquals(3, restarted.getLoginUid());
		assertEquals("张三", restarted.getLoginInfo().getName());

		// Called while logged in, this logs out. It resets the uid to 0 and leaves a login info
		// with id 0 and no name.
		UIHelper.loginOrLogout(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(0, app.getLoginUid());
		assertFalse(app.isLogin());
		assertEquals(0, app.getLoginInfo().getId());
		assertNull(app.getLoginInfo().getName());
	}

	@Test
	public void wrongPasswordShowsRefusal() {
		login("zhangsan", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getLoginUid());
	}

	@Test
	public void emptyFieldsSendNothing() throws Exception {
		// The server address is unreachable, so a request that did go out would show a network
		// error instead of the field message.
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1");
		login("", "123456");
		assertEquals(app.getString(R.string.msg_login_accountname_null), ShadowToast.getTextOfLatestToast());
		login("zhangsan", "");
		// The pause gives a request, had one been sent, time to fail and replace the toast before
		// it is read.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(app.getString(R.string.msg_login_pwd_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutLoginOrLogoutOpensLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UIHelper.loginOrLogout(main);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scratchProgramPrintsMinusOne() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer, and the finally block puts it back even if main
		// throws, so later tests print normally.
		System.setOut(new PrintStream(buf));
		try {
			com.zalvolia.app.test.test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The trimmed output must be exactly "-1", so a trailing newline does not matter.
		assertTrue(buf.toString().trim().equals("-1"));
	}
}
