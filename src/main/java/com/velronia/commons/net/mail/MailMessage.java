package com.velronia.commons.net.mail;

import com.velronia.commons.exception.VelroniaException;

/**
 * One mail with the program's charset choice, sent through {@link Mailer}.
 */
public class MailMessage {

	private final Mailer mailer = new Mailer();
	private String charset = "UTF-8";

	public void setFromName(String fromName) {
		mailer.setFromName(fromName);
	}

	public void setFromEmail(String fromEmail) {
		mailer.setFromAddress(fromEmail);
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/** cc and bcc may be null or blank. */
	public void send(String to, String cc, String bcc, String subject, String body, boolean html) throws VelroniaException {
		mailer.send(to, cc, bcc, subject, body, html, charset);
	}
}
