package com.velronia.commons.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections. Mode 1 is a binary upload: a POST whose body the caller writes, sent as
 * application/octet-stream. Any other mode is a plain GET.
 */
public class ConnectionManager {

	public HttpURLConnection openConnection(String url, int mode) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(300000);
		if (mode == 1) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "application/octet-stream");
		}
		return connection;
	}
}
