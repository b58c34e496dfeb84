/*
 * Converts Chinese text to pinyin using one shared pinyin4j output format. Every public method
 * calls pinyin for each character it converts. Characters with no reading fall back to their
 * uppercase form. toPinyinAll concatenates whole syllables. toPinyinAd keeps one letter per
 * character. toPinyinFirst reduces the first character to a grouping key.
 */
package com.calbedor.dealers.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（大写、无声调，ü写作V，多音字取第一个读音）
 */
public class PinyinUtil {

	/**
	 * The format is configured once in the static block and shared by every call; it must not be
	 * changed elsewhere.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字的拼音，非汉字或查不到时返回null
	 */
	private static String pinyin(char c) {
		try {
			// Only arr[0] is used, so a character with several readings always takes its first
			// one; failures are logged and treated as no reading.
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (arr != null && arr.length > 0) {
				return arr[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 单个字符的全拼，非汉字转大写
	 */
	public static String toPinyinAll(char c) {
		String py = pinyin(c);
		// A non-Chinese character passes through uppercased, e.g. 'a' becomes "A" and '1' stays
		// "1".
		return py != null ? py : String.valueOf(Character.toUpperCase(c));
	}

	/**
	 * 全拼，如 张三 -> ZHANGSAN
	 */
	public static String toPinyinAll(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(toPinyinAll(str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * 每个字的首字母，长度与原字符串相同，如 张三 -> ZS
	 */
	public static String toPinyinAd(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String py = pinyin(c);
			// Appends exactly one char per input character, which keeps the result the same length
			// as the input.
			sb.append(py != null ? py.charAt(0) : Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/**
	 * 分组用的首字母 A-Z，其他返回 #
	 */
	public static String toPinyinFirst(String str) {
		if (str == null || str.length() == 0) {
			return "#";
		}
		char c = str.charAt(0);
		String py = pinyin(c);
		char first = py != null ? py.charAt(0) : Character.toUpperCase(c);
		// A first character without a reading falls through here: lowercase 'b' becomes 'B', but a
		// digit or symbol yields "#". Null and empty input also give "#".
		if (first >= 'A' && first <= 'Z') {
			return String.valueOf(first);
		}
		return "#";
	}
}
