package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Error reported by the server to the browser; the message is shown to the user.
 */
public class AFEException extends Exception implements IsSerializable {
	private boolean sessionExpired;

	public AFEException(String message) {
		this(message, false);
	}

	/**
	 * @param sessionExpired true when the caller's session holds no logged-in user any more
	 */
	public AFEException(String message, boolean sessionExpired) {
		super(message);
		this.sessionExpired = sessionExpired;
	}

	public boolean isSessionExpired() { return sessionExpired; }
}
