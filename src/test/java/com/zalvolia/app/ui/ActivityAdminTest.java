/*
 * Covers the leader-side screens against the server that AppTest provides: the current-activity
 * list and QR-code sign-in, direct sign-in, choosing activity admins, and plan records. Logins go
 * through ApiClient.login, so the saved identity is whatever the server returns for that account
 * and password. Scans use no real camera. cameraSees downloads the QR picture the server serves
 * for a user into a temp file and sets CameraManager.CONF_PICTURE, and CaptureActivity decodes
 * that file when built and again on each tap of its preview. toastAfter counts the toasts shown
 * before running its action, so it returns only a toast raised afterwards. Server tables are read
 * back to prove that each refusal left no record.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.camera.CameraManager;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.adminaction.AdminActionActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.scan.CaptureActivity;
import com.zalvolia.app.ui.setadmin.Setadmin;
import com.zalvolia.app.ui.update.MyAction;
import com.zalvolia.app.ui.update.MyPlan;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

/**
 * Native graphics mode gives bitmaps real pixels, which decoding the pictures written by these
 * tests needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAdminTest extends AppTest {

	private void login(String account, String pwd) throws Exception {
		// ApiClient.login asks the server; a refused login throws here rather than saving
		// anything.
		app.saveLoginInfo(ApiClient.login(account, pwd));
	}

	/** Points the camera stand-in at a picture of the user's QR code, as the server makes it. */
	private void cameraSees(int userId) throws Exception {
		// A fresh temp file per call, so each scan setup points at its own picture.
		File file = File.createTempFile("qrcode", ".png");
		// realUrl turns the user row's qrcode value into an address on the configured server.
		String url = ApiClient.realUrl(server.find("users", "id", userId).getString("qrcode"));
		try (InputStream in = new URL(url).openStream()) {
			// REPLACE_EXISTING is needed because createTempFile has already made the file; without
			// it Files.copy would throw FileAlreadyExistsException.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// CameraManager reads this property, so later scans decode this picture until it is set
		// again.
		app.setProperty(CameraManager.CONF_PICTURE, file.getPath());
	}

	/**
	 * Waits only for an adapter to be set; screens that show a message instead never set one (see
	 * adminActionWithNoneShowsMessage).
	 */
	private static ListView loaded(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static void click(ListView list, int position) {
		// Passes the view the adapter builds, so click handlers that read the clicked row's
		// children find them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the action and waits for the toast that follows it. */
	private static String toastAfter(Runnable action) {
		// Counts instead of comparing texts, so a message identical to an earlier toast still ends
		// the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private CaptureActivity scan(Intent intent) {
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	@Test
	public void adminActionScansVolunteersCode() throws Exception {
		login("leader", "leader123");
		AdminActionActivity admin = Robolectric.buildActivity(AdminActionActivity.class).setup().get();
		ListView list = loaded(admin, R.id.listCurrentActive);
		// This leader has exactly one current activity.
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		// The scan screen is started through the application context, so its intent is read from
		// the app's shadow, not the screen's.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// The activity id travels as the string extra actid.
		assertEquals("3", intent.getStringExtra("actid"));

		// Must come before the scan screen is built, because it decodes the picture during setup.
		cameraSees(3);
		// A one-element array lets the lambda hand the built screen back to the test.
		CaptureActivity[] scan = new CaptureActivity[1];
		assertEquals("张三签到成功，服务时长增加3小时", toastAfter(() -> scan[0] = scan(intent)));
		// The toast's 3 hours raise user 3's 36 to 39.
		assertEquals("39", server.find("users", "id", 3).getString("servertime"));
		// Exactly one attendance row was written.
		assertEquals(1, server.table("attendances").size());
		// 再扫一次：服务器拒绝重复签到
		assertEquals("张三已签到过此活动", toastAfter(() -> scan[0].findViewById(R.id.preview_view).performClick()));
		// The refused second scan left the service time unchanged.
		assertEquals("39", server.find("users", "id", 3).getString("servertime"));
	}

	@Test
	public void adminActionWithNoneShowsMessage() throws Exception {
		// An account with no current activities.
		login("zhangsan", "123456");
		AdminActionActivity admin = Robolectric.buildActivity(AdminActionActivity.class).setup().get();
		View message = admin.findViewById(R.id.txtdisplayMessage);
		// The screen shows its message view and never sets an adapter.
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(null, ((ListView) admin.findViewById(R.id.listCurrentActive)).getAdapter());
	}

	@Test
	public void scanWithoutCodeAsksToRetryAndServerChecksTheCode() throws Exception {
		// A blank 200 by 200 picture that holds no code.
		File blank = File.createTempFile("blank", ".png");
		BufferedImage white = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		white.getGraphics().fillRect(0, 0, 200, 200);
		ImageIO.write(white, "png", blank);
		app.setProperty(CameraManager.CONF_PICTURE, blank.getPath());
		login("leader", "leader123");
		// Built directly with actid "3", the way the current-activity list starts it.
		Intent intent = new Intent(app, CaptureActivity.class).putExtra("actid", "3");
		CaptureActivity[] scan = new CaptureActivity[1];
		// A picture without a code gives the retry toast, and the viewfinder shows the same text.
		assertEquals(app.getString(R.string.scan_retry), toastAfter(() -> scan[0] = scan(intent)));
		assertEquals(app.getString(R.string.scan_retry),
				((TextView) scan[0].findViewById(R.id.viewfinder_view)).getText().toString());

		// User 1 did not join activity 3, so the server refuses the sign-in.
		cameraSees(1);
		assertEquals("王管理未参加此活动", toastAfter(() -> scan[0].findViewById(R.id.preview_view).performClick()));
		cameraSees(4);
		// The login changes after the screen was built; each tap's request uses whoever is logged
		// in at that moment.
		login("zhangsan", "123456");
		// This account does not lead activity 3, so the server refuses.
		assertEquals("您不是此活动的负责人", toastAfter(() -> scan[0].findViewById(R.id.preview_view).performClick()));
		// No refusal wrote an attendance row.
		assertEquals(0, server.table("attendances").size());
	}

	@Test
	public void mineScanEntryOpensScanForTheActivity() throws Exception {
		login("admin", "admin123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The mine-tab entry starts CurrentActive from the main screen; that intent is then used
		// to build it.
		UIHelper.showCurrentActive(main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CurrentActive current = Robolectric.buildActivity(CurrentActive.class, intent).setup().get();
		click(loaded(current, R.id.listCurrentActive), 0);
		Intent next = shadowOf(current).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		// This account's first current activity is 1.
		assertEquals("1", next.getStringExtra("actid"));
	}

	@Test
	public void signInOnceThenRefused() throws Exception {
		login("leader", "leader123");
		// The "sign" extra makes a row tap sign the user in directly, without a scan.
		Intent intent = new Intent(app, CurrentActive.class).putExtra("admin", "sign");
		CurrentActive current = Robolectric.buildActivity(CurrentActive.class, intent).setup().get();
		ListView list = loaded(current, R.id.listCurrentActive);
		assertEquals("社区义诊", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.news_listitem_title)).getText().toString());
		assertEquals("签到成功，服务时长增加3小时", toastAfter(() -> click(list, 0)));
		// The toast's 3 hours over user 2's previous value give 89.
		assertEquals("89", server.find("users", "id", 2).getString("servertime"));
		// The second tap is refused and the attendance count stays at 1.
		assertEquals("您已签到过此活动", toastAfter(() -> click(list, 0)));
		assertEquals(1, server.table("attendances").size());
	}

	private Setadmin setadminFromCurrentActive() throws Exception {
		login("leader", "leader123");
		// The "setadmin" extra routes a row tap to Setadmin for that activity.
		Intent intent = new Intent(app, CurrentActive.class).putExtra("admin", "setadmin");
		CurrentActive current = Robolectric.buildActivity(CurrentActive.class, intent).setup().get();
		click(loaded(current, R.id.listCurrentActive), 0);
		Intent next = shadowOf(current).getNextStartedActivity();
		// Setadmin receives the id under actionid, not actid.
		assertEquals("3", next.getStringExtra("actionid"));
		return Robolectric.buildActivity(Setadmin.class, next).setup().get();
	}

	@Test
	public void setAdminsMakesCheckedMembersAdmins() throws Exception {
		Setadmin setadmin = setadminFromCurrentActive();
		ListView list = loaded(setadmin, R.id.set_act_admin_list);
		// Activity 3 lists three members to choose from.
		assertEquals(3, list.getAdapter().getCount());
		// Rows 1 and 2 are checked; the server then stores users 3 and 4 as admins.
		click(list, 1);
		click(list, 2);
		assertEquals("添加成功！！", toastAfter(() -> setadmin.findViewById(R.id.set_act_admin_sure).performClick()));
		assertEquals("[3,4]", server.find("activities", "id", 3).getJSONArray("admins").toJSONString());
		// On success the screen starts the main screen and finishes itself.
		assertEquals(MainActivity.class.getName(),
				shadowOf(setadmin).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setadmin.isFinishing());
		// 新负责人的当前活动中有了此活动
		assertEquals("3", ApiClient.getActiveListByUserId("4").get(0).getAct_id());
	}

	@Test
	public void setAdminRefusalShowsServersMessage() throws Exception {
		Setadmin setadmin = setadminFromCurrentActive();
		ListView list = loaded(setadmin, R.id.set_act_admin_list);
		// Row clicks toggle: row 1 is checked and then unchecked again, leaving only row 0.
		click(list, 0);
		click(list, 1);
		click(list, 1);
		// Row 0's user is refused, the whole request fails, admins stays empty and the screen
		// stays open.
		assertEquals("李队长已是活动负责人", toastAfter(() -> setadmin.findViewById(R.id.set_act_admin_sure).performClick()));
		assertFalse(setadmin.isFinishing());
		assertEquals(new JSONArray(), server.find("activities", "id", 3).getJSONArray("admins"));
	}

	@Test
	public void planRecordsListAndAddNote() throws Exception {
		login("leader", "leader123");
		MyPlan plan = Robolectric.buildActivity(MyPlan.class).setup().get();
		ListView plans = loaded(plan, R.id.frame_listview_pointrank);
		assertEquals(3, plans.getAdapter().getCount()); // 刷新头和两个项目
		// The progress view is hidden once the plans have loaded.
		assertEquals(View.GONE, plan.findViewById(R.id.rank_progress).getVisibility());
		// Position 1 is the first project below the pull header; no view is passed, and the tap
		// still opens the project.
		plans.performItemClick(null, 1, 1);
		Intent intent = shadowOf(plan).getNextStartedActivity();
		assertEquals(MyAction.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("planId"));

		MyAction action = Robolectric.buildActivity(MyAction.class, intent).setup().get();
		ListView records = loaded(action, R.id.frame_listview_myaction);
		// Plan 1 has two records.
		assertEquals(2, records.getAdapter().getCount());
		((EditText) action.findViewById(R.id.edt_commit_project_content)).setText("义诊物资已备齐");
		assertEquals("记录已添加", toastAfter(() -> action.findViewById(R.id.commit_project_button).performClick()));
		// After the commit the list reloads, and the new record comes last, at index 2.
		waitFor(() -> records.getAdapter().getCount() == 3);
		assertEquals("义诊物资已备齐", ((TextView) records.getAdapter().getView(2, null, records)
				.findViewById(R.id.news_listitem_author)).getText().toString());
		// The input box is cleared after a successful commit.
		assertEquals("", ((EditText) action.findViewById(R.id.edt_commit_project_content)).getText().toString());
	}

	@Test
	public void planListLoadFailureStopsTheSpinnersAndKeepsTheRows() throws Exception {
		login("leader", "leader123");
		// Requests under this path fail, so the first load of the plans fails.
		app.setProperty(AppContext.CONF_SERVER, server.url() + "/gone");
		MyPlan[] failed = new MyPlan[1];
		assertEquals("加载数据出错", toastAfter(() -> failed[0] = Robolectric.buildActivity(MyPlan.class).setup().get()));
		// A failed load still hides the progress view.
		assertEquals(View.GONE, failed[0].findViewById(R.id.rank_progress).getVisibility());

		app.setProperty(AppContext.CONF_SERVER, server.url());
		MyPlan plan = Robolectric.buildActivity(MyPlan.class).setup().get();
		ListView plans = loaded(plan, R.id.frame_listview_pointrank);
		// The server is broken only after a good load, so the next refresh fails with rows already
		// shown.
		app.setProperty(AppContext.CONF_SERVER, server.url() + "/gone");
		assertEquals("加载数据出错", toastAfter(() -> {
			// A drag from y 0 to 3000 pulls the header well down before release, which starts a
			// refresh.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				plans.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 3000, 0));
		}));
		// After the failed refresh the header goes back to its pull label, ready for another pull.
		assertEquals(app.getString(R.string.pull_to_refresh_pull_label), ((TextView) plans.findViewById(R.id.head_tipsTextView)).getText().toString());
		plans.performItemClick(null, 1, 1); // the rows of the last load
		assertEquals("1", shadowOf(plan).getNextStartedActivity().getStringExtra("planId"));
	}

	@Test
	public void noteRefusalsShowServersMessage() throws Exception {
		login("leader", "leader123");
		// Opens plan 1's records directly, without going through MyPlan.
		MyAction action = Robolectric.buildActivity(MyAction.class,
				new Intent(app, MyAction.class).putExtra("planId", "1")).setup().get();
		loaded(action, R.id.frame_listview_myaction);
		// Committing an empty note is refused.
		assertEquals("记录内容不能为空", toastAfter(() -> action.findViewById(R.id.commit_project_button).performClick()));
		// The login changes without rebuilding the screen, so the next commit is sent as admin,
		// who does not own this plan.
		login("admin", "admin123");
		((EditText) action.findViewById(R.id.edt_commit_project_content)).setText("代写一条");
		assertEquals("只能为自己的项目添加记录", toastAfter(() -> action.findViewById(R.id.commit_project_button).performClick()));
		// Neither refusal added a record; the table keeps the server's three rows.
		assertEquals(3, server.table("planRecords").size());
	}
}
