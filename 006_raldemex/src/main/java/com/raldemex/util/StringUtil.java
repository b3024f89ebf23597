package com.raldemex.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String function library. */
public class StringUtil {
	private static final Logger LOGGER = Logger.getLogger(StringUtil.class);
	private static final byte[] EMPTY_BYTE_ARRAY = {};

	/** Returns bytes representing the <code>String</code> argument in UTF-8 format.
	 * Calls String.getBytes("UTF-8") with special processing if a String with only
	 * ASCII characters is passed in.
	 *
	 * @param msg the <code>String</code> to encode in UTF-8
	 * @return <code>null</code> if <code>msg</code> is <code>null</code>, otherwise the
	 *			an array of bytes representing <code>msg</code> in UTF8 format
	 */
	public static byte[] getUTF8(String msg) {
		if (msg == null) {
			return null;
		}
		
		final int len = msg.length();
		if (0 == len) {
			return EMPTY_BYTE_ARRAY;
		}
		
		// One byte per char is only valid while every char is ASCII; the first non-ASCII char
		// abandons this buffer.
		final byte[] bytes = new byte[len];
		final char[] chars = msg.toCharArray();
		for (int i = 0; i < len; i++) {
			final char aChar = chars[i];
			// Any char above 127 re-encodes the whole string through the charset, so "café" gives
			// 5 bytes rather than 4.
			if (aChar > 127) {
				try {
					return msg.getBytes("UTF-8");
				} catch (UnsupportedEncodingException uee) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					return msg.getBytes();
				}
			}
			bytes[i] = (byte)aChar;
		}

		return bytes;
	}

	/** Returns a new <code>String</code> decoded from the bytes array using 
	 * the UTF-8 charcodeset.
	 *
	 * @param bytes a valid UTF-8 byte array
	 * @return a <code>null</code> if <code>bytes</code> is <code>null</code>, 
	 *		otherwise <code>bytes</code> as a <code>String</code>
	 */
	public static String getString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return getString(bytes, 0, bytes.length);
	}

	/** Returns a new <code>String</code> decoded from the bytes array using 
	 * the UTF-8 charcodeset with the start and length indices respected.
	 *
	 * @param bytes a valid UTF-8 byte array
	 * @param offset the index within <code>bytes</code> to start from.
	 * @param length the number of bytes forming the new String.
	 * @return a <code>null</code> if <code>bytes</code> is <code>null</code><br>
	 *		  The empty String if <code>length</code> is <code>&lt;= 0</code><br>
	 *		  Otherwise if ASCII, <code>bytes</code> from (and including) the 
	 *			<code>offset</code> index  to (but not including) the 
	 *			<code>offset + length</code> index as a <code>String</code><br>
	 *		  Otherwise, <code>bytes</code> from (and including) the 
	 *			<code>offset</code> index  to (but not including) the 
	 *			<code>offset + length</code> index decoded to UTF-8 as a 
	 *			<code>String</code>
	 * @exception IndexOutOfBoundsException if <code>offset</code> or 
	 *			<code>length</code> are out side the bounds of <code>bytes</code>
	 *			(i.e. <code>offset + length</code> must be <code>&lt;= bytes.length</code>)
	 */
	public static String getString(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		if (length <= 0) {
			return "";
		}
		
		// Checked after the length test, so length <= 0 returns "" even for a bad offset or an
		// empty array.
		if ((offset < 0) || (offset >= bytes.length)) {
			throw new IndexOutOfBoundsException();
		}

		// Example: offset 2 and length 3 on a 5-byte array give end 5, which is accepted.
		final int end = offset + length;
		if (end > bytes.length) {
			throw new IndexOutOfBoundsException();
		}
		
		int i, j;
		final char[] chars = new char[length];
		for (i = offset, j = 0; i < end; i++, j++) {
			// A negative byte has its high bit set, so it is not ASCII; the whole range is then
			// decoded as UTF-8 instead.
			if (bytes[i] < 0) {
				try {
					return new String(bytes, offset, length, "UTF-8");
				} catch (UnsupportedEncodingException uee) {
					return new String(bytes);
				}
			} else {
				chars[j] = (char)bytes[i];
			}
		}

		return new String(chars);
	}
	
	/**
	* Tokenize a string, respecting quotes.
	* 
	* @return A list of Strings.
	*/
	public static List<String> tokenize(String s) {
		final List<String> result = new ArrayList<String>();
		if (s == null || s.length() == 0) return result;
		
		final StringBuilder current = new StringBuilder();
		boolean isInQuote=false;
		int lastChar=0;
		
		// Each c is handled as a code point and appended with appendCodePoint, so characters
		// outside the BMP stay whole.
		for(int c: I18N.getStringCodePoints(s)) {
			// NB careful - this code probably doesn't work properly on escaped whitespace, or with quotes in the middle of anything other than a whitespace-delimited command 
			if((Character.isSpaceChar(c) || Character.isWhitespace(c)) && !isInQuote) {
				if(current.length() != 0){
					result.add(current.toString());
					current.setLength(0); // clear
				}
			} else {
				// An unescaped quote toggles quoting, and closing it emits at once. So a"b c"d
				// gives ["ab c", "d"], and an empty pair "" adds nothing.
				if (c == '"' &&  !(lastChar == '\\')) {
					isInQuote=!isInQuote;
					if(!isInQuote && current.length()>0){
						result.add(current.toString());
						current.setLength(0); // clear
					}
				} else if (c == '"' &&  lastChar == '\\') {
					current.deleteCharAt(current.length()-1);
					current.append("\"");
				} else {
					current.appendCodePoint(c);
				}
			}
			lastChar=c;
        }

		// Text left after an unclosed quote still becomes the last token.
		if(current.length() > 0)
			result.add(current.toString());
		
		if (LOGGER.debugEnabled()) {
			LOGGER.debug("StringUtil.tokenize(): converted: ["+ s +"] to: "+result);
		}
		return result;
	}
		
	/** Compares two strings using Raldemex's "natural string comparison method",
	* which compares both alphabetic and numeric substrings. It will order
	* correctly for strings like "1", "5", "9", "10", "11" (i.e. numerics 
	* correctly), and "aaa", "ABB" "abc", "acb", "aCD", "zzzz" (i.e. 
	* strings in a human-meaningful ordering).
	* <P>
	* Note that the compare method of this comparator will throw
	* NullPointerException if either argument is null.
	*/
	private static class NaturalStringComparator implements Comparator<String> {
		/**
		 * The collator uses the default locale, so the order of text runs depends on the JVM
		 * locale.
		 */
		private Collator collator = Collator.getInstance();
		
		public int compare(String o1, String o2) {
			if (o1.equals(o2)) {
				return 0;
			}
			final StringBuilder s1 = new StringBuilder();
			final StringBuilder s2 = new StringBuilder();
			int pos1 = 0;
			int pos2 = 0;
			while (pos1 < o1.length() && pos2 < o2.length()) {
				// see if either is numeric
				if (Character.isDigit(o1.charAt(pos1)) || Character.isDigit(o2.charAt(pos2))) {
					// one or other is numeric - do numeric extraction
					while (pos1 < o1.length() && Character.isDigit(o1.charAt(pos1))) {
						// When only one side starts with a digit, the other side's run stays empty
						// and the branches below decide the order.
						s1.append(o1.charAt(pos1++));
					}
					while (pos2 < o2.length() && Character.isDigit(o2.charAt(pos2))) {
						s2.append(o2.charAt(pos2++));
					}
					if (s1.length() > 0 && s2.length() > 0) {
						// Runs are compared by value, so "file9" sorts before "file10", however long.
						final int result = new BigInteger(s1.toString()).compareTo(new BigInteger(s2.toString()));
						if (result != 0) {
							return result;
						}
						// For runs with equal value, the one with more leading zeros sorts later:
						// "007" against "7" returns 2.
						if (!s1.toString().equals(s2.toString())) {
							// same value, so they differ only in leading 0s
							return s1.length() - s2.length();
						}
					} else if (s1.length() > 0) {
						// only o1 is numeric here, so it sorts after o2
						return 1;
					} else if (s2.length() > 0) {
						// only o2 is numeric here, so o1 sorts before it
						return -1;
					}
				} else {
					// neither is numeric
					while (pos1 < o1.length() && !Character.isDigit(o1.charAt(pos1)) && pos2 < o2.length() && !Character.isDigit(o2.charAt(pos2))) {
						// Both sides advance in lockstep, so the collator always compares chunks
						// of equal length.
						s1.append(o1.charAt(pos1++));
						s2.append(o2.charAt(pos2++));
					}
					final int result = collator.compare(s1.toString(), s2.toString());
					if (result != 0) {
						return result;
					}
				}
				// Each segment starts with empty buffers.
				s1.setLength(0);
				s2.setLength(0);
			}
			// One string ran out while every compared part was equal, so the shorter sorts first;
			// "abc" comes before "abcd".
			return o1.length() - o2.length();
		}
	}
	
	/** Returns a singleton natural string comparator. 
	 * @see Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public static Comparator<String> getNaturalStringComparator() {
		return NATURAL_STRING_COMPARATOR;
	}
	
	private static final NaturalStringComparator NATURAL_STRING_COMPARATOR = new NaturalStringComparator();
	
	/** Returns whether the given string is null or zero length.
	 * @param str The string to check
	 * @return <code>true</code> if the string is <code>null</code> or zero length, <code>false</code> otherwise 
	 */
	public static boolean isEmptyString(String str) {
		return (str == null || str.length() == 0);
	}
	
	/** Returns an empty string if input is null.
	 * @param str The string to check
	 * @return an empty string if <code>str</code> is <code>null</code>; otherwise
	 *		returns <code>str</code> 
	 */
	public static String makeNonNullString(String str) {
		if (null == str) {
			return "";
		} else {
			return str;
		}
	}
	
	/** Checks if a String has length and is not whitespace only.
	 * @param str The String to check
	 * @return <code>true</code> if the String is not <code>null</code> and has length
	 *		and if at least one of the characters is not whitespace, false otherwise
	 */
	public static boolean hasText(String str) {
		if (str == null) { return false; }
		return str.trim().length() > 0;
	}
	
	/** Returns an empty string if input is null, or the string with whitespace trimmed.
	 * @param str The string to check
	 * @return an empty string if <code>str</code> is <code>null</code>; otherwise
	 *		returns <code>str.trim()</code> 
	 */
	public static String safeTrim(String str) {
		if (null == str) {
			return "";
		} else {
			return str.trim();
		}
	}
	
	
	/** Returns the input, or the given result if the input is null.
	 * @param str The string to check
	 * @param resultIfNull The string to return if <code>str</code> was <code>null</code>.
	 * @return if <code>str</code> is <code>null</code> then <code>resultIfNull</code>; otherwise
	 *		returns <code>str</code> 
	 */
	public static String makeNonNullString(String str, String resultIfNull) {
		if (null == str) {
			return resultIfNull;
		} else {
			return str;
		}
	}

	/** Joins items together into a single string, putting exactly the provided delimiter string
	 * in between each pair of items.
	 * 
	 * @param delimiterString A string to use between items 
	 * @param items A list of objects which will be converted to strings
	 * @return A string
	 */
	public static String joinStrings(String delimiterString, Object ... items) {
		return joinImpl(false, delimiterString, items);
	}

	/** Joins items together into a single string, putting exactly the provided delimiter string
	 * in between each pair of items that are not null or empty/whitespace-only strings. Items that 
	 * are null or empty are completely omitted from the resulting string (not just represented
	 * as an empty string).
	 * 
	 * @param delimiterString A string to use between items 
	 * @param items A list of objects which will be converted to strings
	 * @return A string
	 */
	public static String joinNonEmptyStrings(String delimiterString, Object ... items) {
		return joinImpl(true, delimiterString, items);
	}
	
	/** Actual implementation of joining; this allows non-empty list of strings joining which uses all non-empty strings. */
	public static String joinImpl(boolean ignoreEmpty, String delimiterString, Object ... items) {
		if (items.length == 0) {
			return "";
		}
		// This only sizes the capacity: items.length * (10 + length of the first item's text). For
		// 3 items with first item "abc" that is 39.
		final StringBuilder result = new StringBuilder(items.length * (10+makeNonNullString(String.valueOf(items[0])).length()));
		// The delimiter is written only before the second and later kept items, so there is never
		// a leading or trailing one.
		boolean delim = false;
		for (int i = 0; i < items.length; i++) {
			// hasText trims, so whitespace-only items are dropped along with their delimiter.
			if (ignoreEmpty && (items[i] == null || !StringUtil.hasText(String.valueOf(items[i])))) {
				continue;
			}

			if (delim) {
				result.append(delimiterString);
			} else {
				delim = true;
			}
			result.append(items[i]);
		}
		return result.toString();
	}

	/** Tests two strings for equality, allowing for the strings being <code>null</code>.
	 *
	 * @param s1 first String
	 * @param s2 second String
	 * @return true if both equal, false if they differ.
	 */
	public static boolean equals(String s1, String s2) {
		if (s1 == null) {
			return (s2 == null);
		} else {
			return s1.equals(s2);
		}
	}

	/** Format a string using {@link String#format(String, Object...)}, using a US Locale for numeric formatting, regardless
	 * of the platform default or user preference.
	 * 
	 * @param format The format string, as a literal 
	 * @param args Arguments corresponding to the placeholders in the format string.
	 * @return A new string formatted using the given arguments.
	 */
	public static String formatLocaleNeutral(String format, Object ... args) {
		// Locale.US keeps '.' as the decimal separator, so "%.2f" of 1.5 gives "1.50" whatever the
		// default locale.
		return String.format(Locale.US, format, args);
	}
	
	/** Converts a wide range of strings (appropriate for configuration strings etc) into a boolean. 
	 * 
	 * @param s The string
	 * @return true if the string is one of the (case-insensitive) strings "true", "t", "yes", "y", or "1"; 
	 *         false for anything else (including null)
	 */
	public static boolean parseToBool(String s) {
		if (s == null || s.length()==0) {
			return false;
		} else if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean containsSpecialChar(String inputName) {
		// Any char outside ASCII letters, digits and underscore counts, so an empty string gives
		// false.
		String specialCharacters = "[^a-zA-Z0-9_]";
		Pattern p = Pattern.compile(specialCharacters);
		Matcher m = p.matcher(inputName);
                  
		if (m.find()) {
			return true;
		}
		return false;
	}

}
