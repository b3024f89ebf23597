/*
 * Builds two fixed word sets once, in a static initializer when the class loads, and answers
 * whether a string is in either set; main prints the first set. Lookups are exact and
 * case-sensitive, so "join" and "JOIN" are separate entries. A word held in both sets, such as
 * "monitor" or "join", simply matches once. Nothing outside the static block writes to either set,
 * so after class initialization isKeywordOrReserved only reads them.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * A set of MonitorScript keywords and reserved words. 
 */
class MonitorScriptKeywords
{
	/**
	 * Filled only in the static block below; HashSet gives constant-time lookups but no defined
	 * iteration order.
	 */
	private static HashSet<String> keywordSet;
	/**
	 * Mixes upper-case and lower-case spellings; it overlaps keywordSet on "monitor" and "join",
	 * which is harmless because lookups test the union of both sets.
	 */
	private static HashSet<String> reservedWordSet;
	static {
		// The static block runs once, before any static method of the class can run, so both sets
		// are fully populated before the first lookup.
		keywordSet = new HashSet<String>();
		keywordSet.add("catch");
		keywordSet.add("select");
		keywordSet.add("aggregate");
		keywordSet.add("bounded");
		keywordSet.add("every");
		keywordSet.add("in");
		keywordSet.add("optional");
		keywordSet.add("partition");
		
		keywordSet.add("default");
		keywordSet.add("ifpresent");
		
		keywordSet.add("send");
		keywordSet.add("else");
		keywordSet.add("to");
		keywordSet.add("join");
		keywordSet.add("having");
		keywordSet.add("wildcard");
		keywordSet.add("not");
		keywordSet.add("false");
		keywordSet.add("unmatched");
		keywordSet.add("stream");
		keywordSet.add("currentTime");
		
		keywordSet.add("unique");
		
		keywordSet.add("where");
		keywordSet.add("at");
		keywordSet.add("print");
		keywordSet.add("from");
		keywordSet.add("new");
		keywordSet.add("spawn");
		keywordSet.add("true");
		keywordSet.add("retain");
		keywordSet.add("emit");
		keywordSet.add("all");
		keywordSet.add("constant");
		keywordSet.add("on");
		keywordSet.add("wait");
		keywordSet.add("event");
		keywordSet.add("rstream");
		keywordSet.add("xor");
		keywordSet.add("return");
		keywordSet.add("for");
		keywordSet.add("as");
		keywordSet.add("static");
		keywordSet.add("returns");
		keywordSet.add("any");
		keywordSet.add("then");
		keywordSet.add("break");
		keywordSet.add("sequence");
		keywordSet.add("die");
		keywordSet.add("enqueue");
		keywordSet.add("log");
		keywordSet.add("route");
		keywordSet.add("switch");
		keywordSet.add("case");
		keywordSet.add("within");
		keywordSet.add("using");
		keywordSet.add("equals");
		keywordSet.add("with");
		keywordSet.add("persistent");
		keywordSet.add("while");
		keywordSet.add("unbounded");
		keywordSet.add("try");
		keywordSet.add("package");
		keywordSet.add("if");
		keywordSet.add("and");
		keywordSet.add("decimal");
		keywordSet.add("monitor");
		keywordSet.add("or");
		keywordSet.add("string");
		keywordSet.add("by");
		keywordSet.add("float");
		keywordSet.add("group");
		keywordSet.add("boolean");
		keywordSet.add("continue");
		keywordSet.add("throw");
		keywordSet.add("dictionary");
		keywordSet.add("completed");
		keywordSet.add("integer");
		keywordSet.add("import");

		keywordSet.add("action");

		/* similar but different in other languages: */
		
		reservedWordSet = new HashSet<String>();
		// Case matters in this set: both "smallest" and "SMALLEST" are added, since contains
		// compares exact strings and would not match one spelling against the other.
		reservedWordSet.add("assert");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("char");

		reservedWordSet.add("void");
		reservedWordSet.add("private");
		reservedWordSet.add("monitor");
		reservedWordSet.add("transient");
		
		reservedWordSet.add("JOIN");
		reservedWordSet.add("NOT");
		reservedWordSet.add("RETAIN");
		
		reservedWordSet.add("volatile");
		reservedWordSet.add("WITH");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("WHERE");
		// This is the four-letter string, not a null reference, so isKeywordOrReserved("null")
		// returns true.
		reservedWordSet.add("null");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("public");
		reservedWordSet.add("FALSE");

		reservedWordSet.add("SELECT");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("await");
		reservedWordSet.add("join");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("eval");
		
		reservedWordSet.add("throws");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("native");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("sync");
		reservedWordSet.add("window");
		reservedWordSet.add("OR");
		reservedWordSet.add("interface");
		reservedWordSet.add("finally");
		
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("runtime");
		reservedWordSet.add("byte");
		reservedWordSet.add("AND");
		reservedWordSet.add("table");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("FROM");
		
		reservedWordSet.add("streamsource");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("BY");
		reservedWordSet.add("enum");
		
		reservedWordSet.add("largest");
		reservedWordSet.add("implements");
		reservedWordSet.add("sortedsequence");
		
		reservedWordSet.add("IN");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("class");
		reservedWordSet.add("protected");
		reservedWordSet.add("super");
		reservedWordSet.add("abstract");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("except");
		reservedWordSet.add("ALL");
		reservedWordSet.add("extends");
		reservedWordSet.add("immutable");
		reservedWordSet.add("smallest");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("bignum");
	}
	
	/** Not instantiable; all members are static. */
	private MonitorScriptKeywords()
	{
	}
	
	/**
	 * Returns true if the given string is a keyword
	 * or reserved word (from a different language).
	 * @param s The string to check.
	 * @return True if the string is a MonitorScript keyword or reserved string.
	 */
	static boolean isKeywordOrReserved(String s)
	{
		// The OR short-circuits, so a keyword hit skips the second lookup. A null argument gives
		// false, since HashSet.contains accepts null and neither set holds a null element.
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}

	public static void main(String[] args)
	{ // prints all keywords, one per line
		// Prints only keywordSet, not the reserved words, in HashSet iteration order, which is not
		// the order the words were added.
		for (String s : keywordSet) System.out.println(s);
	}

}
