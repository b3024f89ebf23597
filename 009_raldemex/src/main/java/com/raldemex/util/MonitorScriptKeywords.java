/*
 * Holds two fixed sets of words for a monitor scripting language and answers whether a token
 * belongs to either of them. Both sets are filled once by the static initializer when the class
 * loads, and are only read after that. Matching is exact and case-sensitive, which is why many
 * upper-case forms are listed beside their lower-case forms.
 */
package com.raldemex.util;

import java.util.HashSet;

class MonitorScriptKeywords {
	/**
	 * Filled only by the static block below; a token must equal an entry exactly, so "true"
	 * matches but "True" does not.
	 */
	private static HashSet<String> keywordSet = new HashSet<String>();
	
	// The following words are reserved, but are not keywords yet.
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	
	static {
		// The order of these adds does not matter, because a HashSet keeps no order and silently
		// ignores a repeated add of the same string.
		keywordSet.add("break");
		keywordSet.add("not");
		keywordSet.add("if");
		keywordSet.add("as");
		keywordSet.add("on");
		keywordSet.add("group");
		keywordSet.add("send");
		keywordSet.add("wait");
		keywordSet.add("unbounded");
		keywordSet.add("while");
		keywordSet.add("completed");
		keywordSet.add("having");
		keywordSet.add("integer");
		keywordSet.add("bounded");
		keywordSet.add("case");
		keywordSet.add("then");
		keywordSet.add("route");
		keywordSet.add("select");
		keywordSet.add("enqueue");
		keywordSet.add("in");
		keywordSet.add("any");
		keywordSet.add("all");
		keywordSet.add("false");
		keywordSet.add("return");
		keywordSet.add("event");
		keywordSet.add("join");
		keywordSet.add("float");
		keywordSet.add("to");
		keywordSet.add("throw");
		keywordSet.add("package");
		keywordSet.add("for");
		keywordSet.add("dictionary");
		keywordSet.add("currentTime");
		keywordSet.add("action");
		keywordSet.add("ifpresent");
		keywordSet.add("boolean");
		keywordSet.add("at");
		keywordSet.add("partition");
		keywordSet.add("else");
		keywordSet.add("aggregate");
		keywordSet.add("catch");
		keywordSet.add("every");
		keywordSet.add("returns");
		keywordSet.add("retain");
		keywordSet.add("xor");
		keywordSet.add("print");
		keywordSet.add("where");
		keywordSet.add("with");
		keywordSet.add("sequence");
		keywordSet.add("and");
		keywordSet.add("optional");
		keywordSet.add("by");
		keywordSet.add("decimal");
		keywordSet.add("wildcard");
		keywordSet.add("try");
		keywordSet.add("static");
		keywordSet.add("constant");
		keywordSet.add("import");
		keywordSet.add("new");
		keywordSet.add("continue");
		keywordSet.add("within");
		keywordSet.add("monitor");
		keywordSet.add("rstream");
		keywordSet.add("emit");
		keywordSet.add("from");
		keywordSet.add("string");
		keywordSet.add("log");
		keywordSet.add("spawn");
		keywordSet.add("or");
		keywordSet.add("unique");
		keywordSet.add("unmatched");
		keywordSet.add("persistent");
		keywordSet.add("true");
		keywordSet.add("die");
		keywordSet.add("default");
		keywordSet.add("equals");
		keywordSet.add("stream");
		keywordSet.add("using");
		keywordSet.add("switch");
		
		// Some words, such as "monitor" and "join", are added to both sets; isKeywordOrReserved
		// ORs the two lookups, so such a word gives true once either way.
		reservedWordSet.add("synchronized");
		reservedWordSet.add("sync");
		reservedWordSet.add("monitor");
		// Upper-case variants need their own entries because HashSet lookup uses String.equals.
		// For example, "SELECT" is found here and "select" is found in keywordSet, but "Select" is
		// in neither set and is accepted as an ordinary token.
		reservedWordSet.add("TRUE");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("await");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("finally");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("throws");
		reservedWordSet.add("window");
		reservedWordSet.add("NOT");
		reservedWordSet.add("class");
		reservedWordSet.add("IN");
		reservedWordSet.add("volatile");
		reservedWordSet.add("null");
		reservedWordSet.add("table");
		reservedWordSet.add("protected");
		reservedWordSet.add("transient");
		reservedWordSet.add("OR");
		reservedWordSet.add("assert");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("join");
		reservedWordSet.add("byte");
		reservedWordSet.add("bignum");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("extends");
		reservedWordSet.add("smallest");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("eval");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("public");
		reservedWordSet.add("except");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("abstract");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("enum");
		reservedWordSet.add("void");
		reservedWordSet.add("private");
		reservedWordSet.add("runtime");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("immutable");
		reservedWordSet.add("WITH");
		reservedWordSet.add("ALL");
		reservedWordSet.add("interface");
		reservedWordSet.add("native");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("AND");
		reservedWordSet.add("implements");
		reservedWordSet.add("FROM");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("largest");
		reservedWordSet.add("char");
		reservedWordSet.add("BY");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("super");		
	}
	// private constructor to stop instances.
	private MonitorScriptKeywords()	{}
	
	// Returns a boolean indicating if the token is a keyword or a reserved word.
	static boolean isKeywordOrReserved(String s) {
		// The keyword set is checked first and the OR short-circuits, so the reserved set is
		// consulted only on a miss. Example: "await" misses keywordSet, hits reservedWordSet, and
		// returns true. A null argument returns false, since a HashSet that never stored null
		// reports it absent.
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}

	// Shortcut method for viewing the set of keywords.
	public static void main(String[] args) {
		// Prints only the keyword set, never the reserved words, one per line, in HashSet
		// iteration order, which is unspecified and need not match the order of the adds above.
		for(String s: keywordSet) {
			System.out.println(s);
		}
	}
}
