package com.raldemex.net.beans.interfaces;

/**
 * Defines the base interface for a ping management client,
 * combining the ping operations with the base client properties.
 */
public interface PingClientInterface extends PingOperationsInterface, BaseClientInterface 
{

}
