/*
 * Handles float fields, held as Double: a Double formats through toString, and anything else, null
 * included, formats as 0.0, while parsing goes through the Double constructor.
 */
package com.raldemex.event.parser;

/**
 * Field type for EPL float values.
 */
public class FloatFieldType extends FieldType
{
	private FloatFieldType()
	{
		super("float", Double.class, false);
	}

	public static final FloatFieldType TYPE = new FloatFieldType();
	
	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof Double) {
			return value.toString();
		} else {
			return "0.0";
		}
	}

	@Override
	public Double parse(String value) throws ParserRuntimeException {
		
		try {
			return new Double(value);
		} catch(NumberFormatException nfe) {
			// Text that is not a valid number surfaces as ParserRuntimeException, with the
			// original exception kept as the cause.
			throw new ParserRuntimeException("FloatType: invalid float value: " + value, nfe);
		}
	}
}
