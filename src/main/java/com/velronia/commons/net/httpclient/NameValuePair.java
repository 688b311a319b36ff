package com.velronia.commons.net.httpclient;

/**
 * A name and a value, such as one HTTP header.
 */
public class NameValuePair {

	private String name;
	private String value;

	public NameValuePair() {
	}

	/**
	 * Splits the line at the first separator into a trimmed name and value. False, and nothing set,
	 * when there is no separator or the name is blank.
	 */
	public boolean parse(String line, String separator) {
		int i = line == null ? -1 : line.indexOf(separator);
		if (i <= 0 || line.substring(0, i).trim().length() == 0) {
			return false;
		}
		name = line.substring(0, i).trim();
		value = line.substring(i + separator.length()).trim();
		return true;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
