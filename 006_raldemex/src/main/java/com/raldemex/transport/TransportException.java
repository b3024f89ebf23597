package com.raldemex.transport;

import com.raldemex.util.CompoundException;

/**
 * A failure to talk to a remote component, with the HTTP status code when there is one.
 */
public class TransportException extends CompoundException
{
	private static final long serialVersionUID = 1L;

	/** The HTTP status code, or -1 when there is none. */
	protected final int code;

	public TransportException(String message)
	{
		this(message, null, -1);
	}

	public TransportException(String message, Throwable cause)
	{
		this(message, cause, -1);
	}

	public TransportException(String message, int code)
	{
		this(message, null, code);
	}

	public TransportException(String message, Throwable cause, int code)
	{
		super(message, cause);
		this.code = code;
	}
}
