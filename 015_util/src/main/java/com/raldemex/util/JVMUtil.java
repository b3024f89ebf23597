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

/** Provides JVM-level utility functions.
 * 
 */
public class JVMUtil
{
	private static final Logger logger = Logger.getLogger(JVMUtil.class);
	/**
	 * Read once when the class loads. When true, addShutdownHook registers nothing, so
	 * removeShutdownHook finds an empty map and does nothing.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	JVMUtil() {}

	/** Thread which runs during JVM shutdown (by whatever means) and runs the 
	 * shutdown hooks in order. 
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false)
	{
		@Override
		public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");
			// Hooks are copied under the lock and run after it is released, so other threads
			// calling addShutdownHook or removeShutdownHook during shutdown are not blocked while
			// the hooks run.
			List<Entry<Runnable, String>> items = new ArrayList<Entry<Runnable, String>>();
			
			// if we grab the lock, we know no more hooks can be added
			synchronized(hooks) {
				for (Entry<Runnable, String> e : hooks.entrySet()) {
					items.add(e);
				}
				// The map is not cleared. With the flag false, a later removeShutdownHook skips
				// Runtime.removeShutdownHook, which the JVM rejects once shutdown has started.
				hookAdded = false;
				hooksRunning = true; // hooks added from now on are kept but not registered with the Runtime
			}
			
			// Only logged above ten hooks, so get(0) to get(2) are always in range.
			if (items.size() > 10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			for (Entry<Runnable, String> e : items) {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				try {
					// Hooks run one at a time in the order they were first added. An Exception is
					// logged and the next hook still runs, but an Error ends the loop.
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done (" + items.size() + " hooks registered)");
		}
	};

	/** Adds a Runnable to the shutdown hooks list, and ensures this Runnable will run
	 * if shutdown of the JVM is requested only once, in the order the hooks were added.
	 * <p>
	 * Using this method ensures that shutdown hooks will be executed on both deliberate 
	 * shutdown of the application and natural shutdown when the JVM ends (once no non-daemon 
	 * threads are left running). 
	 * <p>
	 * The supplied code should remove any resources created, revert any environment changes made, 
	 * or cancel any timer tasks or threads that are running.  
	 * <p>
	 * It is strongly discouraged to attempt to use Raldemex APIs or  
	 * functionality from a shutdown hook. 
	 * 
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) return;
		

		synchronized(hooks) { // lock is required so that we can't lose a hook if it is added before we completely finish checking hookAdded()
			// The Runtime rejects registering the same thread twice, so the flag ensures
			// HOOK_THREAD is registered at most once.
			if (!hookAdded && !hooksRunning) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = !hooksRunning;

			// Keyed by the Runnable itself. Adding the same Runnable again replaces its display
			// name but keeps its original position in the run order.
			hooks.put(runnable, displayName);
		}
	}
	
	/** Removes a Runnable from the shutdown hooks list, if it has not already been executed.
	 * 
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized(hooks) {
			hooks.remove(runnable);
			// Deregisters the thread when the last hook is removed. The next addShutdownHook
			// registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}

	/**
	 * These fields are read and written only while holding the hooks monitor.
	 */
	private static boolean hookAdded = false;
	private static boolean hooksRunning = false;
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();
	
	/** Logs a stack trace of all running threads as a warning. */
	public static void logStackTrace()
	{
		if (logger.warnEnabled())
			logger.warn("Stack trace: \n\n" + getStackTraceString("\t"));
	}

	/** Returns a multi-line string representing all running threads. 
	 * 
	 * @param linePrefix The prefix to put before each line, or null/"" to not add a prefix.
	 */
	public static String getStackTraceString(String linePrefix)
	{
		if (linePrefix==null) linePrefix="";
		StringBuilder result = new StringBuilder();
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Returns null when no threads are deadlocked. Deadlocked threads are listed first,
			// with each line given the prefix twice.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks!=null && deadlocks.length>0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
					result.append("\n");
					result.append(linePrefix);
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");
			}
			// Includes locked monitors and synchronizers. If the VM does not support this, the
			// exception is caught below and the legacy output is used.
			ThreadInfo[] threadInfo = bean.dumpAllThreads(true, true);
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
				private boolean isJavaThread(String name) {
					return 
						name.equals("Finalizer")
						|| name.equals("Reference Handler")
						|| name.equals("Signal Dispatcher") // VM
						|| name.equals("Attach Listener") // VM
						|| name.equals("DestroyJavaVM") // VM
						;
				}
				@Override
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1 == o2) return 0;
					
					// put all the strange java threads at the end
					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
					if (result != 0) return result;
					// the main thread goes first, then Raldemex threads
					result = (o1.getThreadName().equals("main") ?1:0) - (o2.getThreadName().equals("main") ?1:0);
					if (result != 0) return -result;					
					result = (o1.getThreadName().startsWith("Raldemex") ?1:0) - (o2.getThreadName().startsWith("Raldemex") ?1:0);
					if (result != 0) return -result;
					
					// then running threads, then terminated ones
					result = (o1.getThreadState() == Thread.State.TERMINATED?1:0) - (o2.getThreadState() == Thread.State.TERMINATED?1:0);
					if (result != 0) return result;
					
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			// Only the first line gets its prefix here. Each entry ends with a newline and the
			// prefix, so the next entry starts already prefixed.
			result.append(linePrefix);
			
			for (ThreadInfo ti : threadInfo) {
				// ti.toString might be multi-line, so each line needs the prefix
				String tiString = ti.toString(); // as key ones are in here, but often truncated
				// Multi-line output already contains frames, so only the prefix is inserted.
				// Single-line output gets the full stack appended below it.
				if (tiString.contains("\n")) {
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					result.append(tiString);
					if (ti.getStackTrace()!=null) {
						for (StackTraceElement line : ti.getStackTrace()) {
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
			}
			result.append("=== Raldemex product version: rel/10.11.0.x@395206 ===");
			return result.toString();
			
		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
		}
		return getLegacyStackTraceString(linePrefix);
	}
	
	/** Fallback if ThreadMXBean isn't available. */
	@SuppressWarnings("deprecation")//not stopping threads
	private static String getLegacyStackTraceString(String linePrefix)
	{
		StringBuilder result = new StringBuilder();
		
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			@Override
			public int compare(Thread o1, Thread o2) {
				if (o1 == o2) return 0;
				
				// Legacy order: java.lang.ref thread classes last, daemon after non-daemon,
				// non-RUNNABLE after RUNNABLE, TERMINATED after other states, then
				// case-insensitive name.
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result != 0) return result; // Reference Handler, Finalizer
				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
				if (result != 0) return result;
				result = (o1.getState() != Thread.State.RUNNABLE?1:0) - (o2.getState() != Thread.State.RUNNABLE?1:0);
				if (result != 0) return result;
				result = (o1.getState() == Thread.State.TERMINATED?1:0) - (o2.getState() == Thread.State.TERMINATED?1:0);
				if (result != 0) return result;
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
		});
		
		for (Thread t : threads) {
			// Puts a blank line between threads but none before the first.
			if (result.length()!=0) result.append("\n\n");
			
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

			// Names the class only for Thread subclasses.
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
		result.append("\nRaldemex product version: rel/10.11.0.x@395206");
		return result.toString();
	}
	
	/** Print out the actual, compiled classpath in an easily readable format when you construct
	 * a ClassLoader rather than letting the JVM fail mysteriously when you create the first 
	 * object that you're not passing the classpath to.  
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl)
	{
		// A null loader gives a placeholder rather than an exception.
		if (cl==  null) return "<no classpath specified>";
		
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader) cl;
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
				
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
							file = new File(u.toURI()); // borks on wildcard entries that look like c:\myjars\*.jar
						} catch (URISyntaxException e) {
							// Falls back to the raw URL path when the URL is not a valid URI.
							file = new File(u.getPath());
						}
						if (!file.exists()) sb.append(" (warning: path does not exist)");
					}
				} catch (Exception e) {
					// A failed existence check still leaves the entry listed, just without the
					// warning.
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		} else {
			// Loaders other than URLClassLoader are shown only by their toString.
			return "<unknown class loader "+cl+">";
		}		
	}

	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// Removes one URL segment per package segment. For com.raldemex.util.JVMUtil at
		// jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class, the loop leaves .../a.jar!/com, and the
		// next step leaves jar:file:/x/a.jar!
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		String className = clazz.getName();
		while (className.contains(".") && url.contains("/")) {
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/'));
		IOException e = null;
		// Case variants are tried in turn, and the first one that opens is used.
		for (String suffix : new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try {
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				// The finally block runs after the Manifest has read the stream, so the stream is
				// closed on success as well as on failure.
				if (is != null) is.close();
			}
		}
		// Rethrows the failure from the last suffix tried.
		throw e; // ended up with no luck
	}
	
	
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		// The value is trimmed, and a blank value counts as missing.
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}

	/** Returns the version of the Raldemex product or plug-in that this class was in,
	 * from the Implementation-Version manifest attribute, or else the Bundle-Version attribute.
	 * 
	 * @throws IOException if the manifest could not be found or neither attribute was present. 
	 */
	@SuppressWarnings("deprecation")
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException{
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// When both attributes fail, the Implementation-Version error is the one reported.
				throw e1;
			}
		}
	}

	/** Security manager that prevents libraries or plug-ins from forcing the VM to exit. 
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		public RaldemexContainerSecurityManager() {}
		
		@Override
		public void checkPermission(Permission perm) {
			// Only permissions whose name starts with "exitVM" are refused. Every other check
			// passes.
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				
				throw se;
			}
		}
		@Override
		public void checkPermission(Permission perm, Object context) {
			// ignore
		}
	}
	/**
	 * A single instance, so disableSystemExit can recognise its own manager by identity and stays
	 * silent on repeated calls.
	 */
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	/** Installs a security manager that prevents System.exit, unless another security manager is already set. */
	public static void disableSystemExit() {
		if (null == System.getSecurityManager()) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER){
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}
	
	/** Returns a classloader for the given classpath entries.
	 * 
	 * @param paths a list of classpath entries
	 * @return a classloader loading from the given paths
	 * @throws MalformedURLException if a path cannot be converted to a URL
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException
	{
		try {
			URL[] urls = new URL[paths.length];
			for (int i=0; i<paths.length; i++) {
				// Relative paths resolve against the current working directory.
				urls[i]=new File(paths[i]).toURI().toURL();
			}
			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}

	/** Returns various JVM memory statistics as integer bytes
	 * 
	 * @return Map of named value of type Long
	 */
	public static Map<String, Long> getJVMMemoryUsage () {
		Map<String, Long> mem = new HashMap<String, Long>();
		
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		
		List<BufferPoolMXBean> pools =  ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools) {
			// Sums the used memory of every platform buffer pool, for example the direct and
			// mapped pools.
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		
		// Total of heap, non-heap and buffer pool usage. For example, 100 + 40 + 10 MB gives 150
		// MB.
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed()+memoryBean.getNonHeapMemoryUsage().getUsed()+usedPool);
		
		// Thread.activeCount is an estimate covering only the calling thread's thread group.
		mem.put("jvmNumThreads", Long.valueOf(Thread.activeCount()));
		
		return mem;
	}

}
