package com.raldemex.event.parser;

import com.raldemex.util.Substring;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 
 * DictionaryFieldType defines a type that is a dictionary of FieldType values, 
 * of parametrized {Key,Value} types. 
 * They are formatted as: {KEY1:VALUE1,KEY2:VALUE2,...}
 *  
 * @param <K> the key type
 * @param <V> the value type
 */
public class DictionaryFieldType<K,V> extends FieldType<Map<K, V>> {
	private FieldType<K> keyType;
	private FieldType<V> valueType;

	public DictionaryFieldType(FieldType<K> keyType, FieldType<V> valueType) {
		super("dictionary", Map.class, false);
		this.keyType = keyType;
		this.valueType = valueType;
	}
	
	@Override
	protected void setCanContainCyclesRec(IdentityHashMap<Object,Object> nodes) { 
		// Marked complete before the visited check, so every type reached from a top-level
		// definitionCompleted() is flagged and does not rerun detection.
		completedDefinition = true;
		if (nodes.containsKey(this)) return;
		nodes.put(this, true);
		// A fresh map is used so the flag reflects cycles reachable from this dictionary, whatever
		// types the outer walk has already passed.
		setCanContainCycles(dfsVisit(new IdentityHashMap<Object,Object>()));
		keyType.setCanContainCyclesRec(nodes);
		valueType.setCanContainCyclesRec(nodes);
	}
	@Override
	protected boolean dfsVisit(IdentityHashMap<Object,Object> nodes) {
		// A dictionary never records itself on the path; a cycle is only reported when a nested
		// type such as an EventType is reached again on the same path.
		return (keyType.dfsVisit(nodes) || valueType.dfsVisit(nodes));
	}

	/**
	 * Get the type of keys used by this dictionary field type (could be any field type).
	 */
	public FieldType<K> getKeyType() {
		return keyType;
	}
	
	/**
	 * Get the type of values used by this dictionary field type (could be any field type).
	 * @return the value type object for this dictionary type
	 */
	public FieldType<V> getValueType() {
		return valueType;
	}

	@Override
	String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
		StringBuilder buf = new StringBuilder("{");
		// Any non-Map value, including null, formats as the empty dictionary "{}".
		if(value instanceof Map) {
			
			if (cyclicRefs) {
				IdentityHashMap<Object,Object> selfRefObjects = fh.getSelfRefObjects();
				if (selfRefObjects.containsKey(value))
				{
						return "@"+selfRefObjects.get(value);
				}
				// Registered before its entries are formatted, matching parse(), which adds the
				// new map to the object list before parsing its entries, so "@n" indices agree.
				selfRefObjects.put(value, fh.rdIncSelfRefIndex());
			}
			
			Map<?, ?> dict = (Map<?, ?>)value;
			Iterator<?> iter = dict.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<?,?> entry = (Map.Entry<?, ?>) iter.next();
				buf.append(keyType.internalFormat(entry.getKey(), fh, cyclicRefs));
				buf.append(':');
				buf.append(valueType.internalFormat(entry.getValue(), fh, cyclicRefs));
				if (iter.hasNext()) buf.append(',');
			}				
		}
		buf.append('}');
		return buf.toString();
	}

	@Override
	public void assertAssignable(Object c, String fieldName) {
		if (null != c && !getTypeClass().isAssignableFrom(c.getClass())) {
			throw new ParserRuntimeException("Invalid value type for \"" + fieldName +
				 "\".  Expecting type of " + getTypeClass() +
				 " but parameter value type is " + c.getClass().getName());
		}
	}

	@Override
	protected Map<K, V> parse(Substring value) throws ParserRuntimeException {
		definitionCompleted(); // in case this is used as a top-level type

		return parse(value, new ArrayList<Object>());
	}

	@Override
	Map<K, V> parse(Substring value, List<Object> objects) throws ParserRuntimeException {
		@SuppressWarnings("unchecked")
		Map<K, V> o = (Map<K, V>) handleRepititions(value, objects);
		if (o!=null) return o;
		
		int len = value.length();
		// With "{}" or "{ }" the loop below never runs and an empty map is returned.
		if(value.charAt(0) == '{' && value.charAt(len-1) == '}') {
			int pos = 1;
			// LinkedHashMap keeps entries in input order, so reformatting reproduces that order.
			Map<K, V> dict = new LinkedHashMap<K, V>();
			// Added before the entries are parsed so an entry can refer back to this map by
			// position.
			objects.add(dict);
			
			// skip any whitespace
			while(pos < len && Character.isWhitespace(value.charAt(pos))) 
				pos++;
			while(pos < len - 1) {
				Substring token = keyType.nextToken(value.substring(pos));
				K key = keyType.parse(token,objects);
				pos += token.length();
				// skip any whitespace
				while(pos < len && Character.isWhitespace(value.charAt(pos))) 
					pos++;
				pos++; // step over the ':' separator
				// skip any whitespace
				while(pos < len && Character.isWhitespace(value.charAt(pos))) 
					pos++;
				token = valueType.nextToken(value.substring(pos));
				dict.put(key,valueType.parse(token,objects));
				pos += token.length();
				// skip any whitespace
				while(pos < len && Character.isWhitespace(value.charAt(pos))) 
					pos++;
				pos++; // step over the ',' separator
				// skip any whitespace
				while(pos < len && Character.isWhitespace(value.charAt(pos))) 
					pos++;
			}
			return dict;
		}
		throw new ParserRuntimeException("DictionaryType: no open/close brace in " + value);
	}

	@Override
	public Map<K, V> parse(String value) throws ParserRuntimeException {
		return parse(new Substring(value));
	}

	@Override
	protected Substring nextToken(Substring eventString) {
		Substring positionalToken = handlePositionalToken(eventString);
		if (positionalToken!=null) return positionalToken;
		
		// Returns the text up to and including the brace matching the first '{', skipping braces
		// inside double-quoted strings; e.g. "{1:{2:3}},x" gives "{1:{2:3}}". Without a match the
		// whole input is returned.
		int pos = eventString.indexOf('{');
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
				else if(ch == '}') {
					if(count == 0)
						return eventString.substring(0, pos + 1);
					else 
						count--;
				}
				else if(ch == '{')
					count++;
				else if(ch == '\"')
					inString = true;
				pos++;
			}
		}
		return eventString;
	}
	
	/** 
	 * Returns the name of this field type, and the key and value type. 
	 * @see Object.toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder(super.toString()).append("(").append(keyType).append(",").append(valueType).append(")").toString();
	}

}
