/*
 * Describes a dictionary field type whose keys and values are each typed by another FieldType,
 * turning Map values into brace text like {k:v,k:v} and back. nextToken cuts one dictionary off
 * the front of a longer string, parse walks it by asking the key and value types for their own
 * tokens, and internalFormat hands each entry to those same types. Formatting shares the format
 * helper's self-reference table across one call, and parsing shares the objects list, so nested
 * values see the same state.
 */
package com.raldemex.event.parser;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictionaryFieldType extends FieldType {
    private FieldType keyType;
    private FieldType valueType;

    public DictionaryFieldType(FieldType keyType, FieldType valueType) {
        super("dictionary", Map.class, false);
        this.keyType = keyType;
        this.valueType = valueType;
    }
    
    /**
     * Each type node is visited once, tracked by identity in nodes, so a type graph that leads
     * back to this dictionary does not recurse forever; the cycle flag itself comes from a
     * separate dfsVisit with a fresh map.
     */
    protected void setCanContainCyclesRec(IdentityHashMap<Object, Object> nodes) {
        if (nodes.containsKey(this)) {
            return;
        }
        nodes.put(this, true);
        setCanContainCycles(dfsVisit(new IdentityHashMap<Object, Object>()));
        keyType.setCanContainCyclesRec(nodes);
        valueType.setCanContainCyclesRec(nodes);
    };
    
    /**
     * True when either the key or the value type reports true; both calls share the same nodes
     * map.
     */
    protected boolean dfsVisit(final IdentityHashMap<Object, Object> nodes) {
        return keyType.dfsVisit(nodes) || valueType.dfsVisit(nodes);
    };
    
    public FieldType getKeyType() {
        return this.keyType;
    }
    
    public FieldType getValueType() {
        return this.valueType;
    }
    
    public void setKeyType(FieldType keyType) {
        this.keyType = keyType;
    }

    public void setValueType(FieldType valueType) {
        this.valueType = valueType;
    }
    
    @Override
    String internalFormat(Object value, FieldTypeFormatHelper fh, boolean cyclicRefs) {
        StringBuilder buf = new StringBuilder("{");
        if (value instanceof Map<?, ?>) {
            // With cyclicRefs, a map already formatted in this call is written as "@" plus the
            // index it was given. A new map is registered before its entries are formatted, so an
            // entry holding the map itself becomes a reference rather than endless recursion.
            if (cyclicRefs) {
                final IdentityHashMap<Object, Object> selfRefObjects = fh.getSelfRefObjects();
                if (selfRefObjects.containsKey(value)) {
                    return "@" + selfRefObjects.get(value);
                }
                selfRefObjects.put(value, fh.rdIncSelfRefIndex());
            }

            final Map<?, ?> dict = (Map<?, ?>)value;
            for(final Iterator<?> i = dict.entrySet().iterator(); i.hasNext(); ) {
                final Map.Entry<?, ?> entry = (Map.Entry<?, ?>)i.next();
                buf.append(this.keyType.internalFormat(entry.getKey(), fh, cyclicRefs)).append(':').append(this.valueType.internalFormat(entry.getValue(), fh, cyclicRefs));
                if (i.hasNext()) {
                    buf.append(',');
                }
            }

        }
        // A value that is not a Map still yields "{}".
        buf.append('}');
        return buf.toString();
    }
    
    @Override
    public Map<?, ?> parse(String value) throws ParserRuntimeException {
        return parse(value, new ArrayList<Object>());
    }

    @Override
    Map<?, ?> parse(String value, List<Object> objects) throws ParserRuntimeException {
        // When handleRepititions yields an object for this text, that object is returned as the
        // map with no further parsing.
        final Object o = handleRepititions(value, objects);
        if (o != null) {
            return (Map<?, ?>)o;
        }

        final int len = value.length();

        // Only the outer braces are checked; "{}" or "{ }" skip the loop and give an empty map.
        if(value.charAt(0)=='{' && value.charAt(len-1) == '}') {
            int pos = 1;
            final Map<Object, Object> dict = new LinkedHashMap<Object, Object>();
            // The map joins objects before its entries are parsed, so it comes ahead of any values
            // nested inside it.
            objects.add(dict);
            for(; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
            // The single characters skipped after the key and after the value are taken to be ':'
            // and ',' (or the closing '}') and are not checked. For "{a:1}", if the key and value
            // types return the tokens "a" and "1", pos runs 1, 2, 3, 4, 5 and the loop stops at 5
            // >= 4. A repeated key keeps the later value.
            while(pos < len - 1) {
                // parse key
                String token = this.keyType.nextToken(value.substring(pos));
                final Object key = this.keyType.parse(token, objects);
                pos += token.length();
                for(; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
                // skip the ':' separator
                pos++;
                for(; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
                // parse value
                token = this.valueType.nextToken(value.substring(pos));
                dict.put(key, this.valueType.parse(token, objects));
                pos += token.length();
                for(; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
                // skip the ',' separator
                pos++;
                for(; pos < len && Character.isWhitespace(value.charAt(pos)); pos++);
            }
            return dict;
        } else {
            throw new ParserRuntimeException("DictionaryType: no open/close brace in " + value);
        }
    }

    /**
     * Text before the first '{' stays in the token, and a string with no '{' or with unbalanced
     * braces is returned whole.
     */
    protected String nextToken(String eventString) {
        final String positionalToken = handlePositionalToken(eventString);
        if (positionalToken != null) {
            return positionalToken;
        }
        
        // Counts nested braces from the first '{'. Braces inside double-quoted strings are
        // ignored, and a quote escaped by a backslash does not end the string. For example,
        // "{\"a}\":1}, x" gives "{\"a}\":1}".
        int pos = eventString.indexOf('{');
        if (pos != -1) {
            int count = 0;
            boolean inString = false;
            boolean escaped = false;
            final char[] chars = eventString.toCharArray();
            final int eventString_length = eventString.length();
            
            for (pos++; pos < eventString_length; pos++) {
                final char ch = chars[pos];
                if (inString) {
                    if (escaped) {
                        escaped = false;
                    } else if (ch == '\\') {
                        escaped = true;
                    } else if (ch == '"') {
                        inString = false;
                    }
                } else {
                    if(ch == '}') {
                        if(count == 0)
                            return eventString.substring(0, pos + 1);
                        count--;
                    } else if(ch == '{') {
                        count++;
                    } else if (ch == '"') {
                        inString = true;
                    }
                }
            }
        }
        return eventString;
    }
    
    @Override
    public String toString() {
        // The key and value types follow the superclass text in parentheses, separated by a comma.
        return new StringBuilder(super.toString()).append("(")
                    .append(this.keyType).append(",").append(this.valueType).append(")").toString();
    }
}
