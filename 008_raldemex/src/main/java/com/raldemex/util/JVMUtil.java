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
 * Useful functions that may be applicable to Raldemex projects that run within a
 * JVM. For example
 * <ul>
 * <li>Obtaining thread dumps (and stack traces)
 * <li>Preventing plug-ins from shutting down the container
 * <li>Registering shutdown hooks
 * <li>Creating classloaders
 * </ul>
 */
public class JVMUtil
{
	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	JVMUtil() {}

	/**
	 * Read once at class initialisation from -Dcom.raldemex.util.DISABLE_SHUTDOWN_HOOKS=true. When
	 * set, addShutdownHook discards hooks without registering them.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
			@Override public void call() throws Exception {
				logger.debug("Raldemex shutdown hooks - starting");
				// Partly to make debugging logs easier to read, clone it first to avoid interacting with the currently-shutting-down stuff
				List<java.util.Map.Entry<Runnable, String>> items = new ArrayList<java.util.Map.Entry<Runnable, String>>();
				// Hooks are copied under the lock and run outside it, so a running hook can call
				// removeShutdownHook without disturbing this loop. Changes made that way do not
				// affect the current run.
				synchronized (hooks) {
					for (java.util.Map.Entry<Runnable, String> e: hooks.entrySet()) {
						items.add(e);
					}
					// Clearing the flag lets a hook that calls removeShutdownHook skip
					// Runtime.removeShutdownHook, which throws IllegalStateException once shutdown
					// has begun.
					hookAdded = false;
				}
				// Indexes 0 to 2 exist here because the size is above 10.
				if (items.size() > 10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
				// Only Exception is caught, so an Error from one hook stops the hooks after it.
				for (java.util.Map.Entry<Runnable, String> e: items) {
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
	/**
	 * Registers the JVM hook lazily on first use. Adding an equal runnable again keeps its
	 * original position and takes the new display name. Hooks run one after another in
	 * registration order.
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) return;
		synchronized (hooks) {
			// hookAdded stops HOOK_THREAD being registered twice, which Runtime.addShutdownHook
			// rejects with IllegalArgumentException.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			hooks.put(runnable, displayName);
		}
	}

	/**
	 * Undo a previous call to {@link #addShutdownHook(Runnable, String)}.
	 * 
	 * @param runnable
	 *            a previously used hook
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// When the last hook goes, the shared thread is unregistered, so a later
			// addShutdownHook registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded=false;
			}
		}
	}
	private static boolean hookAdded = false;
	/**
	 * Guarded by its own monitor. Insertion order is the order the hooks run.
	 */
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();

	/**
	 * Logs the stack traces of all threads at warn level, if warn logging is
	 * enabled.
	 */
	public static void logStackTrace() {
		// no point calculating this string unless we would display it anyway
		if (logger.warnEnabled())
			logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}

	/**
	 * Gets a multi-line string containing a summary of the current thread stack
	 * states for the JVM, for debugging or logging purposes.
	 * 
	 * Uses the ThreadMXBean where possible, falling back to
	 * Thread.getAllStackTraces() otherwise.
	 * 
	 * @param linePrefix
	 * 		Prefix string to add to all output lines, typically a tab or 3 spaces
	 * @return
	 * 		An indented stack trace string.
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix == null) linePrefix = ""; 
		StringBuilder result = new StringBuilder();
		
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
	
			// Returns null when there is no monitor deadlock. Deadlocks on other synchronizers are
			// not reported here.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks != null && deadlocks.length > 0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
					result.append('\n');
					result.append(linePrefix);
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");				
			}
	
			ThreadInfo[] threadInfo;
			try {
				// this is better as it includes lock, mutex and synchronized object info, but only available on Java >= 1.6
				Method m = bean.getClass().getMethod("dumpAllThreads", boolean.class, boolean.class);
				m.setAccessible(true);
				threadInfo = (ThreadInfo[])m.invoke(bean, true, true);
			} catch (Exception e) { 
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}

			// fairly deterministic ordering
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>(){
	
				private boolean isJavaThread(String name) {
					return name.equals("Finalizer")||name.equals("Reference Handler")||name.equals("Signal Dispatcher")||name.equals("Attach Listener")||name.equals("DestroyJavaVM");
				}
				
				@Override
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1 == o2) return 0;
					// Order is application threads before the JVM threads named above, then "main"
					// first, then names starting "Raldemex", then live threads before TERMINATED
					// ones, then name ignoring case.
					int result = (isJavaThread(o1.getThreadName())?1:0)-(isJavaThread(o2.getThreadName())?1:0);
					if (result != 0) return result;
					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
					if (result != 0) return -result;
					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
					if (result != 0) return -result;
					result = (o1.getThreadState() == Thread.State.TERMINATED?1:0)-(o2.getThreadState() == Thread.State.TERMINATED?1:0);
					if (result != 0) return result;
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			
			// The prefix is written here and after every newline, so each line, including the
			// version line, starts with it.
			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				String tiString = ti.toString();
				
				if (tiString.contains("\n")) {
					// on some JVMs, multi-line toString works just fine
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					// but on others, multi-line toString is not implemented
					result.append(tiString);
					if (ti.getStackTrace() != null) 
						for (StackTraceElement line: ti.getStackTrace()) {
							result.append("\n");
							result.append(linePrefix);
							result.append("   ");
							result.append(line.toString());
						}
					result.append("\n");
					result.append(linePrefix);
					result.append("\n");
					result.append(linePrefix);
				}
			}
			// add version information in case someone grabs and posts some chunk of information... 
			result.append("=== Raldemex product version: rel/10.5.2.x@369907 ===");
		} catch (Exception e) {
			// Any failure discards the partial text and returns the Thread.getAllStackTraces form
			// instead.
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
		
		return result.toString();
	}
	/** Called by getStackTraceString in the event of exceptions */
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		// This is a snapshot. State, daemon and interrupt flags below are read later and may have
		// changed.
		Map<Thread,StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		
		// fairly deterministic ordering
		Collections.sort(threads, new Comparator<Thread>(){
			@Override public int compare(Thread o1, Thread o2) {
				if (o1==o2) return 0;
				// Threads whose class is in java.lang.ref sort last. After that, non-daemon
				// threads come before daemon ones, RUNNABLE before other states, and TERMINATED
				// last, with name ignoring case as the tiebreak.
				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
				if (result != 0) return result;
				result = (o1.isDaemon()?1:0) - (o2.isDaemon()?1:0);
				if (result != 0) return result;
				result = (o1.getState() != Thread.State.RUNNABLE?1:0)-(o2.getState() != Thread.State.RUNNABLE?1:0);
				if (result != 0) return result;
				result = (o1.getState() == Thread.State.TERMINATED?1:0)-(o2.getState() == Thread.State.TERMINATED?1:0);
				if (result != 0) return result;
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
				}
			});
		
		for (Thread t: threads) {
			if (result.length() != 0) result.append("\n\n");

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
			if (t.getClass()!=Thread.class) result.append(" ("+t.getClass().getName()+")");
			for (StackTraceElement line: el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		// add version information in case someone grabs and posts some chunk of information... 
		result.append("\n"+"Raldemex product version: rel/10.5.2.x@369907");
		return result.toString();
	}

	/**
	 * Generates a printable string of the classloader's class and
	 * classloaderURLs.
	 * 
	 * @param cl
	 *            the classloader to display
	 * @return the display string
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl==null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			// For example: "classpath with 2 entries:\n\tfile:/a.jar\n\tfile:/gone/ (warning: path
			// does not exist)".
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length == 1) sb.append(" entry:");
			else sb.append(" entries:");
			for (URL u : urlcl.getURLs()) {
				sb.append("\n\t"); sb.append(u.toString());
				try {
					// This is the sort of thing that is useful to see, and easy to miss
					// for file URLs
					if ("file".equals(u.getProtocol())) {
						File f;
						try {
							// toURI fails on URLs holding characters illegal in a URI, such as a
							// raw space. The plain URL path is used instead.
							f = new File(u.toURI());
						} catch (URISyntaxException ex) {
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
	 * Return the manifest for this given class; throws the last IOException
	 * if one cannot be opened.
	 */
	static Manifest getManifestForClass(Class<?> c) throws IOException {
		String url = c.getResource(c.getSimpleName()+".class").toExternalForm();
		String className = c.getName();
		// Removes one path segment for each package separator, and line 306 removes one more. For
		// example, "jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class" becomes "jar:file:/x/a.jar!",
		// so the suffixes below point at the jar root. In the default package only the class file
		// name is removed.
		while (className.contains(".") && url.contains("/")) {
			className = className.substring(0,className.lastIndexOf('.')); //remove the package
			url = url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/')); //in case we get a trailing class name

		IOException e = null; 
		// Spellings are tried in order and the first one that opens wins. If all fail, the last
		// IOException is thrown, so this never returns null.
		for (String suffix : new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+ url+suffix);
			InputStream is = null;
			try {
				is = new URL(url + suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				if (is != null) is.close();
			}
		}
		// just return the last suffix we tried
		throw e; 
	}

	static String getManifestAttribute(Class<?> c, String attribute) throws IOException {
		Manifest mf = getManifestForClass(c);
		if (mf == null) throw new IOException("Manifest file not found for class '"+c.getName()+"'");
		// A blank value counts as missing.
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) 
			throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+c.getName()+"'");
		return result;
	}
	
	/**
	 * Return a human readable implementation-version, as found in the MANIFEST or OSGI Bundle-Version.
	 */
	public static String getManifestImplementationVersion(Class<?> c) throws IOException {
		// Implementation-Version takes precedence, and Bundle-Version is tried only when it is
		// missing. If both fail, the first failure is rethrown. The manifest is read again for
		// each attempt.
		try {
			return getManifestAttribute(c, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(c, "Bundle-Version");
			} catch (IOException e2) {
				throw e1;
			}
		}
	}
	
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		// prevent exit(), halt() etc, which will make the logging mechanisms even
		// crankier that it already is by shutting down its infrastructure threads
		@Override
		public void checkPermission(Permission perm) {
			// Only exitVM.* permissions are refused, which covers System.exit and Runtime.halt.
			// Every other check passes because super is never called. The logged exception records
			// the caller's stack.
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}
	/**
	 * A single shared instance lets disableSystemExit recognise its own manager and stay quiet on
	 * repeat calls.
	 */
	private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER =new RaldemexContainerSecurityManager();

	/**
	 * If no JVM-wide security manager is applied, this disables System.exit for
	 * this JVM. This method will not do anything if a security manager is
	 * already applied.
	 */
	public static void disableSystemExit() {
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}

	}

	/**
	 * Create a new URLClassLoader for the JAPI classpath.
	 * 
	 * @param paths
	 *            the list of classpath entries, each of which my be a jar file
	 *            or a directory
	 * @return the new classloader
	 */
	public static URLClassLoader createJAPIClassLoader(final String[]paths) throws MalformedURLException {
		try {
			URL urls[] = new URL[paths.length];
			// File.toURI appends "/" for an existing directory, which URLClassLoader needs to read
			// it as a directory. A path that does not exist is read as a jar. Relative paths
			// resolve against the working directory, and the parent loader is the system class
			// loader.
			for (int i = 0; i < paths.length; i++) urls[i]=new File(paths[i]).toURI().toURL();
			URLClassLoader cl = new URLClassLoader (urls);
			logger.debug("Created Raldemex JAPIClassLoader: "+getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			// This is a precise rethrow. Only MalformedURLException or unchecked exceptions can
			// reach it, so the throws clause holds.
			throw e;
		}
	}
	
	/**
	 * Returns a map object filled with the heap, non-heap and buffer pool memory
	 * usage for the JVM in bytes.
	 *
	 * The map will always contain the following keys:
	 * <ul>
	 *     <li>jvmMemoryHeapUsedBytes</li>
	 *     <li>jvmMemoryHeapFreeBytes</li>
	 *     <li>jvmMemoryNonHeapUsedBytes</li>
	 *     <li>jvmMemoryBufferPoolUsedBytes</li>
	 *     <li>jvmMemoryAllUsedBytes</li>
	 * </ul>
	 *
	 *
	 * @return Map
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		Map<String, Long> mem = new HashMap<String, Long>();
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
		// Free is measured against max, not committed: max 512 MiB with 200 MiB used gives 312
		// MiB. getMax returns -1 when the maximum is undefined, which makes this negative. Each
		// getHeapMemoryUsage call is a new reading, so the figures can differ slightly.
		mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());
		mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
		List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
		long usedPool = 0;
		for(BufferPoolMXBean pool : pools){
			usedPool += pool.getMemoryUsed();
		}
		mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
		// For example, 200 MiB heap plus 60 MiB non-heap plus 8 MiB buffers gives 268 MiB.
		mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() + memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool);

		return mem;
	}
}
