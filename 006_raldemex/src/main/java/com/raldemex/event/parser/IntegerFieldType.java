/*
 * Converts integer event fields between text and Long values through one shared instance, TYPE.
 * Formatting writes a Long or Integer with its own toString and writes null as "0". Parsing passes
 * the token, cut by the inherited nextToken, to the Long constructor.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

/**
 * IntegerFieldType is a type that is any signed integer (based on java.lang.Long)
 * specified in standard signed format (e.g. "0" or "-0" or "008").
 * Overflows are detected and raise a ParserRuntimeException. 
 */
public class IntegerFieldType extends FieldType<Long> {
	public static final IntegerFieldType TYPE = new IntegerFieldType();
	
	private IntegerFieldType() {
		// Passes false because an integer holds no nested values, so cycle tracking is never
		// needed when formatting it.
		super("integer", Long.class, false);
	}

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof Long || value instanceof Integer) {
			return value.toString();
		}
		else if(value != null) {
			throw new ParserRuntimeException("Raldemex integer field value cannot be assigned from an object of type \"" + value.getClass().toString() + "\"");
		}
		return "0";
	}

	@Override
	public void assertAssignable(Object c, String fieldName) {
		if (c == null) return;
		if (!(c instanceof Integer) && !(c instanceof Long)) {
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName +
					 "\".  Expecting type of " + TYPE.getTypeClass() + " or java.lang.Integer, but parameter value type is " + c.getClass().getName());
		}
	}

	@Override
	protected Long parse(Substring value) throws ParserRuntimeException {
		try {
			// Long's constructor accepts a leading sign and leading zeros, so "-008" gives -8.
			// Both "1.5" and "9223372036854775808", which is one past Long's maximum, throw
			// NumberFormatException, which is rethrown below.
			return new Long(value.toString());
		}
		catch(NumberFormatException nfe) {
			throw new ParserRuntimeException("IntegerType: invalid integer value: " + value, nfe);
		}
	}
	
	@Override
	public Long parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
}
