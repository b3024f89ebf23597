/*
 * Converts float event fields between text and Double values through one shared instance, TYPE.
 * Formatting writes a Double or Float with its own toString and writes null as "0.0". Parsing
 * hands the token to the Double constructor; the inherited nextToken cuts that token at whitespace
 * or at a terminator such as ',' or ')'.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

/**
 * FloatFieldType is a type that is any signed float (based on java.lang.Double)
 * specified in standard signed decimal format (e.g. "0.0" or "-0.0"). 
 */
public class FloatFieldType extends FieldType<Double> { 
	public static final FloatFieldType TYPE = new FloatFieldType();

	private FloatFieldType() {
		// Passes false because a float holds no nested values, so it can never take part in a
		// reference cycle.
		super("float",Double.class, false);
	}

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof Double || value instanceof Float) {
			return value.toString();
		}
		else if(value != null) {
			throw new ParserRuntimeException("Raldemex float field value cannot be assigned from an object of type \"" + value.getClass().toString() + "\"");
		}
		return "0.0";
	}

	@Override
	public void assertAssignable(Object c, String fieldName) {
		if (c == null) return;
		if (!(c instanceof Double) && !(c instanceof Float)) {
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName +
					 "\".  Expecting type of " + TYPE.getTypeClass() + " or java.lang.Float, but parameter value type is " + c.getClass().getName());
		}
	}

	@Override
	protected Double parse(Substring value) throws ParserRuntimeException {
		try {
			// Text that Double's constructor rejects, such as "abc", raises NumberFormatException,
			// which is rethrown below as a ParserRuntimeException naming the value.
			return new Double(value.toString());
		}
		catch(NumberFormatException nfe) {
			throw new ParserRuntimeException("FloatType: invalid float value: " + value,nfe);
		}
	}
	
	@Override
	public Double parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
}
