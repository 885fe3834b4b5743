/*
 * Holds the available, frozen and locked fund figures as strings set by the caller, so any
 * arithmetic on them needs parsing first, for example with new BigDecimal(getFree()).
 */
package com.elderel.wenfex.user.model;

/**
 * 用户资金（文本，两位小数）。
 */
public class UserMoney {
	private String free; // 可用
	private String freeze; // 冻结
	private String locked; // 锁定
	
	public void setFree(String free){
		this.free = free;
	}
	public String getFree(){
		return free;
	}
	public void setFreeze(String freeze){
		this.freeze = freeze;
	}
	public String getFreeze(){
		return freeze;
	}
	public void setLocked(String locked){
		this.locked = locked;
	}
	public String getLocked(){
		return locked;
	}
}
