package com.velronia.commons.net.httpclient;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a URL into a file (through the JVM's proxy settings).
 */
public final class FileDownloader {

	private FileDownloader() {
	}

	/** True when the whole body of a successful reply was written to target; a failure leaves no file. */
	public static boolean download(File target, String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, "FileDownloader", "Unable to download " + url + ". " + e.getMessage());
			target.delete();
			return false;
		}
	}
}
