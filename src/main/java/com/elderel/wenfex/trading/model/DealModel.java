/*
 * Carries one open order: id, symbol, side, price, ordered and filled quantities, and time,
 * through plain accessors with no checks. Price and time are strings, while the quantities are
 * ints.
 */
package com.elderel.wenfex.trading.model;

/**
 * 一笔未成交（挂单中）的委托。
 */
public class DealModel {
	private long orderId; // 委托编号
	private String symbol; // 产品代码
	private String side; // 方向 BUY/SELL
	private String price; // 委托价格
	private int origQty; // 委托数量
	/**
	 * executedQty counts filled units out of origQty; with origQty 10 and executedQty 4, six units
	 * are still open.
	 */
	private int executedQty; // 已成交数量
	/**
	 * The time is a millisecond count held as text, so it needs Long.parseLong before it can
	 * become a Date.
	 */
	private String time; // 委托时间（毫秒）
	
	public void setOrderId(long orderId){
		this.orderId = orderId;
	}
	public long getOrderId(){
		return orderId;
	}
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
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
	public void setOrigQty(int origQty){
		this.origQty = origQty;
	}
	public int getOrigQty(){
		return origQty;
	}
	public void setExecutedQty(int executedQty){
		this.executedQty = executedQty;
	}
	public int getExecutedQty(){
		return executedQty;
	}
	public void setTime(String time){
		this.time = time;
	}
	public String getTime(){
		return time;
	}
}
