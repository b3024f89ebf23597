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
 * Holds only the immutable host, port and user agent. Each request opens its own
 * HttpURLConnection, and the caller owns the returned RaldemexResponse.
 */
public class HTTPClientConnector {
	private static final Logger logger = Logger
			.getLogger(HTTPClientConnector.class);

	/** A default timeout (ten seconds) to use for most requests. */
	public static final int TIMEOUT_DEFAULT = Integer.getInteger(
			"com.raldemex.transport.management.TIMEOUT_DEFAULT", 10000);

	/**
	 * Timeout for request/response operations that may block for some time. In
	 * general an operation that does this must be "long enough" for the expected
	 * workloads of the implementation to be likely to be within the timeout, with
	 * significant safety margin.
	 */
	public static final int TIMEOUT_LONG_OPERATIONS = Integer.getInteger(
			"com.raldemex.transport.management.TIMEOUT_LONG_OPERATIONS", 300000);

	/**
	 * Timeout for establishing the initial connection; by default the same as
	 * <code>TIMEOUT_DEFAULT</code>.
	 */
	public static final int TIMEOUT_CONNECT = Integer.getInteger(
			"com.raldemex.transport.management.TIMEOUT_CONNECT", TIMEOUT_DEFAULT);

	/**
	 * Controls logging of details of HTTP requests. Set before
	 * loading <code>HTTPClientConnector</code> to turn on logging.
	 * Note that this is not thread-safe; if set to true the logging in
	 * this class may make concurrent calls to <code>logger.info()</code>
	 * with deeply-nested content; so the results might not be printed in
	 * the right order. Such a situation would be unusual (you would have
	 * to be sending a lot of requests and set the level to INFO, rather than
	 * the DEBUG which is more normal) and not really hurt usability while
	 * avoiding the overhead of a synchronized block.
	 */
	protected static final boolean LOG_REQUESTS = Boolean
			.getBoolean("com.raldemex.transport.management.LOG_REQUESTS");

	/**
	 * Controls logging of details of HTTP responses. Set before
	 * loading <code>HTTPClientConnector</code> to turn on logging.
	 * See LOG_REQUESTS for details.
	 */
	protected static final boolean LOG_RESPONSES = Boolean
			.getBoolean("com.raldemex.transport.management.LOG_RESPONSES");

	/**
	 * Built once at class load. It embeds the running JVM's java.version.
	 */
	protected static final String USER_AGENT_STRING = "Raldemex/5.0.0.0 "
			+ "(rel/5.0.0.x@191967; Java/"
			+ java.lang.System.getProperty("java.version") + ")";

	protected final String host;

	protected final int port;

	protected final String userAgent;

	/**
	 * Constants used to specify the type of request to make.
	 */
	public enum Method {
		GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE;
	}

	/**
	 * Uses USER_AGENT_STRING.
	 */
	public HTTPClientConnector(String host, int port) {
		this.host = host;
		this.port = port;
		this.userAgent = USER_AGENT_STRING;
	}

	public HTTPClientConnector(String host, int port, String userAgent) {
		this.host = host;
		this.port = port;
		this.userAgent = userAgent;
	}

	/**
	 * Send a HTTP GET request to this path and return the result. Will throw an
	 * exception if the URL is not valid host:port/*, or if the requested
	 * resource is not available.
	 * 
	 * @param path
	 *            must start with '/'
	 * @return the response stream
	 * 
	 * @see #requestResponse(String, Method, byte[], int)
	 */
	public RaldemexResponse requestResponse(String path) throws TransportException,
			RemoteTransportException {
		// A GET with no body and the default read timeout, which the TIMEOUT_DEFAULT system
		// property can override.
		return requestResponse(path, Method.GET, null, TIMEOUT_DEFAULT);
	}

	/**
	 * @see #requestResponse(String, Method, byte[], int)
	 */
	public RaldemexResponse requestResponse(String path, Method httpMethod)
			throws TransportException, RemoteTransportException {
		return requestResponse(path, httpMethod, null, TIMEOUT_DEFAULT);
	}

	/**
	 * Send an HTTP request to this path and return the result as an XML response.
	 * Will throw an exception if the URL is not valid host:port/*, or if the
	 * requested resource is not available. 204 results are supported and will
	 * result in an RaldemexResponse without a reader (getReader() throws)
	 * and whose getResponseCode() matches the 204 response code.
	 * 
	 * @param path
	 *            must start with '/'
	 * @param httpMethod
	 *            The HTTP method to use.
	 * @param requestContent
	 *            The content to send to the HTTP server. Can be null to send
	 *            no content.
	 * @param timeout
	 *            the socket read timeout in milliseconds (the connect timeout
	 *            is fixed at TIMEOUT_CONNECT)
	 * 
	 * @return the response stream
	 */
	public RaldemexResponse requestResponse(String path, Method httpMethod,
			byte[] requestContent, int timeout) throws TransportException, RemoteTransportException {
		HttpURLConnection connection = sendRequest(path, httpMethod, requestContent, timeout);
		return handleResponse(connection);
	}

	public void sendOnewayRequest(String path, Method httpMethod,
			byte[] requestContent, int timeout) throws TransportException,
			RemoteTransportException {
		HttpURLConnection connection = sendRequest(path, httpMethod, requestContent, timeout);
		// Above might return long block; this should return immediately since
		// in one-way operations the server should reply as soon as it has
		// read (parsed?) the request.
		// This works around a clumsy feature of HttpURLConnection
		// normally it won't actually throw unless server replies with an
		// error code.
		try {
			connection.getResponseCode();
		} catch (IOException ie) {
			// nothing useful can be read; most likely the server returned an error
		}
		// The response body is never read; disconnect releases the connection.
		connection.disconnect();
	}

	private HttpURLConnection sendRequest(String path, HTTPClientConnector.Method httpMethod, byte[] requestContent,
			int timeout) throws TransportException, RemoteTransportException {
		URL hostURL;
		try {
			hostURL = new URL("http", host, port, path);
		} catch (MalformedURLException e) {
			throw new TransportException("Invalid URL: \"" + host + ":" + port + "/" + path + "\"", e);
		}
		
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) hostURL.openConnection();
		} catch (IOException e) {
			throw new TransportException("Failed to initiate connection to \""
					+ hostURL.toString() + "\": " + ExceptionUtil.getMessageFromException(e), e);
		}
		
		// The connect timeout is fixed for all calls; only the read timeout varies per call.
		connection.setConnectTimeout(TIMEOUT_CONNECT);
		connection.setAllowUserInteraction(false);
		
		connection.setRequestProperty("Accept", "text/xml");
		connection.setRequestProperty("Accept-Charset", "utf-8");
		connection.setRequestProperty("Date", I18N.formatDateUsingISO(new Date()));
		connection.setRequestProperty("User-Agent", userAgent);
		
		connection.setReadTimeout(timeout);
		try {
			connection.setRequestMethod(httpMethod.name());
		} catch (ProtocolException e) {
			// Impossible; HTTP methods above all supported
			throw new IllegalArgumentException(e);
		}
		
		connection.setDoInput(true);
		// doOutput must be set before connect(). It is enabled only when there is a body to write.
		if (requestContent != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-type", "text/xml");
		} else {
			connection.setDoOutput(false);
		}

		// logging
		if ((LOG_REQUESTS && logger.infoEnabled()) || logger.debugEnabled()) {
			try {
				// The capacity is a guess: 128 characters of header text plus one per body byte.
				StringBuilder builder = new StringBuilder(128
						+ (requestContent == null ? 0 : requestContent.length));
				builder.append("HTTPClientConnector.requestResponse(): sending HTTP request: "
								+ connection.getRequestMethod()
								+ " \""
								+ connection.getURL()
								+ "\" (timeouts: "
								+ TIMEOUT_CONNECT
								+ "ms/" + timeout + "ms): ");
				for (Map.Entry<String, List<String>> e : connection
						.getRequestProperties().entrySet()) {
					Object value = e.getValue();
					// Single-valued headers print as the bare value, e.g. "text/xml" rather than
					// "[text/xml]".
					if (value instanceof List & ((List<?>) value).size() == 1)
						value = ((List<?>) value).get(0);
					builder.append("\n\t" + e.getKey() + ": " + value);
				}

				if (requestContent != null) {
					// The body is decoded as UTF-8 for the log and each line is prefixed; the
					// bytes sent are unchanged.
					BufferedReader r = new BufferedReader(
							new InputStreamReader(new ByteArrayInputStream(
									requestContent), "UTF-8"));
					String s;
					while ((s = r.readLine()) != null) {
						builder.append("\n\tContent: ");
						builder.append(s);
					}
				}
				logger.info(builder.toString());
			} catch (IOException e) { // can only happen when logging
				logger.warn(
						"HTTPClientConnector.requestResponse(): failed to log request: "
								+ e.getMessage(), e);
			}
		}
		
		
		try {
			// The body is written after connecting. The response is not read here;
			// handleResponse's getResponseCode() does that.
			connection.connect();
		} catch (IOException e) {
			throw new TransportException("Failed to connect to \"" + connection.getURL().toString()
					+ "\" (" + ExceptionUtil.getMessageFromException(e) + ")", e);
		}
		
		if (requestContent != null) {
			try {
				OutputStream os = connection.getOutputStream();
				os.write(requestContent);
				os.flush();
				// Closing the output stream completes the request body.
				os.close();
			} catch (IOException e) {
				throw new TransportException("Failed to send request data to \"" + hostURL.toString() + "\": "
						+ ExceptionUtil.getMessageFromException(e), e);
			}
		}
		return connection;
	}

	/**
	 * Attempt to get the response from the connection. If an error occurs a
	 * TransportException is thrown.
	 * 
	 * @param connection
	 *            The connection to handle the response for.
	 * @return The response stream.
	 * @throws RemoteTransportException
	 */
	protected RaldemexResponse handleResponse(HttpURLConnection connection) throws TransportException, RemoteTransportException {
		
		// Unless success is set and the response built, the finally block closes the stream and
		// reader. Once returned, the RaldemexResponse owns them.
		boolean success = false;
		InputStream is = null;
		XMLStreamReader reader = null;
		StringBuilder responseLogMessageBuilder = null;
		RaldemexResponse response;
		try {
			int responseCode;
			String responseMessage;
			String contentType;
			try {
				responseCode = connection.getResponseCode();
				responseMessage = connection.getResponseMessage();
				// Example: "Not Found" with 404 becomes "Not Found (404)". A missing or
				// "?"-prefixed phrase gives "HTTP response 404".
				if (responseMessage == null || responseMessage.length() == 0 || responseMessage.startsWith("?")) {
					responseMessage = "HTTP response " + responseCode;
				} else {
					responseMessage += " (" + responseCode + ")";
				}
				contentType = connection.getContentType();
			} catch (IOException e) {
				throw new TransportException("Failed to get response from \"" + connection.getURL().toString()
						+ "\" (" + ExceptionUtil.getMessageFromException(e) + ")", e);
			}	
			
			if ((LOG_RESPONSES && logger.infoEnabled()) || logger.debugEnabled()) {
				
				responseLogMessageBuilder = new StringBuilder(1024);
				responseLogMessageBuilder.append("HTTPClientConnector.requestResponse(): received HTTP response "
								+ responseCode + " to " + connection.getRequestMethod()
								+ " \"" + connection.getURL() + "\": ");
				String s;
				int i = 0;
				// Index 0 is the status line, which has a null key, so the loop starts at 1 and
				// stops at the first null key.
				while ((s = connection.getHeaderFieldKey(++i)) != null)
					responseLogMessageBuilder.append("\n\t" + s + ": " + connection.getHeaderField(i));
				
			}
			
			// An XML error body ends in handleRaldemexExceptionResponse, which always throws. The
			// generic exception below is reached only without an XML error stream.
			if (responseCode <200 || responseCode >= 300) {
				InputStream errorStream = connection.getErrorStream();
				if (contentType != null
						&& contentType.toLowerCase().startsWith("text/xml")
						&& errorStream != null) {
					handleRaldemexExceptionResponse(errorStream, responseMessage, responseCode);
				}
				safeCloseStream(errorStream);
				throw new TransportException(
						"Error returned from remote component: " + responseMessage, responseCode);
			}
			
			// 204 result: return a response without stream or reader
			if (HttpURLConnection.HTTP_NO_CONTENT == responseCode) return new RaldemexResponse(null, null, responseCode);

			// successful 2xx response
			
			if (contentType == null || !contentType.toLowerCase().startsWith("text/xml")) {
				// The prefix test is case-insensitive, so "text/xml; charset=utf-8" passes.
				connection.disconnect();
				throw new TransportException("Invalid content type returned from remote component: " + contentType);
			}
			
			
			try {
				is = new BufferedInputStream(connection.getInputStream());
			
				// logging
				if (responseLogMessageBuilder!=null) {
					// logging enabled - so log the body and then rewind
					byte[] buffer = new byte[1024];
					// When logging, the whole body is buffered in memory and replayed from a byte
					// array, so the XML reader still sees every byte. available() only sizes the
					// buffer.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
					int amountRead;
					while ((amountRead = is.read(buffer))!=-1) {
						baos.write(buffer, 0, amountRead);
					}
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
				
				// initialise reader now
				final XMLInputFactory factory = getXMLInputFactory();
				// The URL serves as the system id so parse errors name their source.
				reader = factory.createXMLStreamReader(connection.getURL().toString(), is);
				
				// Skips prolog events such as the declaration, comments and whitespace up to the
				// first element, or the end of the document.
				while (reader.hasNext() && reader.getEventType() != XMLStreamReader.END_DOCUMENT
						&& !reader.isStartElement()) {
					reader.next();
				}
	
				// Always expect the first element to be a tag.
				reader.require(XMLStreamConstants.START_ELEMENT, null, null);

				// if it works, return it
				success=true;
				// The response now owns the stream and reader, so the finally block must not close
				// them.
				response = new RaldemexResponse(is, reader, responseCode);
				
			} catch (XMLStreamException e) {
				safeCloseStream(is);
				try {
					if (reader != null)
						reader.close();
				} catch (XMLStreamException e2) {
					// ignore
				}
				// Keeps only the first line and drops a trailing period so the text fits inside
				// the parentheses below. For example, "Unexpected EOF.\n at ..." becomes
				// "Unexpected EOF".
				String message = e.getMessage();
				if (message.indexOf('\n') >= 0) {
					message = message.substring(0, message.indexOf('\n')).trim();
				}
				if (message.endsWith(".")) {
					message = message.substring(0, message.length() - 1);
				}
				throw new TransportException("Invalid response from \""
						+ connection.getURL().toString() + "\" (" + message + ")", e);
			} catch (IOException e) {
				throw new TransportException("Failed to get response from \""
						+ connection.getURL().toString() + "\" ("
						+ ExceptionUtil.getMessageFromException(e) + ")", e);
			}
		} finally {
			if (!success) {
				safeCloseStream(is);
				safeCloseReader(reader);
			}
			// Logged in finally so responses that fail still appear. By now the body lines are
			// appended if they were read.
			if (responseLogMessageBuilder !=null) logger.info(responseLogMessageBuilder.toString());
		}

		
		return response;
	}

	/**
	 * Called from handleResponse() to handle error responses from the server.
	 * Parses the response stream and attempts to pull out an Raldemex exception
	 * message to be included in the TransportException message thrown to the
	 * caller. The caller should have previously established that the content type
	 * of the response was "text/xml" before calling.
	 * 
	 * @param is
	 *            The connection's error stream.
	 * @param responseMessage
	 *            The <code>responseMessage</code> returned by the
	 *            HttpURLConnection.
	 * @param responseCode
	 *            The HTTP response code.
	 */
	protected void handleRaldemexExceptionResponse(InputStream is, String responseMessage,
			int responseCode) throws TransportException, RemoteTransportException {

		// Never returns normally. It throws RemoteTransportException with the parsed message, or
		// TransportException if the body cannot be parsed.
		try {
			final XMLInputFactory factory = getXMLInputFactory();
			final XMLStreamReader reader = factory.createXMLStreamReader(is);
			try {
				while (reader.hasNext() && reader.getEventType() != XMLStreamReader.END_DOCUMENT
						&& !reader.isStartElement()) {
					reader.next();
				}
	
				// we expect to find a top-level <map> element.
				reader.require(XMLStreamConstants.START_ELEMENT, null, "map");
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					if (reader.getAttributeLocalName(i).equals("name")) {
						// the exception class name is currently unused
					}
				}
				// A blank message is treated as a parse failure and surfaces as the generic
				// TransportException.
				String errorText = StaxReaderHelper.readProperty(reader, "message");
				if ("".equals(errorText))
					throw new XMLStreamException("Exception message text is blank");
	
				throw new RemoteTransportException(errorText, responseCode);
	
			} finally {
				// Runs on every path, including the RemoteTransportException thrown above, so the
				// error stream is always closed.
				safeCloseReader(reader);
				safeCloseStream(is);
			}
		} catch (XMLStreamException e) {
			safeCloseStream(is);
			logger
					.warn("HTTPClientConnector.handleRaldemexExceptionResponse(): "
							+ "could not parse XML of error message from " + host + ":" + port
							+ " - parse error was: " + e.getMessage());
			logger.debug("HTTPClientConnector.handleRaldemexExceptionResponse(): ", e);
			// The HTTP status code is kept on the exception even when the body is unreadable.
			throw new TransportException("Unexpected error returned from remote component: "
					+ responseMessage, e, responseCode);
		}
	}

	/**
	 * Null is ignored. Close errors are logged at debug and never propagate.
	 */
	private static void safeCloseStream(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (IOException e) {
			logger.debug("HTTPClientConnector.safeCloseStream(): error closing stream ", e);
		}
	}

	private static void safeCloseReader(XMLStreamReader r) {
		if (r == null) return;
		try {
			r.close();
		} catch (XMLStreamException e) {
			logger.debug("HTTPClientConnector.safeCloseReader(): error closing reader ", e);
		}
	}

	/**
	 * Gets a configured XML input factory instance for creating STAX readers.
	 *
	 * @return
	 *            A configured STAX factory for creating readers.
	 */
	protected synchronized static XMLInputFactory getXMLInputFactory()  {
		// Created once, lazily, under the class lock. All readers share this configuration, and
		// namespace awareness and validation are off.
		if (xmlInputFactory == null) {
            xmlInputFactory = new WstxInputFactory();
            xmlInputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
            // do not resolve external entities in responses from the remote component
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        }

        return xmlInputFactory;
	}
	/**
	 * Accessed only through the synchronized getXMLInputFactory().
	 */
	private static XMLInputFactory xmlInputFactory = null;

}
