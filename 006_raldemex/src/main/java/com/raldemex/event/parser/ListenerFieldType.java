/*
 * Parses and formats "listener" fields, held as plain strings. parse(Substring) and nextToken scan
 * the same way. Starting just after the first "listener" in the input, they skip whitespace and
 * count parenthesis depth. They cut the input at the ')' that closes depth one, at the first
 * non-digit after a digit, or at any other character seen at depth zero. parse returns the cut as
 * a String and throws when no cut is found and the scan stopped short of the end; nextToken
 * returns a Substring and falls back to the whole input.
 */
package com.raldemex.event.parser;

import com.raldemex.util.Substring;

/**
 *
 * field type for fields of type "listener".
 *
 */
public class ListenerFieldType extends FieldType<String>
{

    /**
        The type of listener(), staticListener(),
        staticListener(consumer)
        staticListener(\nconsumer)
    */
    public static final FieldType<String> TYPE = new ListenerFieldType();

    private ListenerFieldType()
    {
        super("listener", String.class, false);
    }

    /**
     * Do not call this directly. Use format(Object) in the superclass instead.
     *
     * {@inheritDoc}
     */
    String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
        // Strings are written back unchanged; any other value, null included, formats as null.
        if(value instanceof String) {
            return value.toString();
        }
		return null;
	}


    public void assertAssignable(Object c, String fieldName)
    {
        // A null value is accepted for any field; otherwise its runtime class must be String or a
        // subclass of it.
        if(c != null) {
            if (getTypeClass().isAssignableFrom(c.getClass())) {
                // ok
            } else {
                throw new ParserRuntimeException("Invalid value type for \""+fieldName+"\".  Expecting type of "+TYPE.getTypeClass()+ " but parameter value type is " + c.getClass().getName());
            }
        }
    }

    protected String parse(Substring value) throws ParserRuntimeException
    {
        // count tracks parenthesis depth and state becomes 1 once a digit has been seen; pos stays
        // 0 when "listener" is absent, so the check after the loop throws for any non-empty input.
        int pos=0, count=0,state=0;


        String listener = "listener";
        if(value.indexOf(listener)!=-1) {
            pos=value.indexOf(listener) + listener.length();
            for (; pos < value.length(); pos++) {
                char c = value.charAt(pos);
                if(Character.isWhitespace(c))
                    continue;
                else if (c==')') {
                    if(count==1) {
                        // Example: for "listener()", '(' at index 8 raises count to 1 and ')' at
                        // index 9 matches it, so "listener()" is returned whole, closing
                        // parenthesis included.
                        return value.substring(0, pos + 1).toString();
                    }
                    count--;
                }
                else if(c=='(') {
                    count++;
                }
                else if (Character.isDigit(c)) {
                    state=1;
                }
                else if(Character.isDigit(c) == false && state==1){
                    // Example: "listener 12 x" skips the space, sees the digits 1 and 2, skips the
                    // next space, then stops at 'x' and returns "listener 12 ".
                    return value.substring(0,pos).toString();
                }
                else if(count == 0){
                    return value.substring(0,pos).toString();
                }
            }
        }
        // A scan that ran to the end leaves pos equal to the length, so the whole value is
        // returned; an empty value also passes here.
        if(pos!=value.length())
            throw new ParserRuntimeException("Listener "+value+": Could not be parsed");
        return value.toString();
     }

    public String parse(String value) throws ParserRuntimeException
    {
        return parse(new Substring(value));
    }
    protected Substring nextToken(Substring eventString)
    {
        int count=0, state=0;

        String listener = "listener";
        // Unlike parse, input without "listener" is returned whole instead of raising an error.
        if(eventString.indexOf(listener)==-1)
            return eventString;

        int pos=eventString.indexOf(listener) + listener.length();
        for (; pos < eventString.length(); pos++) {
            char c = eventString.charAt(pos);
            if(Character.isWhitespace(c))
                continue;
            else if (c==')') {
                if(count==1) {
                    return eventString.substring(0, pos + 1);
                }
                count--;
            }
            else if(c=='(') {
                count++;
            }
            else if (Character.isDigit(c)) {
                state=1;
            }
            else if(Character.isDigit(c) == false && state==1){
                return eventString.substring(0,pos);
            }
            else if(count == 0){
                return eventString.substring(0,pos);
            }
        }
        return eventString;
     }
}
