/*
 * Robolectric tests for the settings tab of MainActivity. The tab's switches write into `app`'s
 * stored settings, and the tests check that these survive a fresh activity. The tests also cover
 * the cache size readout and clearing, the update check against the test server's version data
 * both on demand and on start, image loading being off in the goods screen, and the about and
 * my-info entries. Each test builds a new MainActivity with `settingsTab`, which selects the tab
 * through its footer button before anything inside it is touched.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.AppTest;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.volunteermobile.R;

public class SettingsTabTest extends AppTest {

	private MainActivity settingsTab() {
		// A new activity per call, so the views read stored settings instead of holding state from
		// an earlier instance.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_footbar_setting).performClick();
		return main;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesChangeTheirTextsAndStoredSettings() {
		MainActivity main = settingsTab();
		assertEquals("当前版本号为：1.0", text(main, R.id.txt_version));
		// Each click flips a switch that starts on. The texts and the `app` flags below show all
		// three turned off.
		main.findViewById(R.id.sound_alert).performClick();
		main.findViewById(R.id.pic_download).performClick();
		main.findViewById(R.id.update_check).performClick();
		assertEquals("已关闭提示声音", text(main, R.id.txt_sound));
		assertEquals("页面不加载图片 (默认在WIFI网络下加载图片)", text(main, R.id.txt_pic));
		assertEquals("启动程序时不检查版本更新", text(main, R.id.txt_check));
		assertFalse(app.isAppSound());
		assertFalse(app.isLoadImage());
		assertFalse(app.isCheckUp());

		// a new start shows the stored settings, not the layout's
		MainActivity again = settingsTab();
		// The checkbox state is read back from storage when the tab is built, rather than taken
		// from the layout default.
		assertFalse(((CheckBox) again.findViewById(R.id.sound_alert)).isChecked());
		assertEquals("已关闭提示声音", text(again, R.id.txt_sound));
		assertFalse(((CheckBox) again.findViewById(R.id.update_check)).isChecked());
		again.findViewById(R.id.sound_alert).performClick();
		assertEquals("已开启提示声音", text(again, R.id.txt_sound));
		assertTrue(app.isAppSound());
	}

	@Test
	public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
		File cache = app.getCacheDir();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "pic.tmp"))) {
			// 2048 bytes is exactly 2 KB, so the readout is 2048/1024 formatted with two decimals,
			// "2.00KB". After clearing, the text becomes the different literal "0kb".
			out.write(new byte[2048]);
		}
		MainActivity main = settingsTab();
		assertEquals("2.00KB", text(main, R.id.txt_cache));
		main.findViewById(R.id.cache_clear).performClick();
		assertEquals("0kb", text(main, R.id.txt_cache));
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void checkForUpdateShowsServerVersionOrUpToDate() {
		MainActivity main = settingsTab();
		main.findViewById(R.id.new_check).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The download link is built on the test server's own address. The same string must appear
		// in the dialog and become the data of the VIEW intent.
		String url = server.url() + "/vcp/download/volunteer-1.1.apk";
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("积分商城支持收藏商品") && message.contains(url));
		// The positive button opens the link as an ACTION_VIEW intent rather than downloading
		// inside the app.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(url, download.getDataString());

		// Lowering the server's versionCode to 1 makes it no newer than the installed app, which
		// shows version 1.0. The same button then gives the "already latest" toast instead of a
		// dialog.
		server.data.getJSONObject("appVersion").put("versionCode", 1);
		main.findViewById(R.id.new_check).performClick();
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theStartChecksForUpdatesOnlyWhenSwitchedOn() throws Exception {
		settingsTab().findViewById(R.id.update_check).performClick(); // off
		// Clears the dialog left from the switch tab's own start, so a null below refers only to
		// the next start.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The start-up check runs in the background. The sleep leaves time for a dialog to appear
		// if a check were made.
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		app.setConfigCheckUp(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("积分商城支持收藏商品"));
	}

	@Test
	public void imagesSwitchedOffLeaveTheGoodsPicturePlaceholder() throws Exception {
		settingsTab().findViewById(R.id.pic_download).performClick(); // off
		// Opens goods "1" through the helper and builds the activity from the intent it started,
		// so the screen gets the same extras as in the app.
		UIHelper.showCommodyityDetail(app, "1", "");
		CommodityDetail goods = Robolectric.buildActivity(CommodityDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Thread.sleep(500);
		waitFor(() -> true);
		// With images switched off, the picture view keeps no drawable.
		assertNull(((ImageView) goods.findViewById(R.id.img_commodity_icon_image)).getDrawable());
	}

	@Test
	public void aboutShowsVersionAndMyInfoOpensLoginWhenLoggedOut() {
		MainActivity main = settingsTab();
		main.findViewById(R.id.about_us).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("版本：1.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());

		main.findViewById(R.id.my_info).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// When nobody is logged in, my-info opens Login with LOGINTYPE 2.
		assertEquals(2, login.getIntExtra("LOGINTYPE", 0));
	}
}
