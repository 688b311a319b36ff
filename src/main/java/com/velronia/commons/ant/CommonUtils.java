package com.velronia.commons.ant;

import com.warrenstrange.googleauth.GoogleAuthenticatorKey;
import com.warrenstrange.googleauth.GoogleAuthenticatorQRGenerator;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Helpers for address settings and the authenticator enrolment page.
 */
public final class CommonUtils {

	private CommonUtils() {}

	/**
	 * HTML that lets a user enrol the key in an authenticator app: the otpauth URI as a link
	 * (opened by authenticator apps on the same device) and the secret to type in. Built
	 * locally; nothing is sent to an outside service.
	 */
	public static String getQrCodeHtml(String issuer, String login, GoogleAuthenticatorKey key) {
		String uri = GoogleAuthenticatorQRGenerator.getOtpAuthTotpURL(issuer, login, key);
		return "<div class=\"totpEnrol\"><a href=\"" + escape(uri) + "\">" + escape(uri) + "</a><br>Secret key: <code>"
				+ escape(key.getKey()) + "</code></div>";
	}

	/** Escapes text for HTML or XML; null gives "". */
	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A binding setting for display: a list of addresses separated by commas, semicolons or
	 * blanks becomes "a, b"; null or blank becomes "" (all addresses).
	 */
	public static String formatBindingIP(String ip) {
		if (ip == null || ip.trim().isEmpty()) {
			return "";
		}
		return String.join(", ", ip.trim().split("[,;\\s]+"));
	}

	/**
	 * True when the host is this machine: "localhost", this machine's host name, or an IP
	 * literal that is a loopback, wildcard or local interface address. Host names other than
	 * these are not looked up.
	 */
	public static boolean isLocalAddress(String host) {
		if (host == null || host.trim().isEmpty()) {
			return false;
		}
		String h = host.trim();
		if (h.equalsIgnoreCase("localhost") || h.equalsIgnoreCase(AntUtil.getHostName())) {
			return true;
		}
		if (!h.matches("[0-9.]+") && h.indexOf(':') < 0) {
			return false;
		}
		try {
			InetAddress a = InetAddress.getByName(h);
			return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
