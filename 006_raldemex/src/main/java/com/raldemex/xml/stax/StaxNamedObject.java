package com.raldemex.xml.stax;

/**
 * A named node of a parsed map/list/property document.
 */
public abstract class StaxNamedObject
{
	private final String name;

	protected StaxNamedObject(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
