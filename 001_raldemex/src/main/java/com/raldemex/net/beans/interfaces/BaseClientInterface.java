package com.raldemex.net.beans.interfaces;

import com.raldemex.net.ConnectionConstants;
import com.raldemex.util.CompoundException;

import java.applet.Applet;
import java.beans.PropertyChangeListener;

/**
 * This interface describes any Raldemex client that is not specific to the nature of its communication
 * protocol.
 */
public interface BaseClientInterface
{
	/**
	 * Interface fields are implicitly public static final, and these String literals are
	 * compile-time constants that get copied into classes that use them, so changing one requires
	 * recompiling those classes.
	 */
	String VERSION = "releases/4.3.3_HF@169323";
    String PRODUCTNAME = "Raldemex";
    String COPYRIGHT = "Copyright(c) 2002-2011 Example Vendor Ltd (EVL). All rights reserved. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with EVL.";
		
	/** the default value of the host property */
	String DEFAULT_HOST = "localhost";

	/** the default value of the port property */
	int DEFAULT_PORT = ConnectionConstants.DEFAULT_PORT;

	/** the default value of the processName property */
	String DEFAULT_PROCESS_NAME = "Java Client";

	/** the default value of the connectionPollingInterval property */
	int DEFAULT_CONNECTION_POLLING_INTERVAL = new Integer(500);


	/**
	 * Each value is the bean property name of the matching getter/setter pair (for example,
	 * getConnectionPollingInterval gives "connectionPollingInterval"). It is the string to pass as
	 * propertyName to the keyed add/removePropertyChangeListener methods.
	 */
	String PROPERTY_HOST = "host";
	String PROPERTY_PORT = "port";
	String PROPERTY_PROCESS_NAME = "processName";
	String PROPERTY_BEAN_CONNECTED = "beanConnected";
	String PROPERTY_CONNECTION_POLLING_INTERVAL = "connectionPollingInterval";
	String PROPERTY_VERBOSE = "verbose";
	
	/**
	* disconnects from the server/broker.
	*   
	* @throws com.raldemex.util.CompoundException
	*/
	void disconnect() throws CompoundException;
	
	/**
	* Connects to the host, or restarts an attempt if there are problems.
	*/
	void connectNow() throws CompoundException;
	
	/**
	 * returns the host being connected to
	 * 
	 * @return java.lang.String
	 */
	String getHost();

	/**
	* sets the host being connected to
	* 
	* @param host
	* @throws com.raldemex.util.CompoundException
	*/
	void setHost(String host) throws CompoundException;
	
	/**
	 * returns the port being used for connection
	 * 
	 * @return int
	 */
	int getPort();

	/**
	* sets the port being used for connection
	* 
	* @param port
	* @throws com.raldemex.util.CompoundException
	*/
	void setPort(int port) throws CompoundException;
	
	/**
	 * returns the processName of the client.
	 * 
	 * @return java.lang.String
	 */
	String getProcessName();

	/**
	* sets the name used as the Java client's process name
	* 
	* @param processName
	* @throws com.raldemex.util.CompoundException
	*/
	void setProcessName(String processName) throws CompoundException;
	
	/**
	 * returns true if the bean is currently connected and false otherwise.
	 * 
	 * @return boolean
	 */
	boolean isBeanConnected();
	
	/**
	 * returns the BeanConnected property
	 * 
	 * @return boolean
	 */
	boolean getBeanConnected();

	/**
	* associates an 'applet' object with this bean
	* 
	* @param applet the 'applet' object associated with this bean
	*/
	void setApplet(Applet applet);

	/**
	 * returns the 'applet' object associated with this bean
	 * 
	 * @return Applet
	 */
	Applet getApplet();

    /**
     * the time in milliseconds between successive attempts to connect to the server/broker
     * (default is 500 ms)
     * 
     * @param millis
     */
    void setConnectionPollingInterval(int millis);	
	
    /**
     * returns the time in milliseconds between successive attempts to connect to the server/broker
     */
    int getConnectionPollingInterval();
	
	/**
	 * @param listener the listener to remove
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param propertyName the property the listener was registered for
	 * @param listener the listener to remove
	 */
	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * @param listener the listener to add
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param propertyName the property to listen to
	 * @param listener the listener to add
	 */
	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
