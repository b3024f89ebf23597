package com.raldemex.event.parser.util;

import java.util.List;

/**
 * Plain record of a parameter or return type, as in action members of the event type XML.
 */
public class EventFieldMetaData
{
	public String type;
	public String eventName;
	public String eventPackage;
	public FieldKey key;
	public FieldItem item;
	public List<EventFieldMetaData> parameter;
	public EventFieldMetaData returns;
}
