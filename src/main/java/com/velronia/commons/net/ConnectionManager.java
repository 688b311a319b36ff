package com.velronia.commons.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections for a binary upload: a POST whose body the caller writes, sent as
 * application/octet-stream. The one caller passes mode 1, the only mode there is.
 */
public class ConnectionManager {

	public HttpURLConnection openConnection(String url, int mode) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setReadTimeout(300000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/octet-stream");
		return connection;
	}
}
