package com.raldemex.util.prefs;

import com.raldemex.util.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.plaf.ColorUIResource;

/**
 * The base XML implementation of a Preferences storage.
 * 
 */
public abstract class PreferencesXML extends Preferences implements
        Serializable {
	
	static private final Logger LOGGER = Logger.getLogger(PreferencesXML.class);
	
	// XML elements and attributes
	static protected final String PREFERENCES_ELEMENT = "preferences";
	static protected final String PREFERENCE_ELEMENT = "preference";
	static protected final String PROPERTY_ELEMENT = "property";
	static protected final String NAME_ATTRIBUTE = "name";
	static protected final String TYPE_ATTRIBUTE = "type";
	static protected final String VALUE_ATTRIBUTE = "value";
	static protected final String DEFAULT_HEADER_COMMENT = "Raldemex Preferences XML file";
	
	// Supported types of the property objects
	static protected final String TYPE_NAME_FLOAT = "float";
	/**
	 * Each TYPE_NAME string is paired with the class its values are stored as, and it also matches
	 * the suffix of a read_ and write_ method below, for example "font" and read_font.
	 */
	static protected final Class<?> TYPE_CLASS_FLOAT = Float.class;
	static protected final String TYPE_NAME_DOUBLE = "double";
	static protected final Class<?> TYPE_CLASS_DOUBLE = Double.class;
	static protected final String TYPE_NAME_INTEGER = "integer";
	static protected final Class<?> TYPE_CLASS_INTEGER = Integer.class;
	static protected final String TYPE_NAME_LONG = "long";
	static protected final Class<?> TYPE_CLASS_LONG = Long.class;
	static protected final String TYPE_NAME_BOOLEAN = "boolean";
	static protected final Class<?> TYPE_CLASS_BOOLEAN = Boolean.class;
	static protected final String TYPE_NAME_STRING = "string";
	static protected final Class<?> TYPE_CLASS_STRING = String.class;
	static protected final String TYPE_NAME_FONT = "font";
	static protected final Class<?> TYPE_CLASS_FONT = Font.class;
	static protected final String TYPE_NAME_COLOR = "color";
	/**
	 * Colours are mapped to ColorUIResource rather than Color, so a value read back is always a
	 * ColorUIResource even when a plain Color was written.
	 */
	static protected final Class<?> TYPE_CLASS_COLOR = javax.swing.plaf.ColorUIResource.class;
	static protected final String TYPE_NAME_RECTANGLE = "rectangle";
	static protected final Class<?> TYPE_CLASS_RECTANGLE = Rectangle.class;
	/**
	 * Filled once by the static block below, keyed by the type attribute text; an unknown type
	 * name gives null from get.
	 */
	static final protected Map<String, Class<?>> TYPE_MAP = new HashMap<String, Class<?>>();
	static 
	{
		TYPE_MAP.put(TYPE_NAME_FLOAT, TYPE_CLASS_FLOAT); 
		TYPE_MAP.put(TYPE_NAME_DOUBLE, TYPE_CLASS_DOUBLE);
		TYPE_MAP.put(TYPE_NAME_INTEGER, TYPE_CLASS_INTEGER);
		TYPE_MAP.put(TYPE_NAME_LONG, TYPE_CLASS_LONG);
        TYPE_MAP.put(TYPE_NAME_BOOLEAN, TYPE_CLASS_BOOLEAN);
        TYPE_MAP.put(TYPE_NAME_STRING, TYPE_CLASS_STRING);		
        TYPE_MAP.put(TYPE_NAME_FONT, TYPE_CLASS_FONT);
        TYPE_MAP.put(TYPE_NAME_COLOR, TYPE_CLASS_COLOR);		
        TYPE_MAP.put(TYPE_NAME_RECTANGLE, TYPE_CLASS_RECTANGLE);				
	}
	
	/**
	 * Constructor.
	 */
	protected PreferencesXML()
	{
		super();
		LOGGER.debug("PreferencesXML.<init> - Entered.");
	}
	
	/*
	 * Argument types of the read methods.
	 */
	static final protected Class<? extends Map<?, ?>>[] READ_METHOD_ARGS = new Class[] { Map.class };
	
	/**
	 * Reads a font property.
	 * 
	 * @param properties
	 *            - the XML properties
	 * @return the font object
	 */
	protected Font read_font(final Map<String, String> properties) {
		// A missing key or non-numeric text makes new Integer throw NumberFormatException, which
		// is swallowed, so the caller gets null instead of an exception.
		Font font = null;
		try {
			font = new Font(properties.get("name"), (new Integer(properties
					.get("style"))).intValue(), (new Integer(properties
					.get("size"))).intValue());
		} catch (final Exception e) {
		}
		return font;
	}
	
	/**
	 * Writes the font property.
	 * 
	 * @param value
	 *            - the object of a font
	 * @return the XML properties of the font
	 */
	protected Map<String, String> write_font(final Object value) {
		Map<String, String> properties = null;
		// Only Font values are written; any other object, including null, yields null rather than
		// an empty map.
		if (value instanceof Font) {
			// LinkedHashMap keeps the attributes in insertion order, so they are written as name,
			// style, size.
			properties = new LinkedHashMap<String, String>();
			properties.put("name", ((Font) value).getName());
			// Style is the Font bit mask, so bold italic (1 | 2) is stored as "3"; getSize is an
			// integer, so fractional point sizes are not kept.
			properties.put("style", ((Font) value).getStyle() + "");
			properties.put("size", ((Font) value).getSize() + "");
		}
		return properties;
	}
	/**
	 * Write methods take Object and check the type themselves, returning null when it does not
	 * match.
	 */
	static final protected Class<? extends Object>[] WRITE_METHOD_ARGS = new Class[] { Object.class };
	
	/**
	 * Reads a color property.
	 * 
	 * @param properties - the XML properties
	 * @return the color object
	 */
	protected ColorUIResource read_color(final Map<String, String> properties)
	{
		ColorUIResource color = null;
		try 
		{
            // All four components must be present and within 0 to 255; otherwise Color throws, and
            // the swallowed exception leaves null.
            final Color c = new Color(
            	(new Integer(properties.get("red"))).intValue(),
            	(new Integer(properties.get("green"))).intValue(),
            	(new Integer(properties.get("blue"))).intValue(),
            	(new Integer(properties.get("alpha"))).intValue());			
			color = new ColorUIResource(c);
		} 
		catch (final Exception e)
		{
		}
		return color;
	}
	
	/**
	 * Writes the color property.
	 * 
	 * @param value - the color object
	 * @return the XML of the color properties
	 */	
	protected Map<String, String> write_color(final Object value) 
	{
		Map<String, String> properties = null;
		if (value instanceof Color) 
		{
			properties = new LinkedHashMap<String, String>();
			properties.put("red", ((Color) value).getRed() + "");
			properties.put("green", ((Color) value).getGreen() + "");
			properties.put("blue", ((Color) value).getBlue() + "");
			// Alpha is stored as well, so translucency survives a round trip through read_color.
			properties.put("alpha", ((Color) value).getAlpha() + "");
		}
		return properties;
	}
	
	/**
	 * Reads a rectangle property.
	 * 
	 * @param properties - the XML properties
	 * @return rectangle object
	 */
	protected Rectangle read_rectangle(final Map<String, String> properties) {
		Rectangle rect = null;
		try 
		{
			// Negative width or height is not rejected here; only missing or non-numeric values
			// give null.
			rect = new Rectangle(
				new Integer(properties.get("x")).intValue(),
				new Integer(properties.get("y")).intValue(),
				new Integer(properties.get("width")).intValue(),
				new Integer(properties.get("height")).intValue());
		} 
		catch (final Exception e)
		{
		}
		return rect;
	}
	
	/**
	 * Writes the rectangle property.
	 * 
	 * @param value - the rectangle object
	 * @return the XML of the rectangle properties
	 */	
	protected Map<String, String> write_rectangle(final Object value) 
	{
		Map<String, String> properties = null;
		if (value instanceof Rectangle) 
		{
			properties = new LinkedHashMap<String, String>();
			// The int cast binds before the string concatenation, so x = 10 is written as "10",
			// not "10.0"; Rectangle holds ints, so nothing is lost.
			properties.put("x", (int) ((Rectangle) value).getX() + "");
			properties.put("y", (int) ((Rectangle) value).getY() + "");
			properties.put("width", (int) ((Rectangle) value).getWidth() + "");
			properties.put("height", (int) ((Rectangle) value).getHeight() + "");
		}
		return properties;
	}
	
	 /**
	  * Reads a float property.
	  * 
	  * @param properties - XML properties
	  * @return float object
	  */
	protected Float read_float(final Map<String, String> properties) 
	{
		Float result = null;
		try 
		{
			// A missing value or unparsable text yields null rather than an exception.
			result = new Float(properties.get(PreferencesXML.VALUE_ATTRIBUTE));
		} 
		catch (final Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Writes the float property. 
	 * 
	 * @param value - the float object
	 * @return the XML of the float property
	 */
	protected Map<String, String> write_float(final Object value) 
	{
		Map<String, String> properties = null;
		if (value instanceof Float) 
		{
			properties = new LinkedHashMap<String, String>();
			// Float text such as "1.5", "NaN" or "Infinity" is parsed back to the same value by
			// read_float.
			properties.put(PreferencesXML.VALUE_ATTRIBUTE, ((Float) value)
					.floatValue() + "");
		}
		return properties;
	}
	
    /**
     * Reads a double property.
     * 
     * @param properties
     *            - the XML properties
     * @return double object
     */
    protected Double read_double(final Map<String, String> properties) 
    {
        Double result = null;
        try 
        {
            result = new Double(properties.get(PreferencesXML.VALUE_ATTRIBUTE));
        } 
        catch (final Exception e)
        {
        }
        return result;
    }

    /**
     * Writes the double property.
     * 
     * @param value
     *            - the double object
     * @return the XML of the double property
     */
    protected Map<String, String> write_double(final Object value) 
    {
        Map<String, String> properties = null;
        if (value instanceof Double) 
        {
            properties = new LinkedHashMap<String, String>();
            properties.put(PreferencesXML.VALUE_ATTRIBUTE, ((Double) value)
                    .doubleValue() + "");
        }
        return properties;
    }
	
    /**
	 * Reads an integer property.
	 * 
	 * @param properties - XML properties
	 * @return integer object
	 */
	protected Integer read_integer(final Map<String, String> properties) 
	{
		Integer result = null;
		try 
		{
			// Text outside the int range, such as "2147483648", fails to parse and yields null.
			result = new Integer(properties.get(PreferencesXML.VALUE_ATTRIBUTE));
		} 
		catch (final Exception e) 
		{
		}
		return result;
	}
	
	/**
	 * Writes the integer property.
	 * 
	 * @param value - the integer object
	 * @return the XML properties of the integer property
	 */
	protected Map<String, String> write_integer(final Object value) 
	{
		Map<String, String> properties = null;
		if (value instanceof Integer) 
		{
			properties = new LinkedHashMap<String, String>();
			properties.put(PreferencesXML.VALUE_ATTRIBUTE, ((Integer) value)
					.intValue() + "");
		}
		return properties;
	}
	
	/**
	 * Reads a long property.
	 * 
	 * @param properties - XML properties
	 * @return long object
	 */
	protected Long read_long(final Map<String, String> properties) 
	{
		Long result = null;
		try 
		{
			// Text outside the long range or with a decimal point fails to parse and yields null.
			result = new Long(properties.get(PreferencesXML.VALUE_ATTRIBUTE));
		}
		catch (final Exception e)
		{
		}
		return result;
	}
		
	/**
	 * Writes the long property.
	 * 
	 * @param value - the long object
	 * @return the XML properties of the long property
	 */
	protected Map<String, String> write_long(final Object value) 
	{
		Map<String, String> properties = null;
		if (value instanceof Long) 
		{
			properties = new LinkedHashMap<String, String>();
			properties.put(PreferencesXML.VALUE_ATTRIBUTE, ((Long) value)
					.longValue() + "");
		}
		return properties;
	}
	
	/**
	 * Reads a boolean property.
	 * 
	 * @param properties - XML properties
	 * @return boolean object
	 */
	protected Boolean read_boolean(final Map<String, String> properties)
	{
		Boolean result = null;
		final String boolString = properties.get(PreferencesXML.VALUE_ATTRIBUTE);
		// Only exact lower-case "true" or "false" is accepted; "TRUE", "yes" or a missing value
		// give null, and no exception can occur.
		if ("true".equals(boolString))
			result = Boolean.TRUE;
		else if ("false".equals(boolString))
			result = Boolean.FALSE;
		
		return result;
	}
	
	/**
	 * Writes the boolean property.
	 * 
	 * @param value - the boolean object
	 * @return XML properties of the boolean property
	 */		
	protected Map<String, String> write_boolean(final Object value)
	{
		Map<String, String> properties = null;
		if (value instanceof Boolean) 
		{
			properties = new LinkedHashMap<String, String>();
			properties.put(PreferencesXML.VALUE_ATTRIBUTE, ((Boolean) value)
					.booleanValue() + "");
		}
		return properties;
	}
		
	/**
	 * Reads a string property.
	 * 
	 * @param properties - XML properties
	 * @return string object
	 */
	protected String read_string(final Map<String, String> properties) 
	{
		String result = null;
		try 
		{
			// A missing value makes new String(null) throw, which is swallowed, so null is
			// returned; an empty string is kept as an empty string.
			result = new String(properties.get(VALUE_ATTRIBUTE));
		} 
		catch (final Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Writes the string property.
	 * 
	 * @param value - the string object
	 * @return XML of the string property
	 */
	protected Map<String, String> write_string(final Object value)
	{
		Map<String, String> properties = null;
		if (value instanceof String) 
		{
			properties = new LinkedHashMap<String, String>();
			properties.put(VALUE_ATTRIBUTE, (String) value);
		}
		return properties;
	}
	
	/**
	 * Reads the boolean property.
	 * 
	 * @param nodeName - the name of the property
	 * @return true if default value is true or assigned value is true, else return false
	 */
	public boolean getBoolean(final String nodeName)
	{
		// An unset preference reads as false; a value stored under another type throws
		// ClassCastException.
		final Object result = get(nodeName);
		return result == null ? false : (boolean)(Boolean)result;
	}	
}
