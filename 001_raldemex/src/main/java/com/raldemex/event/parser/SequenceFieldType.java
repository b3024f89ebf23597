package com.raldemex.event.parser;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This field type encapsulates the EPL sequence complex types. The complex
 * aspect is that an element type must be specified.
 * 
 */
public class SequenceFieldType extends FieldType {
	/**
	 * Specify fixed type name and type class and the type of the elements when
	 * creating the type.
	 * 
	 * @param elementType
	 *            The type of the elements of the sequence.
	 */
	public SequenceFieldType(FieldType elementType) {
		// Starts as unable to hold cycles; setCanContainCyclesRec sets the real value from the
		// element type.
		super("sequence", List.class, false);
		this.elementType = elementType;
	}

	private FieldType elementType;

	@Override
	protected boolean dfsVisit(IdentityHashMap<Object, Object> nodes) {
		// A sequence is not a node on the path itself; only its element type can close a cycle.
		return elementType.dfsVisit(nodes);
	}

	@Override
	protected void setCanContainCyclesRec(IdentityHashMap<Object, Object> nodes) {
		if (nodes.containsKey(this))
			return;
		nodes.put(this, true);

		// A fresh map is used for the same reason as in EventType: dfsVisit needs the path, not
		// the set of types already updated.
		setCanContainCycles(this
				.dfsVisit(new IdentityHashMap<Object, Object>()));
		elementType.setCanContainCyclesRec(nodes);
	}

	/**
	 * Get the type of the elements of this sequence.
	 * 
	 * @return FieldType element type.
	 */
	public FieldType getElementType() {
		return elementType;
	}

	/**
	 * Allows the element type to be changed.
	 * 
	 * @param elementType
	 */
	public void setElementType(FieldType elementType) {
		this.elementType = elementType;
	}

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh,
			boolean cyclicRefs) {

		// Identity tracking applies only to real lists; any other value prints as "[]".
		if (value instanceof List<?>) {
			if (cyclicRefs) {
				IdentityHashMap<Object, Object> selfRefObjects = fh.getSelfRefObjects();
				if (selfRefObjects.containsKey(value)) {
					return "@" + selfRefObjects.get(value);
				}
				selfRefObjects.put(value, fh.rdIncSelfRefIndex());
			}
			List<?> seq = (List<?>) value;
			// This capacity is only an estimate of 20 characters per element.
			StringBuilder buf = new StringBuilder(2 + seq.size() * 20);
			buf.append("[");
			for (Iterator<?> i = seq.iterator(); i.hasNext();) {
				buf.append(elementType.internalFormat(i.next(), fh, cyclicRefs));
				if (i.hasNext())
					buf.append(',');
			}
			buf.append(']');
			return buf.toString();
		} else {
			return "[]";
		}
	}

	@Override
	public List<?> parse(String value) throws ParserRuntimeException {
		return (List<?>)parse(value, new ArrayList<Object>());
	}

	@Override 
	List<?> parse(String value, List<Object> objects) throws ParserRuntimeException {
		
		Object o = handleRepititions(value, objects);
		if (o!=null) return (List<?>) o;
		
		int len = value.length();
		// Check for open and close bracket
		if (value.charAt(0) != '[' || value.charAt(len - 1) != ']')
			throw new ParserRuntimeException(
					"SequenceType: no open/close bracket in " + value);
		
		int pos = 1;
		List<Object> seq = new ArrayList<Object>();
		// The list is registered before its elements are parsed, so a "@n" inside can refer back
		// to this list.
		objects.add(seq);
		
		// skip whitespace
		for (; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
		
		// The loop stops before the final "]", so "[]" and "[ ]" give an empty list.
		while (pos < len - 1) {
			
			// get the token for the next item in the list
			String token = elementType.nextToken(value.substring(pos));
			
			// do the parsing and add to list
			seq.add(elementType.parse(token, objects));
			
			pos += token.length();
			
			// skip whitespace, the comma and following whitespace
			for (; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
			// This steps over the comma between elements.
			pos++;
			for (; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);												
		}

		return seq;
	}
	
	@Override
	protected String nextToken(String eventString) {

		String positionalToken = handlePositionalToken(eventString);
		if (positionalToken != null) return positionalToken;

		// Returns the text up to the "]" that matches the first "[", ignoring brackets inside
		// quoted strings. For example, ["a]b","c"],x gives ["a]b","c"]. A backslash pair cancels,
		// so \" stays inside the quote but \\" closes it.
		int pos = eventString.indexOf("[");
		char ch;
		char prevChar = 0;
		boolean outstandingSlash = false;
		boolean openQuote = false;
		char[] chars;
		int count;
		int eventString_length;
		if (pos!=-1)
		{
			count = 0;
			chars = eventString.toCharArray();
			eventString_length = eventString.length();
			for (pos++; pos < eventString_length; pos++)
			{
				ch = chars[pos];
				if(ch == '\\') { // Are we dealing with an \ char?
					// Are we dealing with a \\ sequence?
					if(prevChar == '\\' && outstandingSlash) { // Special case, reset slash.
						outstandingSlash = false;
					} else {
						// outstanding \, \\ like \" or \} should still be accepted and parsed correctly.
						outstandingSlash = true;
					}
				} else if(ch == '"' && !(outstandingSlash && prevChar == '\\')) { // Are we dealing with a "" character?
					if(openQuote) {
						openQuote = false;
					} else {
						openQuote = true;
					}
				} else if(!openQuote) { // If we are not between two unescape "" characters
					if(ch == ']') { // Are we dealing with a ] terminating char?
						if(count == 0) {
							// We have reached the matching ']'
							return eventString.substring(0, pos + 1);
						} else {
							--count;
						}
					} else if(ch == '[') {
						count++;
					}
				}
				prevChar = ch; // Update prevChar
			}
		} 
		return eventString;
	}


	@Override
	public String toString() {
		return super.toString() + "(" + elementType + ")";
	}
}
