/*
 * Hosts the trading screen, where five tabs switch between buy/sell, open orders, order history,
 * news and product pages. All five pages are added once to one container and are then shown or
 * hidden. The product symbol and its price limits live in public static fields that other screens
 * can read and write. A broadcast on the change-page action selects a tab, updates the title and
 * fetches the current product's limit prices. Opening the open-orders tab broadcasts a request
 * asking that page to load its data.
 */
package com.elderel.wenfex.trading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.fragment.FragmentBuySell;
import com.elderel.wenfex.trading.fragment.FragmentHistoricalCommission;
import com.elderel.wenfex.trading.fragment.FragmentNews;
import com.elderel.wenfex.trading.fragment.FragmentNoDeal;
import com.elderel.wenfex.trading.fragment.FragmentProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易: 买卖, 当前委托, 历史委托, 新闻, 产品介绍
 */
public class FragmentTrading extends Fragment implements View.OnClickListener {

	/** 当前交易的产品代码 */
	public static String proname = "";
	/** 涨停价 */
	public static String maxPrice = "0";
	/** 跌停价 */
	public static String minPrice = "0";

	/**
	 * The root view is kept so the asynchronous price callback can find the limit-price TextViews
	 * later.
	 */
	private View view;
	private TextView title;
	/**
	 * tabs[i] and pages[i] share index i, so showPage needs both arrays to have five entries in
	 * the same order.
	 */
	private TextView[] tabs;
	private Fragment[] pages;
	private ChangePageReceiveBroadCast mChangePageReceiveBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_trading, container, false);
		view.findViewById(R.id.head_left_click).setVisibility(View.GONE);
		view.findViewById(R.id.head_right_click).setVisibility(View.GONE);
		title = (TextView) view.findViewById(R.id.title);
		// The title shows whatever proname holds when the view is built, which is the empty string
		// until something assigns it.
		title.setText(proname);

		// This order fixes the indexes used by showPage and by the status extra: 0 buy/sell, 1
		// open orders, 2 history, 3 news, 4 product.
		tabs = new TextView[5];
		tabs[0] = (TextView) view.findViewById(R.id.tab_buy_sell);
		tabs[1] = (TextView) view.findViewById(R.id.tab_no_deal);
		tabs[2] = (TextView) view.findViewById(R.id.tab_history);
		tabs[3] = (TextView) view.findViewById(R.id.tab_news);
		tabs[4] = (TextView) view.findViewById(R.id.tab_product);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		// The receiver is registered with the host activity, so onDestroy unregisters it from that
		// same activity.
		mChangePageReceiveBroadCast = new ChangePageReceiveBroadCast();
		getActivity().registerReceiver(mChangePageReceiveBroadCast,
				new IntentFilter("com.elderel.trading.change.page"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// support-v4 r7 没有 getChildFragmentManager, 子页面通过 Activity 的 FragmentManager
		// 加到本页面的 FrameLayout 中(此时本页面的 View 已加入 Activity)
		pages = new Fragment[] { new FragmentBuySell(), new FragmentNoDeal(),
				new FragmentHistoricalCommission(), new FragmentNews(),
				new FragmentProductDetails() };
		// All five pages are added in a single transaction, so every page is in the container
		// before any show or hide runs.
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		for (Fragment page : pages) {
			ft.add(R.id.trading_fragment, page);
		}
		ft.commitAllowingStateLoss();
		// showPage commits a second transaction after this one, so the pages already exist when
		// they are shown or hidden; page 0 starts visible.
		showPage(0);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so a view that is not one of the tabs matches nothing
		// and the visible page does not change.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showPage(i);
			}
		}
	}

	/** 显示第 index 页, 隐藏其他页 */
	private void showPage(int index) {
		// Each page is either shown or hidden in one transaction, so an index from 0 to 4 leaves
		// exactly one page visible, and any other index hides every page.
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i == index) {
				ft.show(pages[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.head_bottom));
			} else {
				ft.hide(pages[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.head_text));
			}
		}
		ft.commitAllowingStateLoss();
		if (index == 1) {
			// 当前委托: 通知 FragmentNoDeal 加载数据
			getActivity().sendBroadcast(new Intent("com.elderel.trading.nodeal.data"));
		}
	}

	/** 加载产品的涨停价和跌停价 */
	private void loadProductPrice() {
		// For example, proname ABC gives API.PRODUCT_PRICE + "?symbol=ABC"; the symbol is appended
		// exactly as stored.
		IRequest.get(API.PRODUCT_PRICE + "?symbol=" + proname, new RequestListener() {

			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("涨跌停价格", json);
				JSONObject object = new JSONObject(json);
				// If maxPrice is present but minPrice is missing, maxPrice is already updated when
				// getString throws JSONException, and neither TextView changes.
				maxPrice = object.getString("maxPrice");
				minPrice = object.getString("minPrice");
				// 买卖页在本页面的容器中, 答复到达后显示新产品的涨停价和跌停价
				((TextView) view.findViewById(R.id.rose_price)).setText(maxPrice);
				((TextView) view.findViewById(R.id.fall_price)).setText(minPrice);
			}

			@Override
			public void requestError(VolleyError error) {
				// On error, maxPrice and minPrice keep their previous values and only a log line
				// is written.
				Log.d("涨跌停价格", "错误");
			}
		});
	}

	@Override
	public void onDestroy() {
		// The null check covers onDestroy running when onCreateView never created the receiver.
		if (mChangePageReceiveBroadCast != null) {
			getActivity().unregisterReceiver(mChangePageReceiveBroadCast);
		}
		super.onDestroy();
	}

	/** 切换页面广播: status 为页面序号 0..4 */
	public class ChangePageReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra falls back to 0, which is the buy/sell tab.
			showPage(intent.getIntExtra("status", 0));
			title.setText(proname);
			// Both the title and the price request use proname as it stands when the broadcast
			// arrives, so senders must update proname before broadcasting.
			loadProductPrice();
		}
	}
}
