package com.elderel.wenfex.trading.service;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.Trading;

import java.util.List;

/**
 * 买卖盘列表: type "1" 卖盘(绿色价格), "2" 买盘(红色价格)
 */
public class TradingAdapter extends BaseAdapter {

	private String type;
	private List<Trading> list;
	private LayoutInflater inflater;

	public TradingAdapter(String type, List<Trading> list, Context context) {
		this.type = type;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_trading, parent, false);
			holder = new Holder();
			holder.text_market = (TextView) convertView.findViewById(R.id.text_market);
			holder.text_price = (TextView) convertView.findViewById(R.id.text_price);
			holder.text_number = (TextView) convertView.findViewById(R.id.text_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Trading trading = list.get(position);
		holder.text_market.setText(trading.getMarket());
		holder.text_price.setText(trading.getPrice());
		holder.text_number.setText(trading.getNumber());
		if ("1".equals(type)) {
			holder.text_price.setTextColor(Color.parseColor("#4ba755"));
		} else {
			holder.text_price.setTextColor(Color.parseColor("#ff5252"));
		}
		return convertView;
	}

	static class Holder {
		TextView text_market;
		TextView text_price;
		TextView text_number;
	}
}
