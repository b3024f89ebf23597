/*
 * Keeps two fixed word sets, one of MonitorScript keywords and one of reserved words, and answers
 * whether a string is in either of them. Both sets are filled by static initializers when the
 * class loads, and nothing else in the class adds to or removes from them. Lookups use exact,
 * case-sensitive string equality.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * Package-private with a private constructor, so code within com.raldemex.util uses it only
 * through its static members.
 */
class MonitorScriptKeywords {
	/* 
		Actual MonitorScript keywords.
	*/
	private static HashSet<String> keywordSet = new HashSet<String>();
	static {
		// Case matters here: "where" in this set and "WHERE" in the reserved set are separate
		// entries, and a form such as "Where" matches neither set. The order of the add calls
		// makes no difference to the lookup result.
		keywordSet.add("event");
		keywordSet.add("emit");
		keywordSet.add("wildcard");
		keywordSet.add("optional");
		keywordSet.add("select");
		keywordSet.add("using");
		keywordSet.add("join");
		keywordSet.add("xor");
		keywordSet.add("and");
		keywordSet.add("then");
		keywordSet.add("monitor");
		keywordSet.add("string");
		keywordSet.add("in");
		keywordSet.add("sequence");
		keywordSet.add("rstream");
		keywordSet.add("print");
		keywordSet.add("where");
		keywordSet.add("retain");
		keywordSet.add("not");
		keywordSet.add("completed");
		keywordSet.add("ifpresent");
		keywordSet.add("at");
		keywordSet.add("if");
		keywordSet.add("true");
		keywordSet.add("having");
		keywordSet.add("returns");
		keywordSet.add("every");
		keywordSet.add("while");
		keywordSet.add("spawn");
		keywordSet.add("currentTime");
		keywordSet.add("stream");
		keywordSet.add("package");
		keywordSet.add("false");
		keywordSet.add("unmatched");
		keywordSet.add("with");
		keywordSet.add("bounded");
		keywordSet.add("as");
		keywordSet.add("aggregate");
		keywordSet.add("else");
		keywordSet.add("all");
		keywordSet.add("boolean");
		keywordSet.add("on");
		keywordSet.add("log");
		keywordSet.add("partition");
		keywordSet.add("new");
		keywordSet.add("send");
		keywordSet.add("persistent");
		keywordSet.add("case");
		keywordSet.add("try");
		keywordSet.add("route");
		keywordSet.add("break");
		keywordSet.add("return");
		keywordSet.add("or");
		keywordSet.add("integer");
		keywordSet.add("throw");
		keywordSet.add("enqueue");
		keywordSet.add("float");
		keywordSet.add("unbounded");
		keywordSet.add("unique");
		keywordSet.add("default");
		keywordSet.add("import");
		keywordSet.add("from");
		keywordSet.add("to");
		keywordSet.add("switch");
		keywordSet.add("by");
		keywordSet.add("dictionary");
		keywordSet.add("constant");
		keywordSet.add("die");
		keywordSet.add("static");
		keywordSet.add("action");
		keywordSet.add("continue");
		keywordSet.add("wait");
		keywordSet.add("for");
		keywordSet.add("any");
		keywordSet.add("equals");
		keywordSet.add("group");
		keywordSet.add("decimal");
		keywordSet.add("catch");
		keywordSet.add("within");
	}

	/*
		Reserved words that are not keywords but still cannot be used as identifiers.
	*/
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	static {
		// Some words appear in both sets, for example "join" and "monitor". A HashSet ignores
		// duplicate adds, and a match in either set gives true, so the overlap does not change any
		// result.
		reservedWordSet.add("interface");
		reservedWordSet.add("await");
		reservedWordSet.add("except");
		reservedWordSet.add("public");
		reservedWordSet.add("runtime");
		
		// Upper-case forms are listed one by one because there is no case folding. A word such as
		// "LARGEST" needs its own entry to be caught, even though "largest" is also listed.
		reservedWordSet.add("WHERE");
		reservedWordSet.add("super");
		reservedWordSet.add("eval");
		reservedWordSet.add("BY");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("largest");
		reservedWordSet.add("OR");
		reservedWordSet.add("volatile");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("FROM");
		reservedWordSet.add("join");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("NOT");
		reservedWordSet.add("implements");
		reservedWordSet.add("void");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("private");
		reservedWordSet.add("char");
		reservedWordSet.add("sync");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("bignum");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("throws");
		reservedWordSet.add("AND");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("native");
		reservedWordSet.add("monitor");
		reservedWordSet.add("byte");
		reservedWordSet.add("assert");
		reservedWordSet.add("abstract");
		reservedWordSet.add("immutable");
		reservedWordSet.add("transient");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("protected");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("extends");
		reservedWordSet.add("class");
		reservedWordSet.add("finally");
		reservedWordSet.add("WITH");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("ALL");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("IN");
		reservedWordSet.add("smallest");
		reservedWordSet.add("table");
		reservedWordSet.add("window");
		reservedWordSet.add("null");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("enum");
		reservedWordSet.add("EQUALS");
	}
	
	private MonitorScriptKeywords() {
	}
	
	/**
	 * Checks the keyword set first and the reserved set only if that misses. For example, "join"
	 * returns true from the keyword set, "LARGEST" returns true from the reserved set, and "Join"
	 * returns false. A null argument gives false, because HashSet.contains accepts null without
	 * throwing.
	 */
	static boolean isKeywordOrReserved(final String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}
	
	/**
	 * Prints only the keyword set, one word per line, and ignores args. The order follows HashSet
	 * iteration, which is unspecified and need not match the insertion order above. Reserved words
	 * are not printed.
	 */
	public static void main(final String[] args) {
		for(String s : keywordSet) {
			System.out.println(s);
		}
	}
}
