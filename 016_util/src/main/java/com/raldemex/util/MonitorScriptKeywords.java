/*
 * Holds MonitorScript words that may not be used as identifiers, in two static hash sets that are
 * filled once when the class is loaded. isKeywordOrReserved reports whether a string is in either
 * set. Matching is exact and case-sensitive: "select" is in the keyword set, "SELECT" is in the
 * reserved set, and "Select" is in neither. main prints the keyword set for inspection.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * Keyword and reserved word validation for MonitorScript identifiers.
 */
class MonitorScriptKeywords {

	// language keywords

	private static HashSet<String> keywordSet = new HashSet<String>();

	static {
		// Entries are matched character for character, so "currentTime" is only recognised with
		// exactly this capitalisation, and "CurrentTime" passes as a free identifier.
		keywordSet.add("continue");
		keywordSet.add("all");
		keywordSet.add("unbounded");
		keywordSet.add("default");
		keywordSet.add("then");
		keywordSet.add("ifpresent");
		keywordSet.add("stream");
		keywordSet.add("integer");
		keywordSet.add("bounded");
		keywordSet.add("switch");
		keywordSet.add("at");
		keywordSet.add("where");
		keywordSet.add("and");
		keywordSet.add("rstream");
		keywordSet.add("return");
		keywordSet.add("print");
		keywordSet.add("persistent");
		keywordSet.add("dictionary");
		keywordSet.add("retain");
		keywordSet.add("boolean");
		keywordSet.add("in");
		keywordSet.add("partition");
		keywordSet.add("spawn");
		keywordSet.add("optional");
		keywordSet.add("false");
		keywordSet.add("constant");
		keywordSet.add("on");
		keywordSet.add("select");
		keywordSet.add("float");
		keywordSet.add("as");
		keywordSet.add("from");
		keywordSet.add("new");
		keywordSet.add("having");
		keywordSet.add("throw");
		keywordSet.add("by");
		keywordSet.add("break");
		keywordSet.add("string");
		keywordSet.add("wait");
		keywordSet.add("not");
		keywordSet.add("monitor");
		keywordSet.add("route");
		keywordSet.add("any");
		keywordSet.add("event");
		keywordSet.add("import");
		keywordSet.add("unique");
		keywordSet.add("static"); 
		keywordSet.add("every");
		keywordSet.add("action");
		keywordSet.add("completed");
		keywordSet.add("group");
		keywordSet.add("decimal");
		keywordSet.add("true");
		keywordSet.add("within");
		keywordSet.add("try");
		keywordSet.add("emit");
		keywordSet.add("sequence");
		keywordSet.add("send");
		keywordSet.add("else");
		keywordSet.add("log");
		keywordSet.add("package");
		keywordSet.add("while");
		keywordSet.add("aggregate");
		keywordSet.add("to");
		keywordSet.add("returns");
		keywordSet.add("xor");
		keywordSet.add("for"); 
		keywordSet.add("die");
		keywordSet.add("join");
		keywordSet.add("if");
		keywordSet.add("with");
		keywordSet.add("case");
		keywordSet.add("wildcard");
		keywordSet.add("currentTime");
		keywordSet.add("catch");
		keywordSet.add("equals");
		keywordSet.add("using");
		keywordSet.add("unmatched");
		keywordSet.add("enqueue");
		keywordSet.add("or");
	}
	
	// other reserved words

	private static HashSet<String> reservedWordSet = new HashSet<String>();
	
	static {
		// Many lowercase keywords also appear here in uppercase (for example "and" and "AND"),
		// because the case-sensitive lookup would otherwise accept the uppercase form. A word that
		// is also in the keyword set, such as "join", changes no result, because the check takes
		// the union of both sets.
		reservedWordSet.add("throws");
		reservedWordSet.add("NOT");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("bignum");
		reservedWordSet.add("except");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("AND");
		reservedWordSet.add("public");
		reservedWordSet.add("runtime");
		reservedWordSet.add("join");
		reservedWordSet.add("char");
		reservedWordSet.add("interface");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("largest");
		reservedWordSet.add("BY");
		reservedWordSet.add("eval");
		reservedWordSet.add("void"); 
		reservedWordSet.add("sync");
		reservedWordSet.add("ALL");
		reservedWordSet.add("smallest");
		reservedWordSet.add("implements");
		reservedWordSet.add("volatile");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("WITH");
		reservedWordSet.add("private"); 
		reservedWordSet.add("LARGEST"); 
		reservedWordSet.add("class");
		reservedWordSet.add("assert");
		reservedWordSet.add("byte");
		reservedWordSet.add("native");
		reservedWordSet.add("OR");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("extends");
		reservedWordSet.add("protected");
		reservedWordSet.add("table");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("enum"); 
		reservedWordSet.add("EVERY");
		reservedWordSet.add("window");
		reservedWordSet.add("FROM");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("null");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("abstract");
		reservedWordSet.add("monitor"); // duplicate
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("IN");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("immutable");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("super");
		reservedWordSet.add("finally");
		reservedWordSet.add("transient");
	}

	/**
	 * The private constructor blocks instantiation, because every member is static and there is no
	 * instance state.
	 */
	private MonitorScriptKeywords() { }

	/**
	 * Uses two HashSet lookups, so the check runs in constant time. For example, "AND" returns
	 * true through the reserved set and "integer" through the keyword set, while "And" returns
	 * false. A null argument returns false, because HashSet.contains accepts null and no null was
	 * ever added.
	 */
	static boolean isKeywordOrReserved(String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}
	@SuppressWarnings("unused")
	public static void main(String[] args) {
		// HashSet iteration order is unspecified, so the words do not print in the order they were
		// added. Only keywords are printed; the reserved words never appear in this output.
		for (String s: keywordSet) {
			System.out.println(s);
		}
	}
}
