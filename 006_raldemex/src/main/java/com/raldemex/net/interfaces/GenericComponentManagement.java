package com.raldemex.net.interfaces;

import java.util.List;

/** 
 * This defines a common way for components to access and control its management port.
 */
public
interface GenericComponentManagement
{
	/**
	 * Declaration order sets each constant's ordinal, and that order must match
	 * GenericComponentLogLevelNames. For example, LOGLEVEL_WARN has ordinal 5 and
	 * GenericComponentLogLevelNames[5] is "WARN". Adding, removing or reordering a constant means
	 * updating that array to match.
	 */
	public static enum GenericComponentLogLevel
	{
		/**
		 * LOGLEVEL_UNKNOWN must stay first: it is ordinal 0, matching "UNKNOWN" at index 0 of
		 * GenericComponentLogLevelNames.
		 */
		LOGLEVEL_UNKNOWN("UNKNOWN"),
		LOGLEVEL_OFF("OFF"), 
		LOGLEVEL_CRIT("CRIT"), 
		LOGLEVEL_FATAL("FATAL"), 
		LOGLEVEL_ERROR("ERROR"), 
		LOGLEVEL_WARN("WARN"), 
		LOGLEVEL_INFO("INFO"), 
		LOGLEVEL_DEBUG("DEBUG"); 
		
		/**
		 * The upper-case text of the level, fixed when the constant is created. It is always the
		 * constant name without the "LOGLEVEL_" prefix.
		 */
		private final String logLevel;

		/**
		 * Enum constructors are only called by the constant declarations above, so each constant
		 * is bound to exactly one text value.
		 */
		private GenericComponentLogLevel(String logLevel)
		{
			this.logLevel = logLevel;
		}

		/**
		 * Returns the level's text, e.g. "DEBUG" for LOGLEVEL_DEBUG. This is the same string as
		 * GenericComponentLogLevelNames[ordinal()].
		 */
		public String getLogLevel()
		{
			return logLevel;
		}
	}
	
	/** 
	 * Names of log levels, in the same order as GenericComponentLogLevel.
	 */
	public static final String GenericComponentLogLevelNames[] = 
	{ 
		"UNKNOWN", "OFF", "CRIT", "FATAL", "ERROR", "WARN", "INFO", "DEBUG" 
	};

	/** 
	 * Ping this component.
	 * @return boolean
	 * @throws GenericComponentManagementException
	 */
	public boolean deepPing()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's process id. 
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public long getPID()
		throws GenericComponentManagementException;

	/** 
	 * Shutdown this component. 
	 * @param delay
	 * @throws GenericComponentManagementException
	 */
	public void shutdown(String delay)
		throws GenericComponentManagementException;

	/** 
	 * Disconnect given client channel.
	 * @param physicalId - the physicalId (not logicalId) of the channel to disconnect
	 * @param reason
	 * @throws GenericComponentManagementException
	 */
	public boolean disconnectReceiverByPhysicalId(long physicalId, String reason)
		throws GenericComponentManagementException;
	
	/** 
	 * Disconnect given server connection.
	 * @param physicalId - the physicalId (not logicalId) of the connection to disconnect
	 * @param reason
	 * @throws GenericComponentManagementException
	 */
	public boolean disconnectSenderByPhysicalId(long physicalId, String reason)
		throws GenericComponentManagementException;
	
	/** 
	 * Get the component's name. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getName()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's type. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getType()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's physical id. 
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public long getPhysicalId()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's logical id. 
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public long getLogicalId()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's log-level. 
	 * @return GenericComponentLogLevel
	 * @throws GenericComponentManagementException
	 */
	public GenericComponentLogLevel getLogLevel()
		throws GenericComponentManagementException;

	/** 
	 * Sets the component's log-level. 
	 * @param logLevel one of the GenericComponentLogLevel constants.
	 * @throws GenericComponentManagementException
	 */
	public void setLogLevel(GenericComponentLogLevel logLevel)
		throws GenericComponentManagementException;

	/** 
	 * Get the component's version. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getComponentVersion()
		throws GenericComponentManagementException;

	/** 
	 * Get the product's version. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getProductVersion()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's build number. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getBuildNumber()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's build platform. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getBuildPlatform()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's hostname. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getHostname()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's username. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getUsername()
		throws GenericComponentManagementException;

	/** 
	 * Get the component's current directory. 
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public String getCurrentDirectory()
		throws GenericComponentManagementException;

	/** 
	 * Get the port this component uses to listen for requests. 
	 * @return int
	 * @throws GenericComponentManagementException
	 */
	public int getRemotePort()
		throws GenericComponentManagementException;

	/** 
	 * Executes a general text request on the component.
	 * 
	 * @param request text request
	 * @return the response to the request.
	 * @throws GenericComponentManagementException
	 */
	public String doRequest(String request)
		throws GenericComponentManagementException;

	/**
	 * A single name/value pair carried by a GenericComponentInfo.
	 */
	public interface GenericComponentInfoTuple
	{
		/**
		 * Returns the name of this info object
		 * @return  Name
		 */
		String getName();
	
		/**
		 * Gets the string value of this info.
		 * @return string
		 */
		String getValue();
		
	}
	
	/**
	 * This is the data carried by a GenericComponentInfo request.
	 */
	public interface GenericComponentInfo
	{

		/**
		 * The name of this info.
		 * 
		 * @return   returns the name of this info
		 */
		String getName();
	
		/**
		 * Return the name/value pairs of this info.
		 * @return
		 */
		GenericComponentInfoTuple[] getData();
	
	}	

	/**
	 * This is the data sub-item returned by GenericComponentConnectionSet for each connection in the set.
	 */
	public interface GenericComponentConnection
	{

		/**
		 * The name reported for this connection.
		 */
		String getName();

		/**
		 * The host at the other end of this connection.
		 */
		String getRemoteHost();

		/**
		 * The port at the other end of this connection. The component-level getRemotePort above
		 * instead returns the component's own listening port.
		 */
		int getRemotePort();

		/**
		 * This is the id that disconnectReceiverByPhysicalId and disconnectSenderByPhysicalId
		 * expect. Passing the logical id to them instead addresses a different connection or none.
		 */
		long getPhysicalId();

		/**
		 * Not accepted by the disconnect methods, which take only the physical id.
		 */
		long getLogicalId();
	}


	/**
	 * A receiving connection returned in a GenericComponentConnectionSet.
	 */
	public interface GenericComponentReceiver extends GenericComponentManagement.GenericComponentConnection
	{
		/**
		 * Whether this receiver is slow.
		 * @return boolean
		 */
		public boolean isSlow();

		/**
		 * Disconnects this receiver if it is slow.
		 * @return boolean
		 */
		public boolean disconnectIfSlow();

		/**
		 * The names of the channels of this receiver.
		 * @return names of used channels (e.g. event types)
		 */
		public List<String> getChannels();

	}

	/**
	 * A sending connection returned in a GenericComponentConnectionSet.
	 */
	public interface GenericComponentSender extends GenericComponentManagement.GenericComponentConnection
	{
	}


	/**
	 * This is the data returned from a getConnections call: a snapshot of the
	 * current senders and receivers.
	 */
	public interface GenericComponentConnectionSet
	{

		/**
		 * Return all the receivers to this component.
		 * @return
		 */
		public List<GenericComponentReceiver> getReceivers();

		/**
		 * Return all the senders of this component.
		 * @return
		 */
		public List<GenericComponentSender> getSenders();
	}

	/**
	 * Retrieves the set of connections.
	 * This is a snapshot of the latest state
	 * @return GenericComponentConnectionSet
	 * @throws GenericComponentManagementException
	 */
	GenericComponentConnectionSet getConnections()
		throws GenericComponentManagementException;

	/**
	 * Get information on a given item or group.
	 * @param infoNameOrGroup
	 * @return GenericComponentInfo the named info.
	 * @throws GenericComponentManagementException
	 */
	public GenericComponentInfo getInfo(String infoNameOrGroup) throws GenericComponentManagementException;
	
	/**
	 * Unlike deepPing, nothing is returned. A failed ping is reported only by throwing
	 * GenericComponentManagementException.
	 */
	public void ping() throws GenericComponentManagementException;
}
