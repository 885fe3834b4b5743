/*
 * Wraps one response holding a list of purchase records, which stays null until setRows is called.
 */
package com.elderel.wenfex.raise.model;

import java.util.List;

/**
 * 认购记录列表的响应。
 */
public class BuyRecordRoot {
	private List<BuyRecordModel> rows; // 认购记录
	
	public void setRows(List<BuyRecordModel> rows){
		this.rows = rows;
	}
	public List<BuyRecordModel> getRows(){
		return rows;
	}
}
