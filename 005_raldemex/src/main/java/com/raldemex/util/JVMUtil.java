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

/**
 * Utility class for JVM inspection and control.
 */
public class JVMUtil
{
	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	JVMUtil()
	{
	}
	
	/**
	 * Read once at class load. When the system property is "true" in any case, addShutdownHook
	 * does nothing, while removeShutdownHook still runs against an empty map.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	/**
	 * Thread used to run all shutdown hooks. It is shared even if there 
	 * are multiple framework objects in the process.
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false/*no deadlock detection*/, /*non-daemon*/false)
	{
		@Override
		public void call() throws Exception
		{
			logger.debug("Raldemex shutdown hooks - starting");

			// Entries are copied under the lock and run after it is released. A hook that calls
			// removeShutdownHook then changes the map, not the copy being iterated, and other
			// threads are not held up by slow hooks.
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
			// Clearing hookAdded in the same locked block as the copy means a later
			// removeShutdownHook never calls Runtime.removeShutdownHook, which throws
			// IllegalStateException once shutdown has begun.
			synchronized(hooks)
			{
				for (Map.Entry<Runnable, String> e : hooks.entrySet())
					items.add(e);
				
				// must do this *before* unlocking
				JVMUtil.hookAdded = false;
			}
			// Only the first three hooks are named; get(2) cannot fail since the size is over 10.
			if (items.size()>10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "
					+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			
			for (Map.Entry<Runnable, String> e : items)
			{
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// Each hook gets its own try, so an Exception from one does not stop the rest.
				// Errors are not caught here.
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
	/**
	 * Adds an internal shutdown hook for the Raldemex Java Runtime (JAPIRuntime) only. Do not use this in 
	 * your applications. 
	 * 
	 * @param runnable The runnable object that should be called at shutdown.
	 * @param displayName The user-facing name that will appear in log and error messages 
	 * 
	 * @throws SecurityException
	 *             if the application does not have RuntimePermission("shutdownHooks")
	 */
	public static void addShutdownHook(Runnable runnable, String displayName)
	{
		if (DISABLE_SHUTDOWN_HOOKS) return;
		synchronized(hooks)
		{
			// Runtime.addShutdownHook throws IllegalArgumentException for a thread that is already
			// registered, so the shared thread is registered only while hookAdded is false; later
			// calls just add to the map.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			// LinkedHashMap keeps registration order, which is the order the hooks run in. Putting
			// the same runnable again replaces its name but keeps its first position.
			hooks.put(runnable, displayName);
		}
	}
	
	public static void removeShutdownHook(Runnable runnable)
	{
		synchronized(hooks)
		{
			hooks.remove(runnable);
			// The JVM hook is deregistered once the last runnable is gone, so a later
			// addShutdownHook registers it again.
			if (hookAdded && hooks.isEmpty())
			{
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}

	/**
	 * Read and written only while holding the hooks lock.
	 */
	private static boolean hookAdded = false;

	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();

	/**
	 * Writes a stack trace of every running thread to the log at WARN level, 
	 * if the low-level WARN-level logging line is enabled. Otherwise does nothing.
	 * 
	 * This method is intended for temporary use during debugging. 
	 */
	public static void logStackTrace()
	{
		if (logger.warnEnabled()) logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}

	/**
	 * Constructs a string containing a stack trace of every running thread. 
	 * 
	 * This method is intended for temporary use during debugging. 
	 * 
	 * @param linePrefix A string to use to indent each returned line. Can be 
	 * <code>null</code>, in which case no prefix is used 
	 * 
	 * @return The stack trace
	 */
	public static String getStackTraceString(String linePrefix)
	{
		if (linePrefix==null) linePrefix = ""; 
		
		// ThreadMXBean is used where possible, falling back to older methods 
		// if the newer ones are unavailable
		StringBuilder result = new StringBuilder();
		try
		{
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			
			// Returns null rather than an empty array when there is no deadlock. The prefix is
			// appended twice so each thread is indented one level under the heading.
			final long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if(deadlocks != null && deadlocks.length > 0) {
				result.append(linePrefix).append("=== Monitor deadlock detected between the following threads: ===");
				for(ThreadInfo ti : bean.getThreadInfo(deadlocks))
					result.append("\n").append(linePrefix).append(linePrefix).append("- ").append(ti.toString().trim());
				
				result.append("\n\n");
			}

			ThreadInfo[] threadInfo;
			// try calling using reflection so we don't break on Java 1.5 
			try {
				// Looked up on the runtime bean class, which may not be public, hence
				// setAccessible. The fallback asks for the full stack depth but gets no lock
				// information.
				Method m = bean.getClass().getMethod("dumpAllThreads", boolean.class, boolean.class);
				m.setAccessible(true);
				threadInfo = (ThreadInfo[]) m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			
			// Order is JVM-internal threads last, then main first, then names starting "Raldemex",
			// then live before TERMINATED, then case-insensitive name. Each step only breaks ties
			// left by the one before.
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>()
					{
						private boolean isJavaThread(String name) {
							return
								name.equals("Finalizer")
								|| name.equals("Reference Handler")
								|| name.equals("Signal Dispatcher")
								|| name.equals("Attach Listener")
								|| name.equals("DestroyJavaVM")
								;
						}
						
						public int compare(ThreadInfo o1, ThreadInfo o2) {
							if (o1==o2) return 0;
							
							// JVM-internal threads go last; main and Raldemex threads go first
							int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
							if (result!=0) return result;
							
							result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
							// Negated so a thread named "main" sorts before the others.
							if (result!=0) return -result;

							result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
							if (result!=0) return -result;

							result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0);
							if (result!=0) return result;
							
							return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
						}
					});
			
			// Every entry ends with the prefix, so the next entry and the version footer start
			// indented.
			result.append(linePrefix);
			for (ThreadInfo ti : threadInfo)
			{
				String tiString = ti.toString();
				if (tiString.contains("\n"))
				{ // some Java versions already include the stack in toString()
					result.append(tiString.replace("\n", "\n"+linePrefix));
				}
				else
				{
					result.append(tiString);
					if (ti.getStackTrace()!=null)
					{
						for (StackTraceElement line : ti.getStackTrace())
							result.append("\n").append(linePrefix).append("   ").append(line.toString());
					}
					result.append("\n").append(linePrefix).append("\n").append(linePrefix);
				}
			}

			result.append("=== Raldemex product version: rel/10.7.1.x@390694 ===");
			return result.toString();
		}
		catch(Exception e)
		{
			// Any failure in the ThreadMXBean path, including the sort, falls back to
			// Thread.getAllStackTraces.
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}
	private static String getLegacyStackTraceString(String linePrefix)
	{
		StringBuilder result = new StringBuilder();
		
		// fall back to a method that works in Java 1.5
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();

		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>()
				{
					public int compare(Thread o1, Thread o2) {
						if (o1==o2) return 0;
						
						// Threads whose class is in java.lang.ref go last, then daemons after
						// non-daemons, RUNNABLE before other states, TERMINATED last among those,
						// then by name.
						int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
						if (result!=0) return result;
						
						result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
						if (result!=0) return result;

						result = (o1.getState()!=Thread.State.RUNNABLE?1:0) - (o2.getState()!=Thread.State.RUNNABLE?1:0);
						if (result!=0) return result;

						result = (o1.getState()==Thread.State.TERMINATED?1:0) - (o2.getState()==Thread.State.TERMINATED?1:0);
						if (result!=0) return result;
						
						return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
					}
				});
	
		for (Thread t : threads)
		{
			// Blank line only between entries, not before the first.
			if (result.length()!=0) result.append("\n\n");
			StackTraceElement[] el = st.get(t);
			
			result.append(linePrefix);
			result.append('"').append(t.getName()).append('"').append(' ');
			if (t.isDaemon()) result.append("daemon ");
			
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			
			if (t.getClass()!=Thread.class)
				result.append(" ("+t.getClass().getName()+")");
			
			for (StackTraceElement line : el)
				result.append("\n").append(linePrefix).append('\t').append(line.toString());
		}
		result.append("\nRaldemex product version: rel/10.7.1.x@390694");
		return result.toString();
	
	}
	/**
	 * Gets the classpath from the given classloader as a user-friendly string for 
	 * error messages. 
	 * 
	 * @param cl the classloader, which may be null if unknown 
	 * @return a user-readable string 
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl)
	{
		if (cl==null) return "<no classpath specified>"; 
		if (!(cl instanceof URLClassLoader)) 
			return "<unknown class loader "+cl+">"; // can't get any further
		
		URLClassLoader urlcl = (URLClassLoader)cl; 
		// An empty URL list gets its own message rather than "classpath with 0 entries:".
		if (urlcl.getURLs().length==0) return "<classpath is empty>"; 
		StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
		if (urlcl.getURLs().length==1)
			sb.append(" entry:");
		else 
			sb.append(" entries:");
		for (URL u : urlcl.getURLs())
		{
			sb.append("\n\t");
			sb.append(u.toString());
			try
			{
				// Only file URLs are checked for existence; other entries are listed as they are.
				if ("file".equals(u.getProtocol()))
				{
					File f;
					// fall back to the raw path if the URL is not a valid URI
					try
					{
						// toURI decodes escapes such as %20; a URL that is not a valid URI falls
						// back to its raw path.
						f = new File(u.toURI());
					} catch (URISyntaxException e)
					{
						f = new File(u.getPath());
					}
					if (!f.exists()) sb.append(" (warning: path does not exist)"); 
				}
			} 
			catch (Exception e) 
			{
				// A failure here is only logged; the entry itself has already been listed.
				logger.debug("Failed to process classpath entry "+u+": ", e);
			}
		}
		return sb.toString();
	}

	/**
	 * Find and read the Manifest for the Jar file or bundle containing a class. This method finds a 
	 * class on the classpath, uses it to find the jar file, and then attempts to 
	 * read the jar file's classpath manifest so we can get attributes from it such as version. 
	 * 
	 * @param clazz
	 * @return the manifest for the jar file that contains the specified class 
	 * @throws IOException if any error occurs, including when not running from a jar file
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException
	{
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();

		String className = clazz.getName();

		// Strips one path segment per package segment. For com.raldemex.util.JVMUtil at
		// "jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class", three passes leave
		// "jar:file:/x/a.jar!/com" and className "com"; the step below drops "/com", giving
		// "jar:file:/x/a.jar!".
		while (className.contains(".") && url.contains("/")) {
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) {
			url = url.substring(0, url.lastIndexOf('/'));
		}

		// in an OSGI bundle, the jar file will still be the first part of the URL (e.g. 
		// "jar:file:/path/to/some.jar!..."); but the manifest could be the main one or 
		// an inner one; unfortunately we don't know what case we're in here... 
		IOException e = null;
		// Tried in this order and the first that opens wins. If all fail, the last IOException is
		// thrown; e is never null there, since every iteration either returns or sets it.
		for (String suffix : new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"})
		{

			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try
			{
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			}
			catch (IOException ex)
			{
				e = ex;
			}
			finally
			{
				// Closing in finally after the return is fine because the Manifest constructor has
				// already read the whole stream.
				if (is!=null) is.close();
			}
		}
		throw e; 
	}
	/**
	 * Find a named attribute in the Manifest for the Jar file or 
	 * bundle containing a class. 
	 * 
	 * @param clazz
	 * @param attribute The attribute to return; can't be null or empty 
	 * @return the value of the choosen attribute for the jar file that contains the specified class 
	 * @throws IOException if any error occurs, including when not running from a jar file
	 * 				or when attribute not set. 
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException
	{
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) {
			throw new IOException( "Manifest file not found for class '" + clazz.getName() + '\'');
		}
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) {
			throw new IOException( "Manifest attribute '" + attribute + "' not found for class '" + clazz.getName() + '\'');
		}
		return result;
	}
	
	/**
	 * Get the value of the Implementation-Version value in the Manifest 
	 * of the Jar file or bundle containing a class; this is a simple wrapper 
	 * around {@link #getManifestAttribute(Class, String)} that attempts 
	 * to discover various common names for this attribute. 
	 * 
	 * @param clazz
	 * @return the value of the choosen attribute for the jar file that contains the specified class 
	 * @throws IOException if any error occurs, including when not running from a jar file
	 * 				or when attribute not set. 
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException
	{
		try
		{
			// Implementation-Version is preferred and Bundle-Version covers OSGi bundles. If both
			// are missing, the first error is rethrown so the message names
			// Implementation-Version.
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try
			{
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				throw e1;
			}
		}
	}

	private static class RaldemexContainerSecurityManager extends SecurityManager
	{
		@Override
		public void checkPermission(Permission perm)
		{
			// exitVM permissions are named "exitVM.<status>", so the prefix match blocks
			// System.exit with any status. All other permissions pass because super is never
			// called.
			if (perm.getName().startsWith("exitVM"))
			{
				// Logged with the exception so the stack shows which caller tried to exit.
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}

		@Override
		public void checkPermission(Permission perm, Object context)
		{
			// all context-specific permission checks are allowed
		}
	};

	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();

	/**
	 * Set up a security manager on this JVM to prevent System.exit from 
	 * working, so that code using this method, such as the Raldemex Java 
	 * container, is protected from being stopped by third-party code. 
	 * 
	 * This method is idempotent if called more than once. If a different 
	 * security manager has already been set, a warning is logged and 
	 * nothing is changed. 
	 */
	public static void disableSystemExit()
	{
		// Comparing with this class's own instance keeps repeated calls silent; only a different
		// manager triggers the warning.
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
	 * Construct a classloader with the specified paths, for classpath setup 
	 * in an Raldemex Java container. 
	 * 
	 * @param paths String paths to directories/jar files as String[] 
	 * @return a new URLClassLoader that has the specified paths on its classpath 
	 * @throws MalformedURLException if any of the paths are invalid  
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException
	{
		try
		{
			URL[] urls = new URL[paths.length];
			for (int i=0; i<paths.length; i++) {
				// File.toURI makes the path absolute and ends an existing directory with "/",
				// which URLClassLoader needs to treat the entry as a directory rather than a jar.
				urls[i] = (new File(paths[i])).toURI().toURL();
			}
			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 *  Gets all the current memory usage for the JVM in titled values. Useful for logging/monitoring.
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Free is measured against max, not committed: max 1024 MB with 300 MB used gives 724 MB.
		// getMax returns -1 when no limit is defined, which makes this value negative.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools) {
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		mem.put("jvmMemoryAllUsedBytes", 
				memoryBean.getHeapMemoryUsage().getUsed() + 
				memoryBean.getNonHeapMemoryUsage().getUsed() +
				usedPool);
		// activeCount is an estimate covering only the caller's thread group and its subgroups.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		return mem;
	}


}
