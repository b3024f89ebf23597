package com.raldemex.event.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages FieldType objects.
 * 
 */
public class FieldTypeFactory
{
	/**
	 * Only the four primitive types are registered here; sequence, location, listener and event
	 * types must be built by the caller.
	 */
	private FieldTypeFactory()
	{
		// set up the mappings between monitor script types and a reference
		// to the singleton instance of the FieldType
		monitorScriptMappings = new HashMap<String, FieldType>();
		monitorScriptMappings.put("integer", IntegerFieldType.TYPE);
		monitorScriptMappings.put("boolean", BooleanFieldType.TYPE);
		monitorScriptMappings.put("float", FloatFieldType.TYPE);
		monitorScriptMappings.put("string", StringFieldType.TYPE);
	}
	
	private static FieldTypeFactory s_factory;

	/**
	 * Maintain map between MonitorScript type and FieldType.TYPES
	 */
	private static Map<String, FieldType> monitorScriptMappings;

	/**
	 * This is a singleton factory and this is the factory method which
	 * returns a singleton instance.
	 * 
	 * @return  the singleton factory
	 */
	public static FieldTypeFactory getFactory()
	{
		if (s_factory == null)
		{
			s_factory = new FieldTypeFactory();			
		}
		return s_factory;
	}

	/**
	 * Get the FieldType associated with a MonitorScript type.
	 * 
	 * @param monitorScriptType the type specifier from mon file
	 */
	public FieldType getFieldType(String monitorScriptType)
	{
		// Names that are not registered return null.
		return (FieldType)monitorScriptMappings.get(monitorScriptType);
	}
}
