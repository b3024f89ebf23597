/*
 * Builds monitor-script source text from Java strings: it escapes text for string literals,
 * unescapes it for printing, wraps it in a block comment, and turns arbitrary names into legal
 * identifiers. The scenario helpers build on identifier conversion: a scenario name is converted
 * and prefixed with Scenario_ to form a package, and each channel name appends a fixed suffix to
 * that package.
 */
package com.raldemex.util;

/**
 * @brief MonitorScript utilities.
 */
public class MonitorScriptUtils
{
	static final String SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX = "Data";

	static final String SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX = "Data.Raw";

	static final String SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX = "Control";

	static final String SCENARIO_SERVICE_PACKAGE = "com.raldemex.scenario";

	/**
	 * Replaces quotes, tabs, newlines and backslashes with the escaped equivalents so they are safe to put in a string
	 * literal in monitor scripts.
	 */
	public static String getEscapedString(String original)
	{
		if ( null == original ) return null;

		int original_length = original.length();
		char[] originalChars = original.toCharArray();
		// Each character becomes at most two, so a buffer of twice the input length never needs to
		// grow.
		StringBuilder buf = new StringBuilder( original_length * 2 );

		for ( int i = 0; i < original_length; ++i )
		{
			char ch = originalChars[i];
			switch ( ch )
			{
				case '"':
					buf.append( "\\\"" );
					break;
				case '\\':
					buf.append( "\\\\" );
					break;
				case '\n':
					buf.append( "\\n" );
					break;
				case '\t':
					buf.append( "\\t" );
					break;
				default:
					buf.append( ch );
			}
		}

		return buf.toString();
	}

	/** Replaces \t and \n with tab and newline characters, and removes other backslashes,
	 * so content is safe to print.
	 * 
	 * (This is not the inverse of getEscapedString())
	 */
	public static String getUnescapedString(String original)
	{
		if ( null == original ) return null;
		// With no backslash there is nothing to change, so the same instance is returned without
		// copying.
		if (-1 == original.indexOf('\\')) return original;

		int original_length = original.length();
		char[] originalChars = original.toCharArray();
		StringBuilder buf = new StringBuilder( original_length );

		for ( int i = 0; i < original_length; ++i )
		{
			char ch = originalChars[i];
			switch ( ch )
			{
				case '\\':
					// The backslash is consumed and the next character decides the output: n and t
					// become control characters and any other character is kept alone, so a
					// doubled backslash becomes one. A backslash at the very end is kept.
					if (++i < original_length) {
						char esc = originalChars[i];
						switch ( esc )
						{
						case 'n':
							buf.append( '\n' ); break;
						case 't':
							buf.append( '\t' ); break;
						default:
							buf.append( esc );
						}
					} else {
						buf.append(ch);
					}
					break;
				default:
					buf.append( ch );
			}
		}

		return buf.toString();
	}

	/**
	 * Wraps the whole string in a C-style comment, and splits any asterisk followed by a
	 * slash so that the comment isn't closed early.
	 */
	public static String getCommentedString(String original)
	{
		if ( null == original ) return null;
		return "/*\n\n"+original.replaceAll("[*][/]", "*//*")+"\n\n"+"*/";
	}

	public static boolean isValidMonitorScriptIdentifier( String s )
	{
		// A string counts as valid when the non-scenario conversion leaves it unchanged, so a
		// keyword or any character that would be escaped makes it invalid.
		return s != null && s.equals(makeIntoValidMonitorScriptIdentifier(s, false));
	}

	/**
	 * Letters pass through, and so do digits except as the first character. A space becomes _, and
	 * any other char becomes $ plus four lowercase hex digits, so "1 a-b" gives $0031_a$002db. In
	 * scenario mode a literal _ becomes $_, which keeps "a_b" (a$_b) distinct from "a b" (a_b).
	 */
	private static String makeIntoValidMonitorScriptIdentifier( String s, boolean isScenario )
	{
		StringBuilder buf = new StringBuilder();
		for ( int i = 0; i < s.length(); ++i )
		{
			char ch = s.charAt( i );
			if ( ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9' && i != 0) )
			{
				buf.append( ch );
			}
			else if ( ch == ' ' )
			{
				buf.append( '_' );
			}
			else if ( ch == '_' )
			{
				if ( isScenario )
					buf.append( "$_" );
				else
					buf.append( ch );
			}
			else
			{
				String hex = Integer.toHexString( ch );
				while ( hex.length() < 4 )
					hex = '0' + hex;
				buf.append( "$" + hex );
			}
		}

		String result = buf.toString();
		// Only the converted result is checked, so "if" becomes $if.
		if ( isKeyword( result ) )
			return '$' + result;

		return result;
	}

	public static String makeIntoValidMonitorScriptIdentifier( String s )
	{
		return makeIntoValidMonitorScriptIdentifier( s, true );
	}

	public static boolean isKeyword( String s )
	{
		return MonitorScriptKeywords.isKeyword(s);
	}

	/**
	 * For example, "My Scen" yields Scenario_My_Scen, and its control channel is
	 * Scenario_My_Scen.Control.
	 */
	public static String getScenarioPackage( String scenarioName )
	{
		String validScenarioName = makeIntoValidMonitorScriptIdentifier( scenarioName );
		return "Scenario_" + validScenarioName;
	}

	public static String getScenarioControlChannel( String scenarioName )
	{
		return getScenarioPackage( scenarioName ) + "." + SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX;
	}

	public static String getScenarioDataChannel( String scenarioName )
	{
		return getScenarioPackage( scenarioName ) + "." + SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX;
	}

	public static String getScenarioRawDataChannel( String scenarioName )
	{
		return getScenarioPackage( scenarioName ) + "." + SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX;
	}

	public static String getScenarioServiceCommonChannel()
	{
		return SCENARIO_SERVICE_PACKAGE;
	}

	public static String getScenarioServicePackage()
	{
		return SCENARIO_SERVICE_PACKAGE;
	}

	public static String getScenarioServiceControlChannelSuffix()
	{
		return SCENARIO_SERVICE_CONTROL_CHANNEL_SUFFIX;
	}

	public static String getScenarioServiceDataChannelSuffix()
	{
		return SCENARIO_SERVICE_DATA_CHANNEL_SUFFIX;
	}

	public static String getScenarioServiceRawDataChannelSuffix()
	{
		return SCENARIO_SERVICE_RAW_DATA_CHANNEL_SUFFIX;
	}
}
