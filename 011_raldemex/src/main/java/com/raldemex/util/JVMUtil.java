package com.raldemex.util;

import com.raldemex.util.concurrent.RaldemexThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

/** Provides methods for getting information about the Java virtual machine
 * including thread dumps and memory usage, working around Java security 
 * limitations, and setting up shutdown hooks.
 * 
 */
public class JVMUtil
{
	private static final Logger logger = Logger.getLogger(JVMUtil.class);
	
	/**
	 * Read once when the class loads. Only "true" (in any case) disables hooks.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	
	// prevent instantiation of utility class
	JVMUtil() {}
	
	// ------------------------
	// shutdown hooks
	// ------------------------
	
	/** a hook thread which is added to the runtime */
	final static Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false)
	{
		@Override
		public void call() throws Exception
		{
			logger.debug("Raldemex shutdown hooks - starting");
			
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
			
			// The hooks are copied under the lock and run outside it, so a hook that calls
			// removeShutdownHook does not change the map being iterated, and other threads are not
			// blocked while hooks run.
			synchronized (hooks)
			{
				for (Map.Entry<Runnable, String> e : hooks.entrySet())
				{
					items.add(e);
				}
				// Cleared so that removeShutdownHook called from inside a hook does not call
				// Runtime.removeShutdownHook, which throws IllegalStateException once shutdown has
				// begun.
				hookAdded = false;
			}
			if (items.size()>10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			for (Map.Entry<Runnable, String> e: items)
			{
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// Each hook is isolated, so one that throws an Exception is logged and the rest
				// still run. Errors are not caught.
				try
				{
					e.getKey().run();
				}
				catch (Exception ex)
				{
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			
			logger.debug("Raldemex shutdown hooks - done ("+items.size()+" hooks registered)");
		}
	};

	/** Sets up a shutdown hook.<p/>
	 *
	 * All hooks are run in registration order by a single JVM shutdown hook thread.
	 * Does nothing if the system property com.raldemex.util.DISABLE_SHUTDOWN_HOOKS is true.
	 * 
	 * @param runnable		a runnable to execute when the JVM shuts down
	 * @param displayName	a display name, used in log messages
	 */
	public static void addShutdownHook(Runnable runnable, String displayName)
	{
		if (DISABLE_SHUTDOWN_HOOKS)
		{
			return;
		}
		
		synchronized (hooks)
		{		
			// do not call Runtime.addShutdownHook except the first time we try adding a hook
			if (!hookAdded)
				Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			// LinkedHashMap keeps registration order. Adding the same runnable again replaces its
			// display name but keeps its original position.
			hooks.put(runnable, displayName);
		}
	}
	
	/**
	 * Removes a shutdown hook which was added with {@link #addShutdownHook(Runnable, String)}
	 * 
	 * @param runnable     <code>runnable</code> which was added to shutdown hooks earlier.
	 */
	public static void removeShutdownHook(Runnable runnable)
	{
		synchronized (JVMUtil.hooks)
		{
			JVMUtil.hooks.remove(runnable);
			
			// unregister the hook thread once no hooks remain
			if (hookAdded && JVMUtil.hooks.isEmpty())
			{
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	/** 
	 * set when we call Runtime.addShutdownHook
	 */
	private static boolean hookAdded = false;
	
	/** 
	 * the hooks to run
	 */	
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();
	
	/** 
	 * Logs a stacktrace dump of all threads at warn level (see {@link #getStackTraceString(String)})
	 */
	public static void logStackTrace()
	{
		if (logger.warnEnabled())
			logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}
	
	/** Returns a string representation of the stack frame
	 * for all current threads.
	 * <p>
	 * This is done by calling {@link ThreadInfo#toString()} 
	 * for each thread if possible, and falling back 
	 * to {@link Thread#getAllStackTraces()} 
	 * if ThreadInfo isn't available.
	 * 
	 * @param  linePrefix If non-null and non-empty, this string 
	 * 						will be added to the start of every 
	 * 						line (useful if you don't know the logger
	 * 						you're going to use, and it may have a 
	 * 						prefix attached already)
	 * @return String		A string representation of the stack frame
	 * @see JVMUtil#logStackTrace()
	 */
	public static String getStackTraceString(String linePrefix)
	{
		if (linePrefix==null) linePrefix="";
		StringBuilder result = new StringBuilder();
		
		try
		{
			// Use ThreadMXBean
			java.lang.management.ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();
			
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks!=null && deadlocks.length>0)
			{
				result.append(linePrefix).append("=== Monitor deadlock detected between the following threads: ===");
				for (java.lang.management.ThreadInfo ti: bean.getThreadInfo(deadlocks))
				{
					// The prefix is doubled to indent deadlocked threads under the heading.
					result.append("\n").append(linePrefix).append(linePrefix).append("- ").append(ti.toString().trim());					
				}
				result.append("\n\n");
			}
			
			java.lang.management.ThreadInfo[] threadInfo;
			
			try
			{
				// Called through reflection. Both flags ask for locked monitors and synchronizers
				// in the output.
				java.lang.reflect.Method m = bean.getClass().getMethod("dumpAllThreads", new Class[]{ boolean.class, boolean.class });
				m.setAccessible(true);
				threadInfo = (java.lang.management.ThreadInfo[])m.invoke(bean, new Object[]{ true, true });
			} catch (Exception e) { 
				// dumpAllThreads is not available
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				// A maxDepth of Integer.MAX_VALUE asks for the full stack of every thread.
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>()
			{
				private boolean isJavaThread(String name)
				{
					return name.equals("Finalizer") 
					|| name.equals("Reference Handler")
					|| name.equals("Signal Dispatcher")
					|| name.equals("Attach Listener")
					|| name.equals("DestroyJavaVM"); 
				}
				@Override
				public int compare(java.lang.management.ThreadInfo o1, java.lang.management.ThreadInfo o2)
				{
					if (o1 == o2)
						return 0;
					// Each key compares 0/1 flags. Java internal threads go last, then "main"
					// comes first, then names with the prefix tested here, then terminated threads
					// go last, then names in case-insensitive order.
					int result = (isJavaThread(o1.getThreadName())?1:0) -(isJavaThread(o2.getThreadName())?1:0); // Java internal threads to the bottom
					if (result != 0) return result;
					result = (o1.getThreadName().equals("main")?1:0) -(o2.getThreadName().equals("main")?1:0); // main thread first
					if (result != 0) return -result;
					result = (o1.getThreadName().startsWith("Raldemex")?1:0) -(o2.getThreadName().startsWith("Raldemex")?1:0); // then Raldemex threads
					if (result != 0) return -result;
					result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) -(o2.getThreadState()==Thread.State.TERMINATED?1:0); // exited threads to the bottom							
					if (result != 0) return result;
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName()); // otherwise sort by name
				}
			});

			// Only the first line needs the prefix here. Every later line gets it after its
			// newline.
			result.append(linePrefix);
			for (java.lang.management.ThreadInfo ti: threadInfo)
			{
				String tiString = ti.toString();
				// Multi-line thread info is treated as complete, so only its line breaks get the
				// prefix. Single-line info gets its frames appended here, indented three spaces.
				if (tiString.contains("\n"))
					result.append(tiString.replace("\n", "\n"+linePrefix)); // multi-line thread info: prefix every line
				else
				{
					result.append(tiString);
					if (ti.getStackTrace()!=null)
					for (StackTraceElement line: ti.getStackTrace())
					{
						result.append("\n").append(linePrefix).append("   ").append(line.toString());
					}
					result.append("\n").append(linePrefix).append("\n").append(linePrefix);
				}
			}
			
			result.append("=== Raldemex product version: rel/10.7.2.x@391135 ===");
			return result.toString();

		}
		catch (Exception e)
		{
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}

	// Fallback used when ThreadMXBean cannot be used
	private static String getLegacyStackTraceString(String linePrefix)
	{
		StringBuilder result = new StringBuilder();

		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			@Override
			public int compare(java.lang.Thread o1,	java.lang.Thread o2)
			{
				if (o1 == o2)
					return 0;
				// Threads whose class is in the java.lang.ref package sort last. Then daemons go
				// below non-daemons, non-RUNNABLE threads below RUNNABLE ones, and terminated
				// threads go last.
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) -(o2.getClass().getName().startsWith("java.lang.ref.")?1:0); // internal threads to the bottom
				if (result != 0) return result;		
				result = (o1.isDaemon()?1:0) -(o2.isDaemon()?1:0); // non-daemon threads above daemon threads
				if (result != 0) return result;
				result = (o1.getState()!=Thread.State.RUNNABLE?1:0) -(o2.getState()!=Thread.State.RUNNABLE?1:0);
				if (result != 0) return result;
				result = (o1.getState()==Thread.State.TERMINATED?1:0) -(o2.getState()==Thread.State.TERMINATED?1:0); // exited threads to the bottom							
				if (result != 0) return result;
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName()); // otherwise sort by name
			}
		});
		for (Thread t: threads)
		{
			// The separator goes only between entries, never before the first one.
			if (result.length() != 0) {
				result.append("\n\n");
			}
			StackTraceElement[] el = st.get(t);
						
			result.append(linePrefix);
			result.append('"');
			result.append(t.getName());
			result.append('"');
			result.append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority=" + t.getPriority() + " ");
			result.append("id=" + t.getId() + " ");
			result.append(t.getState());
			if (t.isInterrupted())
				result.append(" (interrupted)");
			if (t.getClass()!=Thread.class)
				result.append(" ("+t.getClass().getName()+")");
			for (StackTraceElement line: el)
			{
				result.append("\n").append(linePrefix).append('\t').append(line.toString());
			}
		}
		
		result.append("\nRaldemex product version: rel/10.7.2.x@391135");
		return result.toString();		
	}
	
	/** Returns a string describing the classpath in the specified
	 * classloader, in a user-friendly format for display in log 
	 * messages and the like.
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl)
	{
		if (cl==null)
		{
			return "<no classpath specified>";
		}
		else if (cl instanceof URLClassLoader)
		{
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length==0)
				return "<classpath is empty>";
			
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1)
				sb.append(" entry:");
			else
				sb.append(" entries:");
			for (URL u : urlcl.getURLs())
			{
				sb.append("\n\t").append(u.toString());
				try
				{
					if ("file".equals(u.getProtocol()))
					{
						// fall back to the raw path if the URL is not a valid URI
						File file;
						try
						{
							// toURI decodes escapes ("/a%20b" becomes "/a b"). getPath keeps them,
							// so it is used only when the URL is not a valid URI.
							file = new File(u.toURI());
						}
						catch (URISyntaxException e)
						{
							file = new File(u.getPath());
						}
						
						if (!file.exists())
						{
							sb.append(" (warning: path does not exist)");
						}
					}
				}
				catch (Exception e)
				{
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		}
		else
		{
			return "<unknown class loader "+cl+">";
		}
	}
	
	/** Retrieves the manifest for the specified class.
	 * 
	 * This only works when the class is within a JAR.
	 * 
	 * @param clazz the class to search for
	 * @return the manifest
	 * @throws IOException if no manifest could be found
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException
	{
		// find the dir this class is in
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		
		// strip one URL path segment per package level to get back to the root of the class's location
		String className = clazz.getName();
		// Strip one "/" segment per package level. Example: com.x.Foo at
		// "jar:file:/lib/x.jar!/com/x/Foo.class" loops twice, giving "jar:file:/lib/x.jar!/com",
		// and line 392 then cuts it to "jar:file:/lib/x.jar!".
		while (className.contains(".") && url.contains("/"))
		{
			// packageA.packageB.clazz => "/packageA/packageB/clazz.class" ->
			// "/packageA/packageB" etc
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		
		if (url.contains("/"))
		{
			url = url.substring(0, url.lastIndexOf('/'));
		}
		
		// Holds the last failure. If all four manifest names fail, that exception is thrown.
		IOException e = null;
		// try a few file names
		for(String suffix : new String[]
		{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"})
		{
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try
			{
				is = new URL(url+suffix).openStream();
				// Manifest reads the whole stream in its constructor, so closing it in finally is
				// fine.
				return new Manifest(is);
			}
			catch (IOException ex)
			{
				e = ex;
			}
			finally
			{
				if (is != null)
				{
					is.close();
				}
			}
		}
		throw e;
	}

	/** Obtain a manifest attribute for a particular class.
	 * 
	 * Note that this will not work when the class is loaded from a folder or
	 * file:// URL rather than a JAR file.
	 * 
	 * @param clazz the class
	 * @param attribute the attribute to fetch
	 * @return the attribute
	 * @throws IOException if the class does not come from a JAR or the attribute 
	 * doesn't exist
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException
	{
		Manifest mf = getManifestForClass(clazz);
		if (mf ==null)
		{
			throw new IOException("Manifest file not found for class '" + clazz.getName()+"'");
		}
		// The trimmed value must be non-empty, or it is reported as not found.
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result))
			throw new IOException("Manifest attribute '"+attribute+"' not found for class '" + clazz.getName()+"'");
		return result;
	}


	/** Obtain the OSGi or traditional Java Implementation-Version for a
	 * particular class from its JAR, if it came from a JAR.
	 * 
	 * Note that this will not work when the class is loaded from a folder or
	 * file:// URL rather than a JAR file.
	 * 
	 * @param clazz the class
	 * @return the implementation version
	 * @throws IOException if the class does not come from a JAR 
	 * or the Implementation-Version can't be found 
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException
	{
		try
		{	
			return getManifestAttribute(clazz, "Implementation-Version");
		} 
		catch (IOException e1)
		{	
			try {
				// Bundle-Version is tried only if Implementation-Version fails. If both fail, the
				// first exception is rethrown.
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				throw e1;
			}
		}
	}
	
	// -----------------------------------------------------
	// security manager to prevent code from shutting down the jvm
	// -----------------------------------------------------
	
	private static class RaldemexContainerSecurityManager extends SecurityManager
	{
	    /** Check one particular permission. */
	    @Override
	    public void checkPermission(Permission perm)
	    {
	        // Matches RuntimePermission "exitVM.<status>". Throwing here makes System.exit throw
	        // SecurityException in its caller. Every other permission is allowed.
	        if (perm.getName().startsWith("exitVM"))
	        {
	        	SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
	        	logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
	        	throw se;
	        }    
	    }
	   
	    /** Check in a context. */
	    @Override
	    public void checkPermission(Permission perm, Object context)
	    {
	    	// we don't bother doing anything about specific contexts
	    }
	}
	
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();

	/** Initializes SecurityManager to prevent System.exit from 
	 * taking down the JVM if it's currently not set (i.e. the 
	 * JVM is not running code adding its own SecurityManager)
	 */
	public static void disableSystemExit()
	{
		// Installed only when no security manager exists. Calling this again after our own manager
		// is set does nothing.
		if (System.getSecurityManager()==null)
		{
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} 
		else if (System.getSecurityManager()!=RALDEMEX_CONTAINER_SECURITY_MANAGER)
		{
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}

	/**
	 * creates a JAPI class loader for the specified classpath (absolute path to folder or jar) paths
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException
	{
		try
		{
			URL[] urls = new URL[paths.length];
			// File.toURI resolves relative paths against the working directory and adds a trailing
			// "/" for existing directories, which URLClassLoader treats as folders rather than
			// JARs.
			for (int i=0; i<paths.length; i++)
				urls[i] = new File(paths[i]).toURI().toURL();

			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	// ------------------------------
	// instrumentation
	// ------------------------------
	
	/** Uses JMX to obtain various measurements of used and free JVM memory. 
	 * 
	 * @return a map of stats
	 */
	static public Map<String, Long> getJVMMemoryUsage()
	{
		Map<String, Long> mem = new HashMap<String, Long>();

		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Free heap is taken as max minus used, not committed minus used.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());

		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools)
		{
			usedPool += pool.getMemoryUsed();
		}

		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		// The total adds heap, non-heap and direct or mapped buffer pool usage.
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool);

		// activeCount is an estimate that covers only the current thread's group.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		return mem;
	}
}
