/*
 * Bean for one candlestick entry: open and close times, symbol, interval, first and last trade
 * ids, open/close/high/low prices, volume, trade count and a closed flag, each held as a String
 * with a plain getter and setter. Nothing is parsed, checked or defaulted, so every field is null
 * until set and keeps exactly the text it was given; KLineRoot nests one of these under each
 * event.
 */
package com.elderel.wenfex.market.model;

public class KLine {
	private String time; // 开盘时间
	private String closeTime; // 收盘时间
	private String    symbol; // 交易对
	private String interval; // k线 时间周期
	private String firstId; // 第一笔成交ID
	private String lastId; // 最后一笔成交ID
	/**
	 * Prices, volume and count are text, so sorting or adding them as strings gives wrong results
	 * (for example "9.5" sorts after "10.2"); parse them before any arithmetic or ordering.
	 */
	private String open; // k线开盘价
	private String close; // k线收盘价
	private String high; // k线最高价
	private String low; // k线最低价
	private String volume; // 成交量
	private String count; // 成交笔数
	private String isClosed; // k线是否完结
	
	public void setTime(String time){
		this.time = time;
	}
	public String getTime(){
		return time;
	}
	public void setCloseTime(String closeTime){
		this.closeTime = closeTime;
	}
	public String getCloseTime(){
		return closeTime;
	}
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}
	public String getSymbol(){
		return symbol;
	}
	public void setInterval(String interval){
		this.interval = interval;
	}
	public String getInterval(){
		return interval;
	}
	public void setFirstId(String firstId){
		this.firstId = firstId;
	}
	public String getFirstId(){
		return firstId;
	}
	public void setLastId(String lastId){
		this.lastId = lastId;
	}
	public String getLastId(){
		return lastId;
	}
	public void setOpen(String open){
		this.open = open;
	}
	public String getOpen(){
		return open;
	}
	public void setClose(String close){
		this.close = close;
	}
	public String getClose(){
		return close;
	}
	public void setHigh(String high){
		this.high = high;
	}
	public String getHigh(){
		return high;
	}
	public void setLow(String low){
		this.low = low;
	}
	public String getLow(){
		return low;
	}
	public void setVolume(String volume){
		this.volume = volume;
	}
	public String getVolume(){
		return volume;
	}
	public void setCount(String count){
		this.count = count;
	}
	public String getCount(){
		return count;
	}
	public void setIsClosed(String isClosed){
		this.isClosed = isClosed;
	}
	public String getIsClosed(){
		return isClosed;
	}
	
	
}
