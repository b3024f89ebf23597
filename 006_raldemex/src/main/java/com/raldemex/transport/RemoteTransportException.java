package com.raldemex.transport;

/**
 * Thrown when a situation arises that prevents a lower-level component from
 * communicating with a remote component. The message and response code are returned
 * from the remote component.
 * 
 */
public class RemoteTransportException extends TransportException {
   
	/**
	 * Creates a new transport exception instance with the given message.
	 * @param message message describing the cause of the failure
	 */
	public RemoteTransportException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new transport exception instance for details specified
	 * by the remote component's string response text and response code.
	 *
	 * @param message The text representation of the type of error that occurred
	 * @param code The HTTP response code returned by the remote component
	 */
	public RemoteTransportException(String message, int code) {
		// HTTPClientConnector throws this with the message text read from an XML error body,
		// together with the HTTP status code.
		super(message, code);
	}
}
