package com.raldemex.xml.stax;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Represents a map read from an XML file.
 */
public final class StaxMap extends StaxNamedObject {

	/**
	 * Keyed by each child's name, and insertChild keeps the keys unique. HashMap iteration order
	 * is unspecified, so the document order of children is not kept.
	 */
	private Map<String,StaxNamedObject> properties = new HashMap<String,StaxNamedObject>();

	public StaxMap(String name) {
		super(name);
	}

	/**
	 * @param name Name of property to get.
	 * @return The property
	 * @throws XMLStreamException Failed to get the property.
	 */
	public StaxProperty getProperty(String name) throws XMLStreamException {
		StaxNamedObject result = properties.get(name);

		// A name that exists but holds a list or map is reported the same way as a name that is
		// missing.
		if (result == null || !(result instanceof StaxProperty)) {
			throw new XMLStreamException("No property named \""+name+"\"");
		}

		return (StaxProperty)result;
	}

	/**
	 * @param name Name of property to get.
	 * @return Value of the property.
	 * @throws XMLStreamException Failed to get the property.
	 */
	public String getPropValue(String name) throws XMLStreamException {
		return getProperty(name).getValue();
	}

	/**
	 * @return A map of property names and their values for all the properties in this map.
	 */
	public Map<String,String> getPropertyMap() {
		// A new map is built on every call, so changing it never affects this object. Lists and
		// nested maps are left out.
		Map<String,String> ret = new HashMap<String,String>();
		for (StaxNamedObject namedObject : properties.values()) {
			if (namedObject instanceof StaxProperty) {
				ret.put(((StaxProperty)namedObject).getName(), ((StaxProperty)namedObject).getValue());
			}
		}
		return ret;
	}


	/**
	 * @param name Name of list to get.
	 * @return The list
	 * @throws XMLStreamException Failed to get the list.
	 */
	public StaxList getList(String name) throws XMLStreamException {
		return getList(name, false);
	}

	/**
	 * @param name Name of list to get.
	 * @param allowMissingKey Do not report an error if name is not found in the map.
	 * @return The list, or an empty list if it was requested to not report
	 *       an error if the key was missing.
	 * @throws XMLStreamException Failed to get the list.
	 */
	public StaxList getList(String name, boolean allowMissingKey) throws XMLStreamException {
		StaxNamedObject result = properties.get(name);

		// The empty list returned here is not stored in this map, so each call returns a new,
		// separate instance.
		if (result == null && allowMissingKey) {
			return new StaxList(name);
		}
		// A key that is present but holds the wrong type still throws, even when allowMissingKey
		// is true.
		if (result == null || !(result instanceof StaxList)) {
			throw new XMLStreamException("No list named \""+name+"\"");
		}

		return (StaxList)result;
	}

	/**
	 * Note: If the item with the given name is not a map then an exception is thrown.
	 *
	 * @param name Name of map to get.
	 * @return The map
	 * @throws XMLStreamException Failed to get the map.
	 */
	public StaxMap getMap(String name) throws XMLStreamException {
		return getMap(name, false);
	}

	/**
	 * Note: If the item with the given name is not a map then an exception is
	 * thrown, regardless of allowMissingKey.
	 *
	 * @param name Name of map to get.
	 * @param allowMissingKey Do not report an error if name is not found in the map.
	 * @return The map, or an empty map if it was requested not to report an error
	 *       if the key was missing.
	 * @throws XMLStreamException Failed getting the map.
	 */
	public StaxMap getMap(String name, boolean allowMissingKey) throws XMLStreamException {
		StaxNamedObject result = properties.get(name);

		// As in getList, the empty map returned here is new and not stored in this map.
		if (result == null && allowMissingKey) {
			return new StaxMap(name);
		}
		if (result == null || !(result instanceof StaxMap)) {
			throw new XMLStreamException("No map named \""+name+"\"");
		}

		return (StaxMap)result;
	}

	void insertChild(StaxNamedObject child) throws XMLStreamException {
		// A duplicate name is rejected rather than overwriting the child, so the first child with
		// that name is kept.
		if (properties.containsKey(child.getName())) {
			throw new XMLStreamException("Map has non-unique key \""+child.getName()+"\"");
		}
		properties.put(child.getName(), child);	
	}

}
