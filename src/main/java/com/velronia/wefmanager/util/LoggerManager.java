/*
 * Redirects System.out and System.err according to the bits of a mask. Each stream either writes
 * to the console stream captured at class load, or to both that stream and logs/server.log. The
 * log file is opened once in append mode and is shared by both streams. setEnabledLoggers decides
 * which streams are doubled, and tee builds each doubled stream.
 */
package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Which log output is also kept in logs/server.log: bit 1 the information and debug output,
 * bit 2 the warnings and errors (setting enabledLoggers, default 255 = both).
 */
public final class LoggerManager {

	private static final LoggerManager instance = new LoggerManager();

	/**
	 * Captured once, so a later call can restore plain console output instead of wrapping a stream
	 * that is already doubled.
	 */
	private final PrintStream consoleOut = System.out;
	private final PrintStream consoleErr = System.err;
	private OutputStream file = null;
	private int enabled = 0;

	private LoggerManager() {
	}

	public static LoggerManager getInstance() {
		return instance;
	}

	public synchronized void setEnabledLoggers(int mask) {
		// enabled starts at 0, so a first call with mask 0 changes nothing.
		if (mask == enabled) {
			return;
		}
		enabled = mask;
		// The file is opened only when bit 1 or 2 is set. It stays open afterwards, even if a
		// later mask clears both bits.
		if ((mask & 3) != 0 && file == null) {
			File f = new File("logs", "server.log");
			f.getParentFile().mkdirs();
			try {
				file = new FileOutputStream(f, true);
			} catch (IOException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to open " + f.getAbsolutePath() + ". " + e.getMessage());
				return;
			}
		}
		// Example: mask 2 leaves System.out on the console alone and sends System.err to both the
		// console and the file.
		System.setOut((mask & 1) != 0 && file != null ? tee(consoleOut) : consoleOut);
		System.setErr((mask & 2) != 0 && file != null ? tee(consoleErr) : consoleErr);
	}

	private PrintStream tee(final PrintStream console) {
		final OutputStream log = file;
		return new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Each byte goes to the console first and then to the file. The PrintStream is
				// built with autoflush on, so println flushes both.
				console.write(b);
				log.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				console.write(b, off, len);
				log.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				console.flush();
				log.flush();
			}
		}, true);
	}
}
