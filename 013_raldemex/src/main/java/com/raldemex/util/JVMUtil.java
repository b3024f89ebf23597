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

/**
 * Miscellaneous JVM utilities, including a shutdown hook and a security manager.
 */
public class JVMUtil {
	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	/**
	 * Read once at class load, so setting the property later has no effect.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	JVMUtil() { }

	/* Static shutdown hook thread */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		// This reads hooks only when it runs at shutdown, after class initialisation, so declaring
		// hooks after this field is harmless.
		@Override public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");

			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();
			synchronized(hooks) {
				for (Map.Entry<Runnable, String> e : hooks.entrySet())
					items.add(e);
				// Clearing the flag under the lock stops removeShutdownHook from calling
				// Runtime.removeShutdownHook, which throws IllegalStateException once shutdown has
				// begun. The hooks then run outside the lock, so a hook that waits on a thread
				// using these methods cannot deadlock.
				hookAdded = false;
			}
			if (items.size() > 10)
				logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");

			// Hooks run in registration order. An Exception from one hook is logged and the rest
			// still run. An Error is not caught.
			for (Map.Entry<Runnable, String> e : items) {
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

	/* Whether {@link #HOOK_THREAD} has been installed as a shutdown hook. */
	private static boolean hookAdded = false;

	/**
	 * Registers the specified runnable to be called when the JVM shuts down,
	 * allowing resources to be cleaned up. Does nothing if the
	 * com.raldemex.util.DISABLE_SHUTDOWN_HOOKS system property is set.
	 * 
	 * @param displayName a string which will associated
	 * with runnable, for log messages only.
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS)
			return;
		
		synchronized(hooks) {
			// Runtime.addShutdownHook rejects a thread that is already registered, so the flag
			// lets one thread serve every hook. Re-adding the same runnable replaces its display
			// name but keeps its first position, because LinkedHashMap keeps insertion order on
			// re-insertion.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			hooks.put(runnable, displayName);
		}
	}

	/**
	 * Removes the previously registered shutdown hook 
	 * provided.
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized(hooks) {
			hooks.remove(runnable);
			// Once the last hook is gone the thread is unregistered, so the check at line 81 can
			// register it again later.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}


	/**
	 * It is valid to both have the same runnable registered multiple times even if it will
	 * only be called once.
	 */
	private static final Map<Runnable, String> hooks = new LinkedHashMap<>(); // order is deterministic


	/**
	 * Logs a stack trace at WARN level. 
	 * This is often useful to find out how a particular piece of code is 
	 * being called.
	 */
	public static void logStackTrace() {
		if (logger.warnEnabled()) logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}

	/**
	 * Returns a detailed stack trace of all threads, with deadlock checking and
	 * version numbers.
	 * @param linePrefix Prefix to add at the start of each line
	 */
	public static String getStackTraceString(String linePrefix) { 
		// A null prefix is treated as no prefix.
		if (linePrefix==null) linePrefix = "";
		StringBuilder result = new StringBuilder();

		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks!=null && deadlocks.length>0) {
				result.append(linePrefix).append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
					// The prefix is written twice to indent deadlocked threads one level deeper.
					result.append("\n").append(linePrefix).append(linePrefix).append("- ").append(ti.toString().trim());
				}
				result.append("\n\n");
			}

			// dumpAllThreads can throw UnsupportedOperationException where monitor or synchronizer
			// data is unsupported. The catch below then falls back to the legacy format.
			ThreadInfo[] threadInfo = bean.dumpAllThreads(true, true);
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
				private boolean isJavaThread(String name) {
					return (name.equals("Finalizer") 
							|| name.equals("Reference Handler") 
							|| name.equals("Signal Dispatcher") 
							|| name.equals("Attach Listener")
							|| name.equals("DestroyJavaVM"));
				}
				// Sort order: JVM-internal thread names go last, then "main" goes first, then
				// names starting "Raldemex", then live threads before terminated ones, then names
				// case-insensitively. A terminated Raldemex thread still sorts above a live thread
				// without that prefix.
				@Override public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1==o2) return 0;
					
					// put java threads last
					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
					if (result!=0) return result;
					
					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
					if (result!=0) return -result; // put main first

					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
					if (result!=0) return -result; // also put our threads high up

					// no point in showing terminated threads here 
					result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0);
					if (result!=0) return result;


					
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			result.append(linePrefix);
			for (ThreadInfo ti : threadInfo) {
				String tiString = ti.toString();
				// Output from ThreadInfo.toString that spans several lines is only re-indented.
				// For a single line, the stack is appended here frame by frame.
				if (tiString.contains("\n"))
					result.append(tiString.replace("\n", "\n"+linePrefix));
				else {
					result.append(tiString);
					if (ti.getStackTrace()!=null)
						for (StackTraceElement line : ti.getStackTrace()) {
							result.append("\n").append(linePrefix).append("   ").append(line.toString());
						}
					result.append("\n").append(linePrefix).append("\n").append(linePrefix);
				}
			}
			result.append("=== Raldemex product version: "+"rel/10.11.1.x@397181"+" ===");
			return result.toString();
		} catch (Exception e) {
			// may not be permitted to use the ThreadMXBean (though we don't expect ThreadInfo or findMonitorDeadlockedThreads to throw)
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);

			// If we get here, doesn't support the new API's...
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	/** Calls Thread.getAllStackTraces. */
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		
		// This isn't quite JDK6 format - but at least it lists all threads
		Collections.sort(threads, new Comparator<Thread>() {
			// some threads are more interesting than others...
			@Override public int compare(Thread o1, Thread o2) {
				if (o1==o2) return 0;

				// no point in showing RefQueue / Finalizer etc. threads
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result!=0) return result;

				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
				if (result!=0) return result;
				
				result = (o1.getState()!=Thread.State.RUNNABLE?1:0) - (o2.getState()!=Thread.State.RUNNABLE?1:0);
				if (result!=0) return result;

				// no point in showing terminated threads here 
				result = (o1.getState()==Thread.State.TERMINATED?1:0) - (o2.getState()==Thread.State.TERMINATED?1:0);
				if (result!=0) return result;

				
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
		});
		for (Thread t : threads) {
			// The blank line only separates threads, so the result starts with no leading blank
			// line.
			if (result.length()!=0) result.append("\n\n");
			StackTraceElement[] el = st.get(t);
			result.append(linePrefix).append('"').append(t.getName()).append('"').append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			if (t.getClass() != Thread.class) {
				result.append(" (").append(t.getClass().getName()).append(")");
			}
			for (StackTraceElement line : el) {
				result.append("\n").append(linePrefix).append('\t').append(line.toString());
			}
		}
		result.append("\nRaldemex product version: "+"rel/10.11.1.x@397181");
		return result.toString();
	}

	/**
	 * Constructs a human-readable string of the specified classloader's 
	 * classpath for display in logs, etc.
	 * 
	 * File entries whose path does not exist are marked with a warning.
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl==null) return "<no classpath specified>";
		// Only a URLClassLoader exposes its URLs. On Java 9 and later the application class loader
		// is not one, so it reaches the last return.
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length==0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1)
				sb.append(" entry:");
			else
				sb.append(" entries:");
			for (URL u : urlcl.getURLs()) {
				sb.append("\n\t").append(u.toString());
				try {
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							// toURI decodes escapes such as %20. If the URL is not a valid URI,
							// the raw path is used instead.
							file = new File(u.toURI());
						} catch (URISyntaxException e) {
							file = new File(u.getPath());
						}
						if (!file.exists())
							sb.append(" (warning: path does not exist)");
					}
				} catch (Exception e) {
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		}
		return "<unknown class loader "+cl+">";
	}
	
	/**
	 * Loads the manifest object for the specified class. 
	 * <p>
	 * Probably broken for JARs inside JARs (e.g. in WAR files).
	 * <p>
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// Worked example: com.raldemex.util.JVMUtil in /x/a.jar gives
		// "jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class". The loop strips one path segment for
		// each dot in the class name, giving ".../com". Line 294 then strips "/com", leaving
		// "jar:file:/x/a.jar!".
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		// walk up any packages to the root of the JAR file
		for (String className = clazz.getName(); className.contains(".") && url.contains("/"); className = className.substring(0, className.lastIndexOf('.'))) {
			url=url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) url=url.substring(0, url.lastIndexOf('/'));

		// The following logic ensures we try all 4 combinations of uppercase/lowercase names to avoid obscure problems 
		// with case sensitive file systems, also giving us the exception to throw if 
		// none of them work
		IOException e = null;
		// The suffixes are tried in order and the first one that opens wins. If none opens, the
		// exception from the last suffix is thrown.
		for (String suffix : new String[] {"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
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

	/**
	 * Gets the specified main attribute from the manifest of the specified class.
	 * 
	 * @throws IOException if the manifest cannot be found or loaded, or the attribute does not exist
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf==null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result))
			throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}

	/**
	 * Gets the Implementation-Version (or fallback Bundle-Version)  from the 
	 * manifest of the specified class.
	 * 
	 * <p>
	 * The IOException returned by this method (if attribute not found etc) may 
	 * simply be ignored in situations where it is not vital to obtain this version.
	 * 
	 * @throws IOException if the manifest cannot be found or loaded, or the attribute does not exist
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try { // for OSGi etc
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// The Bundle-Version failure is dropped. Callers see why Implementation-Version
				// failed.
				throw e1; // give preference to exceptions on Impl-Version
			}
		}
	}

	/**
	 * A {@link SecurityManager} which locks down the JVM to prevent use 
	 * of System.exit.
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		@Override public void checkPermission(Permission perm) {
			// System.exit checks a RuntimePermission named "exitVM.<status>". Every other
			// permission passes because super is never called.
			if (perm.getName().startsWith("exitVM")) {
				// The exception is created before logging so the log shows the stack of the caller
				// that tried to exit.
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		@Override public void checkPermission(Permission perm, Object context) {
			// allow
		}
	}

	/**
	 * Can be used to prevent JVM shutdown via System.exit(), using an 
	 * exception instead. Will not overwrite an existing security manager;
	 * a warning is logged if a different one is already set.
	 */
	public static void disableSystemExit() {
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			// From Java 18 this throws UnsupportedOperationException unless
			// java.security.manager=allow is set.
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}
	
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	/**
	 * Creates a URLClassLoader for Raldemex JAPIs using the specified 
	 * array of JAR filenames.
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		URLClassLoader cl;
		try {
			URL[] urls = new URL[paths.length];
			for (int i = 0; i < paths.length; i++)
				urls[i] = new File(paths[i]).toURI().toURL();

			cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * 
	 * Returns snapshot of JVM statistics on memory usage. These values 
	 * can be used to find out about how much memory is being used and 
	 * free in the JVM, they are taken at the time that getJVMMemoryUsage
	 * is called. jvmMemoryBufferPoolUsedBytes may be zero if the JVM 
	 * provides no buffer pool statistics.
	 * 
	 * @return map of statistics and their values, the map will include 
	 * the following data, measured in bytes:
	 * jvmMemoryHeapUsedBytes, jvmMemoryHeapFreeBytes, 
	 * jvmMemoryNonHeapUsedBytes, jvmMemoryBufferPoolUsedBytes,
	 * jvmMemoryAllUsedBytes; and also jvmNumThreads, the number of 
	 * active threads.
	 * 
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

		//Heap memory
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// getMax returns -1 when no maximum is defined, making this -1 - used. Each
		// getHeapMemoryUsage call is a new snapshot, so the values may differ slightly.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());

		//NonHeap memory
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());

		//ByteBuffer memory
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class); 
		long usedPool = 0;

		for(BufferPoolMXBean pool: pools) {
			// getMemoryUsed returns -1 when no estimate is available, which lowers the sum by one
			// for each such pool.
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);

		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool );

		// Counts only the current thread's group and its subgroups, and is an estimate.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		
		return mem;
	}
}
