package com.velronia.commons.util;

import java.util.Base64;

/**
 * Base64 (RFC 4648, with padding) encoding.
 */
public final class Base64Util {

	private Base64Util() {}

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
