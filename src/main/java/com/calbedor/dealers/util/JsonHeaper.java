/*
 * Serialises a request parameter map into a JSON string with fastjson.
 */
package com.calbedor.dealers.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonHeaper {

	/**
	 * 请求参数转为JSON字符串
	 */
	public static String parseMap(Map<String, Object> params) {
		return JSON.toJSONString(params);
	}
}
