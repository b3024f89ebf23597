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
import java.util.Map.Entry;
import java.util.jar.Manifest;

/**
 * Useful JVM-wide utility methods.
 */
public class JVMUtil {
	private final static Logger logger = Logger.getLogger(JVMUtil.class); 
	JVMUtil() {}

	/** To disable the use of shutdown hooks, set from the system property
	 * com.raldemex.util.DISABLE_SHUTDOWN_HOOKS.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	/**
	 * Single thread registered with the Runtime for all hooks, so they run one after another in
	 * the order they were added rather than as separate concurrent JVM hooks.
	 */
	final static Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		@Override public void call() throws Exception 
		{					
			logger.debug("Raldemex shutdown hooks - starting");
			List<Entry<Runnable,String>> items = new ArrayList<Entry<Runnable,String>>();
			// Snapshot taken under the lock and run outside it, so a hook that calls
			// addShutdownHook or removeShutdownHook neither deadlocks nor changes the list being
			// iterated.
			synchronized (hooks) {
				// ensures hooks are run in same order as they were added

				// take copy incase run() tries to add/remove more hooks (should never be needed...)
				for (Entry<Runnable,String> e:  hooks.entrySet()) items.add(e);
				
				// Cleared so that a removeShutdownHook call made while hooks are running skips
				// Runtime.removeShutdownHook for the thread that is already executing.
				hookAdded = false;
			}
			// Lists only the first three names; get(2) cannot go out of range because size is over
			// 10 here.
			if (items.size() > 10) logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "
				+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");

			for (Entry<Runnable,String> e:items) {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// Each hook's Exception is logged and swallowed, so one failing hook still lets
				// the later ones run.
				try {
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex );
				}
			}
			logger.debug("Raldemex shutdown hooks - done (" + items.size() + " hooks registered)");
		}
	};
		
	/** Registers a runnable object to be executed when the JVM shuts down. 
	 * <p>
	 * This method may be convenient when there are not enough handles to make it easy
	 * to cleanly close resources when a shutdown hook would only be doing one small task.
	 * However, beware that any deadlock problems in a shutdown hook can cause the JVM
	 * to hang indefinitely. <b>Hooks registered with this method should therefore be very short!</b>
	 * <p>
	 * Note that if shutdown hooks are disabled the hook is ignored.
	 * 
	 * @param runnable Object whose run() method will be called.
	 * @param displayName A description which will be printed in logs when the hook is
	 * run to make it easy to see which hooks are running and in what order.   
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		// When disabled nothing is stored, so a later removeShutdownHook for this runnable finds
		// nothing to remove.
		if (DISABLE_SHUTDOWN_HOOKS) return;

		// HOOK_THREAD is handed to the Runtime only on the first add. Keys are the runnables:
		// adding the same runnable again replaces its display name but keeps its original run
		// position.
		synchronized (hooks) {
			if (!hookAdded)
				Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			
			hookAdded = true;
			hooks.put(runnable, displayName);						
		}	
	}

	public static void removeShutdownHook(Runnable runnable) {
		synchronized (hooks) {
			hooks.remove(runnable);
			// The thread is unregistered once the last hook goes, and hookAdded is reset so a
			// later add registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	private static boolean hookAdded = false;
	/**
	 * LinkedHashMap keeps insertion order, which fixes the run order. Its own monitor guards it
	 * together with hookAdded.
	 */
	final static private Map<Runnable,String> hooks = new LinkedHashMap<Runnable, String>();


	/** Provide a log warning containing the current stack trace. Useful for debugging when
	 * reviewing logs.
	 */
	public static void logStackTrace() {
		if (logger.warnEnabled()) {
			logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
		}
	}
		
	/** Provide a stack trace for all threads. Useful for debugging when
	 * looking for deadlocks. Pass in a leading prefix string to indent the stack trace lines, or use 
	 * null or "" for no prefix.
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix==null) linePrefix="";
		final StringBuilder result = new StringBuilder();
		
		try {
			java.lang.management.ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();
			
			// Returns null, not an empty array, when no threads are deadlocked.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks != null && deadlocks.length > 0) {
				result.append(linePrefix);
				result.append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
					result.append("\n");
					result.append(linePrefix);
					// Prefix written twice so that deadlock lines are indented one level deeper
					// than the heading.
					result.append(linePrefix);
					result.append("- ");
					result.append(ti.toString().trim());
				}
				result.append("\n\n");
			}
			
			// try to avoid using java 1.6 specific stuff, even though it's much nicer
			ThreadInfo[] threadInfo;
			try {	
				// Reflection avoids a compile-time dependency on dumpAllThreads. On any failure
				// the fallback gets full-depth stacks without lock details.
				java.lang.reflect.Method m = bean.getClass().getMethod("dumpAllThreads", new Class<?>[]{boolean.class, boolean.class});
				m.setAccessible(true);
				threadInfo=(ThreadInfo[])m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
				// A thread that ends between getAllThreadIds and getThreadInfo leaves a null
				// entry. The comparator then throws, and the outer catch switches to the legacy
				// dump.
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}
			
			// order so that the most interesting threads come first
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>() {
				/** Is this a "system" thread that will normally be idle, or at least, is typically not 
				 * interesting when debugging problems. */
				private boolean isJavaThread(String name) {
					return name.equals("Finalizer")
						|| name.equals("Reference Handler")
						|| name.equals("Signal Dispatcher")
						|| name.equals("Attach Listener")
						|| name.equals("DestroyJavaVM");
				}
				@Override
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1 == o2) return 0;

					// Sort keys in order: JVM housekeeping threads last, then main first, then
					// names starting with Raldemex, then terminated threads last, and finally name
					// ignoring case.
					int result = (isJavaThread(o1.getThreadName()) ? 1 : 0) - (isJavaThread(o2.getThreadName()) ? 1 : 0);
					if (result != 0) return result;

					result = (o1.getThreadName().equals("main") ? 1 : 0)-(o2.getThreadName().equals("main") ? 1 : 0);
					if (result != 0) return -result; // invert, so main before the others

					result = (o1.getThreadName().startsWith("Raldemex") ? 1 : 0)-(o2.getThreadName().startsWith("Raldemex") ? 1 : 0);
					if (result != 0) return -result;
					
					result = (o1.getThreadState()==Thread.State.TERMINATED ? 1 : 0)-(o2.getThreadState()==Thread.State.TERMINATED ? 1 : 0);
					if (result != 0) return result;
					
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}});
			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				String s = ti.toString();
				// When toString already spans several lines it already contains the stack, so only
				// the prefix is added after each newline. Otherwise the frames are appended here.
				if (s.contains("\n")) result.append( s.replace("\n", "\n"+linePrefix));
				else {
					result.append(s);
					if (ti.getStackTrace()!=null) for (StackTraceElement line : ti.getStackTrace()) {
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

			result.append("=== Raldemex product version: rel/10.5.3.x@375146 ===");
			return result.toString();

		} catch (Exception e) {
			logger.debug("Cannot use ThreadMXBean to get stack trace: ",e);
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	/** Fallback used when the ThreadMXBean cannot be used to get the stack traces.
	 */
	private static String getLegacyStackTraceString(String linePrefix) {
		final StringBuilder result = new StringBuilder();
		final Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();

		// rough order for display - first non-daemon threads, with "normal" states
		// (i.e. not interesting), so that ordering will highlight interesting things
		// without lots of fluff (assuming java lang). ends up vaguely alphabetical
		// too.
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		Collections.sort(threads, new Comparator<Thread>() {
			@Override public int compare(Thread o1, Thread o2) {
				if (o1 == o2) return 0;
				
				int result;
				// Legacy order: threads whose class is in java.lang.ref go last, then non-daemon
				// before daemon, RUNNABLE before other states, terminated last, and finally name
				// ignoring case.
				result = (o1.getClass().getName().startsWith("java.lang.ref.") ? 1 : 0)
					-(o2.getClass().getName().startsWith("java.lang.ref.") ? 1 : 0);
				if (result!=0) return result;
				
				result = (o1.isDaemon() ? 1 : 0)-(o2.isDaemon() ? 1 : 0);
				if (result!=0) return result;
				
				result = (o1.getState()!=Thread.State.RUNNABLE ? 1 : 0)-(o2.getState()!=Thread.State.RUNNABLE ? 1 : 0);
				if (result!=0) return result;
				
				result = (o1.getState()==Thread.State.TERMINATED ? 1 : 0)-(o2.getState()==Thread.State.TERMINATED ? 1 : 0);
				if (result!=0) return result;
				
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}});
		for (Thread t: threads) {
			// Blank line between threads but not before the first one.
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
			// Shows the class only for Thread subclasses.
			if (t.getClass() != Thread.class) result.append(
				" ("+t.getClass().getName()+")");
			for (StackTraceElement line : el) {
				result.append("\n");
				result.append(linePrefix);
				result.append('\t');
				result.append(line.toString());
			}
		}
		
		result.append("\nRaldemex product version: rel/10.5.3.x@375146");
		return result.toString();
	}

	
	/** Returns a string representing the classpath entries on the specified class loader. If passed
	 * null it will return a string saying that no classpath was specified.
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl ==null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length == 0) return "<classpath is empty>";
			final StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");
			for (java.net.URL u: urlcl.getURLs()) {
				sb.append("\n\t");
				sb.append(u.toString());
				// A failure checking one entry is logged and skipped, so the rest of the list is
				// still shown.
				try { // only try and detect filenames
					if ("file".equals(u.getProtocol())) {
						java.io.File file;
						try {
							// toURI decodes escapes such as %20. The getPath fallback keeps them
							// raw, so the existence check may then miss.
							file = new java.io.File(u.toURI()); // handle files with spaces, %20s and other escapes
						} catch (java.net.URISyntaxException e) {
							file = new java.io.File(u.getPath());
						}
						if (!file.exists()) sb.append(" (warning: path does not exist)");
					}
				} catch (Exception e) { logger.debug("Failed to process classpath entry "+u+": ", e); }
			}
			return sb.toString();
		}
		// Loaders that are not URLClassLoader give no URL list, so only the loader itself is
		// shown.
		return "<unknown class loader "+cl+">";
	}

	/** Returns the Manifest for this class, if it was provided via the classloader
	 * which loaded it (e.g. if a .jar file it was found in). Throws the last
	 * IOException if none could be opened. 
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		// Strips one URL segment per package name. For example, a.b.C in
		// jar:file:/x.jar!/a/b/C.class gives ".../a/b" and then ".../a", and line 313 leaves
		// jar:file:/x.jar!.
		String url = clazz.getResource(clazz.getSimpleName() + ".class").toExternalForm();
		String className = clazz.getName();
		while (className.contains(".") && url.contains("/")) { // remove package and seperators till they run out
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0,url.lastIndexOf('/'));
		}
		if (url.contains("/")) url = url.substring(0,url.lastIndexOf('/'));
		
		IOException e=null;
		// Spellings are tried in turn and the first that opens wins. If all fail, the last
		// IOException is rethrown.
		for (String suffix: new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: "+url + suffix);
			InputStream is = null;
			try {
				is = new URL(url + suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e=ex;
			}
			finally { if (is!=null) is.close(); }
		}
		throw e;
	}
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		// A blank value is treated the same as a missing attribute.
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}
	/**
	 * Falls back to the OSGi Bundle-Version header. If both are missing, the
	 * Implementation-Version error is the one thrown.
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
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
	
	private static class RaldemexContainerSecurityManager extends SecurityManager {
		@Override public void checkPermission(java.security.Permission perm) {
			// System.exit and Runtime.exit check a RuntimePermission named "exitVM.<status>".
			// Every other permission is allowed, including the context form below.
			if (perm.getName().startsWith("exitVM")) {
				SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");
				logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
				throw se;
			}
		}
		@Override public void checkPermission(java.security.Permission perm, Object context) {}
	}
	private final static SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();

	public static void disableSystemExit() {
		// Installs only when no manager is set. If ours is already set this is a silent no-op, and
		// any other manager is left in place with a warning.
		if (System.getSecurityManager() == null) {
			logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");
			System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
		} else if (System.getSecurityManager() != RALDEMEX_CONTAINER_SECURITY_MANAGER) {
			logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
		}
	}

	public static URLClassLoader createJAPIClassLoader(String[] paths) throws MalformedURLException {
		try {
			URL[] urls = new URL[paths.length];
			for (int i=0; i<paths.length; i++)
				urls[i] = new java.io.File(paths[i]).toURI().toURL();
			URLClassLoader cl= new URLClassLoader(urls);
			logger.debug("Created Raldemex JAPIClassLoader: " + getClasspathDisplayStringFromClassLoader(cl));
			return cl;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Get a snapshot of the current JVM memory usage.
      <br/><strong>jvmMemoryHeapUsedBytes</strong> : The current number of bytes used in the JVM heap (c.f. totalMemory())<br/>
      <strong>jvmMemoryHeapFreeBytes</strong> : The maximum number of bytes that could be allocated from the JVM heap<br/> 
      <strong>jvmMemoryNonHeapUsedBytes</strong> : The number of bytes dedicated to JVM internal usage (e.g. PermGen)<br/>
      <strong>jvmMemoryBufferPoolUsedBytes</strong> : The number of bytes used in JVM buffer pools (i.e. in native, non heap, memory)<br/>
      <strong>jvmMemoryAllUsedBytes</strong> : The total number of bytes used by the JVM, including heap, non heap and buffer pools<br/>
	 */
	public static Map<String, Long> getJVMMemoryUsage() {
		final Map<String, Long> mem = new HashMap<String, Long>();
        final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        // Each getHeapMemoryUsage call is a fresh snapshot, so the used figures in different
        // entries can differ slightly.
        mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
        mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax() - memoryBean.getHeapMemoryUsage().getUsed());
        mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());

        final List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
        long usedPool = 0;
        for (BufferPoolMXBean pool : pools) usedPool += pool.getMemoryUsed();
        
        mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
        mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed() +  memoryBean.getNonHeapMemoryUsage().getUsed() + usedPool);
        
        // activeCount is an estimate that covers only the current thread's group and its
        // subgroups.
        mem.put("jvmNumThreads", Long.valueOf(Thread.activeCount()));
        return mem;
	}
}
