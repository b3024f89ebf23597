/*
 * Holds two fixed sets of words for the monitor script language, filled by static initializers
 * when the class loads, and answers whether a string is in either one. isKeywordOrReserved checks
 * the keyword set first and then the reserved-word set, using exact, case-sensitive matching, so
 * "JOIN" and "join" are separate entries. No method changes the sets after the static initializers
 * run, so every lookup sees the same contents. main prints only the keyword set.
 */
package com.raldemex.util;

import java.util.HashSet;

/** This class detects keywords and reserved words of the monitor script language. 
 *  <p>
 *  Lookups are case-sensitive. */

class MonitorScriptKeywords {
	
	/**
	 * The private constructor stops instances from being made, since every member is static.
	 */
	private MonitorScriptKeywords(){}
	
	/**
	 * Filled by the static block below. A HashSet keeps no insertion order, so main prints the
	 * words in hash order rather than in the order they are added here.
	 */
	private static HashSet<String> keywordSet = new HashSet<String>();
	static {
		keywordSet.add("switch");
		keywordSet.add("join");
		keywordSet.add("integer");
		keywordSet.add("break");
		keywordSet.add("unique");
		keywordSet.add("decimal");
		keywordSet.add("die");
		keywordSet.add("where");
		keywordSet.add("enqueue");
		keywordSet.add("catch");
		keywordSet.add("case");
		keywordSet.add("continue");
		keywordSet.add("all");
		keywordSet.add("rstream");
		keywordSet.add("having");
		keywordSet.add("try");
		keywordSet.add("to");
		keywordSet.add("return");
		keywordSet.add("group");
		keywordSet.add("using");
		keywordSet.add("xor");
		keywordSet.add("from");
		keywordSet.add("print");
		keywordSet.add("at");
		keywordSet.add("wildcard");
		keywordSet.add("not");
		keywordSet.add("unbounded");
		keywordSet.add("boolean");
		keywordSet.add("monitor");
		keywordSet.add("partition");
		keywordSet.add("true");
		keywordSet.add("float");
		keywordSet.add("aggregate");
		keywordSet.add("retain");
		keywordSet.add("throw");
		keywordSet.add("as");
		keywordSet.add("then");
		keywordSet.add("and");
		keywordSet.add("optional");
		keywordSet.add("sequence");
		keywordSet.add("stream");
		keywordSet.add("within");
		keywordSet.add("default");
		keywordSet.add("log");
		keywordSet.add("dictionary");
		keywordSet.add("persistent");
		keywordSet.add("with");
		keywordSet.add("any");
		keywordSet.add("for");
		keywordSet.add("route");
		keywordSet.add("action");
		keywordSet.add("every");
		keywordSet.add("string");
		keywordSet.add("on");
		keywordSet.add("select");
		keywordSet.add("unmatched");
		keywordSet.add("if");
		keywordSet.add("spawn");
		keywordSet.add("equals");
		keywordSet.add("wait");
		keywordSet.add("static");
		keywordSet.add("or");
		keywordSet.add("currentTime");
		keywordSet.add("send");
		keywordSet.add("while");
		keywordSet.add("bounded");
		keywordSet.add("false");
		keywordSet.add("returns");
		keywordSet.add("in");
		keywordSet.add("import");
		keywordSet.add("constant");
		keywordSet.add("completed");
		keywordSet.add("event");
		keywordSet.add("by");
		keywordSet.add("package");
		keywordSet.add("new");
		keywordSet.add("else");
		keywordSet.add("emit");
		keywordSet.add("ifpresent");
	}
	
	/**
	 * A word needs to be in only one of the two sets to be rejected by isKeywordOrReserved.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	static {
		// Upper-case forms such as "UNIQUE" and "SELECT" are listed here, and their lower-case
		// forms are keywords, so both casings match. A mixed-case spelling such as "Select" is in
		// neither set and is not matched.
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("table");
		reservedWordSet.add("throws");
		reservedWordSet.add("volatile");
		// "join" is in the keyword set as well. Being in both sets does no harm, because the
		// lookup only ORs the two contains results.
		reservedWordSet.add("join");
		reservedWordSet.add("WITH");
		reservedWordSet.add("eval");
		reservedWordSet.add("ALL");
		reservedWordSet.add("class");
		reservedWordSet.add("interface");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("immutable");
		reservedWordSet.add("sync");
		reservedWordSet.add("BY");
		reservedWordSet.add("extends");
		reservedWordSet.add("except");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("bignum");
		reservedWordSet.add("super");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("implements");
		reservedWordSet.add("runtime");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("window");
		reservedWordSet.add("private");
		reservedWordSet.add("char");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("finally");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("enum");
		reservedWordSet.add("smallest");
		reservedWordSet.add("byte");
		reservedWordSet.add("AND");
		reservedWordSet.add("native");
		reservedWordSet.add("LARGEST");
		// "monitor" is also a keyword. Like "join", the second entry does not change any lookup
		// result.
		reservedWordSet.add("monitor");
		reservedWordSet.add("null");
		reservedWordSet.add("void");
		reservedWordSet.add("abstract");
		reservedWordSet.add("NOT");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("IN");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("assert");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("largest");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("protected");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("transient");
		reservedWordSet.add("OR");
		reservedWordSet.add("FROM");
		reservedWordSet.add("public");
		reservedWordSet.add("GROUP");
	}
	
	// case-sensitive lookup in both sets
	static boolean isKeywordOrReserved(String s) {
		// Example: "currentTime" matches the keyword set and returns true, while "currenttime"
		// matches neither set and returns false. A null argument also returns false, because
		// HashSet.contains accepts null.
		return (keywordSet.contains(s) || reservedWordSet.contains(s));
	}
	
	// prints the keyword set
	public static void main(String args[]) {
		// Only keywords are printed, one per line, and reserved words are left out.
		for (String s : keywordSet) {
			System.out.println(s);
		}
	}
}
