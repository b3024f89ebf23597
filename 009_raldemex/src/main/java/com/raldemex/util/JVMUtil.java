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
 * Static helpers for shutdown hooks, thread dumps, classpath display, manifest lookup and JVM
 * memory figures.
 */
public class JVMUtil
{
	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	/**
	 * Read once when the class loads, so setting the property later has no effect; when true,
	 * hooks are neither recorded nor run.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	JVMUtil() {}
	/**
	 * This one thread is the only hook registered with the Runtime; it runs every registered
	 * Runnable in registration order.
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		@Override
		public void call() throws Exception 
		{
			logger.debug("Raldemex shutdown hooks - starting");
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
			// The hooks are copied under the lock and run outside it, so a hook that takes the
			// same lock cannot block here, and changes to the map cannot disturb the loop.
			synchronized (hooks) {
				for (Map.Entry<Runnable, String> e : hooks.entrySet()) items.add(e);
				hookAdded = false;
			}
			// Taking elements 0 to 2 is valid because this branch needs more than ten hooks.
			if (items.size() > 10) {
				logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			}
			for (Map.Entry<Runnable, String> e: items)  {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// Each hook's Exception is caught so the remaining hooks still run; an Error is
				// not caught and ends the loop.
				try {
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue() +"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done ("+items.size()+" hooks registered)");				
		}
	};
	
	/** Declare a Runnable that will be executed when the current JVM shuts down normally (e.g. when System.exit is called).
	 * This method is thread-safe.
	 * @param runnable the Runnable to execute (note that instance variables are available via the closure mechanism)
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) return;
		synchronized (hooks) {
			// The Runtime rejects registering the same thread twice, so the flag keeps it to one
			// registration.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			// Keys are matched by the Runnable's equals and hashCode. Adding one again replaces
			// its display name but keeps its place in the run order.
			hooks.put(runnable, displayName);
		}
	}
	
	/** Remove the specified runnable from the list of shutdown hooks.
	 * This method is thread-safe.
	 * @param runnable the runnable (must be an instance that _ref_equals_ (i.e. is _ref_ the same as) a runnable previously passed to addShutdownHook)
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// Once the last hook is removed the thread is unregistered, and the next
			// addShutdownHook registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	/**
	 * Both fields are guarded by the hooks lock. They are declared after HOOK_THREAD but only read
	 * once it runs.
	 */
	private static boolean hookAdded = false;
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();

	/**
	 * <p>Prints to the log file a stack trace and the name of the current thread
	 * at WARN level. This can be used to include diagnostic information when logging
	 * strange events.</p>
	 * 
	 * <p><b>Note:</b> The log message is only printed if WARN logging is enabled.</p>
	 */
	public static void logStackTrace() {
		if(logger.warnEnabled()) logger.warn("Stack trace: \n\n" + getStackTraceString("\t"));
	}

	/**
	 * <p>Get a stack trace dump, with each line given the specified prefix
	 * (typically 0 or more tabs). The detailed format of the string should
	 * not be relied upon except that it is human-readable.</p>
	 * 
	 * <p>Note that what is returned depends on the JVM, but typically includes
	 * all thread stacks (but not necessarily all locks).
	 * </p>
	 */
	public static String getStackTraceString(String linePrefix) {
		// A null prefix is treated as no prefix.
		if (linePrefix == null) linePrefix = "";
		StringBuilder result = new StringBuilder();
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Returns null when no threads are deadlocked, hence both checks.
			long[] deadlocks = bean.findMonitorDeadlockedThreads(); // NB: findDeadlockedThreads() is more heavyweight
			if (deadlocks!=null && deadlocks.length>0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				// The prefix is written twice to indent each deadlocked thread under the heading.
				for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
					result.append("\n");
					result.append(linePrefix);
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");
			}
			
			ThreadInfo[] threadInfo;
			// With both arguments true, dumpAllThreads also reports the monitors and synchronizers
			// each thread holds. Any failure here falls back to full stacks with no lock
			// information.
			try {
				// called reflectively, falling back to getThreadInfo if unavailable
				Method m = bean.getClass().getMethod("dumpAllThreads", Boolean.TYPE, Boolean.TYPE);
				m.setAccessible(true);
				threadInfo = (ThreadInfo[]) m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));				
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			// Resulting order: main, then names starting with "Raldemex", then other live threads,
			// then terminated ones, then the JVM's own threads; ties go by name ignoring case.
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
				private boolean isJavaThread(String name) {
					return name.equals("Finalizer") || name.equals("Reference Handler") || name.equals("Signal Dispatcher") || name.equals("Attach Listener") || name.equals("DestroyJavaVM");
				}
				@Override
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					if(o1 == o2) return 0;
					// Java threads last
					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
					if (result != 0) return result;
					// main thread first (unless it's Java)		
					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
					if (result != 0) return -result;
					// then Raldemex threads		
					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
					if (result != 0) return -result;
					// terminated threads last	
					result = (o1.getThreadState() == Thread.State.TERMINATED ? 1 : 0) 
							- (o2.getThreadState() == Thread.State.TERMINATED ? 1 : 0);
					if (result != 0) return result;
					// sort alphabetically (case-insensitively)						
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				final String tiString = ti.toString();
				// Prefixes are added after every newline so each line of a multi-line entry is
				// indented.
				if (tiString.contains("\n")) {
					// ThreadInfo's string already contains a stack trace
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					result.append(tiString);
					if (ti.getStackTrace()!=null) for (StackTraceElement line : ti.getStackTrace()) {
						result.append("\n");
						result.append(linePrefix);
						result.append("   ");
						result.append(line.toString());
					}
					result.append("\n");
					result.append(linePrefix);
					result.append("\n"); // extra blank line
					result.append(linePrefix);
				}
			}

			result.append("=== Raldemex product version: rel/10.7.1.x@387528 ===");
			return result.toString();
		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}

	/** 
	 * Fallback stack trace dump that does not use JMX (no lock information).
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		// Resulting order: runnable threads first, then other states, then terminated; non-daemons
		// before daemons; threads whose class is in java.lang.ref last; ties go by name ignoring
		// case.
		Collections.sort(threads, new Comparator<Thread>() {
			@Override
			public int compare(Thread o1, Thread o2) {
				if(o1 == o2) return 0;
				
				//Reference handlers last
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result != 0) return result;
	
				//Put daemons last
				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
				if (result != 0) return result;

				// sort by state
				result = (o1.getState() != Thread.State.RUNNABLE ? 1 : 0) 
						- (o2.getState() != Thread.State.RUNNABLE ? 1 : 0);
				if (result != 0) return result;
				result = (o1.getState() == Thread.State.TERMINATED ? 1 : 0) 
						- (o2.getState() == Thread.State.TERMINATED ? 1 : 0);
				if (result != 0) return result;

				// then name
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
		});
		for (Thread t: threads) {
			// Threads are separated by a blank line, with none before the first.
			if (result.length() != 0) result.append("\n\n"); // separate multiple threads
			StackTraceElement[] el = st.get(t);
			result.append(linePrefix);
			result.append('\"');
			result.append(t.getName());
			result.append('\"');
			result.append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+ t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			if (t.getClass() != Thread.class) {
				result.append(" ("+t.getClass().getName()+")");
			}

			for (StackTraceElement line : el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		result.append("\nRaldemex product version: rel/10.7.1.x@387528");
		return result.toString();
	}

	/**
	 * Convert a class loader to a string for debugging purposes.
	 * Currently only handles <code>URLClassLoader</code>.
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl)
	{
		// A null loader, a loader with no URLs and a loader that is not a URLClassLoader each give
		// a fixed text instead of a list.
		if (cl == null) {
			return "<no classpath specified>";
		} else if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = ((URLClassLoader)cl);
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length == 1)
				sb.append(" entry:");
			else
				sb.append(" entries:");
			for (URL u : urlcl.getURLs())
			{
				sb.append("\n\t");
				sb.append(u.toString());
				try {
					// Only file URLs are checked for existence; other protocols are listed
					// unchecked.
					if ("file".equals(u.getProtocol())) {
						File f;
						try {
							f = new File(u.toURI());
						} catch (URISyntaxException e) {
							// work-around for characters that aren't allowed in URIs but should work as paths
							f = new File(u.getPath());
						}
						if (!f.exists()) {
							sb.append(" (warning: path does not exist)");
						}
					}
				} catch (Exception e) { // Be resilient to errors here
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
				
			}
			return sb.toString();
		} else {
			return "<unknown class loader "+cl+">";
		}
	}
	
	/** Get the manifest for the jar containing the specified class (searching up the tree if needed).
	 * Guesses location of manifest from name of class if the class does not contain a manifest itself.
	 */
	static Manifest getManifestForClass(final Class<?> clazz) throws IOException
	{
		String url=clazz.getResource(clazz.getName().substring(clazz.getName().lastIndexOf('.')+1)+".class").toExternalForm();

		String className = clazz.getName();
		// One trailing URL segment is removed per package level. For a.b.C at
		// jar:file:/x.jar!/a/b/C.class, two passes give jar:file:/x.jar!/a.
		while (className.contains(".")&&url.contains("/")) {
			// translate the package hierarchy into a file hierarchy
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		
		// find the Manifest.mf file for the class, or for the containing jar
		IOException e = null;
		// This removes the last segment, giving jar:file:/x.jar! in the example; for a class in
		// the default package it removes just the class file name.
		if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/'));
		
		// The spellings are tried in order and the first one that opens wins. If all fail, the
		// last IOException is thrown.
		for (String suffix: new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try {
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				// This runs even after a successful return; the Manifest constructor has already
				// read the stream by then.
				if (is != null) is.close();
			}
		}
		throw e;
	}
	
	/** Get the trimmed value of the specified main attribute from the manifest for the jar containing the specified class.
	 * Throws an IOException if the manifest or the attribute cannot be found.
	 */
	static String getManifestAttribute(final Class<?> clazz, String attribute) throws IOException
	{
		Manifest mf = getManifestForClass(clazz);
		if (mf==null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'"); 
		// The value is trimmed, and a missing or blank value counts as not found.
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) {
			throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'"); 
		}
		return result;
	}
	
	/** Get the version (specified in the manifest file in the jar containing the specified class) of 
	 * the jar that contains the specified class. */
	public static String getManifestImplementationVersion(final Class<?> clazz) throws IOException
	{
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// When Bundle-Version is also absent, the first error is thrown, so the message
				// names Implementation-Version.
				throw e1;
			}
		}
	}

	/**
	 * Refuses only permissions whose name starts with exitVM, which stops System.exit; every other
	 * check passes.
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager
	{
		@Override
		public void checkPermission(java.security.Permission perm)
		{
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se=new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}

		/**
		 * Context-based checks always pass.
		 */
		@SuppressWarnings("unused")
		@Override
		public void checkPermission(java.security.Permission perm, Object context) {;}
	}
	
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	public static void disableSystemExit()
	{
		// The manager is installed only if none is set. Calling this again is a no-op, and a
		// different manager already in place is left alone with a warning.
		if (System.getSecurityManager()==null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager()!=RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}
	
	/**
	 * Creates a URLClassLoader based on the list of jar files passed in.
	 * @param paths the jar file paths
	 * @return the new class loader
	 * @throws MalformedURLException
	 */
	static public URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException
	{
		try
		{
			URL[] urls = new URL[paths.length];
			for (int i = 0; i < paths.length; i++)
			{
				// Relative paths resolve against the working directory. An existing directory gets
				// a trailing slash, so its contents are searched.
				urls[i] = new File(paths[i]).toURI().toURL();
			}
			// The default parent is used, so classes visible to the system class loader are found
			// there first.
			URLClassLoader cl=new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+JVMUtil.getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		// NB: when calculating metrics we don't take committed memory into 
		// account and instead concentrate on usage - i.e. if this is returning 
		// some of the evidence you need then calculate a different value yourself
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Free means max minus used, ignoring committed memory: a 1024 MB max with 300 MB used
		// gives 724 MB.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools) {
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);

		// The total is heap used plus non-heap used plus direct and mapped buffer pools. Each
		// MemoryUsage call takes a fresh snapshot, so the figures can differ slightly.
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool);

		// This counts live threads in the current thread's group only, and is an estimate.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		return mem;
	}
	
}
