/*
 * Covers the crowdfunding list on home, RaiseDetailsActivity with its foot button, the
 * subscription popup, and the market tab through to the K-line page. Expected figures are
 * recomputed from the server's own answers and formatted with DF, so a change in server data moves
 * both sides. refusing makes requests to one path fail at connect, to check how screens behave
 * without that answer. popup reads the application's latest popup window, which the foot button
 * leaves behind. Projects 1001, 1002 and 1006 are the preheat, subscribing and traded examples
 * used throughout.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.home.ui.HomeActivity;
import com.elderel.wenfex.raise.model.RaiseModel;
import com.elderel.wenfex.raise.ui.BuyAgreementActivity;
import com.elderel.wenfex.raise.ui.KChartsActivity;
import com.elderel.wenfex.raise.ui.ManagementAgreementActivity;
import com.elderel.wenfex.raise.ui.RaiseDetailsActivity;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.ui.LoginActivity;
import com.elderel.wenfex.user.ui.UserRaiseRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crowdfunding list, project details, subscription and the market. */
public class RaiseJobTest extends JobSupport {
	/**
	 * Two decimals, the format the screens use for prices, changes and percentages.
	 */
	private static final DecimalFormat DF = new DecimalFormat("0.00");

	/** Prices then projects drawn by status; a tap opens the project's details. */
	@Test
	public void crowdfundingListByStatus() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.raise_list_view);
		// Six projects are expected, and waiting on the count avoids checking a half-filled list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

		View traded = row(list, "1006");
		JSONObject p = call("/product/price", "symbol", "SC001");
		// Change and percent come from price and prevClose: 9.45 against 9.00 gives 0.45 and
		// 5.00%, coloured #ff5252 because the price is not below prevClose.
		double price = p.getDoubleValue("price"), prev = p.getDoubleValue("prevClose");
		assertEquals("明星卡A 众筹", text(traded, R.id.name));
		assertEquals("9.00", text(traded, R.id.price));
		assertEquals(DF.format(price - prev), text(traded, R.id.new_price));
		assertEquals(DF.format((price - prev) / prev * 100) + "%", text(traded, R.id.new_prevClose));
		assertEquals(Color.parseColor(price >= prev ? "#ff5252" : "#4ba755"),
				((TextView) traded.findViewById(R.id.new_price)).getCurrentTextColor());

		View buying = row(list, "1002");
		JSONObject d = call("/raise/detail", "projectId", "1002");
		// Progress is purchaseNum over ftCrowndfundNum, so 2500 of 5000 shows 50.00%.
		assertEquals(DF.format(d.getDoubleValue("purchaseNum") / d.getDoubleValue("ftCrowndfundNum") * 100) + "%",
				text(buying, R.id.percent));
		assertEquals("剩余天数：", text(buying, R.id.remain_txt));
		assertEquals("10天", text(buying, R.id.remain_day));

		View preheat = row(list, "1001");
		assertEquals("距上线：", text(preheat, R.id.remain_txt));
		assertEquals("5天", text(preheat, R.id.remain_day));
		// A project not yet online has no gains row.
		assertEquals(View.GONE, preheat.findViewById(R.id.linear_raise_gains).getVisibility());

		// The row view and its index are passed as a real tap would pass them, and the started
		// intent must carry the projectId.
		list.performItemClick(buying, index(list, "1002"), 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RaiseDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("projectId"));

		refusing("/product/allPrice", () -> { // without prices the list still loads
			ListView unpriced = (ListView) start(HomeActivity.class).findViewById(R.id.raise_list_view);
			waitFor(() -> unpriced.getAdapter() != null && unpriced.getAdapter().getCount() == 6);
			return null;
		});

		// recreated while the list loads, the screen keeps no loading dialog once the list is there
		ActivityController<HomeActivity> again = controller(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// recreate runs while the first list request may still be out. The loading dialog, found
		// by its tag, must be gone once the list shows.
		again.recreate();
		ListView reloaded = (ListView) again.get().findViewById(R.id.raise_list_view);
		waitFor(() -> reloaded.getAdapter() != null
				&& again.get().getSupportFragmentManager().findFragmentByTag("加载中..") == null);
	}

	/** Details of projects in status 1 and 6 with records and page; the foot logs in, trades or buys. */
	@Test
	public void projectDetailsAndFoot() throws Exception {
		RaiseDetailsActivity preheat = details("1001");
		assertEquals("距上线", text(preheat, R.id.remain_text));
		assertEquals("5天", text(preheat, R.id.remain_day));
		// A preheat project offers no foot button.
		assertFalse(preheat.findViewById(R.id.foot).isShown());

		RaiseDetailsActivity d = details("1006");
		ListView records = (ListView) d.findViewById(R.id.list_dynamic);
		waitFor(() -> text(d, R.id.price).length() > 0);
		assertEquals("明星卡A 众筹", text(d, R.id.projectName));
		assertEquals("SC001", text(d, R.id.projectCode));
		assertEquals("9.00", text(d, R.id.ftDistributePrice));
		assertEquals("15.00%", text(d, R.id.scRevenueSharingRatio));
		assertEquals("12期", text(d, R.id.scRevenueDistributeCycle));
		assertEquals("5000", text(d, R.id.distributeNum));
		assertEquals("进入交易", text(d, R.id.buy_button));
		JSONObject p = call("/product/price", "symbol", "SC001");
		double price = p.getDoubleValue("price"), prev = p.getDoubleValue("prevClose");
		assertEquals(DF.format(price - prev), text(d, R.id.price));
		assertEquals(DF.format((price - prev) / prev * 100) + "%", text(d, R.id.prevClose));
		assertEquals(server.httpBase() + "/page/projectDesc?projectId=1006",
				shadowOf((WebView) d.findViewById(R.id.mWebView)).getLastLoadedUrl());
		ListAdapter rows = records.getAdapter();
		// Four subscription records; user ids are masked and counts are given in 张.
		assertEquals(4, rows.getCount());
		assertEquals("用户：13****00001", text(rows.getView(0, null, records), R.id.userid));
		assertEquals("认购：100张", text(rows.getView(0, null, records), R.id.buy_number));
		assertEquals("用户：13****00002", text(rows.getView(3, null, records), R.id.userid));

		// Without a session, the foot opens login instead of trading.
		d.findViewById(R.id.foot).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		login(USER, PASSWORD);
		// Once logged in, the traded project's foot selects SC001 for trading, closes the details
		// and asks home to switch pages by broadcast.
		d.findViewById(R.id.foot).performClick();
		assertEquals("SC001", FragmentTrading.proname);
		assertTrue(d.isFinishing());
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.contains("com.elderel.trading.change.page"));
		assertTrue(sent.contains("com.elderel.home.change.page"));

		refusing("/raise/detail", () -> { // the foot does nothing until the details arrive
			RaiseDetailsActivity failed = start(RaiseDetailsActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), RaiseDetailsActivity.class).putExtra("projectId", "1002"));
			failed.findViewById(R.id.foot).performClick();
			// Waiting for the loading dialog to go makes sure the failed request is over before
			// checking that no popup opened. This holds because no popup was opened earlier in
			// this test.
			waitFor(() -> failed.getSupportFragmentManager().findFragmentByTag("加载数据...") == null);
			assertEquals(null, popup());
			return null;
		});

		RaiseDetailsActivity buy = details("1002");
		buy.findViewById(R.id.foot).performClick();
		// The popup counts as loaded only when all three of its figures are filled.
		waitFor(RaiseJobTest::popupLoaded);
		assertTrue(popup().isShowing());
	}

	/** The popup shows max, balance and remaining; keypad and tick work; a purchase is held and both agreements open. */
	@Test
	public void subscribe() throws Exception {
		login(USER, PASSWORD);
		String token = SharedPreferencesManager.getTOKEN();
		RaiseDetailsActivity d = details("1002");
		d.findViewById(R.id.foot).performClick();
		waitFor(RaiseJobTest::popupLoaded);
		View v = popup().getContentView();
		JSONObject before = call("/raise/detail", "projectId", "1002");
		// The maximum, balance and remaining count are compared with fresh server answers, where
		// remaining is ftCrowndfundNum minus purchaseNum.
		int max = call("/raise/maxBuy", "userId", USER, "token", token, "projectId", "1002").getIntValue("max");
		String free = call("/user/money", "userId", USER, "token", token).getString("free");
		assertEquals(max + "张！", text(v, R.id.max_number));
		assertEquals(DF.format(Double.parseDouble(free)), text(v, R.id.total_free));
		assertEquals(String.valueOf(before.getIntValue("ftCrowndfundNum") - before.getIntValue("purchaseNum")),
				text(v, R.id.remaining_number));

		// Keys are pressed in order, with the count expected after each: one, two, plus, minus,
		// back (which deletes the last digit), then plus again. The total is 8 times the count, so
		// 12 gives 96.00.
		int[] keys = { R.id.one, R.id.two, R.id.image_jia, R.id.image_jian, R.id.back, R.id.image_jia };
		String[] counts = { "1", "12", "13", "12", "1", "2" };
		for (int i = 0; i < keys.length; i++) {
			v.findViewById(keys[i]).performClick();
			assertEquals(counts[i], text(v, R.id.number));
			assertEquals(DF.format(8 * Integer.parseInt(counts[i])), text(v, R.id.total_price));
		}
		// Each tap toggles the tick between the two drawables.
		ImageView gou = (ImageView) v.findViewById(R.id.image_gou);
		gou.performClick();
		assertEquals(R.drawable.meis, shadowOf(gou.getDrawable()).getCreatedFromResId());
		gou.performClick();
		assertEquals(R.drawable.gou, shadowOf(gou.getDrawable()).getCreatedFromResId());

		// Buying 2 adds 2 to purchaseNum. Once the popup refreshes, it must also lower the maximum
		// by 2 and the balance by 16, which is 2 times 8.
		v.findViewById(R.id.button_buy).performClick();
		waitForToast("购买成功！");
		assertEquals(UserRaiseRecordActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		JSONObject after = call("/raise/detail", "projectId", "1002");
		assertEquals(before.getIntValue("purchaseNum") + 2, after.getIntValue("purchaseNum"));
		waitFor(() -> text(v, R.id.max_number).equals((max - 2) + "张！")
				&& text(v, R.id.total_free).equals(DF.format(Double.parseDouble(free) - 16))
				&& text(v, R.id.remaining_number).equals(String.valueOf(after.getIntValue("ftCrowndfundNum") - after.getIntValue("purchaseNum"))));

		// Both agreement links start their screens from the details activity.
		v.findViewById(R.id.text_buy_agreement).performClick();
		assertEquals(BuyAgreementActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		v.findViewById(R.id.text_management_agreement).performClick();
		assertEquals(ManagementAgreementActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		refusing("/user/money", () -> { // buy before a balance is known
			details("1002").findViewById(R.id.foot).performClick();
			// The new popup differs from v. Waiting for its maximum shows that the details loaded
			// even though the balance did not.
			waitFor(() -> popup().getContentView() != v && text(popup().getContentView(), R.id.max_number).length() > 0);
			popup().getContentView().findViewById(R.id.one).performClick();
			// Buying with no known balance must end in the busy toast rather than a purchase.
			popup().getContentView().findViewById(R.id.button_buy).performClick();
			waitForToast("系统繁忙，稍后再试");
			return null;
		});
	}

	/** Quotes with change, percent and colours, refreshed by the poll; a tap opens the K-line page and its trade button switches to 交易. */
	@Test
	public void marketQuotesAndKline() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.layout_market).performClick();
		ListView list = (ListView) home.findViewById(R.id.list_market);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter first = list.getAdapter();
		// The expected rows are the server's market list, in the same order.
		JSONArray data = call("/market/list").getJSONArray("data");
		assertEquals(data.size(), first.getCount());
		for (int i = 0; i < data.size(); i++) {
			JSONObject m = data.getJSONObject(i);
			double change = m.getDoubleValue("close") - m.getDoubleValue("prevClose");
			View row = first.getView(i, null, list);
			assertEquals(m.getString("symbol"), text(row, R.id.code));
			// A rise gets a plus sign and a fall keeps its minus. The percent uses the absolute
			// change with one decimal, so 9.50 against 10.00 gives -0.50 and 5.0%, coloured
			// #ff5252 as a fall.
			assertEquals((change > 0 ? "+" : "") + DF.format(change), text(row, R.id.as_price));
			assertEquals(new DecimalFormat("0.0").format(Math.abs(change) / m.getDoubleValue("prevClose") * 100) + "%",
					text(row, R.id.fall_price));
			assertEquals(Color.parseColor(change < 0 ? "#ff5252" : "#4ba755"),
					((TextView) row.findViewById(R.id.fall_price)).getCurrentTextColor());
		}
		// The market poll must replace the adapter with a new one.
		waitFor(() -> list.getAdapter() != first);

		// Tapping the first row, SC001, opens its K-line page, whose title and page URL are then
		// checked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity k = follow(home);
		assertTrue(k instanceof KChartsActivity);
		assertEquals("明星卡A", text(k, R.id.title));
		assertEquals(server.httpBase() + "/page/kline?symbol=SC001",
				shadowOf((WebView) k.findViewById(R.id.mWebView)).getLastLoadedUrl());

		// The trade button selects SC001, closes the K-line page and switches home to the 交易 tab,
		// which is recognised by its label colour.
		k.findViewById(R.id.head_right_click).performClick();
		assertEquals("SC001", FragmentTrading.proname);
		assertTrue(k.isFinishing());
		int selected = home.getResources().getColor(R.color.head_bottom);
		waitFor(() -> ((TextView) home.findViewById(R.id.text_trading)).getCurrentTextColor() == selected);
		assertFalse(list.isShown());
		assertTrue(shows(home.findViewById(R.id.home_fragment), "SC001"));
		// The trading page then loads SC001's limits, so maxPrice leaves its reset value of 0.
		waitFor(() -> !"0".equals(FragmentTrading.maxPrice));
	}

	/**
	 * Tests read the name and the records at once, so this waits until both have arrived.
	 */
	private RaiseDetailsActivity details(String projectId) throws Exception {
		RaiseDetailsActivity d = start(RaiseDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RaiseDetailsActivity.class).putExtra("projectId", projectId));
		waitFor(() -> text(d, R.id.projectName).length() > 0
				&& ((ListView) d.findViewById(R.id.list_dynamic)).getAdapter() != null);
		return d;
	}

	private static boolean popupLoaded() {
		return popup() != null && text(popup().getContentView(), R.id.max_number).length() > 0
				&& text(popup().getContentView(), R.id.total_free).length() > 0
				&& text(popup().getContentView(), R.id.remaining_number).length() > 0;
	}

	/** Runs body while requests for path can't connect, as on a network error. */
	private static void refusing(String path, Callable<Void> body) throws Exception {
		// The default selector is kept so it can be restored in finally, even when body throws.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(path.equals(uri.getPath())
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			// Nothing is recorded here, and the connect error reaches whoever made the request.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			body.call();
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * The latest popup of the whole application, which may belong to an earlier screen, so callers
	 * compare it with an old content view or wait for its fields to fill.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Finds the adapter position by projectId, and throws AssertionError when no row matches.
	 */
	private static int index(ListView list, String projectId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (projectId.equals(((RaiseModel) list.getAdapter().getItem(i)).getProjectId())) {
				return i;
			}
		}
		throw new AssertionError("no row " + projectId);
	}

	private static View row(ListView list, String projectId) {
		// Builds a fresh row view for that position rather than reading one on screen, so rows
		// scrolled out of view can be checked too.
		return list.getAdapter().getView(index(list, projectId), null, list);
	}
}
