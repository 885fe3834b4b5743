/*
 * Wraps one page of historical orders in data, which is null until setData is called.
 */
package com.elderel.wenfex.trading.model;

import java.util.List;

/**
 * 历史委托一页的响应。
 */
public class HistoryDealRoot {
	private List<HistoryDealModel> data; // 历史委托
	
	public void setData(List<HistoryDealModel> data){
		this.data = data;
	}
	public List<HistoryDealModel> getData(){
		return data;
	}
}
