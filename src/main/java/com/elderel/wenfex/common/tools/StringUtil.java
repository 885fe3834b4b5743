package com.elderel.wenfex.common.tools;

/**
 * 字符串判空
 */
public class StringUtil {

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
