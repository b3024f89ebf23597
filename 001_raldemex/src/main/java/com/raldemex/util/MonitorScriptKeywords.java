/*
 * Holds the reserved words of the monitor script language in one static set, which is filled once
 * when the class is initialised, so every isKeyword call sees the complete set.
 * MonitorScriptUtils.isKeyword delegates here, and identifier conversion in that class prefixes
 * any converted name found in this set with '$'. Matching is exact and case-sensitive.
 */
package com.raldemex.util;

import java.util.HashSet;

class MonitorScriptKeywords
{
	/**
	 * Package-visible and mutable; in the shown code the static block below is its only writer,
	 * and lookups rely on it already holding every entry.
	 */
	static HashSet<String> keywordSet;

	static {
		keywordSet = new HashSet<String>();
		keywordSet.add("package");
		keywordSet.add("monitor");
		keywordSet.add("import");
		keywordSet.add("as");
		keywordSet.add("event");
		keywordSet.add("wildcard");
		keywordSet.add("float");
		keywordSet.add("integer");
		keywordSet.add("string");
		keywordSet.add("boolean");
		keywordSet.add("sequence");
		keywordSet.add("dictionary");
		keywordSet.add("action");
		keywordSet.add("returns");
		keywordSet.add("on");
		keywordSet.add("if");
		keywordSet.add("while");
		keywordSet.add("call");
		keywordSet.add("spawn");
		keywordSet.add("die");
		keywordSet.add("emit");
		keywordSet.add("route");
		keywordSet.add("enqueue");
		keywordSet.add("break");
		keywordSet.add("continue");
		keywordSet.add("print");
		keywordSet.add("log");
		keywordSet.add("then");
		keywordSet.add("else");
		keywordSet.add("for");
		keywordSet.add("in");
		keywordSet.add("to");
		keywordSet.add("return");
		keywordSet.add("or");
		keywordSet.add("xor");
		keywordSet.add("and");
		keywordSet.add("all");
		keywordSet.add("not");
		keywordSet.add("within");
		keywordSet.add("unmatched");
		keywordSet.add("wait");
		keywordSet.add("at");
		// Stored in mixed case, so only the exact spelling currentTime matches, and currenttime is
		// an ordinary word.
		keywordSet.add("currentTime");
		keywordSet.add("new");
		keywordSet.add("false");
		keywordSet.add("true");
		keywordSet.add("context");
        keywordSet.add("abstract");
        keywordSet.add("assert");
        keywordSet.add("bignum");
        keywordSet.add("byte");
        keywordSet.add("catch");
        keywordSet.add("char");
        keywordSet.add("class");
        keywordSet.add("constant");
        keywordSet.add("decimal");
        keywordSet.add("enum");
        keywordSet.add("eval");
        keywordSet.add("except");
        keywordSet.add("extends");
        keywordSet.add("finally");
        keywordSet.add("immutable");
        keywordSet.add("implements");
        keywordSet.add("instanceof");
        keywordSet.add("interface");
        keywordSet.add("native");
        keywordSet.add("null");
        keywordSet.add("private");
        keywordSet.add("protected");
        keywordSet.add("public");
        keywordSet.add("runtime");
        keywordSet.add("sortedsequence");
        keywordSet.add("static");
        keywordSet.add("super");
        keywordSet.add("synchronized");
        keywordSet.add("throw");
        keywordSet.add("throws");
        keywordSet.add("transient");
        keywordSet.add("try");
        keywordSet.add("void");
        keywordSet.add("volatile");
        // Because lookups are case-sensitive, upper-case forms are added as separate entries. Only
        // ALL, FROM, SYNC and SELECT have them, so Select or Window still count as ordinary words.
        keywordSet.add("ALL");
        keywordSet.add("from");
        keywordSet.add("FROM");
        keywordSet.add("sync");
        keywordSet.add("SYNC");
        keywordSet.add("aggregate");
        keywordSet.add("join");
        keywordSet.add("stream");
        keywordSet.add("table");
        keywordSet.add("window");
        keywordSet.add("using");
        keywordSet.add("switch");
        keywordSet.add("case");
        keywordSet.add("default");
        keywordSet.add("otherwise");
        keywordSet.add("select");
        keywordSet.add("SELECT");
	}

	public static boolean isKeyword(String s)
	{
		// HashSet.contains on the exact string: null gives false because null is never added, and
		// isKeyword("SELECT") is true while isKeyword("Select") is false.
		return keywordSet.contains(s);
	}
}
