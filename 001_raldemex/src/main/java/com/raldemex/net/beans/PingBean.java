package com.raldemex.net.beans;

import com.raldemex.net.beans.interfaces.PingClientInterface;
import com.raldemex.net.interfaces.PingableClient;
import com.raldemex.net.interfaces.PingableClientFactory;
import com.raldemex.util.CompoundException;
import com.raldemex.util.JVMUtil;
import com.raldemex.util.Logger;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The <b>PingBean</b> connects to an Agent and polls it in the background to
 * establish whether the Agent is still reachable.
 * <p>
 * The connection status is reported through the bound
 * <code>beanConnected</code> property. While the bean is shutting down
 * (signalled by the shutdown hook), no change of that property is reported.
 */
public class PingBean implements PingClientInterface
{
	/**
	 * Logger for this class.
	 */
	protected static final Logger logger = Logger.getLogger(PingBean.class);


	/** Default hostname to connect to. */
	protected static String s_host = "localhost";

	/** Default port number to connect to. */
	protected static int s_port = DEFAULT_PORT;

	protected static final String STDIN = "-";


	/** Name of the server to which we will connect. */
	protected volatile String host = "localhost";

	/** Port number to use to connect to the server. */
	protected volatile int port = DEFAULT_PORT;

	/** Name of this process for identification purposes. */
	protected volatile String processName = "Java Client";


	/**
	 * Reference to actual pingableClient interface created and used
	 *  for sending messages to the server itself.
	 */
	protected volatile PingableClient pingableClient = null;

	/**
	 * Flag indicating whether the bean is currently connected or not.
	 */
	private volatile boolean beanConnected = false;

	/** PropertyChange listeners. */
	protected final transient PropertyChangeSupport propertyChangeListeners =
		new PropertyChangeSupport ( this );


	/** Thread registered as shutdown hook, if any. */
	protected transient ShutdownHookThread shutdownHookThread = null;


	/**
	 * Reference to thread used to poll the server interface to make sure
	 * it is still available.
	 */
	private transient volatile ConnectionPollingThread connectionPollingThread = null;

	/** Polling interval in milliseconds. */
	private volatile int connectionPollingInterval = DEFAULT_CONNECTION_POLLING_INTERVAL;


	/**
	 * Reference to applet (if any) in which this bean is being used.
	 */
	private volatile Applet applet;

	/**
	 * Flag indicating whether we are currently in the process of shutting
	 * down the client.
	 * <p>
	 * While shutting down, changes of the connection status are not reported
	 * to listeners and the polling thread stops.
	 */
	private volatile boolean shuttingDown = false;



	/**
	 * Constructs a new PingBean instance with reasonable defaults in
	 * all places.  Does not connect to the the target Agent.
	 */
	public PingBean()
	{
		logger.debug("PingBean.PingBean() - Initialising properties to defaults.");

		this.host = "localhost";
		this.port = DEFAULT_PORT;
		this.processName = "Java Client";
		this.beanConnected = false;
		this.applet = null;
	}


	/**
	 * Constructs a new instance and connects to the agent.
	 * <p>
	 * Calls connect().
	 *
	 * @param socket_hostname Name of the host of the agent to connect to.
	 * @param socket_port Port of the agent to connect to.
	 * @param processName Name of this process for identification purposes.
	 * @throws CompoundException if something goes wrong while trying
	 * to connect to the agent.
	 */
	public PingBean(String socket_hostname,
			int socket_port,
			String processName)
	throws CompoundException
	{
		// The defaults are set first and then overwritten below, so connect() always uses the
		// passed host and port rather than the defaults.
		this();

		logger.debug("PingBean.PingBean(String, int) - " +
				"setting properties to those passed as params...");

		this.host = socket_hostname;
		this.port = socket_port;
		this.processName = processName;

		logger.debug("PingBean.PingBean(String, int) - " +
				"calling connect()...");
		// A failed connect() leaves this constructor by exception, after connect() has already
		// removed the shutdown hook it added.
		connect();
	}


	/**
	 * Connects to the host Agent. Will not try to connect if
	 * we are already connected, as it only makes sense to have one
	 * connection per bean.
	 *
	 * @throws CompoundException if the bean is already connected or the
	 * connection cannot be created.
	 */
	protected synchronized void connect()
	throws CompoundException
	{
		// no point in connecting again if we are already connected
		if (pingableClient != null)
		{
			// Callers must disconnect() first; the setters do this before they reconnect.
			logger.warn("PingBean.connect() - " +
					"Already connected.  Throwing exception.");
			throw new CompoundException("Must explicitly disconnect exisiting " +
			"connection before attempting to reconnect.");
		}

		logger.debug("PingBean.connect() - Adding shutdown hook.");
        // if possible, add a shutdown hook.
		initShutdownHook();

		try
		{
			logger.debug("PingBean.connect() - connecting to server...");
			// pingableClient is only assigned when connectToServer returns. If it throws, the
			// field stays null and the next pingServer() tries connect() again.
			pingableClient = PingableClientFactory.connectToServer(
					host, port);

			// To assist in connection polling, we create a thread here to handle
			// all that.
			connectionPollingThread = new ConnectionPollingThread(pingableClient,
					connectionPollingInterval);
			// The polling thread keeps its own reference to the client, so nulling the bean's
			// field does not stop it; only finish() clears that reference.
			connectionPollingThread.start();

			// We can only get this far if we have connected.
			setBeanConnected(true);
		}
		catch (CompoundException ee)
		{
			logger.warn("PingBean.connect() - " +
					"Failed to create PingableClient interface.");
				logger.warn(ee.toString());
				// Removal happens before the rethrow so the hook registered above does not outlive
				// the failed attempt.
				removeShutdownHook();
				throw(ee);
		}
	}


	/**
	 * Forces the client to attempt connection processing right now, something
	 * that would normally happen during the next poll action.
	 * <p>
	 * <b>This method thus calls pingServer().</b>
	 *
	 * @throws CompoundException if the connection or the ping fails.
	 */
	public void connectNow()
	throws CompoundException
	{
		logger.debug("PingBean.connectNow() - forcing connection attempt " +
				"by calling pingServer()...");

		try
		{
			// pingServer() connects first when there is no client, so this can throw either from
			// connect or from the ping itself.
			pingServer();
		}
		catch (CompoundException ce)
		{
			logger.warn("PingBean.connectNow() - Failed to connect. " +
					"Re-throwing exception.");
			throw ce;
		}

		logger.debug("PingBean.connectNow() - complete.  The bean should now " +
				"be connected.");
	}


	/**
	 * Drops our local interface to the Agent, stops the polling thread and
	 * removes the shutdown hook.
	 *
	 * @throws CompoundException if there an exception comes back for whatever
	 * reason.
	 */
	public synchronized void disconnect()
	throws CompoundException
	{
		// With no client, this does nothing at all, including removing the shutdown hook.
		if (pingableClient != null)
		{

			logger.debug("PingBean.disconnect() - entering synchronized block...");
			// The method already holds this monitor, so this block re-enters it and adds no
			// further exclusion.
			synchronized (this)
			{
				logger.debug("PingBean.disconnect() - " +
						"removing reference to Pingable object.");

				// Get rid of the reference, even if the agent thinks it is
				// still connected.
				pingableClient = null;

				// Notify our polling thread.
				connectionPollingThread.finish();
				// finish() has already set done and cleared the thread's client, so the interrupt
				// only cuts the sleep short. The thread then leaves its loop without pinging
				// again.
				connectionPollingThread.interrupt();
				connectionPollingThread = null;

				// Of course we lose our connect status.
				setBeanConnected(false);
			}

			// Remove our shutdown hook if we have one.
			logger.debug("PingBean.disconnect() - Removing shutdown hook.");
			removeShutdownHook();
		}
	}


	/**
	 * Initialises a new shutdown hook for this bean, if the VM supports
	 * shutdown hooks. The hook is registered by reflection, using the Method
	 * supplied by JVMUtil.
     */
	protected synchronized void initShutdownHook()
	{
		// When hooks are unsupported, shutdownHookThread stays null.
		if (!JVMUtil.isShutdownHookSupported())
		{
			logger.debug("PingBean.initShutdownHook() - " +
					"Shutdown hooks are not supported in this VM.  " +
					"Returning...");
			return;
        }

		try
		{
			logger.debug("PingBean.initShutdownHook() - " +
					"Adding shutdown hook...");
            // The thread is stored even if the reflective Method below is null and nothing gets
            // registered; removeShutdownHook() still starts and joins it later.
            shutdownHookThread = new ShutdownHookThread();

			Method addShutdownHookMethod = JVMUtil.getAddShutdownHookMethod();

			if (null != addShutdownHookMethod)
			{
                    addShutdownHookMethod.invoke(
						Runtime.getRuntime(),
						new Object[] { shutdownHookThread });
			}

			return;
		}
        catch (IllegalArgumentException iae)
        {
            // Every registration failure is only logged; connect() continues without a hook.
            logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. (IllegalArgumentException)");
        }
        catch (IllegalStateException ise)
        {
            logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. (IllegalStateException)");
        }
        catch (SecurityException se)
        {
            logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. (SecurityException)");
        }
        catch (IllegalAccessException iae)
		{
			logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. " +
					"(reflection - IllegalAccessException)");
		}
		catch (InvocationTargetException ite)
		{
			logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. " +
					"(reflection - InvocationTargetException)");
			logger.warn("PingBean.initShutdownHook() - " +
					"InvocationTargetException was caused by:" +
					ite.getTargetException().getMessage());
		}
		catch (NullPointerException npe)
		{
			logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. " +
					"(reflection - NullPointerException)");
		}
		catch (ExceptionInInitializerError eii)
		{
			logger.warn("PingBean.initShutdownHook() - " +
					"Failed to register ShutdownHook. " +
					"(reflection - ExceptionInInitializerError)");
		}
		catch (Throwable t)
		{
			// this is the last resort throwable that catches all non Exception type Throwables.
			logger.error("PingBean.initShutdownHook() - Failed to register ShutdownHook. (Throwable)");
			// The full stack trace only appears at debug level.
			logger.debug("", t);
		}
	}


	/**
	 * Removes any existing ShutdownHook. <br><br>
	 *
	 * After de-registering, the ShutdownHookThread is short-circuited, then
	 * started and joined to, so that it does nothing and the references to
	 * unstarted threads in java.lang.Thread are cleaned up.
     */
	protected synchronized void removeShutdownHook()
	{
		if (!JVMUtil.isShutdownHookSupported())
		{
			logger.debug("PingBean.removeShutdownHook() - " +
					"Shutdown hooks are not supported in this VM.  " +
					"Returning...");
		}
		else
		{
			try
			{
				logger.debug("PingBean.removeShutdownHook() - " +
						"Removing shutdown hook...");

				Method removeShutdownHookMethod = JVMUtil.getRemoveShutdownHookMethod();

				if (null != removeShutdownHookMethod)
				{
					// Runtime.removeShutdownHook returns false when the thread was never
					// registered, for example when the add Method was null.
					Boolean removed =
						(Boolean) removeShutdownHookMethod.invoke(
							Runtime.getRuntime(),
							new Object[] {shutdownHookThread});

					if (!removed.booleanValue())
					{
						logger.warn("PingBean.removeShutdownHook() - " +
								"Failed to de-register ShutdownHook. " +
								"(system method returned false)");
					}
				}
			}
			catch (IllegalArgumentException iae)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(IllegalArgumentException)");
			}
			catch (IllegalStateException ise)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(IllegalStateException - probably already " +
						"performing shutdown.)");
			}
			catch (SecurityException se)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(SecurityException)");
			}
			catch (IllegalAccessException iae)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(reflection - IllegalAccessException)");
			}
			catch (InvocationTargetException ite)
			{
				// Any exception thrown inside Runtime.removeShutdownHook itself reaches this point
				// wrapped in InvocationTargetException, including one for a null hook.
				logger.info("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(reflection - InvocationTargetException)");
				logger.info("PingBean.removeShutdownHook() - " +
						"InvocationTargetException was caused by:" +
						ite.getTargetException().getMessage());
			}
			catch (NullPointerException npe)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(reflection - NullPointerException)");
			}

			catch (ExceptionInInitializerError eii)
			{
				logger.warn("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. " +
						"(reflection - ExceptionInInitializerError)");
			}
			catch (Throwable t)
			{
				// this is the last resort throwable that catches all non Exception type Throwables.
				logger.error("PingBean.removeShutdownHook() - " +
						"Failed to de-register ShutdownHook. (Throwable)");
				logger.debug("", t);
			}

			// We start and join in order to ensure that the thread is
			// available for GC and not kept as an unstarted thread in
			// java.lang.Thread.  The short-circuited thread does nothing.
			if (shutdownHookThread != null)
			{
				try
				{
					// The short-circuit must be set before start(). Otherwise run() would set
					// shuttingDown and call shutdownHookDelegate() as if the VM were exiting.
					shutdownHookThread.enableShortCircuit();
					try
					{
						// start() throws IllegalThreadStateException if the VM has already run
						// this thread as a hook.
						shutdownHookThread.start();
						try
						{
							// This join holds the bean monitor, and that is only safe because the
							// short-circuited run() never synchronizes on PingBean.this.
							shutdownHookThread.join();
							logger.info("PingBean.removeShutdownHook() - " +
									"ShutdownHook thread completed (for cleaning up " +
									"the references to unstarted threads in " +
									"java.lang.Thread).");
						}
						catch (InterruptedException e)
						{
							logger.warn("PingBean.removeShutdownHook() - " +
									"InterruptedException while waiting for " +
									"the ShutdownHook thread to complete (for " +
									"cleaning up the references to unstarted " +
									"threads in java.lang.Thread).");
						}
						catch (IllegalThreadStateException itse)
						{
							logger.warn("PingBean.removeShutdownHook() - " +
									"IllegalThreadStateException while waiting " +
									"for the ShutdownHook thread to complete " +
									"(for cleaning up the references to " +
									"unstarted threads in java.lang.Thread).");
						}
						// this is the last resort throwable that catches all non Exception type Throwables.
						catch (Throwable t)
						{
							logger.warn("PingBean.removeShutdownHook() - " +
									"Throwable while waiting for the " +
									"ShutdownHook thread to complete (for " +
									"cleaning up the references to unstarted " +
									"threads in java.lang.Thread).");
						}
					}
					// the thread may already have been started
					catch (IllegalThreadStateException itse)
					{
						logger.info("PingBean.removeShutdownHook() - " +
								"IllegalThreadStateException while starting " +
								"the ShutdownHook thread (for cleaning up the " +
								"references to unstarted threads in " +
								"java.lang.Thread).");
					}
					// this is the last resort throwable that catches all non Exception type Throwables.
					catch (Throwable t)
					{
						logger.warn("PingBean.removeShutdownHook() - " +
								"Throwable while starting the ShutdownHook " +
								"thread (for cleaning up the references to " +
								"unstarted threads in java.lang.Thread).");
					}
				}
				catch (Exception e)
				{
					logger.error("PingBean.removeShutdownHook() - " +
							"Failed to start the ShutdownHook Thread " +
							"(for cleaning up the references to unstarted " +
							"threads in java.lang.Thread).");
					logger.debug("", e);
				}
			}

			// A Thread can be started only once, so the next connect() creates a fresh hook
			// thread.
			shutdownHookThread = null;
		}
	}


	/**
	 * Called by the shutdown hook thread when the VM shuts down.
	 * <p>
	 * Subclasses that hold threads or resources needing cleanup on shutdown
	 * should override this method and normally call the superclass
	 * implementation as well.
     */
	protected void shutdownHookDelegate()
	{
		// PingBean has no local stuff to do at the moment
		logger.debug("PingBean.shutdownHookDelegate() - " +
				"No cleanup required.");
	}



	/**
	 * Thread registered as shutdown hook. On shutdown it marks the bean as
	 * shutting down and calls shutdownHookDelegate(), unless it has been
	 * short-circuited.
	 */
	class ShutdownHookThread extends Thread
	{
		/**
		 * If true, run() returns without doing anything. Set by
		 * removeShutdownHook before the thread is started for cleanup.
		 */
		private boolean shortCircuit = false;


		public ShutdownHookThread()
		{
			super("PingBean$ShutdownHookThread");
		}


		/**
		 * Tells us to complete but with no ops performed.
		 * Synchronized to ensure it is atomic.
		 */
		public synchronized void enableShortCircuit()
		{
			// start() orders this write before run() reads the flag, so the flag needs no
			// volatile.
			shortCircuit = true;
		}


        /**
		 * Our shutdown hook thread will do it's work here, calling
		 * the protected shutdownHookDelegate method for sub class beans
		 * that need to do work.
		 */
		public void run()
		{

			logger.debug("PingBean$ShutdownHookThread - " +
					"inside shutdownhook thread.");

			// if we are supposed to complete but with no ops, then we will do
			// so.
			if (shortCircuit)
			{
				logger.debug("PingBean$ShutdownHookThread - " +
						"shortCircuit flag is set so returning from run() " +
						"method with no actions completed.");
				return;
			}

			// The VM is shutting down. Set the flag so that no connection
			// status changes are reported to the client.
			synchronized (PingBean.this)
			{
				// The flag is written under the bean monitor, the same one that setBeanConnected()
				// and the polling loop use when they read it.
				shuttingDown = true;
			}


			// do whatever else needs to be done in subclasses.
			logger.debug("PingBean$ShutdownHookThread - " +
					"calling shutdownHookDelegate()");
			// The delegate runs on the hook thread without holding the bean monitor.
			shutdownHookDelegate();
		}
    }


	/**
	 * Pings the Agent, connecting first if there is no connection.
	 *
	 * @throws CompoundException if the bean is shutting down, or the
	 * connection or the ping fails.
	 */
	public synchronized void pingServer()
	throws CompoundException
	{
		// After the hook has run, the bean never reconnects, and every call to this method throws.
		if (shuttingDown)
		{
			// warn as we are trying to do something that we think is not
			// possible.
			String msg = "PingBean.pingServer() - In process of shutting down. " +
				"Aborting ping.";
			logger.warn(msg);
			throw new CompoundException(msg);
		}

		if(pingableClient == null)
		{
			logger.debug("PingBean.pingServer() - no connection to an " +
					"server - calling connect()...");
			// connect() either succeeds or throws, so pingableClient is non-null at the ping
			// below.
			connect();
		}

		try
		{
			// A failed ping here leaves beanConnected and the connection as they are; only the
			// polling thread changes the status.
			pingableClient.ping();
		}
		catch (CompoundException ee)
		{
			logger.info("PingBean.pingServer() - Caught an CompoundException while " +
					"pinging the server.");
			logger.debug("", ee);
			throw(ee);
		}
	}


	/**
	 * Provides access to the name of the host of the server to which we are
	 * trying to connect.
	 *
	 * @return the Name of the server host to which we are trying to connect.
	 */
	public String getHost()
	{
		return host;
	}


	/**
	 * Sets the host of the Java Agent to connect to.
	 *
	 * @param newHostValue New value to be used for this property.
	 * @throws CompoundException If there is any error while updating the
	 * client.
	 */
	public void setHost(String newHostValue)
	throws CompoundException
	{
		synchronized (this)
		{
			logger.debug("PingBean.setHost() - newHostValue: " + newHostValue);
			// This comparison is null-safe. An equal value, including null replacing null, changes
			// nothing and fires no event.
			if (host == null && newHostValue != null ||
					host != null && !host.equals(newHostValue))
			{
				String oldHost = host;
				// This is captured before disconnect() clears pingableClient.
				boolean wasConnected = (pingableClient != null);

				disconnect();
				host = newHostValue;
				try
				{
					if (wasConnected)
					{
						// A bean that was disconnected stays disconnected; only the property
						// changes.
						connect();
					}
				}
				finally
				{
                    // Fire property change event, even if error in connect.
					propertyChangeListeners.firePropertyChange(
							"host", oldHost, host);
				}
			}
		}
	}


	/**
	 * Provides access to the port number on the server to which we are
	 * trying to connect.
	 *
	 * @return the Port number on the server to which we are trying to connect.
	 */
	public int getPort()
	{
		return port;
	}


	/**
	 * Sets the port number of the Java Agent to connect to.
	 *
	 * @param newPortValue New value to be used for this property.
	 *
	 * @throws CompoundException If there is any error while updating the
	 * client.
	 */
	public void setPort(int newPortValue)
	throws CompoundException
	{
		synchronized (this)
		{
			logger.debug("PingBean.setHost() - newPortValue: " + newPortValue);
			// Setting the current port is a no-op with no disconnect and no event.
			if (newPortValue != port)
			{
				int oldPort = port;
				boolean wasConnected = (pingableClient != null);

				disconnect();
				port = newPortValue;
				try
				{
					if (wasConnected)
					{
						connect();
					}
				}
				finally
				{
                    // Fire property change event, even if error in connect.
					propertyChangeListeners.firePropertyChange(
							"port", new Integer(oldPort), new Integer(port));
				}
			}
		}
	}


	/**
	 * Provides access to the name of the this process for the purposes of
	 * identification.
	 *
	 * @return the Name of this process.
	 */
	public String getProcessName()
	{
		return processName;
	}

	/**
	 * Sets the name of this Java process.  Must do the usual reconnection thing
	 * if we are connected.
	 *
	 * @param newProcessName New value to be used for the processName property.
	 * @throws CompoundException if there is any problem while updating the
	 * client.
	 */
	public void setProcessName(String newProcessName)
	throws CompoundException
	{
		synchronized (this)
		{
			// The reconnect below uses only host and port; processName is not passed to connect().
			logger.debug("AbstractEngineClientBean.setProcessName() - " +
					"newProcessName: " + newProcessName);
			if (processName == null && newProcessName != null ||
					processName != null && !processName.equals(newProcessName))
			{
				String oldProcessName = processName;
				boolean wasConnected = (pingableClient != null);

				disconnect();
				processName = newProcessName;
				try
                {
					if (wasConnected)
					{
						connect();
					}
				}
				finally
				{
					// Fire property change event, even if error in connect.
					propertyChangeListeners.firePropertyChange(
							"processName", oldProcessName, processName);
				}
			}
		}
	}


	/**
	 * Convenience method to determine the connection status of the bean.  This
	 * method simply aliases getBeanConnected().
	 *
	 * @return true if it appears to be connected, false if not. <br>
	 * <b>Note: the status may change at any moment after it has been read.</b>
	 */
	public boolean isBeanConnected()
	{
		return getBeanConnected();
	}


	/**
	 * Determines the connection status of the bean.
	 *
	 * @return true if it appears to be connected, false if not. <br>
	 * <b>Note: the status may change at any moment after it has been read.</b>
	 */
	public boolean getBeanConnected()
	{
		return beanConnected;
	}


	/**
	 * Sets our connected state and raises a property change event if
	 * needed.  The property change event is avoided if we are in the process of
	 * shutting down.
	 *
	 * @param newBeanConnectedValue update value for the beanConnected bean
	 * property.
	 */
	private void setBeanConnected(boolean newBeanConnectedValue)
	{
		// Only sends message out if we have a different status.
		synchronized (this)
		{
			// Repeated polls with the same result fire nothing; only a real change notifies
			// listeners.
			if (newBeanConnectedValue != beanConnected)
			{
				// The old value is boxed before the field is overwritten.
				Boolean oldBeanConnected = beanConnected ? Boolean.TRUE : Boolean.FALSE;
				beanConnected = newBeanConnectedValue;
				logger.debug("PingBean.setBeanConnected() - new value for " +
						"beanConnected property is " + beanConnected);
				// During shutdown the field still changes, but listeners hear nothing.
				if (!shuttingDown)
				{
					// Listeners run while the bean monitor is held, and from the polling thread as
					// well as from callers.
					propertyChangeListeners.firePropertyChange(
							"beanConnected",
							oldBeanConnected,
							beanConnected ? Boolean.TRUE : Boolean.FALSE);
				}
			}
		}
	}


	/**
	 * Indicates whether the background thread polling the server is
	 * present.
	 *
	 * @return true if we are polling, false if not.
	 */
	public boolean isPolling()
	{
		// This stays true from connect() until disconnect(), even after the thread has left its
		// loop at shutdown.
		return connectionPollingThread != null;
	}


	/**
	 * Returns the number of milliseconds for which the background thread
	 * responsible for testing and polling the connection status will sleep
	 * for.
	 *
	 * @return  number of milliseconds to sleep for, in order to allow the
	 * polling thread to conduct a test of the connection.
	 */
	public int getConnectionPollingInterval()
	{
		return connectionPollingInterval;
	}


	/**
	 * Modifies the number of milliseconds for which the background thread
	 * responsible for testing and polling the connection status will sleep
	 * for on its next activation.
	 *
	 * @param milliseconds number of milliseconds to sleep for, in order to
	 * allow the polling thread to conduct a test of the connection.
	 */
	public void setConnectionPollingInterval(int milliseconds)
	{
		// The old value is captured before either branch overwrites the field.
		Integer oldInterval = new Integer(connectionPollingInterval);
		// Zero is accepted and makes the thread sleep(0), so it pings back to back. Negative
		// values become the default.
		if (milliseconds >= 0)
		{
			connectionPollingInterval = milliseconds;
		}
		else
		{
            // Set to default interval to avoid having to check for a negative
            // value anywhere else.
			connectionPollingInterval = DEFAULT_CONNECTION_POLLING_INTERVAL;
		}
		// No event fires when the value is unchanged. For example, passing -5 while already at the
		// default does nothing.
		if (!oldInterval.equals(new Integer(connectionPollingInterval)))
		{
			synchronized (this)
			{
				if (connectionPollingThread != null)
				{
					// This takes effect at the thread's next sleep; a sleep in progress is not
					// shortened.
					connectionPollingThread.setInterval(
							connectionPollingInterval);
				}
			}
			propertyChangeListeners.firePropertyChange(
					"connectionPollingInterval",
					oldInterval,
					new Integer(connectionPollingInterval));
		}
	}


	/**
	 * Sets our property to the supplied applet, so that we know what
	 * applet we are being used from.
	 *
	 * @param newApplet applet to register with this Bean.
	 */
	public void setApplet(Applet newApplet)
	{
        applet = newApplet;
	}


	/**
	 * Our property to the supplied applet, so that we can get that applet for
	 * any work required.
	 *
	 * @return the applet associated with this bean.
	 */
	public Applet getApplet()
	{
		return applet;
	}


	/**
	 * Removes the supplied class as a listener for supported propertyChange
	 * events.
	 *
	 * @param listener the PropertyChangeListener to remove.
	 */
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener)
	{
		propertyChangeListeners.removePropertyChangeListener(listener);
	}


	/**
	 * Adds the supplied class as a listener for supported propertyChange
	 * events.
	 *
	 * @param listener the PropertyChangeListener to add.
	 */
	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener)
	{
		propertyChangeListeners.addPropertyChangeListener(listener);
	}


	/**
	 * Removes the supplied listener for the property name.
	 *
	 * @param propertyName the propertyName to listen to.
	 * @param listener the PropertyChangeListener to remove.
	 */
	public void removePropertyChangeListener(
			String propertyName,
			PropertyChangeListener listener)
	{
		propertyChangeListeners.removePropertyChangeListener(propertyName,
			listener);
	}


	/**
	 * Adds the supplied listener for a property.
	 *
	 * @param propertyName the propertyName to listen to.
	 * @param listener the PropertyChangeListener to add.
	 */
	public void addPropertyChangeListener(
			String propertyName,
			PropertyChangeListener listener)
	{
		propertyChangeListeners.addPropertyChangeListener(propertyName,
			listener);
	}


	/**
	 * Pings the server at regular intervals and updates the connection status
	 * of the bean accordingly.
	 * <p>
	 * The thread will finish when asked by a call to finish(), or
	 * by the containing bean being shut down (the <code>shuttingDown</code>
	 * member variable being set).
	 */
	class ConnectionPollingThread extends Thread
	{
		/** Set to true when we are finishing. */
		private boolean done = false;

		/**
		 * Local reference to the pingable object used to poll the server.
		 */
		private PingableClient pingableClient = null;

		/** Thread interval in milliseconds. */
		private int interval = 0;


		/**
		 * Only constructor.
		 *
		 * @param server the reference to the PingableClient interface for the
		 * server connection.
		 * @param polling_interval Polling interval in milliseconds.
		 */
		public ConnectionPollingThread(
				PingableClient server, int polling_interval)
		{
			super("PingBean$ConnectionPollingThread");
			this.pingableClient = server;
			this.interval = polling_interval;

			try
			{
				// The thread is made a daemon before start() so it cannot keep the VM alive on its
				// own.
				setDaemon(true);
			}
			catch (IllegalThreadStateException itse)
			{
				logger.warn("PingBean$ConnectionPollingThread.<init> - " +
						"Cannot daemonise the thread (it is already started");
			}
			catch (SecurityException se)
			{
				logger.warn("PingBean$ConnectionPollingThread.<init> - " +
						"Cannot daemonise the thread (security constraint violation)");
			}
		}


		/**
		 * Thread loop runs here.
		 */
		public void run()
		{
			logger.debug("PingBean$ConnectionPollingThread.run() - " +
					"polling loop now starting...");

			while (!done)
			{
				try
				{
					// The whole ping runs under the bean monitor, so setters, disconnect() and
					// pingServer() wait for a ping in progress.
					synchronized (PingBean.this)
					{
						if (pingableClient != null)
						{
							try
							{
								// This uses the thread's own reference, which finish() clears, not
								// the bean's field.
								pingableClient.ping();
								// Success. We must be connected.
								setBeanConnected(true);
							}
							catch(Throwable t)
							{
								logger.warn("PingBean$ConnectionPollingThread" +
										".run() - Lost connection to server.");
								setBeanConnected(false);
							}
						}
						else
						{
							logger.debug("PingBean$ConnectionPollingThread" +
									".run() - no Pingable interface " +
									"available.");
						}

						// stop polling now that we are in the shutdown process.
						if (shuttingDown)
						{
							// The continue skips the sleep, and since done is set the loop ends.
							done = true;
							// skip the sleep; the loop ends since done is set
							continue;
						}
					} // end synchronized
				}
				catch (Throwable t)
				{
					// Just log and ignore.
					logger.warn("PingBean$ConnectionPollingThread.run() - " +
							"Error while getting status");
					// Any failure is logged and polling carries on at the next interval.
					logger.debug("", t);
				}

				try
				{
					// The sleep is outside the monitor so other callers can take the bean lock
					// between polls.
					sleep(interval);
				}
				catch (InterruptedException e)
				{
					// interrupted by disconnect(); the loop condition decides.
				}
			}
			logger.debug("PingBean$ConnectionPollingThread.run() - " +
					"polling loop complete.");
		}


		/**
		 * Modifies the internal polling interval, overriding any value that
		 * may have been previously set.
		 *
		 * @param milliseconds the number of milliseconds to sleep for between
		 * tests of the connection.
		 */
		public void setInterval(int milliseconds)
		{
			interval = milliseconds;
		}

		/**
		 * After initial construction, sets the server used to test the
		 * connection explicitly.
		 *
		 * @param server the new server to try to send messages to in order to
		 * test the connection.
		 */
		public void setServer(PingableClient server)
		{
			pingableClient = server;
		}


		/**
		 * Convenience method to finish off the thread. For which we simply
		 * say it is done, and set the local server reference to null.
		 */
		public void finish()
		{
			logger.debug("PingBean$ConnectionPollingThread.finish()");
			done = true;
			// Clearing the reference stops a thread that wakes mid-loop from pinging the old
			// client.
			setServer(null);
		}
	}
}
