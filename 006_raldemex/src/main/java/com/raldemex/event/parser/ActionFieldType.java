/*
 * Parses and formats action field values as plain Strings. Both parse and nextToken scan for the
 * first ']', ')', ',' or '}' outside angle brackets and end the value there. Whitespace is ignored
 * while scanning.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

public class ActionFieldType extends FieldType<String>
{

	public final static FieldType<String> TYPE = new ActionFieldType();

	private ActionFieldType()
	{
		super("action", String.class, false);
	}

	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
		// Any non-String value formats as null.
		return value instanceof String ? value.toString() : null;
	}

	public void assertAssignable(Object c, String fieldName)
	{
		if (c != null && !getTypeClass().isAssignableFrom(c.getClass()))
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName + "\".  Expecting type of " + TYPE.getTypeClass()
					+ " but parameter value type is " + c.getClass().getName());
	}

	/**
	 * Example: "foo<a,b>, x" — '<' raises the depth to 1, so the inner ',' is ignored. '>' returns
	 * it to 0, and the next ',' cuts off "foo<a,b>", which is then trimmed.
	 */
	@Override
	protected String parse(Substring value) throws ParserRuntimeException
	{
		int pos = 0;
		int count = 0;

		for (pos = 0; pos < value.length(); pos++)
		{
			char c = value.charAt(pos);
			if (Character.isWhitespace(c))
				continue;
			else if (c == '>')
				count--;
			else if (c == '<')
				count++;
			else if (c == ']' || c == ')' || c == ',' || c == '}')
			{
				if (count == 0)
					return value.substring(0, pos).trim().toString();
			}
		}

		if (pos != value.length())
			throw new ParserRuntimeException("Action " + value + ": Could not be parsed");

		// No terminator at depth zero, so the whole value, trimmed, is the action.
		return value.trim().toString();
	}

	public String parse(String value) throws ParserRuntimeException
	{
		return parse(new Substring(value));
	}

	/**
	 * Same depth rule as parse, but the token is returned untrimmed, without the terminator, or
	 * the whole input if none is found.
	 */
	@Override
	protected Substring nextToken(Substring eventString)
	{
		int count = 0;
		for (int pos = 0; pos < eventString.length(); pos++)
		{
			char c = eventString.charAt(pos);
			if (Character.isWhitespace(c))
				continue;
			else if (c == '>')
				count--;
			else if (c == '<')
				count++;
			else if (c == ']' || c == ')' || c == ',' || c == '}')
			{
				if (count == 0)
					return eventString.substring(0, pos);
			}

		}

		return eventString;
	}
}
