package com.raldemex.event.parser;

/**
 * The constants are shared singleton instances, reused by every field declared with them.
 */
public final class FieldTypes {
	/**
	 * Private constructor: this class only holds constants and factories.
	 */
	private FieldTypes() {}
	
	/**
	 * A convenience FieldType singleton for the BooleanFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<Boolean> BOOLEAN = BooleanFieldType.TYPE;
	/**
	 * A convenience FieldType singleton for the DecimalFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<DecimalFieldValue> DECIMAL = DecimalFieldType.TYPE;
	/**
	 * A convenience FieldType singleton for the FloatFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<Double> FLOAT = FloatFieldType.TYPE;
	/**
	 * A convenience FieldType singleton for the IntegerFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<Long> INTEGER = IntegerFieldType.TYPE;
	/** 
	 * A convenience FieldType singleton for the LocationFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<LocationType> LOCATION = LocationFieldType.TYPE;
	/**
	 * A convenience FieldType singleton for the StringFieldType type,
	 * used for instantiating fields.
	 */
	public static final FieldType<String> STRING = StringFieldType.TYPE;
	
	/**
	 * A convenience factory method for creating a new sequence type with 
	 * that type as the element type for the new sequence type being created.
	 * With repetition, sequences may contain other sequences, event fields, and also an existing type. 
	 * 
	 * @param <E> The type of the element type as FieldType of slots in the 
	 * 		type of the sequence being defined.
	 * 
	 * @return The new SequenceFieldType created with the given element type.
	 */
	public static <E> SequenceFieldType<E> sequence(FieldType<E> elementType) {
		// Each call returns a new instance; cycle detection and reference tracking work on object
		// identity, so two calls give distinct types.
		return new SequenceFieldType<E>(elementType);
	}     
	/**
	 * A convenience factory method for creating a new dictionary type, 
	 * indexed by the given key type and storing objects of a value type that is also supplied.
	 * Dictionaries may store events, sequences, other dictionaries being defined, and primitives.
	 * 
	 * @param <K> The type of keys in this dictionary type
	 * @param <V> The type of values stored in this dictionary type
	 * 
	 * @return The new DictionaryFieldType created with the given key and value types.
	 */
	public static <K, V> DictionaryFieldType<K, V> dictionary(FieldType<K> keyType, FieldType<V> valueType) {
		// A new instance each call, holding the given key and value types by reference.
		return new DictionaryFieldType<K, V>(keyType, valueType);
	}    
}
