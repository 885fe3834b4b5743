/*
 * Wraps a crowdfunding project list response; rows stays null until setRows is called.
 */
package com.elderel.wenfex.raise.model;

import java.util.List;

/**
 * 众筹项目列表的响应，rows 是项目列表。
 */
public class RaiseRoot {
	private List<RaiseModel> rows; // 项目列表
	
	public void setRows(List<RaiseModel> rows){
		this.rows = rows;
	}
	public List<RaiseModel> getRows(){
		return rows;
	}
}
