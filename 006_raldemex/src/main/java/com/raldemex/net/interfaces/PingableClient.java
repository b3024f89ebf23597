package com.raldemex.net.interfaces;

import com.raldemex.util.CompoundException;

/**
 *  Defines the required methods on a PingableClientBean.
 */
public interface PingableClient{
	/**
	 * There is no return value: a failed ping is reported only by throwing CompoundException.
	 */
	public void ping() throws CompoundException;
}
