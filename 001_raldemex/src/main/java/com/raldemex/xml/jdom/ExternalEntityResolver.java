/*
 * Resolves external entities for a SAX parser by returning an InputSource. For a system identifier
 * ending in ".dtd" it first looks up the identifier's last path segment on the classpath, first
 * through the system class loader and then through this class's getResource with a leading slash.
 * If that yields nothing, or the entity is not a DTD, it opens the public identifier as a URL, and
 * if that gives no stream, the system identifier with a connect and read timeout read once from a
 * system property. Failures on the public identifier are logged and fall through, failures on the
 * system identifier are rethrown as IOException, and null is returned when no stream was opened.
 */
package com.raldemex.xml.jdom;

import com.raldemex.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides a mechanism by which the parser can resolve an external DTD entity.
 * DTD files that are packaged on the classpath are tried first; otherwise the
 * entity is loaded from its public or system identifier.
 *
 */
public class ExternalEntityResolver implements EntityResolver 
{
	private static final Logger logger = Logger.getLogger(ExternalEntityResolver.class);

	/**
	 * The property key is this class's fully qualified name followed by ".UrlConnectionTimeout".
	 */
	private static final String PROP_URL_CONNECTION_TIMEOUT = ExternalEntityResolver.class.getName()+".UrlConnectionTimeout";

	// Default connect and read timeout in milliseconds
	private static final int DEFAULT_URL_CONNECTION_TIMEOUT = 1000;

	/**
	 * Shared by all instances and set only once at class initialisation, so setting the property
	 * after this class has loaded has no effect.
	 */
	private static int urlConnectionTimeout;
	static {
		try {
			// A property of "5000" gives 5000 ms; an unparsable value such as "abc" throws
			// NumberFormatException and falls back to 1000 ms; "0" is passed through, which
			// URLConnection treats as no timeout.
			urlConnectionTimeout = Integer.parseInt(System.getProperty(PROP_URL_CONNECTION_TIMEOUT, String.valueOf(DEFAULT_URL_CONNECTION_TIMEOUT)));
		} catch (NumberFormatException e) {
			urlConnectionTimeout = DEFAULT_URL_CONNECTION_TIMEOUT;
		}
	}

	public ExternalEntityResolver() 
	{
		logger.debug("ExternalEntityResolver.ExternalEntityResolver() - created new EntityResolver.");
	}

	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException 
	{
		logger.debug("ExternalEntityResolver.resolveEntity() -  ---------------- Start----------------");
		logger.debug("ExternalEntityResolver.resolveEntity() -  Public Id [ " + publicId+ " ] System Id [ " + systemId + " ]");
	
		try
		{
			if (logger.debugEnabled())
			{
				logger.debug("ExternalEntityResolver.resolveEntity() -  Resolving entity " + publicId + ", " + systemId);	
				logger.debug("ExternalEntityResolver.resolveEntity() -  Will FIRST search classpath for: " + 
					systemId.substring(systemId.lastIndexOf('/') + 1, systemId.length() ));
			}
		
			//If it is a DTD
			if (systemId.endsWith(".dtd"))
			{
				if (logger.debugEnabled())
				{
					logger.debug("ExternalEntityResolver.resolveEntity() -  Building URL...");
				}
				// Takes everything after the last slash, so "a/b/foo.dtd" gives "foo.dtd"; with no
				// slash, lastIndexOf returns -1 and the whole identifier is kept.
				String dtdName = systemId.substring(systemId.lastIndexOf('/') + 1, systemId.length() );
				URL url = ClassLoader.getSystemResource(dtdName);
				if ( url != null ) 
				{
					if (logger.debugEnabled())
					{
						logger.debug("ExternalEntityResolver.resolveEntity() -  Got URL using default classloader: "+url.toString());
					}
					try
					{
						// The opened stream is handed to the parser inside the InputSource; this
						// method does not close it.
						InputStream istr = url.openStream();				
						return new InputSource(istr);
					} 
					catch (java.io.IOException ioex) 
					{
						// An open failure is only logged, so control falls through to the
						// getResource attempt below.
						logger.debug("ExternalEntityResolver.resolveEntity() -  Failed to find DTD file in classpath using default classloader - trying resource loader method."  );  
					}
				}
				logger.debug("ExternalEntityResolver.resolveEntity() -  Failed to find DTD file in classpath using default classloader (returned null) - trying resource loader method.");

				// The leading slash makes the name absolute, and the lookup goes through this
				// class's own loader, which can see resources the system class loader cannot.
				url = getClass().getResource("/"+dtdName);
				if ( url != null) 
				{
					if (logger.debugEnabled())
					{
						logger.debug("ExternalEntityResolver.resolveEntity() -  Got URL using getResource(): " +  url.toString());
					}
					try
					{
						InputStream istr = url.openStream();
					
						return new InputSource(istr);
					}
					catch (java.io.IOException ioex)
					{  
						logger.debug("ExternalEntityResolver.resolveEntity() -  Failed to find DTD file in classpath using resource loader - trying alternate method." );  
					}
				}
				else 
				{
					logger.debug("ExternalEntityResolver.resolveEntity() -  Failed to find DTD file in classpath using resource loader (returned null) - trying alternate method.");
				} 
			}
		
			// Reached for every non-DTD identifier and for any DTD not found on the classpath.
			logger.debug("ExternalEntityResolver.resolveEntity() -  Attempting ExternalEntityResolve using alternate method."  );
			
			InputStream inStream = null;
	
		
			if ( publicId != null ) 
			{
				// Only FileNotFoundException, NullPointerException and MalformedURLException are
				// caught here; any other IOException from openStream propagates out of the method.
				try 
				{			
					logger.warn("ExternalEntityResolver.resolveEntity() - failed to locate XML DTD inside classloader, attempting to find it using publicId: \"" + publicId + "\"");
				
					// Opened with URL.openStream, so the configured timeout is not applied to this
					// attempt.
					inStream = new URL(publicId).openStream();
				} 
				catch (FileNotFoundException e) 
				{
					String msg = 	"ExternalEntityResolver.resolveEntity() - An FileNotFoundException occurred while trying to resolve " +
										"external entity from publicId." + e.getMessage();
					logger.warn(msg);
				}
				catch (NullPointerException e) 
				{				
					String msg = 	"ExternalEntityResolver.resolveEntity() - An NullPointerException occurred while trying to resolve " +
										"external entity from publicId." + e.getMessage();
					logger.warn(msg);
				} 
				catch (MalformedURLException e) 
				{
					String msg = 	"ExternalEntityResolver.resolveEntity() - An MalformedURLException occurred while trying to resolve " +
										"external entity from publicId. The DTD URI is not valid."+ e.getMessage();
					logger.warn(msg);
				}
			}
	
			// The system identifier is tried only when the public identifier was null or produced
			// no stream.
			if (inStream == null && systemId != null) 
			{	
				try 
				{
					logger.warn("ExternalEntityResolver.resolveEntity() - failed to locate XML DTD inside classloader, attempting to find it using systemId: \"" + systemId + "\"");
					URL url = new URL(systemId);
					URLConnection urlConn = url.openConnection();
					// The same value bounds both connecting and reading; an expiry raises
					// SocketTimeoutException, an IOException handled by the last catch below.
					urlConn.setConnectTimeout(urlConnectionTimeout);
					urlConn.setReadTimeout(urlConnectionTimeout);
					inStream = urlConn.getInputStream();
				} 
				catch (FileNotFoundException e) 
				{
					String msg = 	"ExternalEntityResolver.resolveEntity() - An FileNotFoundException occurred while trying to resolve " +
										"external entity from systemId."  + e.getMessage();
					logger.warn(msg);			
					// The new IOException carries only the original message, not the original
					// exception as its cause.
					throw new IOException(e.getMessage());
				} 
				catch (NullPointerException e) 
				{				
					String msg = 	"ExternalEntityResolver.resolveEntity() - An NullPointerException occurred while trying to resolve " +
										"external entity from systemId."+ e.getMessage();
					logger.warn(msg);			
					throw new IOException(e.getMessage());
				} 
				catch (MalformedURLException e) 
				{
					String msg = 	"ExternalEntityResolver.resolveEntity() - An MalformedURLException occurred while trying to resolve " +
										"external entity from systemId. The DTD URI is not valid."+ e.getMessage();
					logger.warn(msg);
					throw new IOException(e.getMessage());
				}
				catch (java.net.UnknownHostException e)
				{
					// UnknownHostException is a subclass of IOException, so this catch must
					// precede the general IOException catch or the code does not compile.
					String msg = 	"ExternalEntityResolver.resolveEntity() - An MalformedURLException occurred while trying to resolve " +
										"external entity from systemId. The DTD URI is not valid."+ e.getMessage();
					logger.warn(msg);
					throw new IOException(e.getMessage());
				}
				catch (java.io.IOException e) 
				{
				   String msg = 	"ExternalEntityResolver.resolveEntity() - An IOException occurred while trying to resolve " +
										"external entity from systemId. The DTD URI is not valid."+ e.getMessage();
				   logger.warn(msg);
				   throw e;
				}
			}
		
			// Also reached when the public identifier failed and the system identifier was null,
			// not only when both were null.
			if (inStream == null) 
			{
				logger.info("ExternalEntityResolver.resolveEntity() - Both the System ID and Public ID is null, returning null." );
				return null;
			}
		
			return new InputSource(inStream);
		} 
		finally 
		{
			// Runs on every return and exception, so the end marker is always logged.
			logger.debug("ExternalEntityResolver.resolveEntity() -  ---------------- End------------------");
		}
	}
}
