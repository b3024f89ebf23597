package com.raldemex.xml.stax;

/**
 * A named text value: a &lt;prop name="..."&gt; element.
 */
public final class StaxProperty extends StaxNamedObject
{
	private final String value;

	public StaxProperty(String name, String value)
	{
		super(name);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
