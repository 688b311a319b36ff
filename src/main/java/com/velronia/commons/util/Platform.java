package com.velronia.commons.util;

/**
 * The operating system this JVM runs on.
 */
public final class Platform {

	private Platform() {}

	private static String os() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindows() {
		return os().startsWith("windows");
	}

	public static boolean isLinux() {
		return os().startsWith("linux");
	}
}
