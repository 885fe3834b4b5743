/*
 * Describes one executed trade as four strings: time, side, price and product name. Because it is
 * Serializable, an instance can be put into an Intent or Bundle, and serialVersionUID is pinned at
 * 1.
 */
package com.elderel.wenfex.user.model;

import java.io.Serializable;

/**
 * 一笔成交记录。
 */
public class Trades implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time; // 成交时间（毫秒）
	private String side; // 方向 BUY/SELL
	private String price; // 成交价
	private String productName; // 产品名称
	
	public void setTime(String time){
		this.time = time;
	}
	public String getTime(){
		return time;
	}
	public void setSide(String side){
		this.side = side;
	}
	public String getSide(){
		return side;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return price;
	}
	public void setProductName(String productName){
		this.productName = productName;
	}
	public String getProductName(){
		return productName;
	}
}
