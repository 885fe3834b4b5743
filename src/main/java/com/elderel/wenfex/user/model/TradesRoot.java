/*
 * Holds one page of trades in data next to total, an int that defaults to 0 and is stored
 * separately from the list's size.
 */
package com.elderel.wenfex.user.model;

import java.util.List;

/**
 * 成交记录一页的响应。
 */
public class TradesRoot {
	private int total; // 记录总数
	private List<Trades> data; // 成交记录
	
	public void setTotal(int total){
		this.total = total;
	}
	public int getTotal(){
		return total;
	}
	public void setData(List<Trades> data){
		this.data = data;
	}
	public List<Trades> getData(){
		return data;
	}
}
