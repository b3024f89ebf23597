package com.raldemex.util;

import com.raldemex.util.concurrent.RaldemexThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

/**
 * Methods to get information about the local JVM (process) and java virtual
 * machine. 
 * 
 */

public class JVMUtil
{
	/** not intended to be instantiated */
	JVMUtil() {
		// empty
	}

	private static final Logger logger = Logger.getLogger(JVMUtil.class);

	/**
	 * Read once when the class loads; setting the property later has no effect.
	 */
	private static boolean DISABLE_SHUTDOWN_HOOKS = Boolean.getBoolean("com.raldemex.util.DISABLE_SHUTDOWN_HOOKS");

	/**
	 * Thread used to run Raldemex shutdown hooks.
	 */
	static final Thread HOOK_THREAD = new RaldemexThread("RaldemexShutdownHookThread", false, false) {
		@Override
		public void call() throws Exception {
			logger.debug("Raldemex shutdown hooks - starting");
			// Runnables are copied under the lock and run outside it, in insertion order from the
			// LinkedHashMap. Runnables added after the copy do not run.
			List<Map.Entry<Runnable, String>> items = new ArrayList<Map.Entry<Runnable,String>>();
			synchronized(hooks) {
				for (Map.Entry<Runnable, String> e : hooks.entrySet()) {
					items.add(e);
				}
				hookAdded = false;
			}
			// With more than ten hooks, only the first three are named.
			if (items.size() > 10) {
				logger.warn("Raldemex shutdown hook has "+items.size()+" hooks to execute: "+items.get(0)+", "+items.get(1)+", "+items.get(2)+", ...");
			}
			
			for (Map.Entry<Runnable, String> e : items) {
				logger.debug("Raldemex shutdown hook - "+e.getValue()+" ("+e.getKey()+")");
				// A failing hook is logged and the rest still run. Only Exception is caught.
				try {
					e.getKey().run();
				} catch (Exception ex) {
					logger.warn("Exception while running shutdown hook for '"+e.getValue()+"': ", ex);
				}
			}
			logger.debug("Raldemex shutdown hooks - done (" + items.size() + " hooks registered)");
		}
	};

	/**
	 * Add a Runnable to be run by a single shared JVM shutdown hook thread.
	 * Runnables are run in the order they were added. Does nothing if the
	 * system property com.raldemex.util.DISABLE_SHUTDOWN_HOOKS is set.
	 * 
	 * Note that it is still possible to add a Runnable that will not execute;
	 * for example if the user attempts to add the same runnable twice
	 * (and then removes one of them), 
	 * or if a call to this method occurs at the very 
	 * start of the shutdown sequence.   
	 */
	public static void addShutdownHook(Runnable runnable, String displayName) {
		if (DISABLE_SHUTDOWN_HOOKS) return;
		synchronized(hooks) {
			// The shared thread is registered once. Registering the same thread again would make
			// Runtime throw IllegalArgumentException.
			if (!hookAdded) {
				Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
			}
			hookAdded = true;
			// Keyed by runnable, so adding it again only replaces the name and keeps its first
			// position. A single remove then drops it.
			hooks.put(runnable, displayName);
		}
	}
	
	/** 
	 * Remove a previously-added shutdown hook, if it has not yet been run.
	 */
	public static void removeShutdownHook(Runnable runnable) {
		synchronized(hooks) {
			hooks.remove(runnable);
			// The shared thread is unregistered once the last runnable is removed.
			if (hookAdded && hooks.isEmpty()) {
				Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
				hookAdded = false;
			}
		}
	}
	
	/**
	 * Both fields are read and written only while holding the lock on hooks.
	 */
	private static boolean hookAdded = false;
	private static final Map<Runnable, String> hooks = new LinkedHashMap<Runnable, String>();

	/** Add a multi-line log statement at WARN level, describing all the threads in the JVM and their current stack traces.
	 * This message is linefeed-separated (line length varies according to the threads) and could be long especially for a 
	 * large or heavily-used program, so should be reserved for when it is warranted.
	 * <br/><br/>
	 * Must be called with a category that is at least WARN for the logging to take place.
	 */
	public static void logStackTrace() {
		// Checked first so the possibly long string is not built when WARN is off.
		if (logger.warnEnabled()) logger.warn("Stack trace: \n\n"+getStackTraceString("\t"));
	}

	/** 
	 * Get a display string containing the stack traces of all threads in the running JVM.
	 * 
	 * @param linePrefix a string to write in the output before each new line - can be null 
	 */
	public static String getStackTraceString(String linePrefix) {
		if (linePrefix==null) linePrefix="";
		StringBuilder result = new StringBuilder();
		try {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Returns null when no threads are deadlocked.
			long[] deadlocks = bean.findMonitorDeadlockedThreads();
			if (deadlocks!=null && deadlocks.length>0) {
				result.append(linePrefix).append("=== Monitor deadlock detected between the following threads: ===");
				for (ThreadInfo ti: bean.getThreadInfo(deadlocks)) {
					// The prefix is appended twice to indent deadlocked threads one level deeper.
					result.append("\n").append(linePrefix).append(linePrefix).append("- ").append(ti.toString().trim());
				}
				result.append("\n\n");
			}

			ThreadInfo[] threadInfo;
			
			try {
				// on Java6 it's better to use dumpAllThreads since it does a better job of both 
				// catching locks and giving information on which lock threads are waiting for which locks
				Method m = bean.getClass().getMethod("dumpAllThreads", new Class[] { boolean.class, boolean.class });
				m.setAccessible(true);
				threadInfo = (ThreadInfo[])m.invoke(bean, true, true);
			} catch (Exception e) {
				logger.debug("Cannot call Java >=1.6 method dumpAllThreads (will fall back to old behaviour): " + ExceptionUtil.getMessageFromException(e));
				
				// invoke the one that's guaranteed to be present so we at least get some info
				threadInfo = bean.getThreadInfo(bean.getAllThreadIds(), Integer.MAX_VALUE);
			}

			// Order: main first, then names with the checked prefix, then the rest. Terminated
			// threads come after live ones, and the listed JVM-internal threads always come last.
			// Ties are broken by name, ignoring case.
			Arrays.sort(threadInfo, new Comparator<ThreadInfo>(){
				private boolean isJavaThread(String name) { 
					// some unimportant JVM-internal threads for sorting/readability purposes
					return name.equals("Finalizer") || name.equals("Reference Handler") ||
							name.equals("Signal Dispatcher") || name.equals("Attach Listener") || name.equals("DestroyJavaVM"); 
				}
				public int compare(ThreadInfo o1, ThreadInfo o2) {
					if (o1==o2) return 0;
					int result = (isJavaThread(o1.getThreadName())?1:0) - (isJavaThread(o2.getThreadName())?1:0);
					if (result!=0) return result;

					result = (o1.getThreadName().equals("main")?1:0) - (o2.getThreadName().equals("main")?1:0);
					if (result!=0) return -result;

					result = (o1.getThreadName().startsWith("Raldemex")?1:0) - (o2.getThreadName().startsWith("Raldemex")?1:0);
					if (result!=0) return -result;
					
					result = (o1.getThreadState()==Thread.State.TERMINATED?1:0) - (o2.getThreadState()==Thread.State.TERMINATED?1:0);
					if (result!=0) return result;
					
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getThreadName(), o2.getThreadName());
				}
			});
			result.append(linePrefix);
			for (ThreadInfo ti: threadInfo) {
				String tiString = ti.toString();
				if (tiString.contains("\n")) {
					// the result is already multi-line as it includes stack trace lines - add our separators to each new line
					result.append(tiString.replace("\n", "\n"+linePrefix));
				} else {
					 // no stack trace included in the ThreadInfo string - let's add it ourselves 
					result.append(tiString);
					if (ti.getStackTrace()!=null) {
						for (StackTraceElement line: ti.getStackTrace()) {
							result.append("\n").append(linePrefix).append("   ").append(line.toString());
						}
					}
						
					// Blank prefixed line between threads; the trailing prefix indents the next
					// block.
					result.append("\n").append(linePrefix).append("\n").append(linePrefix);
				}
			}
			result.append("=== Raldemex product version: rel/5.3.0.x@247085 ===");
			return result.toString();
		} catch (Exception e) {
			// Any failure, including an unavailable management bean, falls back to
			// Thread.getAllStackTraces.
			logger.debug("Cannot use ThreadMXBean to get stack trace: ", e);
			return getLegacyStackTraceString(linePrefix);
		}
	}
	
	private static String getLegacyStackTraceString(String linePrefix) {
		StringBuilder result = new StringBuilder();
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		List<Thread> threads = new ArrayList<Thread>(st.keySet());
		// Order: non-daemon before daemon, RUNNABLE before other states, and terminated after
		// other non-runnable threads. Thread classes from java.lang.ref always come last. Ties are
		// broken by name, ignoring case.
		Collections.sort(threads, new Comparator<Thread>(){
			public int compare(Thread o1, Thread o2) {
				if (o1==o2) return 0;

				int result = (o1.getClass().getName().startsWith("java.lang.ref.")?1:0) - (o2.getClass().getName().startsWith("java.lang.ref.")?1:0);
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
		for (Thread t: threads) {
			// Blocks are separated by a blank line, but there is none before the first.
			if (result.length()!=0) result.append("\n\n"); // separate blocks
			StackTraceElement[] el = st.get(t);

			result.append(linePrefix).append('"').append(t.getName()).append('"').append(' ');
			if (t.isDaemon()) result.append("daemon ");
			result.append("priority="+t.getPriority()+" ");
			result.append("id="+t.getId()+" ");
			result.append(t.getState().toString());

			if (t.isInterrupted()) result.append(" (interrupted)");
			if (t.getClass()!=Thread.class) result.append(" ("+t.getClass().getName()+")");
			
			for (StackTraceElement line: el) {
				result.append("\n").append(linePrefix).append('\t').append(line.toString());
			}
		}
		result.append("\nRaldemex product version: rel/5.3.0.x@247085");
		return result.toString();
	}
	
	/**
	 * Returns a string for display describing a classpath, given a 
	 * classloader. 
	 * 
	 * @param cl a classloader which may or may not be a URLClassLoader 
	 * (if null then '<no classpath specified>' will be returned.
	 * @return a string which can be displayed in an error, warning or info message. 
	 */
	public static String getClasspathDisplayStringFromClassLoader(ClassLoader cl) {
		if (cl == null) return "<no classpath specified>";
		
		if (cl instanceof URLClassLoader) {
			URLClassLoader urlcl = (URLClassLoader)cl;
			if (urlcl.getURLs().length==0) return "<classpath is empty>";
			
			// For example "classpath with 2 entries:" followed by one tab-indented URL per line.
			StringBuilder sb = new StringBuilder("classpath with "+urlcl.getURLs().length);
			if (urlcl.getURLs().length==1) sb.append(" entry:");
			else sb.append(" entries:");
			for (URL u: urlcl.getURLs()) {
				sb.append("\n\t").append(u.toString());
				try {
					if ("file".equals(u.getProtocol())) {
						File file;
						try {
							file = new File(u.toURI());
						} catch (URISyntaxException e) { // some URIs can't be be converted (eg spaces) so just show the path 
							// (may include %20 etc, but at least this way exists() will work correctly) 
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
			// Other loaders cannot list entries, so only the loader's toString is shown.
			return "<unknown class loader "+cl+">";
		}
	}
	
	/** 
	 * Return the manifest of the JAR file from which the class was loaded.
	 * @param clazz a class
	 * @return the manifest of the JAR file from which the class was loaded.
	 * @throws IOException if the manifest cannot be opened
	 */
	static Manifest getManifestForClass(Class<?> clazz) throws IOException {
		
		// This approach works for files in a JAR or on the filesystem, but only if you know the package of the class. 
		
			String url = clazz.getResource(clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1) + ".class").toExternalForm();
			// Each pass drops one package segment from the name and one path segment from the URL.
			// For a.b.C in jar:file:/x.jar!/a/b/C.class this leaves jar:file:/x.jar!/a, and the
			// next step strips that to jar:file:/x.jar!.
			String className = clazz.getName();
			while(className.contains(".") && url.contains("/")) {
				className = className.substring(0, className.lastIndexOf('.'));
				url = url.substring(0, url.lastIndexOf('/'));
			}
			if (url.contains("/")) url = url.substring(0, url.lastIndexOf('/'));
			IOException e = null;
			// Several case spellings are tried, and the first that opens wins. This matters on
			// case-sensitive file systems.
			for (String suffix: new String[]{"/meta-inf/manifest.mf", "/meta-inf/MANIFEST.MF", "/meta-inf/Manifest.mf", "/META-INF/MANIFEST.MF"}) {
				logger.debug("Attempting to open manifest with URL: "+url+suffix);
				InputStream is = null;
				try {
					is = new URL(url + suffix).openStream();
					return new Manifest(is);
				} catch (IOException ex) {
					// keep the most recent failure to rethrow if no location works
					e = ex;
				} finally {
					if (is != null) is.close();
				}
			}
			// Rethrows the failure from the last spelling tried.
			throw e;
	}
	/**
	 * Returns the value of a manifest attribute for a particular class, or 
	 * throw an error if the manifest doesn't exist or we can't parse it. Note that the 
	 * trimmed value will be returned. 
	 *  
	 * @param clazz the class which we are trying to determine the attribute for
	 * @param attribute the manifest attribute we want to retrieve
	 * @return the string value of the manifest attribute 
	 * @throws IOException if we can't find the manifest for that class or can't find 
	 *  the attribute
	 */
	static String getManifestAttribute(Class<?> clazz, String attribute) throws IOException {
		Manifest mf = getManifestForClass(clazz);
		if (mf == null) throw new IOException("Manifest file not found for class '"+clazz.getName()+"'");
		String result = StringUtil.safeTrim(mf.getMainAttributes().getValue(attribute));
		// A missing value and a blank one are both reported as not found.
		if (StringUtil.isEmptyString(result)) throw new IOException("Manifest attribute '"+attribute+"' not found for class '"+clazz.getName()+"'");
		return result;
	}

	/**
	 * Get the implementation version of a particular Java class by looking at 
	 * the JAR manifest.
	 *  
	 * Note that the implementation version should conform to the format, for
	 * example "w.x.y[.z]" where W is major, x minor etc.
	 * 
	 * The manifest value of the attribute "Implementation-Version' will be 
	 * read in preference to the 'Bundle-Version' value. If neither attribute
	 * is found the exception for the "Implementation-Version" attribute
	 * is thrown. 
	 * 
	 * @param clazz the Java class whose version we are interested in 
	 * @return a string representing the version of the specified class, which should 
	 *  conform to m.x.y[.z] format
	 * @throws IOException if we can't find the manifest or the Implementation-Version 
	 *  attribute 
	 */
	public static String getManifestImplementationVersion(Class<?> clazz) throws IOException {
		try {
			return getManifestAttribute(clazz, "Implementation-Version");
		} catch (IOException e1) {
			try {
				return getManifestAttribute(clazz, "Bundle-Version");
			} catch (IOException e2) {
				// The first failure is rethrown, so the message names Implementation-Version.
				throw e1;
			}
		}
	}
}
