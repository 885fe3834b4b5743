/*
 * Wraps a news list response, whose items sit under msg rather than under rows or data.
 */
package com.elderel.wenfex.trading.model;

import java.util.List;

/**
 * 资讯列表的响应。
 */
public class NewsRoot {
	private List<NewsModel> msg; // 资讯列表
	
	public void setMsg(List<NewsModel> msg){
		this.msg = msg;
	}
	public List<NewsModel> getMsg(){
		return msg;
	}
}
