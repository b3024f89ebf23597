package com.raldemex.event.parser.util;

import java.util.List;

/**
 * Plain event definition record, filled from the event type XML.
 */
public class EventDefinition
{
	public String name;
	public String pack;
	public List<EventField> members;

	/** @return package.name, or name alone when there is no package. */
	public String getFullyResolvedEventName()
	{
		return pack == null || pack.length() == 0 ? name : pack + "." + name;
	}
}
