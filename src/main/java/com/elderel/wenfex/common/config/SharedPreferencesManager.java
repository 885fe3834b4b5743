package com.elderel.wenfex.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：登录信息和设置，保存在 getSharedPreferencesManager 打开的文件里。
 * 取值没有存过时返回 ""（通知开关 MESSAGE 返回 "0"，即开启）。
 */
public class SharedPreferencesManager {
	private static SharedPreferences sp;

	private SharedPreferencesManager(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 打开名为 name 的存储文件（BaseApplication 启动时调用） */
	public static SharedPreferencesManager getSharedPreferencesManager(Context context, String name) {
		return new SharedPreferencesManager(context.getApplicationContext(), name);
	}

	private static String get(String key, String def) {
		return sp.getString(key, def);
	}

	private static void set(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static String getTOKEN() {
		return get("TOKEN", "");
	}

	public static String getUserId() {
		return get("USER_ID", "");
	}

	public static String getUserName() {
		return get("USER_NAME", "");
	}

	public static String getPASSWORD() {
		return get("PASSWORD", "");
	}

	public static String getMOBLIE() {
		return get("MOBLIE", "");
	}

	public static String getMESSAGE() {
		return get("MESSAGE", "0");
	}

	public static void setTOKEN(String token) {
		set("TOKEN", token);
	}

	public static void setUserId(String userId) {
		set("USER_ID", userId);
	}

	public static void setUserName(String userName) {
		set("USER_NAME", userName);
	}

	public static void setPASSWORD(String password) {
		set("PASSWORD", password);
	}

	public static void setMOBLIE(String moblie) {
		set("MOBLIE", moblie);
	}

	public static void setMESSAGE(String message) {
		set("MESSAGE", message);
	}

	public static void setDeviceId(String deviceId) {
		set("DEVICE_ID", deviceId);
	}

	public static void setBankNo(String bankNo) {
		set("BANK_NO", bankNo);
	}

	public static void setCetificateNo(String cetificateNo) {
		set("CETIFICATE_NO", cetificateNo);
	}

	public static void setCITY(String city) {
		set("CITY", city);
	}

	public static void setCreateTime(String createTime) {
		set("CREATE_TIME", createTime);
	}

	public static void setDESC(String desc) {
		set("DESC", desc);
	}

	public static void setEMAIL(String email) {
		set("EMAIL", email);
	}

	public static void setLoginInfo(String loginInfo) {
		set("LOGIN_INFO", loginInfo);
	}

	public static void setLoginIp(String loginIp) {
		set("LOGIN_IP", loginIp);
	}

	public static void setLoginTime(String loginTime) {
		set("LOGIN_TIME", loginTime);
	}

	public static void setSEX(String sex) {
		set("SEX", sex);
	}
}
