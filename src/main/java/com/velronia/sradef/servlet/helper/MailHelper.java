package com.velronia.sradef.servlet.helper;

import com.velronia.commons.net.mail.MailMessage;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of every operation handler. WorkerFactory creates one per request
 * (public no-arg constructor), gives it the session's AdminWorker, the request
 * and the response, and AdminWorker calls {@link #handle()}.
 */
public abstract class MailHelper {

	/** Markup that runs script: script/iframe tags, javascript: URLs, event attributes. */
	private static final Pattern ACTIVE_CONTENT = Pattern.compile(
			"(?is)<\\s*/?\\s*(script|iframe|object|embed)\\b|javascript\\s*:|<[^>]*\\son[a-z]+\\s*=");

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected AdminWorker worker;

	private int authorizationLevel;
	private Connection dbConnection;

	public MailHelper() {
	}

	/**
	 * Handles the request. Subclasses override it; this one does nothing more.
	 * @return true when the request was answered
	 */
	public boolean handle() {
		return true;
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public void setAuthorizationLevel(int level) {
		authorizationLevel = level;
	}

	public void setWorker(AdminWorker worker) {
		this.worker = worker;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public Connection getDbConnection() {
		return dbConnection;
	}

	public void setDbConnection(Connection con) {
		dbConnection = con;
	}

	/**
	 * @param strict also refuse any angle bracket
	 * @return true if every parameter value is acceptable
	 */
	public boolean validateRequestParameters(boolean strict) {
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			for (String value : e.getValue()) {
				if (!isParameterValueKosher(e.getKey(), value, strict)) {
					LoggingFW.log(LoggingFW.WARN, this, "Parameter " + e.getKey() + " from " + request.getRemoteAddr() + " was refused.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return false if the value carries markup that could run script (or, when strict, any
	 * angle bracket)
	 */
	public static boolean isParameterValueKosher(String name, String value, boolean strict) {
		if (value == null) {
			return true;
		}
		if (ACTIVE_CONTENT.matcher(value).find()) {
			return false;
		}
		return !strict || (value.indexOf('<') < 0 && value.indexOf('>') < 0);
	}

	/**
	 * Forwards to a page of the web root.
	 * @param jspName page name, e.g. "Login.jsp"
	 */
	protected void dispatchToJsp(String jspName) {
		worker.dispatchToJsp(jspName.startsWith("/") ? jspName : "/" + jspName, request, response);
	}

	/**
	 * Shows GenericError.jsp with the title and the (HTML) message.
	 */
	protected void displayError(String title, String msg) {
		request.setAttribute("errorMsg", "<h1>" + title + "</h1>" + msg);
		dispatchToJsp("GenericError.jsp");
	}

	/**
	 * Sends the text as the whole response (text/plain unless a type was set).
	 */
	protected void displayText(String text) {
		try {
			if (response.getContentType() == null) {
				response.setContentType("text/plain;charset=UTF-8");
			}
			response.getWriter().print(text);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.WARN, this, "Unable to send text. " + e.getMessage());
		}
	}

	/**
	 * Sends the XML through XMLMessage.jsp.
	 */
	protected void displayXML(String xml, String encoding) {
		worker.sendXmlMessage(xml, request, response, encoding);
	}

	protected void displayInternalServerError() {
		sendStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	protected void send401() {
		sendStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}

	private void sendStatus(int code) {
		try {
			response.sendError(code);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.WARN, this, "Unable to send status " + code + ". " + e.getMessage());
		}
	}

	/**
	 * @return "scheme://host[:port]/" of the current request
	 */
	protected String getPageUrlHost() {
		int port = request.getServerPort();
		boolean defaultPort = port <= 0 || (port == 80 && request.getScheme().equals("http"))
				|| (port == 443 && request.getScheme().equals("https"));
		return request.getScheme() + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + "/";
	}

	/**
	 * @return every request parameter as "name=value" pairs joined by "&amp;", for logs
	 */
	protected String getAllRequestParametersWithValue() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			for (String value : e.getValue()) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * @return a mail sender with the program's SMTP settings and the given sender name
	 */
	public static Mailer getMailer(String fromName) {
		Mailer m = new Mailer();
		m.setFromName(fromName);
		return m;
	}

	public static Mailer getMailer() {
		return new Mailer();
	}

	/**
	 * Nothing to prepare: Ignition sets the mail charset at start-up.
	 */
	public static void initialize() {
	}

	public static MailMessage createMessage() {
		return new MailMessage();
	}
}
