/*
 * Changes only how a text field displays its content: each character in UPPER is shown as the
 * character at the same index in LOWER, while the stored text keeps its capitals.
 */
package com.calbedor.dealers.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框中的大写字母显示为小写
 */
public class InputUpperToLower extends ReplacementTransformationMethod {

	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();

	@Override
	protected char[] getOriginal() {
		return UPPER;
	}

	@Override
	protected char[] getReplacement() {
		return LOWER;
	}
}
