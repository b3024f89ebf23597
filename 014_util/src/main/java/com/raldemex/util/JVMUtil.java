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
import java.util.Map.Entry;
import java.util.jar.Manifest;

/** 
 * Utility class for JVM-related tasks.
 * 
 **/
public class JVMUtil {
	
	/**
	 * Constructor is not public as all methods are static; to prevent creation of instances.
	 */
	JVMUtil() {
	}
	
	private final static Logger logger=Logger.getLogger(JVMUtil.class);
	/**
	 * Read once at class load from the system property; only the value "true" (any case) turns
	 * hooks off, and changing the property later has no effect.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	final static Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");
			List<Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable,String>>();
			synchronized (hooks) {
				for (Entry<Runnable, String> e : hooks.entrySet()) items.add(e);
				// The entries are copied and hookAdded is cleared under the lock, and the hooks
				// run outside it. A hook that calls removeShutdownHook therefore neither blocks on
				// this lock nor asks the runtime to remove the thread that is already running.
				hookAdded = false;
			}
			// More than ten entries guarantees that items 0 to 2 exist.
			if (items.size()>10) {
				logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			}
			for (Entry<Runnable, String> e : items) {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				try {
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done ("+items.size()+" hooks registered)");
		}
	};
	
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) return;
		synchronized (hooks) {
			// The runtime rejects registering the same thread twice, so the single shared thread
			// is only registered while hookAdded is false.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD); 
			hookAdded = true;
			hooks.put(runnable, displayName);
		}
	}
	
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// The JVM hook is dropped once the last entry is gone. A later add registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD); 
				hookAdded = false;
			}
		}
	}

	private static boolean hookAdded = false;
	/**
	 * Keyed by Runnable, so adding the same runnable again only replaces its display name.
	 * LinkedHashMap keeps its first position, so hooks run in the order they were first added.
	 */
	private final static Map<Runnable,String> hooks = new LinkedHashMap<Runnable,String>();
	
	/** Log a warning containing the current stack trace of all 
	 * threads, can be used to help debugging deadlocks and 
	 * infinite loops.
	 */
	public static void logStackTrace() {
		// Checking first avoids building the full dump when warnings are off.
		if (logger.warnEnabled())
			logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}
	
	/** Get a multiline string containing the current stack trace of 
	 * all threads, can be used to help debugging deadlocks and 
	 * infinite loops.
	 * @param linePrefix a string that will be added at the start 
	 *   of every line
	 * @return String containing the details
	 */
	public static String getStackTraceString(String linePrefix) {
		// A null prefix means no prefix at all.
		if (linePrefix==null) linePrefix = "";
		StringBuilder result = new StringBuilder();
		
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();

			// See if we have monitor deadlocks, if so they are clearly 
			// highly related to the actual thread dump so list them in 
			// the stack trace
 			long[] deadlocks = bean.findMonitorDeadlockedThreads(); // this can be slow
 			// Null means no deadlock was found.
 			if (deadlocks!=null && deadlocks.length>0) {
 				result.append(linePrefix);
 				result.append("=== Monitor deadlock detected between the following threads: ===");
 				for (ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
 					// thread specific prefix, add a bit of space prior to
 					// Monitor details
 					result.append("\n");
 					result.append(linePrefix);
 					result.append(linePrefix);
 					result.append("- ");
 					result.append(ti.toString().trim());
 				}
 				result.append("\n\n");
 			}

 			// This includes locked monitors and synchronizers. If the VM cannot supply them, the
 			// exception is caught below and the legacy form is used.
 			ThreadInfo[] threadInfo = bean.dumpAllThreads(true, true); // this could conceivably be slow for very large numbers of threads

 			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
 				
 				private boolean isJavaThread(String name) {
 					return name.equals("Finalizer") ||
 					name.equals("Reference Handler") ||
 					name.equals("Signal Dispatcher") ||
 					name.equals("Attach Listener") ||
 					name.equals("DestroyJavaVM");
 				}
 				
 				public int compare(ThreadInfo o1, ThreadInfo o2) {
 					
 					// do further comparisons in the order listed
 					
 					if (o1==o2) return 0;
 					
 					// JVM-internal threads sort last.
 					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0); 
 					if (result!=0) return result;

 					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0); 
 					// The sign is negated so "main" sorts first, and the same applies to "Raldemex"
 					// threads below. JVM-internal threads were already moved last above, and
 					// terminated threads go after live ones.
 					if (result!=0) return -result;

 					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
 					if (result!=0) return -result;
 					
 					result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0);
 					if (result!=0) return result;
 					
 					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
 				}
 			});
			
			result.append(linePrefix); // prefix the first printed line unlike subsequent ones
			for (ThreadInfo ti: threadInfo) {
				String tiString = ti.toString();
				if (tiString.contains("\n")) {
					// A multi-line toString already carries the stack frames and ends with a
					// newline. The replace prefixes every following line, including the start of
					// the next thread.
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					result.append(tiString);
					if (ti.getStackTrace()!=null) {
						for (StackTraceElement line : ti.getStackTrace()){
							result.append("\n");
							result.append(linePrefix);
							result.append("   ");
							result.append(line.toString());
						}
					}
					// This ends each single-line thread with a blank line and leaves a prefix in
					// place for the next thread.
					result.append("\n");
					result.append(linePrefix);
					result.append("\n"); // extra blank line for readability
					result.append(linePrefix);
				}
			}
 			result.append("=== Raldemex product version: rel/10.15.0.x@0b22e24e9d7 ===");
			return result.toString();
		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			// Any failure of the ThreadMXBean path falls back to Thread.getAllStackTraces.
			return getLegacyStackTraceString(linePrefix);
		} 
	}

	/** Fallback version of the above method, used where the ThreadMXBean cannot be used.
	 *   
	 *   Get a multiline string containing the current stack trace of 
	 * all threads, can be used to help debugging deadlocks and 
	 * infinite loops. 
	 * @param linePrefix a string that will be added at the start 
	 *   of every line
	 * @return String containing the details
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread,StackTraceElement[]> st = Thread.getAllStackTraces();
		
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			public int compare(Thread o1, Thread o2) {
				// ordering is:
				//   - threads other than java.lang.ref ones first
				//   - non-daemon threads next
				//   - RUNNABLE threads before those in other states
				//   - TERMINATED threads last, then by name

				if (o1==o2) return 0;
				
				int result=0;
				
				// Threads whose class is in java.lang.ref sort last. Below that, daemon threads go
				// after non-daemon ones, and RUNNABLE threads come first.
				result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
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
		for (Thread t : threads) {
			// Separators go only between threads, so the first thread gets no leading blank line.
			if (result.length()!=0) result.append("\n\n"); // blank line between each thread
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
			if (t.getClass()!=Thread.class) result.append(" ("+t.getClass().getName()+")"); // Thread subclasses
			for (StackTraceElement line : el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		result.append("\n");
		result.append("Raldemex product version: rel/10.15.0.x@0b22e24e9d7");
		
		return result.toString();
	}
	
	/** Returns a multi-line display listing each URL of a URLClassLoader's classpath, 
	 * adding a warning for file paths that do not exist. 
	 * @param cl the class loader to describe, may be null
	 * @return the display string
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl==null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length==0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");
			for (URL u : urlcl.getURLs()) {
				sb.append("\n\t");
				sb.append(u.toString());
				try {
					if ("file".equals(u.getProtocol())) {
						
						File file;
						try {
							// toURI decodes %-escapes such as "%20", which getPath would keep.
							file = new File(u.toURI());
						} catch (URISyntaxException e) {
							// shouldn't happen
							file = new File(u.getPath());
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
		} else {
			// Class loaders that are not URLClassLoaders cannot list their URLs.
			return "<unknown class loader "+cl+">";
		}
	}

	/** Finds the manifest associated with the location the class was loaded from.  
	 * @param clazz a Class object
	 * @return the Manifest object for the package associated with the class 
	 * @throws IOException if the manifest cannot be found 
	 **/
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// This is a little hackish, look for the manifest by going through all possible URLs for the package of the class until we find it
        String url = clazz.getResource(clazz.getName().substring(clazz.getName().lastIndexOf('.')+1)+".class").toExternalForm();

        String className = clazz.getName();
        // Trim url and building down till have packagename and filename only:
        while (className.contains(".") && url.contains("/")) {
        	// This trims one path segment from the URL for each package segment. For a.b.C loaded
        	// from "jar:file:/x.jar!/a/b/C.class", the loop ends at className "a" and url
        	// "jar:file:/x.jar!/a".
        	className = className.substring(0, className.lastIndexOf('.'));
        	url = url.substring(0, url.lastIndexOf('/'));
        }
    	// This drops the last segment. In the example that leaves "jar:file:/x.jar!". For a class
    	// in the default package the loop never runs, so this removes "/C.class".
    	if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/')); // for default package trim off filename too
        
        IOException e=null;
        // URL lookups may be case-sensitive, so several spellings are tried. If all of them fail,
        // the IOException from the last attempt is thrown.
        for (String suffix : new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+ url+suffix);
			InputStream is=null;
			try {
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				if (is!=null) is.close();
			}
        }
        throw e;
	}
	
	/** Returns the value specified in the manifest for the specified attribute, 
	 * as a convenience fetches value from the Manifest associated with the 
	 * class's package, and trims whitespace, and ensures it non-null/non-empty. 
	 * Will throw an exception if the defined manifest or the named attribute 
	 * cannot be found.
	 * 
	 * @param clazz a Class object
	 * @param attribute the name of the attribute to retrieve
	 * @return the non-null non-empty value of the attribute
	 * @throws IOException if attribute not found
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf==null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		// A missing attribute and a blank one are both reported as not found.
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}

	/**
	 * Returns the string from the first of "Implementation-Version" or "Bundle-Version" in 
	 * this Class's package to be found, or throws the exception from the 
	 * "Implementation-Version" lookup if neither is found. 
	 * 
	 * @param clazz a Class object
	 * @return the trimmed non-null non-empty value of "Implementation-Version" or "Bundle-Version" from the manifest file for this package 
	 * @throws IOException if neither attribute can be found
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
    	try {
			return getManifestAttribute(clazz, "Implementation-Version");
    	} catch (IOException e1) {
    		// try backup one
    		try {
    			return getManifestAttribute(clazz, "Bundle-Version");
    		} catch (IOException e2) {
    			// The Bundle-Version failure is dropped, so callers see why Implementation-Version
    			// was missing.
    			throw e1; // hide problems with the Bundle-Version, so rethrow the original error 
    		}
    	}
	}
	
	// Security manager that only refuses requests to exit the JVM and allows everything else 
	private static class RaldemexContainerSecurityManager extends SecurityManager { 
		@Override
		public void checkPermission(Permission perm) { 
			// RuntimePermission names for exit take the form "exitVM.<status>", so every exit
			// status is refused. All other permission checks pass, including replacing this
			// manager.
			if (perm.getName().startsWith("exitVM")) { // exitVM.1 = System.exit(1)
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in"); 
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se); 
				throw se;
			}
		}
		/**
		 * Context-based checks are never refused.
		 */
		@Override
		public void checkPermission(Permission perm, Object context) { } 
	}
	private final static SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	/** Set up a locked-down security manager that prevents the use of 
	 * {@code System.exit} and {@code Runtime.exit}. A message is logged whenever 
	 * these methods are used. 
	 * <p>
	 * This method should only be used if such methods are sometimes called by 
	 * code that will be running in the JVM (e.g. 3rd party libraries, plug-ins) 
	 * and you want to make sure these calls do not inadvertently shut down your system.   
	 * <p> 
	 * If a security manager has already been set for this process calling this 
	 * method will trigger a warning and have no effect.
	 * <p>
	 * There is no public method to undo this - once this method is called it 
	 * stays hooked up. 
	 */
	public static void disableSystemExit() {
		// This only installs the manager when none is set. If ours is already installed, a second
		// call does nothing and logs nothing.
		if (System.getSecurityManager()==null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER); 
		} else if (System.getSecurityManager()!=RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}

	/** Creates a URLClassLoader for the specified paths, using the system class loader as its parent. 
	 * The returned URLClassLoader should be closed when you are finished with it, see 
	 * {@link java.net.URLClassLoader#close()} for details. 
	 * 
	 * @param paths an array containing the CLASSPATH elements (e.g. directories or 
	 * jar file names) for the JAPIClassLoader
	 * @return the JAPIClassLoader URLClassLoader object
	 * @throws MalformedURLException if a path cannot be converted to a URL
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			for (int i = 0; i < paths.length; i++) {
                    // File.toURI adds a trailing slash for an existing directory. URLClassLoader
                    // needs that slash to treat the entry as a directory rather than a jar.
                    urls[i] = new File(paths[i]).toURI().toURL();
			}

			// The default constructor uses the system class loader as parent.
			URLClassLoader cl = new URLClassLoader(urls);
			
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch(Exception e) {
			// Java's precise rethrow lets Exception be rethrown here while only
			// MalformedURLException is declared, because that is the only checked exception the
			// try body can throw.
			throw e;
		}
	}
	
	/**
	 * 
	 * @return JVM memory information (key/value pairs)
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>();
		
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Free is max minus used. For example, max 512 MiB and used 200 MiB gives 312 MiB.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());

		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools) {
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool);
		// activeCount is an estimate and covers only the calling thread's group.
		mem.put("jvmNumThreads", (long)Thread.activeCount());

		return mem;
	}

	
}
