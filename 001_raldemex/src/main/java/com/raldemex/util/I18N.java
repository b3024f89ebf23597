package com.raldemex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Global class that provides useful internationalisation-related functions so
 * that different readers and writers can be constructed when reading or writing
 * files and also some utility methods for accessing resource bundles
 */
public class I18N {
	
	private static final Logger logger = Logger.getLogger(I18N.class);
	
	/**
	 * SimpleDateFormat instances are not thread-safe, so code using this field directly must
	 * synchronize on it as formatDateUsingISO does. Times are rendered in the JVM default time
	 * zone.
	 */
	public static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * Bundles that have already been retrieved successfully
	 */
	protected static HashMap<String, ResourceBundle> bundles =
		new HashMap<String, ResourceBundle>();
	
	/**
	 * Returns the character set name to use when loading or saving
	 * java.util.Properties derived objects
	 * @return The character set name, ISO-8859-1 by default
	 */
	public static String getPropertiesCharsetName() {
		// This is the encoding java.util.Properties uses when loading and storing through byte
		// streams.
		return "ISO-8859-1";
	}
	
	public static String getCharsetName() {return "UTF-8";}
			
	/**
	 * Returns the Charset to be used in this package, which is UTF-8
	 * encoded
	 */
	public static Charset getCharset() {
		if (charset==null) charset = Charset.forName(getCharsetName());
		return charset;
	}
	private static Charset charset = null;
	
	/**
	 * Returns a Reader to handle the given InputStream such that non-ASCII
	 * UTF8 text is correctly handled
	 * @param is The InputStream to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @return The Reader to use
	 */
	public static Reader createReader(InputStream is, boolean utf8)
	{
		if (utf8)
			return new UnicodeReader(is,getCharset());
		else 
			return new UnicodeReader(is,Charset.defaultCharset());
	}
	
	/**
	 * Returns a Reader to handle the given File such that non-ASCII
	 * UTF8 text is correctly handled
	 * @param file The File to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @return The Reader to use
	 */
	public static Reader createReader(File file, boolean utf8) throws FileNotFoundException
	{
		return createReader(new FileInputStream(file),utf8);
	}
	
	/**
	 * Read the given file and returns it as a StringBuilder,
	 * @param file The file to read and return as a String
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @return The file as a String
	 * @throws IOException Thrown if the file can't be read
	 */
	public static StringBuilder readFileAsString(File file, boolean utf8) throws IOException
	{
		StringBuilder string = new StringBuilder(1024);
		BufferedReader reader = new BufferedReader(createReader(file,utf8));
		try {
			char[] buffer = new char[512];
			int numRead=0;
			while((numRead=reader.read(buffer)) != -1){
				string.append(buffer, 0, numRead);
				buffer = new char[512];
			}
		} finally {
			// Closed in finally so the file handle is released even if a read fails.
			reader.close();
		}
		// An empty file yields an empty builder; 1024 is only an initial capacity.
		return string;
	}
	
	/**
	 * Returns a Writer to handle the given OutputStream such that non-ASCII
	 * UTF8 text is correctly handled
	 * @param os The OutputStream to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @param allowBOMInsertion If false, no UTF-8 unicode BOM marker is
	 * written to the beginning of the writer (e.g. when the caller knows they
	 * are going to use an append mode)
	 * @return The Writer to use
	 */
	protected static Writer createWriter(OutputStream os, boolean utf8, boolean allowBOMInsertion)
	{
		if (utf8)
		{
			Writer writer = new OutputStreamWriter(os,getCharset());
			try {
				// Prepend the UTF-8 bom character
				if (allowBOMInsertion)
					writer.append(UNICODE_BOM_CHAR);
				return writer;
			} catch (IOException e) {
				// Wrapped so the method need not declare IOException. The non-UTF-8 branch never
				// writes a BOM.
				throw new RuntimeException("Failed to write to output stream: "+e.getMessage(),e);
			}
		}
		else 
			return new OutputStreamWriter(os,Charset.defaultCharset());
	}
	
	/**
	 * Returns a Writer to handle the given OutputStream such that non-ASCII
	 * UTF8 text is correctly handled
	 * @param os The OutputStream to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @return The Writer to use
	 */
	public static Writer createWriter(OutputStream os, boolean utf8)
	{
		return createWriter(os,utf8,true);
	}
	
	/**
	 * Returns a Writer to handle the given File such that non-ASCII
	 * UTF8 text is correctly handled
	 * @param file The File to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @param append If true, then the file is opened in append mode, otherwise
	 * any existing file is overwritten
	 * @return The Writer to use
	 */
	public static Writer createWriter(File file, boolean utf8, boolean append) throws FileNotFoundException
	{
		boolean fileAlreadyExists = file.exists();
		// The existence check must come before the FileOutputStream is opened, because opening
		// creates the file. A BOM is written only when overwriting or creating a file, so
		// appending to an existing file never puts a BOM in the middle of its text.
		return createWriter(new FileOutputStream(file,append),utf8,!append || !fileAlreadyExists);
	}
	
	
	/**
	 * Returns a Writer to handle the given File such that non-ASCII
	 * UTF8 text is correctly handled. Any existing file is overwritten.
	 * @param file The File to wrap
	 * @param utf8 If true, then UTF-8 unicode will be supported, otherwise the
	 * default JVM encoding will be used
	 * @return The Writer to use
	 */
	public static Writer createWriter(File file, boolean utf8)
	throws FileNotFoundException
	{
		return createWriter(new FileOutputStream(file,false),utf8);
	}


	/*
	 * Converts between octet sequences and strings using UTF-8. Byte sequences
	 * that are not valid UTF-8 are replaced with the Unicode replacement
	 * character when decoding, so a round trip is not guaranteed to be exact.
	 */
	public static String octetSeqToString(byte[] bytes) {
		try {
			// UTF-8 is always supported by the platform, so this catch cannot be reached in
			// practice; null would only be returned with assertions disabled. A null array throws
			// NullPointerException.
			return new String(bytes, getCharsetName());
		} catch (UnsupportedEncodingException e) {
			assert(false);
			return null;
		}
	}
	public static byte[] stringToOctetSeq(String string) {
		try {
			return string.getBytes(getCharsetName());
		} catch (UnsupportedEncodingException e) {
			assert(false);
			return null;
		}
	}

	/**
	 * Returns the specified resource bundle and String value or the 
	 * specified default value if the resource could not be retrieved.
	 * 
	 * @param bundle The resource bundle to retrieve the key from
	 * @param key The resource key
	 * @param defaultValue The value to return if resource not found
	 * @return The String value of the resource or default by default 
	 */
	public static String getString(ResourceBundle bundle, String key, 
			String defaultValue)
	{
		String result = defaultValue;

		try
		{
			// A null bundle, which getBundle returns when it finds none, or a null key throws
			// NullPointerException. A value stored as a non-String object throws
			// ClassCastException. All three yield defaultValue.
			result = bundle.getString(key);
		}
		catch (MissingResourceException mre)
		{
		}
		catch (NullPointerException npe)
		{
		}
		catch (ClassCastException cce)
		{
		}
		
		return result;
	}

	
	/**
	 * Returns the specified resource bundle and String value or the specified
	 * default value if the resource could not be retrieved.
	 * 
	 * @param resource The name of the resource bundle (properties file)
	 * @param key The resource key
	 * @param defaultValue The value to return if resource not found
	 * @return The String value of the resource or default by default 
	 */
	public static String getString(String resource, String key, String defaultValue)
	{
		return getString( getBundle(resource), key, defaultValue);
	}
	
	/**
	 * Returns the named resource bundle, if available
	 * 
	 * @param resource The name of the resource bundle (properties file)
	 * @return The resource bundle, returns null if not found
	 */
	public static ResourceBundle getBundle(String resource)
	{
		return getBundle(resource, null);
	}
	
	/**
	 * Returns the named resource bundle, if available
	 * 
	 * @param resource The name of the resource bundle (properties file)
	 * @param clsLoader the class loader to use
	 * @return The resource bundle, returns null if not found
	 */
	public static synchronized ResourceBundle getBundle(String resource, ClassLoader clsLoader)
	{
		ResourceBundle bundle = null;
		
		if ( (bundle = bundles.get(resource)) == null )
		{
			// A null resource name makes ResourceBundle throw NullPointerException, which, like a
			// missing bundle, gives a null result.
			try
			{
				// The bundle is resolved for the default locale current at the first successful
				// load, and that result is kept from then on.
				if( clsLoader == null)
					bundle = ResourceBundle.getBundle(resource);
				else
					bundle = ResourceBundle.getBundle(resource, Locale.getDefault(), clsLoader);
				// The cache is keyed by bundle name only, so once a name has loaded, later calls
				// return that bundle whatever class loader is passed. Failed lookups are not
				// cached and are retried on every call.
				bundles.put(resource, bundle);
			}
			catch (MissingResourceException mre)
			{
			}
			catch (NullPointerException npe)
			{
			}
		}
		
		return bundle;
	}
	
	/** The Unicode Byte Order Mark character for a UTF-8 encoded file */
	public static final char UNICODE_BOM_CHAR = 0xfeff;
	
	/**
	 * Returns an iterable object that will return a sequence of ints containing
	 * the Unicode code points for each string, assuming it is a valid UTF-16
	 * encoded string.
	 */
	public static Iterable<Integer> getStringCodePoints(final String s) {
		return new Iterable<Integer>() {
			// Each call starts a fresh iterator at index 0, so the Iterable can be traversed more
			// than once.
			public Iterator<Integer> iterator() {
				return new Iterator<Integer>() {
					int nextIndex = 0;
					public boolean hasNext() {
						return nextIndex < s.length();
					}
					public Integer next() {
						int result = s.codePointAt(nextIndex);
						// Advances one char for a BMP code point and two for a surrogate pair. For
						// "a" followed by the pair for U+1F600, it yields 0x61 then 0x1F600 as
						// nextIndex goes 0, 1, 3. An unpaired surrogate is returned as its own
						// char value.
						nextIndex += Character.charCount(result);
						return result;
					}
					public void remove() {throw new UnsupportedOperationException();}
				};
			}
		};
	}

	// Number-related utilities
	
	private static final NumberFormat integerNumberFormat;
	static{
		// All three formats take the default locale at class initialisation, so grouping and
		// decimal marks follow it; in an English locale 1234567 becomes "1,234,567" and "1,000"
		// parses as 1000.
		integerNumberFormat	= NumberFormat.getIntegerInstance();
	}
	
	private static final NumberFormat floatNumberFormat;
	static{
		floatNumberFormat = NumberFormat.getNumberInstance();
		// At least one and at most six fraction digits: 3f becomes "3.0" and 1f/3 becomes
		// "0.333333".
		floatNumberFormat.setMinimumFractionDigits(1);
		floatNumberFormat.setMaximumFractionDigits(6);
	}
	
	private static final NumberFormat doubleNumberFormat;
	static{
		doubleNumberFormat = NumberFormat.getNumberInstance();
		doubleNumberFormat.setMinimumFractionDigits(1);
		// At least one and up to 17 fraction digits: 2.0 becomes "2.0" and 0.25 becomes "0.25".
		doubleNumberFormat.setMaximumFractionDigits(17);
	}
	
	/**
	 * Returns a recycleable NumberFormat object that can be used to format a
	 * number that we know is an integer. 
	 * The returned object should be synchronized on when used as there are no
	 * thread safety guarantees with a NumberFormat instance.
	 */
	public static NumberFormat getIntegerNumberFormat() {
		synchronized(integerNumberFormat){
			// The clone is independent of the shared instance, so changing its settings does not
			// affect this class. The lock only guards the shared instance while it is copied.
			return (NumberFormat)integerNumberFormat.clone();
		}
	}

	/**
	 * Returns a recycleable NumberFormat object that can be used to format a
	 * number for which we don't know whether the fractional part exists.
	 * The returned object should be synchronized on when used as there are no
	 * thread safety guarantees with a NumberFormat instance.
	 */
	public static NumberFormat getFloatNumberFormat() {
		synchronized(floatNumberFormat){
			return (NumberFormat)floatNumberFormat.clone();
		}
	}
	
	/**
	 * Returns a recycleable NumberFormat object that can be used to format a
	 * number for which we know there is a fractional part. 
	 * The returned object should be synchronized on when used as there are no
	 * thread safety guarantees with a NumberFormat instance.
	 */
	public static NumberFormat getDoubleNumberFormat() {
		synchronized(doubleNumberFormat){
			return (NumberFormat)doubleNumberFormat.clone();
		}
	}

	
	/**
	 * Utility to parse a string as a number. 
	 * @param value The string value for which a number should be parsed, without
	 * any whitespace surrounding the numerical value. This value cannot be null.
	 * @param integerOnly If true, the returned number will always be an integer, 
	 * and the number must not contain any fractional components or scientific
	 * notation.
	 * @return The parsed number
	 * @exception NumberFormatException Thrown if the specified value cannot be parsed.
	 * All messages provide details of the error, including a description of the
	 * character that caused the error and the position in the string that the
	 * error occurred.
	 */
	public static Number parseNumber(String value, boolean integerOnly) throws NumberFormatException {
		if (value == null)
			throw new NumberFormatException("Cannot parse a number from a null value");
		if (value.length() == 0)
			throw new NumberFormatException("Cannot parse a number from an empty string");

		Number result = null;
		ParsePosition pos = new ParsePosition(0);			
		
		// The integer format parses integers only, so "12.5" stops at the '.' and is rejected as
		// trailing text. The other format returns a Long when the text is whole and a Double
		// otherwise: "3" gives Long 3 and "1.5" gives Double 1.5. Callers should not cast to one
		// type.
		if (integerOnly) {
			synchronized(integerNumberFormat) {
				result = integerNumberFormat.parse(value, pos);
			}
		} else {
			synchronized(doubleNumberFormat) {
				result = doubleNumberFormat.parse(value, pos);
			}
		}
		
		// A parse that fails outright sets the error index, e.g. "abc" fails at 0. A parse that
		// succeeds on a prefix leaves it at -1 and just stops early, so the second branch catches
		// trailing text: "12abc" stops at index 2 and reports "a" at position 2.
		if (pos.getErrorIndex() > -1) {
			// The parser reported an error at a specific position
			logger.debug("I18N.parseNumber(): Invalid character encountered " +
					"at position "+pos.getErrorIndex()+" while parsing " +
					"\""+value+"\"");
			throw new NumberFormatException("Invalid character \""+value.charAt(pos.getErrorIndex())+"\" "+
					"encountered at position "+pos.getErrorIndex()+" "+
					"while parsing \""+value+"\"");
		} else if (pos.getIndex() < value.length()) {
			// The parse ended before the end of string and without error
			logger.debug("I18N.parseNumber(): Could not parse the whole of " +
					"the number string \""+value+"\"");
			if (pos.getIndex() >= 0) {
				throw new NumberFormatException("Invalid character \""+value.charAt(pos.getIndex())+"\" "+
						"encountered at position "+pos.getIndex()+" "+
						"while parsing \""+value+"\"");
			} else {
				throw new NumberFormatException("Invalid character " +
						"encountered at position "+pos.getIndex()+" "+
						"while parsing \""+value+"\"");					
			}
		}
		
		return result;
	}
	
	/**
	 * Utility to parse a string as a number, or the supplied default value if
	 * the string does not contain a valid number.
	 * @param value The string value for which a number should be parsed, without
	 * any whitespace surrounding the numerical value. If null, the default
	 * value is returned.
	 * @param integerOnly If true, the returned number will always be an integer, 
	 * and the number must not contain any fractional components or scientific
	 * notation.
	 * @return The parsed number, or the default value
	 */
	public static Number parseNumber(String value, boolean integerOnly, 
			Number defaultValue)
	{
		try
		{
			// Null and empty strings also throw NumberFormatException, so they yield defaultValue
			// too, which may itself be null.
			return parseNumber(value, integerOnly);
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Formats the the supplied value into a String
	 * 
	 * @param value the long to format
	 * @return a string representing the decimal value
	 */
	public static String formatNumber(long value) {
		synchronized(integerNumberFormat) {
			return integerNumberFormat.format(value);
		}
	}
	
	/**
	 * Formats the the supplied value into a String
	 * 
	 * @param value the double to format
	 * @return a string representing the decimal value
	 */
	public static String formatNumber(double value) {
		synchronized(doubleNumberFormat) {
			return doubleNumberFormat.format(value);
		}
	}
	
	/**
	 * Formats the the supplied value into a String
	 * 
	 * @param value the float to format
	 * @return a string representing the decimal value
	 */
	public static String formatNumber(float value) {
		synchronized(floatNumberFormat) {
			return floatNumberFormat.format(value);
		}
	}

	/**
	 * Formats the supplied value into a String
	 * 
	 * @param value the number to format
	 * @return a string representing the decimal value
	 */
	public static String formatNumber(Number value) {
		// Integral boxed types go through the long formatter and Float through the float one.
		// Anything else, including BigDecimal and BigInteger, is formatted via doubleValue. A null
		// value falls to the last branch and throws NullPointerException.
		if (	value instanceof Integer ||
				value instanceof Long ||
				value instanceof Short ||
				value instanceof Byte)
			synchronized(integerNumberFormat) {
				return integerNumberFormat.format(value.longValue());
			}
		else if (value instanceof Float)
			synchronized(floatNumberFormat) {
				return floatNumberFormat.format(value.floatValue());
			}
		else {
			synchronized(doubleNumberFormat) {
				return doubleNumberFormat.format(value.doubleValue());
			}
		}
	}
	
	/**
	 * Tests a string value for validity as an integer literal, where
	 * special characters such as a leading '-' symbols are allowed.
	 * 
	 * Note: leading or trailing whitespace IS NOT allowed i.e. " 123" is not
	 * valid.
	 * 
	 * @param value The value to test.
	 * @return True if valid, false otherwise
	 */
	public static boolean isValidIntegerLiteral(String value)	{
		// Also false for "", for text with surrounding spaces such as " 123", and for "1.0"; "-5"
		// is valid.
		if (value==null) return false;
		try
		{
			parseNumber(value, true);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Tests a string value for validity as an floating point literal, where
	 * special characters such as a leading '-' symbols are allowed.
	 * 
	 * Note: leading or trailing whitespace IS NOT allowed i.e. " 123.4" is not
	 * valid.
	 * 
	 * @param value The value to test.
	 * @return True if valid, false otherwise
	 */
	public static boolean isValidFloatLiteral(String value)
	{
		if (value==null) return false;
		try
		{
			// Whole numbers pass as well, so "3" is valid along with "3.5" and "-0.25".
			parseNumber(value, false);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Converts a date to a string in the format 'yyyy-MM-dd HH:mm:ss.SSS'.
	 * The DateFormat object is synchronized on internally, so it can be called
	 * from multiple threads.
	 * @param d The date to convert to a string
	 * @return The date as a string
	 */
	public static String formatDateUsingISO(Date d) {
		synchronized(ISO_DATE_FORMAT) {
			return ISO_DATE_FORMAT.format(d);
		}
	}
}
