package com.raldemex.net;

/**
 * Constants for connecting to a component.
 */
public interface ConnectionConstants
{
	/** The port a component listens on unless told otherwise. */
	int DEFAULT_PORT = 15903;
}
