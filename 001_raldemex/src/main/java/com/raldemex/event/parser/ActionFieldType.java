package com.raldemex.event.parser;

/**
 * This class describes an IEvent field type for use by IEvent definitions.
 * 
 * 
 * Fields are values that appear in IEvent instances.  They are typed by 
 * a field type description.
 * 
 */
public class ActionFieldType extends FieldType {

	/**
	 * A singleton field type for ActionType.
	 */
	static final public FieldType TYPE = new ActionFieldType();

	/**
	 * Private, so TYPE is the only instance. Values are held as String.
	 */
	private ActionFieldType(){
		super("action", String.class, false);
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
     * @param value String to parse.
     * @return the parsed value. This is always a String without leading
     * or trailing whitespace.
     * @throws ParserRuntimeException if the field value is invalid.
     */
    @Override
	public String parse(String value) throws ParserRuntimeException{
	    // count tracks <> nesting so that separators inside angle brackets do not end the value,
	    // e.g. "a<b,c>, x" parses to "a<b,c>".
	    int count = 0;
	    int pos = 0;
        for (pos = 0; pos < value.length(); pos++) {
            char c = value.charAt(pos);
	    
            if(Character.isWhitespace(c))
	        	continue;
	    
            if(c == '>') 
            	count--;
            else if(c == '<'){ 
            	count++;
        	}
            else if ((c == ']' || c == ')' || c == ',' || c == '}')
                    && (count == 0)){
    	        return value.substring(0, pos).trim();
    	   }
        }
        if (pos != value.length())
        	throw new ParserRuntimeException("Action "+value+
   	            ": Could not be parsed");
        return value.trim();
	}
	
    
    /**
     * Same rule as parse, but whitespace is kept so callers can advance their position by the
     * token's length.
     */
    protected String nextToken(String eventString) {
        int count = 0;
        int pos = 0;

        for (pos = 0; pos < eventString.length(); pos++) {
            char c = eventString.charAt(pos);
            
            if(Character.isWhitespace(c)) continue;

            if(c == '>'){
                count--;
            }
            else if(c == '<'){
                count++;
            }
            else if ((c == ']' || c == ')' || c == ',' || c == '}')
                     && (count == 0)){
                return eventString.substring(0,pos);
            }
        }

        return eventString;
    }
}
