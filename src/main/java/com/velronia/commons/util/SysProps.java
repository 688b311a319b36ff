package com.velronia.commons.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Set;

/**
 * System-wide constants and small helpers.
 */
public final class SysProps {

	/** The file separator of this platform. */
	public static final String FS = File.separator;

	private static final SecureRandom RANDOM = new SecureRandom();

	private SysProps() {}

	/**
	 * Adds each line of the file to the set, trimmed (lower-cased if asked); blank lines and lines
	 * starting with '#' are skipped. False when the file cannot be read.
	 */
	public static boolean loadFileIntoSet(Set set, File file, boolean lowerCase) {
		try {
			for (Object o : TextFileReader.readLines(file)) {
				String line = ((String) o).trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					set.add(lowerCase ? line.toLowerCase() : line);
				}
			}
			return true;
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.WARN, SysProps.class, "Unable to read " + file.getAbsolutePath() + ". " + e.getMessage());
			return false;
		}
	}

	/** A random integer from min to max, both included. */
	public static int randomInt(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}
}
