package com.raldemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesFileUtil {
	private PropertiesFileUtil() {
	}
	
	
	/** Load the properties from given input stream and return them in a map maintaining the insertion
	 * order.
	 **/
	public static LinkedHashMap<String, String> loadPropertiesMaintainingOrder(InputStream is) throws IOException {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		loadProperties(is, result);
		return result;
	}

	/**
	 * Properties.load hands each parsed pair to put, and the override sends it straight into
	 * propertiesMap. The Properties object itself stays empty, and file order is kept. With a
	 * LinkedHashMap, a repeated key takes the later value but keeps its first position.
	 */
	private static void loadProperties(InputStream is,final Map<String, String> propertiesMap) throws IOException {
		final Properties properties = new Properties() {				
				private static final long serialVersionUID = 1L;

			@Override
				public Object put(Object key, Object value) {
					return propertiesMap.put((String)key, (String)value);
				} 
			};
			
			properties.load(is);
	}

	/** Save the properties in propertiesMap to given output stream.
	 * The keys are taken from the key set of propertiesMap, so its iteration order is kept.
	 **/
	public static void saveProperties(final Map<String, String> propertiesMap, OutputStream out, String comments) throws IOException {
		// Keys and values are served from propertiesMap; this Properties object holds no entries
		// of its own.
		Properties properties = new Properties() {				
			private static final long serialVersionUID = 1L;

			@Override
			public Enumeration<Object> keys() {
				return new Enumeration<Object>() {
					Iterator<String> iterator = propertiesMap.keySet().iterator();
					
					public boolean hasMoreElements() {
						return iterator.hasNext();
					}

					public Object nextElement() {
						return iterator.next();
					}
				};
			}

			@Override
			public Object get(Object key) {
				return propertiesMap.get(key);
			} 

			// Properties.store writes what entrySet returns.
			@Override
			public Set<Map.Entry<Object, Object>> entrySet() {
				return new LinkedHashMap<Object, Object>(propertiesMap).entrySet();
			}
		};
		
		properties.store(out, comments);
	}
	
}
