/*
 * Static checks that test input strings against phone, postcode, password, account-name and
 * letter-or-digit rules, most with a regular expression compiled on each call, plus an extractor
 * that pulls a numeric code out of a text message.
 */
package com.calbedor.dealers.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberCheckUtils {
	public static boolean isCellphoneNoCorrect(String cellphoneNo) {
		// Checks only the leading 1 and a length of 11, not that the rest are digits; a null
		// argument throws.
		return cellphoneNo.startsWith("1") && cellphoneNo.length() == 11;
	}

	public static boolean isLandlineCorrect(String phoneNo) {
		// matches() needs the whole input to fit one branch: 3 or 4 digits, an optional dash, then
		// 8 digits, as in 010-12345678.
		Pattern p = Pattern.compile("^\\d{3}-?\\d{8}|\\d{4}-?\\d{8}$");
		Matcher m = p.matcher(phoneNo);
		return m.matches();
	}
	
	public static boolean isZipCodeCorrect(String phoneNo) {
		// Accepts 3-digit groups, any one character, then 4-digit groups, so 123-4567 and 123x4567
		// both pass but 1234567 fails.
		Pattern p = Pattern.compile("([0-9]{3})+.([0-9]{4})+");
		Matcher m = p.matcher(phoneNo);
		return m.matches();
	}

	public static boolean checkPwdCorrect(String password) {
		Pattern num = Pattern.compile("[0-9]");
		boolean bnum = num.matcher(password).find();
		Pattern letter = Pattern.compile("([a-zA-Z])+");
		boolean bletter = letter.matcher(password).find();
		Pattern specChar = Pattern
				.compile("([!#//$%&//(//)//*//+-//._@])+");
				boolean bsepcChar = specChar.matcher(password).find();
		// Needs at least two of three kinds: a digit, an ASCII letter, a character from the
		// special set; abc1 passes, abcdef fails.
		if ((bnum && bletter) || (bnum && bsepcChar) || (bletter && bsepcChar)) {
			return true;
		} else {
			return false;
		}
	}

	// Returns the first run of digits in the message, or the message itself if it has none.
	public static String getIdCodeFormMessage(String message) {
		Logger.i("IdCode", message);

        String s;
        // TextUtils.isEmpty covers both null and the empty string, and each gives null.
        if(TextUtils.isEmpty(message))
            s = null;
        else {
		String  regEx="\\d+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(message);
		if(m.find())
		{
		    Logger.i("match idcode", m.group(0));
		    s = m.group(0);
		    
		}
		else
		    s = m.replaceAll("");
        }
        return s;
	}

	public static boolean weixinCheck(String weixin) {
		// 微信账号规范
		String rule = "^[a-zA-Z][a-zA-Z0-9_\\-]{5,19}$";
		Pattern p = Pattern.compile(rule);
		return p.matcher(weixin).matches();
	}

	public static boolean vinCheck(String vin) {
		String rule = "[0-9]+";
		Pattern p = Pattern.compile(rule);
		String rule1 = "[A-Z]+";
		Pattern p1 = Pattern.compile(rule1);
		// Passes only for all digits or all uppercase letters; AB12 and the empty string both
		// fail.
		return (p.matcher(vin).matches()||p1.matcher(vin).matches());
	}
}
