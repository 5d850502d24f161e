/*
 * Drives the personal screens (push settings, QR code, score detail) against the seeded stub
 * server. Each test first logs in a seed user through login(), then builds the screen, so the
 * screen reads that login when it sets up. The push-setting tests check two things: the switches
 * the screen shows, and the pushModes row the server holds after a save. The score test edits the
 * server's user row and taps refresh, which shows that the screen asks the server again rather
 * than keeping its first answer.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.ui.mine.AllScoreListActivity;
import com.zalvolia.app.ui.mine.MyQRCode;
import com.zalvolia.app.ui.mine.MyScoreDetail;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class MineScreensTest extends AppTest {

	/**
	 * Passes the server's user row through publicUser and a JSON round trip into a UserInfo, then
	 * saves it as the app's login. Tests call it before building a screen, and the returned object
	 * can be changed and saved again.
	 */
	private UserInfo login(int id) {
		UserInfo user = JSON.parseObject(PortalServer.publicUser(server.find("users", "id", id)).toJSONString(),
				UserInfo.class);
		app.saveLoginInfo(user);
		return user;
	}

	/**
	 * Casts the found view, so the id must name a TextView (or a subclass); any other view throws
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void pushSettingsShowStoredSwitchesAndAddresses() {
		login(3);
		SetPushMode screen = Robolectric.buildActivity(SetPushMode.class).setup().get();
		// Seed user 3 has email, desktop and phone push on and SMS off. A switched-off channel
		// hides its address row (GONE), while email's row is visible and shows the stored address.
		assertTrue(checked(screen, R.id.switch_email));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.set_push_mode_email_layout).getVisibility());
		assertEquals("zhangsan@volunteer.example", text(screen, R.id.set_push_mode_email_tips));
		assertTrue(checked(screen, R.id.switch_desktop));
		assertTrue(checked(screen, R.id.switch_phone));
		assertFalse(checked(screen, R.id.switch_sms));
		assertEquals(View.GONE, screen.findViewById(R.id.set_push_mode_sms_layout).getVisibility());
	}

	@Test
	public void changedPushSettingsAreStoredOnServer() {
		login(3);
		SetPushMode screen = Robolectric.buildActivity(SetPushMode.class).setup().get();
		// SMS goes on and desktop goes off before the SMS row is tapped, so the saved row reflects
		// both toggles.
		screen.findViewById(R.id.switch_sms).performClick();
		screen.findViewById(R.id.switch_desktop).performClick();
		screen.findViewById(R.id.set_push_mode_sms_layout).performClick();
		// The phone-number prompt is the latest AlertDialog shown. Its positive button hands the
		// number back to the screen, which updates the SMS tips text asynchronously, hence the
		// wait before saving.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入手机号码", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.edtphonenum)).setText("13912345678");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "13912345678".equals(text(screen, R.id.set_push_mode_sms_tips)));
		screen.findViewById(R.id.btn_set_pushmode).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// This lookup passes the user id as the string "3", whereas the users table is searched by
		// the int 3.
		JSONObject mode = server.find("pushModes", "user_id", "3");
		assertEquals(1, mode.getIntValue("phone_push"));
		assertEquals("13912345678", mode.getString("phone_num"));
		// Desktop was toggled off, so pc_push is stored as 0, while email, untouched, stays 1.
		assertEquals(0, mode.getIntValue("pc_push"));
		assertEquals(1, mode.getIntValue("email_push"));
		// A second, fresh screen loads from the server again, so a checked SMS switch and the
		// number prove the save persisted.
		SetPushMode reopened = Robolectric.buildActivity(SetPushMode.class).setup().get();
		assertTrue(checked(reopened, R.id.switch_sms));
		assertEquals("13912345678", text(reopened, R.id.set_push_mode_sms_tips));
	}

	@Test
	public void pushSettingsRefuseAnEmailLeftAtItsPrompt() {
		login(4); // 李四 has no stored settings
		SetPushMode screen = Robolectric.buildActivity(SetPushMode.class).setup().get();
		assertFalse(checked(screen, R.id.switch_email));
		// Email is switched on without an address being entered, so the address stays at its
		// prompt and fails the format check. No pushModes row is ever written for user 4.
		screen.findViewById(R.id.switch_email).performClick();
		screen.findViewById(R.id.btn_set_pushmode).performClick();
		assertEquals("邮件地址格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.find("pushModes", "user_id", "4"));
	}

	@Test
	public void myQRCodeShowsTheImageAtMyQrcodeUrl() {
		UserInfo user = login(3);
		user.setQrcode("http://www.volunteer-server.example/vcp/upload/goods/2.png");
		// The QR address is set on the login copy and saved again, because the screen reads it
		// from the stored login.
		app.saveLoginInfo(user);
		MyQRCode screen = Robolectric.buildActivity(MyQRCode.class).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.imgqrcode);
		// The image arrives from the network, so its drawable stays null until the download ends.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // 320×470 screen
	}

	@Test
	public void myScoreShowsServerHoursPointsAndRankAndRefreshes() {
		login(3);
		MyScoreDetail screen = Robolectric.buildActivity(MyScoreDetail.class).setup().get();
		// A non-empty score text marks the end of the asynchronous load; the other fields are read
		// only after it.
		waitFor(() -> text(screen, R.id.txt_myscore_score).length() > 0);
		assertEquals("张三", text(screen, R.id.txt_myscore_username));
		assertEquals("36小时", text(screen, R.id.txt_myscore_servertime));
		assertEquals("200分", text(screen, R.id.txt_myscore_score));
		assertEquals("第4名", text(screen, R.id.txt_myscore_rank));
		// The level badge is checked by the drawable resource it was created from.
		assertEquals(R.drawable.my_level_2,
				shadowOf(((ImageView) screen.findViewById(R.id.user_info_lev)).getDrawable()).getCreatedFromResId());

		// Raising the stored service time to "100" and refreshing moves the rank from 4th to 2nd.
		// This proves the refresh re-queries the server instead of reusing the first answer.
		server.find("users", "id", 3).put("servertime", "100");
		screen.findViewById(R.id.user_info_refresh).performClick();
		waitFor(() -> text(screen, R.id.txt_myscore_rank).equals("第2名"));

		// The all-scores link only starts AllScoreListActivity; the test reads the queued intent
		// without building that screen.
		screen.findViewById(R.id.user_info_all_score).performClick();
		assertEquals(AllScoreListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
