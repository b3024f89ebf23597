package com.raldemex.event.parser;

/**
 * This class describes an IEvent field type for use by IEvent definitions.
 * 
 * 
 * Fields are values that appear in IEvent instances.  They are typed by 
 * a field type description.
 * 
 */
public class BooleanFieldType extends FieldType {

	/**
	 * A singleton field type for BooleanType.
	 */
	static final public BooleanFieldType TYPE = new BooleanFieldType();

    /**
     * The textual representation of the boolean value "false".
     */
	final static private String FALSE_VALUE = "false";
    
    /**
     * The textual representation of the boolean value "true".
     */
	final static private String TRUE_VALUE = "true";

	/**
	 * Private, so TYPE is the only instance. With Boolean as the type class, Event.setField
	 * accepts only Boolean values for this field.
	 */
	private BooleanFieldType() {
		super("boolean", Boolean.class, false);
	}

    /**
     * Produce a formatted string representing the value.
     * @param value The event field value (native Java)
     * @return the formatted string.
     * @param fh the format helper for handling self references.
     * @param cyclicRefs whether cyclic references are to be handled.
     */
    @Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs){
		// Any value other than Boolean.TRUE, including null, formats as "false".
		return (Boolean.TRUE.equals(value)) ? TRUE_VALUE : FALSE_VALUE;
	}

	/**
	 * Parse the value of the field from a string into the
	 * native Java type and perform any checks as dictated by the field.
	 * 
	 * <p>
	 * If this type is not legal for the field value, a ParserRuntimeException
	 * is thrown with a text message describing the problem.
	 * </p>
	 * 
	 * @param value String to parse.
	 * @return the parsed value.  This is always Boolean.TRUE or Boolean.FALSE.
	 * @throws ParserRuntimeException if the field value is invalid.
	 */
    @Override
	public Boolean parse(String value) throws ParserRuntimeException {
        // Case is ignored and surrounding whitespace is allowed, so " TRUE " gives Boolean.TRUE.
        // Anything else, including "", throws.
        value = value.trim();
        
        if(FALSE_VALUE.equalsIgnoreCase(value)){
			return Boolean.FALSE;
		}
        if(TRUE_VALUE.equalsIgnoreCase(value)){
			return Boolean.TRUE;
		}
        
		throw new ParserRuntimeException("BooleanType: invalid boolean value: "
		                                    + value);
        
	}
}
