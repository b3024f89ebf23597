/*
 * Parses and formats location fields, whose values are LocationType objects written as four
 * comma-separated numbers inside parentheses. nextToken cuts one field's text out of a larger
 * event string, and parse turns that text into a LocationType. Formatting goes the other way
 * through LocationType.toString.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

/** The type of location fields.
 * The pattern must be four comma-separated numbers in parentheses.<br/>
 * For example:
 * <br/>
 * """
 * location myLoc := (5,4,3,2);
 * """
 */
public class LocationFieldType extends FieldType<LocationType>
{

    public static final LocationFieldType TYPE = new LocationFieldType();

    private LocationFieldType()
    {
        super("location", LocationType.class, false);
    }

    /**
     * Do not call this directly. Use format(Object) in the superclass instead.
     *
     * {@inheritDoc}
     */
    String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
        // Any value that is not a LocationType, null included, formats as the all-zero location
        // rather than failing.
        if(value instanceof LocationType)
            return ((LocationType)value).toString();
		return "(0.0,0.0,0.0,0.0)";
	}


    public void assertAssignable(Object c, String fieldName)
    {
        // null is accepted; anything else must be a LocationType instance.
        if(c != null) {
            if (getTypeClass().isAssignableFrom(c.getClass())) {
                // ok
            } else {
                throw new ParserRuntimeException("Invalid value type for \""+fieldName+"\".  Expecting type of "+TYPE.getTypeClass()+ " but parameter value type is " + c.getClass().getName());
            }
        }
    }

    protected LocationType parse(Substring value) throws ParserRuntimeException
    {
        try{
            // Surrounding whitespace is removed before the parenthesis check, so " (1,2,3,4) "
            // still parses.
            Substring parseval = value.trim();
            if(!parseval.startsWith("(") || !parseval.endsWith(")"))
                throw new ParserRuntimeException("LocationFieldType: invalid location format - missing parenthesis in '" + value + "'");

            // String.split drops trailing empty strings, so "(1,2,3,)" yields three items and
            // fails the count check. "(1,,3,4)" keeps four items and fails in parseDouble instead.
            String[] values = parseval.substring(1, parseval.length()-1).toString().split(",");
            if(values.length != 4)
                throw new ParserRuntimeException("LocationFieldType: invalid location format - incorrect number of items in '" + value + "'");
            return new LocationType(Double.parseDouble(values[0].trim()),
                                    Double.parseDouble(values[1].trim()),
                                    Double.parseDouble(values[2].trim()),
                                    Double.parseDouble(values[3].trim()));
        }catch(NumberFormatException fe)
         {
             // Number errors are rethrown as ParserRuntimeException, keeping the offending text
             // and the original message.
             throw new ParserRuntimeException("LocationFieldType: invalid location value: '" + value + "' original exception message:\n " + fe.getMessage());
         }
     }

    public LocationType parse(String value) throws ParserRuntimeException
    {
        return parse(new Substring(value));
    }
    protected Substring nextToken(Substring eventString)
    {
        // A token found by the superclass's positional handling takes precedence over the
        // parenthesis search.
        Substring positionalToken = handlePositionalToken(eventString);
        if(positionalToken != null)
        {
            return positionalToken;
        }

        int pos = eventString.indexOf('(');
        if(pos == -1)
            throw new ParserRuntimeException("LocationFieldType: missing parenthesis");

        // The token runs from the first '(' to the first ')', so text before the '(' is left out;
        // when no ')' follows the '(', the whole input is returned.
        int lastpos = eventString.indexOf(')');
        if(lastpos>pos)
           return eventString.substring(pos,lastpos+1);

        return eventString;
     }
}
