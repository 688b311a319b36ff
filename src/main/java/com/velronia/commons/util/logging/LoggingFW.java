package com.velronia.commons.util.logging;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logging front end. Levels: 10000 debug, 20000 info, 30000 warn, 40000 error.
 * Messages below the threshold (system property <code>velronia.log.level</code>, default 20000)
 * are dropped; warnings and errors go to stderr, the rest to stdout.
 */
public final class LoggingFW {

	public static final int DEBUG = 10000, INFO = 20000, WARN = 30000, ERROR = 40000;

	private LoggingFW() {}

	private static int threshold() {
		try {
			return Integer.parseInt(System.getProperty("velronia.log.level", String.valueOf(INFO)).trim());
		} catch (NumberFormatException e) {
			return INFO;
		}
	}

	public static boolean isDebugEnabled(Object src) {
		return threshold() <= DEBUG;
	}

	public static void log(int level, Object src, String msg) {
		log(level, src, msg, null);
	}

	public static void log(int level, Object src, String msg, Throwable t) {
		if (level < threshold()) {
			return;
		}
		String name = src == null ? "-" : src instanceof String ? (String) src
				: src instanceof Class ? ((Class<?>) src).getName() : src.getClass().getName();
		String tag = level >= ERROR ? "ERROR" : level >= WARN ? "WARN" : level >= INFO ? "INFO" : "DEBUG";
		PrintStream out = level >= WARN ? System.err : System.out;
		synchronized (LoggingFW.class) {
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + tag + " [" + name + "] " + msg);
			if (t != null) {
				t.printStackTrace(out);
			}
		}
	}
}
