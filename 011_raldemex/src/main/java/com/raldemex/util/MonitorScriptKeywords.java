/*
 * Answers whether a string belongs to either of two fixed word sets, the EPL keywords and the
 * reserved words, so validation code can tell the user why a name was rejected. Both sets are
 * filled once in the static initializer and only read afterwards. isKeywordOrReserved checks the
 * keyword set first and then the reserved-word set, and main prints the keyword set. Matching is
 * exact and case-sensitive, so the upper-case entries in the reserved set are different words from
 * their lower-case keyword forms.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
* Helper class which provides a method for checking whether strings are keywords 
* or reserved words in the EPL language, for use when validating user supplied strings,
* to produce better error messages.
*/
/* package */ class MonitorScriptKeywords {
	/**
	 * Lower-case language keywords, plus currentTime in mixed case; written only by the static
	 * initializer.
	 */
	private static HashSet<String> keywordSet = new HashSet<String>();
	
	/**
	 * Words that are not keywords but still cannot be used, including upper-case spellings such as
	 * NOT and WHERE and Java words such as class; also written only by the static initializer.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	
	static {
		// The order of these additions does not matter, since a HashSet keeps no order and only
		// membership is tested.
		keywordSet.add("returns");
		keywordSet.add("aggregate");
		keywordSet.add("group");
		keywordSet.add("by");
		keywordSet.add("return");
		keywordSet.add("stream");
		keywordSet.add("sequence");
		keywordSet.add("break");
		keywordSet.add("string");
		keywordSet.add("to");
		keywordSet.add("unbounded");
		keywordSet.add("unique");
		keywordSet.add("from");
		keywordSet.add("optional");
		keywordSet.add("unmatched");
		keywordSet.add("route");
		keywordSet.add("catch");
		keywordSet.add("event");
		keywordSet.add("import");
		keywordSet.add("xor");
		keywordSet.add("float");
		keywordSet.add("completed");
		keywordSet.add("integer");
		keywordSet.add("rstream");
		keywordSet.add("emit");
		keywordSet.add("persistent");
		keywordSet.add("decimal");
		keywordSet.add("bounded");
		keywordSet.add("static");
		keywordSet.add("true");
		keywordSet.add("join");
		keywordSet.add("retain");
		keywordSet.add("with");
		keywordSet.add("not");
		keywordSet.add("if");
		keywordSet.add("equals");
		keywordSet.add("else");
		keywordSet.add("wildcard");
		keywordSet.add("while");
		keywordSet.add("at");
		keywordSet.add("having");
		keywordSet.add("monitor");
		keywordSet.add("in");
		keywordSet.add("new");
		keywordSet.add("boolean");
		keywordSet.add("within");
		keywordSet.add("switch");
		keywordSet.add("send");
		keywordSet.add("enqueue");
		keywordSet.add("false");
		keywordSet.add("print");
		keywordSet.add("on");
		keywordSet.add("ifpresent");
		keywordSet.add("case");
		keywordSet.add("and");
		keywordSet.add("spawn");
		keywordSet.add("then");
		keywordSet.add("as");
		keywordSet.add("for");
		keywordSet.add("using");
		keywordSet.add("dictionary");
		keywordSet.add("currentTime");
		keywordSet.add("or");
		keywordSet.add("package");
		keywordSet.add("where");
		keywordSet.add("select");
		keywordSet.add("constant");
		keywordSet.add("throw");
		keywordSet.add("action");
		keywordSet.add("log");
		keywordSet.add("continue");
		keywordSet.add("every");
		keywordSet.add("partition");
		keywordSet.add("all");
		keywordSet.add("die");
		keywordSet.add("wait");
		keywordSet.add("any");
		keywordSet.add("default");
		keywordSet.add("try");
		
		// reserved words
		reservedWordSet.add("NOT");
		reservedWordSet.add("super");
		reservedWordSet.add("assert");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("table");
		reservedWordSet.add("byte");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("implements");
		reservedWordSet.add("public");
		reservedWordSet.add("except");
		// Some words appear in both sets, for example join and monitor; the duplicate is harmless
		// because the lookup accepts a match in either set.
		reservedWordSet.add("join");
		reservedWordSet.add("BY");
		reservedWordSet.add("eval");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("IN");
		reservedWordSet.add("WITH");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("largest");
		reservedWordSet.add("private");
		reservedWordSet.add("extends");
		reservedWordSet.add("transient");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("null");
		reservedWordSet.add("abstract");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("bignum");
		reservedWordSet.add("interface");
		reservedWordSet.add("AND");
		reservedWordSet.add("class");
		reservedWordSet.add("throws");
		reservedWordSet.add("OR");
		reservedWordSet.add("protected");
		reservedWordSet.add("void");
		reservedWordSet.add("window");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("finally");
		reservedWordSet.add("runtime");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("smallest");
		reservedWordSet.add("ALL");
		reservedWordSet.add("enum");
		reservedWordSet.add("immutable");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("native");
		reservedWordSet.add("volatile");
		reservedWordSet.add("await");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("FROM");
		reservedWordSet.add("char");
		reservedWordSet.add("monitor");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("sync");
	}
	private MonitorScriptKeywords() {}
	/**
	 * Returns <code>true</code> if {@code s} is an EPL keyword or 
	 * reserved word, else false.
	 * @param s the string to check
	 * @return true if s is an EPL keyword or reserved word (case sensitive)
	 */
	static boolean isKeywordOrReserved(String s)  {
		// Exact HashSet lookup: "not" matches the keyword set, "NOT" matches the reserved set, and
		// "Not" matches neither, so the call returns false for it. A null argument returns false
		// because null is never added to either set.
		return keywordSet.contains(s) || reservedWordSet.contains(s);		
	}
	
	/**
	 * Test program (prints out the keyword set)
	 * @param args
	 */
	public static void main(String args[]) {
		// Prints only the keyword set, one word per line, in HashSet iteration order, which need
		// not follow the order of the additions above; reserved words are not printed.
		for(String s: keywordSet)
			System.out.println(s);
	}
}
