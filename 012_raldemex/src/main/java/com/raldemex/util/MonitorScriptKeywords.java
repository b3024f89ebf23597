/*
 * Holds two fixed sets of MonitorScript words, a keyword set and a reserved-word set, which the
 * static initializer fills once when the class is first initialized. isKeywordOrReserved answers
 * exact, case-sensitive membership queries against both sets together, returning true for a word
 * found in either. The main method prints the keyword set to standard output.
 */
package com.raldemex.util;

import java.util.HashSet;

/** MonitorScriptKeywords is a class containing all the keywords and reserved words in MonitorScript. 
 */
class MonitorScriptKeywords {

	/**
	 * Lowercase keywords. Only the static block below fills this set, and the code shown never
	 * changes it afterwards, so reads after class initialization need no locking.
	 */
	private static HashSet<String> keywordSet;
	/**
	 * Reserved words, in both lowercase and all-uppercase spellings. Some entries, such as monitor
	 * and join, are also in the keyword set. This does no harm, because the lookup only asks
	 * whether either set holds the word.
	 */
	private static HashSet<String> reservedWordSet;

	static {
		// Both sets must exist before any add call. The initializer runs before any static method
		// can read them, so isKeywordOrReserved never sees a null or half-filled set.
		keywordSet = new HashSet<String>();
		reservedWordSet = new HashSet<String>();
		keywordSet.add("default");
		keywordSet.add("break");
		keywordSet.add("every");
		keywordSet.add("integer");
		keywordSet.add("unique");
		keywordSet.add("log");
		keywordSet.add("package");
		keywordSet.add("catch");
		keywordSet.add("monitor");
		keywordSet.add("for");
		keywordSet.add("xor");
		keywordSet.add("select");
		keywordSet.add("wildcard");
		keywordSet.add("stream");
		keywordSet.add("all");
		keywordSet.add("having");
		keywordSet.add("string");
		keywordSet.add("if");
		keywordSet.add("emit");
		keywordSet.add("persistent");
		keywordSet.add("partition");
		keywordSet.add("from");
		keywordSet.add("not");
		keywordSet.add("any");
		keywordSet.add("retain");
		keywordSet.add("wait");
		keywordSet.add("equals");
		keywordSet.add("else");
		keywordSet.add("on");
		keywordSet.add("currentTime");
		keywordSet.add("return");
		keywordSet.add("throw");
		keywordSet.add("event");
		keywordSet.add("then");
		keywordSet.add("spawn");
		keywordSet.add("in");
		keywordSet.add("true");
		keywordSet.add("switch");
		keywordSet.add("action");
		keywordSet.add("send");
		keywordSet.add("static");
		keywordSet.add("case");
		keywordSet.add("import");
		keywordSet.add("where");
		keywordSet.add("dictionary");
		keywordSet.add("boolean");
		keywordSet.add("to");
		keywordSet.add("or");
		keywordSet.add("die");
		keywordSet.add("print");
		keywordSet.add("false");
		keywordSet.add("continue");
		keywordSet.add("sequence");
		keywordSet.add("try");
		keywordSet.add("new");
		keywordSet.add("by");
		keywordSet.add("unmatched");
		keywordSet.add("at");
		keywordSet.add("group");
		keywordSet.add("constant");
		keywordSet.add("unbounded");
		keywordSet.add("as");
		keywordSet.add("within");
		keywordSet.add("using");
		keywordSet.add("returns");
		keywordSet.add("enqueue");
		keywordSet.add("with");
		keywordSet.add("optional");
		keywordSet.add("decimal");
		keywordSet.add("aggregate");
		keywordSet.add("rstream");
		keywordSet.add("while");
		keywordSet.add("completed");
		keywordSet.add("ifpresent");
		keywordSet.add("bounded");
		keywordSet.add("join");
		keywordSet.add("float");
		keywordSet.add("route");
		keywordSet.add("and");

		// Uppercase entries are separate strings from their lowercase forms. For example, AND is
		// found here and and is in the keyword set, but And is in neither, so a mixed-case query
		// returns false.
		reservedWordSet.add("AND");
		reservedWordSet.add("extends");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("private");
		reservedWordSet.add("NOT");
		reservedWordSet.add("IN");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("transient");
		reservedWordSet.add("abstract");
		reservedWordSet.add("volatile");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("interface");
		reservedWordSet.add("monitor");
		reservedWordSet.add("smallest");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("sync");
		reservedWordSet.add("OR");
		reservedWordSet.add("throws");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("native");
		reservedWordSet.add("super");
		reservedWordSet.add("window");
		reservedWordSet.add("byte");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("finally");
		reservedWordSet.add("runtime");
		reservedWordSet.add("public");
		reservedWordSet.add("implements");
		reservedWordSet.add("null");
		reservedWordSet.add("LARGEST");		
		reservedWordSet.add("join");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("bignum");
		reservedWordSet.add("WITH");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("class");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("char");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("eval");
		reservedWordSet.add("except");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("protected");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("assert");
		reservedWordSet.add("BY");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("enum");
		reservedWordSet.add("table");
		reservedWordSet.add("ALL");
		reservedWordSet.add("largest");
		reservedWordSet.add("immutable");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("void");
		reservedWordSet.add("FROM");
		reservedWordSet.add("PARTITION");
	}

	/**
	 * The constructor is private, so the class is only used through its static members.
	 */
	private MonitorScriptKeywords() {
	}

	/**
	 * Returns true when s is in either set, checking keywords first. HashSet matches with
	 * String.equals, so a null argument yields false rather than an exception, and a word with
	 * surrounding whitespace does not match.
	 */
	static boolean isKeywordOrReserved(String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}

	/**
	 * Prints only the keyword set, one word per line, in HashSet iteration order, which is not the
	 * insertion order above. Reserved words are not printed.
	 */
	public static void main(String[] args) {
		for (String s : keywordSet)
			System.out.println(s);
	}

}
