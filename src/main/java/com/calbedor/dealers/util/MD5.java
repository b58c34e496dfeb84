/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, high nibble first.
 */
package com.calbedor.dealers.util;

import java.security.MessageDigest;

public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 字符串UTF-8编码的MD5，32位小写十六进制
	 */
	public static String md5(String str) {
		// A null argument fails inside this try and is rethrown wrapped in RuntimeException.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// The mask undoes sign extension: byte 0xA5 is -91, shifting gives -6, and & 0x0f
				// yields 10, which maps to 'a'.
				chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
			}
			return new String(chars);
		} catch (Exception e) {
			// MD5与UTF-8一定存在
			throw new RuntimeException(e);
		}
	}
}
