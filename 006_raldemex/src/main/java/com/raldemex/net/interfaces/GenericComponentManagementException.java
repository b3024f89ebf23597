package com.raldemex.net.interfaces;

import com.raldemex.util.CompoundException;

/** 
 *  Thrown when a generic component management operation fails.
 */
public class GenericComponentManagementException extends CompoundException 
{
	/**
	 * Constructor.
	 * @param msg String
	 */
	public GenericComponentManagementException(String msg)
	{
		// Surrounding whitespace is trimmed from the message, and a null message is passed on as
		// null rather than causing an exception.
		super(msg == null ? null : msg.trim());
	}

	/**
	 * Constructor.
	 * @param wrappedException Throwable
	 */
	public GenericComponentManagementException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * Constructor.
	 * @param msg String
	 * @param wrappedException Throwable
	 */
	public GenericComponentManagementException(
		String msg,
		Throwable wrappedException)
	{
		// The message is trimmed and null-checked the same way as in the single-argument
		// constructor, and the wrapped cause is kept.
		super(msg == null ? null : msg.trim(), wrappedException);
	}

}
