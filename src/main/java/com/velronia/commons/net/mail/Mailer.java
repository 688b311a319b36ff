package com.velronia.commons.net.mail;

import com.sun.mail.smtp.SMTPTransport;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The one mail sender. The SMTP settings (AppConfig smtpServer, smtpPort, smtpUser, smtpPassword,
 * smtpSecurity) and the default from address (adminEmail) are read when a mail is sent. System
 * property <code>global.envelope.sender.for.emails</code>, when set, is the envelope sender.
 * <p>
 * The VelroniaException thrown has error code 1 when the SMTP server could not be reached or is
 * not configured.
 */
public class Mailer {

	private String fromName = "";
	private String fromAddress = null;

	public void setFromName(String fromName) {
		this.fromName = fromName == null ? "" : fromName;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void sendMail(String to, String cc, String bcc, String subject, String body) throws VelroniaException {
		send(to, cc, bcc, subject, body, false, "UTF-8");
	}

	public void send(String to, String cc, String bcc, String subject, String body, boolean html) throws VelroniaException {
		send(to, cc, bcc, subject, body, html, "UTF-8");
	}

	/**
	 * Builds and sends one mail. to, cc and bcc may hold several addresses separated by commas; cc and
	 * bcc may be null or blank.
	 */
	void send(String to, String cc, String bcc, String subject, String body, boolean html, String charset) throws VelroniaException {
		String from = fromAddress;
		if (from == null || from.trim().length() == 0) {
			from = AppConfig.getInstance().getStringValue("adminEmail", "");
		}
		Properties props = new Properties();
		if (from.trim().length() > 0) {
			// The message id is made from this address, so no host name needs to be looked up
			props.put("mail.from", from.trim());
		}
		MimeMessage msg = new MimeMessage(Session.getInstance(props));
		try {
			msg.setFrom(new InternetAddress(from.trim(), fromName.length() > 0 ? fromName : null, charset));
			addRecipients(msg, Message.RecipientType.TO, to);
			addRecipients(msg, Message.RecipientType.CC, cc);
			addRecipients(msg, Message.RecipientType.BCC, bcc);
			msg.setSubject(subject == null ? "" : subject, charset);
			msg.setText(body == null ? "" : body, charset, html ? "html" : "plain");
			msg.setSentDate(new Date());
			msg.saveChanges();
		} catch (MessagingException | UnsupportedEncodingException e) {
			throw new VelroniaException("Unable to build the email. " + e.getMessage());
		}
		LoggingFW.log(LoggingFW.DEBUG, this, "Sending email '" + subject + "' to " + to);
		transmit(msg, null, System.getProperty("global.envelope.sender.for.emails"));
	}

	private static void addRecipients(MimeMessage msg, Message.RecipientType type, String list) throws MessagingException {
		if (list != null && list.trim().length() > 0) {
			msg.addRecipients(type, InternetAddress.parse(list.trim(), false));
		}
	}

	/**
	 * Sends a finished message through the configured SMTP server. recipients null means the
	 * message's own recipients; envelopeFrom null or blank means the message's from address.
	 */
	public void transmit(MimeMessage msg, Address[] recipients, String envelopeFrom) throws VelroniaException {
		AppConfig cfg = AppConfig.getInstance();
		String host = cfg.getStringValue("smtpServer", "").trim();
		if (host.length() == 0) {
			throw new VelroniaException("The outbound SMTP server is not configured.", 1);
		}
		transmit(msg, recipients, envelopeFrom, host, cfg.getIntValue("smtpPort", 25), cfg.getStringValue("smtpUser", ""),
				cfg.getStringValue("smtpPassword", ""), cfg.getStringValue("smtpSecurity", "None"));
	}

	/**
	 * Sends a finished message as it is (its headers are not rewritten) through the given SMTP
	 * server. security holds "SSL" for SMTP over SSL, "TLS" (or STARTTLS) for STARTTLS, else none.
	 */
	public static void transmit(MimeMessage msg, Address[] recipients, String envelopeFrom, String host, int port, String user,
			String password, String security) throws VelroniaException {
		String sec = security == null ? "" : security.toUpperCase();
		boolean ssl = sec.contains("SSL");
		String proto = ssl ? "smtps" : "smtp";
		boolean auth = user != null && user.trim().length() > 0;
		if (port <= 0) {
			port = ssl ? 465 : 25;
		}
		Properties p = new Properties();
		p.put("mail." + proto + ".host", host);
		p.put("mail." + proto + ".port", String.valueOf(port));
		p.put("mail." + proto + ".auth", String.valueOf(auth));
		p.put("mail." + proto + ".connectiontimeout", "30000");
		p.put("mail." + proto + ".timeout", "120000");
		p.put("mail." + proto + ".localhost", System.getProperty("mail.smtp.localhost", "localhost"));
		if (!ssl && sec.contains("TLS")) {
			p.put("mail.smtp.starttls.enable", "true");
			p.put("mail.smtp.starttls.required", "true");
		}
		if (envelopeFrom != null && envelopeFrom.trim().length() > 0) {
			p.put("mail." + proto + ".from", envelopeFrom.trim());
		}
		Transport transport = null;
		try {
			if (recipients == null) {
				recipients = msg.getAllRecipients();
			}
			if (recipients == null || recipients.length == 0) {
				throw new VelroniaException("The email has no recipient.");
			}
			transport = Session.getInstance(p).getTransport(proto);
			try {
				transport.connect(host, port, auth ? user.trim() : null, auth ? password : null);
			} catch (AuthenticationFailedException afe) {
				throw new VelroniaException("The SMTP server " + host + " refused the login. " + afe.getMessage());
			} catch (MessagingException me) {
				throw new VelroniaException("Unable to connect to the SMTP server " + host + ":" + port + ". " + me.getMessage(), 1);
			}
			transport.sendMessage(msg, recipients);
		} catch (MessagingException me) {
			throw new VelroniaException("The SMTP server " + host + " did not accept the email. " + me.getMessage());
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException ignore) {
				}
			}
		}
	}

	/**
	 * True for a plain address such as user@domain (no display name, one '@').
	 */
	public static boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		}
		String e = email.trim();
		int at = e.indexOf('@');
		if (at <= 0 || at != e.lastIndexOf('@') || at == e.length() - 1) {
			return false;
		}
		try {
			InternetAddress address = new InternetAddress(e, true);
			address.validate();
			return e.equals(address.getAddress());
		} catch (AddressException ae) {
			return false;
		}
	}

	/** The part after '@', or null when there is none. */
	public static String getDomain(String email) {
		if (email == null || email.indexOf('@') < 0) {
			return null;
		}
		return email.substring(email.lastIndexOf('@') + 1).trim();
	}

	/** The part before '@'; a value without '@' comes back as it is. */
	public static String getUserName(String email) {
		if (email == null || email.indexOf('@') < 0) {
			return email;
		}
		return email.substring(0, email.lastIndexOf('@')).trim();
	}

	/**
	 * Probes an SMTP server: 0 when nothing answers as an SMTP server, else 1, plus 2 when it offers
	 * AUTH and 4 when it offers STARTTLS.
	 */
	public static int checkServer(String host, int port) {
		Properties p = new Properties();
		p.put("mail.smtp.connectiontimeout", "5000");
		p.put("mail.smtp.timeout", "5000");
		p.put("mail.smtp.localhost", System.getProperty("mail.smtp.localhost", "localhost"));
		try {
			SMTPTransport t = (SMTPTransport) Session.getInstance(p).getTransport("smtp");
			t.connect(host, port, null, null);
			try {
				return 1 | (t.supportsExtension("AUTH") ? 2 : 0) | (t.supportsExtension("STARTTLS") ? 4 : 0);
			} finally {
				t.close();
			}
		} catch (MessagingException e) {
			LoggingFW.log(LoggingFW.DEBUG, "Mailer", "SMTP probe of " + host + ":" + port + " failed. " + e.getMessage());
			return 0;
		}
	}
}
