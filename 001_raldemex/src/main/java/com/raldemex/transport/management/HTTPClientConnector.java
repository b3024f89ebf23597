package com.raldemex.transport.management;

import com.raldemex.transport.RemoteTransportException;
import com.raldemex.transport.TransportException;
import com.raldemex.util.ExceptionUtil;
import com.raldemex.util.I18N;
import com.raldemex.util.Logger;
import com.raldemex.xml.stax.StaxReaderHelper;
import com.ctc.wstx.stax.WstxInputFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Hides the details of interactions over HTTP with an Raldemex server
 * (the <code>apserver</code> component or instances of <code>engine_connect</code>),
 * providing a simpler easy-to-use interface suitable for control applications.
 */
public class HTTPClientConnector {

	/**
	 * The way an HTTP request should be executed. These correspond to the official
	 * HTTP methods but with a Java enum instead of strings for compile-time checking.
	 */
	public enum Method {
		/**
		 * Constant names are sent as the HTTP method, so they must match the tokens exactly.
		 */
		GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE;
	}

	/**
	 * Uses the default User-Agent. Host and port are not checked here; a bad pair fails only when
	 * the first request builds its URL.
	 */
	public HTTPClientConnector(String host, int port) {
		this.host = host;
		this.port = port;
		this.userAgent = USER_AGENT_STRING;
	}
	
	/**
	 * userAgent is sent verbatim as the User-Agent header of every request.
	 */
	public HTTPClientConnector(String host, int port, String userAgent) {
		this.host = host;
		this.port = port;
		this.userAgent = userAgent;
	}
			
	/**
	 * Sends a GET request to the host and port specified in the constructor and the 
	 * URL specified. If the response <b>is not</b> in the "success" range (200-299 inclusive)
	 * or the Content-Type is not "text/xml" then the body of the response and other 
	 * diagnostic information are discarded. Because of the way HttpURLConnection pools 
	 * connections, failure to discard the response body may result in subsequent 
	 * requests stalling until the response body times out.
	 * <p>
	 * If the response <b>is</b> in the "success" range (200-299 inclusive)
	 * and the content type is "text/xml" then this method <b>will</b> return. The calling code 
	 * <b>must</b> call {@link RaldemexResponse#close()} on the object returned by this method 
	 * once the response body is no longer needed. Failure to do this may result in the 
	 * {@link HTTPClientConnector} blocking as no more HTTP requests or responses can be 
	 * processed from that host and port combination until the response body is closed.
	 * <p>
	 * Provides the most useful elements of response information in a structured manner
	 * and encapsulates the parsing of the response content itself.
	 *
	 * @param path	the parameter, not including the port and IP address, specified 
	 * 				as the request URL (e.g. "/info")
	 * @return   a structure containing elements of the successful response
	 * @throws com.raldemex.transport.TransportException if the connection to the server fails or 
	 *			if there is another communication failure
 	 * @throws com.raldemex.transport.RemoteTransportException if an Raldemex exception is returned by the
	 *			remote Raldemex component 
	 */
	public RaldemexResponse requestResponse(String path) throws TransportException, RemoteTransportException {
		// Uses the default read timeout and sends no body.
		return requestResponse(path, Method.GET, null, TIMEOUT_DEFAULT);
	}
	
	/**
	 * Equivalent to calling {@link #requestResponse(String, Method, byte[], int)} with 
	 * requestContent = null; timeout = {@link #TIMEOUT_DEFAULT}.
	 *
	 * @param path	the parameter, not including the port and IP address, specified 
	 * 				as the request URL (e.g. "/info")
	 * @param httpMethod HTTP method to use for this request
	 * @return   a structure containing elements of the successful response
	 * @throws com.raldemex.transport.TransportException         if the connection to the server fails or 
	 *          if there is another communication error.        
 	 * @throws com.raldemex.transport.RemoteTransportException if an Raldemex exception is returned by the
	 *			remote Raldemex component 
	 * @see #requestResponse(String path)
	 */
	public RaldemexResponse requestResponse(String path, Method httpMethod) throws TransportException, RemoteTransportException {
		return requestResponse(path, httpMethod, null, TIMEOUT_DEFAULT);
	}
	
	/**
	 * Sends a request to the host and port specified in the constructor and the 
	 * URL specified using the method specified; some of the request parameters 
	 * (e.g. content type, length) are automatically calculated. When using {@link Method#PUT} or 
	 * {@link Method#POST} the Content-Type is assumed to be "text/xml" and so <code>requestContent</code> must be valid 
	 * XML. If the response <b>is not</b> in the "success" range (200-299 inclusive) then the body 
	 * of the response and other diagnostic information are discarded. Because of the way 
	 * HttpURLConnection pools connections, failure to discard the response body may 
	 * result in subsequent requests stalling until the response body times out.
	 * <p>
	 * If the response <b>is</b> in the "success" range (200-299 inclusive) then this 
	 * method <b>will</b> return. The calling code <b>must</b> call {@link RaldemexResponse#close()}
	 * on the object returned by this method once the response body is no longer needed. 
	 * Failure to do this may result in the {@link HTTPClientConnector} blocking as more 
	 * HTTP requests or responses cannot be processed from that host and port combination until the
	 * response body is closed or times out.
	 * <p>
	 * Provides the most useful elements of response information in a structured manner
	 * and encapsulates the parsing of the response content itself.
	 *
	 * @param path	          the parameter, not including the port and IP address, specified 
	 *                        as the request URL (e.g. "/info")
	 * @param httpMethod      the HTTP method (GET, POST, etc) to use 
	 * @param requestContent  for PUT or POST request, the content to put in the body of the 
	 *                        request message; null for other request types
	 * @param timeout         the read timeout in milliseconds
	 * @return   a structure containing elements of the successful response
 	 * @throws com.raldemex.transport.RemoteTransportException if an Raldemex exception is returned by the
	 *			remote Raldemex component 
	 * @throws com.raldemex.transport.TransportException         if the connection to the server fails or 
	 *          if there is another communication error.        
	 */
	public RaldemexResponse requestResponse(String path, Method httpMethod, 
	                                     byte[] requestContent, int timeout) 
		throws TransportException, RemoteTransportException 
	{
		// On return the request has been sent; handleResponse takes over responsibility for the
		// connection.
		HttpURLConnection connection = sendRequest(path, httpMethod, requestContent, timeout);
		
		return handleResponse(connection);
	}

	/**
	 * Sends a request and waits for the response code only, ignoring any response body.
	 */
	public void sendOnewayRequest(String path, Method httpMethod, 
	                                     byte[] requestContent, int timeout) 
		throws TransportException, RemoteTransportException 
	{
		HttpURLConnection connection = sendRequest(path, httpMethod, requestContent, timeout);
		try {
			// Blocks until the status line arrives or the read timeout expires; the code itself is
			// discarded.
			connection.getResponseCode();
		} catch (IOException e) {} // expect connection to terminate
		
		// Closes the connection instead of leaving an unread body on it, which could stall later
		// requests to this host and port.
		connection.disconnect();
	}

	private HttpURLConnection sendRequest(String path, Method httpMethod, 
	                                              byte[] requestContent, int timeout) 
		throws TransportException, RemoteTransportException 
	{
		URL hostURL;
		try {
			hostURL = new URL("http", host, port, path);
		} catch (MalformedURLException e) {
			throw new TransportException("Invalid URL: \""+host+":"+port+"/"+path+"\"", e);
		}
		
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection)hostURL.openConnection();
		} catch (IOException e) {
			throw new TransportException("Failed to initiate connection to \""
					+ hostURL.toString()+"\": "+ExceptionUtil.getMessageFromException(e), e);
		}
		
		// The connect timeout is fixed per class, while the read timeout below comes from the
		// caller.
		connection.setConnectTimeout(TIMEOUT_CONNECT);
		connection.setAllowUserInteraction(false);
		connection.setRequestProperty("Accept", "text/xml");
		connection.setRequestProperty("Accept-Charset", "utf-8");
		connection.setRequestProperty("Date", I18N.formatDateUsingISO(new java.util.Date()));
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setReadTimeout(timeout);
		
		try {
			// Enum constant names are exactly the HTTP method tokens, so name() is sent unchanged.
			connection.setRequestMethod(httpMethod.name());
		} catch (java.net.ProtocolException e) {
			// cannot happen with our enum but better to be safe
			throw new IllegalArgumentException(e);
		}
		connection.setDoInput(true);
		// A body is written only when requestContent is non-null, and only then is it declared as
		// XML.
		if (requestContent != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-type", "text/xml");
		} else {
			connection.setDoOutput(false);
		}

		
		// Must run before connect(): getRequestProperties() throws IllegalStateException once the
		// connection is connected. Logging here also records requests whose connect then fails.
		// Output goes to INFO even when only DEBUG enabled it.
		if ((LOG_REQUESTS && logger.infoEnabled()) || logger.debugEnabled()) {
			try {
				// build header information in the form "*: *\\n"
				StringBuilder builder = new StringBuilder(128+(requestContent==null ? 0 : requestContent.length));
				builder.append("HTTPClientConnector.requestResponse(): sending HTTP request: "
						+connection.getRequestMethod()+" \""+connection.getURL()+"\" "+
						"(timeouts: " + TIMEOUT_CONNECT + "ms/" +timeout + "ms): ");
				// Single-value lists are unwrapped so they print like response headers.
				for (Map.Entry<String, java.util.List<String>> e : connection.getRequestProperties().entrySet()) {
					Object value = e.getValue();
					if (value instanceof List && ((List)value).size() == 1) {
						// normalize single-value properties (e.g. Content-Type) to have values like normal headerField()s
						value = ((List)value).get(0);
					}
					builder.append("\n\t" + e.getKey()+": "+value);
				}
				
				if (requestContent != null) {
					// The body is logged as UTF-8, one "Content:" entry per line.
					BufferedReader r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(requestContent), "UTF-8"));
					String s;
					while ((s = r.readLine()) != null) {
						builder.append("\n\tContent: ");
						builder.append(s);
					}
				}
				
				logger.info(builder.toString());
			} catch (IOException e) {
				//only should get IO exception if newline reading fails which is unlikely
				logger.warn("HTTPClientConnector.requestResponse(): failed to log request: "+e.getMessage(), e);
			}					
		}
		
		try {
			connection.connect();
		} catch (IOException e) {
			throw new TransportException("Failed to connect to \""
					+ connection.getURL().toString() + "\" (" 
					+ ExceptionUtil.getMessageFromException(e) + ")", e);
		}
		
		if (requestContent != null ) {
			
			try {
				// Closing the stream completes the request body before the response is read.
				OutputStream os = connection.getOutputStream();
				os.write(requestContent);
				os.flush();
				os.close();
			} catch (IOException e) {
				throw new TransportException("Failed to send request data to \""
						+ hostURL.toString() + "\": "+ExceptionUtil.getMessageFromException(e), e);
			}
		}
		
		return connection;
	}

	/**
	 * Handle the response of an already-sent HttpURLConnection. 
	 * <p>
	 * This is an internal method for implementing the send/receive of an HTTP request. In general
	 * it will not be necessary for a caller to use this method. <b>Failure to correctly process
	 * or close <code>connection</code> will stall all subsequent requests.</b>
	 * <p>
	 * On return, <code>connection</code> has been correctly handled - i.e. the body has been 
	 * closed/encapsulated unless an exception was thrown.
	 */
	protected RaldemexResponse handleResponse(final HttpURLConnection connection) throws TransportException, RemoteTransportException {
		boolean success = false;

		InputStream is = null;
		XMLStreamReader reader = null;
		StringBuilder responseLogMessageBuilder = null;
		try {
			
			int responseCode;
			String responseMessage;
			String contentType;
			try {
				responseCode = connection.getResponseCode();
				responseMessage = connection.getResponseMessage();
				// A missing or "?"-prefixed message falls back to the code alone, e.g. "HTTP
				// response 599"; otherwise the result looks like "Not Found (404)".
				if (responseMessage == null || responseMessage.length() == 0 || responseMessage.startsWith("?")) {
					// the response message can be missing or garbage if the response code is unknown
					responseMessage = "HTTP response "+responseCode;
				} else {
					responseMessage += " ("+responseCode+")";
				}
				contentType = connection.getContentType();
				
			} catch (IOException e) {
				throw new TransportException("Failed to get response from \""
						+ connection.getURL().toString() + "\" (" 
						+ ExceptionUtil.getMessageFromException(e) + ")", e);
			}
			
			// Headers are captured now, before the body is consumed; the message is logged in the
			// finally block.
			if ((LOG_RESPONSES && logger.infoEnabled()) || logger.debugEnabled()) {
				responseLogMessageBuilder = new StringBuilder(1024);
				responseLogMessageBuilder.append("HTTPClientConnector.requestResponse(): received "
						+"HTTP response "+responseCode+" to "+connection.getRequestMethod()+" \""+connection.getURL()+"\": ");
				int i = 0;
				String s;
				// Pre-increment starts at index 1, skipping index 0, which holds the status line
				// and has no key. The loop ends at the first null key.
				while ((s = connection.getHeaderFieldKey(++i)) != null) {
					responseLogMessageBuilder.append("\n\t" + s+": "+connection.getHeaderField(i));
				}
			}
			
			// handleRaldemexExceptionResponse never returns normally. The generic throw below is
			// reached only when the error body is absent or not XML.
			if (responseCode < 200 || responseCode >= 300) {
				InputStream errorStream = connection.getErrorStream();
				// Case-insensitive prefix match, so "text/xml; charset=utf-8" also counts as XML.
				if (contentType != null 
						&& contentType.toLowerCase().startsWith("text/xml")
						&& errorStream != null) {
					// the remote component returned an xml error message
					handleRaldemexExceptionResponse(errorStream, responseMessage, responseCode);
				}
				
				safeCloseStream(errorStream);
				throw new TransportException("Error returned from remote component: " + responseMessage, responseCode);
			}

			// Checked before the content-type test because a 204 has no body and may carry no
			// Content-Type. The response then has a null stream and reader.
			if ( HttpURLConnection.HTTP_NO_CONTENT == responseCode ){
				return new RaldemexResponse(null,null,responseCode);
			} else if (contentType == null|| !contentType.toLowerCase().startsWith("text/xml")){
				connection.disconnect();
				throw new TransportException("Invalid content type returned from remote component: "+contentType);
			}
			
			try {
				// when logging, buffer the whole body so it can be logged and then parsed
				is = new BufferedInputStream(connection.getInputStream());
				// With logging on, the whole body is read into memory so it can be logged and
				// still be parsed. The logging reader consumes its stream, so a second stream over
				// the same bytes is handed to the parser.
				if (responseLogMessageBuilder != null) {
					byte[] buffer = new byte[1024];
					
					// available() is only a sizing hint; the loop reads until end of stream
					// whatever it returns.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
					int amountRead;
					while ((amountRead = is.read(buffer)) != -1) {
						baos.write(buffer, 0, amountRead);
					}
					
					// The network stream is finished with here; from now on the response body is
					// served from memory.
					safeCloseStream(is);
					buffer = baos.toByteArray();
					is = new ByteArrayInputStream(buffer);
					// Content-Encoding names a compression, not a charset, so the body is logged as UTF-8.
					BufferedReader r = new BufferedReader(new InputStreamReader(is, "utf8"));
					
					String s;
					while ((s = r.readLine()) != null) {
						responseLogMessageBuilder.append("\n\tContent: ");
						responseLogMessageBuilder.append(s);
					}
					is = new ByteArrayInputStream(buffer);
				}
				XMLInputFactory factory = getXMLInputFactory();

				// The URL is passed as system id so parse errors can name the source.
				reader = factory.createXMLStreamReader(connection.getURL().toString(), is);

				// advance to the first start element
				while(reader.hasNext() && reader.getEventType()!=XMLStreamConstants.END_DOCUMENT && !reader.isStartElement()) {
					reader.next();
				}
				
				// Check that the document has a root element
				reader.require(XMLStreamReader.START_ELEMENT, null, null);				
				// Set only after the root element is found, so the finally block leaves is and
				// reader open and the returned RaldemexResponse owns them; the caller must close it.
				success = true;
				return new RaldemexResponse(is, reader , responseCode);
			} catch (XMLStreamException xmlError) {
				// failed to parse the XML response
				safeCloseStream(is);

				try {
					if (reader != null) {
						reader.close();
					}
				} catch (XMLStreamException e1) {
					// not worried about errors when closing the stream after an exception
				}
				
				String message = xmlError.getMessage();
				// Keeps only the first line and drops a trailing full stop, so "Unexpected end.\n
				// at row 3" becomes "Unexpected end".
				if (message.indexOf('\n') >= 0) {
					message = message.substring(0,message.indexOf('\n')).trim();
				}
				if (message.endsWith(".")) { // trim trailing full stop
					message = message.substring(0,message.length()-1);
				}
				
				throw new TransportException("Invalid response from \""
						+ connection.getURL().toString() + "\" (" 
						+ message+")", xmlError);
			} catch (IOException e) {
				throw new TransportException("Failed to get response from \""
						+ connection.getURL().toString() + "\" (" 
						+ ExceptionUtil.getMessageFromException(e) + ")", e);
			}
			
		} finally {
			// Runs on every exit, including the throws above. Closing here covers failures after
			// is or reader was opened, and the response log is written even for error responses.
			if (!success) {
				safeCloseStream(is);
				safeCloseReader(reader);
			}
			if (responseLogMessageBuilder != null) {
				logger.info(responseLogMessageBuilder.toString());
			}
		}
	}
	
	/**
	 * Given the XML contents of an error response, this method manually parses the response 
	 * document looking for the exception message. If a matching message is found then a 
	 * {@link RemoteTransportException} is thrown. 
	 * <p>
	 * This method <b>does not return</b>; if the message cannot be read a
	 * {@link TransportException} is thrown instead.
	 *  
	 * @param is the input stream containing the response XML
	 * @param responseMessage Human readable description of the response error code
	 * @param responseCode the response code received
	 * @throws TransportException or RemoteTransportException as described above
	 */
	protected void handleRaldemexExceptionResponse(InputStream is, String responseMessage, int responseCode) throws TransportException,
			RemoteTransportException {
		try {
			XMLInputFactory factory = getXMLInputFactory();
			
			XMLStreamReader reader = factory.createXMLStreamReader(is);
			
			try {
				// advance to the first start element
				while (
						reader.hasNext() 
						&&(reader.getEventType() != XMLStreamConstants.END_DOCUMENT) 
						&& !reader.isStartElement()) {
					reader.next();
				}
				
				// Check that the document root is <map>
				reader.require(XMLStreamConstants.START_ELEMENT, null, "map");
				
				for (int i=0; i < reader.getAttributeCount(); i++) {
					if (reader.getAttributeLocalName(i).equals("name")) {
						// the name attribute is currently ignored
					}
				}
				
				String errorText = StaxReaderHelper.readProperty(reader, "message");
				// A blank message is turned into a parse error, so it surfaces as a
				// TransportException rather than a RemoteTransportException with empty text.
				if ("".equals(errorText)) {
					throw new XMLStreamException("Exception message text is blank");
				}
				throw new RemoteTransportException(errorText, responseCode);
			} finally {
				// Runs before the outer catch, so the error stream is closed on every outcome,
				// including the thrown RemoteTransportException.
				safeCloseReader(reader);
				safeCloseStream(is);
			}
		} catch (XMLStreamException xmlError) {
			safeCloseStream(is);
			// the error document could not be parsed. Log the error at WARN level and then
			// raise a TransportException
			logger.warn(
					"HTTPClientConnector.handleRaldemexExceptionResponse(): could not parse XML of error message from "
							+ this.host + ":" + this.port + " - parse error was: " + xmlError.getMessage());
			logger.debug("HTTPClientConnector.handleRaldemexExceptionResponse(): ", xmlError);
			
			throw new TransportException("Unexpected error returned from remote component: " 
					+ responseMessage, xmlError, responseCode);
		}
	}

	/**
	 * Null-tolerant, and close errors only go to DEBUG, so cleanup never hides the exception
	 * already being thrown.
	 */
	private static void safeCloseStream(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (java.io.IOException e) {
			logger.debug("HTTPClientConnector.safeCloseStream(): error closing stream ", e);
		}
	}
	/**
	 * Same contract as safeCloseStream, for XML readers.
	 */
	private static void safeCloseReader(XMLStreamReader r) {
		if (r == null) return;
		try {
			r.close();
		} catch (XMLStreamException e) {
			logger.debug("HTTPClientConnector.safeCloseReader(): error closing reader ", e);
		}
	}

	/**
	 * Synchronized so concurrent first calls create and configure only one factory. External
	 * entities are off, so a response cannot pull in outside resources.
	 */
	protected static synchronized XMLInputFactory getXMLInputFactory() {
		if (xmlInputFactory == null) {
			xmlInputFactory = new com.ctc.wstx.stax.WstxInputFactory();
			xmlInputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		}
		return xmlInputFactory;
	}
	
	
	/** Default timeout for requests - applied to connect and read/write operations. */
	public final static int TIMEOUT_DEFAULT = Integer.getInteger("com.raldemex.transport.management.TIMEOUT_DEFAULT", 10000);

	/** Use this timeout for requests to components which may need to do many things like shutting down a correlator. */
	public final static int TIMEOUT_LONG_OPERATIONS = Integer.getInteger("com.raldemex.transport.management.TIMEOUT_LONG_OPERATIONS", 300000);

	/**
	 * Unset or unparsable properties fall back to the default. The connect timeout defaults to
	 * whatever TIMEOUT_DEFAULT resolved to, in milliseconds.
	 */
	public final static int TIMEOUT_CONNECT = Integer.getInteger("com.raldemex.transport.management.TIMEOUT_CONNECT", TIMEOUT_DEFAULT);

	private final static Logger logger = Logger.getLogger(HTTPClientConnector.class);

	protected final String host;
    protected final int port;
    protected final String userAgent;

    /**
     * The Java version is read once, at class initialisation.
     */
    protected static final String USER_AGENT_STRING = "Raldemex/4.3.3.1 (releases/4.3.3_HF@169323; Java/"+System.getProperty("java.version")+")";

	/** If property is set, requests are logged at INFO at time of call. */
    protected final static boolean LOG_REQUESTS = Boolean.getBoolean("com.raldemex.transport.management.LOG_REQUESTS");

    /** If property is set, responses are logged at INFO after being received but before parsing. */
    protected final static boolean LOG_RESPONSES = Boolean.getBoolean("com.raldemex.transport.management.LOG_RESPONSES");

    // lazily created factory shared by all connectors
    private static XMLInputFactory xmlInputFactory = null;
}
