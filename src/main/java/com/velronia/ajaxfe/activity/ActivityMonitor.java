/*
 * Formats each activity as one INFO line through LoggingFW, with the type code, the request's
 * remote address, its session id (getSession creates a session when none exists) and the text;
 * every caller shares the one instance.
 */
package com.velronia.ajaxfe.activity;

import com.velronia.commons.util.logging.LoggingFW;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes transfer activities (type 20: upload started, 12: file uploaded) to the activity log.
 */
public final class ActivityMonitor {
	private static final ActivityMonitor instance = new ActivityMonitor();

	private ActivityMonitor() { }

	public static ActivityMonitor getInstance() {
		return instance;
	}

	public void addActivity(HttpServletRequest request, int type, String text) {
		LoggingFW.log(LoggingFW.INFO, this, "Activity " + type + " from " + request.getRemoteAddr() + " (session " + request.getSession().getId() + "): " + text);
	}
}
