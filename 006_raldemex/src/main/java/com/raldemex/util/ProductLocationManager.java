package com.raldemex.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class designed to provide file path resolution for various files and directories used throughout 
 * the product.
 * <p>
 * The main data structure of this class is a mapping between an enumeration of path names, and File objects 
 * which represent entries in the file system. Once this map is filled in it 
 * can be retrieved using the <code>get()</code> and <code>getChildFile()</code> methods.
 * <p>
 * System property names used for the paths begin with the prefix returned by
 * <code>getSystemPropertyPrefix()</code>.
 */
public class ProductLocationManager
	extends AbstractPathManager<ProductLocationManager.ProductPath>	{
	/**
	 * Chosen once in the static block below. ProductPath.COMMON_JRE_LIBRARIES copies the value
	 * when the enum is initialized, so a later reassignment does not change that path.
	 */
	protected static String JRE_LIBRARY_DIR_NAME;
	static
	{
		// Windows uses bin whatever the architecture. Everything else uses lib/ plus the
		// architecture, e.g. lib/amd64.
		if (OS_IS_WINDOWS)
			JRE_LIBRARY_DIR_NAME = "bin";
		else
			JRE_LIBRARY_DIR_NAME = "lib/"+System.getProperty("os.arch");
	}
	
	/**
	 * The enumeration of product paths.
	 */
	public enum ProductPath implements PathInterface<ProductPath> {

		/**
		 * The RaldemexCommonWork directory used by all Raldemex products to store local configuration.
		 */
		WORK, 
		/**
		 * The RaldemexCommonWork/logs directory used to store logs.
		 */
		WORK_LOGS(WORK, "logs"), 
		/**
		 * The RaldemexCommonWork/etc directory used to store local configuration.
		 */
		WORK_CONFIG(WORK, "etc"), 
		
		/**
		 * The RaldemexCommonWork/license directory.
		 */
		WORK_LICENSE(WORK, "license"), 

		/** The RaldemexCommonWork/catalogs/bundles directory.
		 */
		WORK_BUNDLES(WORK, "catalogs/bundles"), 
		/**
		 * The RaldemexCommonHome directory used by all Raldemex products.
		 */
		HOME,  
		
		/** The RaldemexCommonHome/etc dir used to store default config files that are copied across 
		 * into the WORK_CONFIG directory (if these files are not already there).
		 */
		HOME_CONFIG(HOME, "etc"),
		/** HOME_CONFIG/DashboardKeystore, the keystore for the Dashboard server.
		 */
		HOME_CONFIG_KEYSTORE_FILE(HOME_CONFIG, "DashboardKeystore"),
		/** The RaldemexCommonHome/bin directory.
		 */
		EXECUTABLES(HOME, "bin"),
		/** The RaldemexCommonHome/lib (etc) directory.
		 */
		LIBRARIES(HOME, AbstractPathManager.OS_LIBRARY_DIR_NAME),
		/** The RaldemexCommonHome/lib directory.
		 */
		JARS(HOME, "lib"),
		/**  The RaldemexCommonHome/etc directory holding the log4j configuration files.
		 */
		LOGGING_CONFIG(HOME, "etc"),

		/**
		 * The RaldemexCommonHome/monitors directory.
		 */
		MONITORS(HOME, "monitors"),

		PRODUCT_BUNDLES(HOME, "catalogs/bundles"),
		
		/**
		 * The RaldemexCommonHome/adapters directory used by all Raldemex adapters.
		 */
		ADAPTER_HOME(HOME, "adapters"),
		/** The RaldemexCommonHome/adapters/catalogs/bundles directory used by all adapters.
		 *
		 */
		ADAPTER_BUNDLES(ADAPTER_HOME, "catalogs/bundles"),
		/**
		 * The RaldemexCommonHome/adapters/monitors directory used by all Raldemex adapters.
		 */
		ADAPTER_MONITORS(ADAPTER_HOME, "monitors"),
		
 		/**
		 * The RaldemexCommonHome/adapters/config directory used by all Raldemex adapters.
		 */
		ADAPTER_CONFIG(ADAPTER_HOME, "config"),

		/**
		 * The RaldemexCommonHome/adapters/lib directory used by all Raldemex adapters.
		 */
		ADAPTER_LIBRARIES(ADAPTER_HOME, AbstractPathManager.OS_LIBRARY_DIR_NAME),

		/**
		 * The RaldemexCommonHome/adapters/bin directory used by all Raldemex adapters.
		 */
		ADAPTER_EXECUTABLES(ADAPTER_HOME, "bin"),
		
		/**
		 * The RaldemexCommonWork/license/license.txt file.
		 */
		EVENT_MANAGER_LICENCE(WORK_LICENSE, "license.txt"),

		/** The RaldemexCommonHome/catalogs/blocks directory for the Scenario Service.
		 */
		SCENARIO_BLOCKS(HOME, "catalogs/blocks"),
		
		/** The RaldemexCommonHome/catalogs/functions directory for the Scenario Service.
		 */
		SCENARIO_FUNCTIONS(HOME, "catalogs/functions"),

		TUTORIALS(HOME, "tutorials"),

		SAMPLES(HOME, "samples"),

		DEMOS(HOME, "demos"),

		TUTORIALS_WORK(WORK, "tutorials"),
		
		DEMOS_WORK(WORK, "demos"),
		
		DOC(HOME, "doc"),
		/**
		 * The empty name makes DOC_HTML the DOC directory itself.
		 */
		DOC_HTML(DOC, ""),
		
		/** Common properties file with key/value variables */
		COMMON_VARIABLES_FILE(WORK_CONFIG, "variables.properties"),
		
		/** The RaldemexCommonHome/third_party/jre directory. */
		COMMON_JRE(HOME, "third_party/jre"),
		COMMON_JRE_LIBRARIES(COMMON_JRE, JRE_LIBRARY_DIR_NAME),
		/** Directory underneath common_jre_libraries where the server JVM library is found */
		COMMON_JRE_JVM_LIBRARIES(COMMON_JRE_LIBRARIES, "server"),
		COMMON_JRE_BIN(COMMON_JRE, "bin"),
		COMMON_JRE_LIB(COMMON_JRE, "lib"),
		
		// EventModeler
		EVENT_MODELER_BACKUPS(WORK, "temp"),

		//SME
		SME(HOME),

		//PDE
		PDE(HOME),
		PDE_EXECUTABLES(EXECUTABLES),
		PDE_LIBRARIES(LIBRARIES),
		/**
		 * PDE.MONITORS reads the static constant MONITORS through PDE, so this is an alias of
		 * HOME/monitors, not a directory below PDE.
		 */
		PDE_MONITORS(PDE.MONITORS),

		//EventManager
		EVENT_MANAGER(HOME),
		EVENT_MANAGER_EXECUTABLES(EXECUTABLES),
		EVENT_MANAGER_LIBRARIES(LIBRARIES), 
 		/**
 		 * As with PDE_MONITORS, this is an alias of MONITORS.
 		 */
 		EVENT_MANAGER_MONITORS(EVENT_MANAGER.MONITORS),
		
		EVENT_MODELER(HOME),
		/**
		 * As with PDE_MONITORS, this is an alias of MONITORS.
		 */
		EVENT_MODELER_MONITORS(EVENT_MODELER.MONITORS),
		/** @deprecated
		 */
		@Deprecated
		EVENT_MODELER_SCENARIOS(EVENT_MODELER, "scenarios"),

		//SCENARIO_SERVICE
		SCENARIO_EXECUTABLES(EXECUTABLES),
		
		//Dashboard studio
		DASHBOARD_STUDIO(HOME),
		DASHBOARD_STUDIO_TUTORIAL_SAMPLE(HOME, "/samples/dashboard_studio/tutorial/dashboards"),
		DASHBOARD_STUDIO_DASHBOARDS(HOME, "/etc/dashboards"),
		DASHBOARD_STUDIO_SNIPPETS_DIR(DASHBOARD_STUDIO_DASHBOARDS, "/snippets"),
		DASHBOARD_STUDIO_WORK(WORK, "/dashboards"),
		DASHBOARD_STUDIO_DEPLOY_WORK(WORK, "/dashboards_deploy"),

		//Dashboard server
		DASHBOARD_EXECUTABLES(EXECUTABLES),
		
	;

		/** The path this path is relative to by default, or null */
		ProductPath defaultRelativeTo;
		/** The path below the defaultRelativeTo directory  to this directory.
		 * (Use usual '/' as the separator).
		 */
		String defaultRelativeName;

		/**
		 * Each path is defaultRelativeName below defaultRelativeTo, with '/' as separator.
		 */
		private ProductPath(ProductPath defaultRelativeTo, String defaultRelativeName) {
			this.defaultRelativeTo = defaultRelativeTo;
			this.defaultRelativeName = defaultRelativeName;
		}
		/**
		 * An alias: the same directory as defaultPath, with an empty relative name.
		 */
		private ProductPath(ProductPath defaultPath) {
			this(defaultPath, "");
		}
		/**
		 * Roots with no default location. WORK and HOME are the only ones, and initializePaths
		 * supplies their files.
		 */
		private ProductPath() {
			this(null, null);
		}
		/**
		 * @return the path below the defaultRelativeTo directory, or null.
		 */
		@Override
		public String getDefaultRelativeName() {
			return defaultRelativeName;
		}

		/**
		 * @return the path this path is relative to by default, or null.
		 */
		@Override
		public ProductPath getDefaultRelativeTo() {
			return defaultRelativeTo;
		}

		/**
		 * Same as Enum.toString, returning the constant name, e.g. WORK_LOGS.
		 */
		@Override
		public String toString() {
			return super.toString();
		}
	}
	
	/**
	 * The property prefix.
	 */
	@Override
	protected String getSystemPropertyPrefix() {
		// Names of the system properties used for paths start with this prefix.
		return "com.raldemex.";
	}
	
	@Override
	protected void initializePaths() throws IllegalArgumentException {
		// Entries already in the map are kept; the RaldemexEnv values only fill in HOME and WORK when
		// they are absent.
		if (!absolutePathMap.containsKey(ProductPath.HOME))
			absolutePathMap.put(ProductPath.HOME, new File(RaldemexEnv.getRaldemexHome()));
		
		// WORK and WORK_LOGS are created below, and the mkdirs results are ignored.
		if (!absolutePathMap.containsKey(ProductPath.WORK))
			absolutePathMap.put(ProductPath.WORK, new File(RaldemexEnv.getRaldemexWork()));
		
		get(ProductPath.WORK).mkdirs();
		get(ProductPath.WORK_LOGS).mkdirs();
	}
	
	/** Simple convenience method around get.
	 * @param parent the root file
	 * @param filename the child path underneath the root
	 * @param allowCreateParent if true, will try to create all intermediate directories before constructing this file
	 * @return the child file
	 */
	public File getChildFile(ProductPath parent, String filename, boolean allowCreateParent)
	{
		File result = get(parent);
		// Only the parent directory is created, never the child file itself.
		if (result != null && !result.exists() && allowCreateParent)
			result.mkdirs();
		// if result could not be determined, use the cwd
		if (result == null || !result.exists())
			result = new File(".");
		// Falls back to the working directory when the parent is unknown or still missing. With
		// WORK_LOGS absent and creation off, x.log resolves to ./x.log made absolute.
		result = new File(result, filename).getAbsoluteFile();
		return result;
	}
	/**
	 * Get a configuration file for the working path. If it doesn't
	 * exist, try to copy the default configuration file from the installation path.
	 * @param filename The filename of the working configuration file without a path.
	 * If the working configuration file is not present, defaults are copied from the install path.
	 * @return a File handle for the working configuration file, whether it exists or not.
	 */
	public File getWorkingConfigurationFile(String filename) {
		Logger logger = Logger.getLogger(ProductLocationManager.class);		
		// Creates WORK_CONFIG if needed. An existing working file is never overwritten by the
		// install copy.
		File workingPath = getChildFile(ProductPath.WORK_CONFIG, filename, true);
		if (!workingPath.exists()) {
			// the file doesn't exist, try in the installation directory
			File installPath = getChildFile(ProductPath.HOME_CONFIG, filename, false);
			if (installPath.exists()) {
				logger.info("getWorkingConfigurationFile: copying file from RALDEMEX_HOME/etc directory to RALDEMEX_WORK/etc: \""+filename+"\"");
				// found default config, now load them into the working path
				try {
					// On failure only a warning is logged, and the path is still returned even if
					// the file does not exist.
					FileUtils.copyFile(installPath, workingPath);
				} catch (IOException e) {
					logger.warn("getWorkingConfigurationFile: failed to copy file from RALDEMEX_HOME/etc/" +filename+" to RALDEMEX_WORK/etc: ",e);
				}
			}
			else {
				logger.info("getWorkingConfigurationFile: the file does not currently exist in either RALDEMEX_WORK/etc (or RALDEMEX_HOME/etc): \""+filename+"\"");
			}
		}
		return workingPath;
	}
	/** Configure logging, and the log4j file if necessary.
	 * Logging is disabled while configuring and enabled again afterwards.
	 * 
	 * <p>
	 * If using log4j and no log4j configuration is set, the file <pre>LOGGING_CONFIG/$(logFileProductId)-log4j.properties</pre> is used.
	 * 
	 * @param logFileProductId the name to use for the log4j configuration file relative to etc and for the log file name
	 */
	public static void configureLogging(String logFileProductId)
	{
		// Turn off logging for now.
		setLoggingEnabled(false);
		
		// Set RALDEMEX_LOG_FILE if not already set
		if ("log4j".equals(System.getProperty("RALDEMEX_LOG_IMPL", "log4j"))) {
			String logFilename = System.getProperty("RALDEMEX_LOG_FILE", "");
			if ("".equals(logFilename)) { // Property not already set to use
				// Creates WORK_LOGS if missing; id X gives WORK_LOGS/X.log.
				File logFile = getInstance().getChildFile(ProductPath.WORK_LOGS, logFileProductId + ".log", true);
				System.setProperty("RALDEMEX_LOG_FILE", logFile.getPath());
			}
			
			// First, set log4j's config
			try {
				// The default is a file URL for LOGGING_CONFIG/<id>-log4j.properties. That
				// directory is not created.
				if ("".equals(System.getProperty("log4j.configuration", ""))) {
					// Not already set
					System.setProperty("log4j.configuration", ProductLocationManager.getInstance().getChildFile(ProductPath.LOGGING_CONFIG, logFileProductId + "-log4j.properties", false).toURL().toExternalForm());
				}
				// The value is read back as a URL whether it was set here or by the caller. A
				// plain path without a scheme throws MalformedURLException, and the fallback to
				// simple logging below is skipped.
				File log4jConfigFile = new File(new URL(System.getProperty("log4j.configuration")).getFile()).getAbsoluteFile();
				if (!log4jConfigFile.exists()) {
					System.err.println("ERROR: Cannot find log4j configuration file: \"" + log4jConfigFile.getPath() + "\"");
					// Falls back to simple logging, keeping any level the caller already chose.
					System.setProperty("RALDEMEX_LOG_IMPL", "simple");
					if (System.getProperty("RALDEMEX_LOG_LEVEL") == null) {
						System.setProperty("RALDEMEX_LOG_LEVEL", "INFO");
					}
					System.err.println("Log output will go to " + System.getProperty("RALDEMEX_LOG_FILE") + " at " + System.getProperty("RALDEMEX_LOG_LEVEL") + " level");
				}
			} catch (MalformedURLException e) {
				System.err.println("ERROR: Cannot make URL for log4j configuration file: ");
				e.printStackTrace();
			}
		}
		// Set up logging.
		setLoggingEnabled(true);
	}
	
	/**
	 * Singleton getter.
	 * 
	 * @return Returns the instance.
	 */
	public static ProductLocationManager getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new ProductLocationManager();
		}
		return instance;
	}
	
	/**
	 * Cannot instantiate it from outside this class.
	 * Use getInstance().
	 */
	protected ProductLocationManager() {
		super(ProductPath.class);
	}

	public static void main(String args[]) {
		// Forces simple logging at INFO before the instance is built.
		System.setProperty("RALDEMEX_LOG_IMPL", "SIMPLE");
		System.setProperty("RALDEMEX_LOG_LEVEL", "INFO");

		getInstance();
	}
	/**
	 * The instance of the singleton.
	 */
	protected static ProductLocationManager instance=null;
}
