package com.raldemex.net.beans.interfaces;

import com.raldemex.net.ConnectionConstants;

/**
 * All beans that use client connections implement this class.
 * It provides standard bean methods like dispose() and the 
 * versions; it defines getters and setters for common properties
 * used by all clients (host, port, beanConnected and 
 * processName).
 */
public interface BaseClientInterface
{
	/** Detail some version information for the bean. */
	public final static String VERSION = "5.0.0.0";

	/** Variable containing the name of the Product.  */
	public final static String PRODUCTNAME = "Raldemex";

	/** Variable containing the copyright notice.  */
	public final static String COPYRIGHT = 
		"Copyright(c) 2002-2012 Example Vendor Ltd and/or its subsidiaries and \n" +
		"affiliates. All rights reserved. \n" +
		"Use, reproduction, transfer, publication or disclosure is prohibited except as \n" +
		"specifically provided for in your License Agreement with Example Vendor \n" +
		"Ltd and/or its subsidiaries and affiliates.";

	/** The default host used for an internal subset of clients. */
	public final static String DEFAULT_HOST = "localhost";

	/** The default port used for an internal subset of clients. */
	public final static int DEFAULT_PORT = ConnectionConstants.DEFAULT_PORT;
	
	/** The default process name of a <code>Java Client</code>. */
	public final static String DEFAULT_PROCESS_NAME = "Java Client";

	/** The default time between connection attempts when the bean tries to connect to a server. */
	public final static int DEFAULT_CONNECTION_POLLING_INTERVAL = 500;

	//
	// ---- E V E N T   C O N S T A N T S --------
	//

	/** Name of the host property. */
	public final static String PROPERTY_HOST = "host";

	/** Name of the port property. */
	public final static String PROPERTY_PORT = "port";

	/** Name of the processName property. */
	public final static String PROPERTY_PROCESS_NAME = "processName";

	/** Name of the beanConnected property. */
	public final static String PROPERTY_BEAN_CONNECTED = "beanConnected";

	/** Name of the connectionPollingInterval property. */
	public final static String PROPERTY_CONNECTION_POLLING_INTERVAL = "connectionPollingInterval";

	/**
	 * Name of the verbose property.  When the verbose property changes, a 
	 * propertychange event of this name will be fired.
	 */
	public final static String PROPERTY_VERBOSE = "verbose";

	/**
	 * Connect the bean to the server.
	 * @exception com.raldemex.util.CompoundException Thrown on all errors which occur while connecting.
	 */
	public void connectNow() throws com.raldemex.util.CompoundException;

	/**
	 * Disconnect the bean from the server
	 * @exception com.raldemex.util.CompoundException Thrown on all disconnection errors which occur.
	 */
	public void disconnect() throws com.raldemex.util.CompoundException;

	/** 
	 * Dispose this bean.
	 * When a bean is no longer required, a call to dispose will
	 * tell it to free any system resources it is using.
	 */
	public void dispose();

	/**
	 * Returns the hostname that is connected to.
	 * @return String the host connected to
	 */
	public String getHost();
	
	/**
	 * Sets the host to connect to.
	 * @param host String
	 * @exception com.raldemex.util.CompoundException Thrown on all errors that occur.
	 */
	public void setHost(String host) throws com.raldemex.util.CompoundException;
	
	/**
	 * Returns the port that is being connected to. 
	 * @return int
	 */
	public int getPort();

	/**
	 * Sets the port to connect to.
	 * @param port int
	 * @exception com.raldemex.util.CompoundException Thrown on all errors that occur.
	 */
	public void setPort(int port) throws com.raldemex.util.CompoundException;
	
	/**
	 * Returns the processName to use.
	 * @return String
	 */
	public String getProcessName();
	
	/**
	 * Sets the processName.
	 * @param processName String
	 * @exception com.raldemex.util.CompoundException Thrown on all errors that occur.
	 */
	public void setProcessName(String processName) throws com.raldemex.util.CompoundException;
	
	/**
	 * Returns true when the bean is connected to the server. It is false
	 * otherwise.
	 * @return boolean
	 */
	public boolean isBeanConnected();

	/**
	 * Returns true when the bean is connected to the server. It is false
	 * otherwise.
	 * @return boolean
	 */
	public boolean getBeanConnected();
	
	/**
	 * Returns the current pollingInterval between connection attempts when 
	 * trying to make a connection to a server.
	 * @return int
	 */
	public int getConnectionPollingInterval();
	
	/** 
	 * Set the pollingInterval for trying to make a connection to the server.
	 * @param pollingInterval The interval between connection attempts.
	 */
	public void setConnectionPollingInterval(int pollingInterval);

	// ------------- L I S T E N E R S --------------

	/** 
	 * Remove a property change listener from the bean.
	 * @param pcl java.beans.PropertyChangeListener
	 */
	public void removePropertyChangeListener(java.beans.PropertyChangeListener pcl);

	/** 
	 * Remove a property change listener for a specific property from the bean.
	 * @param propertyName String the name of the property it was attached to
	 * @param pcl java.beans.PropertyChangeListener
	 */
	public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener pcl);

	/**
	 * Add a property change listener. If more that one of the same 
	 * instance is added, each call will result in that listener 
	 * being called back in turn.
	 * @param pcl java.beans.PropertyChangeListener
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl);

	/** 
	 * Add a property change listener for a specific property. If more that one of the same 
	 * instance is added, each call will result in that listener 
	 * being called back in turn.
	 * @param propertyName String the name of the property to attach
	 * @param pcl java.beans.PropertyChangeListener
	 */
	public void addPropertyChangeListener(String propertyName, java.beans.PropertyChangeListener pcl);

}
