/*
 * Describes one past order: time, side, price, product name, symbol, filled and ordered
 * quantities, and status, stored through plain accessors. Unlike DealModel, price here is a
 * double.
 */
package com.elderel.wenfex.trading.model;

/**
 * 一笔历史委托。
 */
public class HistoryDealModel {
	private String time; // 委托时间（毫秒）
	private String side; // 方向 BUY/SELL
	private double price; // 价格
	private String productName; // 产品名称
	private String symbol; // 产品代码
	/**
	 * Nothing here ties executedQty, origQty and status together; setting status to FILLED does
	 * not force the two quantities to be equal.
	 */
	private int executedQty; // 已成交数量
	private int origQty; // 委托数量
	/**
	 * setStatus accepts any string, so values outside the five listed are stored unchanged.
	 */
	private String status; // 状态 NEW/PARTIALLY_FILLED/FILLED/CANCELED/REJECTED
	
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
	public void setPrice(double price){
		this.price = price;
	}
	public double getPrice(){
		return price;
	}
	public void setProductName(String productName){
		this.productName = productName;
	}
	public String getProductName(){
		return productName;
	}
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
	}
	public void setExecutedQty(int executedQty){
		this.executedQty = executedQty;
	}
	public int getExecutedQty(){
		return executedQty;
	}
	public void setOrigQty(int origQty){
		this.origQty = origQty;
	}
	public int getOrigQty(){
		return origQty;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
}
