/*
 * Holds one product's symbol with its latest and previous-close prices, all kept as strings
 * exactly as set, so callers must parse them before doing arithmetic.
 */
package com.elderel.wenfex.raise.model;

/**
 * 一个产品的价格（文本）：最新价和昨收价。
 */
public class PriceModel {
	private String symbol; // 产品代码
	private String price; // 最新价
	private String prevClose; // 昨收价
	
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return price;
	}
	public void setPrevClose(String prevClose){
		this.prevClose = prevClose;
	}
	public String getPrevClose(){
		return prevClose;
	}
}
