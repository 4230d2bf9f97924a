/*
 * Validates 18-character ID numbers in three steps. It first requires the first 17 characters to
 * be digits while building a weighted sum. It then requires the embedded birth date to be real and
 * not in the future. Finally it requires the last character to match the check code chosen by that
 * sum modulo 11. The two tables must stay 17 and 11 entries long to match the loop bound and the
 * modulus.
 */
package com.renrifen.driving.personal.edition.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用校验
 */
public class CommonUtil {

	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和对11取余后对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验18位居民身份证号码：前17位为数字，第7-14位是有效的出生日期（不晚于今天），
	 * 第18位是校验码（0-9 或 X，大小写均可）
	 */
	public static boolean isCerNo(String cerNo) {
		if (cerNo == null || cerNo.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = cerNo.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			// Each digit is multiplied by the weight at its position. For example, if the total
			// comes to 123, then 123 % 11 is 2 and the expected check code is 'X'.
			sum += (c - '0') * WEIGHTS[i];
		}
		// Characters 6 to 13 are passed to isBirthday. This runs only after all 17 characters are
		// known to be digits.
		if (!isBirthday(cerNo.substring(6, 14))) {
			return false;
		}
		// Upper-casing the last character lets a lower-case 'x' match.
		char last = Character.toUpperCase(cerNo.charAt(17));
		return last == CHECK_CODES[sum % 11];
	}

	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects a day past the end of its month, or a month of 13. A lenient
		// parser would roll such a date forward instead.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
			// Years before 1900 fail, and so do dates after the current moment.
			return year >= 1900 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

}
