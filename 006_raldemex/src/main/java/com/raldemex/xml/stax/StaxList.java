package com.raldemex.xml.stax;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.stream.XMLStreamException;

/**
 * Represents a list read from an XML file.
 */
public final class StaxList extends StaxNamedObject {

	/**
	 * Kept in insertion order with no uniqueness check, so duplicate names and repeated children
	 * are allowed, unlike StaxMap.
	 */
	private List<StaxNamedObject> items = new ArrayList<StaxNamedObject>();

	public StaxList(String name) {
		super(name);
	}

	/**
	 * Package-private, so only this package can add children.
	 */
	void appendChild(StaxNamedObject child) {
		items.add(child);
	}

	/**
	 * @return The number of child items (properties/maps) in this list.
	 */
	public int size() {
		return items.size();
	}

	/**
	 * @param i 0-based index of item (property) to get.
	 * @return Property at the specified index.
	 * @throws XMLStreamException Failed to get property at specified index.
	 */
	public StaxProperty getProperty(int i) throws XMLStreamException {
		StaxNamedObject r = items.get(i); // throws IndexOutOfBoundsException if out of range
		if (r instanceof StaxProperty) {
			return (StaxProperty)r;
		} else {
			throw new XMLStreamException("Element "+i+" is not a property");
		}
	}

	/**
	 * @param i 0-based index of item (map) to get.
	 * @return Map at the specified index.
	 * @throws XMLStreamException Failed to get map at specified index.
	 */
	public StaxMap getMap(int i) throws XMLStreamException {
		StaxNamedObject r = items.get(i); // throws IndexOutOfBoundsException if out of range
		if (r instanceof StaxMap) {
			return (StaxMap)r;
		} else {
			throw new XMLStreamException("Element "+i+" is not a map");
		}
	}

	/**
	 * @return Iterator for properties/maps associated with this list.
	 */
	public ListIterator<StaxNamedObject> getIterator() {
		// The iterator runs over the internal list, so remove, set or add through it changes this
		// list.
		return items.listIterator();
	}
}
