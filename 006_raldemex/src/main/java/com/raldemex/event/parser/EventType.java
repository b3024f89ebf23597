package com.raldemex.event.parser;

import com.raldemex.event.Event;
import com.raldemex.util.Substring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An EventType defines the structure, name and field types of a tree of parameters belonging
 * to a parameterisable message of a single type. Event objects
 * reference an EventType, along with the values for each field.
 * <p>
 * The Event and EventType classes provide formatting and parsing of EPL events, that is as a
 * single line with the form - "EventName("+formatted values of fields, comma separated, within round brackets +")". 
 */
public class EventType extends FieldType<Event> {
	
	private final String name;
	private final LinkedHashMap<String,Field<?>> fieldMap = new LinkedHashMap<String,Field<?>>(); 
	
	/** 
	 * Default constructor, initializing an event type with a name and an optional 
	 * list of fields.
	 * 
	 * @param name The name of the EventType
	 * @param fields Optional list of fields for the Event definition. 
	 *        The initial fields are passed as a variable argument list or as an array of Field.
	 */
	public EventType(String name,Field<?>... fields) {
		// The type name is the event name, so getName() returns it and EventParser keys on it.
		super(name, Event.class, false);
		this.name = name;
		// A null array is accepted and gives an event type with no fields.
		if(fields != null) {
			for (int i=0;i<fields.length;i++) {
				// Insertion order here fixes the positional order used by parse and format.
				if (fieldMap.put(fields[i].getName(),fields[i]) != null) {
					throw new ParserRuntimeException("Invalid event type definition for \"" + name 
							+ "\" - contains duplicate event field \"" + fields[i].getName() + "\"");
				}
			}
		}
	}
	
	@Override
	protected void setCanContainCyclesRec(IdentityHashMap<Object,Object> nodes) { 
		completedDefinition = true;
		if (nodes.containsKey(this)) return;
		nodes.put(this, true);
		// Computed with a fresh map so the flag reflects cycles reachable from this type; the
		// shared nodes map only stops the outer walk from visiting a type twice.
		setCanContainCycles(dfsVisit(new IdentityHashMap<Object,Object>()));
		
		Iterator<Map.Entry<String,Field<?>>> iter = fieldMap.entrySet().iterator();
		while(iter.hasNext()) {
			FieldType<?> type = iter.next().getValue().getType();
			if (type!=null) type.setCanContainCyclesRec(nodes);
		}
	}
	@Override
	protected boolean dfsVisit(IdentityHashMap<Object,Object> nodes) {
		// Reaching this type again while it is still on the current path means a cycle.
		if (nodes.containsKey(this)) return true;
		nodes.put(this, true);

		Iterator<Map.Entry<String,Field<?>>> iter = fieldMap.entrySet().iterator();
		while(iter.hasNext()) {
			FieldType<?> type = iter.next().getValue().getType();
			if (type!=null && type.dfsVisit(nodes)) return true;
		}
		// Removed on backtrack so nodes holds only the current path; a type reached twice through
		// separate branches is not a cycle.
		nodes.remove(this);
		return false;
	}
	/**
	 * Adds a new field definition to the EventType.
	 * It is an error to add a field that already exists in this EventType.
	 * 
	 * @param field The Field to add to the definition.
	 */
	public void addField(Field<?> field) {
		if (fieldMap.containsKey(field.getName())) {
			throw new ParserRuntimeException("Invalid event type definition for \"" + name 
					+ "\" - cannot add duplicate event field \"" + field.getName() + "\"");
		}
		// Forces cycle detection to run again on the next parse or format of this type.
		completedDefinition = false;
		fieldMap.put(field.getName(),field);
	}
	
	/**
	 * A convenience function for incrementally building event definitions - constructs and adds a field to the EventType
	 * with specified name and FieldType.
	 * 
	 * @param <T> The Field type.
	 * @param name The name of the field.
	 * @param fieldType The FieldType object for the field being added.
	 */
	public <T> void addField(String name,FieldType<T> fieldType) {
		addField(new Field<T>(name,fieldType));
	}
	
	/**
	 * Returns a list of string field names for the EventType definition.
	 * 
	 * @return Field name list as an array of string names.
	 */
	public String[] getFieldNames() {
		String[] fieldNames = new String[fieldMap.size()];
		fieldMap.keySet().toArray(fieldNames);
		return fieldNames;
	}
	
	/**
	 * Get the Field object associated with a field name, or null if no such Field is in this EventType.
	 * 
	 * @param fieldName the name of the field to get.
	 * 
	 * @return The Field object for the name field, or null if that field doesn't exist in this EventType.
	 */
	public Field<?> getField(String fieldName) {
		return fieldMap.get(fieldName);
	}
	
	/**
	 * Returns true if this EventType has a field with the given name and FieldType.
	 * 
	 * @param fieldName The name of the field to check for.
	 * @param fieldType The FieldType of that field.
	 * 
	 * @return True if that field exists with the same name and FieldType. 
	 */
	public boolean fieldExists(String fieldName, FieldType<?> fieldType) {
		Field<?> theField = fieldMap.get(fieldName);
		// Compares only the FieldType classes, so any two DictionaryFieldTypes match regardless of
		// key and value types.
		if (theField != null) return theField.getType().getClass().isInstance(fieldType);
		return false;
	}

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		
		if (cyclicRefs) {
			IdentityHashMap<Object,Object> selfRefObjects = fh.getSelfRefObjects();
			if (selfRefObjects.containsKey(value))
			{
					return "@"+selfRefObjects.get(value);
			}
			// Registered before the fields are formatted, mirroring parse(), which adds the event
			// to the object list before its fields.
			selfRefObjects.put(value, fh.rdIncSelfRefIndex());
		}
		
		
		StringBuilder buf = new StringBuilder(name);
		buf.append("(");
		// A null or non-Event value formats every field from null; e.g. a type P with an integer
		// and a float field gives "P(0,0.0)".
		Event event = value instanceof Event ? (Event)value : null;
		Field<?> theField = null;
		Map.Entry<String, Field<?>> namedField = null;
		Iterator<Map.Entry<String, Field<?>>> iter = fieldMap.entrySet().iterator();
		while(iter.hasNext()) {
			namedField = iter.next();
			theField = namedField.getValue();
			Object fieldValue = event != null ? event.getField(theField.getName()) : null;
			buf.append(theField.getType().internalFormat(fieldValue, fh, cyclicRefs));
			if(iter.hasNext()) buf.append(',');
		}
		buf.append(")");
		return buf.toString();
	}

	@Override
	public void assertAssignable(Object c, String fieldName) {
		if (c == null) return;
		if (!getTypeClass().isAssignableFrom(c.getClass())) {
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName +
					 "\".  Expecting type of " + getTypeClass() +
					 " but parameter value type is " + c.getClass().getName());
		}
	}

	/**
	 * Parse an event string according to the event definition, starting with a fresh list of
	 * already visited objects.
	 */
	protected Event parse(Substring value) throws ParserRuntimeException {
		return parse(value, new ArrayList<Object>());
	}

	/**
	 * This will parse an event string according the the event definition.
	 *
	 * @param value the event string to be parsed
	 * @return the event constructed from the event string.
	 * @throws ParserRuntimeException if there were errors parsing the string or 
	 * 		the event definition is invalid
	 */
	public Event parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}
	
	Event parse(Substring value, List<Object> objects) throws ParserRuntimeException {
		// validate the EventDefinition
		definitionCompleted();
		
		Event o = handleRepititions(value, objects);
		if (o!=null) return o;
		
		// strip surrounding whitespace from the event string
		Substring trimmedValue = value.trim();
		
		int trimmedValue_length = trimmedValue.length();
		
		int pos = trimmedValue.indexOf('(');
		if(pos == -1) {
			throw new ParserRuntimeException("Event Type " + name + ": Could not find first (");
		}
		Substring typeName = trimmedValue.substring(0, pos).trim();
		if(!typeName.equals(name))
			throw new ParserRuntimeException("Event Type " + name + ": Incorrect type name \"" + typeName + "\"");
	
		// create the event object to return
		Event event = new Event(this);
		// Added before the fields are parsed so a field can refer back to this event as "@n".
		objects.add(event);
		// advance until after the "("
		pos++; 
		// skip any whitespace
		while(pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos))) pos++;
		// sequentially take the next token for each field value in position order and parse
		Iterator<Field<?>> iter = fieldMap.values().iterator();
		// Stops when either the fields or the text run out; fields with no text are left unset on
		// the event.
		while(iter.hasNext() && pos < trimmedValue_length) {
			Field<?> theField = iter.next();
			FieldType<?> fieldType = theField.getType();
			
			// grab the next token
			Substring token = fieldType.nextToken(trimmedValue.substring(pos));
			event.setField(theField.getName(),fieldType.parse(token,objects));
			// advance to after the token and skip any trailing whitespace
			pos += token.length();
			while(pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos))) pos++;
			// advance over the comma
			pos++;
			// skip any further whitespace
			while(pos < trimmedValue_length && Character.isWhitespace(trimmedValue.charAt(pos))) pos++;					
		}
		
		// For "E(1)" the one-character step after the last field passes over ')', leaving pos at
		// 4, the length, so this check is skipped; with no fields the text after '(' must be
		// just ')'.
		if(pos < trimmedValue.length() && !trimmedValue.substring(pos).trim().equals(")")) 
			throw new ParserRuntimeException("Failed parsing event string \"" + trimmedValue + "\" - unexpected token at position " + pos + ": " + trimmedValue.substring(pos).trim());
		
		return event;
	}


	@Override
	protected Substring nextToken(Substring eventString) {
		Substring positionalToken = handlePositionalToken(eventString);
		if (positionalToken!=null) return positionalToken;
		
		// Returns up to and including the ')' matching the first '(', ignoring parentheses inside
		// double-quoted strings; e.g. "A(1,B(2)),x" gives "A(1,B(2))". Without a match the whole
		// input is returned.
		int pos = eventString.indexOf('(');
		if(pos != -1) {
			int count = 0;	
			boolean inString = false, escaped = false;
			pos++;
			while(pos < eventString.length()) {
				char ch = eventString.charAt(pos);
				if(inString) {
					// A quote ends the string unless an odd run of backslashes escapes it.
					if(ch == '\"' && !escaped)
						inString = false;
					escaped = ch == '\\' && !escaped;
				}
				else if(ch == ')') {
					if(count == 0)
						return eventString.substring(0, pos + 1);
					else 
						count--;
				}
				else if(ch == '(')
					count++;
				else if(ch == '\"')
					inString = true;
				pos++;
			}
		}
		return eventString;
	}

	/**
	 * Returns true if an otherObject is an EventType with the same name and fields.
	 * 
	 * @param obj the Object to test against this EventType for equality.
	 * 
	 * @see Object.equals()
	 */
	@Override
    public boolean equals(Object obj) {

		// Field counts must match and this type's fields are checked against the other's; hashCode
		// uses the name alone, which equal types always share.
		if(obj instanceof EventType && ((EventType)obj).getName().equals(name)) {
			EventType other = (EventType)obj;
			if (other.fieldMap.size() != fieldMap.size()) return false;
			Iterator<Map.Entry<String,Field<?>>> iter = fieldMap.entrySet().iterator();
			Map.Entry<String, Field<?>>  entry = null;
			while(iter.hasNext()) {
				entry = iter.next();
				if (!other.fieldExists(entry.getKey(), entry.getValue().getType()))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns a hashcode for this EventType.
	 * 
	 * @see Object.hashCode()
	 */
	@Override
	public int hashCode() {
		if(name == null) return 0;
        return name.hashCode();
    }

	/**
	 * Returns the EventType name and its list of field names.
	 * @see Object.toString()
	 */
	@Override
	public String toString() {
		return name+Arrays.asList(this.fieldMap.keySet().toArray()).toString();
	}

}
