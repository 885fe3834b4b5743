/*
 * Holds a user's profile as eleven string fields with plain accessors: bank number, certificate
 * number, city, registration time, remark, email, login info, login IP, login time, mobile and
 * sex. The setters store each value as given, without validation or formatting.
 */
package com.elderel.wenfex.user.model;

/**
 * 用户详细信息，登录后存入本地。
 */
public class UserDetail {
	private String bankNo; // 银行编号
	/**
	 * The accessors keep this exact spelling, getCetificateNo and setCetificateNo, so any code
	 * that reads or maps the field must use the name as written.
	 */
	private String cetificateNo; // 证件号码
	private String city; // 城市
	private String createTime; // 注册时间
	private String desc; // 备注
	private String email; // 邮箱
	private String loginInfo; // 登录信息
	private String loginIp; // 登录IP
	/**
	 * Both times are plain text, so showing them as dates first needs parsing into a number or
	 * Date.
	 */
	private String loginTime; // 登录时间
	private String mobile; // 手机号码
	private String sex; // 性别
	
	public void setBankNo(String bankNo){
		this.bankNo = bankNo;
	}
	public String getBankNo(){
		return bankNo;
	}
	public void setCetificateNo(String cetificateNo){
		this.cetificateNo = cetificateNo;
	}
	public String getCetificateNo(){
		return cetificateNo;
	}
	public void setCity(String city){
		this.city = city;
	}
	public String getCity(){
		return city;
	}
	public void setCreateTime(String createTime){
		this.createTime = createTime;
	}
	public String getCreateTime(){
		return createTime;
	}
	public void setDesc(String desc){
		this.desc = desc;
	}
	public String getDesc(){
		return desc;
	}
	public void setEmail(String email){
		this.email = email;
	}
	public String getEmail(){
		return email;
	}
	public void setLoginInfo(String loginInfo){
		this.loginInfo = loginInfo;
	}
	public String getLoginInfo(){
		return loginInfo;
	}
	public void setLoginIp(String loginIp){
		this.loginIp = loginIp;
	}
	public String getLoginIp(){
		return loginIp;
	}
	public void setLoginTime(String loginTime){
		this.loginTime = loginTime;
	}
	public String getLoginTime(){
		return loginTime;
	}
	public void setMobile(String mobile){
		this.mobile = mobile;
	}
	public String getMobile(){
		return mobile;
	}
	public void setSex(String sex){
		this.sex = sex;
	}
	public String getSex(){
		return sex;
	}
}
