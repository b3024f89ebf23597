/*
 * Handles location fields, held as LocationType: the text form is four comma-separated numbers in
 * parentheses, parsed into doubles, and any other value formats as four zeros.
 */
package com.raldemex.event.parser;

/**
 * <p>Field type representing an EPL location field
 */
public class LocationFieldType extends FieldType
{
	private LocationFieldType()
	{
		super("location", LocationType.class, false);
	}

	/**
	 * This is the singleton instance of the type
	 */
	public static final LocationFieldType TYPE = new LocationFieldType();

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if(value instanceof LocationType) {
			return ((LocationType)value).toString();
		} else {
			return "(0.0,0.0,0.0,0.0)";
		}
	}
	
	@Override
	public LocationType parse(String value) throws ParserRuntimeException {
		try {
			String parseval = value.trim();
			if(!parseval.startsWith("(") || !parseval.endsWith(")")) {
				throw new ParserRuntimeException("LocationFieldType: invalid location format - missing parenthesis in '" + value + "'");
			}
								
			// Splitting the inner text on commas must give exactly four parts; "(1, 2.5, 0, 3)"
			// yields four values, each trimmed before Double.parseDouble.
			String[] values = parseval.substring(1, parseval.length() - 1).split(",");
			if(values.length != 4) {
				throw new ParserRuntimeException("LocationFieldType: invalid location format - incorrect number of items in '" + value + "'");
			}
					
			return new LocationType(
				Double.parseDouble(values[0].trim()),
				Double.parseDouble(values[1].trim()),
				Double.parseDouble(values[2].trim()),
				Double.parseDouble(values[3].trim()));
		} catch(NumberFormatException fe) {
			// A part that is not a number, such as "(1,a,2,3)", lands here with the original
			// message appended.
			throw new ParserRuntimeException("LocationFieldType: invalid location value: '" + value + "' original exception message:\n " + fe.getMessage());
		}
	}
	
	@Override
	protected String nextToken(String eventString) {

		// A back-reference such as "@3" is a complete token and needs no parentheses.
		String positionalToken = handlePositionalToken(eventString);
		if (positionalToken != null) return positionalToken;
		
		int pos = eventString.indexOf('(');
		if (pos==-1) {
			throw new ParserRuntimeException("LocationFieldType: missing parenthesis");
		}
		
		// The token runs from the first '(' to the first ')', so "(1,2,3,4),x" gives "(1,2,3,4)";
		// with no ')' after the '(' the whole string is returned.
		int lastpos = eventString.indexOf(')');
		if (lastpos > pos)
			return eventString.substring(pos, lastpos+1);
		return eventString;
	}
}
