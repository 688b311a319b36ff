/*
 * Writes one debug line per handled request: the remote address, the login or '-', the method, the
 * URI with any query, and the response status. It does nothing unless debug logging is on for this
 * class.
 */
package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.servlet.helper.AdminWorker;
import com.velronia.sradef.util.HandlerRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs after every handled request: writes the access line (address, login, request, status)
 * to the debug log.
 */
public final class DefaultHandler implements HandlerRegistry.Handler {

	private static final DefaultHandler instance = new DefaultHandler();

	private DefaultHandler() {
	}

	public static DefaultHandler getInstance() {
		return instance;
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res) {
		// Checked first, so that with debug off no session or request data is read.
		if (!LoggingFW.isDebugEnabled(this)) {
			return;
		}
		// getSession(false) never creates a session. A request without a session, or whose Worker
		// is not an AdminWorker, logs '-' as its login.
		Object w = req.getSession(false) == null ? null : req.getSession(false).getAttribute("Worker");
		String login = w instanceof AdminWorker ? ((AdminWorker) w).getLabel() : null;
		String q = req.getQueryString();
		LoggingFW.log(LoggingFW.DEBUG, this, req.getRemoteAddr() + " " + (login == null ? "-" : login) + " " + req.getMethod() + " "
				+ req.getRequestURI() + (q == null ? "" : "?" + q) + " " + res.getStatus());
	}
}
