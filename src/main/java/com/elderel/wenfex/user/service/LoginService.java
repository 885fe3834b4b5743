package com.elderel.wenfex.user.service;

/**
 * 登录、注册输入校验
 */
public class LoginService {

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 密码校验：3 为空，2 长度不在 6~16 位，1 含字母数字以外的字符，0 正确
	 */
	public static int isPassWord(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return 3;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return 2;
		}
		if (!pwd.matches("[a-zA-Z0-9]+")) {
			return 1;
		}
		return 0;
	}
}
