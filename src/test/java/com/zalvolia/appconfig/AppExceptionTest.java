/*
 * Tests how ApiClient rewrites URLs with the server setting and how each kind of request failure
 * becomes an AppException with its own type, code and toast. Each case points CONF_SERVER
 * somewhere that fails differently and logs in through failure().
 */
package com.zalvolia.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class AppExceptionTest extends AppTest {

	/**
	 * Expects login to throw and shows the exception's toast so its text can be read; fail throws,
	 * so the final return is never reached.
	 */
	private AppException failure() {
		try {
			ApiClient.login("zhangsan", "123456");
		} catch (AppException e) {
			e.makeToast(app);
			return e;
		}
		fail("no failure");
		return null;
	}

	@Test
	public void serverSettingReplacesCodeHosts() {
		// realUrl swaps the scheme and host of code URLs, of either site, for the setting and
		// keeps the path.
		assertEquals(server.url() + "/vcp/SystemWeb/loginFromMobile.do", ApiClient.realUrl(URLs.USER_LOGIN));
		assertEquals(server.url() + "/staticPhone/1.html",
				ApiClient.realUrl("http://www.volunteer-site.example/staticPhone/1.html"));
		// An empty setting leaves URLs as written.
		app.setProperty(AppContext.CONF_SERVER, "");
		assertEquals(URLs.USER_LOGIN, ApiClient.realUrl(URLs.USER_LOGIN));
		// unset, login and registration go to the portal over https
		assertEquals("https://www.volunteer-portal.example/vcp/SystemWeb/loginFromMobile.do", URLs.USER_LOGIN);
		assertEquals("https://www.volunteer-portal.example/vcp/register/registerActionPhone", URLs.USER_REGISTER);
	}

	@Test
	public void kindsOfFailureShowTheirTexts() throws Exception {
		int port;
		// A socket on port 0 gets a free port; once closed, nothing listens there, so login cannot
		// connect.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:" + port);
		assertEquals(AppException.TYPE_NETWORK, failure().getType());
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());

		// The prefix makes every path unknown, so login gets HTTP 404, kept as the code.
		app.setProperty(AppContext.CONF_SERVER, server.url() + "/nowhere");
		AppException http = failure();
		assertEquals(404, http.getCode());
		assertEquals(app.getString(R.string.http_status_code_error, 404), ShadowToast.getTextOfLatestToast());

		// A second server answering login with non-JSON text gives a data failure.
		PortalServer broken = PortalServer.start();
		broken.route(URLs.USER_LOGIN, p -> "not json");
		app.setProperty(AppContext.CONF_SERVER, broken.url());
		assertEquals(AppException.TYPE_DATA, failure().getType());
		assertEquals(app.getString(R.string.xml_parser_failed), ShadowToast.getTextOfLatestToast());
		broken.stop();
	}
}
