/*
 * Holds a login reply with a success flag, token, user id and failure message. The flag's getter
 * is named getSuccess rather than isSuccess, so callers must use that name.
 */
package com.elderel.wenfex.user.model;

/**
 * 登录的响应。
 */
public class LoginSuccess {
	private boolean success; // 是否成功
	private String token; // 登录令牌
	private String userId; // 用户ID
	private String msg; // 失败原因
	
	public void setSuccess(boolean success){
		this.success = success;
	}
	public boolean getSuccess(){
		return success;
	}
	public void setToken(String token){
		this.token = token;
	}
	public String getToken(){
		return token;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
	public String getUserId(){
		return userId;
	}
	public void setMsg(String msg){
		this.msg = msg;
	}
	public String getMsg(){
		return msg;
	}
}
