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

/** Utilities for controlling the JVM itself. 
 * 
 * Useful for debugging and some advanced features. 
 * 
 */
public class JVMUtil {
	private static final Logger logger = Logger.getLogger(JVMUtil.class);
	/**
	 * Read once at class load from a system property. When true, addShutdownHook returns at once,
	 * while removeShutdownHook still works on the then empty map.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	// package-private constructor
	JVMUtil() {} 
	
	/* Single JVM shutdown hook thread that runs all actions registered with addShutdownHook(). 
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		// Runs on the JVM shutdown thread, with entries in registration order because hooks is a
		// LinkedHashMap. A failing action is logged and the remaining ones still run. Only
		// Exception is caught, so an Error stops the rest.
		@Override public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>(); // copy to best avoid problems that could arise from modifying this map during iteration 
			// The snapshot is taken under the lock and the actions run outside it, so an action
			// may call removeShutdownHook without blocking here. Because hookAdded is reset first,
			// such a call skips Runtime.removeShutdownHook, which throws IllegalStateException
			// once shutdown has begun.
			synchronized (hooks) {
				for (Map.Entry<Runnable, String> e : hooks.entrySet()) items.add(e);
				// reset to false in case they want to redo the add
				hookAdded = false;
			}
			// The warning fires only with 11 or more entries, so items.get(2) always exists.
			if (items.size()>10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			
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
	
	/** Add a shutdown hook. Uses a single JVM shutdown hook to run all registered 
	 * actions. 
	 * 
	 * Like Runtime.addShutdownHook(), must not block. 
	 * 
	 * You should always remove an action again when it is no longer required. 
	 * 
	 * Does nothing if shutdown hooks are disabled. 
	 * 
	 * @param runnable an action to run on shutdown. 
	 * @param displayName used ONLY to identify the action for clarity. 
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS)  return;
		synchronized (hooks) {
			// Runtime.addShutdownHook throws IllegalArgumentException if the same thread is
			// registered twice, so hookAdded tracks whether HOOK_THREAD is registered. The call
			// also throws IllegalStateException if shutdown is already under way.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(JVMUtil.HOOK_THREAD);
			hookAdded = true;
			// Re-adding the same runnable replaces only its display name; LinkedHashMap keeps its
			// original position.
			hooks.put(runnable, displayName);
		}
	}
	
	/** Remove a shutdown hook added with addShutdownHook() - it is OK to call 
	 * this even if the hook has not been added. 
	 * 
	 * @param runnable the action to remove. 
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// The JVM hook is unregistered once the last action is removed, and is registered
			// again by the next add.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(JVMUtil.HOOK_THREAD);
				hookAdded = false;
			}
		}
	}

	/**
	 * Guarded by the hooks lock. It is true while HOOK_THREAD is registered with the Runtime, and
	 * is reset by HOOK_THREAD itself when shutdown starts.
	 */
	private static boolean hookAdded = false;
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();

	/** Log a stack trace to the log file (as a warning) */
	public static void logStackTrace() {
		if (logger.warnEnabled()) {
			logger.warn("Stack trace: \n\n" + JVMUtil.getStackTraceString("\t"));
		}
	}

	/**
	 * Builds a dump of deadlocked monitors followed by all threads in a useful order, with every
	 * line prefixed by linePrefix (null counts as empty). Any failure of the ThreadMXBean path
	 * falls back to Thread.getAllStackTraces.
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix == null) linePrefix = "";
		
		StringBuilder result = new StringBuilder();
		try {
			// print out info about deadlocks
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Returns null rather than an empty array when no threads are deadlocked.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
	
			if (deadlocks != null && deadlocks.length>0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
					result.append("\n");
					result.append(linePrefix);
					// The prefix is appended twice so that deadlocked entries are indented one
					// level deeper.
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");
			}
			
			// dumpAllThreads is called reflectively, falling back to getThreadInfo if unavailable
			ThreadInfo[] threadInfo;
			try {
				Method m = null;
				// The two true flags request locked monitors and locked synchronizers.
				m = bean.getClass().getMethod("dumpAllThreads", new Class<?>[]{Boolean.TYPE, Boolean.TYPE});
				m.setAccessible(true);
				threadInfo = (ThreadInfo[]) m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				// include all stack trace elements
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			
			// Order: JVM housekeeping threads last, "main" first, then names starting "Raldemex",
			// then live threads before TERMINATED ones, then case-insensitive name. Each rule
			// subtracts 0/1 flags. Example: main against Finalizer gives 0 - 1 = -1, so main sorts
			// first.
			final class ThreadInfoSortingComparator implements Comparator<ThreadInfo> {
				private boolean isJavaThread(String name) {
					return name.equals("Finalizer") || name.equals("Reference Handler") 
						|| name.equals("Signal Dispatcher") || name.equals("Attach Listener")
						|| name.equals("DestroyJavaVM");
				}
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					int result;
					if (o1==o2) return 0;
					// these threads are rarely useful, so put them at end
					result = (isJavaThread(o1.getThreadName()) ? 1: 0) - (isJavaThread(o2.getThreadName())? 1: 0);
					if (result!=0) return result;
					// top is more useful
					result = (o1.getThreadName().equals("main") ? 1 : 0) - (o2.getThreadName().equals("main")? 1: 0);
					// Negated so that the flagged thread sorts first: main against another gives 1
					// - 0 = 1, which returns -1.
					if (result!=0) return -result;
					// top is more useful
					result = (o1.getThreadName().startsWith("Raldemex") ? 1 : 0) - (o2.getThreadName().startsWith("Raldemex")? 1: 0);
					if (result!=0) return -result;
					// non terminated is more interesting
					result = (o1.getThreadState() == Thread.State.TERMINATED? 1: 0) - (o2.getThreadState() == Thread.State.TERMINATED ? 1: 0);
					if (result!=0) return result;
					// fall-back on alphabetical
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			}
			Arrays.sort(threadInfo, new ThreadInfoSortingComparator());	
			
			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				String tiString = ti.toString();
				// A multi-line toString already carries frames, so only the prefix is inserted
				// after each newline. A single-line result gets its frames appended below.
				if (tiString.contains("\n")) {
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					result.append(tiString);
					
					if (ti.getStackTrace() !=null) {
						for (StackTraceElement line: ti.getStackTrace()) {
							result.append("\n");
							result.append(linePrefix);
							result.append("   ");
							result.append(line.toString());
						}
					}
					// Ends each thread with a blank line and leaves the prefix in place for the
					// next thread.
					result.append("\n");
					result.append(linePrefix);
					result.append("\n");
					result.append(linePrefix);
				}
			}
			
			result.append("=== Raldemex product version: rel/10.5.1.x@364811 ===");
			return result.toString();
			
		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	/**
	 * Fallback with no lock or deadlock information. It uses the same linePrefix convention,
	 * indenting frames with a tab.
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
	
		// sort threads: java.lang.ref threads last, non-daemon before daemon threads, 
		// runnable before others, terminated last, then alphabetical
		Collections.sort(threads, new Comparator<Thread>() {
			@Override
			public int compare(Thread o1, Thread o2) {
				if (o1==o2) return 0;
				int result;
				
				// if 2 is a ref clean then 1 is before, and vice versa
				result = (o1.getClass().getName().startsWith("java.lang.ref.") ? 1 : 0) - (o2.getClass().getName().startsWith("java.lang.ref.")? 1: 0);
				if (result!=0) return result;
				// if 2 is daemon then 1 is before, and vice versa
				result = (o1.isDaemon() ? 1 : 0) - (o2.isDaemon()? 1: 0);
				if (result!=0) return result;
				// if 2 is not runnable then 1 is before, and vice versa
				result = (o1.getState() != Thread.State.RUNNABLE ? 1: 0) - (o2.getState() != Thread.State.RUNNABLE ? 1: 0);
				if (result!=0) return result;
				result = (o1.getState() == Thread.State.TERMINATED ? 1: 0) - (o2.getState() == Thread.State.TERMINATED ? 1: 0);
				if (result!=0) return result;
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
		});
		for (Thread t: threads) {
			// Blank line between threads, but none before the first.
			if (result.length()!=0) result.append("\n\n");
			// Taken from the same snapshot map, so each thread is paired with its own trace.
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
			// Names the Thread subclass when the thread is not a plain Thread.
			if (t.getClass() != Thread.class) result.append(" ("+t.getClass().getName()+")");
			for (StackTraceElement line : el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		result.append("\nRaldemex product version: rel/10.5.1.x@364811");
		return result.toString();
	}

	/** Returns a human-readable String of the classpath represented by the ClassLoader; 
	 * if it uses classpaths, each path is newline delimited. Tries to validate 
	 * each file entry and adds a warning to the entry if it does not exist.
	 * 
	 * May happen to contain some escape options by accident if the paths do. 
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl==null) {
			return "<no classpath specified>";
		} else if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			// An empty URL list gives a fixed message rather than "0 entries".
			if (urlcl.getURLs().length==0) return "<classpath is empty>";
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");

			for (URL u: urlcl.getURLs()) {
				sb.append("\n\t");
				sb.append(u.toString());

				// try to verify it is real (add a warning if not)
				// this might catch some errors (e.g. file:/abc!/ is parsed correctly but does 
				// not exist so will cause us problems later)
				try {
					// Only file: URLs are checked for existence. Other protocols are listed
					// unchecked.
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							// toURI decodes escapes such as %20, so paths with spaces resolve. The
							// getPath fallback leaves them encoded.
							file = new File(u.toURI());
						} catch (URISyntaxException e) {
							// URL is not a valid URI, so fall back to its path
							file = new File(u.getPath());
						}

						if (!file.exists()) {
							sb.append(" (warning: path does not exist)");
						}
					}
				} catch (Exception e) {  // must catch due to use of new File() methods
					// File(URI) throws IllegalArgumentException for URIs it cannot map to a path.
					// Such entries are only logged and keep no warning.
					logger.debug("Failed to process classpath entry "+u+": ", e);
				}
			}
			return sb.toString();
		} else {
			return "<unknown class loader "+cl+">";
		}
	}
	
	// visible for tests
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// Approach: find URL of this class's file. Then find the jar file urls one level up. Then 
		// finally find the manifest at one level up. 
		String url  = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		
		// Drops one URL segment per package segment. For com.raldemex.util.JVMUtil,
		// ".../com/raldemex/util/JVMUtil.class" becomes ".../com" after three passes, and the strip
		// below leaves the classpath root, for example "jar:file:/x.jar!".
		String className = clazz.getName();
		while (className.contains(".") && url.contains("/")) {
			className = className.substring(0, className.lastIndexOf('.'));
			url  = url.substring(0, url.lastIndexOf('/'));
		}
		// strip the last path segment to get the root containing META-INF
		if (url.contains("/")) 
			url  = url.substring(0, url.lastIndexOf('/'));
		IOException e = null;
		// Case variants are tried in order, and the first that opens is returned.
		for (String suffix : new String[] { "/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url+suffix);
			InputStream is = null;
			try {
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				// Keeps the latest failure. The loop is never empty and each pass either returns
				// or sets e, so the throw below never throws null.
				e = ex;
			} finally {
				// The Manifest constructor has already read the stream, so closing it in finally
				// is safe even after return.
				if (is != null) is.close();
			}
		}
		throw e;
	}
	
	// visible for tests
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		
		// An absent or blank attribute is reported as an IOException, never returned as empty.
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}

	/** Get the implementation version of the JAR that contains the specified Class. 
	 * 
	 * Standard Java manifest attribute Implementation-Version is supported, as is
	 * OSGi Bundle-Version, but other build systems are not catered for at this time. 
	 * 
	 * If the attribute is not present for this class, or its JAR manifest 
	 * file cannot be found, an IOException is thrown.
	 * 
	 * The return value from this method includes any SNAPSHOT/qualifier prefix (as 
	 * does the value in the JAR manifest). 
	 *  
	 * @param clazz Some Java class from the library you are interested in 
	 * @return the version string from the manifest 
	 * @throws IOException if the manifest attribute is not found
	 */ 
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		// Bundle-Version is tried only when Implementation-Version fails. If both fail, the first
		// exception is rethrown, so the message names Implementation-Version.
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				throw e1;
			}
		}
	}

	/**
	 * This is used to disable System.exit() While running multiple applications inside a single JVM, RALDEMEX doesn't allow
	 * any application or component to call System.exit() because it would end up terminating the RALDEMEX JVM process.
	 * 
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
			// Only exitVM permissions, which are checked by System.exit and Runtime.exit, are
			// refused; every other check passes.
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				// Logged before throwing so that the caller's stack reaches the log even if the
				// caller swallows the exception.
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	/**
	 * A single instance, so disableSystemExit can recognise its own manager by identity.
	 */
	private final static SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();

	/**
	 * Disable usages of System.exit() in the libraries by RALDEMEX. When
	 * running multiple applications inside a single JVM, RALDEMEX doesn't allow any application or component to call
	 * System.exit() because it would end up terminating the RALDEMEX JVM process.
	 */
	public static void disableSystemExit() {
		// Repeated calls do nothing once this manager is installed. A different existing manager
		// is left in place with only a warning.
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: " + System.getSecurityManager());
		}
	}
	
	/** 
	 * Create the classloader for the Raldemex JAPI (and raldemex-client and raldemex-common). 
	 * @param paths path to API jars or folders 
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			// File.toURI escapes special characters and adds a trailing slash for existing
			// directories, which URLClassLoader needs in order to treat them as directories.
			for (int i=0; i<paths.length; i++) urls[i] = new File(paths[i]).toURI().toURL();
			URLClassLoader cl = new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+ JVMUtil.getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/** 
	 * Returns a map containing statistics for Java memory usage; this is not for 
	 * users (and is a best-effort process), but is to allow all the Raldemex-relevant
	 * code that touches MemoryMXBean to use the best approach. 
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>(); 
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		// Each get*MemoryUsage call takes a fresh reading, so the figures below may not add up
		// exactly.
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax()-
				memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool=0;
		for(BufferPoolMXBean pool: pools) {
			// Sums every platform buffer pool, such as direct and mapped buffers.
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes",usedPool);
		// Total in bytes is heap used plus non-heap used plus buffer pools. For example, 200 MB +
		// 50 MB + 10 MB gives 260 MB.
		mem.put("jvmMemoryAllUsedBytes", 
				memoryBean.getHeapMemoryUsage().getUsed()+memoryBean.getNonHeapMemoryUsage().getUsed()+usedPool);
		
		return mem;
	}
}
