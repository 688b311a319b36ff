package com.velronia.commons.util;

/**
 * Conversions of text to numbers.
 */
public final class Convert {

	private Convert() {}

	/** The integer in the text (surrounding blanks allowed), or def when it is null or not one. */
	public static int toInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
