package com.velronia.commons.ant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression look-ups.
 */
public final class PatternUtil {

	private PatternUtil() {}

	/** The first part of text that regex matches, or null when nothing does. */
	public static String findMatch(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group() : null;
	}

	/** Where regex first matches in text, or -1. */
	public static int indexOf(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.start() : -1;
	}
}
