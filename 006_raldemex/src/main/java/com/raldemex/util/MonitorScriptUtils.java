package com.raldemex.util;

import java.text.ParseException;

/**
 * Provides Utility functions to aid in working with Strings for MonitorScript.
 * 
 */
public class MonitorScriptUtils
{
	/**
	 * Package-private; callers outside the package read these through the getScenarioService
	 * getters below.
	 */
	static final String SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX = "Data";
	static final String SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX = "Data.Raw";
	static final String SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX = "Control";
	static final String SCENARIO_SERVICE_PACKAGE = "com.raldemex.scenario";
	
	/** Given a String existing outside of MonitorScript escape any characters
	 * which would not be allowed into a string in MonitorScript.
	 * <p>Note: This will NOT append the escaped string in quotes.</p>
	 * 
	 * @return The 'Java style' escaped String 
	 */
	public static String getEscapedString(String original)
	{
		if (null == original)
		{
			return null;
		}
		int original_length = original.length();
		char[] originalChars = original.toCharArray();
		// Each character becomes at most two, so doubling the length covers the worst case, such
		// as a string made only of quotes.
		StringBuilder buf = new StringBuilder(original_length * 2);
		for (int i = 0; i < original_length; i++)
		{
			char ch = originalChars[i];
			// Only backslash, double quote, tab and newline are escaped. Every other character,
			// carriage return included, is copied unchanged. Example: a"b\ becomes a\"b\\.
			switch (ch)
			{
				case '\\':
				{
					buf.append("\\\\");
				} break;
				case '"':
				{
					buf.append("\\\"");
				} break;
				case '\t':
				{
					// Escape Tab characters to \t
					buf.append("\\t");
				} break;
				case '\n':
				{
					// Escape Newline characters to \n
					buf.append("\\n");
				} break;
				default:
				{
					// Just copy
					buf.append(ch);
				} break;
			}
		}
		
		return buf.toString();
	}
	
	/** Given a String taken from outside of MonitorScript return a String 
	 * with escaped characters removed.
	 * <p>Note: It is assumed the String is already unquoted</p>
	 * @throws ParseException if we fail to parse the escape sequences
	 *
	 * @return The unescaped String 
	 */
	public static String getUnescapedString(String original) throws ParseException
	{
		if (null == original)
		{
			return null;
		}
		
		// Returns the same instance when there is nothing to unescape.
		if (-1 == original.indexOf('\\'))
		{
			// No escaping so just return input
			return original;
		}
		int original_length = original.length();
		char[] originalChars = original.toCharArray();
		StringBuilder buf = new StringBuilder(original_length);
		
		for (int i = 0; i < original_length; i++)
		{
			char ch = originalChars[i];
			switch (ch)
			{
				case '\\':
				{
					// Look at next char
					i++;
					// A backslash as the last character has nothing to escape and is kept as it
					// is, so x\ stays x\.
					if (i < original_length)
					{
						char esc = originalChars[i];
						// Only \n, \\, \r, \t and \" are accepted. Anything else throws with the
						// error offset at the character after the backslash: for \q the offset is
						// 1.
						switch (esc)
						{
							case 'n': buf.append('\n'); break;
							case '\\': buf.append('\\'); break;
							case 'r': buf.append('\r'); break;
							case 't': buf.append('\t'); break;
							case '"': buf.append('"'); break;
							default: 
							{
								throw new ParseException(
										"Unknown Escape sequence", i);
							}
						}
					}
					else
					{
						// No escaped character at end
						buf.append(ch);
					}
				} break;
				default:
				{
					// Just copy
					buf.append(ch);
				} break;
			}
		}
		
		return buf.toString();
	}
	
	/** Given a String taken from outside of MonitorScript return a String 
	 * with escaped characters removed.
	 * <p>Note: It is assumed the String is already unquoted</p>
	 * @throws ParseException if we fail to parse the escape sequences
	 *
	 * @return The unescaped String 
	 */
	public static String getUnescapedString(Substring original) throws ParseException
	{
		// Same rules as the String overload; keep the two in step when the accepted escapes
		// change.
		if (null == original)
		{
			return null;
		}
		
		if (-1 == original.indexOf('\\'))
		{
			// No escaping so just return input
			return original.toString();
		}
		int original_length = original.length();
		
		StringBuilder buf = new StringBuilder(original_length);
		
		for (int i = 0; i < original_length; i++)
		{
			char ch = original.charAt(i);
			switch (ch)
			{
				case '\\':
				{
					// Look at next char
					i++;
					if (i < original_length)
					{
						char esc = original.charAt(i);
						switch (esc)
						{
							case 'n': buf.append('\n'); break;
							case '\\': buf.append('\\'); break;
							case 'r': buf.append('\r'); break;
							case 't': buf.append('\t'); break;
							case '"': buf.append('"'); break;
							default: 
							{
								throw new ParseException(
										"Unknown Escape sequence", i);
							}
						}
					}
					else
					{
						// No escaped character at end
						buf.append(ch);
					}
				} break;
				default:
				{
					// Just copy
					buf.append(ch);
				} break;
			}
		}
		
		return buf.toString();
	}
	
	/** Given an eventString retrieves the next (leftmost) Monitorscript String token.
	 * Leading and trailing whitespace is <i>NOT</i> stripped.
	 */
	public static Substring getNextStringTokenFrom(Substring eventString)
	{
		// The first character is taken to be the opening quote and is never examined, so scanning
		// starts at index 1.
		int pos = 0;
		char prevChar = '\0';
		char thisChar = '\0';
		boolean outstandingSlash = false;
		
		int eventString_length = eventString.length();
		/* Skip the opening quote */
		pos++;
		for (; pos < eventString_length; pos++)
		{
			prevChar = thisChar;
			thisChar = eventString.charAt(pos);
			
			// outstandingSlash follows the parity of the current run of backslashes. A quote after
			// \\ closes the token, while a quote after \ or \\\ does not.
			if (thisChar == '\\')
			{
				// outstandingSlash stays true after an odd number of consecutive slashes
				if (prevChar == '\\' && outstandingSlash)
				{
					outstandingSlash = false;
				}
				else
				{
					outstandingSlash = true;
				}
			}
			else if (thisChar == '"')
			{
				if (outstandingSlash && prevChar == '\\')
				{
					// This quote was escaped ie. \"
					// Leave the state like we just saw, and go around again
				}
				else
				{
					// Closing quote found
					return eventString.substring(0, pos+1);
				}
			}
		}
		// If we run to the end without finding the token just return the whole String
		return eventString;
	}
	
	/** Return a version of the argument string as a Monitorscript comment.
	 * <p>The Monitorscript comment end symbol <code>*&#47;</code> is replaced with
	 * <code>*&#47;&#47;*</code></p> 
	 * <p>The text is surrounded by blank lines inside the comment.</p>
	 */
	public static String getCommentedString(String original)
	{
		if (null == original)
		{
			return null;
		}
		return "/*\n\n" + original.replaceAll("[*][/]", "*//*") + "\n\n" + "*/"; //$NON-NLS-1$
	}
	
	/**
	 * Return if the argument is a valid monitorscript identifier
	 * 
	 * @param s monitorscript identifier
	 * 
	 * @return true if the input is a valid identifier 
	 */
	public static boolean isValidMonitorScriptIdentifier(String s) {
		// Valid means the non-scenario conversion leaves the text unchanged. So null, a keyword, a
		// leading digit, or any character other than an ASCII letter, digit or underscore gives
		// false.
		return s != null && s.equals(makeIntoValidMonitorScriptIdentifier(s, false));
	}

	/**
	 * Letters are kept, and digits are kept except in first position. A space becomes _, and any
	 * other character becomes $ plus four lowercase hex digits of its char value. Example: "1 a-b"
	 * gives $0031_a$002db. Scenario mode writes _ as $_, so a space and an underscore do not map
	 * to the same output.
	 */
	private static String makeIntoValidMonitorScriptIdentifier(String s, boolean isScenario) {
		StringBuilder buf = new StringBuilder();
		for (int i=0; i<s.length(); i++) {
			char ch = s.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || 
				(ch >= 'a' && ch <= 'z') || 
				(ch >= '0' && ch <= '9' && i != 0))
			{
				buf.append(ch);
			} else if (ch == ' ') {
				buf.append('_');
			} else if(ch == '_') {
				if(isScenario) {
					buf.append("$_");
				} else {
					buf.append(ch);
				}
			} else {
				String hex = Integer.toHexString(ch);
				while (hex.length()<4) hex = "0"+hex;
				buf.append("$"+hex);
			}
		}
		

		String result = buf.toString();
		
		// Checked on the converted text, so a conversion that yields a keyword also gets the
		// prefix: "all" gives $all.
		if(isKeyword(result)) {
			// Add $ to make it a valid monitorscript identifier
			return "$"+result;
		}
		
		return result;
	}

	/**
	 * Return a version of the argument as a monitorscript identifier.
	 * 
	 * @param s monitorscript identifier or text
	 * 
	 * @return an appropriate monitorscript identifier, based on the given input.
	 */
	public static String makeIntoValidMonitorScriptIdentifier(String s) {
		// Uses scenario mode, which differs from the check in isValidMonitorScriptIdentifier: a_b
		// is reported valid there, yet comes back here as a$_b.
		return makeIntoValidMonitorScriptIdentifier(s, true);
	}

	/**
	 * Return if the argument is a monitorscript keyword
	 * 
	 * @param s the term to test
	 *  
	 * @return true if the term is a keyword
	 */
	public static boolean isKeyword(String s) {
		return MonitorScriptKeywords.isKeyword(s);
	}

	/**
	 * Return a valid monitorscript identifier for this scenario name.
	 * @param scenarioName The name of the scenario
	 * @return The scenario package name
	 * 
	 * @see MonitorScriptUtils#getScenarioDataChannel(String)
	 * @see MonitorScriptUtils#getScenarioControlChannel(String)
	 */	
	public static String getScenarioPackage(String scenarioName)
	{
		// Example: "My Scenario" gives Scenario_My_Scenario, and "all" gives Scenario_$all.
		return "Scenario_" + makeIntoValidMonitorScriptIdentifier(scenarioName); //$NON-NLS-1$
	}
	
	/**
	 * Return the full Channel name of the Control channel for the Scenario name given.
	 * 
	 * @param scenarioName The name of the scenario
	 * 
	 * @return The full channel name total with hierarchy
	 */
	
	public static String getScenarioControlChannel(String scenarioName)
	{
		// Example: Scenario_My_Scenario.Control. The data and raw data channels differ only in
		// suffix.
		return getScenarioPackage(scenarioName) + "." + SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX; //$NON-NLS-1$
	}

	/**
	 * Return the full Channel name of the Data channel for the Scenario name given.
	 * 
	 * Scenario_NameOfScenario.Data
	 * 
	 * @param scenarioName The name of the scenario
	 * @return The full channel name total with hierarchy
	 */
	
	public static String getScenarioDataChannel(String scenarioName)
	{
		// Return scenario_package.data
		return getScenarioPackage(scenarioName) + "." + SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX; //$NON-NLS-1$ 
	}
	
	/**
	 * Returns the full channel path of the Raw Data channel for a given <code>scenarioName</code>
	 * @param scenarioName The name of the Scenario the Raw Data channel information is for
	 * 
	 * @return The full channel name total with hierarchy
	 */
	public static String getScenarioRawDataChannel(String scenarioName) {
		// Return scenario_package.data.raw
		return getScenarioPackage(scenarioName) + "." + SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX; //$NON-NLS-1$
	}
	
	/** Returns the root name of the common channel used for all scenario service content */
	public static String getScenarioServiceCommonChannel() {
		// Same constant as getScenarioServicePackage, so changing it renames both the package and
		// the common channel.
		return SCENARIO_SERVICE_PACKAGE;
	}

	/** Returns the package name for the Scenario.service */
	public static String getScenarioServicePackage() {
		return SCENARIO_SERVICE_PACKAGE;
	}

	/** Returns the channel suffix for the control channel of Scenario.service */
	public static String getScenarioServiceControlChannelSuffix() {
		return SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX;
	}
	
	/** Returns the channel suffix for the data channel for Scenario.service */
	public static String getScenarioServiceDataChannelSuffix() {
		return SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX;
	}
	
	/** Returns the channel suffix for the raw data channel for Scenario.service */
	public static String getScenarioServiceRawDataChannelSuffix() {
		return SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX;
	}
}
