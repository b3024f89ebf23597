package com.raldemex.util;

/**
 * A checked exception that may wrap the exception that caused it.
 */
public class CompoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CompoundException(String message)
	{
		super(message);
	}

	public CompoundException(Throwable cause)
	{
		super(cause);
	}

	public CompoundException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/** @return true if this exception wraps a cause. */
	public boolean hasNestedException()
	{
		return getCause() != null;
	}

	/** @return the deepest cause, or this exception when it has none. */
	public Throwable getRootCause()
	{
		Throwable t = this;
		while (t.getCause() != null && t.getCause() != t) t = t.getCause();
		return t;
	}
}
