/*
 * Mutable holder for one event member's name, type, referenced event, and nested key or item
 * descriptions.
 */
package com.raldemex.event.parser.util;

import java.util.List;

public class EventField
{
	public String name;
	public boolean wildcard;
	public String type;
	public String eventName;
	public String eventPackage;
	public FieldKey key;
	public FieldItem item;
	public List<EventFieldMetaData> parameter;
	public EventFieldMetaData returns;
}
