package com.raldemex.net.interfaces;

import com.raldemex.net.ConnectionConstants;
import com.raldemex.transport.management.HTTPClientConnector;
import com.raldemex.util.CompoundException;

/**
 * Creates PingableClient implementations by reflection. It has only static members and cannot be
 * instantiated.
 */
public class PingableClientFactory implements ConnectionConstants 
{
	/** Internal logging object. */
	protected static com.raldemex.util.Logger s_logger =
		com.raldemex.util.Logger.getLogger(PingableClientFactory.class);

	/** Cached constructor of the PingableClient implementation. */
	protected static java.lang.reflect.Constructor<? extends PingableClient> s_constructor;

	/** 
	 *  Private constructor. 
	 */
	private PingableClientFactory() 
	{
	}

	/** 
	 * Creates a pingable client connected to the management port at the
	 * given host and port.
	 * 
	 * @param host
	 * @param port
	 * @return PingableClient
	 * @throws com.raldemex.util.CompoundException 
	 */
	public synchronized static PingableClient connectToServer(String host, int port)
		throws com.raldemex.util.CompoundException
	{
		try
		{
			// The constructor is looked up once and then reused for every call. The method is
			// synchronized so this lazy lookup cannot run twice concurrently.
			if (s_constructor == null)
			{
				Class<? extends PingableClient> serverClass =
					(Class<? extends PingableClient>) Class.forName(
						"com.raldemex.net.internal.PingableClient");
				// The implementation needs a public constructor taking exactly one
				// HTTPClientConnector. If this lookup fails, s_constructor stays null and the next
				// call retries it.
				s_constructor =
					serverClass.getConstructor(
						new Class[]
						{ HTTPClientConnector.class });
			}
			
			return s_constructor.newInstance(
					new Object[] 
			            { new HTTPClientConnector(host, port) });
		}
		catch (Throwable t)
		{
			// Every Throwable is caught here, including class loading errors and constructor
			// failures wrapped by reflection. Each is logged and rethrown as a CompoundException
			// carrying the original cause.
			s_logger.warn(
				"PingableClientFactory.connectToServer() - Failed to create an instance of PingableClient - see wrapped Exception at DEBUG level.");
			s_logger.debug("", t);
			throw new CompoundException(
				"PingableClientFactory.connectToServer() - Failed to create an instance of PingableClient - see wrapped Exception.",
				t);
		}
	}
}
