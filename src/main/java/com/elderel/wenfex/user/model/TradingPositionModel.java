/*
 * Describes one holding: product name and symbol, three quantity figures, the latest price and two
 * status flags, all set through plain accessors. The quantities and the price are doubles, and no
 * field here is derived from another.
 */
package com.elderel.wenfex.user.model;

/**
 * 用户的一项持仓及其产品状态。
 */
public class TradingPositionModel {
	private String productName; // 产品名称
	private String productSymbol; // 产品代码
	private double free; // 可用数量
	/**
	 * free, freeze and locked are three separate figures, and this class computes no sum or
	 * relation between them.
	 */
	private double freeze; // 冻结数量
	private double locked; // 锁定数量
	private double price; // 最新价
	/**
	 * active and offMarket are independent booleans, both false by default, and nothing here
	 * prevents both from being true at once.
	 */
	private boolean active; // 可交易
	private boolean offMarket; // 已退市
	
	public void setProductName(String productName){
		this.productName = productName;
	}
	public String getProductName(){
		return productName;
	}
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
	public void setFreeze(double freeze){
		this.freeze = freeze;
	}
	public double getFreeze(){
		return freeze;
	}
	public void setLocked(double locked){
		this.locked = locked;
	}
	public double getLocked(){
		return locked;
	}
	public void setPrice(double price){
		this.price = price;
	}
	public double getPrice(){
		return price;
	}
	public void setActive(boolean active){
		this.active = active;
	}
	public boolean isActive(){
		return active;
	}
	public void setOffMarket(boolean offMarket){
		this.offMarket = offMarket;
	}
	public boolean isOffMarket(){
		return offMarket;
	}
}
