package com.raldemex.util;

import com.raldemex.util.concurrent.RaldemexThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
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
* Utility methods for interrogating, manipulating, and creating Java Virtual Machines.
*
*/
public class JVMUtil
{
    private static final Logger logger = Logger.getLogger(JVMUtil.class);
    /** Use this property to disable registration of shutdown hooks.*/
    private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
    
    // don't make this public
    JVMUtil() { }
    
    static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false)
    {
        @Override
        public void call() throws Exception 
        {
            logger.debug("Raldemex shutdown hooks - starting");
            // Hooks are copied under the lock and run outside it, so a hook may call
            // addShutdownHook or removeShutdownHook without changing the list being iterated. They
            // run in registration order, as kept by the LinkedHashMap.
            List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
            synchronized(hooks)
            {
            	for (Map.Entry<Runnable, String> e: hooks.entrySet()) items.add(e);
            	// Cleared while still holding the lock, so a removeShutdownHook call made by a
            	// running hook does not reach Runtime.removeShutdownHook, which throws
            	// IllegalStateException once shutdown has started.
            	hookAdded = false; 
            }
            if (items.size() > 10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "
                    +items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
            for (Map.Entry<Runnable, String> e: items)
            {
            	logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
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
    	
    public static void addShutdownHook(Runnable runnable, String displayName)
    {
    	// The property is read once at class initialization. When it is set nothing is ever
    	// registered, and removeShutdownHook finds an empty map and does nothing.
    	if (DISABLE_SHUTDOWN_HOOKS) return;
        synchronized(hooks)
        {
            // The guard keeps HOOK_THREAD registered with the Runtime at most once; registering
            // the same thread twice makes Runtime.addShutdownHook throw IllegalArgumentException.
            if (!hookAdded)
            {
            	// only add the JVM shutdown thread when we need it
                Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
            }
            hookAdded = true;
            // Registering the same Runnable again replaces its display name but keeps its first
            // position in the run order, because LinkedHashMap keeps insertion order on
            // re-insertion.
            hooks.put(runnable, displayName);
        }
    }
    
    public static void removeShutdownHook(Runnable runnable)
    {
        synchronized(hooks)
        {
            hooks.remove(runnable);
            // When the last hook is removed, the JVM-level hook is unregistered too. A later
            // addShutdownHook registers it again because hookAdded is reset.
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

	/** Write the current thread stack trace to the logger at a warning level.
	 * Normally this would be used as part of an exceptional situation. 
	 */
	public static void logStackTrace() {
		if (logger.warnEnabled()) logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}
	
	/** Formats the current thread stack trace into a string 
	 * with an optional prefix on every line. If prefix is empty or null no prefix is added.
	 * 
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix == null) linePrefix = "";
		
		StringBuilder result = new StringBuilder();
		try {
			// using ThreadMXBean as it is more flexible than Thread.getAllStackTraces
			java.lang.management.ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();

			// 
			// if there is a deadlock on java monitors, tell people (useful)
			//
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks != null && deadlocks.length > 0) {
				result.append(linePrefix).append("=== Monitor deadlock detected between the following threads: ===");
				for (java.lang.management.ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
					// The prefix is doubled to indent entries under the heading; trim drops the
					// trailing newlines that ThreadInfo.toString adds.
					result.append("\n").append(linePrefix).append(linePrefix).append("- ").append(ti.toString().trim()); //trailing newlines
				}
				result.append("\n\n");
			}
			
			java.lang.management.ThreadInfo[] threadInfo;
			try {
				// use dumpAllThreads if the version of Java supports it
				Method m = bean.getClass().getMethod("dumpAllThreads", boolean.class, boolean.class);
				// The bean's runtime class may not be public, so the reflected method is made
				// accessible before invoke. The two true arguments also request locked monitors
				// and ownable synchronizers.
				m.setAccessible(true);
				threadInfo = (java.lang.management.ThreadInfo[])m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				// Integer.MAX_VALUE as the depth asks for the full stack of every thread.
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE); 
			}
			Arrays.sort(threadInfo, new Comparator<java.lang.management.ThreadInfo>() {
				private boolean isJavaThread(String name) { 
					return name.equals("Finalizer") || name.equals("Reference Handler") || name.equals("Signal Dispatcher") 
							|| name.equals("Attach Listener") || name.equals("DestroyJavaVM"); 
					
				}
				/** Sort with special priority main thread and Raldemex threads at the top,
				 * all terminated threads at the bottom, and system threads just above 
				 * that, and lexicographically sort the rest. */
				@Override
				public int compare(java.lang.management.ThreadInfo o1, java.lang.management.ThreadInfo o2) {
					if (o1 == o2) return 0;
					
					// This key is checked first, so the five JVM system thread names sort after
					// every other thread, terminated ones included. Then come main, then names
					// starting with Raldemex, then live threads before terminated ones, then names
					// compared case-insensitively.
					int result = (isJavaThread(o1.getThreadName())?1:0)- (isJavaThread(o2.getThreadName())?1:0); 
					if (result != 0) return result;
					
					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0); 
					if (result != 0) return -result;  // want this at the top
					
					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0); 
					if (result != 0) return -result;  // want these at the top too

					result = (o1.getThreadState() == Thread.State.TERMINATED?1:0) - (o2.getThreadState() == Thread.State.TERMINATED?1:0); 
					if (result != 0) return result;
					
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			// The replace below only prefixes text after a newline, so the very first line gets
			// its prefix here.
			result.append(linePrefix);
			for (java.lang.management.ThreadInfo ti : threadInfo) {
				String tiString = ti.toString();
				// ThreadInfo.toString normally includes stack frames on separate lines; when it
				// does not, the else branch prints the frames itself.
				if (tiString.contains("\n")) {
					// the string already includes the stack trace, so just prefix each line
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					result.append(tiString);
					// just in case
					if (ti.getStackTrace() != null) {
						for (StackTraceElement line : ti.getStackTrace()) {
							result.append("\n").append(linePrefix).append("   ").append(line.toString());
						}
					}
					result.append("\n").append(linePrefix).append("\n").append(linePrefix);
				}
			}
			result.append("=== Raldemex product version: rel/10.5.3.x@373281 ===");
			return result.toString();
		} catch (Exception e) {
			// in case ThreadMXBean can't be used
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			// Any exception in the ThreadMXBean path discards the partial output and rebuilds the
			// whole dump from Thread.getAllStackTraces.
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	// fallback for the above, based on Thread.getAllStackTraces
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			/** Sort Java reference handling threads at the end, 
			 * then non-daemon threads first, 
			 * then runnable threads first, 
			 * terminated at the end,
			 * and lexicographically sorted the rest. */
			@Override
			public int compare(Thread o1, Thread o2) {
                if (o1 == o2) return 0;

				// Threads whose class is in java.lang.ref sort last. Then non-daemon threads come
				// before daemon ones, RUNNABLE before any other state, and among non-runnable
				// threads TERMINATED after the rest.
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0); 
				if (result != 0) return result;
				
				result = (o1.isDaemon()?1:0)-(o2.isDaemon()?1:0); 
				if (result != 0) return result;
				
				result = (o1.getState() != Thread.State.RUNNABLE?1:0)-(o2.getState() != Thread.State.RUNNABLE?1:0); 
				if (result != 0) return result;

				result = (o1.getState() == Thread.State.TERMINATED?1:0)-(o2.getState() == Thread.State.TERMINATED?1:0); 
				if (result != 0) return result;
				
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
				});
		for (Thread t: threads) {
			// A blank line goes only between threads, not before the first.
			if (result.length()!=0) result.append("\n\n");
			// Never null, since every thread in the list came from this map's keys.
			StackTraceElement el[] = st.get(t);
			result.append(linePrefix).append('"').append(t.getName()).append('"');
			result.append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			// Shows the concrete subclass name when the thread is not a plain Thread.
			if (t.getClass() != Thread.class) result.append(" ("+t.getClass().getName()+")");
			for (StackTraceElement line : el) {
				result.append("\n").append(linePrefix).append('\t').append(line.toString());
			}
		}
		result.append("\nRaldemex product version: rel/10.5.3.x@373281");
		return result.toString();
	}
	
	/** 
	 * This tries to display the classpath of a class loader in a robust way.
	 * For a URLClassLoader each URL is listed, with a warning for file paths that do not exist.
	 *  
	 * @param cl The classloader to inspect - if null, a placeholder string is returned. 
	 * @return a string containing the classloader classpath information in a vaguely sensible format. 
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl == null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length); 
			if (urlcl.getURLs().length == 1) sb.append(" entry:"); else sb.append(" entries:");
			for (URL u: urlcl.getURLs()) {
				sb.append("\n\t").append(u.toString());
				// A failure on one entry is logged and the listing continues with the next.
				try {
					if ("file".equals(u.getProtocol())) {
						// fall back to the raw URL path if the URL cannot be converted to a URI
						File f;
						try {
							// toURI decodes escapes such as %20. A URL that is not a valid URI
							// falls back to its raw path, where the escapes stay encoded.
							f = new File(u.toURI());
						} catch (URISyntaxException e) {
							f = new File(u.getPath());
						}
						if (!f.exists()) sb.append(" (warning: path does not exist)");
					}
				} catch (Exception e) {
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		} else {
			return "<unknown class loader "+cl+">";
		}
	}


	/**
	 * Find and return the manifest file for a specified class. The search for the manifest is carried out relative to the JAR or JARs which 
	 * contain the class definition (or any other resource it has access to). See {@link #getManifestAttribute(Class, String)}.
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// For com.raldemex.util.JVMUtil loaded from a jar, the resource URL looks like
		// jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class. The loop below drops one path segment
		// per package dot, giving jar:file:/x/a.jar!/com. Line 298 then drops the last segment,
		// leaving jar:file:/x/a.jar! as the base for the manifest suffixes.
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		String className = clazz.getName();
		// if package-qualified, strip one URL path segment per package segment
		while (className.contains(".") && url.contains("/")) {
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/'));
		IOException sfe = null;

		// Suffixes are tried in order and the first one that opens wins. Each stream is closed in
		// finally, after Manifest has read it. If all four fail, the last IOException is thrown.
		for (String suffix: new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) { 
			// try several casings of the manifest path
			
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try {
				is = new URL(url+suffix).openStream();
				
				return new Manifest(is);
				
			} catch (IOException ex) {
				sfe = ex;
			} finally {
				if (is != null) is.close();
			}
		}
		throw sfe; // must have failed
	}
	
	/**
	 * Read an attribute from the manifest relative to the JAR or JARs for the specified class. This can be used to obtain basic information
	 * about the JAR contents, e.g. "Implementation-Version" or "Bundle-Version" attributes (see {@link #getManifestImplementationVersion(Class)}).
	 * 
	 * Note that, depending on how things are configured in various application servers and environments, whether the JAR attributes defined here can be read 
	 * may vary (as they may not be present in the application server's classloader).
	 *
	 * No caching is performed (for now)
	 * 
	 * @throws IOException if the manifest file or attribute could not be found. IOException will also be thrown if the version string attribute is empty or consists ONLY of whitespace characters.
	 */
	static String getManifestAttribute(Class<?> clazz, String attrName) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attrName));
		// A blank or whitespace-only value counts as missing, so callers never get an empty
		// string.
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attrName+"' not found for class '"+clazz.getName()+"'"); // also applies to "", "  ", etc
		return result;
	}
	
	/** 
	 * <p>
	 * Find and return the product/component version for the specified class from the manifest JAR for the specified class. The search for the manifest is carried out relative to the JAR or JARs which 
	 * contain the class definition (or any other resource it has access to) - see {@link #getManifestAttribute(Class, String)}).</p>
	 * 
	 * <p>The class's {@code "Implementation-Version"} manifest attribute is checked first, and if this has no value, then 
	 * the OSGi {@code "Bundle-Version"} attribute will be searched.</p>
	 * 
	 * <p>No caching is performed (for now)</p>
	 * 
	 * @throws IOException if the manifest file or attribute could not be found. IOException will also be thrown if the version string attribute is empty or consists ONLY of whitespace characters.
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			// Each attempt reads the manifest again. If both fail, the Implementation-Version
			// error is thrown, not the Bundle-Version one.
			try {	// fall back to trying OSGi
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// report the original failure if both fail
				throw e1;
			}
		} 
	}
	
	private static class RaldemexContainerSecurityManager extends SecurityManager 
	{
		/** Log an error and throw a SecurityException if java code tries to exit the JVM. Avoids accidental System.exit() calls from plug-ins and external java jars. */
		@Override
		public void checkPermission(Permission perm) 
		{
			// Exit permissions are RuntimePermissions named exitVM followed by the status, so the
			// prefix match blocks System.exit with any status code.
			if (perm.getName().startsWith("exitVM")) 
			{
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		// allow everything else
		@Override
        public void checkPermission(Permission perm,Object context) 
		{
		}
	}
	
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	/**
	 * Prevent System.exit from being called. Call this when using the JVM in embedded mode (e.g. from JNI), where a System.exit
	 * call could be triggered by unexpected 3rd party code (e.g. JAPI plug-ins that call System.exit on exit). 
	 */
	public static void disableSystemExit() 
	{
		// Installs the manager only if none exists. Calling again after it is installed does
		// nothing, and a different existing manager is left in place with a warning.
		if (System.getSecurityManager() == null) 
		{
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		}
		else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER)
		{
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}
	
	/**
	 * Method to create a URLClassLoader out of an array of strings which will be converted to URLs,
	 * which should be absolute or relative paths to jars or directories. This can be used to create 
	 * a URLClassLoader for JAPI classes.
	 * @param paths the list of relative or absolute file paths to jars or directories to append to the class path of the classloader to be created. Must not be null, but can be empty.
	 * @return a URLClassloader with the class path represented by the urls
	 * @throws MalformedURLException if the string list contains a malformed URL which can not
	 *                               be converted to a URL.
	 * @throws SecurityException if there is a SecurityManager which disallows the creation of this classloader.  
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			for(int i = 0; i < paths.length; i++) {
				// File.toURI makes relative paths absolute against the working directory and adds
				// a trailing slash for an existing directory, which URLClassLoader needs to treat
				// the entry as a directory rather than a jar. A null array throws
				// NullPointerException.
				urls[i] = new File(paths[i]).toURI().toURL();
			}
			// No parent is passed, so the parent is the system class loader.
			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl)); 
			return cl; 
		} catch (MalformedURLException e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		}
	}
	
	/**
	 * Return a map of various JVM memory statistics. The returned map will contain the following:
	 * <ul>
	 * <li> jvmMemoryHeapUsedBytes - the amount of heap that is used in bytes (long). 
	 * <li> jvmMemoryHeapFreeBytes - the approximate maximum amount of heap that isn't used in bytes (long). 
	 * <li> jvmMemoryNonHeapUsedBytes - the amount of non-heap memory that is used in bytes (long).
	 * <li> jvmMemoryBufferPoolUsedBytes - the memory used by all buffer pools in bytes (long).
	 * <li> jvmMemoryAllUsedBytes - the sum of heap, non-heap and buffer pool usage in bytes (long).
	 * <li> jvmNumThreads - the estimated number of active threads (long).
	 * </ul>
	 */
	public static Map<String,Long> getJVMMemoryUsage()
	{
		Map<String,Long> mem = new HashMap<String,Long>();
		MemoryMXBean memoryBean = ManagementFactory
				.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", Long.valueOf(memoryBean.getHeapMemoryUsage().getUsed()));
		// Free is max minus used; for example, 512 MB max and 200 MB used gives 312 MB. Each
		// getHeapMemoryUsage call takes a fresh sample, so the figures in the map can differ
		// slightly from each other.
		mem.put("jvmMemoryHeapFreeBytes", Long.valueOf(memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed()));
		mem.put("jvmMemoryNonHeapUsedBytes", Long.valueOf(memoryBean.getNonHeapMemoryUsage().getUsed())); 
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool: pools) {
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool); 
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed()+
				memoryBean.getNonHeapMemoryUsage().getUsed()+usedPool); 

		// activeCount is an estimate covering only the current thread's group and its subgroups.
		mem.put("jvmNumThreads", Long.valueOf(Thread.activeCount())); 
		
		return mem;
	}
}
