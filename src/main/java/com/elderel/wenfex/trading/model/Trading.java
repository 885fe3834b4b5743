/*
 * Holds one order-book level entirely as display text, so TradingAdapter can put market, price and
 * number into TextViews without converting them.
 */
package com.elderel.wenfex.trading.model;

/**
 * 盘口的一档：名称（买1/卖1...）、价格和数量，均为显示用文本。
 */
public class Trading {
	private String market; // 档位名称
	private String price; // 价格
	private String number; // 数量
	
	public void setMarket(String market){
		this.market = market;
	}
	public String getMarket(){
		return market;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return price;
	}
	public void setNumber(String number){
		this.number = number;
	}
	public String getNumber(){
		return number;
	}
}
