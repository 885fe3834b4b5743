package com.elderel.wenfex.raise.model;

/**
 * 一条认购记录。
 */
public class BuyRecordModel {
	private String userId; // 用户（手机号）
	private String purchaseNum; // 认购数量
	private String purchaseDate; // 认购时间（毫秒）
	
	public void setUserId(String userId){
		this.userId = userId;
	}
	public String getUserId(){
		return userId;
	}
	public void setPurchaseNum(String purchaseNum){
		this.purchaseNum = purchaseNum;
	}
	public String getPurchaseNum(){
		return purchaseNum;
	}
	public void setPurchaseDate(String purchaseDate){
		this.purchaseDate = purchaseDate;
	}
	public String getPurchaseDate(){
		return purchaseDate;
	}
}
