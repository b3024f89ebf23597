package com.raldemex.util;

import java.io.File;

/**
 * The kinds of file the product's tools recognise by their extension.
 */
public enum RaldemexFileExtension
{
	MONITORSCRIPT(Constants.FILE_EXTENSION_MONITORSCRIPT),
	JMON(Constants.FILE_EXTENSION_JMON),
	CORRELATOR_DEPLOYMENT_PACKAGE(Constants.FILE_EXTENSION_CDP),
	EVENT_FILE(Constants.FILE_EXTENSION_EVENTS),
	/** Scenario definition files. */
	SCENARIO("sdf"),
	/** Any other file. */
	OTHER(null);

	private final String extension;

	RaldemexFileExtension(String extension)
	{
		this.extension = extension;
	}

	/** @return the kind of the file by its extension, in any case; OTHER when none matches. */
	public static RaldemexFileExtension getExtensionOf(File file)
	{
		String name = file.getName().toLowerCase();
		for (RaldemexFileExtension e : values()) {
			if (e.extension != null && name.endsWith("." + e.extension)) return e;
		}
		return OTHER;
	}
}
