/*
 * Converts boolean field values between Boolean and the literals "true"/"false". Parsing trims and
 * ignores case, and formatting always emits lowercase. Any other text or object type raises
 * ParserRuntimeException.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

public class BooleanFieldType extends FieldType<Boolean> {

	/** Use this to assert a specific type of this class */
	final public static BooleanFieldType TYPE = new BooleanFieldType();
	
	/**
	 * Shared by formatting and parsing so formatted output always parses back to the same Boolean.
	 */
	private static final String FALSE_VALUE="false", TRUE_VALUE="true";

	private BooleanFieldType() {
		super("boolean", Boolean.class, false);
	}

	/**
	 * A null value formats as "false"; a non-Boolean object throws instead of being coerced.
	 */
	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof Boolean) {
			return Boolean.TRUE.equals(value)?TRUE_VALUE:FALSE_VALUE;
		} else if(value != null) {
			throw new ParserRuntimeException("Raldemex boolean field value cannot be assigned from an object of type \""
				+ value.getClass().toString()+"\"");
		} else {
			return FALSE_VALUE;		
		}
	}

	@Override
	public void assertAssignable(Object c, String fieldName)	{
		if (c != null && !getTypeClass().isAssignableFrom(c.getClass()))
			throw new ParserRuntimeException("Invalid value type for \""
					+ fieldName + "\".  Expecting type of " + TYPE.getTypeClass() + " but parameter value type is " + c.getClass().getName());
	}
	
	/**
	 * Trimming first lets " TRUE " parse as Boolean.TRUE; text other than the two literals throws.
	 */
	@Override
	protected Boolean parse(Substring value) throws ParserRuntimeException {
		value=value.trim();
		if(value.equalsIgnoreCase(FALSE_VALUE)) {
			return Boolean.FALSE;
		} else if(value.equalsIgnoreCase(TRUE_VALUE)) {
			return Boolean.TRUE;
		} else {
			throw new ParserRuntimeException("Raldemex boolean field value cannot be assigned from an object of type \""
				+ value.getClass().toString()+"\"");
		}
	}

	public Boolean parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
}
