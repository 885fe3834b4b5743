/*
 * Wraps the user's crowdfunding records: total is an int that defaults to 0, and data holds the
 * records and stays null until it is set.
 */
package com.elderel.wenfex.user.model;

import java.util.List;

/**
 * 用户众筹记录的响应。
 */
public class UserRaiseRoot {
	private int total; // 记录总数
	private List<UserRaise> data; // 众筹记录
	
	public void setTotal(int total){
		this.total = total;
	}
	public int getTotal(){
		return total;
	}
	public void setData(List<UserRaise> data){
		this.data = data;
	}
	public List<UserRaise> getData(){
		return data;
	}
}
