/*
 * One k-line event: event type and symbol at the top level, with the candle itself nested as a
 * KLine that stays null until setKline is called.
 */
package com.elderel.wenfex.market.model;

public class KLineRoot {
	private String eventType; // 事件类型
	private String symbol; // 交易对
	private KLine kline;
	
	
	public void setEventType(String eventType){
		this.eventType = eventType;
	}
	public String getEventType(){
		return eventType;
	}
	
	
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
	}
	
	public void setKline(KLine kline){
		this.kline = kline;
	}
	public KLine getKline(){
		return kline;
	}
}
