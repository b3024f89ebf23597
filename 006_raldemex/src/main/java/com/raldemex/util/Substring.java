/*
 * Holds a base String with start and end offsets, so substring, trim and the searches return new
 * views that share the base. Only toString and hashCode copy characters. Callers see indices
 * relative to start. Each method adds start before calling the base String, and subtracts it from
 * positions the base returns.
 */
package com.raldemex.util;

/**
 * A view of part of a String, so that parsing can take pieces of a string without copying them.
 * A Substring equals a String or Substring with the same characters.
 */
public final class Substring
{
	/**
	 * Never copied; every view derived from this one refers to the same base.
	 */
	private final String base;
	/**
	 * Start is inclusive and end exclusive, with 0 <= start <= end <= base.length();
	 * substring(int, int) and trim keep this.
	 */
	private final int start;
	private final int end;

	public Substring(String base)
	{
		this(base, 0, base.length());
	}

	private Substring(String base, int start, int end)
	{
		this.base = base;
		this.start = start;
		this.end = end;
	}

	public int length()
	{
		return end - start;
	}

	public char charAt(int index)
	{
		// The check is against the view's length because base.charAt would accept indices past the
		// view's end.
		if (index < 0 || index >= length()) throw new StringIndexOutOfBoundsException(index);
		return base.charAt(start + index);
	}

	public Substring substring(int beginIndex)
	{
		return substring(beginIndex, length());
	}

	public Substring substring(int beginIndex, int endIndex)
	{
		if (beginIndex < 0 || endIndex > length() || beginIndex > endIndex)
			throw new StringIndexOutOfBoundsException("begin " + beginIndex + ", end " + endIndex + ", length " + length());
		// Example: a view with start 3 and length 5, given substring(1, 4), becomes start 4, end 7
		// on the base.
		return new Substring(base, start + beginIndex, start + endIndex);
	}

	public Substring trim()
	{
		// Drops chars <= ' ' from both ends; "  ab " (start 0, end 5) becomes start 2, end 4.
		int s = start, e = end;
		while (s < e && base.charAt(s) <= ' ') s++;
		while (e > s && base.charAt(e - 1) <= ' ') e--;
		return new Substring(base, s, e);
	}

	public int indexOf(char c)
	{
		int i = base.indexOf(c, start);
		// With base "abcx" and a view of 0..3, base.indexOf('x', 0) finds 3, which is >= end, so
		// the result is -1.
		return i < 0 || i >= end ? -1 : i - start;
	}

	public int indexOf(String s)
	{
		int i = base.indexOf(s, start);
		return i < 0 || i + s.length() > end ? -1 : i - start;
	}

	public boolean startsWith(String s)
	{
		// The length check comes first because the base may hold matching text beyond end.
		return s.length() <= length() && base.startsWith(s, start);
	}

	public boolean endsWith(String s)
	{
		return s.length() <= length() && base.startsWith(s, end - s.length());
	}

	public boolean equalsIgnoreCase(String s)
	{
		return s != null && s.length() == length() && base.regionMatches(true, start, s, 0, length());
	}

	@Override
	public String toString()
	{
		return base.substring(start, end);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Substring) {
			Substring other = (Substring) o;
			return other.length() == length() && base.regionMatches(start, other.base, other.start, length());
		}
		return o instanceof String && ((String) o).length() == length() && base.startsWith((String) o, start);
	}

	@Override
	public int hashCode()
	{
		// Hashes a copy, so the hash is the same as a String's with the same characters.
		return toString().hashCode();
	}
}
