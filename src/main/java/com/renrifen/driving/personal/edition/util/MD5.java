/*
 * Computes the MD5 hash of a string's UTF-8 bytes as lower-case hex. Each byte becomes two
 * characters, so the result is always 32 characters long.
 */
package com.renrifen.driving.personal.edition.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	/**
	 * 字符串（UTF-8）的 MD5，32位小写十六进制
	 */
	public static String GetMD5Code(String str) {
		// A null argument fails with NullPointerException at getBytes; it is not caught here.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Java bytes are signed, so the shift can bring in sign bits; masking with 0x0f
				// keeps only the high nibble for the lookup. The next line takes the low nibble.
				hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support both MD5 and UTF-8, so the two checked
			// exceptions are wrapped as unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
