package com.raldemex.xml.stax;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the documents that StaxWriterHelper writes: a &lt;map name&gt; holds uniquely named
 * children, a &lt;list name&gt; (or any other element) holds children in order; a child is a
 * nested map or list, or else a property (&lt;prop name&gt; or &lt;item name&gt;) whose value is
 * its text. Each method starts with the reader on the start element it reads and leaves it on
 * that element's end.
 */
public class StaxReaderHelper
{
	private StaxReaderHelper() {}

	/**
	 * @return the text of the first direct &lt;prop&gt; child with the given name, or null if there is none.
	 */
	public static String readProperty(XMLStreamReader reader, String name) throws XMLStreamException
	{
		String value = null;
		while (nextChild(reader)) {
			if (value == null && "prop".equals(reader.getLocalName()) && name.equals(reader.getAttributeValue(null, "name"))) {
				value = reader.getElementText();
			} else {
				skipElement(reader);
			}
		}
		return value;
	}

	public static StaxMap parseMap(XMLStreamReader reader) throws XMLStreamException
	{
		StaxMap map = new StaxMap(nameOf(reader));
		while (nextChild(reader)) {
			map.insertChild(parseChild(reader));
		}
		return map;
	}

	public static StaxList parseList(XMLStreamReader reader) throws XMLStreamException
	{
		StaxList list = new StaxList(nameOf(reader));
		while (nextChild(reader)) {
			list.appendChild(parseChild(reader));
		}
		return list;
	}

	private static StaxNamedObject parseChild(XMLStreamReader reader) throws XMLStreamException
	{
		if ("map".equals(reader.getLocalName())) return parseMap(reader);
		if ("list".equals(reader.getLocalName())) return parseList(reader);
		return new StaxProperty(nameOf(reader), reader.getElementText());
	}

	/** The name attribute, or the element's name when it has none. */
	private static String nameOf(XMLStreamReader reader)
	{
		String name = reader.getAttributeValue(null, "name");
		return name != null ? name : reader.getLocalName();
	}

	/** Moves to the next child element; false when the current element ends instead. */
	private static boolean nextChild(XMLStreamReader reader) throws XMLStreamException
	{
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) return true;
			if (event == XMLStreamConstants.END_ELEMENT) return false;
		}
		return false;
	}

	private static void skipElement(XMLStreamReader reader) throws XMLStreamException
	{
		for (int depth = 1; depth > 0;) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) depth++;
			else if (event == XMLStreamConstants.END_ELEMENT) depth--;
		}
	}
}
