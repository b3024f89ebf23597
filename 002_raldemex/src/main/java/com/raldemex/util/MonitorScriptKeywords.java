/*
 * Holds two fixed sets of MonitorScript words, filled once by the static initializer when the
 * class loads, and answers whether a string is in either set. The sets are private and only read
 * after initialization, so isKeywordOrReserved and main share read-only state. isKeywordOrReserved
 * is the lookup the package uses, and main only lists the keyword set.
 */
package com.raldemex.util;

import java.util.HashSet;

class MonitorScriptKeywords {
	/**
	 * Assigned in the static block rather than at its declaration. Either way it is filled before
	 * any static method can run, because class initialization completes first.
	 */
	private static HashSet<String> keywordSet;

	/**
	 * Lookups use exact, case-sensitive String equality, so uppercase spellings such as "AND" or
	 * "WHERE" need their own entries here. Lowercase "and" and "where" are matched through
	 * keywordSet instead.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();

	static {
		keywordSet = new HashSet<String>();
		// Keywords of MonitorScript
		// $MonitorScript
		keywordSet.add("where");
		keywordSet.add("at");
		keywordSet.add("enqueue");
		keywordSet.add("aggregate");
		keywordSet.add("and");
		keywordSet.add("new");
		keywordSet.add("event");
		keywordSet.add("die");
		keywordSet.add("completed");
		keywordSet.add("package");
		keywordSet.add("true");
		keywordSet.add("rstream");
		keywordSet.add("while");
		keywordSet.add("boolean");
		keywordSet.add("catch");
		keywordSet.add("unique");
		keywordSet.add("log");
		keywordSet.add("not");
		keywordSet.add("unbounded");
		keywordSet.add("action");
		keywordSet.add("retain");
		keywordSet.add("if");
		keywordSet.add("as");
		keywordSet.add("return");
		keywordSet.add("every");
		keywordSet.add("then");
		keywordSet.add("decimal");
		keywordSet.add("wildcard");
		keywordSet.add("all");
		keywordSet.add("false");
		keywordSet.add("case");
		keywordSet.add("partition");
		keywordSet.add("else");
		keywordSet.add("ifpresent");
		keywordSet.add("or");
		keywordSet.add("stream");
		keywordSet.add("having");
		keywordSet.add("dictionary");
		keywordSet.add("from");
		keywordSet.add("constant");
		keywordSet.add("spawn");
		keywordSet.add("returns");
		keywordSet.add("persistent");
		keywordSet.add("group");
		keywordSet.add("bounded");
		keywordSet.add("with");
		keywordSet.add("sequence");
		keywordSet.add("to");
		keywordSet.add("wait");
		// Mixed case matters here: only the exact spelling "currentTime" matches, and
		// "currenttime" does not.
		keywordSet.add("currentTime");
		keywordSet.add("using");
		keywordSet.add("for");
		keywordSet.add("string");
		keywordSet.add("any");
		keywordSet.add("import");
		keywordSet.add("xor");
		keywordSet.add("switch"); 
		keywordSet.add("unmatched"); 
		keywordSet.add("monitor"); 
		keywordSet.add("join"); 
		keywordSet.add("float");
		keywordSet.add("route");
		keywordSet.add("static");
		keywordSet.add("print");
		keywordSet.add("continue");
		keywordSet.add("select");
		keywordSet.add("integer");
		keywordSet.add("optional");
		keywordSet.add("send");
		keywordSet.add("by");
		keywordSet.add("within");
		keywordSet.add("on");
		keywordSet.add("try");
		keywordSet.add("default");
		keywordSet.add("emit");
		keywordSet.add("break");
		keywordSet.add("in");
		keywordSet.add("throw");
		keywordSet.add("equals");
		
		// $ReservedWords
		reservedWordSet.add("char");
	    reservedWordSet.add("assert");
		reservedWordSet.add("void");		
		// "monitor" and "join" are also in keywordSet. The overlap does not change any result,
		// because the lookup ORs the two sets. A repeated add within one set is ignored by
		// HashSet.
		reservedWordSet.add("monitor");
		reservedWordSet.add("join");
		reservedWordSet.add("immutable");
		reservedWordSet.add("super");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("smallest");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("AND");
		reservedWordSet.add("interface");
		reservedWordSet.add("throws");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("IN");
		reservedWordSet.add("runtime");
		reservedWordSet.add("transient");
		reservedWordSet.add("window");
		reservedWordSet.add("OR");
		reservedWordSet.add("extends");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("protected");
		reservedWordSet.add("sync");
		reservedWordSet.add("byte");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("except");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("FROM");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("ALL");
		reservedWordSet.add("await");
		reservedWordSet.add("implements");
		reservedWordSet.add("enum");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("largest");
		reservedWordSet.add("WITH");
		reservedWordSet.add("volatile");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("eval");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("private");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("public");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("table");
		reservedWordSet.add("class");
		reservedWordSet.add("BY");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("abstract");
		reservedWordSet.add("native");
		reservedWordSet.add("NOT");
		reservedWordSet.add("bignum");
	    reservedWordSet.add("finally");
	    reservedWordSet.add("null");
	}


	/**
	 * Prevent instances of the class from being created.
	 */
	private MonitorScriptKeywords() {
	}

	/**
	 * Returns true when s equals an entry of either set. For example, "where" is true through
	 * keywordSet, "WHERE" is true through reservedWordSet, and "Where" is false. An empty string
	 * gives false. So does null, since HashSet.contains(null) is false when no null was ever
	 * added.
	 */
	static boolean isKeywordOrReserved(String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}

	/**
	 * Prints only the keyword set, one word per line, in HashSet iteration order rather than
	 * insertion order. Reserved words are not printed.
	 */
	public static void main(String[] args) {
		for (String s : keywordSet) {
			System.out.println(s);
		}
	}
}
