package com.raldemex.util;

/**
 * The product's installation and work directories, from the environment variables RALDEMEX_HOME
 * and RALDEMEX_WORK.
 */
public class RaldemexEnv
{
	public static String getRaldemexHome()
	{
		return get("RALDEMEX_HOME");
	}

	public static String getRaldemexWork()
	{
		return get("RALDEMEX_WORK");
	}

	private static String get(String name)
	{
		String value = System.getenv(name);
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException("The environment variable " + name + " is not set");
		return value;
	}
}
