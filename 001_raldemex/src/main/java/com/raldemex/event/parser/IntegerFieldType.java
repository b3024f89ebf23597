/*
 * Handles integer fields, held as Long: a Long formats through toString and anything else as 0,
 * and parsing uses the Long constructor.
 */
package com.raldemex.event.parser;

public class IntegerFieldType extends FieldType
{
	private IntegerFieldType()
	{
		super("integer", Long.class, false);
	}

	public static final IntegerFieldType TYPE = new IntegerFieldType();

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof Long) {
			return value.toString();
		} else {
			return "0";
		}
	}
	
	@Override
	public Long parse(String value) throws ParserRuntimeException {
		try {
			return new Long(value);
		} catch(NumberFormatException nfe) {
			// Non-numeric or out-of-range text, such as "1.5", becomes ParserRuntimeException with
			// the cause kept.
			throw new ParserRuntimeException("IntegerType: invalid integer value: " + value, nfe);
		}
	}
}
