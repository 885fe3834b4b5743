/*
 * Lists news for the current product in two tabs, chosen by two buttons. Each button restyles both
 * buttons, sets type to "xwzx" or "wzgg" and reloads. NewsList posts the product code and type,
 * drops a reply meant for a tab that is no longer selected, and otherwise parses the reply and
 * installs a new adapter. A receiver registered on the activity for "com.elderel.trading.buy"
 * triggers the same reload, and onDestroyView unregisters it. Tapping a row opens
 * NewsDetailsActivity with that row's id, node type, title and publish time.
 */
package com.elderel.wenfex.trading.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.NewsModel;
import com.elderel.wenfex.trading.model.NewsRoot;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.trading.ui.NewsDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentNews extends Fragment implements View.OnClickListener {

	private TextView button_Limit_unit_price, button_market_price;
	private ListView list_news;
	private NewsRoot mNewsRoot;
	/**
	 * Starts as "xwzx", the value the first button sets, so the initial load shows that tab.
	 */
	private String type = "xwzx";
	private CommonAdapter<NewsModel> comm;
	/**
	 * Created in initView and registered there; onDestroyView uses its non-null value to decide
	 * whether to unregister.
	 */
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);

		initView(view);
		NewsList();

		return view;
	}

	private void initView(View view) {
		list_news = (ListView) view.findViewById(R.id.list_news);

		button_Limit_unit_price = (TextView) view
				.findViewById(R.id.button_Limit_unit_price);
		button_market_price = (TextView) view
				.findViewById(R.id.button_market_price);

		button_Limit_unit_price.setOnClickListener(this);
		button_market_price.setOnClickListener(this);
		
		// Registered on the activity, so it must be unregistered in onDestroyView; each
		// "com.elderel.trading.buy" broadcast reloads the list.
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.elderel.trading.buy"));
		
		list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(getActivity(),
						NewsDetailsActivity.class);

				// position indexes mNewsRoot's msg list, the same list the current adapter was
				// built over, so a row maps to its news item.
				intent.putExtra("id", mNewsRoot.getMsg().get(position).getId());
				intent.putExtra("nodeType", mNewsRoot.getMsg().get(position).getNodeType());
				intent.putExtra("title", mNewsRoot.getMsg().get(position).getTitle());
				intent.putExtra("publishTime", mNewsRoot.getMsg().get(position).getPublishTime());

				startActivity(intent);
			}

		});
	}
	@Override
	public void onDestroyView() {
		
		// The receiver is only set in onCreateView, so this guard covers a fragment whose view
		// was never created.
		if(mLoadDataReceiveBroadCast != null){
			// Unregistered before super.onDestroyView, while getActivity still returns the host
			// activity the receiver was registered on.
			getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		}
		super.onDestroyView();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Limit_unit_price:
			// The chosen button gets white text on a head_bottom background. The other button gets
			// head_bottom text and the bordered background.
			button_Limit_unit_price.setTextColor(getResources().getColor(
					R.color.white));
			button_Limit_unit_price.setBackgroundColor(getResources().getColor(
					R.color.head_bottom));
			button_market_price.setTextColor(getResources().getColor(
					R.color.head_bottom));

			button_market_price.setBackgroundResource(R.drawable.button_border_style);
			type = "xwzx";
			NewsList();
			break;
		case R.id.button_market_price:

			button_market_price.setTextColor(getResources().getColor(
					R.color.white));
			button_market_price.setBackgroundColor(getResources().getColor(
					R.color.head_bottom));
			button_Limit_unit_price.setTextColor(getResources().getColor(
					R.color.head_bottom));

			button_Limit_unit_price.setBackgroundResource(R.drawable.button_border_style);
			// "wzgg" is the node type sent for the second tab; the request that follows uses it at
			// once.
			type = "wzgg";
			NewsList();
			break;
		default:
			break;
		}
	}

	public void NewsList() {

		RequestParams params = new RequestParams();
		// Captured at send time so the callback can compare it with the type current when the
		// reply arrives. Example: tapping the second tab while an "xwzx" request is pending makes
		// type "wzgg", so the "xwzx" reply is ignored.
		final String nodeType = this.type;
		// The product code is read from FragmentTrading's static proname field each time a request
		// is built, so reloads follow the current product.
		params.put("productCode", FragmentTrading.proname);
		params.put("nodeType", nodeType);

		IRequest.post(API.PRODUCT_NEWS_LIST, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("新闻", result);
				// A reply for the tab no longer selected is dropped.
				if (!nodeType.equals(type)) {
					return;
				}

				mNewsRoot = null;
				mNewsRoot = JSON.parseObject(result, NewsRoot.class);
				// setAdaper installs a fresh adapter on every accepted reply, over a null list
				// when parsing gave no root. When msg is non-empty, setAdapter then installs
				// another adapter over the same list and keeps it in comm.
				setAdaper();

				if (mNewsRoot != null && mNewsRoot.getMsg() != null && mNewsRoot.getMsg().size() > 0) {
					setAdapter();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("交易获取某个产品的价格:", "错误");
			}

		});
	}

	/**
	 * Binds rows the same way as setAdapter, but accepts a null mNewsRoot and does not store the
	 * adapter in comm.
	 */
	private void setAdaper() {
		list_news.setAdapter(new CommonAdapter<NewsModel>(getActivity(),
				R.layout.item_list_news, mNewsRoot == null ? null : mNewsRoot.getMsg()) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void convert(ViewHolder helper, NewsModel item) {
				// 获取时间戳显示
				Date date = new Date(Long.parseLong(item.getPublishTime()));
				// Publish time is parsed as epoch milliseconds and shown as hour:minute only, in
				// the device's default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				String dateString = formatter.format(date);

				helper.setText(R.id.content, item.getTitle());
				helper.setText(R.id.time, dateString);

			}
		});
	}

	public void setAdapter() {

		// Called only after NewsList has confirmed that mNewsRoot and its msg list are non-null
		// and non-empty.
		comm = new CommonAdapter<NewsModel>(getActivity(),
				R.layout.item_list_news, mNewsRoot.getMsg()) {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void convert(ViewHolder helper, NewsModel item) {
				// 获取时间戳显示
				Date date = new Date(Long.parseLong(item.getPublishTime()));
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				String dateString = formatter.format(date);

				helper.setText(R.id.content, item.getTitle());
				helper.setText(R.id.time, dateString);

			}
		};

		list_news.setAdapter(comm);
	}

	/**
	 * Reloads the list with whichever tab type is selected when the broadcast arrives.
	 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {	
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler runs onReceive on the main thread, so the
			// request is started from there.
			NewsList();
		}
	}
}
