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
 * Additional methods to complement the capabilities of the JVM.
 *
 */
public class JVMUtil {
	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	JVMUtil() {};// don't allow instantiation
	
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	/** The single JVM shutdown hook thread, which runs all the registered hooks in the 
	 * order they were added.
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		@SuppressWarnings("deprecation")
		@Override public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");
			List<Map.Entry<Runnable,String>> items = new ArrayList<>();
			// Copy the hooks under the lock so a hook that adds or removes hooks while running
			// cannot disturb the loop below.
			synchronized (hooks) {
				for (Map.Entry<Runnable,String> e : hooks.entrySet()) items.add(e);
				// Once the thread is running, hookAdded is cleared so that removeShutdownHook
				// called from a running hook skips Runtime.removeShutdownHook on this thread.
				hookAdded = false;
			}
			// Only reached with 11 or more entries, so indexes 0 to 2 always exist.
			if (items.size() > 10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2) + ", ...");
			for (Map.Entry<Runnable,String> e: items) {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// Catching Exception means one failing hook still lets later hooks run. An Error
				// is not caught and ends the loop.
				try {
					e.getKey().run();
				} catch (Exception ex) {
					// The following warn will include a stack trace since 'ex' is the last argument
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done ("+items.size()+" hooks registered)");
		}
	};
	
	/**
	 * Does nothing when the system property com.raldemex.util.DISABLE_SHUTDOWN_HOOKS is true; it is
	 * read once when the class loads. Hooks are keyed by the Runnable. Adding the same one again
	 * replaces its display name but keeps its original place in the run order.
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) {
			return;
		}
		synchronized (hooks) {
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			hooks.put(runnable, displayName);
		}
	}

	/** Removes a hook added with {@link #addShutdownHook(Runnable, String)}. Once no hooks 
	 * remain, the JVM shutdown hook thread is unregistered as well, which can help prevent 
	 * resource leaks if this class is repeatedly used in a single JVM (e.g. classloaders etc). */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// Removing a runnable that was never added is harmless. The thread is unregistered
			// only when the map becomes empty.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	/**
	 * Guarded by the lock on hooks, like the map below.
	 */
	private static boolean hookAdded=false;

	/**
	 * Insertion order of this map is the order in which hooks run.
	 */
	private static final Map<Runnable,String> hooks = new LinkedHashMap<>();

	public static void logStackTrace() {
		if (logger.warnEnabled()) logger.warn("Stack trace: \n\n"+getStackTraceString("	"));
	}
		
	/** 
	 * Get a String containing a dump of current stack traces. Uses the ThreadMXBean to produce a 
	 * stack trace including deadlock information, if available (it will fall back to 
	 * Thread.getAllStackTraces() if not)
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix == null) linePrefix = "";
		StringBuilder result = new StringBuilder();
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Returns null when there is no deadlock. It only covers deadlocks on synchronized
			// monitors.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks != null && deadlocks.length > 0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
					result.append("\n"); 
					result.append(linePrefix);
					// The prefix is appended twice so deadlock entries are indented one level
					// deeper than the header.
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");
			}
			
			ThreadInfo[] threadInfo;
			try {
				// Call dumpAllThreads reflectively; fall back to getThreadInfo if it is unavailable
				Method m = bean.getClass().getMethod("dumpAllThreads", new Class<?>[] {boolean.class, boolean.class});
				m.setAccessible(true);
				threadInfo = (ThreadInfo[]) m.invoke(bean, new Object[] {true,true});
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			// Order: main first, then threads named Raldemex..., then the rest, with TERMINATED
			// threads after live ones. The JVM-internal names below sort after everything. Ties
			// are broken by name, ignoring case.
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() { 
				private boolean isJavaThread(String name) {
					return name.equals("Finalizer")
						|| name.equals("Reference Handler")
						|| name.equals("Signal Dispatcher")
						|| name.equals("Attach Listener")
						|| name.equals("DestroyJavaVM");
				}
				@Override public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1 == o2) return 0;
					int result;
					result = (isJavaThread(o1.getThreadName()) ? 1 : 0) - (isJavaThread(o2.getThreadName()) ? 1 : 0);
					if (result != 0) return result;
					result = (o1.getThreadName().equals("main") ? 1 : 0) - (o2.getThreadName().equals("main") ? 1 : 0);
					if (result != 0) return -result; // main thread first
					
					result = (o1.getThreadName().startsWith("Raldemex") ? 1 : 0) - (o2.getThreadName().startsWith("Raldemex") ? 1 : 0);
					if (result != 0) return -result; // then raldemex threads
					
					result = (o1.getThreadState() == Thread.State.TERMINATED ? 1 : 0) - (o2.getThreadState() == Thread.State.TERMINATED ? 1 : 0);
					if (result != 0) return result; // terminated threads last
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}});
			result.append(linePrefix);
			for (ThreadInfo ti : threadInfo) {
				// replace newlines in the ThreadInfo with ones containing the linePrefix
				String tiString = ti.toString();
				// Multi-line text is re-indented by inserting the prefix after every newline.
				// Single-line text gets the stack appended here.
				if (tiString.contains("\n")) {
					result.append(tiString.replace("\n", "\n"+linePrefix)); 
				} else { // this is basically a custom version of ThreadInfo.toString() with support for linePrefix
					result.append(tiString);
					if (ti.getStackTrace() != null) for (StackTraceElement line : ti.getStackTrace()) {
						result.append("\n"); result.append(linePrefix);
						result.append("   ");
						result.append(line.toString());
					}
					result.append("\n"); result.append(linePrefix);
					result.append("\n"); result.append(linePrefix);
				}
			}
			
			result.append("=== Raldemex product version: rel/10.7.1.x@389961 ===");
			
			return result.toString();
		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}
	

	/**
	 * Sort order: java.lang.ref thread classes last, daemons after non-daemons, non-RUNNABLE after
	 * RUNNABLE, TERMINATED after other states, then name ignoring case.
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		// Uses Thread.getAllStackTraces() rather than the ThreadMXBean
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			@Override public int compare(Thread o1, Thread o2) {
				if (o1 == o2) return 0;
				int result;
				result = (o1.getClass().getName().startsWith("java.lang.ref.") ? 1 : 0) - (o2.getClass().getName().startsWith("java.lang.ref.") ? 1 : 0);
				if (result != 0) return result;
				result = (o1.isDaemon() ? 1 : 0) - (o2.isDaemon() ? 1 : 0);
				if (result != 0) return result;
				result = (o1.getState() != Thread.State.RUNNABLE ? 1 : 0) - (o2.getState() != Thread.State.RUNNABLE ? 1 : 0);
				if (result != 0) return result;
				result = (o1.getState() == Thread.State.TERMINATED ? 1 : 0) - (o2.getState() == Thread.State.TERMINATED ? 1 : 0);
				if (result != 0) return result;
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
		}});
		
		for (Thread t: threads) {
			// Blank line between threads, but not before the first.
			if (result.length() != 0) result.append("\n\n");
			StackTraceElement[] el = st.get(t);
			result.append(linePrefix); result.append('"'); result.append(t.getName()); result.append('"');
			result.append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState());
			if (t.isInterrupted()) result.append(" (interrupted)");
			// The class name is shown only for subclasses of Thread.
			if (t.getClass() != Thread.class) result.append(" ("+t.getClass().getName()+")");
			for (StackTraceElement line : el) {
				result.append("\n"); result.append(linePrefix);
				result.append('	');
				result.append(line.toString());
			}
		}
		result.append("\nRaldemex product version: rel/10.7.1.x@389961");

		return result.toString();
	}
	/** Return a human-readable string indicating the contents of the specified classpath class loader. */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl==null) {
			return "<no classpath specified>";
		} else if (cl instanceof URLClassLoader) {
			final URLClassLoader urlcl = (URLClassLoader) cl;
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			final StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");
			for (URL u: urlcl.getURLs()) {
				sb.append("\n	");
				sb.append(u.toString());
				try {
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							// toURI decodes percent-escapes. When the URL is not a valid URI, the
							// raw path is used instead.
							file = new File(u.toURI());
						} catch (URISyntaxException e) {
							file = new File(u.getPath());
						}
						if (!file.exists()) sb.append(" (warning: path does not exist)");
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

	/** <p>Retrieves the manifest file for the class by stripping the package directories from 
	 * the URL of the class file and then one further path level, and looking for a meta-inf 
	 * manifest file there.</p>
	 *
	 * @param clazz a class to retrieve the manifest information for
	 * @return The manifest for that class file.
	 * @throws IOException if none of the candidate manifest locations could be read
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// Example: for com.raldemex.util.JVMUtil at jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class,
		// the loop strips three segments to reach .../a.jar!/com. Line 271 strips one more, giving
		// jar:file:/x/a.jar!, which is then combined with each suffix.
		String url = clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		String className = clazz.getName();
		for (; className.contains(".") && url.contains("/"); className = className.substring(0,className.lastIndexOf('.')), url = url.substring(0,url.lastIndexOf('/')))
			;
		if (url.contains("/")) url = url.substring(0,url.lastIndexOf('/'));
		IOException e = null;
		// try each in turn; first one that works is returned
		for (String suffix: new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: " + url + suffix);
			InputStream is = null;
			try {
				is = new URL(url + suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				// Runs on the return path too, after Manifest has read the stream.
				if (is != null) is.close();
			}
		}
		throw e;
	}
	
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) {
			throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		} else {
			String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
			// A blank value is treated like a missing one.
			if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
			return result;
		}
	}

	/**
	 * <p>Returns the version of the JAR containing the specified class file, by reading the 
	 * "<tt>Implementation-Version</tt>" attribute from the manifest file for that class, 
	 * or the "<tt>Bundle-Version</tt>" attribute if that is not present.</p>
	 * 
	 * @param clazz a class whose jar version to retrieve
	 * @return The version string of the JAR file containing the specified class file. 
	 * @throws IOException If the manifest or both attributes could not be read.
	 * @see #getManifestAttribute(Class, String)
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		// If both lookups fail, the Implementation-Version error is thrown, not the Bundle-Version
		// one.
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
	 * <p>A security manager that throws a SecurityException when it detects 
	 * an attempt by code to exit the VM, and allows everything else.</p>
	 *
	 */
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		RaldemexContainerSecurityManager() {}

		/**
		 * Only permissions whose name starts with exitVM, as used for System.exit and
		 * Runtime.halt, are refused. Everything else is allowed.
		 */
		@Override public void checkPermission(Permission perm) {
			String name = perm.getName();

			if (name.startsWith("exitVM")) {
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		
		@Override public void checkPermission(Permission perm,
				Object context) {
			// all permissions are allowed
		}
	}
	
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();
	
	/**
	 * Disables System.exit and other attempts to terminate the VM by 
	 * setting {@link System#setSecurityManager } if the security manager 
	 * has not already been set. If a security manager is already set, raises 
	 * a warning.
	 */
	public static void disableSystemExit() {
		// Calling this again while this manager is installed does nothing and logs nothing.
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: " + System.getSecurityManager());
		}
	}

	/**
	 * Create a JAPI classloader for these classpath. 
	 * @param paths the list of paths to use in the JAPI class loader
	 * @return the class loader
	 * @throws MalformedURLException
	 */
	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			// File.toURI resolves relative paths against the working directory.
			for (int i = 0; i < paths.length; ++i)
				urls[i] = (new File(paths[i])).toURI().toURL();
			URLClassLoader cl = new URLClassLoader(urls); // system classloader as parent
			logger.debug("Created Raldemex JAPIClassLoader: " + JVMUtil.getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Obtain JVM memory usage statistics
	 */
	public static Map<String,Long> getJVMMemoryUsage() {
		Map<String,Long> mem = new HashMap<String,Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Headroom up to the maximum heap, not up to the committed size. For example, max 1024 MB
		// and used 300 MB gives 724 MB.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for (BufferPoolMXBean pool : pools) {
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		// Each usage figure is read separately, so the total is not one atomic snapshot.
		mem.put("jvmMemoryAllUsedBytes",
					memoryBean.getHeapMemoryUsage().getUsed() 
				+memoryBean.getNonHeapMemoryUsage().getUsed()
				+usedPool);
		// activeCount is an estimate covering only the calling thread's group and its subgroups.
		mem.put("jvmNumThreads", (long)Thread.activeCount());
		
		return mem;
	}
}
