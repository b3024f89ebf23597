/*
 * Holds two fixed sets of words, filled once when the class initializes, and answers whether a
 * string appears in either of them. Matching is exact and case-sensitive, so upper-case entries in
 * the second set count as separate words from their lower-case forms in the first. Nothing changes
 * the sets after the static blocks, and the main method prints only the first set.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * Package-private with a private constructor, so it is reached only through its static members
 * from within this package.
 */
class MonitorScriptKeywords {
	/**
	 * Assigned and filled in the next static block; Java runs static initializers in source order,
	 * so the set is complete before any method of the class can run.
	 */
	private static HashSet<String> keywordSet;

	static {
		keywordSet = new HashSet<String>();
		keywordSet.add("any");
		keywordSet.add("send");
		keywordSet.add("switch");
		keywordSet.add("on");
		keywordSet.add("retain");
		keywordSet.add("try");
		keywordSet.add("case");
		keywordSet.add("select");
		keywordSet.add("import");
		keywordSet.add("boolean");
		keywordSet.add("float");
		keywordSet.add("ifpresent");
		keywordSet.add("every");
		keywordSet.add("aggregate");
		keywordSet.add("route");
		keywordSet.add("with");
		keywordSet.add("integer");
		keywordSet.add("xor");
		keywordSet.add("constant");
		keywordSet.add("for");
		keywordSet.add("sequence");
		keywordSet.add("using");
		keywordSet.add("completed");
		keywordSet.add("package");
		keywordSet.add("having");
		keywordSet.add("log");
		keywordSet.add("partition");
		keywordSet.add("die");
		keywordSet.add("returns");
		keywordSet.add("else");
		keywordSet.add("all");
		keywordSet.add("unique");
		keywordSet.add("and");
		keywordSet.add("new");
		keywordSet.add("dictionary");
		keywordSet.add("to");
		keywordSet.add("action");
		keywordSet.add("default");
		keywordSet.add("emit");
		keywordSet.add("catch");
		keywordSet.add("rstream");
		keywordSet.add("event");
		keywordSet.add("monitor");
		keywordSet.add("or");
		keywordSet.add("persistent");
		keywordSet.add("by");
		keywordSet.add("static");
		keywordSet.add("within");
		keywordSet.add("unmatched");
		keywordSet.add("not");
		keywordSet.add("group");
		keywordSet.add("throw");
		keywordSet.add("if");
		keywordSet.add("equals");
		keywordSet.add("wildcard");
		keywordSet.add("print");
		keywordSet.add("in");
		keywordSet.add("then");
		keywordSet.add("where");
		keywordSet.add("decimal");
		keywordSet.add("as");
		keywordSet.add("join");
		keywordSet.add("stream");
		keywordSet.add("true");
		keywordSet.add("string");
		keywordSet.add("at");
		keywordSet.add("from");
		keywordSet.add("break");
		keywordSet.add("while");
		keywordSet.add("enqueue");
		keywordSet.add("currentTime");
		keywordSet.add("spawn");
		keywordSet.add("continue");
		keywordSet.add("wait");
		keywordSet.add("false");
		keywordSet.add("bounded");
		keywordSet.add("optional");
		keywordSet.add("unbounded");
		keywordSet.add("return");
	}
	
	/**
	 * Created at its declaration and filled by the static block below. "join" and "monitor" also
	 * appear in the keyword set, which does not change any lookup result because the two sets are
	 * checked with or.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	static {
		reservedWordSet.add("protected");
		reservedWordSet.add("FROM");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("AND");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("implements");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("bignum");
		reservedWordSet.add("join");
		reservedWordSet.add("byte");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("WITH");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("char");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("throws");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("transient");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("OR");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("volatile");
		reservedWordSet.add("private");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("assert");
		reservedWordSet.add("native");
		reservedWordSet.add("interface");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("table");
		reservedWordSet.add("largest");
		reservedWordSet.add("class");
		reservedWordSet.add("sync");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("runtime");
		reservedWordSet.add("IN");
		reservedWordSet.add("super");
		reservedWordSet.add("NOT");
		reservedWordSet.add("finally");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("immutable");
		reservedWordSet.add("BY");
		reservedWordSet.add("ALL");
		reservedWordSet.add("window");
		reservedWordSet.add("extends");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("enum");
		reservedWordSet.add("null");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("public");
		reservedWordSet.add("smallest");
		reservedWordSet.add("void");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("eval");
		reservedWordSet.add("except");
		reservedWordSet.add("monitor");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("abstract");
	}

	/**
	 * private constructor because this is utility class
	 * 
	 */
	private MonitorScriptKeywords() {
	}

	/**
	 * Returns true when s matches an entry of either set exactly. For example, "from" is found in
	 * the keyword set and "FROM" in the reserved set, but "From" is in neither, so it gives false.
	 * A null or empty string matches no entry and also gives false.
	 */
	static boolean isKeywordOrReserved(String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}

	// prints all keywords, one per line
	public static void main(String[] args) {
		// Prints in HashSet iteration order, not the order of the add calls, and words that are
		// only in the reserved set are never printed.
		for (String s : keywordSet) {
			System.out.println(s);
		}
	}
}
