/*
 * Handles context field values as Strings, ending the value at the ')' that closes the first '('.
 * Unlike the channel type, both scanners skip quoted strings, so parentheses inside quotes do not
 * affect the depth.
 */
package com.raldemex.event.parser;

import com.raldemex.util.MonitorScriptUtils;
import com.raldemex.util.Substring;

public class ContextFieldType extends FieldType<String> {

	public final static FieldType<String> TYPE = new ContextFieldType();
	
	private ContextFieldType()
	{
		super("context", String.class, false);
	}
	
	/**
	 * Any non-String value formats as null.
	 */
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
		return value instanceof String? value.toString() : null;
	}

	public void assertAssignable(Object c, String fieldName)
	{
		if (c != null && !getTypeClass().isAssignableFrom(c.getClass()))
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName + "\".  Expecting type of "
					+ TYPE.getTypeClass() + " but parameter value type is " + c.getClass().getName());
	}
	
	@Override
	protected String parse(Substring value) throws ParserRuntimeException {
		int pos = 0;
		int count = 0;
		// The value runs through the ')' matching the first '('. Whitespace and quoted strings
		// are ignored when counting.
		for (pos = 0; pos < value.length(); pos++)
		{
			char c = value.charAt(pos);
			if (Character.isWhitespace(c))
				continue;
			
			// The quoted token's length minus one puts pos on its last character, so the loop
			// increment resumes just after it. Example: ctx("a)b") — the ')' inside the quotes is
			// skipped, and the final ')' at depth 1 returns the whole text.
			if (c == '"')
				pos += MonitorScriptUtils.getNextStringTokenFrom(value.substring(pos)).length() - 1;
			else if (c == ')')
			{
				if (count == 1)
					return value.substring(0,pos+1).toString();
				else
					count--;				
			}
			else if (c == '(')
			{
				count++;
			}
		}

		if (pos != value.length())
			throw new ParserRuntimeException("Context " + value + ": Could not be parsed");

		// Unbalanced input is returned whole and untrimmed.
		return value.toString();
	}
	public String parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
	
	/**
	 * Same quote-aware depth rule as parse, returning a Substring through the closing ')'.
	 */
	@Override
	protected Substring nextToken(Substring eventString) {
		int count = 0;
		for (int pos = 0; pos < eventString.length(); pos++)
		{
			char c = eventString.charAt(pos);
			if (Character.isWhitespace(c))
				continue;
			else if (c == '"')
				pos += MonitorScriptUtils.getNextStringTokenFrom(eventString.substring(pos)).length() - 1;
			else if (c == ')')
			{
				if (count == 1)
					return eventString.substring(0,pos+1);
				
				count--;				
			}
			else if (c == '(')
				count++;
		}
		return eventString;
	}
	
	
	
}
