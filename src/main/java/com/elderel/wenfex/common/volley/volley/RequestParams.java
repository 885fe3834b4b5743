package com.elderel.wenfex.common.volley.volley;

import java.util.HashMap;
import java.util.Map;

/**
 * POST 的表单字段
 */
public class RequestParams {
	private final Map<String, String> urlParams = new HashMap<String, String>();

	/** 值为 null 的字段不放入（表单编码不了 null） */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	Map<String, String> getParams() {
		return urlParams;
	}
}
