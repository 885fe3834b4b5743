/*
 * Shows the user's trade history in a pull-to-refresh list that pages through the server's
 * results. onCreateView loads page 1. onRefresh resets the page counter to 1 and onLoadMore raises
 * it by one, and both then call getData. A reply for the first page, or any reply when no adapter
 * exists yet, replaces mHistoryDealRoot and builds a new adapter. Replies for later pages are
 * appended to the rows already shown. A failed request for a later page lowers the counter again.
 */
package com.elderel.wenfex.trading.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.view.XListView;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.HistoryDealModel;
import com.elderel.wenfex.trading.model.HistoryDealRoot;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentHistoricalCommission extends Fragment implements
		XListView.IXListViewListener {

	private View view;
	private CommonAdapter<HistoryDealModel> comm;
	private XListView list_trading_history;
	/**
	 * Sent as the page parameter; load-more raises it by one, refresh starts again at 1.
	 */
	private int page = 1;
	/**
	 * Holds the rows the adapter displays; load-more appends into its data list and then calls
	 * notifyDataSetChanged.
	 */
	private HistoryDealRoot mHistoryDealRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_historical_commission,
				container, false);

		list_trading_history = (XListView) view
				.findViewById(R.id.list_trading_history);
		list_trading_history.setXListViewListener(this);
		getData();
		return view;
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
		// getData only starts an asynchronous request, so the refresh and load-more indicators
		// stop right away, before the reply arrives.
		onload();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
		onload();
	}

	private void onload() {
		list_trading_history.stopRefresh();
		list_trading_history.stopLoadMore();
		// Sets the list's last-refresh label to a fixed text rather than a clock time.
		list_trading_history.setRefreshTime("刚刚");
	}

	public void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		// start "0" and end set to the current time in epoch milliseconds ask for the whole range
		// up to the moment of the request.
		params.put("start", "0");
		params.put("end", String.valueOf(System.currentTimeMillis()));
		params.put("page", String.valueOf(page));
		IRequest.post(API.TRADING_HISTORY, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("获取历史委托", result);
				HistoryDealRoot root = JSON.parseObject(result,
						HistoryDealRoot.class);

				// A reply with an empty data list shows a toast (if the fragment is still attached) and
				// keeps the current adapter.
				if (root != null && root.getData().size() > 0) {
					// Example: a load-more for page 2 with an adapter present appends. If page is
					// above 1 but no adapter was ever built, because the first page came back
					// empty, the reply is treated as a fresh list.
					if (page > 1 && comm != null) {
						// Load-more adds the next page's rows below those shown.
						mHistoryDealRoot.getData().addAll(root.getData());
						comm.notifyDataSetChanged();
					} else {
						mHistoryDealRoot = root;
						setAdapter();
					}
				} else if (getActivity() != null) {
					// getActivity is null once the fragment is detached, and the toast would then
					// have no context.
					Toast.makeText(getActivity(), "没有历史委托数据！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("获取历史委托", "错误" + error.toString());
				// A failed load-more is asked for again by the next one.
				if (page > 1) {
					page--;
				}
			}

		});
	}

	@SuppressLint("SimpleDateFormat")
	public void setAdapter() {

		// The adapter is built over mHistoryDealRoot's data list, which later pages extend in
		// place.
		comm = new CommonAdapter<HistoryDealModel>(getActivity(),
				R.layout.item_list_history_entrust, mHistoryDealRoot.getData()) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void convert(ViewHolder helper, HistoryDealModel item) {
				// 获取时间戳显示
				Date date = new Date(Long.parseLong(item.getTime()));
				// The time field is parsed as epoch milliseconds and shown in the device's default
				// time zone as year-month-day hour:minute:second.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(date);

				ImageView imgae_side = helper.getView(R.id.imgae_side);
				// Only an exact "BUY" shows the buy icon; every other side value shows the sell
				// icon.
				if ("BUY".equals(item.getSide())) {
					imgae_side.setImageResource(R.drawable.buy);
				} else {
					imgae_side.setImageResource(R.drawable.sell);
				}

				helper.setText(R.id.text_time, dateString);
				helper.setText(R.id.text_price, String.valueOf(item.getPrice()));
				helper.setText(R.id.projectName, item.getProductName());
				helper.setText(R.id.text_symbol, item.getSymbol());
				helper.setText(R.id.executedQty,
						String.valueOf(item.getExecutedQty()));
				helper.setText(R.id.origQty, String.valueOf(item.getOrigQty()));

				switch (item.getStatus()) {
				case "NEW":
					helper.setText(R.id.type, "未成交");
					break;
				case "PARTIALLY_FILLED":
					helper.setText(R.id.type, "部分成交");
					break;
				case "REJECTED":
					helper.setText(R.id.type, "已拒绝");
					break;
				case "CANCELED":
					helper.setText(R.id.type, "已取消");
					break;
				case "FILLED":
					helper.setText(R.id.type, "全部成交");
					break;
				// For any other status, no text is set on the type view for this row.
				default:
					break;
				}

			}
		};

		list_trading_history.setAdapter(comm);
	}
}
