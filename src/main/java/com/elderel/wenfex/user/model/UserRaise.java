/*
 * Describes one crowdfunding subscription: project name, price, quantity and project status. No
 * amount is stored, so a price of 2.5 with purchaseNum 4 comes to 10.0 only when a caller
 * multiplies the two.
 */
package com.elderel.wenfex.user.model;

/**
 * 用户的一条众筹认购记录。
 */
public class UserRaise {
	private String projectName; // 项目名称
	private double ftDistributePrice; // 众筹价格
	private int purchaseNum; // 认购数量
	/**
	 * projectStatus is free text, and no fixed set of values is enforced here.
	 */
	private String projectStatus; // 项目状态
	
	public void setProjectName(String projectName){
		this.projectName = projectName;
	}
	public String getProjectName(){
		return projectName;
	}
	public void setFtDistributePrice(double ftDistributePrice){
		this.ftDistributePrice = ftDistributePrice;
	}
	public double getFtDistributePrice(){
		return ftDistributePrice;
	}
	public void setPurchaseNum(int purchaseNum){
		this.purchaseNum = purchaseNum;
	}
	public int getPurchaseNum(){
		return purchaseNum;
	}
	public void setProjectStatus(String projectStatus){
		this.projectStatus = projectStatus;
	}
	public String getProjectStatus(){
		return projectStatus;
	}
}
