/*
 * Opens HomeActivity's trading tab and checks its five pages, held as children of the
 * trading_fragment container with one visible at a time. open() builds the activity through a
 * controller so tests can later pause, stop and destroy it, choose() picks product SC001 and a
 * page with the same broadcasts the positions screen sends, and shownPage() reports which child is
 * visible. Expected values come from direct server calls and are compared with row texts bound
 * fresh from the adapters; history rows on both sides are reduced to "ordered executed
 * status-word" strings through WORDS. Orders placed with order() under USER's token change the
 * book and balances the open screen must follow.
 */
package com.elderel.wenfex;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.home.ui.HomeActivity;
import com.elderel.wenfex.trading.fragment.FragmentBuySell;
import com.elderel.wenfex.trading.fragment.FragmentHistoricalCommission;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.trading.ui.NewsDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 交易 tab of HomeActivity and its five pages against the stand-in server. */
public class TradingJobTest extends JobSupport {
	/**
	 * Maps the server's order status codes to the words the history rows show; a status missing
	 * from the map puts "null" into the expected row.
	 */
	static final Map<String, String> WORDS = Map.of("NEW", "未成交", "PARTIALLY_FILLED", "部分成交", "REJECTED", "已拒绝",
			"CANCELED", "已取消", "FILLED", "全部成交");
	/**
	 * Set by open() and read by every helper that touches the pages, so each test calls open()
	 * first.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private ViewGroup pages;

	/** The tabs switch the pages; the product chosen by broadcast sets page, title and limit prices. */
	@Test
	public void tabsSwitchAndProductIsChosen() throws Exception {
		RuntimeEnvironment.setQualifiers("h800dp"); // a screen exactly 800 px high
		open();
		int[] tabs = { R.id.tab_buy_sell, R.id.tab_no_deal, R.id.tab_history, R.id.tab_news, R.id.tab_product };
		// The tabs are clicked from last to first so every click changes the visible page, and
		// waiting for each index shows each tab brings up its own child.
		for (int i = 4; i >= 0; i--) {
			home.findViewById(tabs[i]).performClick();
			int page = i;
			waitFor(() -> shownPage() == page);
		}
		choose(3);
		assertEquals(3, shownPage());
		// The title sits outside the page container, so it is looked up from the container's
		// parent.
		assertEquals("SC001", text((View) pages.getParent(), R.id.title));
		JSONObject limits = call("/product/price", "symbol", "SC001");
		assertEquals(limits.getString("maxPrice"), FragmentTrading.maxPrice);
		assertEquals(limits.getString("minPrice"), FragmentTrading.minPrice);
		View buySell = pages.getChildAt(0);
		// The buy-sell page shows the limit prices in rose_price and fall_price once the chosen
		// product's prices arrive.
		waitFor(() -> text(buySell, R.id.rose_price).equals(limits.getString("maxPrice"))
				&& text(buySell, R.id.fall_price).equals(limits.getString("minPrice")));
	}

	/** The book comes with the connection and follows others' trades; level, keypad and total fill the form. */
	@Test
	public void orderBookAndForm() throws Exception {
		JSONObject book = call("/trade/depth", "symbol", "SC001");
		open();
		View page = choose(0);
		// asks holds the view with id list_bids and bids the one with id list_asks; the sell side
		// puts its first level at position 6, the buy side at position 0.
		ListView asks = page.findViewById(R.id.list_bids), bids = page.findViewById(R.id.list_asks);
		waitFor(() -> asks.getAdapter() != null && bids.getAdapter() != null);
		assertEquals("卖1 " + top(book, "asks"), level(asks, 6));
		assertEquals("买1 " + top(book, "bids"), level(bids, 0));

		String a = token(USER, PASSWORD);
		for (String side : new String[] { "BUY", "SELL" }) {
			// Each market order trades against the book, so the wait needs both first levels and
			// the centre price to match the server's depth and last price after that order.
			order(USER, a, side, "MARKET", "", 1);
			JSONObject now = call("/trade/depth", "symbol", "SC001");
			String last = call("/product/price", "symbol", "SC001").getString("price");
			waitFor(() -> level(asks, 6).equals("卖1 " + top(now, "asks")) && level(bids, 0).equals("买1 " + top(now, "bids"))
					&& text(page, R.id.text_price_center).equals(last));
		}
		// The price part of the first sell level, used as the price that clicking that level
		// should copy into the form.
		String x = level(asks, 6).split(" ")[1];

		asks.performItemClick(asks.getAdapter().getView(6, null, asks), 6, 6);
		assertEquals(x, text(page, R.id.text_price_trading));
		// Touching the price field opens the keypad popup; back removes the last character and
		// five appends "5", so e.g. "5.20" becomes "5.25".
		page.findViewById(R.id.text_price_trading).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key(R.id.back);
		key(R.id.five);
		page.findViewById(R.id.text_number_trading).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key(R.id.one);
		key(R.id.two);
		// Touching the quantity field then pressing one and two gives "12"; the total is price
		// times 12 at two decimals, e.g. 5.25 gives "63.00".
		String price = x.substring(0, x.length() - 1) + "5";
		assertEquals(price, text(page, R.id.text_price_trading));
		assertEquals("12", text(page, R.id.text_number_trading));
		assertEquals(fmt(new BigDecimal(price).multiply(new BigDecimal(12)).doubleValue()),
				text(page, R.id.text_totalprice_trading));

		// With the server out of reach the book reconnects after a pause, and no more once the screen is gone.
		Object buySell = shadowOf((View) page.findViewById(R.id.button_buy)).getOnClickListener();
		String ws = FragmentBuySell.wsUrl;
		// Port 1 on loopback has nothing listening, so the connection fails; the saved URL is put
		// back at the end.
		FragmentBuySell.wsUrl = "ws://127.0.0.1:1/ws/";
		home.sendBroadcast(new Intent("com.elderel.trading.buy"));
		shadowOf(getMainLooper()).idle();
		Object worker = field(buySell, "mWebSocketWorker");
		// Half a second of real time without running the looper leaves the same worker, and three
		// seconds of main looper time bring a new one, so the retry is posted to the main looper
		// with a delay of at most three seconds.
		Thread.sleep(500);
		assertSame(worker, field(buySell, "mWebSocketWorker"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The assignment inside the assertion keeps the new worker for the check after destroy.
		assertNotSame(worker, worker = field(buySell, "mWebSocketWorker"));
		Thread.sleep(300);
		controller.pause().stop().destroy();
		// After destroy, six seconds of looper time must bring no new worker.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertSame(worker, field(buySell, "mWebSocketWorker"));
		FragmentBuySell.wsUrl = ws;
	}

	/** A's limit and market orders, buy and sell, fill against B's resting orders and refresh A's balance and position. */
	@Test
	public void placeLimitAndMarketOrders() throws Exception {
		login(USER, PASSWORD);
		open();
		View page = choose(0);
		// The last argument is the expected position change: +2 and +1 for the buys, -1 for each
		// sell; the limit buy goes in at the maximum price and the limit sell at the minimum.
		trade(page, R.id.button_Limit_unit_price, FragmentTrading.maxPrice, R.id.button_buy, 2);
		trade(page, R.id.button_market_price, null, R.id.button_buy, 1);
		trade(page, R.id.button_Limit_unit_price, FragmentTrading.minPrice, R.id.button_sell, -1);
		trade(page, R.id.button_market_price, null, R.id.button_sell, -1);
	}

	/** The open-orders page lists A's one open order; 撤单 confirmed in the dialog cancels it and empties the list. */
	@Test
	public void openOrdersAndCancel() throws Exception {
		login(USER, PASSWORD);
		String token = SharedPreferencesManager.getTOKEN();
		// Cancels every order still open from earlier tests, so the page starts from exactly the
		// order placed next.
		for (Object o : JSON.parseArray(post("/trade/openOrders", "userId", USER, "token", token))) {
			call("/trade/cancel", "userId", USER, "token", token, "symbol", ((JSONObject) o).getString("symbol"),
					"orderId", ((JSONObject) o).getString("orderId"));
		}
		// A limit buy at the minimum price is expected to stay open, giving the page one order to
		// list and cancel.
		order(USER, token, "BUY", "LIMIT", call("/product/price", "symbol", "SC001").getString("minPrice"), 1);
		JSONArray open = JSON.parseArray(post("/trade/openOrders", "userId", USER, "token", token));
		open();
		home.findViewById(R.id.tab_no_deal).performClick();
		ListView list = pages.getChildAt(1).findViewById(R.id.list_clinch_deal);
		List<String> ids = new ArrayList<>();
		open.forEach(o -> ids.add(((JSONObject) o).getString("orderId")));
		// Order ids must match the server's list in the same order.
		waitFor(() -> column(list, R.id.text_orderId).equals(ids));

		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.button_undo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("撤单成功！");
		// The server's open list is checked empty before the page, so the wait only covers the
		// page catching up.
		assertEquals("[]", post("/trade/openOrders", "userId", USER, "token", token));
		waitFor(() -> column(list, R.id.text_orderId).isEmpty());
	}

	/** The history shows A's orders with status words; pull-down refreshes page 1, the footer adds the next page. */
	@Test
	public void orderHistoryRefreshAndLoadMore() throws Exception {
		login(USER, PASSWORD);
		String token = SharedPreferencesManager.getTOKEN();
		open();
		home.findViewById(R.id.tab_history).performClick();
		ListView list = pages.getChildAt(2).findViewById(R.id.list_trading_history);
		// The list starts out showing page 1 of the server's history.
		waitFor(() -> history(list).equals(history(1)));

		String min = call("/product/price", "symbol", "SC001").getString("minPrice");
		// Eleven new cancelled orders change page 1, so the list only matches again once the
		// pull-down has refreshed it.
		for (int i = 0; i < 11; i++) {
			String id = order(USER, token, "BUY", "LIMIT", min, 1).getString("orderId");
			call("/trade/cancel", "userId", USER, "token", token, "symbol", "SC001", "orderId", id);
		}
		// Down at y 10, move to 300, up at 300: a pull-down gesture with events one second apart.
		drag(list, 10, 300, 300);
		waitFor(() -> history(list).equals(history(1)));
		assertEquals("1 0 已取消", history(list).get(0));

		List<String> both = history(1);
		both.addAll(history(2));
		// The last adapter position is the footer; clicking it loads page 2 and appends it to page
		// 1.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> history(list).equals(both));
		// A longer pull with more moves refreshes back to page 1 alone, dropping page 2.
		drag(list, 10, 100, 300, 300);
		waitFor(() -> history(list).equals(history(1)));

		// An empty answer that arrives after the screen is gone shows nothing.
		FragmentHistoricalCommission page = (FragmentHistoricalCommission) field(list, "mListener");
		controller.pause().stop().destroy();
		login("13700000004", "test123");
		page.getData();
		runFor(1000);
	}

	/** Both news types list their titles; a tap opens NewsDetailsActivity with its article page. */
	@Test
	public void newsOpenDetails() throws Exception {
		open();
		View page = choose(3);
		ListView list = page.findViewById(R.id.list_news);
		// The news page opens on the xwzx type; button_market_price on this page switches it to
		// wzgg.
		waitFor(() -> column(list, R.id.content).equals(titles("xwzx")));
		page.findViewById(R.id.button_market_price).performClick();
		waitFor(() -> column(list, R.id.content).equals(titles("wzgg")));

		JSONObject first = call("/news/list", "productCode", "SC001", "nodeType", "wzgg").getJSONArray("msg").getJSONObject(0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		for (String k : new String[] { "id", "nodeType", "title", "publishTime" }) {
			// The extra's key is the failure message, so a mismatch names which extra differs.
			assertEquals(k, first.getString(k), next.getStringExtra(k));
		}
		NewsDetailsActivity details = start(NewsDetailsActivity.class, next);
		assertEquals(first.getString("title"), text(details, R.id.news_title));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(first.getLongValue("publishTime"))),
				text(details, R.id.news_time));
		// The article page URL is built from the server base, the news id and the wzgg type.
		assertEquals(server.httpBase() + "/page/news?id=" + first.getString("id") + "&nodeType=wzgg",
				shadowOf((WebView) details.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}

	/** The product page shows SC001's earnings and loads its introduction page. */
	@Test
	public void productIntroduction() throws Exception {
		RuntimeEnvironment.setQualifiers("h2600dp"); // a screen above 2560 px high
		open();
		View page = choose(4);
		long renewEnd = call("/product/earnings", "productCode", "SC001").getLongValue("renewEndDate");
		// The circulating count appearing shows the earnings have loaded before the other fields
		// are read.
		waitFor(() -> text(page, R.id.circulateNum).equals("5000"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(renewEnd)), text(page, R.id.renewEndDate));
		assertEquals("15.00%", text(page, R.id.sharingRatio));
		assertEquals("0.35(0.35/张)", text(page, R.id.scRevenue));
		assertEquals(server.httpBase() + "/page/product?symbol=SC001",
				shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}

	private void open() throws Exception {
		// A controller rather than a plain start so tests can pause, stop and destroy this
		// activity later.
		controller = controller(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home = controller.get();
		home.findViewById(R.id.layout_trading).performClick();
		pages = home.findViewById(R.id.trading_fragment);
		// Ready once all five pages are attached and only the first is visible.
		waitFor(() -> pages.getChildCount() == 5 && shownPage() == 0);
	}

	private View choose(int status) throws Exception {
		// proname is set before the broadcasts so the buy broadcast loads SC001; maxPrice moving
		// off "0" shows its price limits have arrived.
		FragmentTrading.proname = "SC001";
		home.sendBroadcast(new Intent("com.elderel.trading.change.page").putExtra("status", status));
		home.sendBroadcast(new Intent("com.elderel.trading.buy"));
		waitFor(() -> shownPage() == status && !"0".equals(FragmentTrading.maxPrice));
		return pages.getChildAt(status);
	}

	/**
	 * Returns the index of the only visible child, -1 if none is visible, -2 if more than one is;
	 * e.g. children 0 and 3 both visible give -2.
	 */
	private int shownPage() {
		int shown = -1;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown = shown == -1 ? i : -2;
			}
		}
		return shown;
	}

	/**
	 * Waits until the page shows the server's balance and position, resets toasts so the success
	 * toast must be a new one, and fills the price only for limit orders.
	 */
	private void trade(View page, int kind, String price, int side, int delta) throws Exception {
		String[] before = account();
		waitFor(() -> text(page, R.id.total_free).equals(before[0]) && text(page, R.id.trading_position).equals(before[1]));
		ShadowToast.reset();
		page.findViewById(kind).performClick();
		if (price != null) {
			((TextView) page.findViewById(R.id.text_price_trading)).setText(price);
		}
		((TextView) page.findViewById(R.id.text_number_trading)).setText(String.valueOf(Math.abs(delta)));
		page.findViewById(side).performClick();
		waitForToast("下单成功！");
		String[] after = account();
		// The server position must move by exactly delta, and the balance must change at all.
		assertEquals(Double.parseDouble(before[1]) + delta, Double.parseDouble(after[1]), 0);
		assertNotEquals(before[0], after[0]);
		waitFor(() -> text(page, R.id.total_free).equals(after[0]) && text(page, R.id.trading_position).equals(after[1]));
	}

	/**
	 * Returns the free money and the SC001 position, both as two-decimal strings, except that no
	 * SC001 asset leaves the position as "0".
	 */
	private static String[] account() throws Exception {
		String token = SharedPreferencesManager.getTOKEN(), position = "0";
		for (Object o : JSON.parseArray(post("/trade/asset", "userId", USER, "token", token))) {
			if ("SC001".equals(((JSONObject) o).getString("productSymbol"))) {
				position = fmt(((JSONObject) o).getDoubleValue("free"));
			}
		}
		return new String[] { fmt(call("/user/money", "userId", USER, "token", token).getDoubleValue("free")), position };
	}

	static String token(String user, String password) throws Exception {
		// Logs in with the MD5 of the password and returns the token without touching the stored
		// preferences.
		return call("/user/login", "userId", user, "password", MD5Util.md5(password)).getString("token");
	}

	static JSONObject order(String user, String token, String side, String type, String price, int qty) throws Exception {
		// Always trades SC001; market orders pass an empty price.
		return call("/trade/order", "userId", user, "token", token, "symbol", "SC001", "side", side, "type", type,
				"price", price, "quantity", String.valueOf(qty));
	}

	/**
	 * Two decimals with DecimalFormat's default half-even rounding, e.g. 63 gives "63.00".
	 */
	static String fmt(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	static String top(JSONObject book, String side) {
		JSONArray rows = book.getJSONArray(side);
		// The first level as "price quantity", or "-- --" when that side of the book is empty.
		return rows.isEmpty() ? "-- --" : fmt(rows.getJSONArray(0).getDoubleValue(0)) + " " + rows.getJSONArray(0).getIntValue(1);
	}

	static String level(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		// Joins the level label, price and quantity with spaces, the same shape top() builds for
		// the server's book.
		return text(row, R.id.text_market) + " " + text(row, R.id.text_price) + " " + text(row, R.id.text_number);
	}

	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer wrappers are unwrapped so only data rows are read; with no adapter the
		// result is empty.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, list), id));
		}
		return texts;
	}

	private static List<String> history(ListView list) {
		// Zips three columns by position, so they must have equal length.
		List<String> rows = new ArrayList<>(), orig = column(list, R.id.origQty), done = column(list, R.id.executedQty);
		List<String> type = column(list, R.id.type);
		for (int i = 0; i < type.size(); i++) {
			rows.add(orig.get(i) + " " + done.get(i) + " " + type.get(i));
		}
		return rows;
	}

	private static List<String> history(int page) throws Exception {
		List<String> rows = new ArrayList<>();
		// The range runs from 0 to Long.MAX_VALUE so every order falls inside it, and only the
		// requested page is read.
		for (Object o : call("/trade/history", "userId", USER, "token", SharedPreferencesManager.getTOKEN(), "start", "0",
				"end", String.valueOf(Long.MAX_VALUE), "page", String.valueOf(page)).getJSONArray("data")) {
			JSONObject row = (JSONObject) o;
			rows.add(row.getString("origQty") + " " + row.getString("executedQty") + " " + WORDS.get(row.getString("status")));
		}
		return rows;
	}

	private static List<String> titles(String nodeType) throws Exception {
		List<String> titles = new ArrayList<>();
		call("/news/list", "productCode", "SC001", "nodeType", nodeType).getJSONArray("msg")
				.forEach(o -> titles.add(((JSONObject) o).getString("title")));
		return titles;
	}

	static void drag(View view, float... y) {
		for (int i = 0; i < y.length; i++) {
			// The first point is DOWN, the last UP and any between MOVE, all at x 10 and one
			// second apart; two points give no MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == y.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, action, 10, y[i], 0));
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not in a superclass.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void key(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		// Idling the main looper lets the key press take effect before the next read.
		shadowOf(getMainLooper()).idle();
	}
}
