package com.velronia.commons.util;

import java.security.SecureRandom;

/**
 * String helpers.
 */
public final class StringUtil {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private StringUtil() {}

	/** True when the text is one or more digits only; false for null or "". */
	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/** A random text of letters and digits from a secure random source. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
