/*
 * Logs each security alert at warning level with the user, remote address and message, and mails
 * the same text only when the type has a setting that is on and adminEmail is not blank. The mail
 * goes out from a short-lived background thread, so the caller returns without waiting for
 * delivery, and a mail failure is only logged.
 */
package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.servlet.helper.MailHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Security alerts. Each is logged; it is also mailed to adminEmail when its setting is on:
 * type 1 alertInvalidPassword, 2 alertManualPath, 3 alertWriteToReadOnly, 4 alertReadFromWriteOnly.
 */
public final class AlertManager {

	/**
	 * Indexed by alert type, with entry 0 empty so that types 1 to 4 line up with their setting
	 * names.
	 */
	private static final String[] KEYS = { "", "alertInvalidPassword", "alertManualPath", "alertWriteToReadOnly",
			"alertReadFromWriteOnly" };

	private static final AlertManager instance = new AlertManager();

	private AlertManager() {
	}

	public static AlertManager getInstance() {
		return instance;
	}

	public void sendAlert(HttpServletRequest req, int type, String msg, String user) {
		final String text = "User " + user + " from " + req.getRemoteAddr() + ": " + msg;
		LoggingFW.log(LoggingFW.WARN, this, "Alert " + type + ". " + text);
		final String to = AppConfig.getInstance().getStringValue("adminEmail").trim();
		// Type 0 and out-of-range types are only logged. Type 3, for example, mails only when
		// alertWriteToReadOnly is true and adminEmail is not blank.
		if (type < 1 || type >= KEYS.length || !AppConfig.getInstance().getBooleanValue(KEYS[type]) || to.length() == 0) {
			return;
		}
		new Thread(() -> {
			try {
				MailHelper.getMailer("Security Alert").send(to, null, null, "Security alert", text, false);
			} catch (VelroniaException e) {
				LoggingFW.log(LoggingFW.ERROR, AlertManager.class, "Unable to mail the alert. " + e.getMessage());
			}
		}, "AlertManager").start();
	}
}
