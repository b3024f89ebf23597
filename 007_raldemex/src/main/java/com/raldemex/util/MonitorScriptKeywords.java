/*
 * Holds the language's keywords and reserved words in two case-sensitive string sets, which a
 * static initializer fills once when the class loads, and answers lookups against both sets
 * together. isKeywordOrReserved is the lookup, while main prints only the keyword set, one word
 * per line.
 */
package com.raldemex.util;

import java.util.HashSet;

/**
 * All the Raldemex language keywords and reserved words
 */
class MonitorScriptKeywords {
	/**
	 * Ordinary keywords. Matching is exact, so "within" is found here but "Within" is in neither
	 * set.
	 */
	private static HashSet<String> keywordSet=new HashSet<String>();
	/**
	 * Reserved words, including upper-case spellings such as WITHIN and EVERY. These are separate
	 * entries from the lower-case keywords because HashSet lookups are case-sensitive.
	 */
	private static HashSet<String> reservedWordSet=new HashSet<String>();;
	static {
		
		// Runs once during class initialization, so both sets are full before isKeywordOrReserved
		// or main can read them. Nothing shown adds or removes entries after that.
		keywordSet.add("return");
		keywordSet.add("every");
		keywordSet.add("select");
		keywordSet.add("bounded");
		keywordSet.add("float");
		keywordSet.add("aggregate");
		keywordSet.add("spawn");
		keywordSet.add("at");
		keywordSet.add("send");
		keywordSet.add("ifpresent");
		keywordSet.add("integer");
		keywordSet.add("default");
		keywordSet.add("new");
		keywordSet.add("sequence");
		keywordSet.add("continue");
		keywordSet.add("all");
		keywordSet.add("constant");
		keywordSet.add("print");
		keywordSet.add("any");
		keywordSet.add("persistent");
		keywordSet.add("action");
		keywordSet.add("unique");
		keywordSet.add("group");
		keywordSet.add("switch");
		keywordSet.add("or");
		keywordSet.add("dictionary");
		keywordSet.add("if");
		keywordSet.add("emit");
		keywordSet.add("static");
		keywordSet.add("then");
		keywordSet.add("package");
		keywordSet.add("and");
		keywordSet.add("catch");
		keywordSet.add("xor");
		keywordSet.add("as");
		keywordSet.add("unmatched");
		keywordSet.add("optional");
		keywordSet.add("throw");
		keywordSet.add("completed");
		keywordSet.add("log");
		keywordSet.add("within");
		keywordSet.add("true");
		keywordSet.add("wildcard");
		keywordSet.add("route");
		keywordSet.add("currentTime");
		keywordSet.add("else");
		keywordSet.add("case");
		keywordSet.add("using");
		keywordSet.add("partition");
		keywordSet.add("false");
		keywordSet.add("unbounded");
		keywordSet.add("rstream");
		keywordSet.add("decimal");
		keywordSet.add("die");
		keywordSet.add("with");
		keywordSet.add("not");
		keywordSet.add("to");
		keywordSet.add("join");
		keywordSet.add("event");
		keywordSet.add("returns");
		keywordSet.add("having");
		keywordSet.add("in");
		keywordSet.add("monitor");
		keywordSet.add("for");
		keywordSet.add("stream");
		keywordSet.add("import");
		keywordSet.add("enqueue");
		keywordSet.add("boolean");
		keywordSet.add("try");
		keywordSet.add("string");
		keywordSet.add("on");
		keywordSet.add("break");
		keywordSet.add("where");
		keywordSet.add("retain");
		keywordSet.add("from");
		keywordSet.add("equals");
		keywordSet.add("by");
		keywordSet.add("while");
		keywordSet.add("wait");

		
		// Reserved words
		reservedWordSet.add("enum");
		reservedWordSet.add("transient");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("sync");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("IN");
		reservedWordSet.add("interface");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("native");
		reservedWordSet.add("BY");
		reservedWordSet.add("NOT");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("assert");
		reservedWordSet.add("byte");
		reservedWordSet.add("private");
		reservedWordSet.add("smallest");
		reservedWordSet.add("abstract");
		reservedWordSet.add("public");
		reservedWordSet.add("AND");
		reservedWordSet.add("eval");
		reservedWordSet.add("extends");
		// "join" is also in keywordSet, as "monitor" is below. A word in both sets is simply found
		// by the first check in isKeywordOrReserved.
		reservedWordSet.add("join");
		reservedWordSet.add("window");
		reservedWordSet.add("FROM");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("throws");
		reservedWordSet.add("implements");
		reservedWordSet.add("WITH");
		reservedWordSet.add("monitor");
		reservedWordSet.add("null");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("except");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("finally");

		reservedWordSet.add("otherwise");
		reservedWordSet.add("immutable");
		reservedWordSet.add("RSTREAM");
		reservedWordSet.add("OR");
		reservedWordSet.add("runtime");
		reservedWordSet.add("char");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("protected");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("ALL");
		reservedWordSet.add("bignum");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("class");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("void");
		reservedWordSet.add("table");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("largest");
		reservedWordSet.add("super");
		reservedWordSet.add("SMALLEST");
		reservedWordSet.add("volatile");
		reservedWordSet.add("streamsource");
	}
	/**
	 * Private, because the class is only used through its static members.
	 */
	private MonitorScriptKeywords()
	{
		
	}
	
	/**
	 * 
	 * @param s the word to check
	 * @return true if s is a keyword or reserved word of the language
	 */
	static boolean isKeywordOrReserved(String s) {
		// Checks keywords first and short-circuits. For example, "IN" misses keywordSet, hits
		// reservedWordSet and returns true, while "In" misses both and returns false. A null
		// argument returns false, because HashSet.contains accepts null.
		return 	keywordSet.contains(s)||reservedWordSet.contains(s);
		
	}
	
	/**
	 * Prints all keywords.
	 */
	public static void main(String[] args) {
		// Iterates only keywordSet, so reserved words are never printed. HashSet has no defined
		// iteration order, so the output order need not match the order in which the words were
		// added.
		for(String s: keywordSet) {
			System.out.println(s);
		}
	}

}
