/*
 * Manages a remote component over an HTTP connector. Each operation sends a request to a fixed
 * path, reads the XML reply through StaxReaderHelper, and closes the response in a finally block.
 * Transport and XML failures are rethrown as GenericComponentManagementException. The single-value
 * getters each fetch the whole "/info" document and pick out one named property, so every getter
 * call is a separate round trip. Connection and info listings are turned into private value
 * classes built from the parsed StaxMap and StaxList trees.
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

public class GenericComponentManagementClient implements GenericComponentManagement
{
	/**
	 * Every request goes through this connector, and the class keeps no other state, so its calls
	 * do not depend on each other's order.
	 */
	protected final HTTPClientConnector connector;

	public GenericComponentManagementClient(HTTPClientConnector connector)
	{
		this.connector=connector;
	}

	public void ping() throws GenericComponentManagementException
	{
		try
		{
			// The reply body is never read: success means only that no TransportException was
			// thrown, and close releases the response.
			this.connector.requestResponse("/ping").close();
		}
		catch (TransportException e)
		{
			throw new GenericComponentManagementException("Ping failed: " + e.getMessage(), e);
		}
	}
	
	public boolean deepPing() throws GenericComponentManagementException
	{
		try
		{
			// Returns true or throws, never false.
			this.connector.requestResponse("/deepPing").close();
			return true;
		}
		catch (TransportException e)
		{
			throw new GenericComponentManagementException("Ping failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Shared by the info getters: requests "/info", extracts the value named propName, and closes
	 * the response in finally even when parsing throws. Both failure kinds get the same "Get
	 * <propName> failed" message.
	 */
	protected String getInfoProperty(String propName) throws GenericComponentManagementException
	{
		try
		{
			RaldemexResponse response = this.connector.requestResponse("/info");
			try 
			{
				return StaxReaderHelper.readProperty(response.getReader(), propName);
			}
			finally
			{
				response.close();
			}
		}
		catch (TransportException e)
		{
			throw new GenericComponentManagementException("Get " + propName + " failed: " + e.getMessage(), e);
		}
		catch (XMLStreamException e)
		{
			throw  new GenericComponentManagementException("Get " + propName + " failed: " + e.getMessage(), e);
		}
	}
	public long getPID() throws GenericComponentManagementException
	{
		try
		{
			// A value that is not a decimal long, such as "12a", becomes the same checked
			// exception type as a transport failure.
			return Long.parseLong(getInfoProperty("pid"));
		}
		catch(NumberFormatException e)
		{
			throw new GenericComponentManagementException("Get pid failed: " + e.getMessage(), e);
		}
	}
	public String getName() throws GenericComponentManagementException
	{
		return getInfoProperty("name");
	}
	
	public String getType() throws GenericComponentManagementException
	{
		return getInfoProperty("type");
	}

	public long getPhysicalId() throws GenericComponentManagementException
	{
		try
		{
			return Long.parseLong(getInfoProperty("physicalId"));
		}
		catch(NumberFormatException e)
		{
			throw new GenericComponentManagementException("Get physicalId failed: " + e.getMessage(), e);
		}
	}

	public long getLogicalId() throws GenericComponentManagementException
	{
		try
		{
			return Long.parseLong(getInfoProperty("logicalId"));
		}
		catch(NumberFormatException e)
		{
			throw new GenericComponentManagementException("Get getLogicalId failed: " + e.getMessage(), e);
		}
	}
	
	public String getComponentVersion() throws GenericComponentManagementException
	{
		return getInfoProperty("componentVersion");
	}
	
	public String getProductVersion() throws GenericComponentManagementException
	{
		return getInfoProperty("productVersion");
	}
	
	public String getBuildNumber() throws GenericComponentManagementException
	{
		return getInfoProperty("buildNumber");
	}
	
	public String getBuildPlatform() throws GenericComponentManagementException
	{
		return getInfoProperty("buildPlatform");
	}
	
	public String getHostname() throws GenericComponentManagementException
	{
		return getInfoProperty("hostname");
	}
	
	public String getUsername() throws GenericComponentManagementException
	{
		return getInfoProperty("username");
	}
	
	public String getCurrentDirectory() throws GenericComponentManagementException
	{
		return getInfoProperty("currentDirectory");
	}
	
	public int getRemotePort() throws GenericComponentManagementException
	{
		try
		{
			// Parsed as int, so a port text above Integer.MAX_VALUE fails here, as non-numeric
			// text does.
			return Integer.parseInt(getInfoProperty("port"));
		}
		catch(NumberFormatException e)
		{
			throw new GenericComponentManagementException("Get port failed: " + e.getMessage(), e);
		}
	}
	
	public GenericComponentLogLevel getLogLevel() throws GenericComponentManagementException
	{
		try
		{
			RaldemexResponse response = this.connector.requestResponse("/logLevel");
			try 
			{
				String result = StaxReaderHelper.readProperty(response.getReader(), "logLevel");
				// Matches case-insensitively against each constant's getLogLevel text in
				// declaration order and returns the first hit. Text that matches nothing, or a
				// null result (equalsIgnoreCase(null) is false), yields LOGLEVEL_UNKNOWN instead
				// of an exception.
				for (GenericComponentLogLevel l : GenericComponentLogLevel.values())
				{
					if (l.getLogLevel().equalsIgnoreCase(result))
					{
						return l;
					}
				}
				return GenericComponentLogLevel.LOGLEVEL_UNKNOWN;
			}
			finally
			{
				response.close();
			}
		}
		catch(TransportException e)
		{
			throw new GenericComponentManagementException("Get logLevel failed: " + e.getMessage(), e);
		}
		catch(XMLStreamException e)
		{
			throw new GenericComponentManagementException("Get logLevel failed: " + e.getMessage(), e);
		}
		
	}
	public void setLogLevel(GenericComponentLogLevel logLevel) throws GenericComponentManagementException
	{
		try
		{
			// The body is a "raldemex-request" document holding one logLevel property. It is sent
			// by PUT, and the reply is only closed, not checked.
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "logLevel", logLevel.getLogLevel());
			this.connector.requestResponse("/logLevel", HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT).close();
		}
		catch(TransportException e)
		{
			throw new GenericComponentManagementException("Set logLevel failed: " + e.getMessage(), e);
		}
		catch(XMLStreamException e)
		{
			throw new GenericComponentManagementException("Set logLevel failed: " + e.getMessage(), e);
		}
	}
	
	
	public void shutdown(String why) throws GenericComponentManagementException
	{
		try
		{
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "reason", why);
			// One-way: no reply is awaited, so returning normally does not confirm that the
			// component has shut down.
			this.connector.sendOnewayRequest("/shutdown", HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
		}
		catch(TransportException e)
		{
			throw new GenericComponentManagementException("Shutdown failed: " + e.getMessage(), e);
		}
		catch(XMLStreamException e)
		{
			throw new GenericComponentManagementException("Shutdown failed: " + e.getMessage(), e);
		}
	}

	public boolean disconnectReceiverByPhysicalId(long id, String why) throws GenericComponentManagementException
	{
		try
		{
			// The id is placed in the path, e.g. id 42 gives "/connections/42/receiver/", and it
			// is also repeated in the body as physicalId.
			String requestURI
			= "/connections/"
			+ String.valueOf(id) + "/receiver/";

			Properties props = new Properties();
			props.setProperty("physicalId", String.valueOf(id));
			props.setProperty("reason", why);
			byte[] requestContent = StaxWriterHelper.writeMapDocument("raldemex-request", props);
			
			RaldemexResponse response = this.connector.requestResponse(requestURI, HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
			try
			{
				String result = StaxReaderHelper.readProperty(response.getReader(), "success");
				// Only the exact lowercase text "true" counts as success; "TRUE" or any other
				// value returns false.
				return result.equals("true");
			}
			finally
			{
				response.close();
			}
		}
		catch(Exception e)
		{
			// Catches every Exception, not just transport or XML errors, so runtime errors while
			// building the request or reading the reply are also wrapped here.
			throw new GenericComponentManagementException("disconnectReceiver failed: " + e.getMessage(), e);
		}
	}
	
	public boolean disconnectSenderByPhysicalId(long id, String why) throws GenericComponentManagementException
	{
		try
		{
			String requestURI
			= "/connections/"
			+ String.valueOf(id) + "/sender/";

			Properties props = new Properties();
			// Unlike the receiver variant, the body carries only the reason; the id travels in the
			// path alone.
			props.setProperty("reason", why);
			byte[] requestContent = StaxWriterHelper.writeMapDocument("raldemex-request", props);
			RaldemexResponse response = this.connector.requestResponse(requestURI, HTTPClientConnector.Method.PUT, requestContent, HTTPClientConnector.TIMEOUT_DEFAULT);
			try
			{
				String result = StaxReaderHelper.readProperty(response.getReader(), "success");
				return result.equals("true");
			}
			finally
			{
				response.close();
			}
		}
		catch(Exception e)
		{
			throw new GenericComponentManagementException("disconnectSender failed: " + e.getMessage(), e);
		}
	}
	
	public String doRequest(String request) throws GenericComponentManagementException
	{
		try
		{
			byte[] requestContent = StaxWriterHelper.writeProperty("raldemex-request", "request", request);
			// Passes 0 as the timeout instead of TIMEOUT_DEFAULT, which the other PUT calls use;
			// what 0 means is up to the connector.
			RaldemexResponse response = this.connector.requestResponse("/request", HTTPClientConnector.Method.PUT, requestContent, 0);
			try 
			{
				return StaxReaderHelper.readProperty(response.getReader(), "response");
			}
			finally
			{
				response.close();
			}
		}
		catch(TransportException e)
		{
			throw new GenericComponentManagementException("Request failed: " + e.getMessage(), e);
		}
		catch(XMLStreamException e)
		{
			throw new GenericComponentManagementException("Request failed: " + e.getMessage(), e);
		}
	}
	
	public GenericComponentInfo getInfo(String category) throws GenericComponentManagementException
	{
		// A null category asks for the category list: getInfo(null) requests "/info/categories",
		// and the result is named "categories".
		if (category == null)
		{
			category = "categories";
		}
		
		try
		{
			
			// The category is appended to the path as given, without encoding.
			RaldemexResponse response = this.connector.requestResponse("/info/" + category, HTTPClientConnector.Method.GET);
			try 
			{
				StaxList list = StaxReaderHelper.parseList(response.getReader());
				return new GenericComponentInfoImpl(category, list);
			}
			finally
			{
				response.close();
			}
		}
		catch (TransportException e)
		{
			throw new GenericComponentManagementException("Get " + category + " info failed: " + e.getMessage(), e);
		}
		catch (XMLStreamException e)
		{
			throw new GenericComponentManagementException("Get " + category + " info failed: " + e.getMessage(), e);
		}
	}
	
	public GenericComponentConnectionSet getConnections() throws GenericComponentManagementException
	{
		try
		{
			RaldemexResponse response = this.connector.requestResponse("/connections");
			try 
			{
				// The reply is parsed into a map tree whose "senders" and "receivers" lists feed
				// GenericComponentConnectionSetImpl.
				StaxMap map = StaxReaderHelper.parseMap(response.getReader());
				return new GenericComponentConnectionSetImpl(map);
			}
			finally
			{
				response.close();
			}
		}
		catch(TransportException e)
		{
			throw new GenericComponentManagementException("getConnections() failed: " + e.getMessage(), e);
		}
		catch(XMLStreamException e)
		{
			throw new GenericComponentManagementException("getConnections() failed: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Holds one name/value pair copied from a StaxProperty when it is built. toString renders it
	 * as an indented quoted line, e.g. `    "pid"="123"` followed by a newline.
	 */
	private static class GenericComponentInfoTupleImpl implements GenericComponentInfoTuple
	{
		GenericComponentInfoTupleImpl(StaxProperty prop)
		{
			this.name  = prop.getName();
			this.value = prop.getValue();
		}
		String name, value;
		public String getName() { return name; }
		public String getValue(){ return value;}
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("    \"");
			sb.append(this.name);
			sb.append("\"=\"");
			sb.append(this.value);
			sb.append("\"\n");
			return sb.toString();
		}
	}
	
	private static class GenericComponentInfoImpl implements GenericComponentInfo
	{
		String name;
		GenericComponentInfoTuple[] data;
		/**
		 * The array is sized to the list, and each element is read as a property by index.
		 * toString prints a "Category" header followed by one tuple line per entry.
		 */
		GenericComponentInfoImpl(String name, StaxList data) throws XMLStreamException
		{
			this.name = name;
			this.data = new GenericComponentInfoTuple[data.size()];
			for (int i = 0; i < this.data.length; i++)
			{
				this.data[i] = new GenericComponentInfoTupleImpl(data.getProperty(i));
			}
		}
		public String getName() { return name; }
		public GenericComponentInfoTuple[] getData(){ return data;}
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Category \"");
			sb.append(this.name);
			sb.append("\"\n");
			for (int i = 0; i < data.length; i++)
			{
				sb.append(data[i].toString());
			}
			return sb.toString();
		}
	}
	
	private static class GenericComponentSenderImpl implements GenericComponentSender
	{
		private String name;
		private String remoteHost;
		private int remotePort;
		private long physicalId;
		private long logicalId;
		
		/**
		 * remotePort uses Integer.parseInt, whose NumberFormatException is unchecked and so passes
		 * through getConnections unwrapped. The ids go through BigInteger.longValue, which keeps
		 * the low 64 bits, so 18446744073709551615 becomes -1 rather than failing.
		 */
		GenericComponentSenderImpl(StaxMap map) throws XMLStreamException
		{
			this.name = map.getName();
			this.remoteHost = map.getPropValue("remoteHost");
			this.remotePort = Integer.parseInt(map.getPropValue("remotePort"));
			this.physicalId = new BigInteger(map.getPropValue("physicalId")).longValue();
			this.logicalId = new BigInteger(map.getPropValue("logicalId")).longValue();
		}

		public String getName()
		{
			return name;
		}

		public String getRemoteHost()
		{
			return remoteHost;
		}

		public int getRemotePort()
		{
			return remotePort;
		}

		public long getPhysicalId()
		{
			return physicalId;
		}

		public long getLogicalId()
		{
			return logicalId;
		}
	}
	
	private static class GenericComponentReceiverImpl implements GenericComponentReceiver
	{
		private String name;
		private String remoteHost;
		private int remotePort;
		private long physicalId;
		private long logicalId;
		private boolean slow;
		private boolean m_disconnectIfSlow;
		private ArrayList<String> channels;
		
		/**
		 * Parses the same fields as a sender, plus two flags and a channel list. A flag is true
		 * only for the exact text "true", so any other text reads as false. The channels come from
		 * the nested "channels" list, one property value per entry.
		 */
		GenericComponentReceiverImpl(StaxMap map) throws XMLStreamException
		{
			this.name = map.getName();
			this.remoteHost = map.getPropValue("remoteHost");
			this.remotePort = Integer.parseInt(map.getPropValue("remotePort"));
			this.physicalId = new BigInteger(map.getPropValue("physicalId")).longValue();
			this.logicalId = new BigInteger(map.getPropValue("logicalId")).longValue();
			this.slow = "true".equals(map.getPropValue("slow"));
			this.m_disconnectIfSlow = "true".equals(map.getPropValue("disconnectIfSlow"));
			StaxList list = map.getList("channels");
			this.channels = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++)
			{
				this.channels.add(list.getProperty(i).getValue());
			}
		}

		public String getName()
		{
			return name;
		}

		public String getRemoteHost()
		{
			return remoteHost;
		}

		public int getRemotePort()
		{
			return remotePort;
		}

		public long getPhysicalId()
		{
			return physicalId;
		}

		public long getLogicalId()
		{
			return logicalId;
		}

		public boolean isSlow()
		{
			return slow;
		}
		
		public boolean disconnectIfSlow()
		{
			return m_disconnectIfSlow;
		}

		public List<String> getChannels()
		{
			// Returns the internal list itself, so changes a caller makes show up in this object.
			return channels;
		}
	}
	private static class GenericComponentConnectionSetImpl implements GenericComponentConnectionSet
	{
		private ArrayList<GenericComponentSender> senders = new ArrayList<GenericComponentSender>();
		private ArrayList<GenericComponentReceiver> receivers= new ArrayList<GenericComponentReceiver>(); 
		
		/**
		 * Reads the "senders" list first, then "receivers", and expects every element of each list
		 * to be a map. A failure on any element aborts the whole set.
		 */
		GenericComponentConnectionSetImpl(StaxMap map) throws XMLStreamException
		{
			StaxList list = map.getList("senders");
			
			for (int i = 0; i < list.size(); i++)
			{
				this.senders.add(new GenericComponentSenderImpl(list.getMap(i)));
			}
			
			list = map.getList("receivers");
			
			for (int i = 0; i < list.size(); i++)
			{
				this.receivers.add(new GenericComponentReceiverImpl(list.getMap(i)));
			}
		}

		public List<GenericComponentSender> getSenders()
		{
			return senders;
		}

		public List<GenericComponentReceiver> getReceivers()
		{
			return receivers;
		}
	}
}
