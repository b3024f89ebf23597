package com.raldemex.transport.management;

/** 
 * Helper class containing constants for the various URIs available in Raldemex
 */

public final class URIConstants {
    
	/**
	 * Each path is joined onto host and port unchanged, so it must start with "/". The prefix and
	 * suffixes are concatenated around an entry identifier, e.g. CONNECTIONS_PREFIX + "x" +
	 * DISCONNECT_SENDER_SUFFIX gives "/connections/x/sender/". These are compile-time constants,
	 * so Java inlines them into callers; changing a value requires recompiling every class that
	 * uses it, or they keep sending the old path.
	 */
	public static final String /** The "ping" URI used to check if a server is running */
	PING = "/ping",

	/** The "deepPing" URI used to check if a server is running */
	DEEP_PING = "/deepPing",

	/** The "info" URI used to query server information.  */
	INFO = "/info", 
	
	/** The "shutdown" URI that causes the server to shut down. */
	SHUTDOWN = "/shutdown",

	/** The "logLevel" URI, used to change or retrieve the log level */
	LOG_LEVEL = "/logLevel",
	
	/** The "request" URI  */
	REQUEST = "/request",

	/** The "connections" URI that enumerates both sender and receiver connections */
	CONNECTIONS = "/connections",

	/** Prefix for URIs on individual entries of the "connections" URI */
	CONNECTIONS_PREFIX = "/connections/",

	/** Suffix for DELETE requests on the "connections" URI for disconnecting senders */
	DISCONNECT_SENDER_SUFFIX = "/sender/",

	/** Suffix for DELETE requests on the "connections" URI for disconnecting receivers */
	DISCONNECT_RECEIVER_SUFFIX = "/receiver/",

    /** The "ping" URI for query the engine_monitor component within the correlator */
    CORRELATOR_PING = "/correlator/ping",
    
	/** The "kill" URI for killing a specific (named) monitor within the correlator */
	CORRELATOR_KILL_NAME = "/correlator/killMonitor",

    /** The "status" URI for query the engine_monitor component within the correlator */
    CORRELATOR_STATUS = "/correlator/status",
    
    /** The "info" URI for query the contents of the engine_monitor component within the correlator */
    CORRELATOR_INFO = "/correlator/info",
    
    /** Deserialization URI */
    CORRELATOR_DESERIALIZE = "/correlator/deserialize",
    
    /** Serialization URI */
    CORRELATOR_SERIALIZE = "/correlator/serialize",
    
    /** The "component" URI for query the engine_deploy component within the correlator */
    AGENT_COMPONENT = "/agent/component",
    
    /** The "licence" URI for query the engine_license component within the correlator */
    AGENT_LICENCE = "/agent/licence",
    
    /** The "ping" URI for query the engine_connect component */
    AGENT_PING = "/agent/ping",
    
    /** The "licence status" URI for query the engine_connect component */
    AGENT_LICENCE_STATUS = "/agent/licenceStatus",
    
    /** The "ping" URI for query the engine_send component */
    SENDERMERGER_PING = "/sendermerger/ping",
    
    /** The "receivers" URI for query the engine_send component */
    SENDERMERGER_RECEIVERS = "/sendermerger/receivers",
    
    /** The "senders" URI for query the engine_send component */
    SENDERMERGER_SENDERS = "/sendermerger/senders",
    
    /** The "status" URI for query the engine_send component */
    SENDERMERGER_STATUS = "/sendermerger/status",
    
    /** The "senderDump" URI for query the engine_send component */
    SENDERMERGER_SENDERDUMP = "/sendermerger/senderDump",
    
    /** The "mergerDump" URI for query the engine_send component */
    SENDERMERGER_MERGERDUMP = "/sendermerger/mergerDump",
    
    /** The "ping" URI for query the raldemex_iaf component */
    IAF_PING ="/iaf/ping",
    
    /** The "status" URI for query the raldemex_iaf component */
    IAF_STATUS ="/iaf/status",
    
    /** The "reload" URI for query the raldemex_iaf component */
    IAF_RELOAD ="/iaf/reload",
    
    /** The "shutdown" URI for query the raldemex_iaf component */
    IAF_SHUTDOWN ="/iaf/shutdown",
    
    /** The "suspend" URI for query the raldemex_iaf component */
    IAF_SUSPEND ="/iaf/suspend",
    
    /** The "resume" URI for query the raldemex_iaf component */
    IAF_RESUME ="/iaf/resume";

}
