package com.raldemex.event.parser;

import com.raldemex.util.MonitorScriptUtils;

public class StringFieldType extends FieldType {

	private StringFieldType() {
		super("string", String.class, false);
	}

	public static final StringFieldType TYPE = new StringFieldType();

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if (value instanceof String) {
			// Anything that is not a string, null included, formats as "".
			return '"' + MonitorScriptUtils.getEscapedString(value.toString()) + '"';
		} else {
			return "\"\"";
		}
	}

	@Override
	public String parse(String value) throws ParserRuntimeException {
		int len = value.length();
		// Check for opening and closing quotes
		if (len < 2 || value.charAt(0) != '"'
				|| value.charAt(len - 1) != '"')
			throw new ParserRuntimeException(
					"StringType: no quotes around string \"" + value + "\"");

		return MonitorScriptUtils.getUnescapedString(value.substring(1, len - 1));
	}
	
	@Override
	protected String nextToken(String eventString) {
		// The scan starts at index 1, taking index 0 as the opening quote, and returns up to the
		// first unescaped quote. For example, "a\"b",1 gives "a\"b".
		int pos = 0;
		char ch;
		char prevChar = 0;
		boolean outstandingSlash = false;
		int eventString_length = eventString.length();
		char[] chars = eventString.toCharArray();
		for (pos++; pos < eventString_length; pos++)
		{
			ch = chars[pos];
			if(ch == '\\') { // Are we dealing with an \ char?
				// Are we dealing with a \\ sequence?
				if(prevChar == '\\' && outstandingSlash) { // Special case, reset slash.
					outstandingSlash = false;
				} else {
					// outstanding \, \\ like \" or \} should still be accepted and parsed correctly.
					outstandingSlash = true;
				}
			} else if(ch == '"' && !(outstandingSlash && prevChar == '\\')) { // Are we dealing with a " terminating char?
				/* We have reached the closing quote */
				return eventString.substring(0, pos + 1);
			} // Else ignore chars within the outermost ""
			prevChar = ch; // Update prevChar
		}
		/* We have not reached the closing quote */
		return eventString;
	}
}
