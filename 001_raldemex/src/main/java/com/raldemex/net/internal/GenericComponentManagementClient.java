/*
 * Exposes a remote component's management operations by sending HTTP requests through one
 * HTTPClientConnector and decoding the XML replies with the Stax helpers. Each public method makes
 * its own request to a fixed path such as /info, /logLevel or /connections and parses the reply
 * body. Methods that read a reply close the response in a finally block, so it is released even
 * when parsing fails. Transport and XML errors are wrapped in GenericComponentManagementException,
 * with the operation named in the message. The private nested classes copy parsed XML lists and
 * maps into plain fields. The connector is the only state kept.
 */
package com.raldemex.net.internal;

import com.raldemex.net.interfaces.GenericComponentManagement;
import com.raldemex.net.interfaces.GenericComponentManagementException;
import com.raldemex.transport.TransportException;
import com.raldemex.transport.management.RaldemexResponse;
import com.raldemex.transport.management.HTTPClientConnector;
import com.raldemex.xml.stax.StaxList;
import com.raldemex.xml.stax.StaxMap;
import com.raldemex.xml.stax.StaxProperty;
import com.raldemex.xml.stax.StaxReaderHelper;
import com.raldemex.xml.stax.StaxWriterHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;

public class GenericComponentManagementClient implements GenericComponentManagement {
	
	/**
	 * Shared by every request; the caller supplies it at construction and it is never replaced.
	 */
	protected final HTTPClientConnector connector;

    public GenericComponentManagementClient(HTTPClientConnector connector) {
	    this.connector = connector;
    }

	/**
	 * Sends /ping and discards the body by closing the response; success is simply the absence of
	 * a TransportException.
	 */
	public void ping() throws GenericComponentManagementException {
		try {
			connector.requestResponse("/ping").close();
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Ping failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns true whenever the /deepPing request completes; a failed request is reported only by
	 * the exception, so this method never returns false.
	 */
	public boolean deepPing() throws GenericComponentManagementException {
		try {
			connector.requestResponse("/deepPing").close();
			return true;
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Ping failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Fetches the whole /info document and pulls out one named property, so each getter built on
	 * it makes a separate round trip. Transport and XML failures are both reported with the
	 * property name, e.g. "Get hostname failed: ...".
	 */
	protected String getInfoProperty(String propName) throws GenericComponentManagementException {
		try {
			RaldemexResponse	response = connector.requestResponse("/info");

			try {
				return StaxReaderHelper.readProperty(response.getReader(), propName);
			} finally {
				// Closed in finally so the response is released whether readProperty returns or
				// throws.
				response.close();
			}
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Get "+propName+" failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Get "+propName+" failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses the pid text as a long, e.g. "4312" gives 4312; non-numeric text makes Long.parseLong
	 * throw NumberFormatException, which is rewrapped so callers see only the management
	 * exception.
	 */
	public long getPID() throws GenericComponentManagementException {
		try {
			return Long.parseLong(getInfoProperty("pid"));
		} catch (NumberFormatException e) {
			throw new GenericComponentManagementException("Get pid failed: " + e.getMessage(), e);
		}
	}

	public String getName() throws GenericComponentManagementException {
		return getInfoProperty("name");
	}

	public String getType() throws GenericComponentManagementException {
		return getInfoProperty("type");
	}

	/**
	 * Same parsing and wrapping as getPID, applied to the physicalId property.
	 */
	public long getPhysicalId() throws GenericComponentManagementException {
		try {
			return Long.parseLong(getInfoProperty("physicalId"));
		} catch (NumberFormatException e) {
			throw new GenericComponentManagementException("Get physicalId failed: " + e.getMessage(), e);
		}
	}

	public long getLogicalId() throws GenericComponentManagementException {
		try {
			return Long.parseLong(getInfoProperty("logicalId"));
		} catch (NumberFormatException e) {
			throw new GenericComponentManagementException("Get getLogicalId failed: " + e.getMessage(), e);
		}
	}

	public String getComponentVersion() throws GenericComponentManagementException {
		return getInfoProperty("componentVersion");
	}

	public String getProductVersion() throws GenericComponentManagementException {
		return getInfoProperty("productVersion");
	}

	public String getBuildNumber() throws GenericComponentManagementException {
		return getInfoProperty("buildNumber");
	}

	public String getBuildPlatform() throws GenericComponentManagementException {
		return getInfoProperty("buildPlatform");
	}

	public String getHostname() throws GenericComponentManagementException {
		return getInfoProperty("hostname");
	}

	public String getUsername() throws GenericComponentManagementException {
		return getInfoProperty("username");
	}

	public String getCurrentDirectory() throws GenericComponentManagementException {
		return getInfoProperty("currentDirectory");
	}

	/**
	 * The value must fit an int: "8080" gives 8080, while text outside the int range throws
	 * NumberFormatException and is wrapped.
	 */
	public int getRemotePort() throws GenericComponentManagementException {
		try {
			return Integer.parseInt(getInfoProperty("port"));
		} catch (NumberFormatException e) {
			throw new GenericComponentManagementException("Get port failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the current level from /logLevel and maps it to the enum by comparing each constant's
	 * getLogLevel() string without regard to case, so "debug" and "DEBUG" match the same constant.
	 */
	public GenericComponentLogLevel getLogLevel() throws GenericComponentManagementException {
		try {
			RaldemexResponse	response = connector.requestResponse("/logLevel");

			try {
				String	result = StaxReaderHelper.readProperty(response.getReader(), "logLevel");

				for (GenericComponentLogLevel l : GenericComponentLogLevel.values()) {
					if (l.getLogLevel().equalsIgnoreCase(result))
						return l;
				}

				// Reached when no constant matches; a null result also lands here because
				// equalsIgnoreCase(null) is false, so callers get LOGLEVEL_UNKNOWN rather than an
				// exception.
				return GenericComponentLogLevel.LOGLEVEL_UNKNOWN;
			} finally {
				response.close();
			}
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Get logLevel failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Get logLevel failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Sends the level's string form as the "logLevel" property of a raldemex-request document with
	 * PUT; the reply body is never read, only closed.
	 */
	public void setLogLevel(GenericComponentLogLevel logLevel) throws GenericComponentManagementException {
		try {
			// logLevel must be non-null, since its getLogLevel() is called before any request is
			// built.
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "logLevel", logLevel.getLogLevel());

			connector.requestResponse("/logLevel", HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT).close();
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Set logLevel failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Set logLevel failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Uses a one-way request, so no reply is read and success means only that sending did not
	 * throw; the reason text travels as the "reason" property.
	 */
	public void shutdown(String why) throws GenericComponentManagementException {
		try {
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "reason", why);

			connector.sendOnewayRequest("/shutdown", HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Shutdown failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Shutdown failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds a map document carrying both physicalId and reason, PUTs it to
	 * /connections/<id>/receiver/, and reports whether the reply's "success" property is exactly
	 * "true".
	 */
	public boolean disconnectReceiverByPhysicalId(long id, String why) throws GenericComponentManagementException {
		try {
			String requestURI = "/connections/" + String.valueOf(id) + "/receiver/";
			Properties props = new Properties();
			props.setProperty("physicalId", String.valueOf(id));
			// why must not be null, because Properties rejects null values; the resulting
			// NullPointerException is wrapped by the catch below.
			props.setProperty( "reason", why);
			byte[]	requestContent = StaxWriterHelper.writeMapDocument("raldemex-request", props );
			RaldemexResponse response = connector.requestResponse(
					requestURI, HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
			try {
				String result = StaxReaderHelper.readProperty(response.getReader(), "success");
				// The comparison is case-sensitive: "TRUE" or any other text yields false.
				return result.equals("true");
			} finally {
				response.close();
			}
		} catch(Exception e) {
			throw new GenericComponentManagementException("disconnectReceiver failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Same flow as the receiver variant, but targets the sender path and sends only the reason in
	 * the body; the id appears only in the URI.
	 */
	public boolean disconnectSenderByPhysicalId(long id, String why) throws GenericComponentManagementException {
		try {
			String requestURI = "/connections/" + String.valueOf(id) + "/sender/";
			Properties props = new Properties();
			props.setProperty( "reason", why);
			byte[]	requestContent = StaxWriterHelper.writeMapDocument("raldemex-request", props );
			RaldemexResponse response = connector.requestResponse(
					requestURI, HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
			try {
				String result = StaxReaderHelper.readProperty(response.getReader(), "success");
				return result.equals("true");
			} finally {
				response.close();
			}
		} catch(Exception e) {
			throw new GenericComponentManagementException("disconnectSender failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps free-form request text in a "request" property and returns the reply's "response"
	 * property as is.
	 */
	public String doRequest(String request) throws GenericComponentManagementException {
		try {
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "request", request);

			// Unlike the other PUT calls, this passes 0 as the timeout instead of TIMEOUT_DEFAULT;
			// how 0 is treated is decided by the connector.
			RaldemexResponse response = connector.requestResponse("/request", HTTPClientConnector.Method.PUT, requestContent, 0);

			try {
				return StaxReaderHelper.readProperty(response.getReader(), "response");
			} finally {
				response.close();
			}
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Request failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Request failed: " + e.getMessage(), e);
		}
	}

	/**
	 * A null category is replaced by "categories", so getInfo(null) requests /info/categories; any
	 * other category is appended to the path as given.
	 */
	public GenericComponentInfo getInfo(String category) throws GenericComponentManagementException {
		if (category == null) category = "categories";

		try {
			RaldemexResponse response = connector.requestResponse("/info/" + category, HTTPClientConnector.Method.GET);

			try {
				// The reply is a list of name/value properties that GenericComponentInfoImpl
				// copies before the response is closed.
				StaxList list = StaxReaderHelper.parseList(response.getReader());

				return new GenericComponentInfoImpl(category, list);
			} finally {
				response.close();
			}
		} catch (TransportException e) {
			throw new GenericComponentManagementException("Get " + category + " info failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("Get " + category + " info failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Holds one name/value pair copied from a StaxProperty.
	 */
	private static class GenericComponentInfoTupleImpl implements GenericComponentInfoTuple {
	    String name;
	    String value;

	    GenericComponentInfoTupleImpl(StaxProperty prop) {
	    	this.name = prop.getName();
	    	this.value = prop.getValue();
	    }

	    public String getName() {
		    return name;
	    }

	    public String getValue() {
		    return value;
	    }

		/**
		 * Formats as four spaces, the quoted name, an equals sign, the quoted value and a newline;
		 * name cpu with value 4 gives     "cpu"="4" followed by a line break.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("    \"");
			sb.append(name);
			sb.append("\"=\"");
			sb.append(value);
			sb.append("\"\n");
			return sb.toString();
		}
    }

	/**
	 * A named category and its tuples, kept in the order the list returned them.
	 */
	private static class GenericComponentInfoImpl implements GenericComponentInfo {
	    String name;
	    GenericComponentInfoTuple[] data;

	    GenericComponentInfoImpl(String name, StaxList data)
	    throws XMLStreamException {
	    	this.name = name;
	    	// The array is sized from the list, so an empty list gives an empty array and toString
	    	// prints only the header line.
	    	this.data = new GenericComponentInfoTuple[data.size()];
	    	for (int i = 0; i < this.data.length; i++) {
		    	this.data[i] = new GenericComponentInfoTupleImpl(data.getProperty(i));
			}
	    }

	    public String getName() {
	    	return name;
	    }

	    /**
	     * Returns the internal array itself, so changes a caller makes to it are visible to later
	     * calls.
	     */
	    public GenericComponentInfoTuple[] getData() {
	    	return data;
	    }

	    /**
	     * Output is a header line Category "name" followed by one line per tuple, e.g. Category
	     * "mem" then     "free"="10".
	     */
	    public String toString() {
	    	StringBuilder sb = new StringBuilder();
	    	sb.append("Category \"");
	    	sb.append(name);
	    	sb.append("\"\n");
	    	for (int i = 0; i < data.length; i++) {
				sb.append(data[i].toString());
			}
	    	return sb.toString();
	    }
    }

	/**
	 * Built from one map entry of the "senders" list in the /connections reply.
	 */
	private static class GenericComponentSenderImpl implements GenericComponentSender {
		private String name;
	    private String remoteHost;
	    private int remotePort;
	    private long physicalId;
	    private long logicalId;

	    GenericComponentSenderImpl(StaxMap map)
	    throws XMLStreamException {
	    	this.name = map.getName();
	    	this.remoteHost = map.getPropValue("remoteHost");
	    	// Integer.parseInt throws NumberFormatException on bad text; getConnections does not
	    	// catch that type, so it reaches its caller unwrapped.
	    	this.remotePort = Integer.parseInt(map.getPropValue("remotePort"));
	    	// BigInteger accepts values beyond the long range and longValue keeps only the low 64
	    	// bits, so "18446744073709551615" becomes -1 instead of failing.
	    	this.physicalId = new BigInteger(map.getPropValue("physicalId")).longValue();
	    	this.logicalId = new BigInteger(map.getPropValue("logicalId")).longValue();
	    }

	    public String getName() {
	    	return name;
	    }

	    public String getRemoteHost() {
	    	return remoteHost;
	    }

	    public int getRemotePort() {
	    	return remotePort;
	    }

	    public long getPhysicalId() {
	    	return physicalId;
	    }

	    public long getLogicalId() {
	    	return logicalId;
	    }
    }

	/**
	 * Built from one map entry of the "receivers" list, adding the slow flags and the channel
	 * names to the sender fields.
	 */
	private static class GenericComponentReceiverImpl implements GenericComponentReceiver {
	    private String name;
		private String remoteHost;
	    private int remotePort;
	    private long physicalId;
	    private long logicalId;
	    private boolean slow;
	    private boolean m_disconnectIfSlow;
	    private ArrayList<String> channels;

	    GenericComponentReceiverImpl(StaxMap map)
	    throws XMLStreamException {
	    	this.name = map.getName();
	    	this.remoteHost = map.getPropValue("remoteHost");
	    	this.remotePort = Integer.parseInt(map.getPropValue("remotePort"));
	    	this.physicalId = new BigInteger(map.getPropValue("physicalId")).longValue();
	    	this.logicalId = new BigInteger(map.getPropValue("logicalId")).longValue();
	    	// Only the exact text "true" sets a flag; "TRUE", "false" or a null value all give
	    	// false.
	    	this.slow = "true".equals(map.getPropValue("slow"));
	    	this.m_disconnectIfSlow = "true".equals(map.getPropValue("disconnectIfSlow"));
	    	// Channel names are the values of the "channels" list, kept in order; the property
	    	// names are ignored.
	    	StaxList list = map.getList("channels");
	    	this.channels = new ArrayList<String>();
	    	for (int i = 0; i < list.size(); i++) {
	    		this.channels.add(list.getProperty(i).getValue());
			}
	    }

	    public String getName() {
	    	return name;
	    }

	    public String getRemoteHost() {
	    	return remoteHost;
	    }

	    public int getRemotePort() {
	    	return remotePort;
	    }

	    public long getPhysicalId() {
	    	return physicalId;
	    }

	    public long getLogicalId() {
	    	return logicalId;
	    }

	    public boolean isSlow() {
	    	return this.slow;
	    }

	    public boolean disconnectIfSlow() {
            return this.m_disconnectIfSlow;
	    }

	    public List<String> getChannels() {
	    	return channels;
	    }
	}

	/**
	 * Splits the /connections map into sender and receiver objects.
	 */
	private static class GenericComponentConnectionSetImpl implements GenericComponentConnectionSet {
		private ArrayList<GenericComponentSender> senders = new ArrayList<GenericComponentSender>();
		private ArrayList<GenericComponentReceiver> receivers = new ArrayList<GenericComponentReceiver>();

		GenericComponentConnectionSetImpl(StaxMap map)
		throws XMLStreamException {
			// Both lists are read in full in the constructor, so one malformed entry aborts
			// building the whole set.
			StaxList list = map.getList("senders");
			for (int i = 0; i < list.size(); i++)
				senders.add(new GenericComponentSenderImpl(list.getMap(i)));

			list = map.getList("receivers");
			for (int i = 0; i < list.size(); i++)
				receivers.add(new GenericComponentReceiverImpl(list.getMap(i)));
		}

		public List<GenericComponentSender> getSenders() {
			return senders;
		}

		public List<GenericComponentReceiver> getReceivers() {
			return receivers;
		}
	}

	/**
	 * Fetches /connections, parses it as a map and builds the connection set before the response
	 * is closed.
	 */
	public GenericComponentConnectionSet getConnections() throws GenericComponentManagementException {
		try {
			RaldemexResponse response = connector.requestResponse("/connections");

			try {
				StaxMap map = StaxReaderHelper.parseMap(response.getReader());

				return new GenericComponentConnectionSetImpl(map);
			} finally {
				response.close();
			}
		} catch (TransportException e) {
			throw new GenericComponentManagementException("getConnections() failed: " + e.getMessage(), e);
		} catch (XMLStreamException e) {
			throw new GenericComponentManagementException("getConnections() failed: " + e.getMessage(), e);
		}
	}

}
