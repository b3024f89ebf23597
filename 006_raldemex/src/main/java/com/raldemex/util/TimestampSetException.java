package com.raldemex.util;

/**
 * Thrown when a TimestampSet is given an invalid entry.
 */
public class TimestampSetException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TimestampSetException(String message)
	{
		super(message);
	}
}
