package com.raldemex.util;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Resolves an enumeration of named paths to files. A path is taken from the map filled in by
 * {@link #initializePaths()}, or from the system property named by the prefix and the constant's
 * name, or else lies below the path it is relative to by default.
 */
public abstract class AbstractPathManager<T extends Enum<T> & PathInterface<T>> implements Constants
{
	/** The name of the directory holding native libraries. */
	public static final String OS_LIBRARY_DIR_NAME = OS_IS_WINDOWS ? "bin" : "lib";

	/** Paths set explicitly. */
	protected final Map<T, File> absolutePathMap;

	protected AbstractPathManager(Class<T> pathClass)
	{
		absolutePathMap = new EnumMap<T, File>(pathClass);
		for (T path : pathClass.getEnumConstants()) {
			String value = System.getProperty(getSystemPropertyPrefix() + path.name());
			if (value != null) absolutePathMap.put(path, new File(value));
		}
		initializePaths();
	}

	/** @return the prefix of the system property names that set paths. */
	protected abstract String getSystemPropertyPrefix();

	/** Fills in the paths that have no default location. */
	protected abstract void initializePaths();

	/**
	 * @return the file for the path, or null when it cannot be determined.
	 */
	public File get(T path)
	{
		File file = absolutePathMap.get(path);
		if (file != null || path.getDefaultRelativeTo() == null) return file;
		File parent = get(path.getDefaultRelativeTo());
		if (parent == null) return null;
		String name = path.getDefaultRelativeName();
		return name == null || name.length() == 0 ? parent : new File(parent, name);
	}

	/** Turns logging off or on; turning it on again reads the logging settings afresh. */
	public static void setLoggingEnabled(boolean enabled)
	{
		Logger.setLoggingEnabled(enabled);
	}
}
