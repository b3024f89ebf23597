/*
 * Stores decimal field values as DecimalFieldValue. Formatting also accepts a BigDecimal or
 * String, passing it through DecimalFieldValue so the output text is normalized the same way.
 * assertAssignable permits exactly those three types plus null.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

import java.math.BigDecimal;

public class DecimalFieldType extends FieldType<DecimalFieldValue>
{
	/** Use this to assert a specific type of this class */
	public final static DecimalFieldType TYPE = new DecimalFieldType();
	
	private DecimalFieldType()
	{
		super("decimal", DecimalFieldValue.class, false);
	}

	/**
	 * A DecimalFieldValue with no BigDecimal form, such as NaN or infinity, is written from its
	 * double, e.g. "Infinity".
	 */
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof DecimalFieldValue) {
			BigDecimal bd=((DecimalFieldValue)value).getValue();
			if(bd==null) {
				Double d=((DecimalFieldValue)value).getFloatValue();
				return d.toString();
			} else {
				return bd.toString();
			}
		} else if(value instanceof BigDecimal) {
			return new DecimalFieldValue((BigDecimal)value).toString();
		} else if(value instanceof String) {
			// Parsing the String first normalizes it: "1.5d" loses its suffix and formats as
			// "1.5".
			return new DecimalFieldValue((String)value).toString();
		} else if(value != null) {
			throw new ParserRuntimeException("Raldemex decimal field value cannot be assigned from an object of type \""
				+ value.getClass().toString()+"\"");
		} else {
			// A null value formats as "0.0".
			return "0.0";		
		}
	}

	@Override
	public void assertAssignable(Object c, String fieldName)	{
		if (c != null && !(c instanceof DecimalFieldValue || c instanceof BigDecimal || c instanceof String)) {
			throw new ParserRuntimeException("Invalid value type for \""
					+ fieldName + "\".  Expecting type of " + TYPE.getTypeClass() + " or java.math.BigDecimal, or java.lang.String, but parameter value type is " + c.getClass().getName());
		}
	}

	/**
	 * DecimalFieldValue trims the text and raises NumberFormatException if every parse attempt
	 * fails; that exception is wrapped here with the offending value.
	 */
	@Override
	protected DecimalFieldValue parse(Substring value) throws ParserRuntimeException {
		try {
			return new DecimalFieldValue(value.toString());
		} catch (NumberFormatException nfe){
			throw new ParserRuntimeException("DecimalType: invalid decimal value: "+value, nfe);
		}
	}
	public DecimalFieldValue parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}

}
