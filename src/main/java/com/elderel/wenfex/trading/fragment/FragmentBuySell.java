/*
 * Shows an order-entry screen for the product in FragmentTrading.proname: a seven-row order book
 * on each side, the last price, the balance, the current holding, and price and quantity fields
 * that are filled from a pop-up keypad through broadcasts. The order book is first loaded from an
 * HTTP snapshot once the WebSocket opens. It is then kept current by depthUpdate events whose
 * updateId is above the snapshot's lastUpdateId, and both paths rebuild the list adapters from two
 * sorted depth maps. Socket callbacks are passed through myHandler, so every view change runs on
 * the thread that created the fragment. Receivers registered in onCreateView and removed in
 * onDestroy reconnect the feed and refresh the account figures.
 */
package com.elderel.wenfex.trading.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.view.RiseNumberUtils;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.Position;
import com.elderel.wenfex.trading.model.Trading;
import com.elderel.wenfex.trading.service.TradingAdapter;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.ui.LoginActivity;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles its own buy, sell and order-type buttons through onClick. The lists,
 * inputs and summary views below are bound in init, so they are null until onCreateView has run.
 */
public class FragmentBuySell extends Fragment implements OnClickListener {

	/**
	 * In loadData and setData this list gets the adapter built from askDepth.
	 */
	private ListView list_bids;// 卖
	/**
	 * In loadData and setData this list gets the adapter built from bidDepth.
	 */
	private ListView list_asks;// 买
	private EditText text_price_trading;// 输入交易价格
	private EditText text_number_trading;// 输入交易数量
	private TextView text_totalprice_trading;
	private TextView button_buy;
	private TextView button_sell;
	private TextView total_free;// 资金
	private TextView text_price_center;
	private TextView trading_position;
	private TextView position_market;
	private TextView can_buy_number;
	private TextView rose_price;
	private TextView fall_price;

	private LinearLayout linear_number;
	private LinearLayout linear_price;
	private LinearLayout linear_sum_price;

	private TextView button_Limit_unit_price; // 限价购买
	private TextView button_market_price; // 市价购买
	private View view;
	private TradingAdapter asksAdapter;
	private TradingAdapter bidsAdapter;

	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;

	private KeyBoardReceiveBroadCast mKeyBoardReceiveBroadCast;

	private KeyBoardReceiveBroadCastPrice mKeyBoardReceiveBroadCastPrice;
	private TradingBroadCast mTradingBroadCast;

	/**
	 * Set only by the two order-type buttons in onClick, and read there to choose which checks run
	 * and whether a price is sent.
	 */
	private String type = "LIMIT"; // LIMIT 限价单， MARKET 市价单, 默认限价交易
	private KeyboardPopuwindow mKeyboardPopuwindow;
	/**
	 * Taken from the HTTP snapshot in loadData; setData applies a depthUpdate only when its
	 * updateId is greater than this value.
	 */
	private int lastUpdateId;

	/**
	 * Ask levels as price to quantity. TreeMap's natural order keeps the lowest ask first, so the
	 * first key read is the one labelled 卖1.
	 */
	private final Map<Double, Double> askDepth = new TreeMap<Double, Double>();
	/**
	 * Bid levels as price to quantity, ordered from the highest price down by the comparator
	 * below, so the first key read is the best bid, labelled 买1.
	 */
	private final Map<Double, Double> bidDepth = new TreeMap<Double, Double>(
			new Comparator<Double>() {

				@Override
				public int compare(Double o1, Double o2) {
					// Reverses the natural order. For example, compare(10.5, 10.2) returns -1, so
					// 10.5 is placed before 10.2; equal prices return 0, so they share one entry.
					return o1 > o2 ? -1 : (o1.equals(o2) ? 0 : 1);
				}
			});

	/**
	 * Unbounded queue; loadData puts each parsed snapshot into it.
	 */
	private final BlockingQueue<JSONObject> updatesQueue = new LinkedBlockingQueue<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics(); // 创建了一张白纸
		// 获取窗口管理器,获取当前的窗口,调用getDefaultDisplay获取默认屏幕,把屏幕的宽高填充到白纸上
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// Only the pixel height is used below to choose a layout; the width is logged and nothing
		// more.
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		Log.i("Main", "Width = " + width);
		Log.i("Main", "Height = " + height);

		// The four ranges cover every height, so view is always set. For example, a 1080×1920
		// screen has height 1920, which fails "> 1920" and uses the centre layout, while a
		// 720×1280 screen uses the default layout.
		if (height < 800) {

			this.view = inflater.inflate(R.layout.fragment_buy_sell_small,
					container, false);

		} else if (height >= 800 && height <= 1280) {

			this.view = inflater.inflate(R.layout.fragment_buy_sell, container,
					false);
		} else if (height > 1280 && height <= 1920) {

			this.view = inflater.inflate(R.layout.fragment_buy_sell_centre,
					container, false);
		} else if (height > 1920) {

			this.view = inflater.inflate(R.layout.fragment_buy_sell_big,
					container, false);
		}

		// New receiver objects are made on each onCreateView, and onDestroy unregisters these same
		// instances.
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		mKeyBoardReceiveBroadCast = new KeyBoardReceiveBroadCast();
		mKeyBoardReceiveBroadCastPrice = new KeyBoardReceiveBroadCastPrice();
		mTradingBroadCast = new TradingBroadCast();

		// Receivers are registered on the activity, not on the fragment. The same
		// LoadDataReceiveBroadCast object listens for two actions, and one unregisterReceiver call
		// in onDestroy removes both.
		getActivity().registerReceiver(mTradingBroadCast,
				new IntentFilter("com.elderel.trading.buy.sell"));

		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.elderel.trading.buy"));

		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.elderel.raise_details_buy"));

		getActivity().registerReceiver(mKeyBoardReceiveBroadCast,
				new IntentFilter("com.elderel.key.board"));

		getActivity().registerReceiver(mKeyBoardReceiveBroadCastPrice,
				new IntentFilter("com.elderel.key.board.pice"));

		// Must come before the network calls, because their callbacks write into the views that
		// init looks up.
		init();

		// The socket's onOpen leads to loadData, so the order book is not requested here. The
		// three account calls are asynchronous, and their responses may arrive in any order.
		startWebSocket();
		ProductPrice();
		UserMoney();
		UserAsset();
		return view;
	}

	/**
	 * Binds the views, shows the price limits, and wires the list taps, the keypad-driven inputs
	 * and the watchers that keep the total price current.
	 */
	private void init() {

		list_bids = (ListView) view.findViewById(R.id.list_bids);

		list_asks = (ListView) view.findViewById(R.id.list_asks);

		text_price_trading = (EditText) view
				.findViewById(R.id.text_price_trading);

		text_number_trading = (EditText) view
				.findViewById(R.id.text_number_trading);

		text_totalprice_trading = (TextView) view
				.findViewById(R.id.text_totalprice_trading);

		button_buy = (TextView) view.findViewById(R.id.button_buy);

		button_sell = (TextView) view.findViewById(R.id.button_sell);

		total_free = (TextView) view.findViewById(R.id.total_free);

		text_price_center = (TextView) view
				.findViewById(R.id.text_price_center);
		linear_price = (LinearLayout) view.findViewById(R.id.linear_price);
		linear_number = (LinearLayout) view.findViewById(R.id.linear_number);
		linear_sum_price = (LinearLayout) view
				.findViewById(R.id.linear_sum_price);
		can_buy_number = (TextView) view.findViewById(R.id.can_buy_number);

		button_Limit_unit_price = (TextView) view
				.findViewById(R.id.button_Limit_unit_price);

		button_market_price = (TextView) view
				.findViewById(R.id.button_market_price);
		rose_price = (TextView) view.findViewById(R.id.rose_price);
		fall_price = (TextView) view.findViewById(R.id.fall_price);
		trading_position = (TextView) view.findViewById(R.id.trading_position);
		position_market = (TextView) view.findViewById(R.id.position_market);

		// The limit-up and limit-down strings shared through FragmentTrading; onClick parses these
		// same strings to check the price.
		rose_price.setText(FragmentTrading.maxPrice);
		fall_price.setText(FragmentTrading.minPrice);
		button_buy.setOnClickListener(this);
		button_sell.setOnClickListener(this);

		button_Limit_unit_price.setOnClickListener(this);
		button_market_price.setOnClickListener(this);

		// Tapping an order-book row copies its price into the price field. A "--" placeholder row
		// clears the price and sets the total to 0.
		list_bids.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text_price = (TextView) view
						.findViewById(R.id.text_price);
				if ("--".equals(text_price.getText().toString())) {
					text_price_trading.setText("");
					text_totalprice_trading.setText("0");
				} else {
					text_price_trading.setText(text_price.getText());
					String price = text_price_trading.getText().toString()
							.trim();
					if (StringUtil.isNotEmpty(price)
							|| "0".equals(price)) {
						if (StringUtil.isEmpty(text_number_trading.getText()
								.toString().trim())
								|| "0".equals(text_number_trading.getText()
										.toString().trim())) {
							text_totalprice_trading.setText("0");
						} else {
							// The total is price × quantity with two decimals. For example, price
							// "12.50" and quantity "3" give 37.50. The quantity is parsed as an
							// int, which fits the keypad: it enters digits only into that field.
							BigDecimal unitPrice = new BigDecimal(
									Double.parseDouble(price));
							BigDecimal quantity = new BigDecimal(
									Integer.parseInt(text_number_trading
											.getText().toString().trim()));
							BigDecimal total = unitPrice
									.multiply(quantity);
							DecimalFormat df = new DecimalFormat("0.00");
							text_totalprice_trading.setText(df
									.format(total));
						}
					}
				}
			}
		});
		// Same handling as the other list: copy the row price, then recompute the total from the
		// quantity field.
		list_asks.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text_price = (TextView) view
						.findViewById(R.id.text_price);
				if ("--".equals(text_price.getText())) {
					text_price_trading.setText("");
					text_totalprice_trading.setText("0");
				} else {
					text_price_trading.setText(text_price.getText());
					String price = text_price_trading.getText().toString()
							.trim();
					if (StringUtil.isNotEmpty(price)
							|| "".equals(price)) {
						if (StringUtil.isEmpty(text_number_trading.getText()
								.toString().trim())
								|| "".equals(text_number_trading.getText()
										.toString().trim())) {
							text_totalprice_trading.setText("0");
						} else {
							BigDecimal unitPrice = new BigDecimal(
									Double.parseDouble(price));
							BigDecimal quantity = new BigDecimal(
									Integer.parseInt(text_number_trading
											.getText().toString().trim()));
							BigDecimal total = unitPrice
									.multiply(quantity);
							DecimalFormat df = new DecimalFormat("0.00");
							text_totalprice_trading.setText(df
									.format(total));
						}
					}
				}
			}
		});

		// TYPE_NULL keeps the system keyboard from opening, so these fields get text through
		// setText in the keypad broadcast receivers.
		text_number_trading.setInputType(InputType.TYPE_NULL);
		text_number_trading.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any open pop-up is dismissed and dropped first, so only one keypad is tied to
				// this fragment at a time.
				if (mKeyboardPopuwindow != null) {
					if (mKeyboardPopuwindow.isShowing()) {
						mKeyboardPopuwindow.dismiss();
						mKeyboardPopuwindow = null;
					}
				}

				// The blue border marks which field the keypad is editing; the other field returns
				// to the plain border.
				linear_number
						.setBackgroundResource(R.drawable.border_style_blue);
				linear_price.setBackgroundResource(R.drawable.border_style);

				// The second argument is 1 for the quantity field here and 0 for the price field
				// below.
				mKeyboardPopuwindow = new KeyboardPopuwindow(getActivity(), 1);

				mKeyboardPopuwindow.showAtLocation(text_number_trading,
						Gravity.RIGHT, 0, 0);

				// Returning false lets the EditText go on with its normal touch handling.
				return false;
			}

		});

		// Recomputes the total each time the quantity changes, including changes made by the
		// keypad receiver.
		text_number_trading.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String price = text_price_trading.getText().toString().trim();
				if (StringUtil.isNotEmpty(price)
						|| "0".equals(price)) {
					if (StringUtil.isEmpty(s.toString())
							|| s.toString().equals("0")) {
						text_totalprice_trading.setText("0");
					} else {
						// Both values are built from strings, so there is no floating-point error.
						// For example, "2.35" × "4" gives exactly 9.40.
						BigDecimal unitPrice = new BigDecimal(price);
						BigDecimal quantity = new BigDecimal(
								s.toString());
						BigDecimal total = unitPrice
								.multiply(quantity);
						DecimalFormat df = new DecimalFormat("0.00");
						text_totalprice_trading.setText(df.format(total));
					}
				}
			}
		});

		// Same set-up as the quantity field, but the pop-up is created with mode 0 and the price
		// border is highlighted.
		text_price_trading.setInputType(InputType.TYPE_NULL);
		text_price_trading.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (mKeyboardPopuwindow != null) {
					if (mKeyboardPopuwindow.isShowing()) {
						mKeyboardPopuwindow.dismiss();
						mKeyboardPopuwindow = null;
					}
				}

				linear_price.setBackgroundResource(R.drawable.border_style_blue);
				linear_number.setBackgroundResource(R.drawable.border_style);

				mKeyboardPopuwindow = new KeyboardPopuwindow(getActivity(), 0);

				mKeyboardPopuwindow.showAtLocation(text_number_trading,
						Gravity.RIGHT, 0, 0);

				return false;
			}

		});

		// Keeps the price text to at most two decimals and removes a leading zero that is not
		// followed by a dot. The setText calls run this watcher again on text that already passes
		// the checks, so it does not loop.
		text_price_trading.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isNotEmpty(s.toString())) {
					if (s.toString().contains(".")) {
						// Counts the characters after the dot. For example, "12.345" has 3, so it
						// is cut at indexOf(".") + 3 = 5 to give "12.34", and the cursor moves to
						// the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							text_price_trading.setText(s);
							text_price_trading.setSelection(s.length());
						}
					}
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						text_number_trading.setText(s);
						text_number_trading.setSelection(2);
					}

					// For example, "07" is cut to "0", while "0.7" passes because its second
					// character is the dot.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							text_price_trading.setText(s.subSequence(0, 1));
							text_price_trading.setSelection(1);
							return;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Both price limits are parsed at the start of every click, the order-type buttons included.
	 * In each order branch the first failed check shows a toast, and Buy is called only when all
	 * checks pass.
	 */
	@Override
	public void onClick(View v) {
		double maxPrice = Double.parseDouble(FragmentTrading.maxPrice);
		double minPrice = Double.parseDouble(FragmentTrading.minPrice);
		switch (v.getId()) {
		case R.id.button_buy:
			String quantity = text_number_trading.getText().toString().trim();
			String price = text_price_trading.getText().toString().trim();

			RequestParams params = new RequestParams();

			// Checks for a limit buy, in order: price present, quantity present, not above the
			// limit-up price, not below the limit-down price, user logged in, and the shown
			// balance not below the shown total. For example, a balance of 100.00 against a total
			// of 120.00 is refused.
			if ("LIMIT".equals(type)) {
				if (StringUtil.isEmpty(price) || "".equals(price)) {
					Toast.makeText(getActivity(), "请输入或选择价格！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(quantity) || "".equals(quantity)) {
					Toast.makeText(getActivity(), "请输入数量！", Toast.LENGTH_SHORT)
							.show();
				} else if (Double.parseDouble(price) > maxPrice) {
					Toast.makeText(getActivity(), "您输入的价格不能高于涨停价格！",
							Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(price) < minPrice) {
					Toast.makeText(getActivity(), "您输入的价格不能低于跌停价格！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil
						.isEmpty(SharedPreferencesManager.getUserId())) {
					Toast.makeText(getActivity(), "请先登录用户！", Toast.LENGTH_SHORT)
							.show();
					// With no saved user id the login screen is opened, and no order is sent.
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else if (Double.parseDouble(total_free.getText().toString()) < Double
						.parseDouble(text_totalprice_trading.getText()
								.toString())) {
					Toast.makeText(getActivity(), "可用余额不足，请及时充值！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The token stored at login is sent with the user id; the symbol is the
					// product currently shown.
					params.put("userId", SharedPreferencesManager.getUserId());
					params.put("token", SharedPreferencesManager.getTOKEN());
					params.put("symbol", FragmentTrading.proname);
					params.put("side", "BUY");
					params.put("type", type);
					params.put("quantity", quantity);
					params.put("price", price);
					Buy(params);
				}
			}

			// A market order sends no price; a quantity of "0" is refused here as well as an empty
			// one.
			if ("MARKET".equals(type)) {
				if (StringUtil.isEmpty(quantity) || "0".equals(quantity)) {
					Toast.makeText(getActivity(), "请输入数量！", Toast.LENGTH_SHORT)
							.show();
				} else if (StringUtil
						.isEmpty(SharedPreferencesManager.getUserId())) {
					Toast.makeText(getActivity(), "请先登录用户！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else if (Double.parseDouble(total_free.getText().toString()) < Double
						.parseDouble(total_free.getText().toString())) {
					Toast.makeText(getActivity(), "可用余额不足，请及时充值！",
							Toast.LENGTH_SHORT).show();
				} else {
					params.put("userId", SharedPreferencesManager.getUserId());
					params.put("token", SharedPreferencesManager.getTOKEN());
					params.put("symbol", FragmentTrading.proname);
					params.put("side", "BUY");
					params.put("type", type);
					params.put("quantity", quantity);
					Buy(params);
				}

			}

			break;
		case R.id.button_sell:

			String sellQuantity = text_number_trading.getText().toString()
					.trim();
			String sellPrice = text_price_trading.getText().toString()
					.trim();

			RequestParams sellParams = new RequestParams();

			// Checks for a limit sell; unlike the buy branch, a price of "0" is refused here as
			// well as an empty one.
			if ("LIMIT".equals(type)) {
				if (StringUtil.isEmpty(sellPrice) || "0".equals(sellPrice)) {
					Toast.makeText(getActivity(), "请输入或选择价格！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(sellQuantity)
						|| "0".equals(sellQuantity)) {
					Toast.makeText(getActivity(), "请输入数量！", Toast.LENGTH_SHORT)
							.show();
				} else if (Double.parseDouble(sellPrice) > maxPrice) {
					Toast.makeText(getActivity(), "您输入的价格不能高于涨停价格！",
							Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(sellPrice) < minPrice) {
					Toast.makeText(getActivity(), "您输入的价格不能低于跌停价格！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil
						.isEmpty(SharedPreferencesManager.getUserId())) {
					Toast.makeText(getActivity(), "请先登录用户！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else if (Double.parseDouble(total_free.getText().toString()) < Double
						.parseDouble(total_free.getText().toString())) {
					Toast.makeText(getActivity(), "可用余额不足，请及时充值！",
							Toast.LENGTH_SHORT).show();
				} else {
					sellParams.put("userId",
							SharedPreferencesManager.getUserId());
					sellParams.put("token",
							SharedPreferencesManager.getTOKEN());
					sellParams.put("symbol", FragmentTrading.proname);
					sellParams.put("side", "SELL");
					sellParams.put("type", type);
					sellParams.put("quantity", sellQuantity);
					sellParams.put("price", sellPrice);
					// Sell orders use the same request method as buy orders; the side field tells
					// them apart.
					Buy(sellParams);
				}
			}

			if ("MARKET".equals(type)) {
				if (StringUtil.isEmpty(sellQuantity)
						|| "0".equals(sellQuantity)) {
					Toast.makeText(getActivity(), "请输入数量！", Toast.LENGTH_SHORT)
							.show();
				} else if (StringUtil
						.isEmpty(SharedPreferencesManager.getUserId())) {
					Toast.makeText(getActivity(), "请先登录用户！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
				} else if (Double.parseDouble(total_free.getText().toString()) < Double
						.parseDouble(total_free.getText().toString())) {
					Toast.makeText(getActivity(), "可用余额不足，请及时充值！",
							Toast.LENGTH_SHORT).show();
				} else {
					sellParams.put("userId",
							SharedPreferencesManager.getUserId());
					sellParams.put("token",
							SharedPreferencesManager.getTOKEN());
					sellParams.put("symbol", FragmentTrading.proname);
					sellParams.put("side", "SELL");
					sellParams.put("type", type);
					sellParams.put("quantity", sellQuantity);
					Buy(sellParams);
				}
			}

			break;
		// Besides setting type, swaps the highlighted button and shows the price and total rows
		// again, since limit orders send a price.
		case R.id.button_Limit_unit_price:
			type = "LIMIT";
			button_Limit_unit_price.setTextColor(getResources().getColor(
					R.color.white));
			button_Limit_unit_price.setBackgroundColor(getResources().getColor(
					R.color.head_bottom));
			button_market_price.setTextColor(getResources().getColor(
					R.color.head_bottom));
			button_market_price
					.setBackgroundResource(R.drawable.button_border_style);
			linear_price.setVisibility(View.VISIBLE);
			linear_sum_price.setVisibility(View.VISIBLE);
			break;
		case R.id.button_market_price:
			type = "MARKET";
			button_market_price.setTextColor(getResources().getColor(
					R.color.white));
			button_market_price.setBackgroundColor(getResources().getColor(
					R.color.head_bottom));

			button_Limit_unit_price.setTextColor(getResources().getColor(
					R.color.head_bottom));
			button_Limit_unit_price
					.setBackgroundResource(R.drawable.button_border_style);
			// Market mode hides the price and total rows, matching the market branches that send
			// no price.
			linear_price.setVisibility(View.GONE);
			linear_sum_price.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * Posts the order to API.PLACE_ORDER. The order counts as placed only when the response JSON
	 * has a non-empty orderId.
	 */
	public void Buy(RequestParams params) {
		IRequest.post(API.PLACE_ORDER, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("下单:", result);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					String orderId = jsonObj.optString("orderId");
					if (StringUtil.isNotEmpty(orderId)) {
						// Sends the "com.elderel.user_logout" action, then refreshes price,
						// balance and holding. It clears the price and total but leaves the
						// quantity as it was.
						getActivity().sendBroadcast(
								new Intent("com.elderel.user_logout"));
						Toast.makeText(getActivity(), "下单成功！", Toast.LENGTH_SHORT)
								.show();
						ProductPrice();
						UserMoney();
						UserAsset();
						text_price_trading.setText("");
						text_totalprice_trading.setText("0");
					} else {
						Toast.makeText(getActivity(), "下单失败！请稍后再试",
								Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError error) {
				Toast.makeText(getActivity(), "下单失败！请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * Loads the available funds. The value is shown with two decimals (1234.5 becomes "1234.50"),
	 * and that text is what onClick and ProductPrice later parse as the balance.
	 */
	public void UserMoney() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_MONEY, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("用户资金:", result);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					double free = Double.parseDouble(jsonObj.getString("free"));
					DecimalFormat df = new DecimalFormat("0.00");
					String frees = df.format(free);
					total_free.setText(frees);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("用户资金:", "错误");
			}
		});

	}

	/**
	 * Loads the user's holdings as a list of Position via fastjson, and shows the entry whose
	 * symbol matches the current product.
	 */
	public void UserAsset() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_ASSET, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("用户持仓:", result);
				try {
					List<Position> list = JSON.parseArray(result,
							Position.class);
					if (list.size() > 0 && list != null) {
						for (int i = 0; i < list.size(); i++) {
							if (FragmentTrading.proname.equals(list.get(i)
									.getProductSymbol())) {
								DecimalFormat df = new DecimalFormat("0.00");
								String free = df.format(list.get(i).getFree());

								double free1 = list.get(i).getFree();

								// Market value = price × free quantity. For example, price 3.20
								// and free 50 give "160.00". If no entry matches, both views keep
								// their earlier text.
								String marketValue = df.format(list.get(i)
										.getPrice()
										* free1);

								if (StringUtil.isNotEmpty(free)) {
									trading_position.setText(free);
									position_market.setText(marketValue);
								} else {
									trading_position.setText("0");
									position_market.setText("0");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("用户持仓:", "错误");
			}
		});

	}

	/**
	 * Fetches the product price for the current symbol, shows it with the "##0.00" pattern, and
	 * sets how many units the shown balance can buy.
	 */
	public void ProductPrice() {
		IRequest.get(API.PRODUCT_PRICE + "?symbol=" + FragmentTrading.proname,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						Log.d("交易获取某个产品的价格:", result);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(result);
							String price = jsonObj.getString("price");

							if (StringUtil.isNotEmpty(price)) {
								text_price_center.setText(RiseNumberUtils
										.format("##0.00")
										.format(Double.parseDouble(price)));
							} else {
								text_price_center.setText("0");
							}

							// Uses whatever total_free shows when this response arrives, which may
							// come before or after the UserMoney response.
							String money = total_free.getText().toString()
									.trim();
							if (StringUtil.isNotEmpty(price)) {
								// The cast to int cuts off the fraction. For example, a balance of
								// 100.00 at price 3.00 gives 33.33, which is shown as 33.
								int num = (int) (Double.parseDouble(money) / Double
										.parseDouble(price));
								can_buy_number.setText(String.valueOf(num));
							} else {
								can_buy_number.setText("0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError error) {
						Log.d("交易获取某个产品的价格:", "错误");
					}
				});

	}

	// 加载数据广播
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Rebuilds the feed for the current FragmentTrading.proname. The old socket is closed, and
		 * a new one is opened whose onOpen reloads the order book. The account figures are also
		 * refreshed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// Closes the keypad so it does not stay open over refreshed fields.
			if (mKeyboardPopuwindow != null) {
				mKeyboardPopuwindow.dismiss();
				mKeyboardPopuwindow = null;
			}

			String symbol = intent.getStringExtra("symbol");
			// close() ends the old connection with the normal close code, so its onClose schedules
			// no reconnect.
			mWebSocketWorker.close();
			startWebSocket();
			ProductPrice();
			UserMoney();
			UserAsset();

		}
	}

	public class TradingBroadCast extends BroadcastReceiver {

		/**
		 * Refreshes the price and account figures when a user is logged in; otherwise sets the
		 * balance, buy count, holding and value views to 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (mKeyboardPopuwindow != null) {
				mKeyboardPopuwindow.dismiss();
				mKeyboardPopuwindow = null;
			}

			if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
				ProductPrice();
				UserMoney();
				UserAsset();
			} else {

				total_free.setText("0");
				can_buy_number.setText("0");
				trading_position.setText("0");
				position_market.setText("0");

			}

		}
	}

	public class KeyBoardReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Handles keys from the quantity keypad. Digits are appended, and there is no dot key, so
		 * the quantity stays an integer. Each setText fires the quantity watcher, which recomputes
		 * the total.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String key = intent.getStringExtra("key");
			Log.d("KEY_VALUE", key);
			if (StringUtil.isNotEmpty(key)) {
				if (key.equals("1")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("2")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("3")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("4")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("5")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("6")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("7")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("8")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("9")) {
					text_number_trading.setText(text_number_trading.getText()
							.toString() + key);
				} else if (key.equals("0")) {
					// A zero is added only after some digit, so the quantity cannot start with 0.
					// For example, "" plus "0" stays empty, while "5" plus "0" gives "50".
					if (StringUtil.isNotEmpty(text_number_trading.getText()
							.toString())) {
						text_number_trading.setText(text_number_trading
								.getText().toString()
								+ key);
					}
				} else if (key.equals("x")) {
					// Backspace: "125" becomes "12", and a single character becomes an empty
					// field.
					String s = text_number_trading.getText().toString();
					if (s.length() > 1) {
						text_number_trading.setText(s.substring(0,
								s.length() - 1));
					} else {
						text_number_trading.setText("");
					}
				} else if (key.equals("c")) {
					mKeyboardPopuwindow.dismiss();
				}
			}
		}

	}

	public class KeyBoardReceiveBroadCastPrice extends BroadcastReceiver {

		/**
		 * Handles keys from the price keypad. This is the same as the quantity handler, plus a dot
		 * key. The price watcher then cuts anything past two decimals.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String key = intent.getStringExtra("key");
			Log.d("KEY_VALUE", key);
			if (StringUtil.isNotEmpty(key)) {
				if (key.equals("1")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("2")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("3")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("4")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("5")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("6")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("7")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("8")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals("9")) {
					text_price_trading.setText(text_price_trading.getText()
							.toString() + key);
				} else if (key.equals(".")) {
					// A dot is added only after at least one digit and only once. For example, ""
					// plus "." is ignored, "12" plus "." gives "12.", and "12.5" plus "." is
					// ignored.
					String ss = text_price_trading.getText().toString();
					if (StringUtil.isNotEmpty(ss)) {
						if (!ss.contains(".")) {
							text_price_trading.setText(text_price_trading
									.getText().toString() + key);
						}
					}
				} else if (key.equals("0")) {
					if (StringUtil.isNotEmpty(text_price_trading.getText()
							.toString())) {
						text_price_trading.setText(text_price_trading
								.getText().toString()
								+ key);
					}
				} else if (key.equals("x")) {
					String s = text_price_trading.getText().toString();
					if (s.length() > 1) {
						text_price_trading.setText(s.substring(0,
								s.length() - 1));
					} else {
						text_price_trading.setText("");
					}
				} else if (key.equals("c")) {
					mKeyboardPopuwindow.dismiss();
				}
			}
		}

	}

	/**
	 * Reloads the order book from the HTTP snapshot. Both maps are cleared first, so the book is
	 * rebuilt from the snapshot and later updates are applied on top of it. myHandler calls this
	 * each time a socket connects.
	 */
	public void loadData() {
		Log.d("行情信息", FragmentTrading.proname + "--");
		rose_price.setText(FragmentTrading.maxPrice);
		fall_price.setText(FragmentTrading.minPrice);

		// Stays true while the snapshot is in flight, and is reset only on the success path.
		buildingState = true;
		askDepth.clear();
		bidDepth.clear();
		IRequest.get(API.LOAD_MARKET + "?symbol=" + FragmentTrading.proname,
				new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						Log.d("行情信息", json);
						try {
							final JSONObject depthJson = new JSONObject(json);
							// put on an unbounded LinkedBlockingQueue does not block, but it
							// declares InterruptedException, which is why the second catch is
							// needed.
							updatesQueue.put(depthJson);
							// Stored so that setData applies only updates newer than this
							// snapshot.
							lastUpdateId = depthJson
									.getInt("lastUpdateId");
							JSONArray bList = depthJson.getJSONArray("bids");
							int i;
							// Each entry is a [price, quantity] pair; a repeated price replaces
							// the earlier quantity.
							for (i = 0; i < bList.length(); i++) {
								bidDepth.put(
										bList.getJSONArray(i).getDouble(0),
										bList.getJSONArray(i).getDouble(1));
							}

							JSONArray aList = depthJson.getJSONArray("asks");
							for (i = 0; i < aList.length(); i++) {
								askDepth.put(
										aList.getJSONArray(i).getDouble(0),
										aList.getJSONArray(i).getDouble(1));
							}

							List<Trading> bidsList = new ArrayList<Trading>();
							List<Trading> asksList = new ArrayList<Trading>();

							// Labels start at 1 in map order, so 买1 is the highest bid. After the
							// loop, k is the number of levels plus 1.
							int k = 1;
							Set<Double> bidPrices = bidDepth.keySet();
							Iterator<Double> iterator = bidPrices.iterator();
							while (iterator.hasNext()) {
								Trading market = new Trading();
								Double key = iterator.next();
								double amount = bidDepth.get(key);

								DecimalFormat df = new DecimalFormat("0.00");
								String priceText = df.format(key);

								// The quantity is shown as a whole number of its absolute value;
								// for example, 2.75 is shown as "2".
								int amountInt = (int) Math.abs(amount);
								market.setMarket("买" + k);
								market.setPrice(priceText);
								market.setNumber(String.valueOf(amountInt));

								bidsList.add(market);
								k++;
							}

							int bidIndex = k;
							// Pads the list to seven rows with "--" placeholders. For example, 3
							// levels leave k = 4 and add 买4 to 买7. With more than seven levels the
							// loop runs zero times and every level is listed.
							if (k != 8) {
								for (i = 0; i < 7 - bidPrices.size(); i++) {
									Trading market = new Trading();
									market.setMarket("买" + bidIndex);
									market.setPrice("--");
									market.setNumber("--");
									bidsList.add(market);
									bidIndex++;
								}
							}

							i = 1;
							Set<Double> askPrices = askDepth.keySet();
							iterator = askPrices.iterator();
							while (iterator.hasNext()) {
								Trading market = new Trading();
								Double key = iterator.next();
								double amount = askDepth.get(key);

								DecimalFormat df = new DecimalFormat("0.00");
								String priceText = df.format(key);

								int amountInt = (int) Math.abs(amount);
								market.setMarket("卖" + i);
								market.setPrice(priceText);
								market.setNumber(String.valueOf(amountInt));

								asksList.add(market);
								i++;
							}

							int askIndex = i;
							if (i != 8) {
								for (int j = 0; j < 7 - askPrices.size(); j++) {
									Trading market = new Trading();
									market.setMarket("卖" + askIndex);
									market.setPrice("--");
									market.setNumber("--");
									asksList.add(market);
									askIndex++;
								}
							}

							// Takes the first seven ask rows in reverse, so 卖1, the lowest ask, is
							// shown at the bottom next to the bids. For example, asks 10.1, 10.2
							// and 10.3 plus four placeholders show 卖7 to 卖4 as "--", then 10.3,
							// 10.2, 10.1. Ask levels past the seventh are not shown.
							List<Trading> asksList_new = new ArrayList<Trading>();
							for (int jj = 6; jj >= 0; jj--) {
								asksList_new.add(asksList.get(jj));
							}

							// New adapters are built on each refresh rather than updated in place.
							asksAdapter = new TradingAdapter("1",
									asksList_new, getActivity());
							list_bids.setAdapter(asksAdapter);
							bidsAdapter = new TradingAdapter("2", bidsList,
									getActivity());
							list_asks.setAdapter(bidsAdapter);
							buildingState = false;

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError error) {
						Log.d("行情信息", "requestError");

					}
				});

	}

	/**
	 * The current connection. startWebSocket replaces it, and the reconnect runnable compares
	 * itself against it to tell a stale worker from the live one.
	 */
	private WebSocketWorker mWebSocketWorker;
	private boolean buildingState;

	/**
	 * The WebSocket library calls these methods off the main thread, so each one only logs and
	 * posts to myHandler.
	 */
	private class WebSocketWorker extends WebSocketClient {
		public WebSocketWorker(URI serverUri, Draft draft) {
			super(serverUri, draft);
		}

		@Override
		public void onOpen(ServerHandshake serverHandshake) {
			Log.d("closeWebsocket", "打开了socket");
			// Each successful connection, a reconnect included, triggers a fresh snapshot through
			// loadData.
			myHandler.sendEmptyMessage(NET_SUCCESS);
		}

		@Override
		public void onMessage(String message) {
			Log.d("WEBSOCKET_DATA:", message);
			Message ms = new Message();
			ms.obj = message;
			// The raw frame text travels in obj, and setData parses it on the handler thread.
			ms.what = GET_WEBSOCKET;
			myHandler.sendMessage(ms);
		}

		// 非正常关闭时隔 3 秒重新连接
		@Override
		public void onClose(int closeCode, String reason, boolean remote) {
			Log.d("closeWebsocket", reason + "关闭了socket" + closeCode);
			// close() from this fragment uses the normal code and is skipped here. Any other code,
			// such as a dropped connection, schedules a retry on myHandler after 3000 ms.
			if (closeCode != CloseFrame.NORMAL) {
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 片段已销毁或已换了连接时不再重连
						if (getActivity() != null
								&& mWebSocketWorker == WebSocketWorker.this) {
							startWebSocket();
						}
					}
				}, 3000);
			}
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/**
	 * Base address for the socket, read from the "elderel.ws.base" system property with a fixed
	 * default. startWebSocket appends the lowercased symbol and ".b10"; for example, symbol "ABC"
	 * gives base + "abc.b10".
	 */
	public static String wsUrl = System.getProperty("elderel.ws.base", "ws://203.0.113.10:9080/ws/");

	/**
	 * Makes a new worker on each call and starts it. connect() returns at once, and the result
	 * arrives later through onOpen or onClose. A bad URI or a missing symbol is only logged.
	 */
	private void startWebSocket() {
		// 开启websocket
		try {
			mWebSocketWorker = new WebSocketWorker(new URI(wsUrl
					+ FragmentTrading.proname.toLowerCase() + ".b10"),
					new Draft_17());
			mWebSocketWorker.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes that myHandler uses to tell socket frames from connection-open notices.
	 */
	private static final int GET_WEBSOCKET = 0X0124;
	private static final int NET_SUCCESS = 0X0110;

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
	 * Everything it calls then runs there and can touch views.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_WEBSOCKET:
				String jsonString = (String) msg.obj;
				setData(jsonString);
				break;
			case NET_SUCCESS:
				// 网络成功连接时加载行情数据
				loadData();
				break;
			}
		}
	};

	/**
	 * Applies one socket event. A "trade" event updates the centre price. A "depthUpdate" newer
	 * than the snapshot changes both maps and rebuilds the order book. Other event types are
	 * ignored, and any parse error is logged and the event dropped.
	 */
	private synchronized void setData(String json) {
		Log.d("WEBSOCKET_DATA:", json);
		try {
			final JSONObject eventJson = new JSONObject(json);
			String eventType = eventJson.getString("eventType");
			if (eventType.equals("trade")) {
				String price = eventJson.getString("price");
				text_price_center.setText(RiseNumberUtils.format("##0.00")
						.format(Double.parseDouble(price)));
			} else if (eventType.equals("depthUpdate")) {

				int updateId = eventJson.getInt("updateId");

				// lastUpdateId is set only by loadData, so each update is compared with the
				// snapshot's id. For example, with a snapshot id of 100, updates 101 and 102 are
				// both applied and update 100 is dropped.
				if (lastUpdateId < updateId) {
					JSONArray bList = eventJson.getJSONArray("bids");
					if (bList.length() > 0) {
						for (int i = 0; i < bList.length(); i++) {
							Double price = bList.getJSONArray(i).getDouble(0);
							Double quantity = bList.getJSONArray(i)
									.getDouble(1);
							// A quantity of 0 removes that price level; any other value adds or
							// replaces it. For example, bids [[10.2, 0]] removes the 10.2 level.
							if (quantity == 0) {
								bidDepth.remove(price);
							} else {
								bidDepth.put(price, quantity);
							}
						}
					}

					JSONArray aList = eventJson.getJSONArray("asks");
					if (aList.length() > 0) {
						for (int i = 0; i < aList.length(); i++) {
							Double price = aList.getJSONArray(i).getDouble(0);
							Double quantity = aList.getJSONArray(i)
									.getDouble(1);
							if (quantity == 0) {
								askDepth.remove(price);
							} else {
								askDepth.put(price, quantity);
							}
						}
					}

					// Rebuilds the display rows exactly as loadData does: bids best-first with
					// labels and "--" padding to seven, then the first seven asks reversed.
					List<Trading> bidsList = new ArrayList<Trading>();
					List<Trading> asksList = new ArrayList<Trading>();

					int i;
					int k = 1;
					Set<Double> bidPrices = bidDepth.keySet();
					Iterator<Double> iterator = bidPrices.iterator();
					while (iterator.hasNext()) {
						Trading market = new Trading();
						Double key = iterator.next();
						double amount = bidDepth.get(key);

						DecimalFormat df = new DecimalFormat("0.00");
						String priceText = df.format(key);

						int amountInt = (int) Math.abs(amount);
						market.setMarket("买" + k);
						market.setPrice(priceText);
						market.setNumber(String.valueOf(amountInt));

						bidsList.add(market);
						k++;
					}

					int bidIndex = k;
					if (k != 8) {
						for (i = 0; i < 7 - bidPrices.size(); i++) {
							Trading market = new Trading();
							market.setMarket("买" + bidIndex);
							market.setPrice("--");
							market.setNumber("--");
							bidsList.add(market);
							bidIndex++;
						}
					}

					i = 1;
					Set<Double> askPrices = askDepth.keySet();
					iterator = askPrices.iterator();
					while (iterator.hasNext()) {
						Trading market = new Trading();
						Double key = iterator.next();
						double amount = askDepth.get(key);

						DecimalFormat df = new DecimalFormat("0.00");
						String priceText = df.format(key);

						int amountInt = (int) Math.abs(amount);
						market.setMarket("卖" + i);
						market.setPrice(priceText);
						market.setNumber(String.valueOf(amountInt));

						asksList.add(market);
						i++;
					}

					int askIndex = i;
					if (i != 8) {
						for (int j = 0; j < 7 - askPrices.size(); j++) {
							Trading market = new Trading();
							market.setMarket("卖" + askIndex);
							market.setPrice("--");
							market.setNumber("--");
							asksList.add(market);
							askIndex++;
						}
					}

					// Needs at least seven ask rows; the padding above makes sure of that when
					// there are fewer levels.
					List<Trading> asksList_new = new ArrayList<Trading>();
					for (int jj = 6; jj >= 0; jj--) {
						asksList_new.add(asksList.get(jj));
					}

					asksAdapter = new TradingAdapter("1", asksList_new,
							getActivity());
					list_bids.setAdapter(asksAdapter);
					bidsAdapter = new TradingAdapter("2", bidsList, getActivity());
					list_asks.setAdapter(bidsAdapter);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters the four receivers registered in onCreateView, then closes the socket with the
	 * normal code, so onClose schedules no reconnect.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		getActivity().unregisterReceiver(mKeyBoardReceiveBroadCast);
		getActivity().unregisterReceiver(mTradingBroadCast);
		getActivity().unregisterReceiver(mKeyBoardReceiveBroadCastPrice);
		mWebSocketWorker.close();
		super.onDestroy();
	}
}
