package com.raldemex.transport.management;

import com.raldemex.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Used to return an (XML) response from the server. Owns the InputStream and XMLReader used
 * to extract the response data and so must be closed (either using <code>close</code> or reading
 * the response to the end).
 * 
 */
public class RaldemexResponse {
	private static final Logger logger = Logger.getLogger(RaldemexResponse.class);

	protected InputStream is;

	protected XMLStreamReader reader;
	
	/** HTTP response code of the request */
	protected int responsecode = 0;
	
	/**
	 * The two-argument constructor leaves the response code at 0.
	 */
	protected RaldemexResponse(InputStream is, XMLStreamReader reader, int responsecode) {
		this(is,reader);
		this.responsecode = responsecode;
	}
	
	/** 
	 * Create response.
	 * 
	 * @param is -- inputstream for response.
	 * @param reader -- already initialised to top of response.
	 */
	protected RaldemexResponse(InputStream is, XMLStreamReader reader) {
		this.is = is;
		this.reader = reader;
	}

	/**
	 * @return A stax XML reader positioned at the beginning of the response
	 * data. This should be closed by the responsibility of the caller.
	 * @throws IllegalStateException if (a) the method is called after the reader or input stream has 
	 * 	been closed, or (b) a null reader was passed to the constructor (i.e. for a 204 result).
	 */
	public XMLStreamReader getReader() {
		// Also reached for a 204 response, whose reader is null from the start.
		if (reader == null) {
			throw new IllegalStateException("RaldemexResponse cannot be read after close()");
		}
		return reader;
	}
	
	/**
	 * Not affected by close().
	 */
	public int getResponseCode() {
		return responsecode;
	}
	
	/** After calling this will no longer be possible to read the
	 * response data. It does actually seem OK to call getResponseCode 
	 * multiple times and after close, but DO NOT rely on this behaviour.
	 * */
	public void close() {
		// close both the stream and the reader
		try {
			// Each field is nulled only after its close succeeds. A repeated close is a no-op,
			// while a failed close is logged at debug and retried on the next call.
			if (is!=null) is.close();
			is=null;
		} catch (IOException e) {
			logger.debug("RaldemexResponse.close(): error closing input stream: ", e);
		}
		try {
			if (reader!=null) reader.close();
			reader=null;
		} catch (XMLStreamException e) {
			logger.debug("RaldemexResponse.close(): error closing XML reader: ", e);
		}
	}
}
