package com.raldemex.util;

/**
 * Helpers for reporting exceptions.
 */
public class ExceptionUtil
{
	/**
	 * @return the exception's message on one line, or its class name when it has none; never null.
	 */
	public static String getMessageFromException(Throwable t)
	{
		if (t == null) return "";
		String msg = t.getMessage();
		if (msg == null || msg.trim().length() == 0) return t.getClass().getName();
		return msg.replace('\r', ' ').replace('\n', ' ');
	}
}
