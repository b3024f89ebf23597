package com.raldemex.event.parser;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * Base class of the field types that are used in Raldemex event definitions.
 */
public abstract class FieldType {
	/**
	 * These characters end a primitive token, as whitespace does.
	 */
	private final static char[] primativeTerminators = ",:})\\]".toCharArray();
	private final String typeName;
	private final Class<?> clazz;

	protected boolean canContainCycles;
	
	protected FieldType(String typeName, Class<?> clazz, boolean cycles) {
		this.typeName = typeName;
		this.clazz = clazz;
		this.canContainCycles=cycles;
	}
	
	/**
	 * The name of this field type.
	 */
	public String getName()	{
		return typeName;
	}
	
	/**
	 * The <code>Class</code> that this field can handle.
	 */
	public Class<?> getTypeClass() {
		return clazz;
	}
	
	/**
	 * Formats the object into a string as appropriate to this field type.
	 * If this field type is for events, then this will be a MonitorScript
	 * format string.
	 * @param value the object to be formatted.
	 * @return A String representation of <code>value</code>.
	 */
	public String format(Object value) {
		// The helper exists only when cycles are possible, so internalFormat must not use fh
		// unless cyclicRefs is true.
		return internalFormat(value, canContainCycles?new FieldTypeFormatHelper():null, canContainCycles);
	}
	
	abstract String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs);
	
	protected void setCanContainCycles(boolean v) {
		canContainCycles = v;
	}

	/**
	 * Types that hold no other types have nothing to propagate.
	 */
	protected void setCanContainCyclesRec(IdentityHashMap<Object, Object> nodes) { }
	
	protected boolean dfsVisit(IdentityHashMap<Object, Object> nodes) {
		return false;
	}
	
	Object parse(String value, List<Object> alreadyVisitedObjects) throws ParserRuntimeException {
		return this.parse(value);
	}
	
	/**
	 * Parses the string provided and returns a corresponding object if
	 * valid. This may be monitorscript format strings for events.
	 * 
	 * @param value
	 * @return An object corresponding to the value provided.
	 * @throws ParserRuntimeException
	 */
	public abstract Object parse(String value) throws ParserRuntimeException;

	protected Object handleRepititions(String value, List<Object> objects) {
		String positional = handlePositionalToken(value);
		if (positional == null) return null;
		int idx;
		try {
			idx = Integer.valueOf(positional.substring(1));
		} catch (NumberFormatException e) {
			throw new ParserRuntimeException("Unexpected position "+positional);
		}
		if (idx >=0 && idx < objects.size()) return objects.get(idx);
		throw new ParserRuntimeException("Unexpected position "+positional);
	}
	
	protected String handlePositionalToken(String eventString) {
		int pos = 0;
		while (pos < eventString.length()) {
			char first = eventString.charAt(pos);
			if(Character.isWhitespace(first)) {
				pos++;				
			} else if (first=='@') {
				int startPos = pos;
				pos++;
				while (pos < eventString.length()) {
					char c = eventString.charAt(pos);
					if (!Character.isDigit(c)) {
						break;
					}
					pos++;
				}
				return eventString.substring(startPos, pos);
			} else {
				return null;
			}
		}
		return null;
	}
	
	protected String nextToken(String eventString) {
		// this default implementation will work for primitives, but not for
		// anything requiring bracket matching!
		return splitNoRegex(eventString);
	}

	/**
	 * Returns the text before the first whitespace or terminator, e.g. "42,7)" gives "42". Text
	 * starting with a terminator gives an empty token.
	 */
	private final static String splitNoRegex(String eventString){
		if( null == eventString ) return null;

		//find the first whitespace or terminator character to represent the "next" primitive term
		char[] chars = eventString.toCharArray();
		int pos = -1;
		for(int i=0; i<chars.length && -1 == pos; i++){
			for(int j=0; j<primativeTerminators.length; j++){
				if(chars[i]==primativeTerminators[j]){
					pos = i;
					break;
				}
			}
			if(Character.isWhitespace(chars[i])){
				pos = i;
				break;
			}
		}

		//if no whitespace or terminator, must be just a single primitive or the end, so return eventString
		if( -1 == pos ) return eventString;

		return eventString.substring(0, pos);
	}

	/**
	 * Name of this field type.
	 * @return String description
	 */
	public String toString() {
		return typeName;
	}
}
