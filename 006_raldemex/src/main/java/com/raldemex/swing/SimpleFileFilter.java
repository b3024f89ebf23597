package com.raldemex.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and files with the given extensions, in any case.
 */
public class SimpleFileFilter extends FileFilter
{
	private final String description;
	private final String[] extensions;

	/** @param extensions the extensions, without the dot */
	public SimpleFileFilter(String description, String[] extensions)
	{
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) return true;
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
