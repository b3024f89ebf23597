package com.raldemex.util;

/**
 * Constants shared across the product.
 */
public interface Constants
{
	/** true when running on Windows. */
	boolean OS_IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	/** File extensions, without the dot. */
	String FILE_EXTENSION_MONITORSCRIPT = "mon";
	String FILE_EXTENSION_JMON = "jar";
	String FILE_EXTENSION_EVENTS = "evt";
	String FILE_EXTENSION_SOURCE_FILE_LIST = "txt";
	String FILE_EXTENSION_CDP = "cdp";
}
