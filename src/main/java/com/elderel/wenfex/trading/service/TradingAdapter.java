/*
 * Binds order-book levels to item_list_trading rows, writing each level's name, price and quantity
 * and colouring the price by the side this adapter was built for.
 */
package com.elderel.wenfex.trading.service;

import android.content.Context;

import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.Trading;

import java.util.List;

/**
 * 买卖盘列表: type "1" 卖盘(绿色价格), "2" 买盘(红色价格)
 */
public class TradingAdapter extends CommonAdapter<Trading> {

	/**
	 * Only "1" gives green #4ba755; "2", any other value or null gives red #ff5252, because the
	 * check is "1".equals(type).
	 */
	private String type;

	public TradingAdapter(String type, List<Trading> list, Context context) {
		super(context, R.layout.item_list_trading, list);
		this.type = type;
	}

	@Override
	public void convert(ViewHolder helper, Trading item) {
		helper.setText(R.id.text_market, item.getMarket());
		helper.setText(R.id.text_price, item.getPrice());
		helper.setText(R.id.text_number, item.getNumber());
		helper.setTextColor(R.id.text_price, "1".equals(type) ? "#4ba755" : "#ff5252");
	}
}
