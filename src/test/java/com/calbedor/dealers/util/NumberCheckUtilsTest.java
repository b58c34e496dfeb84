/*
 * Checks that NumberCheckUtils.checkPwdCorrect accepts passwords mixing two of digits, letters and
 * symbols, and refuses digits only or letters only.
 */
package com.calbedor.dealers.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberCheckUtilsTest {

	@Test
	public void passwordNeedsTwoOfDigitsLettersAndSymbols() {
		assertTrue(NumberCheckUtils.checkPwdCorrect("abc123"));
		// An underscore counts as a symbol here.
		assertTrue(NumberCheckUtils.checkPwdCorrect("123_456"));
		assertTrue(NumberCheckUtils.checkPwdCorrect("abc@def"));
		assertFalse(NumberCheckUtils.checkPwdCorrect("123456"));
		assertFalse(NumberCheckUtils.checkPwdCorrect("abcdef"));
	}
}
