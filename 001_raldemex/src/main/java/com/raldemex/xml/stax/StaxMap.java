package com.raldemex.xml.stax;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public final class StaxMap extends StaxNamedObject
{
	/**
	 * Children keyed by their own name, filled only through insertChild.
	 */
	private Map<String,StaxNamedObject> properties;

	/** Create an empty map.
	 * @param name name of the map
	 */
	public StaxMap(String name)
	{
		super(name);
		properties = new HashMap<String,StaxNamedObject>();
	}

	/** Get a property with the specified name.
	 * @param name name of the property
	 * @return the property
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a property)
	 */
	public StaxProperty getProperty(String name) throws XMLStreamException
	{
		StaxNamedObject result = properties.get(name);
		// A child of another kind under this name is reported the same way as a missing name.
		if (result == null || !(result instanceof StaxProperty))
			throw new XMLStreamException("No property named \""+name+"\"");

		return (StaxProperty)result;
	}

	/** Get the value of a property with the specified name.
	 * @param name name of the property
	 * @return the value of the property
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a property)
	 */
	public String getPropValue(String name) throws XMLStreamException
	{
		return getProperty(name).getValue();
	}

	/** Get a list with the specified name.
	 * @param name name of the list
	 * @return the list
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a list)
	 */
	public StaxList getList(String name) throws XMLStreamException
	{
		return getList(name, false);
	}

	/** Get a list with the specified name.
	 * @param name name of the list
	 * @param allowMissingKey whether an empty list is deemed valid
	 *     if no key with the given name exists
	 * @return the list, or a new empty list if the key is missing and allowed to be
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a list)
	 */
	public StaxList getList(String name, boolean allowMissingKey) throws XMLStreamException
	{
		StaxNamedObject result = properties.get(name);
		if (result == null) {
			// The empty list returned here is not added to this map, so each call returns a new
			// list and changes to it are not kept.
			if (allowMissingKey)
				return new StaxList(name);
		}
		// A present child that is not a list throws even when missing keys are allowed.
		if (result == null || !(result instanceof StaxList))
			throw new XMLStreamException("No list named \""+name+"\"");

		return (StaxList)result;
	}

	/** Get a map with the specified name.
	 * @param name name of the map
	 * @return the map
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a map)
	 */
	public StaxMap getMap(String name) throws XMLStreamException
	{
		return getMap(name, false);
	}

	/** Get a map with the specified name.
	 * @param name name of the map
	 * @param allowMissingKey whether an empty map is deemed valid
	 *     if no key with the given name exists
	 * @return the map, or a new empty map if the key is missing and allowed to be
	 * @throws XMLStreamException if there is no item with the given name
	 *                          (or one within this map named "name"
	 *                          exists but is not a map)
	 */
	public StaxMap getMap(String name, boolean allowMissingKey) throws XMLStreamException
	{
		StaxNamedObject result = properties.get(name);
		if (result == null) {
			// The empty map returned here is not stored either; a name that exists but holds a
			// property or list still throws.
			if (allowMissingKey)
				return new StaxMap(name);
		}
		if (result == null || !(result instanceof StaxMap))
			throw new XMLStreamException("No map named \""+name+"\"");

		return (StaxMap)result;
	}

	/**
	 * Names must be unique across all kinds of child, so a property and a list cannot share a
	 * name; a second child with an existing name throws and leaves the first one stored.
	 */
	void insertChild(StaxNamedObject child) throws XMLStreamException {
		if (properties.containsKey(child.getName()))
			throw new XMLStreamException("Map has non-unique key \""+child.getName()+"\"");
		properties.put(child.getName(), child);
	}

}
