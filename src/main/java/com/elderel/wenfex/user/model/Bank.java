/*
 * Pairs a bank branch's name with its branch number, and both are kept as strings, so any leading
 * zeros in the number are preserved.
 */
package com.elderel.wenfex.user.model;

/**
 * 一个银行支行。
 */
public class Bank {
	private String bankName; // 支行名称
	private String bankNo; // 支行行号
	
	public void setBankName(String bankName){
		this.bankName = bankName;
	}
	public String getBankName(){
		return bankName;
	}
	public void setBankNo(String bankNo){
		this.bankNo = bankNo;
	}
	public String getBankNo(){
		return bankNo;
	}
}
