package com.raldemex.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * @brief Java Virtual Machine feature utilities.
 */

public class JVMUtil
{
	private final static Logger logger = Logger.getLogger( JVMUtil.class );

	private static boolean s_supportsShutdownHook = false;
	private static boolean s_supportsCollections = false;
	private static Method s_addShutdownHookMethod;
	private static Method s_removeShutdownHookMethod;

	/**
	 * Probes the running VM once, at class load. Any failure leaves the matching flag false
	 * instead of failing class initialisation.
	 */
	static
	{
		// Check if this VM supports shutdown hooks
		final Class<Runtime> runtimeClass = Runtime.class;
		try
		{
			s_addShutdownHookMethod = runtimeClass.getMethod("addShutdownHook",new Class[]{Thread.class});
			s_removeShutdownHookMethod = runtimeClass.getMethod("removeShutdownHook",new Class[]{Thread.class});

			// This is reached only when both lookups above succeed, because a failure in either
			// jumps straight to the catch.
			if ( s_addShutdownHookMethod != null )
				s_supportsShutdownHook = true;
		}
		catch( Throwable t )
		{
		}

		// Check if this VM supports Java Collection classes
		s_supportsCollections = false;
		try
		{
			// Only the presence of the class is tested. Any Throwable while loading it leaves the
			// flag false.
			Class.forName("java.util.Collections");

			s_supportsCollections = true;
		}
		catch (Throwable t)
		{
		}
	}

	JVMUtil()
	{
	}

	/**
	 * Determine if shutdown hooks are supported by the JVM.
	 */
	public static boolean isShutdownHookSupported()
	{
		return s_supportsShutdownHook;
	}

	/**
	 * Determine if Java Collection classes are supported by the JVM.
	 */
	public static boolean isCollectionsSupported()
	{
		return s_supportsCollections;
	}

	/**
	 * Get the method used to add a shutdown hook.
	 */
	public static Method getAddShutdownHookMethod()
	{
		return s_addShutdownHookMethod;
	}

	/**
	 * Get the method used to remove a shutdown hook.
	 */
	public static Method getRemoveShutdownHookMethod()
	{
		return s_removeShutdownHookMethod;
	}

	/**
	 * Log the current stack trace as a warning using the com.raldemex.util.JVMUtil
	 * log category. This method must not be used in methods which execute 
	 * frequently, even in exceptional scenarios, since acquiring the stack trace
	 * can be slow and return large information.
	 */
	public static void logStackTrace()
	{
		// The check avoids building the full thread dump, which is costly, when the warning would
		// be discarded anyway.
		if (logger.warnEnabled())
			logger.warn("\nStack trace: \n"+getStackTraceString("\t"));
	}
	
	/**
	 * Retrieve a detailed description of the current threads running in the
	 * JVM along with their stack traces.
	 * <p>
	 * 
	 * @param linePrefix a prefix to put at the beginning of each output
	 *             line
	 * @return the thread and stack traces for the current JVM 
	 */
	public static String getStackTraceString( String linePrefix )
	{
		// A null prefix is treated as no prefix.
		if (linePrefix==null) linePrefix = "";
		final StringBuilder result = new StringBuilder();
		try	{
			final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			
			// first report on any monitor deadlocks
			
			long[] deadlockedThreads = bean.findMonitorDeadlockedThreads();
	        // findMonitorDeadlockedThreads returns null when there is no deadlock, so both null
	        // and empty mean there is nothing to report.
	        if (deadlockedThreads != null && deadlockedThreads.length > 0) {
	        	result.append(linePrefix);
	        	result.append("=== Monitor deadlock detected between the following threads: ===");
	        	for (ThreadInfo ti : bean.getThreadInfo(deadlockedThreads)) {
	        		result.append("\n");
		        	// The prefix is doubled so deadlocked threads sit one level deeper than their
		        	// heading line.
		        	result.append(linePrefix); result.append(linePrefix);
		        	result.append("- ");
		        	result.append(ti.toString().trim());
	        	}
	        	result.append("\n\n");
	        }
	        
			ThreadInfo threadInfo[];
			// The method is looked up reflectively so this class has no compile-time link to it.
			// Any exception here falls back to getThreadInfo with unlimited depth, which gives
			// frames but no lock details.
			try {
				// Java 1.6 API but don't link to it at the 
				// compile-time to avoid source incompatibility issue
				Method m = bean.getClass().getMethod("dumpAllThreads", boolean.class, boolean.class);
				m.setAccessible(true);
				threadInfo = (ThreadInfo[]) m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				// failed to call dumpAllThreads, fall back 
				// to pre-j2se 1.6 method
				final long[] threadArray = bean.getAllThreadIds();
				threadInfo = bean.getThreadInfo(threadArray, Integer.MAX_VALUE);
			}

			// Sort order is: housekeeping threads last, "main" first, then names with the fixed
			// prefix below, then live threads before terminated ones, then names ignoring case.
			// Example: Finalizer, worker, main sorts to main, worker, Finalizer.
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
				// Create a somewhat better order for the threads than the sorting in ThreadInfo.dump()
				private boolean isJavaThread(final String name)
				{
					return name.equals("Finalizer") || name.equals("Reference Handler") || name.equals("Signal Dispatcher") || name.equals("Attach Listener") || name.equals("DestroyJavaVM");
				}
				public int compare(ThreadInfo o1, ThreadInfo o2)
				{
					if(o1==o2) return 0;
					// it is annoying to have so many java threads at the start of the list!
					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
					if (result!=0) return result;
					
					// put main at the top
					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0); 
					if (result!=0) return -result;

					// then Raldemex threads
					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0); 
					if (result!=0) return -result;

					// dead threads near the end please
					result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0); 
					if (result!=0) return result;

					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});

			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				// ThreadInfo.toString cuts the stack to a few frames, so only its first line is kept
				// and the full stack is built here.
				result.append(ti.toString().split("\n", 2)[0]);
				// Frames are indented three spaces after the prefix, and each entry ends with
				// a blank prefixed line.
				if (ti.getStackTrace()!=null) {
					for (StackTraceElement line: ti.getStackTrace()) {
						result.append("\n");
						result.append(linePrefix);
						result.append("   ");
						result.append(line.toString());
					}
				}
				result.append("\n");
				result.append(linePrefix);
				result.append("\n");
				result.append(linePrefix);
			}
			result.append("=== Raldemex product version: releases/4.3.3_HF@169323 ===");
			return result.toString();
		} catch (Exception e) {
			// Any exception on the management bean path, including in sorting, falls back to the
			// dump below.
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			// fall back to Thread.getAllStackTraces()
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	/**
	 * Builds the dump from Thread.getAllStackTraces, without deadlock or lock details.
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		final StringBuilder result = new StringBuilder();
		final Map<Thread,StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> l = new ArrayList<Thread>(st.keySet());
		
		Collections.sort(l, new Comparator<Thread>() {
			public int compare(Thread o1, Thread o2)
			{
				if(o1==o2) return 0;
				// Threads whose class is in java.lang.ref sort last. Then daemon threads sort
				// after others, RUNNABLE before other states, TERMINATED after other states, and
				// finally names ignoring case.
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result!=0) return result;
				
				// daemon threads near the end please
				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0); 
				if (result!=0) return result;

				// runnable first
				result = (o1.getState()!=Thread.State.RUNNABLE?1:0) - (o2.getState()!=Thread.State.RUNNABLE?1:0); 
				if (result!=0) return result;

				// dead threads near the end please
				result = (o1.getState()==Thread.State.TERMINATED?1:0) - (o2.getState()==Thread.State.TERMINATED?1:0); 
				if (result!=0) return result;

				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
		});
		
		for (Thread t: l) {
			// A blank line separates entries, with none before the first.
			if (result.length()!=0) result.append("\n\n");
			
			// Keys and frames come from the same snapshot map, so every listed thread has a frame
			// array.
			StackTraceElement[] el = st.get(t);
			result.append(linePrefix);
			result.append('"');
			result.append(t.getName());
			result.append('"');
			result.append(' ');
			
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			// The class name is shown only for Thread subclasses.
			if (t.getClass() != Thread.class) {
				result.append(" ("+t.getClass().getName()+")");
			}
			
			for (StackTraceElement line: el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		result.append("\nRaldemex product version: releases/4.3.3_HF@169323");
		return result.toString();
	}
}
