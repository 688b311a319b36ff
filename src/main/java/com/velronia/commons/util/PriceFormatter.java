package com.velronia.commons.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats prices in US dollars, e.g. 1234.5 gives "$1,234.50".
 */
public final class PriceFormatter {

	private PriceFormatter() {}

	public static String format(double price) {
		return NumberFormat.getCurrencyInstance(Locale.US).format(price);
	}
}
