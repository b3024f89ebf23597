package com.raldemex.event.parser;

/**
 * This class describes an IEvent field type for use by IEvent definitions.
 * 
 * 
 * Fields are values that appear in IEvent instances.  They are typed by 
 * a field type description.
 * 
 */
public class ContextFieldType extends FieldType {

	/**
	 * A singleton field type for ContextType.
	 */
	static final public FieldType TYPE = new ContextFieldType();

	private ContextFieldType(){
		super("context", String.class, false);
	}

	/**
	 * Produce a formatted string representing the value.  
	 * @param value The event field value (native Java)
	 * @return the formatted string, or null if the value is not a String.
     * @param fh the format helper for handling self references.
     * @param cyclicRefs whether cyclic references are to be handled.
	 */
    @Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs){

		if (value instanceof String) {
			return value.toString();
		}

		// value is not an instance of String
		return null;
	}

    /**
     * Implementation of FieldType.parse for a context.
     * @param value String to parse.
     * @return the parsed value, up to and including the closing parenthesis
     * of the context.
     * @throws ParserRuntimeException if the field value is invalid.
     */
    @Override
	public String parse(String value) throws ParserRuntimeException{
	    // A ')' seen with count 1 closes the first '(', e.g. "context(1,\"a\",false), x" gives
	    // "context(1,\"a\",false)".
	    int count = 0;
	    int pos = 0;
        for (pos = 0; pos < value.length(); pos++) {
            char c = value.charAt(pos);
	    
            if(Character.isWhitespace(c))
	        	continue;
	    
            if (c == '"')
                pos += StringFieldType.TYPE.nextToken(value.substring(pos)).length() - 1;
        	else if (c == ')'){
    	        if (count == 1)
    	            return value.substring(0,pos+1);
    	        count--;
    	    }
            else if(c == '(')
                count++;
        }
        if (pos != value.length())
            throw new ParserRuntimeException("Context "+value+
    	            ": Could not be parsed");
        
        // Without a closing parenthesis, the whole input is returned.
        return value;
	}
    
    /**
     * Same rule as parse, but leading whitespace is kept so callers can advance their position by
     * the token's length.
     */
    @Override
    protected String nextToken(String eventString) {
        int count = 0;
        int pos = 0;

        for (pos = 0; pos < eventString.length(); pos++) {
            char c = eventString.charAt(pos);
            
            if(Character.isWhitespace(c)) continue;

            if (c == '"')
                pos += StringFieldType.TYPE.nextToken(eventString.substring(pos)).length() - 1;
            else if (c == ')'){
                if (count == 1)
                    return eventString.substring(0,pos+1);
                count--;
            }
            else if(c == '(')
                count++;
        }

        return eventString;
    }
}
