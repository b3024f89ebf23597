/*
 * Holds the reserved words of MonitorScript in one static set and answers exact-match lookups
 * against it. The set is filled once in the static initializer, which runs before the first call
 * to isKeyword, and is only read after that. MonitorScriptUtils.isKeyword delegates here, and
 * makeIntoValidMonitorScriptIdentifier puts a "$" in front of any converted name that matches, so
 * "group" becomes "$group". Because of that, isValidMonitorScriptIdentifier("group") returns
 * false.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * Static Set for the MonitorScript Keyword checking.
 */
class MonitorScriptKeywords
{
	/** Keywords of the MonitorScript Language. */
	private static HashSet keywordSet = new HashSet();
	/**
	 * Adding a word that is already present leaves the set unchanged, so the order and repeats of
	 * these calls do not affect lookups.
	 */
	static
	{
		// Lookups are case-sensitive, so a word counts in a given case only if that exact spelling
		// is added. "all" and "ALL" are both keywords, but "All" is not.
		keywordSet.add("all");
		keywordSet.add("JOIN");
		keywordSet.add("WITHIN");
		keywordSet.add("integer");
		keywordSet.add("WITH");
		keywordSet.add("BY");
		keywordSet.add("GROUP");
		keywordSet.add("UNIQUE");
		keywordSet.add("group");
		keywordSet.add("monitor");
		keywordSet.add("true");
		keywordSet.add("except");
		keywordSet.add("send");
		keywordSet.add("to");
		keywordSet.add("finally");
		keywordSet.add("smallest");
		keywordSet.add("extends");
		keywordSet.add("streamsource");
		keywordSet.add("immutable");
		keywordSet.add("then");
		keywordSet.add("float");
		keywordSet.add("return");
		keywordSet.add("string");
		keywordSet.add("synchronized");
		keywordSet.add("void");
		keywordSet.add("break");
		keywordSet.add("enqueue");
		keywordSet.add("every");
		keywordSet.add("sortedsequence");
		keywordSet.add("new");
		keywordSet.add("not");
		keywordSet.add("using");
		keywordSet.add("unique");
		keywordSet.add("WHERE");
		keywordSet.add("instanceof");
		keywordSet.add("die");
		keywordSet.add("decimal");
		keywordSet.add("try");
		keywordSet.add("continue");
		keywordSet.add("where");
		keywordSet.add("OR");
		keywordSet.add("bignum");
		keywordSet.add("sequence");
		keywordSet.add("sync");
		keywordSet.add("static");
		keywordSet.add("table");
		keywordSet.add("event");
		keywordSet.add("SELECT");
		keywordSet.add("xor");
		keywordSet.add("for");
		keywordSet.add("TRUE");
		keywordSet.add("unmatched");
		keywordSet.add("SMALLEST");
		keywordSet.add("volatile");
		keywordSet.add("print");
		keywordSet.add("import");
		keywordSet.add("public");
		keywordSet.add("dictionary");
		keywordSet.add("enum");
		keywordSet.add("equals");
		keywordSet.add("EQUALS");
		keywordSet.add("interface");
		keywordSet.add("byte");
		keywordSet.add("super");
		keywordSet.add("by");
		keywordSet.add("wait");
		keywordSet.add("AND");
		keywordSet.add("on");
		keywordSet.add("package");
		keywordSet.add("route");
		keywordSet.add("action");
		keywordSet.add("retain");
		keywordSet.add("runtime");
		keywordSet.add("or");
		keywordSet.add("otherwise");
		keywordSet.add("and");
		keywordSet.add("unbounded");
		keywordSet.add("within");
		keywordSet.add("private");
		keywordSet.add("boolean");
		keywordSet.add("false");
		keywordSet.add("select");
		keywordSet.add("from");
		keywordSet.add("log");
		keywordSet.add("optional");
		keywordSet.add("window");
		keywordSet.add("throw");
		keywordSet.add("returns");
		keywordSet.add("EVERY");
		keywordSet.add("completed");
		keywordSet.add("PARTITION");
		keywordSet.add("else");
		keywordSet.add("assert");
		keywordSet.add("transient");
		keywordSet.add("LARGEST");
		keywordSet.add("catch");
		keywordSet.add("SYNC");
		keywordSet.add("with");
		keywordSet.add("case");
		keywordSet.add("ALL");
		keywordSet.add("join");
		keywordSet.add("default");
		keywordSet.add("while");
		keywordSet.add("protected");
		keywordSet.add("emit");
		keywordSet.add("spawn");
		keywordSet.add("constant");
		keywordSet.add("stream");
		keywordSet.add("abstract");
		keywordSet.add("char");
		keywordSet.add("as");
		keywordSet.add("at");
		keywordSet.add("in");
		keywordSet.add("null");
		keywordSet.add("if");
		keywordSet.add("HAVING");
		keywordSet.add("largest");
		keywordSet.add("RETAIN");
		keywordSet.add("native");
		keywordSet.add("rstream");
		keywordSet.add("RSTREAM");
		keywordSet.add("NOT");
		keywordSet.add("bounded");
		keywordSet.add("eval");
		keywordSet.add("IN");
		keywordSet.add("aggregate");
		keywordSet.add("FALSE");
		keywordSet.add("class");
		keywordSet.add("implements");
		keywordSet.add("FROM");
		// This entry is mixed case, so only the exact spelling "currentTime" matches.
		keywordSet.add("currentTime");
		keywordSet.add("partition");
		keywordSet.add("persistent");
		keywordSet.add("throws");
		keywordSet.add("switch");
		keywordSet.add("wildcard");
		keywordSet.add("having");	
	}
	/**
	 * The private constructor leaves the static lookup as the only way to use the class.
	 */
	private MonitorScriptKeywords() {}
	
	/** True if Argument String is a Keyword. */
	static boolean isKeyword(String s){
		// Returns false for any string that was not added above, including the empty string.
		// Whitespace is not trimmed first, so " if" does not match "if".
		return keywordSet.contains(s);
    }
}
