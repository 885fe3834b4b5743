/*
 * Checks the rules of the buy form on the trading page, the depth book's handling of incremental
 * updates, and XListView's pull gestures. buySell opens home, switches to the trading tab, selects
 * SC001 through the static field plus broadcasts, and waits until the price limits are loaded into
 * FragmentTrading; the first two tests work on the page it returns. The only orders placed at the
 * server are cancelled again, so the book returns to its snapshot.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.view.XListView;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.home.ui.HomeActivity;
import com.elderel.wenfex.trading.fragment.FragmentBuySell;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.elderel.wenfex.TradingJobTest.drag;
import static com.elderel.wenfex.TradingJobTest.fmt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the order form, of the depth book's merge and of XListView. */
public class OrderRulesTest extends JobSupport {
	/**
	 * Set by buySell and read afterwards to see which screen a refused order started.
	 */
	private HomeActivity home;

	/** A buy is refused, with its toast, for no price, no quantity, a price outside the limits, no login and short money. */
	@Test
	public void orderChecksRefuse() throws Exception {
		View page = buySell();
		TextView price = page.findViewById(R.id.text_price_trading), quantity = page.findViewById(R.id.text_number_trading);
		refused(page, "请输入或选择价格！");
		// Each step fills just enough that the next rule is the first one to fail.
		price.setText(FragmentTrading.minPrice);
		refused(page, "请输入数量！");
		// The quantity stays 99999 for the rest of the test, which is what makes the final balance
		// check fail.
		quantity.setText("99999");
		// One cent above the upper limit, then one cent below the lower one.
		price.setText(fmt(Double.parseDouble(FragmentTrading.maxPrice) + 0.01));
		refused(page, "您输入的价格不能高于涨停价格！");
		price.setText(fmt(Double.parseDouble(FragmentTrading.minPrice) - 0.01));
		refused(page, "您输入的价格不能低于跌停价格！");
		price.setText(FragmentTrading.minPrice);
		refused(page, "请先登录用户！");
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		login(USER, PASSWORD);
		// After login the tab is reopened so the page can show the balance, which is awaited
		// before the last check.
		home.findViewById(R.id.layout_trading).performClick();
		String free = call("/user/money", "userId", USER, "token", SharedPreferencesManager.getTOKEN()).getString("free");
		waitFor(() -> text(page, R.id.total_free).equals(free));
		refused(page, "可用余额不足，请及时充值！");
	}

	/** A depthUpdate whose updateId is not above the snapshot's is ignored; one with quantity 0 removes its level. */
	@Test
	public void depthBookMerge() throws Exception {
		// The snapshot supplies the lastUpdateId and the best ask used below.
		JSONObject book = call("/trade/depth", "symbol", "SC001");
		View page = buySell();
		ListView asks = page.findViewById(R.id.list_bids);
		waitFor(() -> asks.getAdapter() != null);
		// The value TradingJobTest.level reads before any update, compared with its later values.
		String best = TradingJobTest.level(asks, 6);
		// With asks present, x is one cent under the best ask, so it would become the new best:
		// 9.50 gives 9.49. With no asks, ask is the upper limit plus one cent, and x comes back to
		// the limit itself.
		double ask = book.getJSONArray("asks").isEmpty() ? Double.parseDouble(FragmentTrading.maxPrice) + 0.01
				: book.getJSONArray("asks").getJSONArray(0).getDoubleValue(0);
		String x = fmt(ask - 0.01);

		// The handler is read by reflection from the buy button's listener, which must be the
		// FragmentBuySell, so a message can be injected without the server.
		Field field = FragmentBuySell.class.getDeclaredField("myHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(shadowOf((View) page.findViewById(R.id.button_buy)).getOnClickListener());
		// updateId equals lastUpdateId rather than exceeding it, so the update must be dropped and
		// the level must not change.
		Message.obtain(handler, 0x0124, "{\"eventType\":\"depthUpdate\",\"updateId\":" + book.getIntValue("lastUpdateId")
				+ ",\"bids\":[],\"asks\":[[" + x + ",5]]}").sendToTarget();
		shadowOf(getMainLooper()).idle();
		assertEquals(best, TradingJobTest.level(asks, 6));

		String token = TradingJobTest.token(USER, PASSWORD);
		// A real sell of 1 at x must appear as the first ask. Cancelling it must bring the earlier
		// level back.
		String id = TradingJobTest.order(USER, token, "SELL", "LIMIT", x, 1).getString("orderId");
		waitFor(() -> TradingJobTest.level(asks, 6).equals("卖1 " + x + " 1"));
		call("/trade/cancel", "userId", USER, "token", token, "symbol", "SC001", "orderId", id);
		waitFor(() -> TradingJobTest.level(asks, 6).equals(best));
	}

	/** XListView: a long pull at the top refreshes, a short one not; an upward drag that stops on the last row loads more. */
	@Test
	public void xListViewRefreshesAndLoadsMore() throws Exception {
		// A bare Activity hosts the list, so only XListView's own behaviour is exercised.
		Activity activity = start(Activity.class);
		XListView list = new XListView(activity);
		List<String> calls = new ArrayList<>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		// Thirty rows do not fit on screen, so the bottom is reached only by dragging.
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
		activity.setContentView(list);
		shadowOf(getMainLooper()).idle();
		drag(list, 10, 40, 40);
		// The short pull must call nothing, and the long one exactly one refresh.
		assertEquals(List.of(), calls);
		drag(list, 10, 300, 300);
		assertEquals(List.of("refresh"), calls);
		// Drags upward until the last row is visible. No load-more may fire before then, and
		// exactly one must fire after.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			assertEquals(1, calls.size());
			drag(list, 400, 300, 200, 100, 0);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(List.of("refresh", "more"), calls);
	}

	private View buySell() throws Exception {
		home = start(HomeActivity.class);
		home.findViewById(R.id.layout_trading).performClick();
		ViewGroup pages = home.findViewById(R.id.trading_fragment);
		waitFor(() -> pages.getChildCount() == 5);
		FragmentTrading.proname = "SC001";
		home.sendBroadcast(new Intent("com.elderel.trading.change.page"));
		home.sendBroadcast(new Intent("com.elderel.trading.buy"));
		waitFor(() -> !"0".equals(FragmentTrading.minPrice));
		return pages.getChildAt(0);
	}

	/**
	 * Compares with the latest toast, so a click that shows no toast would still match the
	 * previous message.
	 */
	private static void refused(View page, String toast) {
		page.findViewById(R.id.button_buy).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
