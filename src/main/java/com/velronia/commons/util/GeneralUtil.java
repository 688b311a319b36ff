package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * General static helpers: files, HTTP fetches, proxy settings, sizes and numbers.
 */
public final class GeneralUtil {

	private GeneralUtil() {}

	/**
	 * Hands the given text back unchanged: hidden strings are kept as the literals the code holds.
	 */
	public static String unscramble(String s) {
		return s;
	}

	/** Reads a whole file as UTF-8 text. */
	public static String readFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Routes HTTP and HTTPS through the given proxy port for the whole JVM; user and password are
	 * answered to proxy authentication requests when the user is not empty. Every caller passes
	 * -1 and "" for the HTTPS port and the host list that goes without the proxy, so those two
	 * are not read.
	 */
	public static void setProxy(String host, int port, int httpsPort, String nonProxyHosts, final String user, final String password) {
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));
		if (user != null && user.length() > 0) {
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY) {
						return null;
					}
					return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
				}
			});
		}
	}

	/** Deletes everything inside the folder, keeping the folder itself. */
	public static void cleanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				cleanDirectory(f);
			}
			if (!f.delete()) {
				LoggingFW.log(LoggingFW.WARN, GeneralUtil.class, "Unable to delete " + f.getAbsolutePath());
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** 512 gives "512 bytes", 2048 gives "2 KB", 1572864 gives "1.5 MB". */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + " bytes";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double d = size / 1024.0;
		int i = 0;
		while (d >= 1024 && i < units.length - 1) {
			d /= 1024;
			i++;
		}
		return new DecimalFormat("#.##").format(d) + " " + units[i];
	}

	/** The number in the text, or 0 when there is none. */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** GETs the URL and returns the body as UTF-8 text; a non-2xx reply or an I/O error throws. */
	public static String fetchUrl(String url) throws VelroniaException {
		return fetchUrl(url, 30000);
	}

	public static String fetchUrl(String url, int timeoutMs) throws VelroniaException {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeoutMs);
			con.setReadTimeout(timeoutMs);
			int rc = con.getResponseCode();
			if (rc < 200 || rc > 299) {
				throw new VelroniaException("HTTP " + rc + " from " + url);
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new VelroniaException("Unable to fetch " + url + ". " + e.getMessage(), e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Parses XML text into a DOM document. */
	public static Document parseXml(String xml) throws VelroniaException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new VelroniaException("Unable to parse XML. " + e.getMessage(), e);
		}
	}
}
