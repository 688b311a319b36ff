package com.velronia.commons.exception;

/**
 * The checked exception of the application; an optional error code tells the kind of failure.
 */
public class VelroniaException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public VelroniaException(String message) {
		super(message);
	}

	public VelroniaException(String message, Throwable cause) {
		super(message, cause);
	}

	public VelroniaException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
