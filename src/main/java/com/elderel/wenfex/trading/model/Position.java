/*
 * Records one holding: the product symbol, plus the free quantity and latest price as doubles,
 * exposed through plain accessors.
 */
package com.elderel.wenfex.trading.model;

/**
 * 用户在一个产品上的持仓。
 */
public class Position {
	private String productSymbol; // 产品代码
	private double free; // 可用数量
	private double price; // 最新价
	
	public void setProductSymbol(String productSymbol){
		this.productSymbol = productSymbol;
	}
	public String getProductSymbol(){
		return productSymbol;
	}
	public void setFree(double free){
		this.free = free;
	}
	public double getFree(){
		return free;
	}
	public void setPrice(double price){
		this.price = price;
	}
	public double getPrice(){
		return price;
	}
}
