package com.raldemex.util;

/**
 * A named path that by default lies below another path of the same kind.
 */
public interface PathInterface<T>
{
	/** @return the path this one is relative to by default, or null for a root. */
	T getDefaultRelativeTo();

	/** @return the name below getDefaultRelativeTo(), with '/' as separator; "" for the same directory. */
	String getDefaultRelativeName();
}
