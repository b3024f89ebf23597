package com.raldemex.net.beans.interfaces;

import com.raldemex.net.interfaces.GenericComponentManagement;
import com.raldemex.net.interfaces.GenericComponentManagementException;

/**
 * Interface to generic management of components.
 * This defines the operations available.
 */
public interface GenericComponentManagementOperationsInterface extends PingClientInterface
{

	/**
	 * Return whether GenericComponentManagement is available.
	 * @return boolean
	 */
	public boolean isGenericComponentManagementAvailable();

	/**
	 * Ping this component.
	 * @return boolean
	 * @throws GenericComponentManagementException
	 */
	public abstract boolean deepPing() throws GenericComponentManagementException;

	/**
	 * Get the component's process id.
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public abstract long getPID() throws GenericComponentManagementException;


	/**
	 * Shutdown this component.
	 * @param delay
	 * @throws GenericComponentManagementException
	 */
	public abstract void shutdown(String delay) throws GenericComponentManagementException;

	/**
	 * Get the component's name.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getName() throws GenericComponentManagementException;

	/**
	 * Get the component's type.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getType() throws GenericComponentManagementException;

	/**
	 * Get the component's physical id.
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public abstract long getPhysicalId() throws GenericComponentManagementException;

	/**
	 * Get the component's logical id.
	 * @return long
	 * @throws GenericComponentManagementException
	 */
	public abstract long getLogicalId() throws GenericComponentManagementException;


	/**
	 * Get the component's log-level.
	 * @return GenericComponentLogLevel
	 * @throws GenericComponentManagementException
	 */
	public abstract GenericComponentManagement.GenericComponentLogLevel getLogLevel() throws GenericComponentManagementException;


	/**
	 * Sets the component's log-level.
	 * @param logLevel one of the GenericComponentLogLevel constants.
	 * @throws GenericComponentManagementException
	 */
	public abstract void setLogLevel(GenericComponentManagement.GenericComponentLogLevel logLevel) throws GenericComponentManagementException;

	/**
	 * Get the component's version.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getComponentVersion() throws GenericComponentManagementException;

	/**
	 * Get the component's product  version.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getProductVersion() throws GenericComponentManagementException;

	/**
	 * Get the component's build number.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getBuildNumber() throws GenericComponentManagementException;

	/**
	 * Get the component's build platform.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getBuildPlatform() throws GenericComponentManagementException;

	/**
	 * Get the component's hostname.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getHostname() throws GenericComponentManagementException;

	/**
	 * Get the component's username.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getUsername() throws GenericComponentManagementException;

	/**
	 * Get the component's current directory.
	 * @return String
	 * @throws GenericComponentManagementException
	 */
	public abstract String getCurrentDirectory() throws GenericComponentManagementException;

	/**
	 * Get the port this component uses to listen for requests.
	 * @return int
	 * @throws GenericComponentManagementException
	 */
	public abstract int getRemotePort() throws GenericComponentManagementException;

	/**
	 * Executes a general text request on the component.
	 * 
	 * @param request text request
	 * @return the response to the request.
	 * @throws GenericComponentManagementException
	 */
	public abstract String doRequest(String request) throws GenericComponentManagementException;

	/**
	 * Get information on a given item or group.
	 * @param infoNameOrGroup
	 * @return GenericComponentInfo the named info.
	 * @throws GenericComponentManagementException
	 */
	public abstract GenericComponentManagement.GenericComponentInfo getInfo(String infoNameOrGroup) throws GenericComponentManagementException;


}
