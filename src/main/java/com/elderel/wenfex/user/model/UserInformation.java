/*
 * Carries the bound bank card: bank name, account number, holder name and reserved mobile number.
 * Because it is Serializable, AlreadyBindingActivity can read it back with getSerializableExtra
 * under the key information.
 */
package com.elderel.wenfex.user.model;

import java.io.Serializable;

/**
 * 用户的绑卡信息，作为 Intent 的 extra 传递。
 */
public class UserInformation implements Serializable {
	/**
	 * The value is fixed at 1, so serialized instances stay readable for as long as the class
	 * shape remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String bankName; // 银行名称
	private String bankAccount; // 银行卡号
	private String clientName; // 真实姓名
	private String mobiNo; // 预留手机号
	
	public void setBankName(String bankName){
		this.bankName = bankName;
	}
	public String getBankName(){
		return bankName;
	}
	public void setBankAccount(String bankAccount){
		this.bankAccount = bankAccount;
	}
	public String getBankAccount(){
		return bankAccount;
	}
	public void setClientName(String clientName){
		this.clientName = clientName;
	}
	public String getClientName(){
		return clientName;
	}
	public void setMobiNo(String mobiNo){
		this.mobiNo = mobiNo;
	}
	public String getMobiNo(){
		return mobiNo;
	}
}
