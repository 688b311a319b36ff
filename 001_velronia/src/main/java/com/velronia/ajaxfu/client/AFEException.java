package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Error reported by the upload service to the browser; the message is shown to the user.
 */
public class AFEException extends Exception implements IsSerializable {
	private String message;

	public AFEException() { }

	public AFEException(String message) {
		super(message);
		this.message = message;
	}

	@Override
	public String getMessage() { return message; }
}
