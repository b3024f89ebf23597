package com.raldemex.net.beans;

import com.raldemex.net.beans.interfaces.PingClientInterface;
import com.raldemex.net.interfaces.GenericComponentManagement;
import com.raldemex.net.interfaces.GenericComponentManagementException;
import com.raldemex.net.interfaces.GenericComponentManagementFactory;
import com.raldemex.util.CompoundException;
import com.raldemex.util.JVMUtil;
import com.raldemex.util.Logger;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The AbstractGenericComponentManagementBean implements the PingClientInterface interface
 * in a generic way, and provides much of the functionality that is common to
 * all the application specific sub-classes of this class.
 * <P>
 * <CENTER><I>Please Note:</I></CENTER>
 * <UL>
 *    <LI>Bean operations are synchronized on the bean, so that
 *        connecting, disconnecting and setting properties are
 *        performed one at a time.
 *    <LI>The bean uses JVMUtil and the reflection API to register
 *        and remove shutdown hooks.
 *    <LI>If the shutdownHookThread is never started, then java.lang.Thread
 *        may retain a reference to it. For this reason, removing the shutdown
 *        hook starts the thread in a short-circuited mode that does nothing.
 * </UL>
 */
public abstract class AbstractGenericComponentManagementBean implements PingClientInterface {

    ///// static variables and methods for the class:

    /**
     * Logger for this class.
     */
    protected static final Logger logger = Logger.getLogger(AbstractGenericComponentManagementBean.class);

    /**
     * The default port that bean's attempt to connect to.
     */
    public final static int DEFAULT_PORT = GenericComponentManagementFactory.DEFAULT_PORT;

    /**
     * Static default for the host property
     */
    protected static String s_host = "localhost";

    /**
     * Static default for the port property
     */
    protected static int s_port = DEFAULT_PORT;

    /**
     * Static default for the processName property
     */
    protected static String s_processName = "Java Client";

    /**
     * Private constant to hold the default verbose flag.
     */
    private static final boolean DEFAULT_VERBOSE = false;

    /**
     * Static default for verbose property
     */
    protected static boolean s_verbose = DEFAULT_VERBOSE;

    ///// public instance variables:

    /**
     * Magic string that stands for standard input.
     */
    protected static final String STDIN = "-";

    ///// protected instance variables:

    /**
     * The hostname of the server to send the ping request to. This property
     * should be specified as a host name or an IP address.
     */
    protected volatile String host = "localhost";

    /**
     * The port that the server is listening on.
     */
    protected volatile int port = DEFAULT_PORT;

    /**
     * The name that identifies the ping client to the server.
     */
    protected volatile String processName = "Java Client";

    /**
     * The GenericComponentManagement interface we use to send messages to the
     * server...
     * 
     */
    private volatile GenericComponentManagement management = null;

    /**
     * True if the bean is connected to the server. i.e. ping returns
     * successfully...
     */
    private volatile boolean beanConnected = false;

    /**
     * Object used to register for and send out property change events.
     */
    protected final transient PropertyChangeSupport propertyChangeListeners = new PropertyChangeSupport(this);

    /**
     * Thread that is added as a shutdown hook. This thread gets run when
     * the vm shuts down.
     */
    protected transient ShutdownHookThread shutdownHookThread = null;

    /**
     * Thread that loops polling the agent. The beanConnected status is
     * based upon how the ping method behaves.
     */
    private transient ConnectionPollingThread connectionPollingThread = null;

    /**
     * The time interval between polls of the server -- in milliseconds.
     */
    private volatile int connectionPollingInterval = DEFAULT_CONNECTION_POLLING_INTERVAL;

    /**
     * True if the bean is in verbose output mode, false otherwise
     */
    protected volatile boolean verbose = DEFAULT_VERBOSE;

    /**
     * True if the vm is shutting down, false otherwise.
     */
    private volatile boolean shuttingDown = false;

    ///// public constructors:

    /**
     * Default constructor for JavaBean - initialises properties to their
     * default values.
     */
    public AbstractGenericComponentManagementBean() {
        // Field initializers already hold these values; the constructor sets them again.
        logger.debug("AbstractGenericComponentManagementBean.<init>() - Initialising properties to defaults.");

        // default values for properties:
        host = "localhost";
        port = DEFAULT_PORT;
        processName = "Java Client";
        verbose = false;
        beanConnected = false;
    }

    /**
     * Construct an instance of an AbstractGenericComponentManagementBean with the
     * specified host-name, port and process-name.
     * 
     * @param socket_hostname
     *            The hostname of the server to send the ping request to.
     * @param socket_port
     *            The port that the server is listening on.
     * @param processName
     *            The name that identifies the ping client to the server.
     * @throws GenericComponentManagementException
     *             Thrown if the connection attempt fails.
     */
    public AbstractGenericComponentManagementBean(String socket_hostname, int socket_port, String processName)
            throws GenericComponentManagementException {
        // this() sets the defaults first; the parameters then overwrite host, port and
        // processName.
        this();
        logger
                .debug("AbstractGenericComponentManagementBean.AbstractGenericComponentManagementBean(String, int) - setting properties to those passed as params...");
        this.host = socket_hostname;
        this.port = socket_port;
        this.processName = processName;
        // Construction fails with the connect() exception if the server cannot be reached; in that
        // case the catch block in connect() has already removed the hook.
        logger.debug("AbstractGenericComponentManagementBean.AbstractGenericComponentManagementBean(String, int) - calling connect()...");

        // Attempt to connect using the properties set above.
        connect();
    }

    //// Protected methods for use by anything that extends the bean:

    /**
     * Method to return the GenericComponentManagement object - thus enabling
     * subclasses to implement aspects of the PingClientInterface, and leave
     * only the unique aspects (i.e. a wrapper for a particular interface) to be
     * implemented.
     * 
     * @return GenericComponentManagement - The GenericComponentManagement object that one can use
     *         to communicate to the server.
     * @throws GenericComponentManagementException
     *             Thrown if no connection is already available, and an attempt
     *             to create one fails.
     */
    protected GenericComponentManagement getManagement() throws GenericComponentManagementException {

        // Use something similar to the DCL idiom for accessing 'management'...
        // Should be safe for avoiding locking in the case that 'management'
        // is already initialized:
        GenericComponentManagement result = management;
        // Lock-free fast path; it relies on management being volatile, so a non-null value read
        // here was fully set by connect().
        if (result != null) {
            return result;
        }

        // Lock the bean so that another thread cannot kill the connection
        // whilst getting the interface, and cannot attempt to connect whilst
        // we are in the midst of trying to connect etc.
        synchronized (this) {

            // must check to see if this is still null before attempting to
            // connect,
            // no sense in connecting twice!
            result = management;
            // Another thread may have connected while this one waited for the lock. Calling
            // connect() again would throw, because connect() refuses to run while connected.
            if (result != null) {
                return result;
            }

            // Must connect, and return the newly created interface.
            // Note: connect() will throw an exception if the connect failed,
            // so no null check needed here for the management member
            // variable...
            logger
                    .debug("AbstractGenericComponentManagementBean.getManagement() - No GenericComponentManagement interface - calling connect()...");
            connect();

            // Not null here, because connect() either assigns the field or throws.
            return management;
        }

    }

    /**
     * Method to (re)establish the connection with the server.
     * 
     * @throws GenericComponentManagementException
     */
    protected synchronized void connect() throws GenericComponentManagementException {
        // Reconnecting always needs an explicit disconnect() first; the property setters below do
        // this.
        if (this.management != null) {
            logger
                    .warn("AbstractGenericComponentManagementBean.connect() - Already connected.  Throwing exception.");
            throw new GenericComponentManagementException(
                    "Must explicitly disconnect exisiting connection before attempting to reconnect.");
        }
        logger.debug("AbstractGenericComponentManagementBean.connect() - Adding shutdown hook.");
        // The hook is registered before the connection is made. The catch block below removes it
        // again, so when connect() fails with a GenericComponentManagementException no hook stays
        // registered.
        initShutdownHook();

        try {
            GenericComponentManagement management = GenericComponentManagementFactory
                    .createGenericComponentManagement(this.host, this.port);
            // Ping the server directly, so that a failure to connect throws
            // an exception before the member variable 'management' is
            // assigned.
            management.ping();

            // Assigning the field only after the ping succeeds means the lock-free read in
            // getManagement() never sees an object that has not answered once; the polling thread
            // is started only after that.
            this.management = management;
            // start the connection polling thread:
            this.connectionPollingThread = new ConnectionPollingThread(management, this.connectionPollingInterval);
            this.connectionPollingThread.start();
            // Set the bean connected flag to true:
            // (we have a connection!)
            setBeanConnected(true);
        } catch (GenericComponentManagementException ee) {
            // failed to create the interface implementation.
            logger
                    .warn("AbstractGenericComponentManagementBean.connect() - Failed to create GenericComponentManagement interface.");
            logger.warn(ee.toString());
            // Removes the hook registered above, so the hook is registered only while there is a
            // working connection; the exception is then rethrown unchanged.
            removeShutdownHook();
            throw ee;
        }
    }

    /**
     * Method that results in the bean trying to connect to the agent
     * immediately, rather than waiting for the connection-polling thread.
     * The connection attempt is made by calling the pingServer method.
     * 
     * @throws CompoundException
     *             Thrown if the pingServer method throws an exception.
     */
    public void connectNow() throws CompoundException {
        logger
                .debug("AbstractGenericComponentManagementBean.connectNow() - forcing connection attempt by calling pingServer()...");
        try {
            // pingServer() connects through getManagement() when there is no connection, then
            // pings.
            pingServer();
        } catch (CompoundException ce) {
            logger.warn("AbstractGenericComponentManagementBean.connectNow() - Failed to connect. Re-throwing exception.");
            throw ce;
        }

        logger
                .debug("AbstractGenericComponentManagementBean.connectNow() - complete.  The bean should now be connected.");
    }

    /**
     * Method to disconnect the client from the server, cleaning up any
     * threads/resources used to maintain the connection.
     * 
     * @throws GenericComponentManagementException
     */
    public synchronized void disconnect() throws GenericComponentManagementException {
        if (this.management != null) {
            logger.debug("AbstractGenericComponentManagementBean.disconnect() - entering synchronized block...");
            synchronized (this) {
                logger
                        .debug("AbstractGenericComponentManagementBean.disconnect() - removing reference to GenericComponentManagement object.");
                // Clearing the field first makes the lock-free path in getManagement() stop
                // returning the old connection, so the next caller will reconnect.
                this.management = null;
                // finish() sets the done flag before interrupt() wakes the thread from its sleep,
                // so the woken loop sees done and exits rather than sleeping again.
                this.connectionPollingThread.finish();
                this.connectionPollingThread.interrupt();
                this.connectionPollingThread = null;
                setBeanConnected(false);
            }
            logger
                    .debug("AbstractGenericComponentManagementBean.disconnect() - Removing shutdown hook.");
            // Reached only when a connection existed; disconnecting an unconnected bean leaves the
            // hook untouched.
            removeShutdownHook();
        }
    }

    /**
     * Method takes care of registering a shutdownhook.
     */
    protected synchronized void initShutdownHook() {
        // only setup the shutdownHook if it is supported by the vm:
        if (!JVMUtil.isShutdownHookSupported()) {
            logger
                    .debug("AbstractGenericComponentManagementBean.initShutdownHook() - Shutdown hooks are not supported in this VM.  Returning...");
            return;
        }
        try {
            logger
                    .debug("AbstractGenericComponentManagementBean.initShutdownHook() - Adding shutdown hook...");
            // A new hook thread is created on each connect; connect() only gets this far when
            // there is no current connection.
            this.shutdownHookThread = new ShutdownHookThread();

            // The method object is looked up on each call rather than cached.
            Method addShutdownHookMethod = JVMUtil.getAddShutdownHookMethod();
            if (null != addShutdownHookMethod) {
                // When JVMUtil finds no add method, the thread is created but never registered;
                // removeShutdownHook() still starts it in short-circuit mode.
                addShutdownHookMethod.invoke(Runtime.getRuntime(), this.shutdownHookThread);
            }

        } catch (IllegalArgumentException iae) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (IllegalArgumentException)");
        } catch (IllegalStateException ise) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (IllegalStateException)");
        } catch (SecurityException se) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (SecurityException)");
        } catch (IllegalAccessException iae2) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (reflection - IllegalAccessException)");
        } catch (InvocationTargetException ite) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (reflection - InvocationTargetException)");
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - InvocationTargetException was caused by:"
                            + ite.getTargetException().getMessage());
        } catch (NullPointerException npe) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (reflection - NullPointerException)");
        } catch (ExceptionInInitializerError eii) {
            logger
                    .warn("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (reflection - ExceptionInInitializerError)");
        } catch (Throwable t) {
            // Every failure to register, including Errors, is logged and swallowed, so connect()
            // carries on without a shutdown hook.
            logger
                    .error("AbstractGenericComponentManagementBean.initShutdownHook() - Failed to register ShutdownHook. (Throwable)");
            logger.debug("", t);
        }
    }

    /**
     * Method to remove the shutdownHook. The hook thread is then started in
     * short-circuit mode and joined, and the reference to it is cleared.
     */
    protected synchronized void removeShutdownHook() {
        if (!JVMUtil.isShutdownHookSupported()) {
            logger
                    .debug("AbstractGenericComponentManagementBean.removeShutdownHook() - Shutdown hooks are not supported in this VM.  Returning...");
            return;
        }
        try {
            logger
                    .debug("AbstractGenericComponentManagementBean.removeShutdownHook() - Removing shutdown hook...");

            // The method object is looked up on each call rather than cached.
            Method removeShutdownHookMethod = JVMUtil.getRemoveShutdownHookMethod();
            if (null != removeShutdownHookMethod) {
                // Runtime.removeShutdownHook returns a boolean, which the reflective call hands
                // back boxed as a Boolean.
                Boolean removed = (Boolean) removeShutdownHookMethod.invoke(Runtime.getRuntime(),
                        this.shutdownHookThread);
                // Runtime.removeShutdownHook returns false when the thread is not registered, for
                // example when the add method was not found or adding it failed.
                if (!removed.booleanValue()) {
                    logger
                            .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (system method returned false)");
                }
            }
        } catch (IllegalArgumentException iae) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (IllegalArgumentException)");
        } catch (IllegalStateException ise) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (IllegalStateException - probably already performing shutdown.)");
        } catch (SecurityException se) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (SecurityException)");
        } catch (IllegalAccessException iae2) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (reflection - IllegalAccessException)");
        } catch (InvocationTargetException ite) {
            // Exceptions thrown inside the invoked Runtime method arrive wrapped in
            // InvocationTargetException; this case is logged only at info level.
            logger
                    .info("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (reflection - InvocationTargetException)");
            logger
                    .info("AbstractGenericComponentManagementBean.removeShutdownHook() - InvocationTargetException was caused by:"
                            + ite.getTargetException().getMessage());
        } catch (NullPointerException npe) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (reflection - NullPointerException)");
        } catch (ExceptionInInitializerError eii) {
            logger
                    .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (reflection - ExceptionInInitializerError)");
        } catch (Throwable t) {
            // As with registration, every failure is swallowed, and the code below still starts
            // the thread and clears the reference.
            logger
                    .error("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to de-register ShutdownHook. (Throwable)");
            logger.debug("Detail: ", t);
        }

        // Applies whether or not the hook was deregistered above; if the hook was never created
        // there is nothing to start.
        if (this.shutdownHookThread != null) {
            try {
                // The flag is set before start(), so run() returns at once without touching the
                // bean or calling shutdownHookDelegate().
                this.shutdownHookThread.enableShortCircuit();
                // Start the unused hook thread with the short-circuit flag set,
                // so that it runs to completion without doing anything and
                // java.lang.Thread no longer references it as unstarted.
                try {
                    // A Thread can be started only once, so if this thread has already run as a
                    // shutdown hook, start() throws IllegalThreadStateException, which is caught
                    // below.
                    this.shutdownHookThread.start();
                    try {
                        // join() waits until the short-circuited run() has finished, before the
                        // reference is cleared.
                        this.shutdownHookThread.join();
                        logger
                                .info("AbstractGenericComponentManagementBean.removeShutdownHook() - ShutdownHook thread completed (for cleaning up the references to unstarted threads in java.lang.Thread).");
                    } catch (InterruptedException e1) {
                        logger
                                .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - InterruptedException while waiting for the ShutdownHook thread to complete (for cleaning up the references to unstarted threads in java.lang.Thread).");
                    } catch (IllegalThreadStateException itse) {
                        logger
                                .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - IllegalThreadStateException while waiting for the ShutdownHook thread to complete (for cleaning up the references to unstarted threads in java.lang.Thread).");
                    } catch (Throwable t) {
                        logger
                                .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Throwable while waiting for the ShutdownHook thread to complete (for cleaning up the references to unstarted threads in java.lang.Thread).");
                    }
                } catch (IllegalThreadStateException itse) {
                    // Reached when the thread had already been started, for example because the vm
                    // had already run it as a shutdown hook.
                    logger
                            .info("AbstractGenericComponentManagementBean.removeShutdownHook() - IllegalThreadStateException while starting the ShutdownHook thread (for cleaning up the references to unstarted threads in java.lang.Thread).");
                } catch (Throwable t) {
                    logger
                            .warn("AbstractGenericComponentManagementBean.removeShutdownHook() - Throwable while starting the ShutdownHook thread (for cleaning up the references to unstarted threads in java.lang.Thread).");
                }
            } catch (Exception e2) {
                logger
                        .error("AbstractGenericComponentManagementBean.removeShutdownHook() - Failed to start the ShutdownHook Thread (for cleaning up the references to unstarted threads in java.lang.Thread).");
                logger.debug("", e2);
            }
        }

        // Remove the reference to the shutdownHookThread.
        this.shutdownHookThread = null;
    }

    /**
     * Abstract method implemented by AbstractGenericComponentManagementBean subclasses for
     * carrying out actions (e.g. disconnect etc.) when the vm exits or the bean
     * is finalized - aimed at cleaning up resources.
     */
    protected abstract void shutdownHookDelegate();

    /**
     * Thread registered as a shutdown hook. When run, it flags that the vm is
     * shutting down and calls shutdownHookDelegate(), unless short-circuited.
     */
    class ShutdownHookThread extends Thread {

        /**
         * Flag that indicates that the run() method for the thread will
         * return immediately without doing anything.
         */
        private boolean shortCircuit = false;

        /**
         * Construct a shutdown hook thread.
         */
        public ShutdownHookThread() {
            super("AbstractGenericComponentManagementBean$ShutdownHookThread");
        }

        /**
         * Method for telling the thread to do nothing when it runs.
         */
        public synchronized void enableShortCircuit() {
            // Synchronized setter; the flag must be set before start() for run() to return early.
            this.shortCircuit = true;
        }

        public void run() {
            logger
                    .debug("AbstractGenericComponentManagementBean$ShutdownHookThread - inside shutdownhook thread.");
            // When the flag is set, neither shuttingDown nor the delegate is touched.
            if (this.shortCircuit) {
                logger
                        .debug("AbstractGenericComponentManagementBean$ShutdownHookThread - shortCircuit flag is set so returning from run() method with no actions completed.");
                return;
            }

            // Set the flag that lets the rest of the bean know that
            // we're shutting down.
            synchronized (AbstractGenericComponentManagementBean.this) {
                // Set under the bean lock, the same lock held when setBeanConnected() and the
                // polling loop read the flag. From then on no beanConnected events are fired,
                // pingServer() refuses to run, and the polling loop stops.
                AbstractGenericComponentManagementBean.this.shuttingDown = true;
            }
         
            logger
                    .debug("AbstractGenericComponentManagementBean$ShutdownHookThread - calling shutdownHookDelegate()");
            // Called after the lock is released, so the delegate can call synchronized bean
            // methods such as disconnect().
            shutdownHookDelegate();
        }
    }

    /**
     * Finalizer method for the class - so that we don't keep sockets open or
     * threads for ever...
     * 
     */
    protected void finalize() throws Throwable {
        logger
                .debug("AbstractGenericComponentManagementBean.finalize() - Entered.");
        // Unlike the shutdown hook, this does not set shuttingDown, so property change events can
        // still fire during the delegate.
        shutdownHookDelegate();
    }

    /**
     * Method to ping the remote server (using the GenericComponentManagement interface).
     * 
     * @throws CompoundException
     *             Thrown if the bean is shutting down, or if connecting to or
     *             pinging the server fails.
     */
    public void pingServer() throws CompoundException {
        // Checked before getManagement(), so a ping during shutdown does not open a new
        // connection.
        if (shuttingDown) {
           String msg = "AbstractGenericComponentManagementBean.pingServer() - In process of shutting down. Aborting ping.";
            logger.warn(msg);
            throw new GenericComponentManagementException(msg);
        }

        // Connects when there is no connection yet, which is what makes connectNow() force a
        // connection attempt.
        GenericComponentManagement management = getManagement();
        try {
            management.ping();
        } catch (GenericComponentManagementException se) {
            logger
                    .info("AbstractGenericComponentManagementBean.pingServer() - Caught a GenericComponentManagementException while pinging the agent.");
            logger.debug("", se);
            // Throw the exception on to the caller...
            throw se;
        }
    }

    /**
     * Accessor method for the host property.
     * 
     * @return String representing the server's host-name.
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Mutator method for the host property.
     * 
     * @param newHostValue
     *            The new host for this object.
     * @throws GenericComponentManagementException
     *             Thrown if reconnecting fails.
     */
    public void setHost(String newHostValue) throws GenericComponentManagementException {
        // We need to synchronize here (on the object) to ensure that we do not have
        // other threads calling this method, and also to ensure that we do not have
        // other threads calling public methods whilst the connection is closed, reopened
        // etc...
        synchronized (this) {
            logger
                    .debug("AbstractGenericComponentManagementBean.setHost() - newHostValue: " + newHostValue);
            // Null-safe comparison: null to null, or an equal string, does nothing, while a change
            // from a value to null counts as a change.
            if ((this.host == null && newHostValue != null)
                    || (this.host != null && !this.host.equals(newHostValue))) {
                // This property has changed value - need to do a certain
                // amount of work...
                // Cache the old settings so that they can be used in the event
                // notification to a set of property change listeners.
                String oldHost = this.host;
                // Recorded before disconnect() clears the field. The bean reconnects only if it
                // was connected before; otherwise the new value is just stored.
                boolean wasConnected = (this.management != null);

                // as we are changing the socket configuration, disconnect the
                // connection!
                disconnect();

                // Now make sure that we set the member variable, so that
                // we will try to connect to the new host
                this.host = newHostValue;
                try {
                    // If the attempt to connect throws an exception, the member variable
                    // has still been set, and the caller of this method will see
                    // the exception...
                    if (wasConnected) {
                        // If this throws, the bean stays disconnected with the new host, and the
                        // finally block still fires the event.
                        connect();
                    }
                } finally {
                    // The finally-block ensures that if the connect throws
                    // an exception for example, the property change event
                    // with the new host-name is still fired...
                    this.propertyChangeListeners.firePropertyChange("host", oldHost, this.host);
                }
            }
        } // end of synchronized block...
    }

    /**
     * Accessor method for the port property.
     * 
     * @return int - The port that this object is connecting to.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Mutator method for the port propery.
     * 
     * @param newPortValue
     *            The new port that this object should connect to.
     * @throws GenericComponentManagementException
     *             Thrown if reconnecting fails.
     */
    public void setPort(int newPortValue) throws GenericComponentManagementException {
        // We need to synchronize here (on the object) to ensure that we do not have
        // other threads calling this method, and also to ensure that we do not have
        // other threads calling public methods whilst the connection is closed, reopened
        // etc...
        synchronized (this) {
            logger.debug("AbstractGenericComponentManagementBean.setHost() - newPortValue: "
                    + newPortValue);

            // Setting the current port again does nothing and keeps any existing connection.
            if (newPortValue != this.port) {
                // This property has changed value - need to do a certain
                // amount of work...
                // Cache the old settings so that they can be used in the event
                // notification to a set of property change listeners.
                int oldPort = this.port;
                boolean wasConnected = (this.management != null);

                // as we are changing the socket configuration, disconnect the
                // connection!
                disconnect();
                // Now make sure that we set the member variable, so that
                // we will try to connect to the new port
                this.port = newPortValue;
                try {
                    // If the attempt to connect throws an exception, the member variable
                    // has still been set, and the caller of this method will see
                    // the exception...
                    if (wasConnected) {
                        // If this throws, the bean stays disconnected with the new port, and the
                        // finally block still fires the event.
                        connect();
                    }
                } finally {
                    // The finally-block ensures that if the connect throws
                    // an exception for example, the property change event
                    // with the new port is still fired...
                    this.propertyChangeListeners.firePropertyChange("port", new Integer(oldPort),
                            new Integer(this.port));
                }
            }
        } // end of synchronized block...
    }

    /**
     * Accessor method for the processName property.
     * 
     * @return String representing the pinging process' process-name.
     */
    public String getProcessName() {
        return this.processName;
    }

    /**
     * Mutator method for the processName property.
     * 
     * @param newProcessName
     *            The new process name for this object.
     * @throws GenericComponentManagementException
     *             Thrown if reconnecting fails.
     */
    public void setProcessName(String newProcessName) throws GenericComponentManagementException {
        // We need to synchronize here (on the object) to ensure that we do not have
        // other threads calling this method, and also to ensure that we do not have
        // other threads calling public methods whilst the connection is closed, reopened
        // etc...
        synchronized (this) {
            logger.debug("AbstractGenericComponentManagementBean.setProcessName() - newProcessName: "
                    + newProcessName);

            // Same null-safe comparison as setHost(): only a real change disconnects and fires an
            // event.
            if ((this.processName == null && newProcessName != null)
                    || (this.processName != null && !this.processName.equals(newProcessName))) {
                // The process-name property has changed...
                // Cache the old settings so that they can be used in the event
                // notification to a set of property change listeners.
                String oldProcessName = this.processName;
                // connect() reads only host and port, so reconnecting here reopens the same host
                // and port.
                boolean wasConnected = (this.management != null);

                // disconnect the connection before changing the process name
                disconnect();

                // Now make sure that we set the member variable...
                this.processName = newProcessName;
                try {
                    // If the attempt to connect throws an exception, the member variable
                    // has still been set, and the caller of this method will see
                    // the exception...
                    if (wasConnected) {
                        // If this throws, the bean stays disconnected with the new name, and the
                        // finally block still fires the event.
                        connect();
                    }
                } finally {
                    // The finally-block ensures that if the connect throws
                    // an exception for example, the property change event
                    // with the new process-name is still fired...
                    this.propertyChangeListeners.firePropertyChange("processName", oldProcessName,
                            this.processName);
                }
            }
        } // end of synchronized block...
    }

    /**
     * Returns true if a connection to the remote server is currently thought to
     * be available, and false otherwise...
     * 
     * @return True if isBeanConnected, false otherwise.
     */
    public boolean isBeanConnected() {
        return getBeanConnected();
    }

    /**
     * Accessor method for the beanConnected property.
     * 
     * @return True if beanConnected, false otherwise.
     */
    public boolean getBeanConnected() {
        return this.beanConnected;
    }

    /**
     * Mutator method for the beanConnected property. The property is read-only
     * for users of the bean; it is changed by connecting, disconnecting and by
     * the connection polling thread.
     * 
     * Property change listeners are not notified while the vm is shutting down.
     * 
     * @param newBeanConnectedValue
     *            True if the bean is currently connected, false otherwise.
     */
    private void setBeanConnected(boolean newBeanConnectedValue) {
        synchronized (this) {
            if (newBeanConnectedValue != this.beanConnected) {
                // The old value is boxed before the field is overwritten so the event carries both
                // values.
                Boolean oldBeanConnected = this.beanConnected ? Boolean.TRUE : Boolean.FALSE;
                this.beanConnected = newBeanConnectedValue;
                logger
                        .debug("AbstractGenericComponentManagementBean.setBeanConnected() - new value for beanConnected property is "
                                + this.beanConnected);
                // We only want to notify the list of property-change listeners
                // that the property has changed if we are not shutting down.
                if (!this.shuttingDown) {
                    // Listeners run on the thread that changed the state, often the polling
                    // thread, and while the bean lock is held.
                    this.propertyChangeListeners.firePropertyChange("beanConnected", oldBeanConnected,
                            this.beanConnected ? Boolean.TRUE : Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Accessor method for the connection polling interval property.
     * 
     * @return The interval between polls (in milliseconds).
     */
    public int getConnectionPollingInterval() {
        return this.connectionPollingInterval;
    }

    /**
     * Mutator method for the connection polling interval property.
     * 
     * @param milliseconds
     *            The new interval between polls of the ping server. If this is
     *            less than zero (-ve), then the default interval is set.
     */
    public void setConnectionPollingInterval(int milliseconds) {
        int oldInterval = this.connectionPollingInterval;
        // Zero is accepted, and the polling thread then sleeps for 0 ms between polls, so it polls
        // back to back. A negative value such as -5 falls back to the default.
        if (milliseconds >= 0) {
            this.connectionPollingInterval = milliseconds;
        } else {
            // The specified interval was less than zero - bad, so set
            // the connection polling interval to the default...
            this.connectionPollingInterval = DEFAULT_CONNECTION_POLLING_INTERVAL;
        }
        // We only want to notify that the change of connection polling interval
        // has actually occurred in the case that we have actually changed the
        // value!
        if (oldInterval != this.connectionPollingInterval) {
            // We are updating the value of the connectionPollingInterval
            synchronized (this) {

                // The connection polling thread takes the interval as a
                // constructor param. Modify its interval as well...
                if (this.connectionPollingThread != null) {
                    // The polling thread picks up the new interval at its next sleep; a sleep
                    // already in progress keeps the old length.
                    this.connectionPollingThread.setInterval(this.connectionPollingInterval);
                }
            }

            this.propertyChangeListeners.firePropertyChange("connectionPollingInterval",
                    new Integer(oldInterval), new Integer(this.connectionPollingInterval));
        }
    }

    /**
     * Accessor method for the verbose property.
     * 
     * @return True if the bean is in verbose output mode, false if not.
     */
    public boolean getVerbose() {
        return this.verbose;
    }

    /**
     * Mutator method for the verbose property.
     * 
     * @param newVerboseValue
     *            The new value of the verbose property.
     */
    public void setVerbose(boolean newVerboseValue) {
        if (newVerboseValue != this.verbose) {
            Boolean oldVerbose = this.verbose ? Boolean.TRUE : Boolean.FALSE;
            this.verbose = newVerboseValue;
            logger
                    .debug("AbstractGenericComponentManagementBean.setVerbose() - new value for verbose property is "
                            + this.verbose);
            // Fired without the bean lock and with no reconnect; the verbose flag does not touch
            // the connection.
            this.propertyChangeListeners.firePropertyChange("verbose", oldVerbose, this.verbose ? Boolean.TRUE
                    : Boolean.FALSE);
        }
    }

    /**
     * Mutator method for the applet property. This bean has no concept of an
     * applet, so this setter method does nothing. It is provided here to allow
     * the bean to support the 'implements PingClientInterface' interface.
     * 
     * @param newApplet
     *            The applet object associated with the bean.
     */
    public void setApplet(Applet newApplet) {
    }

    /**
     * Accessor method for the applet property. This bean has no concept of an
     * applet, so this method always returns null. It is provided here to allow
     * the bean to support the 'implements PingClientInterface' interface.
     */
    public Applet getApplet() {
        return null;
    }

    /**
     * Method to remove a PropertyChangeObject from the list of
     * PropertyChangeListeners. Note: this is the JavaBean compliant way of
     * sending out bound property change events to listeners...
     * 
     * @param listener
     *            The PropertyChangeObject to be removed.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeListeners.removePropertyChangeListener(listener);
    }

    /**
     * Method to add a PropertyChangeObject to the list of PropertyChangeListeners.
     * 
     * @param listener
     *            The PropertyChangeObject to add to the list.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeListeners.addPropertyChangeListener(listener);
    }

    /**
     * Method to remove a PropertyChangeObject from the list of
     * PropertyChangeListeners. Note: this is the JavaBean compliant way of
     * sending out bound property change events to listeners...
     * 
     * @param propertyName -
     *            the name of the property registered against this listener.
     * @param listener
     *            The PropertyChangeObject to be removed.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.propertyChangeListeners.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Method to add a PropertyChangeObject to the list of PropertyChangeListeners.
     * 
     * @param propertyName -
     *            The property to register the listener against.
     * @param listener
     *            The PropertyChangeObject to add to the list.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.propertyChangeListeners.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Class to implement the polling of the server to see if it is still up,
     * when we are not explicitly pinging it etc.
     */
    class ConnectionPollingThread extends Thread {

        /**
         * Flag that indicates that the polling loop should stop.
         */
        private volatile boolean done = false;

        /**
         * The GenericComponentManagement object to use.
         */
        private GenericComponentManagement management = null;

        /**
         * The polling interval in milliseconds.
         */
        private int interval = 0;

        /**
         * Construct an instance of a ConnectionPollingThread.
         * 
         * @param server
         *            The GenericComponentManagement which this Thread will use to ping
         *            the agent under test.
         * @param polling_interval
         *            The interval between polls of the server (in
         *            milliseconds).
         */
        public ConnectionPollingThread(GenericComponentManagement server, int polling_interval) {
            // The name records the host and port read at construction, in the form "... for
            // localhost:" followed by the port.
            super("AbstractGenericComponentManagementBean$ConnectionPollingThread for "
                    + AbstractGenericComponentManagementBean.this.host
                    + ":"
                    + AbstractGenericComponentManagementBean.this.port);
            this.management = server;
            this.interval = polling_interval;

            // Set the thread as a daemon thread:
            // (ensures that the Vm will exit even if this
            // thread is alive)
            try {
                // setDaemon() must come before start(), which is why it is done in the
                // constructor; a daemon thread does not keep the vm alive.
                setDaemon(true);
            } catch (IllegalThreadStateException itse) {
                logger
                        .warn("AbstractGenericComponentManagementBean$ConnectionPollingThread.<init> - Cannot daemonise the thread (it is already started");
            } catch (SecurityException se) {
                logger
                        .warn("AbstractGenericComponentManagementBean$ConnectionPollingThread.<init> - Cannot daemonise the thread (security constraint violation)");
            }
        }

        /**
         * Polls the server until finished or the vm is shutting down.
         */
        public void run() {
            logger
                    .debug("AbstractGenericComponentManagementBean$ConnectionPollingThread.run() - polling loop now starting...");
            while (!this.done) {
                try {

                    // We don't want disconnect to occur whilst the polling
                    // thread is manipulating the connection to the server...
                    synchronized (AbstractGenericComponentManagementBean.this) {
                        // Null after finish() has dropped the agent; done is set at the same time,
                        // so the loop ends after this pass.
                        if (this.management != null) {
                            try {
                                // The ping runs while holding the bean lock, so a slow ping holds
                                // up disconnect(), the property setters and the locked path of
                                // getManagement() until it returns.
                                this.management.ping();
                                // setBeanConnected() fires an event only when the value changes,
                                // so repeated successful pings are silent.
                                AbstractGenericComponentManagementBean.this.setBeanConnected(true);
                            } catch (Throwable t) {
                                // If we cannot ping, then the server is
                                // presumed to be off-line.
                                logger
                                        .error("AbstractGenericComponentManagementBean$ConnectionPollingThread.run() - Lost connection to agent.");
                                AbstractGenericComponentManagementBean.this.setBeanConnected(false);
                            }
                        } else {
                            logger
                                    .debug("AbstractGenericComponentManagementBean$ConnectionPollingThread.run() - no GenericComponentManagement interface available.");
                        }

                        // If we're shutting down, stop polling the server
                        // straight away, without sleeping first.
                        if (AbstractGenericComponentManagementBean.this.shuttingDown) {
                            this.done = true;
                            // continue skips the sleep below; the loop condition then sees done
                            // and the thread ends straight away.
                            continue;
                        }
                    }
                } catch (Throwable t) {
                    logger
                            .warn("AbstractGenericComponentManagementBean$ConnectionPollingThread.run() - Error while getting status");
                    logger.debug("", t);
                }
                try {
                    sleep(this.interval);
                } catch (InterruptedException e) {
                    // ignore the InterruptedException as the finish method may
                    // have woken us up.
                }
            }
            logger.debug("AbstractGenericComponentManagementBean$ConnectionPollingThread.run() - polling loop complete.");
        }

        /**
         * Method to set the interval between polls.
         * 
         * @param milliseconds
         *            The period in milliseconds between polls of the server that
         *            is to be used from now on.
         */
        public void setInterval(int milliseconds) {
            this.interval = milliseconds;
        }

        /**
         * Mutator for the management object used for polling.
         * 
         * @param server
         *            The new agent to poll with.
         */
        public void setAgent(GenericComponentManagement server) {
            this.management = server;
        }

        /**
         * Method to tell this thread to stop...
         */
        public void finish() {
            logger.debug("AbstractGenericComponentManagementBean$ConnectionPollingThread.finish()");
            // done is volatile, so run() sees the change without taking a lock.
            this.done = true;
            // Drops this thread's reference to the agent, so run() no longer pings it.
            setAgent(null);
        }
    }
}
