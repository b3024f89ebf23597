package com.raldemex.xml.stax;

import com.raldemex.util.ObjectPair;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Helper class for using java.util.Map and java.util.List
 * to build/serialise their equivalent StAX tags/items.
 */
public class StaxWriterHelper {
	private StaxWriterHelper() {}

	/**
	 * A null map still writes an empty <map name="..."/> element.
	 */
	private static void writeMap(XMLStreamWriter writer, String name, Map<?,?> properties) throws XMLStreamException {
		writer.writeStartElement("map");
		writer.writeAttribute("name", name);
		if (properties != null) {
			for (Map.Entry<?,?> e : properties.entrySet()) {
				// Writing a newline before each <prop> and after the last one puts each property
				// on its own line.
				writer.writeCharacters("\n");
				writer.writeStartElement("prop"); 
				// A null key is written as the text "null".
				writer.writeAttribute("name", String.valueOf(e.getKey()));				
				writer.writeCharacters(String.valueOf(e.getValue()));
				writer.writeEndElement();
			}
			writer.writeCharacters("\n");
		}
		writer.writeEndElement();
	}


	/**
	 * Write the specified <map> element as the root.
	 * 
	 * @param name Name attribute of the map.
	 * @param properties The key value pairs in the map.
	 * @throws XMLStreamException Failed to write document.
	 */
	public static byte[] writeMapDocument(String name, Map<?,?> properties) throws XMLStreamException {
		// Only a starting size: 100 bytes per entry, so 5 entries reserve 500 bytes. The stream
		// grows if the output is larger.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(properties.size()*100);

		XMLStreamWriter xsw = getXMLOutputFactory().createXMLStreamWriter(baos);

		xsw.writeStartDocument();
		writeMap(xsw, name, properties);
		xsw.writeEndDocument();
		// Flushing before toByteArray makes sure all buffered output has reached the byte stream.
		xsw.flush();
		xsw.close();

		return baos.toByteArray();
	}

	/**
	 * Write the specified <map> element as the root with a single <prop>.
	 * 
	 * @param rootElementName Name attribute of the map.
	 * @param propertyName Name attribute of the property.
	 * @param propertyValue Value of the property.
	 * @throws XMLStreamException Failed to write document.
	 */
	public static byte[] writeProperty(String rootElementName, String propertyName, String propertyValue) throws XMLStreamException {
		// Properties is a Hashtable, so a null name or value throws NullPointerException here.
		Properties props = new Properties();
		props.setProperty(propertyName, propertyValue);
		return writeMapDocument(rootElementName, props);
	}

	/**
	 * Write a list of <item> elements at the current
	 * location of the XML stream (note that no opening/closing tag is added by
	 * this method, so it is the responsibility of the caller to deal with that).
	 * 
	 * @param writer The XMLStreamWriter to write list to.
	 * @param list	Each element is a {name, value} pair; the name becomes the
	 *      item's name attribute and the value its text.
	 *      
	 * @throws XMLStreamException Failed to write list.
	 */
	public static void writeList(
	      XMLStreamWriter writer, 
	      List<ObjectPair<String,String>> list	      
	) 
	throws XMLStreamException
	{		
		// A null list writes nothing, not even the trailing newline.
		if (list == null) return;
		for (ObjectPair<String,String> pair : list) {
			writer.writeCharacters("\n");
			writer.writeStartElement("item");
			// A null name is written as the text "null".
			writer.writeAttribute("name", String.valueOf(pair.object1));
			writer.writeCharacters(pair.object2);
			writer.writeEndElement();
		}
		writer.writeCharacters("\n");
	}

	/**
	 * Write a list of <item> elements inside the root
	 * element of a new XML document.
	 * 
	 * @param rootElementName Name of the root element.		
	 * @param list	Each element in list must be of the form, {name, value}
	 *      
	 * @throws XMLStreamException Failed to write document.
	 */
	public static byte[] writeList(
	      String rootElementName, 
	      List<ObjectPair<String,String>> list	      
	) 
	throws XMLStreamException
	{		
		// Same sizing hint as writeMapDocument: 100 bytes per item.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(list.size()*100);
		XMLStreamWriter xsw = getXMLOutputFactory().createXMLStreamWriter(baos);
		xsw.writeStartDocument();
		xsw.writeStartElement(rootElementName);
		writeList(xsw, list);
		xsw.writeEndElement();
		xsw.writeEndDocument();		
		xsw.flush();
		xsw.close();
		return baos.toByteArray();
	}


	// factory for getting the XML Output utilities to be used
	protected static XMLOutputFactory getXMLOutputFactory() {
		return xmlOutputFactory;	
	}

	// utility factory for building XML output streams
	private static final XMLOutputFactory xmlOutputFactory = new WstxOutputFactory();
}
