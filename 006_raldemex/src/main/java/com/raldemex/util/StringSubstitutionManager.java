package com.raldemex.util;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named variables that file names refer to as ${NAME}. A variable's value may itself refer to
 * other variables.
 */
public class StringSubstitutionManager
{
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	private final Map<String, String> variables;

	/** @param variables the variables' names and values, in the order they are listed */
	public StringSubstitutionManager(Map<String, String> variables)
	{
		this.variables = new LinkedHashMap<String, String>(variables);
	}

	public Iterable<String> getVariables()
	{
		return variables.keySet();
	}

	/**
	 * @return the variable's value with the variables it refers to expanded
	 * @throws IllegalArgumentException if the variable is unknown or its value cannot be expanded
	 */
	public Object getVariableValue(String name)
	{
		return expand(name, new HashSet<String>());
	}

	/**
	 * @return the text with each ${NAME} replaced by the variable's value
	 * @throws IllegalArgumentException if a variable is unknown or cannot be expanded
	 */
	public String expandVariables(String text)
	{
		return expandVariables(text, new HashSet<String>());
	}

	public File expandVariables(File file)
	{
		return new File(expandVariables(file.getPath()));
	}

	/**
	 * @return the file with the longest leading directory that is a variable's value replaced by
	 * ${NAME}; the file itself when none is.
	 */
	public File replaceLeadingValueWithVariable(File file)
	{
		String path = file.getPath();
		String best = null, bestValue = "";
		for (String name : variables.keySet()) {
			String value;
			try {
				value = new File(expand(name, new HashSet<String>())).getPath();
			} catch (IllegalArgumentException e) {
				continue;
			}
			boolean leads = value.length() > 0 && path.startsWith(value)
					&& (path.length() == value.length() || path.charAt(value.length()) == File.separatorChar || value.endsWith(File.separator));
			if (leads && value.length() > bestValue.length()) {
				best = name;
				bestValue = value;
			}
		}
		return best == null ? file : new File("${" + best + "}" + path.substring(bestValue.length()));
	}

	private String expandVariables(String text, Set<String> resolving)
	{
		Matcher m = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(result, Matcher.quoteReplacement(expand(m.group(1), resolving)));
		}
		m.appendTail(result);
		return result.toString();
	}

	private String expand(String name, Set<String> resolving)
	{
		String value = variables.get(name);
		if (value == null) throw new IllegalArgumentException("Unknown variable \"" + name + "\"");
		if (!resolving.add(name)) throw new IllegalArgumentException("Variable \"" + name + "\" refers to itself");
		try {
			return expandVariables(value, resolving);
		} finally {
			resolving.remove(name);
		}
	}
}
