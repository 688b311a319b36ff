/*
 * Keeps one shared delegate SMTP server setting and checks a user name and password by logging in
 * to that server. configure replaces the host, port and encryption type under the object's lock.
 * authenticate copies them under the same lock, builds a JavaMail session from them, connects, and
 * always closes the transport. With an empty host or a non-positive port every check returns
 * false.
 */
package com.velronia.commons.net.mail;

import com.sun.mail.smtp.SMTPTransport;
import com.velronia.commons.util.logging.LoggingFW;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * Checks the logins of the inbound SMTP service by logging in to another SMTP server (the
 * delegate). encType: 0 plain connection, 1 SSL, 2 STARTTLS.
 */
public final class MailAuthDelegator {

	private static final MailAuthDelegator instance = new MailAuthDelegator();

	private String host = "";
	private int port = 0;
	private int encType = 0;

	private MailAuthDelegator() {
	}

	public static MailAuthDelegator getInstance() {
		return instance;
	}

	public synchronized void configure(String host, int port, int encType) {
		this.host = host == null ? "" : host.trim();
		this.port = port;
		this.encType = encType;
		LoggingFW.log(LoggingFW.INFO, this, this.host.length() > 0 && port > 0 ? "SMTP logins are checked by " + this.host + ":" + port : "SMTP login delegation is off.");
	}

	/**
	 * True only when the delegate server offers AUTH and accepts this login.
	 */
	public boolean authenticate(String user, String password) {
		String h;
		int p, enc;
		// The three fields are copied together under the lock, so a concurrent configure cannot
		// pair an old host with a new port.
		synchronized (this) {
			h = host;
			p = port;
			enc = encType;
		}
		if (h.length() == 0 || p <= 0 || user == null || user.length() == 0 || password == null) {
			return false;
		}
		// Type 1 selects smtps and every property key is built from that name. Any other value,
		// including 2, uses smtp.
		String proto = enc == 1 ? "smtps" : "smtp";
		Properties props = new Properties();
		props.put("mail." + proto + ".auth", "true");
		props.put("mail." + proto + ".connectiontimeout", "15000");
		props.put("mail." + proto + ".timeout", "15000");
		props.put("mail." + proto + ".localhost", System.getProperty("mail.smtp.localhost", "localhost"));
		if (enc == 2) {
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.starttls.required", "true");
		}
		Transport transport = null;
		try {
			transport = Session.getInstance(props).getTransport(proto);
			transport.connect(h, p, user, password);
			// A server without AUTH lets anyone connect, which proves nothing
			return transport instanceof SMTPTransport && ((SMTPTransport) transport).supportsExtension("AUTH");
		} catch (AuthenticationFailedException afe) {
			LoggingFW.log(LoggingFW.DEBUG, this, "Delegate server refused the login of " + user);
			return false;
		} catch (MessagingException me) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to check a login with " + h + ":" + p + ". " + me.getMessage());
			return false;
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException ignore) {
				}
			}
		}
	}
}
