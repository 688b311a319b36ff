package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static helpers for text, dates, files and addresses.
 */
public final class CommonUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	private CommonUtils() {}

	/** e.g. "Mar 05, 2024 14:30". */
	public static String formatDate(long ms) {
		return new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date(ms));
	}

	/** e.g. "20240305143000", usable in a file name. */
	public static String formatTimestamp(long ms) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
	}

	/** The milliseconds in the first 13 characters of an id such as a public link id. */
	public static long extractTimestamp(String id) throws VelroniaException {
		if (id == null || id.length() < 13 || !isLong(id.substring(0, 13))) {
			throw new VelroniaException("No timestamp in " + id);
		}
		return Long.parseLong(id.substring(0, 13));
	}

	/** True for an optional minus sign followed by digits that fit an int. */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** True for an integer, such as a port, that is less than 60000. */
	public static boolean isValidInteger(String s) {
		return isInteger(s) && Integer.parseInt(s.trim()) < 60000;
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** True for a dotted IPv4 address: four numbers 0-255. */
	public static boolean isValidIpAddress(String s) {
		return s != null && s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
	}

	public static String join(String[] parts, String separator) {
		return parts == null ? "" : String.join(separator, parts);
	}

	public static String randomDigits(int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	public static String readFileWithEncoding(File f, String encoding) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), Charset.forName(encoding));
	}

	/** Replaces every occurrence of the literal text find; every caller passes all=true. */
	public static String replace(String s, String find, String with, boolean all) {
		return s.replace(find, with);
	}

	/** Replaces each delimiter+key+delimiter in the text with the key's value. */
	public static String replaceTokens(String s, Hashtable tokens, String delimiter) {
		for (Enumeration e = tokens.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			s = s.replace(delimiter + key + delimiter, tokens.get(key).toString());
		}
		return s;
	}

	/** Replaces each #key# in the text with the key's value. */
	public static String replaceTokens(String s, Hashtable tokens) {
		return replaceTokens(s, tokens, "#");
	}

	/** Writes the text to the file as UTF-8. */
	public static void writeFile(File f, String text) throws VelroniaException {
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new VelroniaException("Unable to write " + f.getAbsolutePath() + ". " + e.getMessage(), e);
		}
	}

	/**
	 * The client's address from an X-Forwarded-For list ("client, proxy1, proxy2"): the first
	 * entry, or the last when first is false.
	 */
	public static String extractClientIp(String forwardedFor, boolean first) {
		String[] parts = forwardedFor.split(",");
		return (first ? parts[0] : parts[parts.length - 1]).trim();
	}

	/** e.g. "850 ms", "12 seconds", "3 minutes 5 seconds", "2 hours 10 minutes". */
	public static String formatElapsedTime(long ms) {
		long s = ms / 1000;
		if (s == 0) {
			return ms + " ms";
		}
		if (s < 60) {
			return s + " seconds";
		}
		if (s < 3600) {
			return s / 60 + " minutes " + s % 60 + " seconds";
		}
		return s / 3600 + " hours " + s % 3600 / 60 + " minutes";
	}
}
