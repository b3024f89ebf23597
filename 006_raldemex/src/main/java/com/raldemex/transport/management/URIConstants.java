/*
 * Holds the fixed path strings of the management interface as public constants: general
 * operations, connection paths with their prefix and suffix pieces, and paths grouped under the
 * correlator, agent and IAF roots.
 */
package com.raldemex.transport.management;

/**
 * Constants which represent the values used in the URIs that make up the Raldemex management interface.
 */
public final class URIConstants {

    // General operations -----------------------------------------------------

    public static final String PING = "/ping";
    public static final String DEEP_PING = "/deepPing";
    public static final String INFO = "/info";
    public static final String SHUTDOWN = "/shutdown";
    public static final String LOG_LEVEL = "/logLevel";
    public static final String REQUEST = "/request";

    // Transport related operations -------------------------------------------

    public static final String CONNECTIONS = "/connections";
    /**
     * Built from CONNECTIONS, so changing that value also moves this prefix; it evaluates to
     * "/connections/".
     */
    public static final String CONNECTIONS_PREFIX = CONNECTIONS + "/";
    /**
     * Both suffixes start and end with a slash, so text joined to either side needs no separator
     * of its own.
     */
    public static final String DISCONNECT_SENDER_SUFFIX = "/sender/";
    public static final String DISCONNECT_RECEIVER_SUFFIX = "/receiver/";

    // Correlator specific operations -----------------------------------------

    public static final String CORRELATOR_PING = "/correlator/ping";
    /**
     * The path ends in killMonitor, not killName, so match requests on the value rather than the
     * constant's name.
     */
    public static final String CORRELATOR_KILL_NAME = "/correlator/killMonitor";
    public static final String CORRELATOR_STATUS = "/correlator/status";
    public static final String CORRELATOR_INFO = "/correlator/info";

    // Agent specific operations ----------------------------------------------

    public static final String AGENT_COMPONENT = "/agent/component";
    public static final String AGENT_LICENCE = "/agent/licence";
    public static final String AGENT_PING = "/agent/ping";
    public static final String AGENT_LICENCE_STATUS = "/agent/licenceStatus";

    // IAF specific operations ------------------------------------------------

    public static final String IAF_PING = "/iaf/ping";
    /**
     * All six IAF paths sit under the /iaf root.
     */
    public static final String IAF_STATUS = "/iaf/status";
    public static final String IAF_RELOAD = "/iaf/reload";
    public static final String IAF_SHUTDOWN = "/iaf/shutdown";
    public static final String IAF_SUSPEND = "/iaf/suspend";
    public static final String IAF_RESUME = "/iaf/resume";

}
