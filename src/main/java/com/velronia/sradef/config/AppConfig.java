package com.velronia.sradef.config;

import com.velronia.commons.exception.InvalidInputException;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The application's persistent settings: key/value pairs kept in
 * config/AppConfig.properties. The type given when a key is added (1 text,
 * 2 integer, 4 boolean) is kept in the same file under the key "@" + key, and
 * every later value of that key is checked against it.
 */
public final class AppConfig {

	public static final short TYPE_STRING = 1, TYPE_INT = 2, TYPE_BOOLEAN = 4;

	private static AppConfig instance = null;

	private final Properties values = new Properties();
	private final Properties types = new Properties();
	private final File file;

	private AppConfig() {
		file = new File(StaticConfig.getInstance().getConfigFolder() + "AppConfig.properties");
		Properties all = StaticConfig.load(file);
		for (String key : all.stringPropertyNames()) {
			if (key.startsWith("@")) {
				types.setProperty(key.substring(1), all.getProperty(key));
			} else {
				values.setProperty(key, all.getProperty(key));
			}
		}
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * @return the value, or "" when the key is not configured
	 */
	public String getStringValue(String key) {
		return values.getProperty(key, "");
	}

	public String getStringValue(String key, String def) {
		return values.getProperty(key, def);
	}

	public int getIntValue(String key, int def) {
		try {
			return Integer.parseInt(values.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @return the value, or 0 when the key is not configured or not a number
	 */
	public long getLongValue(String key) {
		try {
			return Long.parseLong(values.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBooleanValue(String key) {
		return values.getProperty(key, "").trim().equalsIgnoreCase("true");
	}

	public boolean isConfigured(String key) {
		return values.containsKey(key);
	}

	/**
	 * Changes the value of an existing key.
	 * @return false if the key does not exist
	 * @throws InvalidInputException if the value does not fit the key's type
	 */
	public synchronized boolean setConfigValue(String key, String value) throws InvalidInputException {
		if (!values.containsKey(key)) {
			return false;
		}
		check(key, value, Short.parseShort(types.getProperty(key, "1")));
		values.setProperty(key, value);
		return true;
	}

	/**
	 * Adds a new key.
	 * @param type 1 text, 2 integer, 4 boolean
	 * @return false if the key exists already
	 * @throws InvalidInputException if the value does not fit the type
	 */
	public synchronized boolean addConfigValue(String key, String value, short type) throws InvalidInputException {
		if (values.containsKey(key)) {
			return false;
		}
		check(key, value, type);
		values.setProperty(key, value);
		types.setProperty(key, String.valueOf(type));
		return true;
	}

	private static void check(String key, String value, short type) throws InvalidInputException {
		if (key == null || key.length() == 0 || key.startsWith("@") || value == null) {
			throw new InvalidInputException("Invalid configuration entry: " + key);
		}
		if (type == TYPE_INT) {
			try {
				Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				throw new InvalidInputException("Value for " + key + " must be a number: " + value);
			}
		} else if (type == TYPE_BOOLEAN && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw new InvalidInputException("Value for " + key + " must be true or false: " + value);
		}
	}

	/**
	 * Writes every value to config/AppConfig.properties.
	 * @throws InvalidInputException if the file cannot be written
	 */
	public synchronized void saveConfig() throws InvalidInputException {
		Properties all = new Properties();
		all.putAll(values);
		for (String key : types.stringPropertyNames()) {
			all.setProperty("@" + key, types.getProperty(key));
		}
		try {
			StaticConfig.save(all, file, "Application settings");
		} catch (IOException e) {
			throw new InvalidInputException("Unable to save " + file + ". " + e.getMessage());
		}
	}
}
