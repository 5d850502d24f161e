/*
 * Drives the goods page and the order screen under Robolectric against the PortalServer stub. Each
 * test checks both what the screens show and what the stub's tables hold afterwards. A test first
 * stores a login for a seed user, then opens CommodityDetail through UIHelper as a favorite would.
 * To order, it taps the order button and builds the CommitOrder that tap started. Screens are
 * chained by taking the next started intent from the application shadow, so each helper must run
 * right after the tap that starts its screen. fill types all four order fields and taps commit in
 * one step, so one CommitOrder can be refilled for many cases.
 */
package com.zalvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolia.app.AppTest;
import com.zalvolia.app.bean.URLs;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.PortalServer;
import com.zalvolia.volunteermobile.R;

public class StoreTest extends AppTest {

	private void login(int id) {
		// Passes the seed row through publicUser before parsing it, so the stored login holds what
		// the stub's login answers; saveLoginInfo then makes that user the logged-in one for every
		// later request.
		app.saveLoginInfo(JSON.parseObject(PortalServer.publicUser(server.find("users", "id", id)).toJSONString(),
				UserInfo.class));
	}

	/** Opens the goods as a favorite does (MyCenter: showCommodyityDetail(ctx, favid, "")). */
	private CommodityDetail goods(String id) {
		UIHelper.showCommodyityDetail(app, id, "");
		// getNextStartedActivity removes the intent it answers, so the activity is built from
		// exactly the intent showCommodyityDetail started, extras included.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(CommodityDetail.class, intent).setup().get();
	}

	/** Taps "order" on the goods page and opens the CommitOrder it starts. */
	private CommitOrder order(CommodityDetail detail) {
		detail.findViewById(R.id.img_commodity_detail_commit).performClick();
		// The order button starts CommitOrder with the goods and the buyer's price in its extras;
		// the last test reads levelPoint from them.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(CommitOrder.class, intent).setup().get();
	}

	private static void fill(Activity a, String count, String receiver, String address, String phone) {
		((TextView) a.findViewById(R.id.txt_commitorder_count)).setText(count);
		((TextView) a.findViewById(R.id.txt_commitorder_receiver)).setText(receiver);
		((TextView) a.findViewById(R.id.txt_commitorder_address)).setText(address);
		((TextView) a.findViewById(R.id.txt_commitorder_phone)).setText(phone);
		// Every call ends in a commit tap, so the latest toast afterwards is the one this commit
		// raised.
		a.findViewById(R.id.btn_commit_order).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsShowsServerGoodsStarPricesAndMyPoints() {
		// The star price is below the base one: 80.0 here against the 100.0 that a user without a
		// star sees in the last test.
		login(3); // 张三: two stars, 200 points
		CommodityDetail detail = goods("1");
		assertEquals("志愿者纪念水杯", text(detail, R.id.txt_commodity_title));
		assertEquals("20", text(detail, R.id.txt_commodity_inventory));
		assertEquals("80.0分", text(detail, R.id.txt_commodity_score));
		assertTrue(text(detail, R.id.txt_commodity_contents).startsWith("印有志愿服务标志"));
		ImageView photo = (ImageView) detail.findViewById(R.id.img_commodity_icon_image);
		// The photo loads in the background, so the test polls until the ImageView has a drawable.
		waitFor(() -> photo.getDrawable() != null);

		detail.findViewById(R.id.txtcommoditydetail_info).performClick(); // the detail tab first
		// The star tab shows the prices of the highest and lowest star levels and the user's own
		// 200 points.
		detail.findViewById(R.id.txtcommoditydetail_start).performClick();
		assertEquals("50分", text(detail, R.id.txt_five_star_title));
		assertEquals("90分", text(detail, R.id.txt_one_star_title));
		assertEquals("200", text(detail, R.id.txt_order_my_score));

		// Tapping the photo opens a zoom dialog whose image loads separately, hence a second wait.
		photo.performClick();
		ImageView big = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imagezoomdialog_image);
		waitFor(() -> big.getDrawable() != null);
	}

	@Test
	public void favoritingShowsServerMessage() {
		login(3);
		CommodityDetail detail = goods("1");
		// The first tap adds row 2 to the favorites table, after the seed's row 1. It stores the
		// goods id as the string favid with type 4 and swaps the icon's drawable resource.
		detail.findViewById(R.id.img_commodity_detail_like).performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.commodity_detail_icon_unlike, shadowOf(((ImageView) detail
				.findViewById(R.id.img_commodity_detail_like)).getDrawable()).getCreatedFromResId());
		JSONObject fav = server.find("favorites", "id", 2);
		assertEquals("1", fav.getString("favid"));
		assertEquals(4, fav.getIntValue("type"));
		// A second tap on the same goods raises the already-favorited message instead of the
		// success one.
		detail.findViewById(R.id.img_commodity_detail_like).performClick();
		assertEquals("您已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderTakesStarPriceTimesCountAndGoesBackToGoods() {
		login(3);
		// The price follows the user's level even though the star tab was never opened. Two items
		// at 80 charge 160 points, 200 − 160 leaves 40, and stock drops from 20 to 18.
		CommitOrder order = order(goods("1")); // the star tab never opened
		assertEquals("志愿者纪念水杯", text(order, R.id.txt_shopping_title));
		fill(order, "2", "张三", "市南区香港中路1号", "13800000003");
		assertEquals("兑换成功，请等待发货", ShadowToast.getTextOfLatestToast());
		// A successful order finishes CommitOrder, which returns to the goods page.
		assertTrue(order.isFinishing());
		assertEquals(40, server.find("users", "id", 3).getIntValue("point"));
		assertEquals("18", server.find("goods", "id", 1).getString("stock"));
		JSONObject row = server.find("orders", "id", 1);
		// sumpoint holds the order's total, not the unit price.
		assertEquals(160, row.getIntValue("sumpoint"));
		assertEquals("市南区香港中路1号", row.getString("address"));
	}

	@Test
	public void commitOrderChecksEachFieldAndMyPointsSendingNothing() {
		login(3);
		CommitOrder order = order(goods("1"));
		// Each row is count, receiver, address, phone and the expected toast. The counts 0, 00 and
		// -1 share one message, and so does 99999999999, which lies beyond int. 2147483647 is a
		// valid int but far above 200 points, and 3 × 80 = 240 also exceeds them.
		String[][] cases = { { "", "a", "b", "c", "请输入兑换数量" }, { "0", "a", "b", "c", "数量不能小于0" },
				{ "00", "a", "b", "c", "数量不能小于0" }, { "-1", "a", "b", "c", "数量不能小于0" },
				{ "99999999999", "a", "b", "c", "数量不能小于0" }, { "2147483647", "a", "b", "c", "您的积分不足" },
				{ "1", "", "b", "c", "请输入收货人" }, { "1", "a", "", "c", "请输入收货地址" },
				{ "1", "a", "b", "", "请输入联系电话" }, { "3", "a", "b", "c", "您的积分不足" } };
		// The same CommitOrder is reused, since a refused commit leaves the screen open for the
		// next case.
		for (String[] c : cases) {
			fill(order, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the server: the order table stays empty and the points stay at 200.
		assertEquals(0, server.table("orders").size());
		assertEquals(200, server.find("users", "id", 3).getIntValue("point"));
	}

	@Test
	public void anUnreadableFavoriteAnswerOrGoodsThatFailToLoadShowNoCrash() throws Exception {
		login(3);
		PortalServer broken = PortalServer.start();
		// The route answers plain text that lacks the expected structure, so parsing fails and the
		// screen shows the parser-failed string.
		broken.route(URLs.FAVORITE_INFO, p -> "系统错误"); // no comma, no colon
		app.setProperty(AppContext.CONF_SERVER, broken.url());
		goods("1").findViewById(R.id.img_commodity_detail_like).performClick();
		assertEquals(app.getString(R.string.xml_parser_failed), ShadowToast.getTextOfLatestToast());
		broken.stop();

		// Port 1 on the loopback gets no answer, so the goods never load; the three taps must then
		// start nothing and open no dialog.
		app.setProperty(AppContext.CONF_SERVER, "http://127.0.0.1:1"); // the goods can't be read
		CommodityDetail detail = goods("1");
		for (int id : new int[] { R.id.img_commodity_detail_commit, R.id.img_commodity_icon_image,
				R.id.img_commodity_detail_like })
			detail.findViewById(id).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverPricesByLevelAndRefusesShortStockOrPoints() {
		login(1); // 王管理: no star, pays the base price shown
		CommodityDetail detail = goods("1");
		assertEquals("100.0分", text(detail, R.id.txt_commodity_score));
		CommitOrder order = order(detail);
		// Without a star the order screen receives the base price of 100 as levelPoint, and one
		// item leaves the user 400 points.
		assertEquals(100, order.getIntent().getIntExtra("levelPoint", 0));
		fill(order, "1", "王管理", "市南区", "13800000001");
		assertEquals("兑换成功，请等待发货", ShadowToast.getTextOfLatestToast());
		assertEquals(400, server.find("users", "id", 1).getIntValue("point"));

		// Goods 2 holds one in stock, so an order of two is refused with the stock message and its
		// stock stays 1.
		fill(order(goods("2")), "2", "王管理", "市南区", "13800000001");
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

		// The stored login still holds the old points, so only the server can refuse here, with
		// 100 needed against 50.
		server.find("users", "id", 1).put("point", 50); // spent elsewhere since login
		fill(order(goods("1")), "1", "王管理", "市南区", "13800000001");
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		// Of the three orders only the first was kept: one row, and goods 1 down from 20 to 19.
		assertEquals(1, server.table("orders").size());
		assertEquals("19", server.find("goods", "id", 1).getString("stock"));
		assertNotNull(server.find("goods", "id", 2));
		assertEquals("1", server.find("goods", "id", 2).getString("stock"));
	}
}
