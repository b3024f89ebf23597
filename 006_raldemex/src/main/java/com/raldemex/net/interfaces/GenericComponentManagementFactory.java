package com.raldemex.net.interfaces;

import com.raldemex.net.ConnectionConstants;
import com.raldemex.net.internal.GenericComponentManagementClient;
import com.raldemex.transport.management.HTTPClientConnector;

/** 
 * This is a static factory for GenericComponentManagement clients.
 */
public class GenericComponentManagementFactory implements ConnectionConstants
{
	/** Internal logging object. */
	protected static final com.raldemex.util.Logger s_logger =
		com.raldemex.util.Logger.getLogger(GenericComponentManagementFactory.class);

	/** Private Constructor. */
	private GenericComponentManagementFactory() 
	{
	}

	/** 
	 * Creates a management client for the component at the given host and port.
	 * 
	 * @param host
	 * @param port
	 */
	public static GenericComponentManagement createGenericComponentManagement(
		String host,
		int port)
	{
		// Every call builds a new client over its own HTTP connector, so nothing is cached or
		// shared between callers. Host and port are passed through without any checking here.
		GenericComponentManagement client = new GenericComponentManagementClient(new HTTPClientConnector(host, port));

		return client;
	}

}
