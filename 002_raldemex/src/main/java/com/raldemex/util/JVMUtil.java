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

public class JVMUtil {
	
	private static final Logger logger = Logger.getLogger(JVMUtil.class);
	
	/**
	 * Read once when the class loads, so setting the property later has no effect. When true,
	 * addShutdownHook returns without registering anything.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	JVMUtil(){}
	
	/** Very simple shutdown hook management to avoid ordering issues with multiple runnables. */
	final static Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
			@Override
			public void call() throws Exception {
				logger.debug("Raldemex shutdown hooks - starting");
				// Copy the entries under the lock and run them outside it, so a hook that calls
				// addShutdownHook or removeShutdownHook cannot deadlock or change the map during
				// iteration.
				List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
				synchronized(hooks) {
					for (Map.Entry<Runnable, String> e : hooks.entrySet()) items.add(e);
					// Clearing the flag stops a later removeShutdownHook from calling
					// Runtime.removeShutdownHook, which throws IllegalStateException once shutdown
					// has begun.
					hookAdded=false; // Add again in future if required
				}
				// The size check ensures items 0 to 2 exist before they are printed.
				if (items.size() > 10)
					logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
				for (Map.Entry<Runnable, String> e : items) {
					logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
					try {
						e.getKey().run();
					} catch (Exception ex) {
						logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
					}
				}
				logger.debug("Raldemex shutdown hooks - done (" + items.size()+" hooks registered)");
			}
		};
		
	/**
	 * Add a shutdown hook to the JVM to run when the JVM stops.
	 * 
	 * This method de-duplicates shutdown hooks so that registering the same Runnable
	 * again only replaces its display name. Shutdown hooks are executed serially, 
	 * in the order they were added, rather than in parallel.
	 *  
	 * @param runnable the hook to add
	 * @param displayName A unique name that will be displayed to users when the hook executes 
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) {
			return;
		}
		synchronized (hooks) {
			// Runtime.addShutdownHook throws IllegalArgumentException if the same thread is
			// registered twice, so the flag guards the call.
			if (!hookAdded)
				Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded=true;
			// Putting a key that is already in the LinkedHashMap replaces only the display name
			// and keeps its first position in the run order. Keys are matched by the Runnable's
			// equals.
			hooks.put(runnable, displayName);
		}
	}
	
	/** 
	 * Remove a shutdown hook with the specified Runnable instance.
	 * 
	 * Only use this method when you no longer need to execute the hook for the entire duration of this 
	 * process - otherwise just let the Raldemex shutdown hooks run and clear up all your stuff upon completion. 
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// Deregister the JVM hook when the last entry goes, so a later addShutdownHook
			// registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded=false;
			}
		}
	}
	
	/**
	 * Read and written only while holding the hooks lock.
	 */
	private static boolean hookAdded = false;
	/**
	 * Insertion-ordered, so hooks run in the order they were first added.
	 */
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();
	
	/** Logs a full thread stack trace as a warning. 
	 * Also includes information about threads participating in deadlocks.
	 */
	public static void logStackTrace() {
		if (logger.warnEnabled())
			logger.warn("Stack trace: " + "\n"
					+ "\n"+getStackTraceString("\t"));
	}
	
	/** Provides a default formatted stack trace of all existing system/user threads, 
	 * suitable for full thread dumps in varying contexts (such as logging, report file etc).
	 * Also includes information about threads participating in deadlocks.
	 * <p> 
	 * Distinguishes between the JVM internal threads, user threads, and other threads (Raldemex threads).
	 * Caller needs to be conscious of the length of string this could be, especially if the number of user threads is considerable.
	 * @param linePrefix A String to show before each line of stack trace
	 * @return The stack trace as (potentially) multi-line String
	 */
	public static String getStackTraceString(String linePrefix) {

		{   
			// A null prefix is treated as no prefix.
			if (linePrefix==null) linePrefix = "";
			StringBuilder result = new StringBuilder();
		    try {
				ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();
				
				// Returns null, not an empty array, when no deadlock exists.
				long[] deadlocks = bean.findMonitorDeadlockedThreads();
				if (deadlocks != null && deadlocks.length > 0) {
					result.append(linePrefix+"=== Monitor deadlock detected between the following threads: ===");
					for (ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
						result.append("\n"+linePrefix+linePrefix+"- "+ti.toString().trim());
					}
					result.append("\n\n");
				}
				
				// Throws UnsupportedOperationException if the VM cannot report locked monitors or
				// synchronizers. The catch below then uses the legacy format.
				ThreadInfo[] threadInfo = bean.dumpAllThreads(true, true); // Include locks and synchronization stats (where available...)
				
				// Order: main first, then threads named "Raldemex...", then other threads. Terminated
				// threads come after live ones within each group, and the listed JVM-internal
				// threads come last. Ties are broken by case-insensitive name.
				java.util.Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
					
					private boolean isJavaThread(String name) {
						return name.equals("Finalizer") || name.equals("Reference Handler") || name.equals("Signal Dispatcher")
								|| name.equals("Attach Listener") || name.equals("DestroyJavaVM")?true:false;
					}
					
					@Override
					public int compare(ThreadInfo o1, ThreadInfo o2) {
						if (o1 == o2 ) return 0;
						
						int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
						if (result!=0) return result;
						
						result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
						// Negated so that "main" sorts before the others rather than after them.
						if (result!=0) return -result;
						
						result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
						if (result!=0) return -result;
						
						result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0);
						if (result!=0) return result;
						
						return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
					}});
				
				result.append(linePrefix);
				for (final ThreadInfo ti: threadInfo) {
					// ThreadInfo.toString cuts the stack to a few frames, so only its first line
					// is kept and the full stack is built here.
					result.append(ti.toString().split("\n", 2)[0]);
					if (ti.getStackTrace()!=null)
						for (StackTraceElement line: ti.getStackTrace()) {
							result.append("\n"+linePrefix+"   "+line.toString());
						}
					result.append("\n"+linePrefix+"\n"+linePrefix);
				}
				
				result.append("=== Raldemex product version: rel/10.11.2.x@397880 ===");
				return result.toString();
				
			} catch (Exception e) {
				// Fall back to the stack traces available from Thread
				logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
				// Any failure while building the MXBean dump falls back to the plain Thread API.
				return getLegacyStackTraceString(linePrefix);
			}
		}
	}
	
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		
		// Order: threads whose class is not in java.lang.ref first, then non-daemon before daemon,
		// then RUNNABLE before other states, with TERMINATED last among equals. Ties are broken by
		// case-insensitive name.
		Collections.sort(threads, new Comparator<Thread>() {
			@Override
			public int compare(Thread o1, Thread o2) {
				if (o1 == o2 ) return 0;
				
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result!=0) return result;
				
				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
				if (result!=0) return result;
				
				result = (o1.getState()!=Thread.State.RUNNABLE?1:0) - (o2.getState()!=Thread.State.RUNNABLE?1:0);
				if (result!=0) return result;
				
				result = (o1.getState()==Thread.State.TERMINATED?1:0) - (o2.getState()==Thread.State.TERMINATED?1:0);
				if (result!=0) return result;
				
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}});
		
		for (final Thread t : threads) {
			// A blank line goes between thread blocks, not before the first one.
			if (result.length()!=0) result.append("\n\n");
			StackTraceElement[] el = st.get(t);
			result.append(linePrefix);
			result.append('\"');
			result.append(t.getName());
			result.append('\"');
			result.append(' ');
			
			if (t.isDaemon()) {
				result.append("daemon ");
			}
			// Can't use ThreadMXBean here
			result.append("priority=" +t.getPriority() + " ");
			result.append("id=" +t.getId() + " ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			// Thread subclasses also show their class name.
			if (t.getClass() != Thread.class) result.append(" ("+t.getClass().getName()+")");

			for (final StackTraceElement line: el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		
		result.append("\nRaldemex product version: rel/10.11.2.x@397880");
		return result.toString();
	}
	
	/** Returns a string describing what type of classpath, if any, these classes are configured to use.
	 * 
	 * @param cl the ClassLoader to query
	 * @return a display string describing the classpath entries of the class loader
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		// A null loader is reported, not dereferenced.
		if (cl==null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			// Gives singular or plural, e.g. "classpath with 1 entry:" or "classpath with 3
			// entries:".
			if (urlcl.getURLs().length == 1)
				sb.append(" entry:");
			else
				sb.append(" entries:");
			for (URL u: urlcl.getURLs()) {
				sb.append("\n\t");
				sb.append(u.toString());
				try {
					// Existence is checked only for file: URLs. Jar and other remote entries are
					// listed without a check.
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							file = new File(u.toURI());
						} catch (URISyntaxException ex) {
							file = new File(u.getPath()); // for URLs that are not valid URI syntax (such as containing a space)
						}
						if (!file.exists()) {
							sb.append(" (warning: path does not exist)");
						}
					}
				} catch (Exception e) {
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		}
		// Loaders that are not URLClassLoaders have no URL list to show.
		return "<unknown class loader "+cl+">";
	}

	/** Obtain the manifest file for a class.
	 * 
	 * @param clazz The class for which to find the manifest
	 * @return a Manifest instance
	 * @throws IOException If the manifest cannot be found or an IO error occurs when trying to read it
	 */
	static java.util.jar.Manifest getManifestForClass(Class<?> clazz) throws IOException {
		
		// Figure out the URL for the containing folder of this class
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		
		// remove the package to work out where we live
		String className = clazz.getName();
		// Strip one path segment per package segment. Example: for com.raldemex.util.JVMUtil, the URL
		// jar:file:/x.jar!/com/raldemex/util/JVMUtil.class loses three segments and becomes
		// jar:file:/x.jar!/com. The step below then strips /com, leaving jar:file:/x.jar!.
		while (className.contains(".") && url.contains("/")) {
			className=className.substring(0, className.lastIndexOf('.'));
			url=url.substring(0, url.lastIndexOf('/'));
		}
		// always remove top-level class itself if required
		if (url.contains("/"))
			url=url.substring(0, url.lastIndexOf('/'));

		// Try several spellings of the manifest path
		IOException e=null;
		// Each spelling is tried in turn. If all fail, the last IOException is thrown. The array
		// is not empty, so e is set by then.
		for (String suff: new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url+suff);
			InputStream is = null;
			try {
				is = new URL(url + suff).openStream();
				return new java.util.jar.Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				// Closed even after a successful return, since the Manifest constructor has
				// already read the stream.
				if (is!=null) is.close();
			}
		}
		throw e;
	}

	/** Obtain the named attribute from the manifest for a particular class.
	 * 
	 * @param clazz The class being queried
	 * @param attribute The name of the required attribute
	 * @return the attribute value
	 * @throws IOException If the manifest or the attribute cannot be found
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		// Get the manifest for a given class
		java.util.jar.Manifest mf = getManifestForClass(clazz);
		if (mf==null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		
		// A missing attribute and a blank one are treated alike and both raise IOException.
		String result=StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}
	
	/** Returns the version of the jar file defining a particular class - 
	 * specifically by returning the "Implementation-Version" 
	 * attribute from the containing jar file's manifest (see 
	 * {@link #getManifestAttribute(Class, String)}. If the specified attribute is 
	 * unavailable, it will fall back to "Bundle-Version".
	 * 
	 * @param clazz The class for which to find the jar file to use to find the version
	 * @return The version of the class.
	 * @throws IOException If neither attribute can be read from the manifest
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// The first failure is rethrown so the message names Implementation-Version.
				throw e1;
			}
		}
	}
	/**
	 * Vetoes only exitVM permissions, which System.exit and Runtime.exit check. Every other
	 * permission is allowed.
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se =new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		/**
		 * With a context, every permission is allowed, including exit.
		 */
		@Override public void checkPermission(java.security.Permission perm, Object context) {}
	};
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	/**
	 * Installs a security manager that stops libraries or plug-ins from shutting down the JVM 
	 * using System.exit. A warning is logged if a different security manager has already been set.
	 * */
	public static void disableSystemExit() {
		// Installed only if no manager is set. Calling again after installing it is a silent
		// no-op.
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}
	
	/**
	 * A simple wrapper since the users of this don't have access to the JApi jar.
	 * @param paths The paths to convert into ClassLoader classpaths 
	 * @return the ClassLoader
	 * @throws MalformedURLException if a path cannot be converted into a URL
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			for (int i=0; i<paths.length; i++) {
				// Relative paths resolve against the working directory at the time of the call.
				urls[i] = new File(paths[i]).toURI().toURL();
			}
			
			// The parent is the system class loader.
			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+JVMUtil.getClasspathDisplayStringFromClassLoader(cl));
			
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Get a map of some JVM memory statistics.
	 * 
	 * @return a map of memory stats in bytes (keys are named 
	 *   'jvmMemoryHeapFreeBytes', 'jvmMemoryHeapUsedBytes', 'jvmMemoryNonHeapUsedBytes', 'jvmMemoryBufferPoolUsedBytes' 
	 *   and 'jvmMemoryAllUsedBytes'), plus the number of active threads under 'jvmNumThreads'
	 */
	public static Map<String,Long> getJVMMemoryUsage(){
		Map<String, Long> mem = new HashMap<String, Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// The used value is read again for each term, so the values in this map may not sum
		// exactly.
		mem.put("jvmMemoryHeapFreeBytes", (memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed())); // free space up to the maximum heap size
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());

		List<BufferPoolMXBean> pools = java.lang.management.ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for(BufferPoolMXBean pool: pools){
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		mem.put("jvmMemoryAllUsedBytes", (memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool));
		// Counts an estimate of active threads in the calling thread's group only, not all threads
		// in the JVM.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		return mem;
	}
	
}
