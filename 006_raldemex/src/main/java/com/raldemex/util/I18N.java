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
 * Internationalization utilities.
 */
public class I18N
{

	private static final Logger logger = Logger.getLogger(I18N.class);
	
	/**
	 * ISO 8601 format - YYYY-MM-DD HH:mm:ss.SSS (3 fields used for milliseconds).
	 */
	public static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * Bundles are keyed by name only. The first bundle loaded for a name is returned afterwards,
	 * whatever class loader or default locale is used later.
	 */
	protected static HashMap<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();

	private static final String CHARSET_NAME_UTF8 = "UTF-8";
	private static final String CHARSET_NAME_LATIN1 = "ISO-8859-1";
	/** The byte order mark for UTF-8 streams is represented as \\xEF\\xBB\\xBF, which is \ufeff */
	public static final char UNICODE_BOM_CHAR = '\ufeff';
	
	/**
	 * Get the name of the charset used for reading and writing properties files
	 * @return the name of the charset
	 */
	public static String getPropertiesCharsetName()
	{
		// ISO-8859-1 is the encoding java.util.Properties.load(InputStream) reads with.
		return CHARSET_NAME_LATIN1;
	}
	
	/**
	 * Get the name of the charset used by these utilities (UTF-8)
	 * @return the name of the charset
	 */
	public static String getCharsetName()
	{
		return CHARSET_NAME_UTF8;
	}

	/**
	 * Get the UTF-8 Charset, cached after the first call
	 * @return the UTF-8 Charset
	 */
	public static Charset getCharset()
	{
		// Concurrent first calls may each look the charset up, but every result is the UTF-8
		// charset.
		if (charset == null) charset = Charset.forName("UTF-8");
		return charset;
	}
	private static Charset charset = null;

	/**
	 * Creates a reader for the specified input stream, handling byte order markers
	 * @param is The input stream
	 * @param utf8 Whether to assume UTF-8 (true) or the local default charset (false), if there is no BOM present
	 * @return A reader
	 */
	public static Reader createReader(InputStream is, boolean utf8)
	{
		if (utf8) return new UnicodeReader(is, getCharset());
		else return new UnicodeReader(is, Charset.defaultCharset()); // fall back on local default charset, if file does not declare it
	}
	
	/**
	 * @param file
	 * @param utf8
	 * @return
	 * @throws FileNotFoundException
	 * @see #createReader(InputStream, boolean)
	 */
	public static Reader createReader(File file, boolean utf8)
		throws FileNotFoundException
	{
		// The caller owns the returned reader and must close it to release the file opened here.
		return createReader(new FileInputStream(file), utf8);
	}
	public static StringBuilder readFileAsString(File file, boolean utf8)
		throws IOException
	{
		StringBuilder string = new StringBuilder(1024);
		BufferedReader reader = new BufferedReader(createReader(file, utf8));
		try
		{
			char[] buffer = new char[512];
			int numRead = 0;
			// read returns -1 only at the end of the stream, so a read of 0 characters keeps the
			// loop going.
			while((numRead = reader.read(buffer)) != -1)
			{
				string.append(buffer, 0, numRead);
				buffer = new char[512];
			}
		}
		finally
		{
			reader.close();
		}
		return string;
	}
	
	/**
	 * Creates a writer for the specified output stream, optionally writing a byte order marker
	 * @param os The output stream
	 * @param utf8 Whether to use UTF-8 encoding (true) instead of the local default charset (false)
	 * @param allowBOMInsertion whether to insert the byte order mark when using UTF-8
	 * @return A writer
	 */
	protected static Writer createWriter(OutputStream os, boolean utf8, boolean allowBOMInsertion)
	{
		if (utf8)
		{
			Writer writer = new OutputStreamWriter(os, getCharset());
			try
			{
				// The BOM is written as the first character, and UTF-8 encodes it as three bytes.
				// Any IOException is wrapped as unchecked because this method declares none.
				if (allowBOMInsertion) writer.append(UNICODE_BOM_CHAR);
				
				return writer;
			}
			catch (IOException e)
			{
				throw new RuntimeException("Failed to write to output stream: "+e.getMessage(), e);
			}
		}
		else
		{
			// Writers using the default charset never get a BOM, whatever allowBOMInsertion says.
			return new OutputStreamWriter(os, Charset.defaultCharset());
		}
	}
	
	/**
	 * @param os
	 * @param utf8
	 * @return
	 * @see #createWriter(OutputStream, boolean, boolean)
	 */
	public static Writer createWriter(OutputStream os, boolean utf8)
	{
		return createWriter(os, utf8, true);
	}
	
	/**
	 * Creates a writer for the specified file, writing a byte order marker unless appending to an existing file
	 * @param file The file to write to
	 * @param utf8 Whether to use UTF-8 encoding (true) instead of the local default charset (false)
	 * @param append whether we should open the file for appending
	 * @return A writer
	 * @throws FileNotFoundException 
	 */
	public static Writer createWriter(File file, boolean utf8, boolean append) throws FileNotFoundException
	{
		boolean fileAlreadyExists=file.exists();

		// exists() must be checked before the FileOutputStream is created, because creating the
		// stream makes the file. A BOM goes in only when the file starts empty: either it is
		// truncated, or it did not exist yet. Appending to an existing file never puts a BOM
		// mid-file.
		return createWriter(new FileOutputStream(file, append), utf8, !append || !fileAlreadyExists);
	}
	
	/**
	 * Creates a writer for the specified file, writing a byte order marker when using UTF-8
	 * @param file The file to write to
	 * @param utf8 Whether to use UTF-8 encoding (true) instead of the local default charset (false)
	 * @return A writer
	 * @throws FileNotFoundException 
	 */
	public static Writer createWriter(File file, boolean utf8) throws FileNotFoundException
	{
		// The file is always truncated, so UTF-8 output always starts with a BOM.
		return createWriter(new FileOutputStream(file, false), utf8);
	}
	
	/**
	 * Convenience method for converting a UTF-8 byte[] to a java.lang.String object.
	 * @param bytes
	 * @return
	 */
	public static String octetSeqToString(byte[] bytes)
	{
		try
		{
			return new String(bytes, CHARSET_NAME_UTF8);
		}
		catch(UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			assert(false);
			return null;
		}
	}
	
	/**
	 * Convenience method for converting a java.lang.String to a UTF-8 byte[]
	 * @param string
	 * @return
	 */
	public static byte[] stringToOctetSeq(String string)
	{
		try
		{
			return string.getBytes(CHARSET_NAME_UTF8);
		}
		catch(UnsupportedEncodingException e)
		{
			assert(false);
			return null;
		}
	}

	/**
	 * Get a string from a resource bundle using the specified key, or use the default value if the key was not found.
	 * @param bundle The resource bundle to a look up the key in.
	 * @param key The key to look for.
	 * @param defaultValue The default to use if they key was not found.
	 * @return The value for the specified key, or the default value if the key was not found.
	 */
	public static String getString(ResourceBundle bundle, String key, String defaultValue)
	{
		// A null bundle (NullPointerException) or a non-String value (ClassCastException) also
		// yields defaultValue.
		String result = defaultValue;
		try
		{
			result = bundle.getString(key);
		}
		catch (MissingResourceException mre) {}
		catch (NullPointerException npe) {}
		catch (ClassCastException cce) {}
		return result;
	}
	
	
	/**
	 * Gets a message from the named properties file
	 * @param bundleName the name of the properties file to get the resource bundle from
	 * @param key the key to get the messages using
	 * @param defaultValue the default message to return if the key is not found in the bundle
	 * @return the message with the specified key, or the default if no message of the given name is present in the bundle
	 */
	public static String getString(String bundleName, String key, String defaultValue)
	{
		return getString(getBundle(bundleName), key, defaultValue);
	}
	
	/**
	 * Gets a resource bundle for the specified properties file using the default class loader if there is no bundle currently
	 * cached, otherwise it returns the bundle previously fetched with the location specified
	 * @param bundleName the name of the bundle to get e.g. "com.raldemex.resources.Messages" - this is then the prefix of the properties file e.g.
	 * "com/raldemex/resources/Messages_en.properties" - you don't need to specify the language.
	 * @return the resource bundle with the specified name, or null if there is no resource bundle with the given name
	 */
	public static ResourceBundle getBundle(String bundleName)
	{
		return getBundle(bundleName, null);
	}
	
	/**
	 * Gets a resource bundle for the specified properties file using the given class loader.
	 * @param bundleName the name of the bundle to get e.g. "com.raldemex.resources.Messages" - this is then the prefix of the properties file e.g.
	 * "com/raldemex/resources/Messages_en.properties" - you don't need to specify the language
	 * @param classLoader the class loader to load the resource bundle from, or null to use the default
	 * @return the resource bundle with the specified name, or null if there is no resource bundle with the given name.
	 */
	public static synchronized ResourceBundle getBundle(String bundleName, ClassLoader classLoader)
	{
		ResourceBundle bundle = null;
		// Failed lookups are not cached, so a missing bundle is searched for again on every call.
		// A null name ends in the caught NullPointerException and returns null.
		if ((bundle = bundles.get(bundleName)) == null)
		{
			try
			{
				if(classLoader == null)
				{
					bundle = ResourceBundle.getBundle(bundleName);
				}
				else
				{
					// The locale is fixed when the bundle is first loaded; a later change of the
					// default locale does not affect the cached bundle.
					bundle = ResourceBundle.getBundle(bundleName,Locale.getDefault(),classLoader);
				}
				bundles.put(bundleName, bundle);
			}
			catch (MissingResourceException mre) {}
			catch (NullPointerException npe) {}
		}
		return bundle;
	}
	
	/**
	 * Iterate over the unicode code points in the specified string. This is like
	 * iterating over the "characters" of a string, but expands the surrogate
	 * pairs.
	 * 
	 * @param s
	 * @return
	 */
	public static Iterable<Integer> getStringCodePoints(final String s)
	{
		return new Iterable<Integer>() {
			public Iterator<Integer> iterator() {
				return new Iterator<Integer>() {
					int nextIndex = 0;
					public boolean hasNext() {
						return nextIndex < s.length();
					}

					public Integer next() {
						// A surrogate pair is read as one code point and advances the index by 2.
						// For example, U+1F600 takes two chars. An unpaired surrogate is returned
						// on its own and advances by 1.
						int result = s.codePointAt(nextIndex);
						nextIndex += Character.charCount(result);
						return result;
					}

					public void remove() {
						// The iterator is read-only because strings are immutable.
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
	
	/** A cached instance of NumberFormat, to minimise the overhead. Not thread-safe */
	private final static NumberFormat integerNumberFormat = NumberFormat.getIntegerInstance();

	/** A cached instance of NumberFormat, to minimise the overhead. Not thread-safe */
	private final static NumberFormat doubleNumberFormat = NumberFormat.getNumberInstance();
	
	/** A cached instance of NumberFormat, to minimise the overhead. Not thread-safe */
	private final static NumberFormat floatNumberFormat = NumberFormat.getNumberInstance();
	
	/**
	 * Forcing at least one fraction digit makes 2 format as "2.0", so floats never look like
	 * integers. Floats keep up to 6 digits, doubles up to 17.
	 */
	static
	{
		floatNumberFormat.setMinimumFractionDigits(1);
		floatNumberFormat.setMaximumFractionDigits(6);

		doubleNumberFormat.setMinimumFractionDigits(1);
		doubleNumberFormat.setMaximumFractionDigits(17);
	}
	
	/**
	 * Get a cloned instance of the cached NumberFormat. Guaranteed thread-safe.
	 * 
	 * @return A cloned instance of the cached NumberFormat.
	 */
	public static NumberFormat getIntegerNumberFormat()
	{
		NumberFormat format;
		// The clone is taken under the lock because cloning reads the shared instance's state. The
		// caller gets a private copy it may use and change without locking.
		synchronized (integerNumberFormat)
		{
			format = (NumberFormat) integerNumberFormat.clone();
		}
		return format;
	};

	/**
	 * Get a cloned instance of the cached NumberFormat for formatting floating point values. This is different from the one used for doubles. Guaranteed thread-safe.
	 * 
	 * @return A cloned instance of the cached NumberFormat used for formatting floating point values.
	 */
	public static NumberFormat getFloatNumberFormat()
	{
		NumberFormat format;
		synchronized (floatNumberFormat)
		{
			format = (NumberFormat) floatNumberFormat.clone();
		}
		return format;
	}
	
	/**
	 * Get a cloned instance of the cached NumberFormat for formatting doubles. This is different from the one used for floating point values. Guaranteed thread-safe.
	 * 
	 * @return A cloned instance of the cached NumberFormat used for formatting doubles.
	 */
	public static NumberFormat getDoubleNumberFormat()
	{
		NumberFormat format;
		synchronized (doubleNumberFormat)
		{
			format = (NumberFormat) doubleNumberFormat.clone();
		}
		return format;
	}
	
	/**
	 * Parse a number from a string in the current locale. The whole string
	 * must be a number; any trailing non-numeric characters cause an exception.
	 * 
	 * @param value The number as a string in the current locale.
	 * @param integerOnly if true, parse only an integral number
	 * @return A Number instance.
	 * @throws NumberFormatException if the value cannot be parsed as a number
	 */
	public static Number parseNumber(String value, boolean integerOnly) throws NumberFormatException
	{
		// Null and empty input are reported as NumberFormatException, so callers catching only
		// that type cover these cases.
		if (value == null) throw new NumberFormatException("Cannot parse a number from a null value");
		if (value.length() == 0) throw new NumberFormatException("Cannot parse a number from an empty string");
		// A ParsePosition is used so that a partial parse is detected instead of trailing text
		// being silently ignored.
		ParsePosition pos = new ParsePosition(0);
		
		Number result;
		if (integerOnly)
		{
			synchronized (integerNumberFormat)
			{
				result = integerNumberFormat.parse(value, pos);
			}
		}
		else
		{
			synchronized (doubleNumberFormat)
			{
				result = doubleNumberFormat.parse(value, pos);
			}
		}

		// An error index is set only when nothing could be parsed at all, e.g. "abc" fails at 0.
		// result is then null.
		if (pos.getErrorIndex() > -1)
		{
			logger.debug("I18N.parseNumber(): Invalid character encountered at position "+pos.getErrorIndex()+" while parsing \""+value+"\"");
			throw new NumberFormatException("Invalid character \""+value.charAt(pos.getErrorIndex())+"\" encountered at position "+pos.getErrorIndex()+" while parsing \""+value+"\"");
		}
		else if (pos.getIndex() < value.length())
		{
			logger.debug("I18N.parseNumber(): Could not parse the whole of the number string \""+value+"\"");
			if (pos.getIndex() >= 0) throw new NumberFormatException("Invalid character \""+value.charAt(pos.getIndex())+"\" encountered at position "+pos.getIndex()+" while parsing \""+value+"\"");
			else throw new NumberFormatException("Invalid character encountered at position "+pos.getIndex()+" while parsing \""+value+"\"");
		}
		
		// The returned Number may be a Long even for the double format, e.g. for "3", so callers
		// should convert with doubleValue() or longValue().
		return result;
	}
	
	/**
	 * Parse a number from a string in the current locale, but get a default
	 * value if the string is not a number (rather than getting an exception).
	 * 
	 * @param value
	 * @param integerOnly if true, parse only an integral number
	 * @param defaultValue
	 * @return
	 */
	public static Number parseNumber(String value, boolean integerOnly, Number defaultValue)
	{
		try
		{
			return parseNumber(value, integerOnly);
		}
		catch(NumberFormatException e)
		{
			// The default is also returned for null or empty input.
			return defaultValue;
		}
	}

	/**
	 * Format an integer as a string.
	 * 
	 * @param value
	 * @return
	 */
	public static String formatNumber(long value)
	{
		synchronized (integerNumberFormat)
		{
			return integerNumberFormat.format(value);
		}
	}
	
	/**
	 * Format an double as a string.
	 * 
	 * @param value
	 * @return
	 */
	public static String formatNumber(double value)
	{
		synchronized (doubleNumberFormat)
		{
			return doubleNumberFormat.format(value);
		}
	}

	/**
	 * Format an float as a string.
	 * 
	 * @param value the value to format.
	 * @return the float as a string.
	 */
	public static String formatNumber(float value)
	{
		synchronized (floatNumberFormat)
		{
			return floatNumberFormat.format(value);
		}
	}
	
	/**
	 * Format a number as a string.
	 * 
	 * @param value
	 * @return A formatted version of the numeric value, suitable for presentation to the user. For integer formats it returns the formatted value without decimals, whereas for floats it uses the
	 *     maximum precision and adds a ".0" if necessary to make it obvious that the value is a float rather than an integer. The string could be parsed using {@link #parseNumber(String, boolean)} to
	 *     get back the original value.
	 */
	public static String formatNumber(Number value)
	{
		// Null and other Number types, such as BigDecimal or BigInteger, take the double branch
		// and go through doubleValue(). Very large or very precise values lose digits there, and
		// null throws NullPointerException.
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
		{
			// an integer type: use the integer format that rounds to the nearest integer and ignores any fraction
			synchronized (integerNumberFormat)
			{
				return integerNumberFormat.format(value.longValue());
			}
		}
		else if (value instanceof Float)
		{
			// a float type: use the format for the limited precision of floats 
			synchronized (floatNumberFormat)
			{
				// The float is widened to double before formatting. Capping at 6 fraction digits
				// shows 0.1f as "0.1" rather than its widened form 0.10000000149011612.
				return floatNumberFormat.format(value.floatValue());
			}
		}
		else
		{
			// a double type: use the format for the limited precision of doubles 
			synchronized (doubleNumberFormat)
			{
				return doubleNumberFormat.format(value.doubleValue());
			}
		}
	}
	
	/**
	 * Tests whether the string is a valid integer.
	 * 
	 * @param value A string containing the number.
	 * @return <code>true</code> if it is a valid number, <code>false</code> otherwise.
	 */
	public static boolean isValidIntegerLiteral(String value)
	{
		// Null is rejected here rather than relying on the exception from parseNumber.
		if (value == null) return false;
		
		try
		{
			// Integer-only parsing stops at a decimal separator, so "1.5" is not a valid integer
			// literal.
			parseNumber(value, true);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * Tests whether the string is a valid float.
	 * 
	 * @param value A string containing the number.
	 * @return <code>true</code> if it is a valid number, <code>false</code> otherwise.
	 */
	public static boolean isValidFloatLiteral(String value)
	{
		if (value == null) return false;
		
		try
		{
			parseNumber(value, false);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * Format a date using the ISO date format (YYYY-MM-DD HH:mm:ss.SSS).
	 * @param d The Date to format into the String.
	 * @return A String containing the formatted date.
	 */
	public static String formatDateUsingISO(Date d)
	{
		String s;
		// SimpleDateFormat keeps mutable state, so every use of the shared public field must hold
		// this lock.
		synchronized (ISO_DATE_FORMAT)
		{
			s = ISO_DATE_FORMAT.format(d);
		}
		return s;
	}
}
