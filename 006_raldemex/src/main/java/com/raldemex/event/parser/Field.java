package com.raldemex.event.parser;

/**
 * A named field of an event type, with the FieldType of its values.
 */
public class Field<T>
{
	private final String name;
	private final FieldType<T> type;

	public Field(String name, FieldType<T> type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public FieldType<T> getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return type + " " + name;
	}
}
