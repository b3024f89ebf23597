package com.raldemex.event.parser;

import com.raldemex.util.Substring;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

/** The type of fields that represent arrays/sequences of events.
 * The pattern of sequences in a parseable Raldemex event representation
 * is "[element,element,...]" with zero (for empty arrays) or more elements.  When field type
 * is of this type, then the fields are expected to be of type "List".
 * 
 * @param <E> the element type
 */
public class SequenceFieldType<E> extends FieldType<List<E>>
{
    
    private FieldType<E> elementType;

    @Override
    protected boolean dfsVisit(IdentityHashMap<Object, Object> nodes)
    {
        return elementType.dfsVisit(nodes);
    }
    
    @Override
    protected void setCanContainCyclesRec(IdentityHashMap<Object, Object> nodes)
    {
        completedDefinition = true;
        // The identity map marks types already visited, so the recursion ends on recursive
        // definitions such as an event holding a sequence of itself.
        if (nodes.containsKey(this)) return;
        nodes.put(this, true);
        // This type's own flag is computed from a fresh map, independent of the nodes visited so
        // far in this walk.
        setCanContainCycles(dfsVisit(new IdentityHashMap<Object, Object>()));
        elementType.setCanContainCyclesRec(nodes);
    }

    /**
     * @param elementType the element type
     */
    public SequenceFieldType(FieldType<E> elementType)
    {
        super("sequence", List.class, false);
        this.elementType=elementType;
    }
    
	public FieldType<E> getElementType()
	{
		return elementType;
	}    
    
    /**
     * Do not call this directly. Use format(Object) in the superclass instead.
     *
     * {@inheritDoc}
     */
    String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs)
	{
        if(value instanceof List<?>)
        {
            // With cyclicRefs, a list already written (matched by identity, not equality) is
            // printed as "@" plus the index recorded when it was first written.
            if (cyclicRefs) {
                IdentityHashMap<Object, Object> selfRefObjects = fh.getSelfRefObjects();
                if (selfRefObjects.containsKey(value)) {
                    return "@" + selfRefObjects.get(value);
                } else {
                    selfRefObjects.put(value, fh.rdIncSelfRefIndex());
                }
            }
            List<?> seq = (List<?>) value;

            // The capacity is only a starting estimate of 20 characters per element.
            StringBuilder buf = new StringBuilder(2 + seq.size() * 20);
            buf.append("[");
            Iterator<?> i = seq.iterator();
            while (i.hasNext())
            {
                // Elements share the same helper, so references are tracked across nesting levels.
                buf.append(elementType.internalFormat(i.next(), fh, cyclicRefs));
                if (i.hasNext())
                    buf.append(',');
            }
            buf.append(']');
            return buf.toString();
        } else {                
            // Null or any non-List value formats as an empty sequence.
            return "[]";
        }
    }
  
    
    public void assertAssignable(Object c, String fieldName)
    {
        if (c != null) {
            if (getTypeClass().isAssignableFrom(c.getClass())) {
                // ok
            } else {
                throw new ParserRuntimeException("Invalid value type for \""+fieldName+"\".  Expecting type of "+getTypeClass()+ " but parameter value type is " + c.getClass().getName());
            }
        }
    }
    
    protected List<E> parse(Substring value) throws ParserRuntimeException
    {
        return parse(value, new ArrayList<Object>());        
    }
    
    public List<E> parse(String value) throws ParserRuntimeException
    {
        return parse(new Substring(value));        
    }
    
	@SuppressWarnings("unchecked")
	List<E> parse(Substring value, List<Object> objects) throws ParserRuntimeException
	{
        definitionCompleted();
	    List<E> o = (List<E>) handleRepititions(value, objects);	    
	    if(o != null)
	        return o;
		int pos = 1;
		int len = value.length();
		if(value.charAt(0)=='[' && value.charAt(len-1)==']')
		{
            List<E> seq = new ArrayList<E>();
            // The list is added to objects before its elements are parsed, so it comes before them
            // in objects.
            objects.add(seq);
			for(;pos<len && Character.isWhitespace(value.charAt(pos));pos++);
			// The loop stops before the closing ']'. For "[1, 2]", pos is 4 after the first
			// element and 6 after the second. "[]" and "[ ]" give an empty list.
			while(pos<len-1)
			{
				Substring token = elementType.nextToken(value.substring(pos));
				seq.add(elementType.parse(token, objects));
				pos += token.length();
				for(;pos<len && Character.isWhitespace(value.charAt(pos));pos++);
                // The separator is skipped without checking that it is a comma.
                pos++; // skip comma
				for(;pos<len && Character.isWhitespace(value.charAt(pos));pos++);
			}
			return seq;
		}
		else
		{
			throw new ParserRuntimeException("SequenceType: no open/close bracket in "+value);
		}
	}
	protected Substring nextToken(Substring eventString)
	{
	    Substring positionalToken = handlePositionalToken(eventString);
	    if(positionalToken != null)
	    {
	        return positionalToken;
	    }
        // "deep nextToken"
		int pos=eventString.indexOf("[");
        char prevChar = 0;
        char thisChar = 0;
        boolean outstandingSlash = false;
        boolean openQuote = false;
		// Scans from the first '[' to its matching ']', ignoring brackets inside double-quoted
		// strings. The token keeps any text before the '['. Without a match the whole string is
		// returned.
		if (pos!=-1)
        {
			int count=0;
            int eventStringLength = eventString.length();
            pos++; // skip the opening bracket
			for(;pos<eventStringLength;pos++)
			{
                thisChar = eventString.charAt(pos);

                // ignore stuff if after a slash, does not matter if it's after even or odd slash, its results are the same
                // but only update outstandingSlash if it was previously outstanding, keep track of those 2 slashes at all times
                if (thisChar == '\\')
                {
                    // Two consecutive backslashes cancel each other, so only a quote directly
                    // after an unpaired backslash counts as escaped.
                    if (prevChar == '\\' && outstandingSlash) {
                        outstandingSlash = false;
                    } else {
                        outstandingSlash = true;
                    }
                }
                // open or close a quote unless it is after a non-dangling slash
                else if (thisChar == '"' && (!outstandingSlash || prevChar != '\\')) {
                    if (openQuote) {
                        openQuote = false;
                    }
                    else {
                        openQuote = true;
                    }
                }
                // do not care about brackets within quotation marks
                else if (openQuote) {
                    prevChar = thisChar;
					continue;
                }
                // a sequence nested in another one
                else if (thisChar==']')
                {
                    // At depth zero this ']' matches the opening bracket, so the token ends with
                    // it.
                    if(count==0)
                         return eventString.substring(0,pos+1);
                    else
                        count--;
                }
                else if (thisChar =='[')
                {
                    count++;
                }
                prevChar = thisChar;
			}
		}
		return eventString;
	}

	public String toString()
	{
	    return super.toString()+"("+elementType+")";
	}
}
