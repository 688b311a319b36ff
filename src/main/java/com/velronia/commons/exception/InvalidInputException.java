package com.velronia.commons.exception;

/**
 * Thrown when a value given to a store or a setter is not acceptable.
 */
public class InvalidInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message) {
		super(message);
	}
}
