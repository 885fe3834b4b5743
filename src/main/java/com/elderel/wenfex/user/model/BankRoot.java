/*
 * Wraps a branch lookup reply: a success flag, false by default, and the branch list, which stays
 * null until setResult is called.
 */
package com.elderel.wenfex.user.model;

import java.util.List;

/**
 * 支行查询的响应。
 */
public class BankRoot {
	private boolean success; // 是否成功
	private List<Bank> result; // 支行列表
	
	public void setSuccess(boolean success){
		this.success = success;
	}
	public boolean isSuccess(){
		return success;
	}
	public void setResult(List<Bank> result){
		this.result = result;
	}
	public List<Bank> getResult(){
		return result;
	}
}
