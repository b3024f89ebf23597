package com.raldemex.event.parser;

/**
 * Thrown when a value cannot be parsed.
 * 
 */
public class ParserRuntimeException extends RuntimeException {

	/**
	 * Unparametised Exception
	 */
	public ParserRuntimeException() {
		// The exception is unchecked, so callers of parse are not forced to catch it.
		super();
	}

	/**
	 * Exception with message
	 * 
	 * @param message
	 */
	public ParserRuntimeException(String message) {
		super(message);
	}

	/**
	 * Exception with a causitive Throwable
	 * 
	 * @param cause
	 */
	public ParserRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Exception with a message and a causitive Throwable
	 * 
	 * @param message
	 * @param cause
	 */
	public ParserRuntimeException(String message, Throwable cause) {
		// The numeric types use this constructor to keep the NumberFormatException as the cause.
		super(message, cause);
	}
}
