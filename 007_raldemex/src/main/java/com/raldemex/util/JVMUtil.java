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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

/** Utility methods for dealing with the JVM.
 * 
 */
public class JVMUtil
{
	private static final Logger logger = com.raldemex.util.Logger.getLogger(JVMUtil.class);

	/**
	 * If set to true, the shutdown hook will not be registered with the JVM - 
	 * in effect JVMUtil.addShutdownHook becomes a no-op.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");
	
	JVMUtil(){}
	
	/**
	 * Shutdown hook thread, which runs all registered hooks in registration order.
	 */
	static final Thread HOOK_THREAD=new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		// Runs on the JVM's shutdown thread once registered. A hook that throws an Exception is
		// logged and the remaining hooks still run, but an Error escapes and stops the rest.
		@Override public void call() throws Exception {
			
			logger.debug("Raldemex shutdown hooks - starting");
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable, String>>();

			// copy the hooks so they are run outside the lock
			synchronized (hooks) {
				for (Map.Entry<Runnable, String> e: hooks.entrySet()) items.add(e);
				// Cleared because the JVM has already started this thread. A later
				// removeShutdownHook must not pass it to Runtime.removeShutdownHook, which throws
				// IllegalStateException once shutdown is under way.
				hookAdded = false;
			}
			
			// Only the first three hooks are named so the warning stays short. A size above 10
			// guarantees that indices 0 to 2 exist.
			if (items.size()>10) 
				logger.warn("Raldemex shutdown hook has "+
						items.size()+" hooks to execute: "+
						items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			// Order is the LinkedHashMap insertion order. Re-adding a runnable that is already
			// present updates its name but keeps its original place.
			for (Iterator<Map.Entry<Runnable, String>> it = items.iterator(); it.hasNext();) {
				Map.Entry<Runnable, String> e = it.next();
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				try {
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done ("+items.size()+" hooks registered)");
		}};

		/**
		 * Adds a runnable to be executed when the JVM shuts down. 
		 * Hooks are run in the order they were added.
		 * 
		 * @param runnable The runnable to execute on shutdown
		 * @param displayName A name for the hook, used for logging
		 */
public static void addShutdownHook(Runnable runnable, String displayName)
{
		// The flag is read from the system property when the class is initialised, so setting the
		// property later has no effect.
		if (DISABLE_SHUTDOWN_HOOKS) return;
		
		synchronized (hooks) {
			// The JVM thread must be registered at most once, because Runtime.addShutdownHook
			// throws IllegalArgumentException for a thread that is already registered.
			if (!hookAdded) Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			hookAdded = true;
			// Runnables are map keys, so each runnable has one entry, and a repeat call only
			// replaces its display name.
			hooks.put(runnable, displayName);
		}
	}
	
	/**
	 * Removes the shutdown hook installed using 
	 * JVMUtil.addShutdownHook.
	 * @param runnable The runnable that was used when calling addShutdownHook
	 */
	public static void removeShutdownHook(Runnable runnable)
	{
		synchronized (hooks) {
			hooks.remove(runnable);
			// Removing an unknown runnable is a no-op. The JVM hook is deregistered when the last
			// runnable goes, so a later add registers it again.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	/**
	 * Guarded by the hooks lock, like the map itself.
	 */
	private static boolean hookAdded = false;
	private static final Map<Runnable, String> hooks =  new LinkedHashMap<Runnable, String>();
	
	/**
	 * Logs a stack trace of all threads at warn level, if warnings are enabled.
	 */
	public static void logStackTrace() {
			// The guard avoids building a full thread dump that would only be discarded.
			if (logger.warnEnabled())
				logger.warn("Stack trace: \n\n" +getStackTraceString("\t"));
	}
	
/**
 * Builds a dump of all threads, with deadlocked monitors listed first and every line prefixed by
 * linePrefix. A null prefix means no prefix. Any failure falls back to getLegacyStackTraceString.
 */
public static String getStackTraceString(String linePrefix) {
	if (linePrefix == null) linePrefix="";
	StringBuilder result = new StringBuilder();
	try	{
		final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		
		// Returns null, not an empty array, when there is no deadlock, hence both checks.
		long[] deadlocks = bean.findMonitorDeadlockedThreads();
		if (deadlocks!=null&&deadlocks.length>0) {
			result.append(linePrefix+"=== Monitor deadlock detected between the following threads: ===");
			for (ThreadInfo ti : bean.getThreadInfo(deadlocks)) {
				// The doubled prefix indents deadlock entries one level deeper, e.g. a prefix of
				// "\t" gives "\t\t- ".
				result.append("\n"+linePrefix+linePrefix+"- "+ti.toString().trim());
			}
			result.append("\n\n");
		}

		ThreadInfo[] threadInfo;
		try {
			// this method isn't available in Java 1.5
			final Method m = bean.getClass().getMethod("dumpAllThreads", 
					new Class[]{boolean.class, boolean.class});
			// Reflection keeps this working where the method is absent. The two true arguments
			// also request locked monitors and synchronizers.
			m.setAccessible(true);
			threadInfo = (ThreadInfo[]) m.invoke(bean, new Object[]{true, true});
		} catch (Exception e) {
			logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): "+ExceptionUtil.getMessageFromException(e));
			// Integer.MAX_VALUE asks for the full stack depth of each thread.
			threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
		}
		// Sort keys are applied in order, so an earlier key wins. For example, a terminated
		// "Raldemex..." thread still sorts before a live thread with any other name.
		Arrays.sort(threadInfo, new Comparator<ThreadInfo>() { private boolean isJavaThread(String name) {
			return (name.equals("Finalizer") 
				|| name.equals("Reference Handler")
				|| name.equals("Signal Dispatcher")
				|| name.equals("Attach Listener")
				|| name.equals("DestroyJavaVM"));
		}
		public int compare(ThreadInfo o1, ThreadInfo o2) {
			if (o1==o2) return 0;
			int result;
			// put JVM threads at the end
			result=(isJavaThread(o1.getThreadName())?1:0)-(isJavaThread(o2.getThreadName())?1:0);
			if (result!=0) return result;
			
			// put main thread first
			result=(o1.getThreadName().equals("main")?1:0)-(o2.getThreadName().equals("main")?1:0);
			if (result!=0) return -result;
			
			// pull Raldemex threads forward a bit
			result=(o1.getThreadName().startsWith("Raldemex")?1:0)-(o2.getThreadName().startsWith("Raldemex")?1:0);
			if (result!=0) return -result;
			
			// throw TERMINATED threads to the bottom
			result=(o1.getThreadState()==Thread.State.TERMINATED?1:0)-(o2.getThreadState()==Thread.State.TERMINATED?1:0);
			if (result!=0) return result;
			
			// make ordering of everything else deterministic
			return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
		}
		});
		
		// Prefixes the first line only. Every later line gets its prefix from the newline handling
		// below.
		result.append(linePrefix);
		
		//One entry per thread
		for(ThreadInfo ti: threadInfo)
		{
			// Multi-line output already carries its own detail and is only re-prefixed.
			// Single-line output gets the frames appended here.
			final String tiString = ti.toString();
			// may have multiple lines
			if (tiString.contains("\n"))
				result.append(tiString.replace("\n", "\n"+linePrefix));
			else {
				result.append(tiString);
				if (ti.getStackTrace()!=null)
					for(StackTraceElement line: ti.getStackTrace()) 
						result.append("\n"+linePrefix+"   "+line.toString());
				result.append("\n"+linePrefix+"\n"+linePrefix);
			}
		}
		result.append("=== Raldemex product version: rel/10.5.2.x@367817 ===");
		
		return result.toString();
	} catch (Exception e) {
		logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
		// Reached for any failure above, including in the comparator or formatting, so callers
		// always get some dump.
		return getLegacyStackTraceString(linePrefix);
	}
}

/**
 * Fallback stack trace of all threads, built from Thread.getAllStackTraces.
 */
private static String getLegacyStackTraceString(String linePrefix) {
	StringBuilder result = new StringBuilder();
	final Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
	final List<Thread> threads = new ArrayList<Thread>(st.keySet());
	// Sort keys in order: java.lang.ref thread classes last, non-daemon before daemon, RUNNABLE
	// first, TERMINATED last, then case-insensitive name. Because daemon status is checked first,
	// a runnable daemon thread still follows every non-daemon thread.
	Collections.sort(threads, new Comparator<Thread>() { public int compare(Thread o1, Thread o2) {
		if (o1==o2) return 0;
		int result;
		// put java.lang.ref threads at the end
		result=(o1.getClass().getName().startsWith("java.lang.ref.")?1:0)-(o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
		if (result!=0) return result;
		
		// put daemon threads after non-daemon threads
		result=(o1.isDaemon()?1:0)-(o2.isDaemon()?1:0);
		if (result!=0) return result;
		
		// throw RUNNABLE threads to the top
		result=(o1.getState()!=Thread.State.RUNNABLE?1:0)-(o2.getState()!=Thread.State.RUNNABLE?1:0);
		if (result!=0) return result;
		
		// throw TERMINATED threads to the bottom
		result=(o1.getState()==Thread.State.TERMINATED?1:0)-(o2.getState()==Thread.State.TERMINATED?1:0);
		if (result!=0) return result;
		
		// make ordering of everything else deterministic
		return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
	}});
	
	for (Iterator<Thread> it = threads.iterator(); it.hasNext();) {
		// Puts a blank line between threads but none before the first.
		if (result.length()!=0) result.append("\n\n");
		final Thread t = (Thread) it.next();
		final StackTraceElement[] el = st.get(t);
		result.append(linePrefix).append('"').append(t.getName()).append('"');
		result.append(' ');
		if (t.isDaemon()) result.append("daemon "); 
		result.append("priority="+t.getPriority()+" ");
		result.append("id="+t.getId()+" ");
		result.append(t.getState()); 
		if (t.isInterrupted()) result.append(" (interrupted)"); 
		// The class name is shown only for Thread subclasses.
		if (t.getClass()!=Thread.class) 
			result.append(" ("+t.getClass().getName()+")");
		for (int i = 0; i < el.length; i++) {
			StackTraceElement ste = el[i];
			result.append("\n").append(linePrefix).append('\t').append(ste.toString());
		}
	}
	result.append("\nRaldemex product version: rel/10.5.2.x@367817");
	return result.toString();
}
	
	/**
	 * Returns a human-readable string of the list of classpath entries 
	 * that the specified class loader can load classes from. 
	 * For logging purposes.
	 */ 
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		// Returns a placeholder rather than throwing for a null, empty or non-URL class loader.
		if (cl==null) return "<no classpath specified>";
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader) cl;
			if (urlcl.getURLs().length==0) return "<classpath is empty>";

			// For example, two URLs give "classpath with 2 entries:" followed by one tab-indented
			// URL per line.
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");
			for (URL u : urlcl.getURLs()) {
				sb.append("\n\t").append(u.toString());
				try {
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							// toURI decodes escapes such as %20. The raw-path fallback, used when
							// the URL is not a valid URI, leaves escapes undecoded, so the
							// existence check may then report a false warning.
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
	
	
	
	
	/** Gets the manifest for the jar containing the given class. */
	static Manifest getManifestForClass(Class<?> clazz) throws java.io.IOException {
		// Strips one URL segment per package level, then one more. For example,
		// jar:file:/x/a.jar!/com/raldemex/util/JVMUtil.class becomes jar:file:/x/a.jar!, the root
		// that the manifest suffix is appended to.
		String url=clazz.getResource(clazz.getSimpleName()+".class").toExternalForm();
		
		// work out package name to get rid of
		for (String className = clazz.getName(); className.contains(".") && url.contains("/"); ) {
			className = className.substring(0, className.lastIndexOf('.'));
			url = url.substring(0, url.lastIndexOf('/'));
		}
		if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/'));
		
		// try several spellings of the manifest location
		IOException e = null;
		
		// Spellings are tried in order and the first that opens wins. They matter where resource
		// lookup is case-sensitive.
		for(String suffix: new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
			logger.debug("Attempting to open manifest with URL: " + url + suffix);
			InputStream is=null;
			try {
				is = new URL(url+suffix).openStream();
				return new Manifest(is);
			} catch (IOException ex) {
				e = ex;
			} finally {
				// Also runs on success, after the Manifest constructor has read the stream.
				if (is!=null) is.close();
			}
		}
		// Reports only the last failure, from the upper-case spelling.
		throw e;
	}

	/** Gets an attribute from the manifest for the jar containing the given class. 
	 * Throws an IOException if it cannot be found.<p>
	 * Identifies the jar by looking for a <code><i>Classname</i>.class</code>
	 * file with a relative resource location.
	 */
static String getManifestAttribute(Class<?> clazz, String attribute) throws java.io.IOException {
	Manifest mf = getManifestForClass(clazz);
	if (mf==null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");

	// A blank or whitespace-only value is treated the same as a missing attribute.
	String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
	if(StringUtil.isEmptyString(result)) {
		throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
	}
	return result;
}

/** Gets the version number from the manifest for the jar containing the given class,
 * using Implementation-Version or, failing that, Bundle-Version.
 * Throws an IOException if it cannot be found.
 */ 
public static String getManifestImplementationVersion(Class<?> clazz) throws java.io.IOException {
	try {
		return getManifestAttribute(clazz, "Implementation-Version");
	} catch (IOException e1) {
		// Try equivalent name for Bundles
		try {
			return getManifestAttribute(clazz, "Bundle-Version");
		} catch (IOException e2) {
			// When both lookups fail, the Implementation-Version error is the one reported.
			throw e1;
		}
	}
}

private static class RaldemexContainerSecurityManager extends SecurityManager { 
	// Prevents plug-ins/libraries that run in an Raldemex container 
	// from calling System.exit/Runtime.halt 
	// or similar.
	@Override public void checkPermission(Permission perm){
		// Exit permission names are "exitVM" or "exitVM." plus a status, so the prefix covers
		// every exit status. Every other permission is allowed.
		if(perm.getName().startsWith("exitVM")){
			SecurityException se = new SecurityException("Ignoring request to shutdown JVM from a library or plug-in");	
			logger.error("Ignoring request to shutdown JVM from a library or plug-in: ", se);
			throw se;
		}
	}
	/**
	 * This overload grants everything, including exit.
	 */
	@Override public void checkPermission(Permission perm, Object context) {
		// Do nothing by default
	} 
}
private static final SecurityManager RALDEMEX_CONTAINER_SECURITY_MANAGER = new RaldemexContainerSecurityManager();

/** Set a security manager to prevent any plug-in calling System.exit(), by 
 * throwing a SecurityException instead. 
 */
public static void disableSystemExit(){

	// Installs only when no manager is set. If this class's own instance is already installed, it
	// is left in place without a warning.
	if(System.getSecurityManager()==null) {	
		logger.debug("Setting JVM security manager to RaldemexContainerSecurityManager to prevent System.exit");		
		System.setSecurityManager(RALDEMEX_CONTAINER_SECURITY_MANAGER);
	} else if(System.getSecurityManager()!=RALDEMEX_CONTAINER_SECURITY_MANAGER) {
		logger.warn("Cannot disable System.exit as a security manager has already been set for this process: "+System.getSecurityManager());
	}
}

/** 
 * Creates a URLClassLoader for use with loading the Raldemex plugin pool.
 * 
 * @param paths A list of path to the directories to find classes from
 *
 */
public static URLClassLoader createJAPIClassLoader(String paths[]) throws MalformedURLException {

	try{
	 	// set up a class loader to load the plugins
		URL[] urls = new URL[paths.length]; 
		for(int i=0; i<paths.length; i++){
			// Paths may be relative to the working directory. A directory that exists at this
			// moment gets a trailing slash, so its contents are searched.
			urls[i] = new File(paths[i]).toURI().toURL();
		}
		URLClassLoader cl = new URLClassLoader(urls); 
		logger.debug("Created Raldemex JAPIClassLoader: "+JVMUtil.getClasspathDisplayStringFromClassLoader(cl));
		return cl;
	}
		catch(Exception e){
				throw e;

		}	
}


public static Map<String, Long> getJVMMemoryUsage() {
	Map<String, Long> mem = new HashMap<String, Long>();
	MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean(); 
	mem.put("jvmMemoryHeapUsedBytes", memoryBean.getHeapMemoryUsage().getUsed());
	// Max minus used, e.g. a 512 MiB max with 200 MiB used gives 312 MiB. Each getHeapMemoryUsage
	// call takes a fresh snapshot, so entries can differ slightly.
	mem.put("jvmMemoryHeapFreeBytes", memoryBean.getHeapMemoryUsage().getMax()-memoryBean.getHeapMemoryUsage().getUsed());
	mem.put("jvmMemoryNonHeapUsedBytes", memoryBean.getNonHeapMemoryUsage().getUsed());
	List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
	long usedPool = 0;
	for(BufferPoolMXBean pool: pools) {
		usedPool+=pool.getMemoryUsed();
	}
	mem.put("jvmMemoryBufferPoolUsedBytes", usedPool);
	// Heap used plus non-heap used plus all buffer pools, e.g. 200 + 50 + 10 MiB = 260 MiB.
	mem.put("jvmMemoryAllUsedBytes", memoryBean.getHeapMemoryUsage().getUsed()+memoryBean.getNonHeapMemoryUsage().getUsed()+usedPool);
	return mem;
	
}


}
