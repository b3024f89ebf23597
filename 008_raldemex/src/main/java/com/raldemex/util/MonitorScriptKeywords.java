/*
 * Holds two fixed sets of monitorScript words, keywords and reserved words, both filled once in
 * the static initialiser. isKeywordOrReserved answers membership queries against the union of the
 * two sets. Matching is exact and case-sensitive, so uppercase forms such as "IN" or "SELECT"
 * count only because they are listed in the reserved set. main prints the keyword set alone.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * The purpose of this class is to maintain a list of monitorScript keywords and 
 * provide a method for determining whether a given string is a monitorScript keyword.
 */
class MonitorScriptKeywords 
{
	/**
	 * Lowercase keywords. The set is assigned in the static block rather than at declaration, and
	 * nothing in this class adds to it or removes from it afterwards, so lookups always read the
	 * same contents.
	 */
	private static HashSet<String> keywordSet;
	/**
	 * Holds reserved words that are not keywords, plus uppercase spellings of several keywords.
	 * Because lookups are case-sensitive, "select" and "SELECT" both match, but "Select" matches
	 * neither set.
	 */
	private static HashSet<String> reservedWordSet = new HashSet<String>();
	
	
	static {
		// The order of the adds below has no effect: a HashSet keeps no insertion order and
		// ignores a repeated add.
		keywordSet=new HashSet<String>();
		keywordSet.add("default");
		keywordSet.add("xor");
		keywordSet.add("spawn");
		keywordSet.add("decimal");
		keywordSet.add("else");
		keywordSet.add("select");
		keywordSet.add("unique");
		keywordSet.add("to");
		keywordSet.add("at");
		keywordSet.add("or");
		keywordSet.add("new");
		keywordSet.add("by");
		keywordSet.add("catch");
		keywordSet.add("dictionary");
		keywordSet.add("rstream");
		keywordSet.add("unbounded");
		keywordSet.add("if");
		keywordSet.add("continue");
		keywordSet.add("integer");
		keywordSet.add("send");
		keywordSet.add("action");
		keywordSet.add("float");
		keywordSet.add("in");
		keywordSet.add("bounded");
		keywordSet.add("equals");
		keywordSet.add("boolean");
		keywordSet.add("wait");
		keywordSet.add("break");
		keywordSet.add("optional");
		keywordSet.add("log");
		keywordSet.add("true");
		keywordSet.add("as");
		keywordSet.add("currentTime");
		keywordSet.add("switch");
		keywordSet.add("with");
		keywordSet.add("static");
		keywordSet.add("within");
		keywordSet.add("and");
		keywordSet.add("returns");
		keywordSet.add("emit");
		keywordSet.add("completed");
		keywordSet.add("from");
		keywordSet.add("try");
		keywordSet.add("using");
		keywordSet.add("ifpresent");
		keywordSet.add("while");
		keywordSet.add("on");
		keywordSet.add("print");
		keywordSet.add("group");
		keywordSet.add("every");
		keywordSet.add("not");
		keywordSet.add("persistent");
		keywordSet.add("any");
		keywordSet.add("sequence");
		keywordSet.add("wildcard");
		keywordSet.add("retain");
		keywordSet.add("throw");
		keywordSet.add("where");
		keywordSet.add("monitor");
		keywordSet.add("false");
		keywordSet.add("having");
		keywordSet.add("stream");
		keywordSet.add("partition");
		keywordSet.add("then");
		keywordSet.add("string");
		keywordSet.add("join");
		keywordSet.add("return");
		keywordSet.add("unmatched");
		keywordSet.add("for");
		keywordSet.add("aggregate");
		keywordSet.add("enqueue");
		keywordSet.add("die");
		keywordSet.add("package");
		keywordSet.add("route");
		keywordSet.add("case");
		keywordSet.add("import");
		keywordSet.add("constant");
		keywordSet.add("all");
		keywordSet.add("event");
		
		reservedWordSet.add("instanceof");
		reservedWordSet.add("void");
		reservedWordSet.add("volatile");
		reservedWordSet.add("IN");
		reservedWordSet.add("assert");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("super");
		reservedWordSet.add("window");
		reservedWordSet.add("char");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("RSTREAM"); 
		reservedWordSet.add("NOT");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("transient");
		// "join" is also in keywordSet. Listing it in both sets changes no result, because
		// isKeywordOrReserved tests the union of the two.
		reservedWordSet.add("join");
		reservedWordSet.add("largest");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("byte");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("bignum");
		reservedWordSet.add("except");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("abstract");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("OR");
		reservedWordSet.add("WITH");
		reservedWordSet.add("AND");
		reservedWordSet.add("smallest");
		reservedWordSet.add("implements");
		reservedWordSet.add("native");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("public");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("immutable");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("FROM");
		reservedWordSet.add("ALL");
		reservedWordSet.add("null");			
		reservedWordSet.add("TRUE");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("class");
		reservedWordSet.add("private");
		reservedWordSet.add("enum");
		reservedWordSet.add("extends");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("sync");
		reservedWordSet.add("eval");
		reservedWordSet.add("runtime");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("BY");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("finally");
		reservedWordSet.add("protected");
		reservedWordSet.add("table");
		reservedWordSet.add("interface");
		reservedWordSet.add("throws");
		// "monitor" is likewise in both sets, which is harmless for the same reason.
		reservedWordSet.add("monitor");
		reservedWordSet.add("JOIN");
	}
	
	//Nothing may access this constructor
	private MonitorScriptKeywords(){ }
	
	/**
	 * Returns true if s is a MonitorScript keyword or a reserved word.
	 */
	static boolean isKeywordOrReserved(String s){
		// A null argument returns false, since HashSet.contains accepts null and neither set holds
		// it. For example, "while" is found in the first set, "void" in the second, and "While" in
		// neither.
		return (keywordSet.contains(s) || reservedWordSet.contains(s));
	}
	
	/**
	 * Prints only keywordSet, one word per line, so reserved words are not listed. The words come
	 * out in hash iteration order, which may differ from the order they were added above.
	 */
	public static void main(String args[])
	{
		for(String s : keywordSet)
		{
			System.out.println(s);
		}
	}
	
}
