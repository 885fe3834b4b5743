package com.elderel.wenfex.common.view;

import java.text.DecimalFormat;

/**
 * 数字格式
 */
public class RiseNumberUtils {

	/** pattern 如 "##0.00" */
	public static DecimalFormat format(String pattern) {
		return new DecimalFormat(pattern);
	}
}
