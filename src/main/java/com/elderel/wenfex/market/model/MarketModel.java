package com.elderel.wenfex.market.model;

/**
 * 行情列表中的一个产品：名称、代码、最新价和昨收价。
 */
public class MarketModel {
	private String name; // 产品名称
	private String symbol; // 产品代码
	private double close; // 最新价
	private double prevClose; // 昨收价
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
	}
	public void setClose(double close){
		this.close = close;
	}
	public double getClose(){
		return close;
	}
	public void setPrevClose(double prevClose){
		this.prevClose = prevClose;
	}
	public double getPrevClose(){
		return prevClose;
	}
}
