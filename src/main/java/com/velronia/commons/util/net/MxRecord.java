package com.velronia.commons.util.net;

/**
 * A mail exchanger of a domain: host name and preference (lower is tried first).
 */
public class MxRecord {

	private final String host;
	private final int preference;

	public MxRecord(String host, int preference) {
		this.host = host;
		this.preference = preference;
	}

	public String getHost() {
		return host;
	}

	public int getPreference() {
		return preference;
	}
}
