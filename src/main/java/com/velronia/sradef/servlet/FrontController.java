package com.velronia.sradef.servlet;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.filter.UserAgentRegistry;
import com.velronia.sradef.servlet.helper.AdminWorker;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.VisitorLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * Title: FrontController
 * </p>
 * 
 * <p/>
 * Description: Entry point for all application requests. The front controller
 * keeps an {@link AdminWorker} for each HTTP session and delegates request
 * handling to it.
 * </p>
 * 
 */
public class FrontController extends HttpServlet {

	private static int requestCount = 0;

	/** Synchronization monitor used while a worker is being looked up or created. */
	private String workerMutex = "workerMutex";

	/**
	 * Returns the cumulative number of requests observed during the lifetime of the
	 * application.
	 */
	public static int getRequestID() {
		return requestCount;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		dispatch(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		dispatch(request, response);
	}

	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse httpResponse) throws IOException {
		httpResponse.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not supported by this server. Sorry :-(");
	}

	/**
	 * Examines the request URL and, if the configuration requires it and the
	 * request arrived over plain HTTP, redirects the caller to the corresponding
	 * HTTPS URL.
	 * 
	 * @return {@code true} when a redirect was issued, otherwise {@code false}.
	 */
	protected boolean forceHttpsIfAvailable(HttpServletRequest request, HttpServletResponse httpResponse) {

		URL url = null;
		try {
			url = new URL(request.getRequestURL().toString());
		} catch (MalformedURLException e) {
			LoggingFW.log(LoggingFW.ERROR, this,
					"Unable to parse URL from request. " + e.getMessage());
			return false;
		}

		LoggingFW.log(LoggingFW.DEBUG, this, "Protocol used: " + url.getProtocol());
		if (url.getProtocol().equalsIgnoreCase("http") && AppConfig.getInstance().getIntValue("httpPortSSL", 0) > 0
				&& AppConfig.getInstance().getStringValue("forceHTTPS", "false").equals("true")) {

			String portString = "";
			if (AppConfig.getInstance().getIntValue("httpPortSSL", 0) != 443) {
				portString = ":" + AppConfig.getInstance().getLongValue("httpPortSSL");
			}

			String qstring = "";
			if (request.getQueryString() != null)
				qstring = "?" + request.getQueryString();

			String host = AppConfig.getInstance().getStringValue("https.redirection.host", url.getHost());

			String https = "https://" + host + portString + url.getPath() + qstring;
			LoggingFW.log(LoggingFW.DEBUG, this, "Redirecting HTTP to HTTPS: " + https);
			try {
				if (https != null)
					httpResponse.sendRedirect(https);
			} catch (IOException e) {
				LoggingFW.log(LoggingFW.ERROR, this,
						"Unable to redirect for HTTPS. " + e.getMessage());
				return false;
			}

			return true;
		}
		return false;

	}

	/**
	 * Common entry point invoked by {@link #doGet} and {@link #doPost}. Optionally
	 * forces HTTPS, rejects browsers from blocked plain HTTP ports and delegates to
	 * the per-session worker.
	 */
	private void dispatch(HttpServletRequest request, HttpServletResponse httpResponse) {

		// Force HTTPS if configured.
		if (forceHttpsIfAvailable(request, httpResponse))
			return;

		// Reject requests on HTTP ports (primary, secondary or secure) that are
		// configured to disallow browsers.
		if (rejectPlainHttpBrowser(request, httpResponse))
			return;

		AdminWorker worker = null;
		synchronized (workerMutex) {

			requestCount += 1;

			// Debugging
			if (LoggingFW.isDebugEnabled(this)) {
				Enumeration e = request.getSession().getAttributeNames();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					LoggingFW.log(LoggingFW.DEBUG, this, "Session variable: " + key);
				}
			}

			AdminWorker currentWorker = (AdminWorker) request.getSession().getAttribute("Worker");
			if (currentWorker == null) {
				LoggingFW.log(LoggingFW.DEBUG, this, "Creating new worker");
				worker = new AdminWorker(this);
			} else {
				worker = currentWorker;
			}
			request.getSession().setAttribute("Worker", worker);
		}

		SiteManager siteManager = SiteManager.getInstance();

		// Record the visit only once per request.
		if (request.getAttribute("WhoIsOnAdded") == null) {

			String url = request.getRequestURI();
			if (request.getQueryString() != null) {
				url = url + "?" + request.getQueryString();
			}

			VisitorLog.getInstance().record(request.getRemoteAddr(), url, request.getHeader("referer"),
					siteManager.getClientInfo(request));
			request.setAttribute("WhoIsOnAdded", "true");

		}

		request.setAttribute("thruFC", "true");
		worker.handleRequest(request, httpResponse);

	}

	@Override
	public void init() {
	}

	/**
	 * Checks whether the request arrived on an HTTP port that is configured to
	 * disallow browsers and, unless the user agent is a registered client program,
	 * answers with 403.
	 * 
	 * @return {@code true} when the request was rejected.
	 */
	private boolean rejectPlainHttpBrowser(HttpServletRequest request, HttpServletResponse response) {
		boolean kickThemOut = false;
		int port = request.getServerPort();

		String disallowPrimary = System.getProperty("disallow.browser.for.primary.http", "false");
		if (disallowPrimary.equals("true")) {
			if (AppConfig.getInstance().getIntValue("httpPort", -100) == port)
				kickThemOut = true;
		}

		String disallowSecondary = System.getProperty("disallow.browser.for.secondary.http", "false");
		if (disallowSecondary.equals("true")) {
			if (AppConfig.getInstance().getIntValue("httpPort2", -100) == port)
				kickThemOut = true;
		}

		String disallowSecure = System.getProperty("disallow.browser.for.secure.http", "false");
		if (disallowSecure.equals("true")) {
			if (AppConfig.getInstance().getIntValue("httpPortSSL", -100) == port)
				kickThemOut = true;
		}

		if (kickThemOut) {

			// Registered client programs (agents that are not browsers) are let through.
			String userAgent = request.getHeader("User-Agent");
			if (userAgent != null && UserAgentRegistry.getInstance().isBrowser(userAgent) == false)
				return false;

			try {
				LoggingFW.log(LoggingFW.WARN, this, "Someone tried accessing HTTP port " + port
						+ " using a browser. Permission was denied. IP: " + request.getRemoteAddr());
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access is forbidden");
			} catch (IOException e) {
				// Ignore
			}
			return true;
		}

		return false;
	}

}
