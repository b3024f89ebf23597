package com.raldemex.util.concurrent;

import com.raldemex.util.Logger;

import java.util.concurrent.TimeoutException;

/**
 * A thread base class that can be cancelled, providing some useful methods for
 * starting, cancelling and joining threads.
 * 
 * All RaldemexThreads implementations must complete in a timely fashion when a 
 * cancel has been requested. This may be achieved by their implementation code 
 * polling {@link #isCancelled()} or other conditions, or by having a {@link #call()} 
 * implementation interruptable through {@link Thread#interrupt()} result in an 
 * {@link InterruptedException}. 
 * 
 * The default is to support interruption, but if you are not able to cause an 
 * interrupted thread to fail with an {@link InterruptedException} (for example, 
 * because you're using some third party library that doesn't respect this 
 * mechanism) you can call the constructor with canInterrupt=false into which 
 * case cancellation may be delayed until the {@link #call()} method regularly 
 * polls {@link #isCancelled()}.
 * 
 */
public abstract class RaldemexThread extends Thread implements Cancellable 
{
	private static final Logger STATIC_LOGGER = Logger.getLogger(RaldemexThread.class);
	private final Logger logger = Logger.getLogger(getLoggerName());
	
	/** Whether this thread will be interruptable when it's interrupted */
	private final boolean canInterrupt;
	
	private volatile boolean cancelRequested=false;
	
	private volatile Exception exception = null;
	
	/**
	 * @param threadName The name of this thread class, which will have "Raldemex." prepended to it
	 */
	public RaldemexThread(String threadName)
	{
		this(threadName, true, true);
	}
	/**
	 * @param threadName The name of this thread class, which will have "Raldemex." prepended to it
	 * @param canInterrupt true if cancel() is intended to actually interrupt
	 * @param isDaemon if true, the thread will be background thread that doesn't impede shutdown
	 */
	public RaldemexThread(String threadName, boolean canInterrupt, boolean isDaemon)
	{
		super("Raldemex."+threadName);
		if (threadName == null || threadName.length() == 0) {
			throw new IllegalArgumentException("Cannot create thread with no name");
		}
		setDaemon(isDaemon);
		this.canInterrupt = canInterrupt;
	}
	
	/**
	 * Start the thread
	 */
	public RaldemexThread startThread()
	{
		super.start();
		return this;
	}

	/**
	 * Must be implemented by concrete class
	 */
	public abstract void call() throws Exception;

	/* ------------------------------------------------------	
	 | Cancellation API
	 + ------------------------------------------------------ */
	/**
	 * Request graceful cancellation of this thread. {@link #isCancelled()} will be set to true. 
	 * Depending on {@link #canInterrupt}, the thread may be interrupted.
	 */
	public void cancel() 
	{
		if (getState()!=State.TERMINATED) // can do nothing once thread has completed
		{
			logger.debug("Requesting cancellation of thread: "+getName());
			cancelRequested = true;
			if (canInterrupt) interrupt();
		}
	}

	/** 
	 * Returns true if this thread has been cancelled, and hence should exit as soon as possible.
	 */
	public boolean isCancelled() 
	{
		return cancelRequested;
	}

	/* ------------------------------------------------------	
	 | Accessors
	 + ------------------------------------------------------ */
	/**
	 * @return true if an exception was thrown from call()
	 */
	public boolean isFailed() 
	{
		return exception!=null;
	}
	

	/* ------------------------------------------------------	
	 | @OverRide JavaLangThread
	 + ------------------------------------------------------ */
	private static final boolean LOG_STACK_ON_CANCEL = Boolean.getBoolean("com.raldemex.RaldemexThread.LOG_STACK_ON_CANCEL");
	@Override
	public final void run() 
	{
		logger.debug("Thread "+getName()+" started");
		try
		{
			call();
			logger.debug("Thread "+getName()+" completed successfully");
		}
		catch (InterruptedException e)
		{
			if (isCancelled()) {
				if (!LOG_STACK_ON_CANCEL)
					logger.debug("Thread "+getName()+" terminated due to being cancelled.");
				else
					logger.debug("Thread "+getName()+" terminated due to being cancelled: ", e);
			} else {
				logger.warn("Thread "+getName()+" terminated due to being interrupted: ", e);
				exception = e;
			}
		}
		catch (Exception e)
		{
			logger.error("Thread "+getName()+" terminated with exception: ", e);
			exception = e;
		}
	}


	/* ------------------------------------------------------	
	 | Utility methods
	 + ------------------------------------------------------ */
	
	/**	Joins without throwing an exception, returning false if the thread is 
	 *  interrupted (which also re-interrupts the current thread)
	 *  
	 * @return whether the thread is now dead. 
	 */
	public boolean joinUnchecked(long timeoutMillis)
	{
		return UncheckedUtils.join(this, timeoutMillis);
	}

	/**
	 * State-safe way of cancelling and then waiting for multiple threads to 
	 * terminate. Useful for cleaning up poisoned resources e.g. where thread may 
	 * be locking a resource but is stuck doing some really long blocking operation
	 * and so can't be relied upon to release the resource. 
	 * 
	 * @param totalTimeoutMillis maximum length to wait, or <=0 to wait indefinitely.
	 * @param logErrorOnTimeout if join times out on any thread, log an 
	 *     error with the name and stack for that thread.
	 * @param threads all the threads to wait for (null threads are ignored)
	 * @return whether all threads are now dead. 
	 */
	public static boolean cancelAndJoin(long totalTimeoutMillis, boolean logErrorOnTimeout, RaldemexThread ...threads)
	{
		if (threads==null) return true; // nothing to cancel
		STATIC_LOGGER.debug("cancelAndJoin: cancelling and joining "+threads.length+" thread(s)");
		final long startTime = System.currentTimeMillis();

		for (RaldemexThread t:threads) if (t!=null) t.cancel();
		
		try 
		{
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException("Waiting thread was already interrupted when cancelAndJoin was called");
			
			for (RaldemexThread t:threads) 
			{
				if (t!=null) 
				{
					long time;
					if (totalTimeoutMillis<=0) {
						time=0;
					} else {
						time = totalTimeoutMillis-(System.currentTimeMillis()-startTime);
						if (time<=0) break; // avoid the rounding error where time==0 means wait forever
					}
					t.join(time);
				}
			}
					
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt(); // re-interrupt
			STATIC_LOGGER.debug("cancelAndJoin was aborted due to waiting thread being interrupted");
		}
		String reason = Thread.currentThread().isInterrupted() ? "Waiting thread was interrupted while" : "Timed out";
		boolean result = true;
		for (RaldemexThread t: threads)
		{
			if (t!=null && t.isAlive()) 
			{
				if (logErrorOnTimeout)
				{
					Exception e = new TimeoutException("Stack trace for "+t.getName()+" RaldemexThread that has still not terminated:");
					e.setStackTrace(t.getStackTrace());
					t.logger.error(reason+" waiting for thread '"+t.getName()+"' to terminate (timeout="+totalTimeoutMillis+"ms): ", e);
				}
				result=false;
			}
		}
		STATIC_LOGGER.debug("cancelAndJoin done");
		return result;
	}


	/**
	 * State-safe way of cancelling a thread. Useful because in the general case 
	 * it can be very hard to be sure that the thread isn't null and that it 
	 * hasn't already terminated. 
	 */
	public static void cancel(RaldemexThread thread)
	{
		if (thread!=null) thread.cancel();
	}
		

	private String getLoggerName()
	{
		String simpleName = getClass().getName();
		if (simpleName.indexOf('.')>=0) {
			simpleName = simpleName.substring(simpleName.lastIndexOf('.')+1);
		}
		return RaldemexThread.class.getName()+"."+simpleName;
	}

}
