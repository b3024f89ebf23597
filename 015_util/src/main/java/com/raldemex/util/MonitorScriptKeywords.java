/*
 * Holds two fixed word sets, filled once when the class is initialized, and answers through
 * isKeywordOrReserved whether a string exactly matches an entry in either set. Both sets are
 * private and written only in the static initializer, so after class initialization they are only
 * read. The main method prints the first set for inspection.
 */
package com.raldemex.util;

import java.util.HashSet;

class MonitorScriptKeywords {

	/**
	 * Lowercase words; a few, such as monitor and join, also appear in reservedWordSet, which
	 * changes nothing because a lookup succeeds if either set holds the word.
	 */
	private static HashSet<String> keywordSet;
	/**
	 * Created by its declaration initializer, which runs before the static block below because it
	 * comes first in the source; the block then adds to this existing set, whereas keywordSet gets
	 * its instance inside the block.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();

	static {
		keywordSet = new HashSet<String>(); 
		keywordSet.add("to");
		keywordSet.add("completed");
		keywordSet.add("with");
		keywordSet.add("in");
		keywordSet.add("package");
		keywordSet.add("else");
		keywordSet.add("partition");
		keywordSet.add("within");
		keywordSet.add("currentTime");
		keywordSet.add("unbounded");
		keywordSet.add("then");
		keywordSet.add("using");
		keywordSet.add("if");
		keywordSet.add("all");
		keywordSet.add("log");
		keywordSet.add("wildcard");
		keywordSet.add("at");
		keywordSet.add("and");
		keywordSet.add("wait");
		keywordSet.add("break");
		keywordSet.add("dictionary");
		keywordSet.add("float");
		keywordSet.add("false");
		keywordSet.add("constant");
		keywordSet.add("persistent");
		keywordSet.add("try");
		keywordSet.add("or");
		keywordSet.add("from");
		keywordSet.add("returns");
		keywordSet.add("every");
		keywordSet.add("switch");
		keywordSet.add("stream");
		keywordSet.add("xor");
		keywordSet.add("while");
		keywordSet.add("as");
		keywordSet.add("spawn");
		keywordSet.add("monitor");
		keywordSet.add("on");
		keywordSet.add("integer");
		keywordSet.add("new");
		keywordSet.add("true");
		keywordSet.add("ifpresent");
		keywordSet.add("not");
		keywordSet.add("unmatched");
		keywordSet.add("aggregate");
		keywordSet.add("for");
		keywordSet.add("import");
		keywordSet.add("select");
		keywordSet.add("case");
		keywordSet.add("boolean");
		keywordSet.add("optional");
		keywordSet.add("by");
		keywordSet.add("any");
		keywordSet.add("enqueue");
		keywordSet.add("route");
		keywordSet.add("where");
		keywordSet.add("continue");
		keywordSet.add("join");
		keywordSet.add("action");
		keywordSet.add("default");
		keywordSet.add("having");
		keywordSet.add("decimal");
		keywordSet.add("return");
		keywordSet.add("print");
		keywordSet.add("group");
		keywordSet.add("send");
		keywordSet.add("equals");
		keywordSet.add("unique");
		keywordSet.add("static");
		keywordSet.add("throw");
		keywordSet.add("string");
		keywordSet.add("emit");
		keywordSet.add("rstream");
		keywordSet.add("retain");
		keywordSet.add("bounded");
		keywordSet.add("catch");
		keywordSet.add("die");
		keywordSet.add("event");
		keywordSet.add("sequence");

		// Holds lowercase words and uppercase forms; since matching is case-sensitive, IN is
		// reserved here while in is found in keywordSet, and a mixed form such as In matches
		// neither.
		reservedWordSet.add("eval");
		reservedWordSet.add("await");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("IN");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("BY");
		reservedWordSet.add("throws");
		reservedWordSet.add("table");
		reservedWordSet.add("except");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("runtime");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("AND");
		reservedWordSet.add("native");
		reservedWordSet.add("sync");
		reservedWordSet.add("bignum");
		reservedWordSet.add("FROM");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("volatile");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("largest");
		reservedWordSet.add("char");
		reservedWordSet.add("extends");
		reservedWordSet.add("finally");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("super");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("enum");
		reservedWordSet.add("NOT");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("void");
		reservedWordSet.add("protected");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("public");
		reservedWordSet.add("transient");
		reservedWordSet.add("WITH");
		reservedWordSet.add("ALL");
		reservedWordSet.add("monitor");
		reservedWordSet.add("interface");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("byte");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("class");
		reservedWordSet.add("null");
		reservedWordSet.add("assert");
		reservedWordSet.add("join");
		reservedWordSet.add("private");
		reservedWordSet.add("smallest");
		reservedWordSet.add("window");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("implements");
		reservedWordSet.add("OR");
		reservedWordSet.add("abstract");
		reservedWordSet.add("immutable");
	}
	
	/**
	 * The class is used only through its static members.
	 */
	private MonitorScriptKeywords()
	{
	}

	/**
	 * Uses exact, case-sensitive matching through String equality; a null argument returns false
	 * because HashSet allows a null lookup and neither set holds null. For example, select is true
	 * from keywordSet, SELECT is true from reservedWordSet, and Select is false.
	 */
	static boolean isKeywordOrReserved(String s) {
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}
	
	/**
	 * Prints only keywordSet, one word per line, in HashSet iteration order rather than the order
	 * of the adds above; reserved words are not printed.
	 */
	public static void main(String[] args) {
		for (String s : keywordSet) {
			System.out.println(s);
		}
	}
	
}
