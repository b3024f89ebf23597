package com.raldemex.event.parser;

import com.raldemex.util.MonitorScriptUtils;
import com.raldemex.util.Substring;

import java.text.ParseException;

/** The type of fields that represent strings.
 * The pattern for of representations of strings in a parseable event
 * is <code>"..."</code> or <code>"..\"..."</code>, i.e. an open
 * double quote followed by any number of characters or escaped 
 * double quotes, followed by a close double quote.
 */
public class StringFieldType extends FieldType<String>
{
	public static final StringFieldType TYPE = new StringFieldType(); 
	
	private StringFieldType()
	{
		super("string", String.class, false);
	}
	
    /**
     * Do not call this directly. Use format(Object) in the superclass instead.
     *
     * {@inheritDoc}
     */
    String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
        if(value instanceof String)
        {
            return '"'+MonitorScriptUtils.getEscapedString(value.toString())+'"';
        }
        else if (value != null) {
            throw new ParserRuntimeException("Raldemex string field value cannot be "+
                "assigned from an object of type \""+value.getClass().toString()+"\"");
        }
        // Null formats as an empty quoted string. Other non-String types are rejected above.
        return "\"\"";
	}

    public void assertAssignable(Object c, String fieldName) {
        if(c != null) {
            if (getTypeClass().isAssignableFrom(c.getClass())) {
                // ok
            } else {
                throw new ParserRuntimeException("Invalid value type for \""+fieldName+"\".  Expecting type of "+TYPE.getTypeClass()+ " but parameter value type is " + c.getClass().getName());
            }
        }
    }

    /**
     * Expects one quoted string with nothing before or after it, so surrounding whitespace is
     * rejected.
     */
    protected String parse(Substring value) throws ParserRuntimeException
	{
		int len = value.length();
		// Requiring at least two characters keeps a lone '"' from counting as both the opening and
		// the closing quote.
		if(len >= 2
		&& value.charAt(0)=='"' 
		&& value.charAt(len-1)=='"' )
		{
            try
            {
                // Only the text between the quotes is unescaped. An invalid escape becomes a
                // ParserRuntimeException.
                return MonitorScriptUtils.getUnescapedString(value.substring(1, len-1));
            }
            catch (ParseException Pe)
            {
                throw new ParserRuntimeException("StringType: " + Pe.getMessage());
            }

		}
		else
		{
			throw new ParserRuntimeException("StringType: no quotes around string \""+value+"\"");
		}
	}

    public String parse(String value) throws ParserRuntimeException
    {
        return parse(new Substring(value));
    }
    protected Substring nextToken(Substring eventString)
    {
        return MonitorScriptUtils.getNextStringTokenFrom(eventString);
    }
}
