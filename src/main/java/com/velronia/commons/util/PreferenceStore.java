/*
 * Loads config/Preferences.properties once, when the single INSTANCE is built at class
 * initialization, into the in-memory props that getValue reads. A missing file gives an empty
 * store, and a read error is logged rather than thrown, so construction never fails on I/O.
 */
package com.velronia.commons.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Machine preferences kept in config/Preferences.properties.
 */
public final class PreferenceStore {

	private static final PreferenceStore INSTANCE = new PreferenceStore();

	private final File file = new File("config/Preferences.properties");
	private final Properties props = new Properties();

	private PreferenceStore() {
		if (file.exists()) {
			try (Reader r = new FileReader(file)) {
				props.load(r);
			} catch (IOException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to read " + file.getAbsolutePath() + ". " + e.getMessage());
			}
		}
	}

	public static PreferenceStore getInstance() {
		return INSTANCE;
	}

	/** The stored value, or null. */
	public String getValue(String key) {
		// Edits to the file after loading are not seen, since nothing here reloads props.
		return props.getProperty(key);
	}
}
