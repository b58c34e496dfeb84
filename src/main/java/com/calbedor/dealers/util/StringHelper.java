/*
 * Null-tolerant string helpers for validation, number parsing with defaults, and thousands
 * separators.
 */
package com.calbedor.dealers.util;

public class StringHelper {

	/**
	 * 非空、非空白且不是"null"
	 */
	public static boolean isValid(String str) {
		return str != null && str.trim().length() > 0 && !"null".equals(str);
	}

	public static int getInt(String str, int def) {
		try {
			// Null, blank or non-numeric input throws inside the try and returns def; surrounding
			// spaces are trimmed first.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float getFloat(String str, float def) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 整数加千分位逗号："123456" -> "123,456"
	 */
	public static String addComma(String str) {
		// Anything other than optional minus plus digits is returned unchanged, e.g. "12.5" or
		// "+12"; str must be non-null.
		if (!str.matches("-?\\d+")) {
			return str;
		}
		String sign = "";
		String digits = str;
		if (str.startsWith("-")) {
			sign = "-";
			digits = str.substring(1);
		}
		StringBuilder sb = new StringBuilder();
		int len = digits.length();
		for (int i = 0; i < len; i++) {
			// Puts a comma before each position whose remaining digit count is a multiple of 3:
			// "1234567" gets commas before i=1 and i=4, giving "1,234,567".
			if (i > 0 && (len - i) % 3 == 0) {
				sb.append(',');
			}
			sb.append(digits.charAt(i));
		}
		return sign + sb.toString();
	}

	/**
	 * 是否有效的手机号
	 */
	public static boolean getIsPhone(String phone) {
		// Rejects null and non-digit strings before delegating the format check to
		// NumberCheckUtils.
		return phone != null && phone.matches("\\d+")
				&& NumberCheckUtils.isCellphoneNoCorrect(phone);
	}
}
