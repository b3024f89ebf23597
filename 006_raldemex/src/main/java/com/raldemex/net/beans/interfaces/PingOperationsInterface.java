package com.raldemex.net.beans.interfaces;

/**
 *  Defines a class that has a pingServer method on it.
 */
public interface PingOperationsInterface
{
	/**
	 * Ping the server.
	 * @exception com.raldemex.util.CompoundException Thrown on an error which occurs when pinging.
	 */
	public void pingServer() throws com.raldemex.util.CompoundException;

}
