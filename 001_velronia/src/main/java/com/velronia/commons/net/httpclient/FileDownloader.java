package com.velronia.commons.net.httpclient;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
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

	/** True when the whole body of a successful reply was written to target. */
	public static boolean download(File target, String url) {
		File part = new File(target.getPath() + ".part");
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
				LoggingFW.log(40000, "FileDownloader", "Download of " + url + " failed with HTTP " + ((HttpURLConnection) connection).getResponseCode());
				return false;
			}
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LoggingFW.log(40000, "FileDownloader", "Unable to download " + url + ". " + e.getMessage());
			part.delete();
			return false;
		}
	}
}
