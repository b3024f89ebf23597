package com.raldemex.event.parser;

import com.raldemex.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of an EPL event type.<p> 
 * 
 */
public class EventType extends FieldType
{
	/**
	 * Creates an EventType with a given name and an optional array of
	 * Field objects (names and FieldType) making up the event.
	 * A later Field with the same name replaces an earlier one.
	 * 
	 * @param name
	 * @param fields
	 */
	public EventType(String name, Field[] fields)
	{
		// Event types start with canContainCycles false; setCanContainCyclesRec sets the real
		// value from the field type graph.
		super(name, Event.class, false);
		this.name = name;
		if(fields != null) {
			for(int i = 0; i < fields.length; i++) {
				fieldMap.put(fields[i].getName(), fields[i]);
			}
		}
	}

	private final String name;
	
	@Override
	protected void setCanContainCyclesRec(IdentityHashMap<Object, Object> nodes) {
		// The nodes map holds every type already updated, so recursive type graphs are walked only
		// once and the walk ends.
		if (nodes.containsKey(this)) return;
		nodes.put(this, true);
		// A fresh map is used because dfsVisit needs the current path, not the set of types
		// already updated.
		setCanContainCycles(this.dfsVisit(new IdentityHashMap<Object, Object>()));
		Iterator<Map.Entry<String, Field>> iter = fieldMap.entrySet().iterator();
		while(iter.hasNext()) {
			FieldType type = iter.next().getValue().getType();
			if(type != null)
				type.setCanContainCyclesRec(nodes);
		}
	}

	@Override
	protected boolean dfsVisit(IdentityHashMap<Object, Object> nodes) {
		// In dfsVisit the map holds the types on the current path, so meeting one of them again
		// means a cycle.
		if (nodes.containsKey(this)) return true;
		nodes.put(this, true);
		Iterator<Map.Entry<String, Field>> iter = fieldMap.entrySet().iterator();
		while(iter.hasNext()) {
			FieldType type = iter.next().getValue().getType();
			if(type != null && type.dfsVisit(nodes)) return true;
		}
		// This type is taken off the path on the way back, so a type reached through two sibling
		// fields is not taken for a cycle.
		nodes.remove(this);
		return false;
	}

	/** Map containing all of the fields */
	private final LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();

	/** 
	 * Adds a field to an EventType object, replacing any field with the same name.
	 * @param field the Field type to be added
	 */
	public void addField(Field field)
	{
		fieldMap.put(field.getName(), field);
	}
	
	/** 
	 * Convenience method to add a field to an EventType object, creating the
	 * Field object from the name and type info supplied.
	 * @param name the name of the new Field
	 * @param fieldType the type of the new Field.
	 */
	public void addField(String name, FieldType fieldType)
	{
		fieldMap.put(name, new Field(name, fieldType));
	}	
	
	/**
	 * Returns a list of the names of the fields in the EventType
	 * 
	 * @return  an array containing the names of the fields in the EventType
	 */
	public String[] getFieldNames()
	{
		String[] fieldNames = new String[fieldMap.size()];
		fieldMap.keySet().toArray(fieldNames);
		return fieldNames;
	}
	
	/**
	 * Get the Field with the specified name
	 * @param fieldName the name of the field
	 * @return Field instance
	 */
	public Field getField(String fieldName)
	{
		return fieldMap.get(fieldName);
	}	
	
	/**
	 * Tells whether the given type of the field with
	 * the specified name exists in the event.
	 * @param fieldName the name of the field
	 * @param fieldType type of the field being tested
	 * @return true if the field exists, false otherwise
	 */
	public boolean fieldExists(String fieldName, FieldType fieldType)
	{
		Field theField = (Field)fieldMap.get(fieldName);
		if (theField != null)
		{
			// Only the classes are compared, so two sequence types match whatever their element
			// types are.
			return theField.getType().getClass().isInstance(fieldType);
		}
		return false;
	}	
	
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		if (cyclicRefs) {
			IdentityHashMap<Object, Object> selfRefObjects = fh.getSelfRefObjects();
			if (selfRefObjects.containsKey(value)) {
				return "@"+selfRefObjects.get(value);
			}
			selfRefObjects.put(value, fh.rdIncSelfRefIndex());
		}
		StringBuilder buf = new StringBuilder(name);
		buf.append("(");
		// A value that is not an Event prints as just the name with empty parentheses.
		if(value instanceof Event)	{
			Event event = (Event)value;
			Field theField = null;
			Map.Entry<String, Field> namedField = null;
			FieldType type = null;
			for(Iterator<Map.Entry<String, Field>> iter = fieldMap.entrySet().iterator();
				iter.hasNext();) {

				namedField = iter.next();
				theField = namedField.getValue();
				type = theField.getType();
				// Fields are written in fieldMap insertion order, and parse reads them back by
				// position in that same order.
				buf.append(type.internalFormat(event.getField(theField.getName()), fh, cyclicRefs));
				if(iter.hasNext()) buf.append(',');
			}					
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Construct an Event of this type from the String value provided.
	 * @param value the String representation of the Event.
	 * @return The created Event object.
	 * @throws ParserRuntimeException
	 */
	@Override
	public Event parse(String value) throws ParserRuntimeException {
		return (Event)parse(value, new ArrayList<Object>());
	}

	Event parse(String value, List<Object> objects) throws ParserRuntimeException {
		// A "@n" value refers back to the n-th object already built during this parse.
		Object o = handleRepititions(value, objects);
		if (o!=null) return (Event) o;

		String trimmedValue = value.trim();
		int trimmedValue_length = trimmedValue.length();

		// find the end of the type name
		int pos = trimmedValue.indexOf('(');
		if(pos == -1) {
			throw new ParserRuntimeException("Event Type "+ name +": Could not find first (");
		}
		
		String typeName = trimmedValue.substring(0, pos).trim();
		if(!typeName.equals(name))
			throw new ParserRuntimeException("Event Type "+ name +": Incorrect type name \""+typeName+"\"");

		Event event = new Event(this);
		// The event is registered before its fields are parsed, so a field referring back to it
		// with "@n" gets this instance.
		objects.add(event);
		
		for (pos++; pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos)); pos++); // skip whitespace		
		
		// Fields are read in declaration order; if the text runs out first, the remaining fields
		// are left unset.
		for(Iterator<Field> iter = fieldMap.values().iterator(); iter.hasNext() && pos < trimmedValue_length; ) {

			Field theField = iter.next();
			FieldType fieldType = theField.getType();
			String token = fieldType.nextToken(trimmedValue.substring(pos));
			event.setField(theField.getName(), fieldType.parse(token, objects));
			// The token is a prefix of the remaining text, so its length moves pos past it.
			pos+=token.length();
			for (; pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos)); pos++); // skip whitespace
			// skip comma and whitespace
			pos++;			
			for (; pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos)); pos++); // skip whitespace
			
		}

		// make sure there's no garbage after last entry
		if(pos < trimmedValue.length() && 
			!trimmedValue.substring(pos).trim().equals(")")) {
			throw new ParserRuntimeException("Failed parsing event string \"" + trimmedValue + "\"");
		}

		return event;
	}
	
	@Override
	protected String nextToken(String eventString) {

		String positionalToken = handlePositionalToken(eventString);
		if (positionalToken != null) return positionalToken;

		// Returns the text up to the parenthesis that matches the first "(", ignoring parentheses
		// inside quoted strings. For example, A(1,B(2)),3 gives A(1,B(2)). With no match the whole
		// input is returned.
		int pos = eventString.indexOf('(');
		if (pos!=-1)
		{
			int count = 0;
			boolean inString = false;
			boolean escaped = false;
			char ch;
			char[] chars = eventString.toCharArray();
			int eventString_length = eventString.length();
			for (pos++; pos < eventString_length; pos++)
			{
				ch = chars[pos];
				
				if(inString) {
					// End of string unless the quote is escaped
					if(escaped) {
						escaped = false;
					} else if(ch == '\\') {
						escaped = true;
					} else if(ch == '"') { // not escaped
						inString = false;
					}
					continue; 
				}
				
				if(ch == ')') {
					
					if(count == 0) {

						// We have reached the matching ')'
						return eventString.substring(0, pos + 1);
					} else {
						--count;
					}
				} else if(ch == '(') {
					
					count++;

				} else if(ch == '"') {
					inString = true;
				}
			}
		}

		return eventString;
	}

	/**
	 * EventType objects are considered equal if they have the same name
	 * and every field of this type exists in the other with the same type.
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// Field counts must match and this type's fields are checked against the other's.
		if(obj instanceof EventType && 
			((EventType)obj).getName().equals(name)) {
			
			EventType other = (EventType)obj;
			if(other.fieldMap.size() != fieldMap.size()) return false;
			Map.Entry<String, Field> entry = null;
			Iterator<Map.Entry<String, Field>> i = fieldMap.entrySet().iterator();
			while(i.hasNext()) {
				
				entry = i.next();
				if(!other.fieldExists(entry.getKey(), entry.getValue().getType()))
					return false;
			}
			return true;
			
		}
		return false;
	}


	@Override
	public int hashCode()
	{
		// Only the name is hashed, which keeps equal types, whose names must match, in the same
		// bucket.
		return (name==null)?0:name.hashCode();
	}


	@Override
	public String toString()
	{
		return name + Arrays.asList(fieldMap.keySet().toArray()).toString();
	}
}
