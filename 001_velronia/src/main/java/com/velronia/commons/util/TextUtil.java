package com.velronia.commons.util;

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
		if (hex.length % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits");
		}
		byte[] b = new byte[hex.length / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(hex[2 * i], 16), lo = Character.digit(hex[2 * i + 1], 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
			}
			b[i] = (byte) (hi << 4 | lo);
		}
		return b;
	}
}
