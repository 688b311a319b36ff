package com.velronia.commons.util;

import java.util.HexFormat;

/**
 * Text helpers.
 */
public final class TextUtil {

	private TextUtil() {}

	/**
	 * Decodes hexadecimal digits (two per byte, either case) into bytes.
	 * @throws IllegalArgumentException when the length is odd or a character is not a hex digit
	 */
	public static byte[] decodeBytes(char[] hex) {
		return HexFormat.of().parseHex(new String(hex));
	}
}
