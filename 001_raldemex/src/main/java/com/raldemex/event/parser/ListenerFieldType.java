/*
 * Handles listener fields, kept as their raw string form; parse and nextToken both scan past the
 * word listener, tracking parenthesis depth and whether digits have begun, to find where the
 * listener text ends.
 */
package com.raldemex.event.parser;

/**
 * Field type for EPL listener values, which are held and passed
 * through as their string form.
 */
public class ListenerFieldType extends FieldType
{
	private ListenerFieldType()
	{
		super("listener", String.class, false);
	}

	public static final FieldType TYPE = new ListenerFieldType();
	
	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof String) { // string holds the form of a listener
			return value.toString();
		} else {
			// Anything other than a String formats as null, not as a default text.
			return null;
		}
	}

	@Override
	public String parse(String value) throws ParserRuntimeException {
		int pos = 0; 
		int count = 0; 
		int state = 0; 
		char c;
		String listener = "listener";
		// Without the word listener, pos stays 0, so only an empty value gets past the length
		// check below.
		if (value.indexOf(listener)!=-1)
		{
			pos = value.indexOf(listener)+listener.length();
			// For "listener(12)" the '(' makes count 1, the digits set state 1, and the ')' at
			// count 1 returns the whole text; for "listener 5,x" the comma after the digit returns
			// "listener 5".
			for (; pos < value.length(); pos++) {
				c = value.charAt(pos);
				if(Character.isWhitespace(c)) {
					// Skip whitespace.
				} else if(c == ')') {

					if(count == 1)  {					
						return value.substring(0, pos + 1);
					} else {
						--count;
					}
				} else if(c == '(') {
					
					++count;
				} else if (Character.isDigit(c)) {
					state = 1;
				} else if (!Character.isDigit(c) && state == 1) {
					return value.substring(0, pos);
				} else if (count == 0) {
					return value.substring(0, pos);
				}
			}			
		}
		// A scan that runs to the end leaves pos at the length, so the whole value is returned.
		if (pos != value.length())
			throw new ParserRuntimeException("Listener "+value+": Could not be parsed");
		return value;
	}
	
	@Override
	protected String nextToken(String eventString) {
		int pos = 0; 
		int count = 0; 
		int state = 0; 
		char c;
		String listener = "listener";
		if (eventString.indexOf(listener)!=-1)
		{
			pos = eventString.indexOf(listener)+listener.length();
			for (; pos < eventString.length(); pos++) {
				c = eventString.charAt(pos);
				if(Character.isWhitespace(c)) {
					// Skip whitespace.
				} else if(c == ')') {

					if(count == 1)  {					
						return eventString.substring(0, pos + 1);
					} else {
						--count;
					}
				} else if(c == '(') {
					
					++count;
				} else if (Character.isDigit(c)) {
					state = 1;
				} else if (!Character.isDigit(c) && state == 1) {
					return eventString.substring(0, pos);
				} else if (count == 0) {
					return eventString.substring(0, pos);
				}
			}			
		}
		// Same scan as parse, but text it cannot end early is returned whole rather than rejected.
		return eventString;
	}
	
}
