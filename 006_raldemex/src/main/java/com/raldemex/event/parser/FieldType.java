package com.raldemex.event.parser;

import com.raldemex.util.Substring;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * A <code>FieldType</code> provides the definition and entity type information
 * for the parsing of fields of data to and from strings.
 * Where the nested structure of data requires a hierarchical structure of
 * {@link FieldType} objects underlying a given {@link EventType} object.
 */
public abstract class FieldType<T> {
	/**
	 * Primitive characters that if they terminate the field represent the end
	 * of that field.
	 */
	private static final char[] primativeTerminators = ",:})\\]".toCharArray();

	/**
	 * The specific type name of this FieldType (as returned by toString() and getName().
	 */
	private final String typeName;
	/**
	 * The super-type bound lets a type such as Map<K,V> use the raw Map.class.
	 */
	private final Class<? super T> clazz;

	/**
	 * True if this type could potentially contain self/mutual references (that is if it can be reached from itself).
	 * This information is determined when calling definitionCompleted() at the time it is needed, or when calling setCanContainCycles. 
	 */
	protected boolean canContainCycles;
	/** Set to true when the dependencies for cycles detection have been completed, so that a mutual-reference-detection algorithm 
	 * cannot be run more than once upon the type and its dependencies */
	protected boolean completedDefinition=false;
	
	
	/** For internal use - constructs the object with the given value */
	protected FieldType(String typeName, Class<? super T> clazz, boolean cycles) {
		this.typeName = typeName;
		this.clazz = clazz;
		// Only the initial value; definitionCompleted() recomputes it for container types.
		this.canContainCycles = cycles;
	}

	/**
	 * Return a new Field instance with the supplied name and this type object.
	 * 
	 * @param name the name of the new field.
	 * 
	 * @return The new Field object.
	 */
	public Field<T> newField(String name){ return new Field<T>(name, this); }
	
	/**
	 * Returns the name of this FieldType object.
	 * 
	 * @return String name of this entity type
	 */
	public String getName() { return typeName; }

	/**
	 * Returns the Java class of this FieldType
	 * 
	 * @return Java Class object
	 */
	public Class<? super T> getTypeClass() {return clazz;}

	/**
	 * Format the value according to this FieldType into a string that could be parsed as the same value for this FieldType by an EventParser.
	 * 
	 * @param value The value to format
	 * @return	Returns the formatted string representation of the value as this FieldType.
	 * @throws ParserRuntimeException Throws this if the value could not be formatted as this FieldType.
	 */
	public String format(Object value) {
		definitionCompleted(); // in case this is top-level type
		// definitionCompleted() must run first so canContainCycles is settled; fh is null whenever
		// cyclicRefs is false, so internalFormat implementations must only touch fh under
		// cyclicRefs.
		return internalFormat(value, canContainCycles?new FieldTypeFormatHelper():null, canContainCycles);
	}
	/**
	 * For internal use with the format method.
	 * 
	 * @param value The value to format
	 * @param fh FieldTypeFormatHelper bean object for this formatting
	 * @param cyclicRefs true if self/mutual references should be tracked while formatting
	 * @return	Returns the formatted string representation of the value as this FieldType.
	 * @throws ParserRuntimeException Throws this if the value could not be formatted as this FieldType.
	 */
	abstract String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs);

	/**
	 * Sets the cyclical flag - could be called if the programmer has specifically constructed a cyclical structured and needs to tell the 
	 * parser that field will have cycles in it.
	 */
	protected void setCanContainCycles(boolean v) {
		// setCanContainCyclesRec overwrites this flag with the computed result whenever
		// definitionCompleted() runs on an incomplete type.
		canContainCycles = v;
	}
	
	/**
	 * Method that is called on the top-level type and recursively called on its dependencies to complete their 
	 * initial state, including determining whether references to their sub-object might contain other references . 
	 */
	protected void setCanContainCyclesRec(IdentityHashMap<Object,Object> nodes) { // default is a leaf
	}

	/** 
	 * Visit all the children of this node and return true if a cycle is found, or false if no cycles
	 */	
	protected boolean dfsVisit(IdentityHashMap<Object,Object> nodes) { return false; } // default is a leaf

	/**
	 * For internal use - parse token, but also supply the list of objects used in parsing an Event so far for 
	 * the reference mechanism (required when Sequences, Dictionaries and Events are used).
	 */
	T parse(String value, List<Object> alreadyVisitedObjects) throws ParserRuntimeException {
		return parse(new Substring(value), alreadyVisitedObjects);
	}
	/**
	 * For internal use - parse token, but also supply the list of objects used in parsing an Event so far for 
	 * the reference mechanism (required when Sequences, Dictionaries and Events are used).
	 */
	T parse(Substring value, List<Object> alreadyVisitedObjects) throws ParserRuntimeException {
		// Leaf types ignore the object list; only containers register themselves for "@n"
		// references.
		return parse(value);
	}

	/**
	 * Parse the string as this FieldType, using the supplied string value.
	 * 
	 * @param value The string to parse as this FieldType.
	 * @return	Returns the parsed T object.
	 * @throws ParserRuntimeException Throws this if the value could not be parsed as this FieldType.
	 */
	protected abstract T parse(Substring value) throws ParserRuntimeException;

	/**
	 * Parse the string as this FieldType, using the supplied string value.
	 *
	 * @param value The string to parse as this FieldType.
	 * @return	Returns the parsed T object.
	 * @throws ParserRuntimeException Throws this if the value could not be parsed as this FieldType.
	 */
	public T parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
	
	/** For internal use - to be called at the start of a parse method to get the item from the list if
	 * it is being handled by reference.
	 */
	@SuppressWarnings("unchecked")
	protected T handleRepititions(Substring value, List<Object> objects) {
		// Null means the value does not start with a positional token and the caller should parse
		// it normally.
		Substring positional = handlePositionalToken(value);
		if (positional==null) return null;
		
		// The digits after '@' index the objects added so far, in the order containers were
		// created; "@0" is the outermost one.
		int idx;
		try {
			idx = Integer.valueOf(positional.substring(1).toString());
		} catch (NumberFormatException e) {
			throw new ParserRuntimeException("Unexpected position "+positional);
		}
		
		// An index at or beyond the number of objects collected so far cannot be resolved.
		if (idx>=0 && idx < objects.size()) return (T)objects.get(idx);
		throw new ParserRuntimeException("Unexpected position "+positional);
	}
	/** For internal use - returns the positional item token @xxxx from the front of the string, or
	 * null if there is none. */
	protected Substring handlePositionalToken(Substring eventString) {
		int pos = 0;
		// Leading whitespace is skipped and any first character other than '@' means no token;
		// e.g. "  @12,x" gives "@12" and "12" gives null.
		while (pos<eventString.length()) {
			char first = eventString.charAt(pos);
			if (Character.isWhitespace(first)) { pos++; continue; }
			if (first=='@') break;
			return null;
		}
		// Empty or all-whitespace input has no token.
		if (pos >= eventString.length()) return null;
		int startPos = pos;
		
		pos++;
		// find the end of the identifier - either end of string or non-digit character
		while(pos < eventString.length()){
			char c = eventString.charAt(pos);
			if (!Character.isDigit(c)) return eventString.substring(startPos, pos);
			pos++; 
		} 
		return eventString.substring(startPos);
	}
	/**
	 * For internal use - to be called immediately prior to commencing any parse or format - validate 
	 * that the definitions of the field types being used are complete and check for self or
	 * mutual references.
	 * @throws ParserRuntimeException if there is an invalid type definition
	 */
	protected void definitionCompleted() {
		if (!completedDefinition) {
			// Detection runs once per type until EventType.addField clears the flag.
			completedDefinition = true;
			// The walk sets completedDefinition and canContainCycles on every type reachable from
			// here.
			setCanContainCyclesRec(new IdentityHashMap<Object,Object>());
		}
	}
	
	/**
	 * Consumes tokens from the front of a string until there sufficient string to be parsed according to how the type
	 * is currently defined. 
	 * This method should not need to be overridden except in
	 * the case that the termination characters of a string field is self-determined by
	 * the string e.g. within the string is an expected number of comma-separated fields, 
	 * or there is a preceding length argument that given the existence of would exactly 
	 * specify the end of the string's value. 
     *
	 * @param eventString the string of characters acting as a buffer from which
	 *                    the next token is extracted.
	 * @returns the next token taken from the front of the string.
	 * @throws ParserRuntimeException if the next token could not be determined.
	 */
	protected Substring nextToken(Substring eventString) {
		// Default for primitive types: the token ends at the first terminator character or
		// whitespace, so types whose values contain those need an override, like the bracket
		// matching of events and dictionaries.
		return splitNoRegex(eventString);
	}
	
	/**
	 * See {@link FieldType#nextToken(Substring)}.
	 */
	protected String nextToken(String eventString) {
		return nextToken(new Substring(eventString)).toString();
	}

	/**
	 * Finds the first position in eventString at which a primative terminating
	 * character or whitespace occurs.
	 * 
	 * @return The part of eventString before that position, or the whole of eventString if none is found.
	 */
	private static final Substring splitNoRegex(Substring eventString) {
		// A null input gives null.
		if (null == eventString) return null;
		int pos = -1;
		// Stops at the first terminator or whitespace; e.g. "42,foo" gives "42" and "1.5)" gives
		// "1.5". With neither, the whole input is the token.
		searchloop: for (int i = 0; i < eventString.length() && -1 == pos; i++) {
			char ch = eventString.charAt(i);
			for (int j=0; j<primativeTerminators.length; j++) {
				if (ch == primativeTerminators[j]) {
					pos = i;
					break searchloop;
				}
			}
			if (Character.isWhitespace(ch)) {
				pos = i;
				break;
			}
		}
		return -1 == pos ? eventString : eventString.substring(0, pos);
	}
	

	/**
	 * Assert whether Java object is assignable to this field type, naming a field in the resulting 
	 * ParserRuntimeException.  This method is intended for use when building events programatically to perform some correctness checking as close
	 * as possible to the actual action.
	 * The checking is the simplistic version, just a single-level check, in particular for standard numeric components, lists, dictionaries etc.
	 * For a lower-level variant, check the Java class type with getTypeClass(). 
	 * 
	 * @param c The object to test for assignability with this field type.
	 * @param fieldName A human-readable name for the field that c is being tested for, or if must be assignable to.
	 * 
	 * @throws ParserRuntimeException if the Java object is not assignable to the type this field type, with
	 * an exception message including the fieldname parameter. 
	 */
	public abstract void assertAssignable(Object c, String fieldName);

	/**
	 * Returns the name of this FieldType.
	 * 
	 * @return The type name for this field type.
	 */
	@Override
	public String toString() {
		return typeName;
	}
}
