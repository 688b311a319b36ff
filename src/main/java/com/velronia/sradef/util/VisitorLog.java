package com.velronia.sradef.util;

import com.velronia.commons.util.logging.LoggingFW;

/**
 * Writes one line per request (address, URL, referrer, client) to the log
 * named "VisitorLog" when its debug level is on.
 */
public final class VisitorLog {

	private static final VisitorLog instance = new VisitorLog();

	private VisitorLog() {
	}

	public static VisitorLog getInstance() {
		return instance;
	}

	public void record(String ip, String url, String referer, String clientInfo) {
		if (LoggingFW.isDebugEnabled("VisitorLog")) {
			LoggingFW.log(LoggingFW.DEBUG, "VisitorLog", ip + " " + url + " referer=" + referer + " client=" + clientInfo);
		}
	}
}
