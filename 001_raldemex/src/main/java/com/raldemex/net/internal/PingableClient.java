/*
 * Checks that a component answers /ping over an HTTPClientConnector.
 */
package com.raldemex.net.internal;

import com.raldemex.transport.TransportException;
import com.raldemex.transport.management.HTTPClientConnector;
import com.raldemex.util.CompoundException;
import com.raldemex.util.Logger;

public class PingableClient implements com.raldemex.net.interfaces.PingableClient {
	
	protected Logger logger = Logger.getLogger(PingableClient.class); 
	
	private HTTPClientConnector connector;
	
	public PingableClient(HTTPClientConnector connector) throws CompoundException {
		this.connector = connector;
		// Pinging here means a client is only created if the first /ping succeeds; otherwise the
		// CompoundException propagates from the constructor.
		ping();		
	}
	
	public void ping() throws CompoundException {
		try {
			connector.requestResponse("/ping").close();
		} catch(TransportException e) {
			throw new CompoundException("PingableClient.ping() - failed" + e.getMessage(), e);
		}
	}
	
}
