package com.raldemex.util;

import java.util.HashSet;

/**
 * This class is used for a case sensitive look up to see if
 * an identifier matches a keyword or reserved word in monitor script. 
 * It also allows to provide a list of keywords for use in monitor script 
 * parsers.  
 */

class MonitorScriptKeywords {
	//used as a simple hash set to look up keywords
	private static HashSet<String> keywordSet	  			= new HashSet<String>();
	
	/**
	 * Names that are not keywords but still cannot be identifiers. Matching is case-sensitive, so
	 * "join" and "JOIN" are both listed, while "Join" matches neither.
	 */
	private static HashSet<String> reservedWordSet  		= new HashSet<String>();
	//reserved words are not allowed as identifiers.  

	static {
		//keywords in monitor script
		keywordSet.add("case");
		// Both sets are filled only in this static block and only read afterwards, so plain
		// HashSets serve concurrent readers once the class is initialised.
		keywordSet.add("currentTime");
		keywordSet.add("log");
		keywordSet.add("persistent");
		keywordSet.add("equals");
		keywordSet.add("while");
		keywordSet.add("where");
		keywordSet.add("for");
		keywordSet.add("float");
		keywordSet.add("new");
		keywordSet.add("print");
		keywordSet.add("wildcard");
		keywordSet.add("true");
		keywordSet.add("return");
		keywordSet.add("retain");
		keywordSet.add("as");
		keywordSet.add("then");
		keywordSet.add("if");
		keywordSet.add("xor");
		keywordSet.add("any");
		keywordSet.add("completed");
		keywordSet.add("monitor");
		keywordSet.add("optional");
		keywordSet.add("select");
		keywordSet.add("string");
		keywordSet.add("integer");
		keywordSet.add("throw");
		keywordSet.add("die");
		keywordSet.add("using");
		keywordSet.add("try");
		keywordSet.add("and");
		keywordSet.add("not");
		keywordSet.add("spawn");
		keywordSet.add("catch");
		keywordSet.add("constant");
		keywordSet.add("from");
		keywordSet.add("at");
		keywordSet.add("rstream");
		keywordSet.add("switch");
		keywordSet.add("sequence");
		keywordSet.add("stream");
		keywordSet.add("on");
		keywordSet.add("import");
		keywordSet.add("ifpresent");
		keywordSet.add("or");
		keywordSet.add("unmatched");
		keywordSet.add("join");
		keywordSet.add("route");
		keywordSet.add("partition");
		keywordSet.add("boolean");
		keywordSet.add("action");
		keywordSet.add("package");
		keywordSet.add("static");
		keywordSet.add("default");
		keywordSet.add("false");
		keywordSet.add("by");
		keywordSet.add("unique");
		keywordSet.add("emit");
		keywordSet.add("bounded");
		keywordSet.add("event");
		keywordSet.add("group");
		keywordSet.add("having");
		keywordSet.add("unbounded");
		keywordSet.add("returns");
		keywordSet.add("break");
		keywordSet.add("to");
		keywordSet.add("dictionary");
		keywordSet.add("in");
		keywordSet.add("send");
		keywordSet.add("else");
		keywordSet.add("aggregate");
		keywordSet.add("continue");
		keywordSet.add("every");
		keywordSet.add("with");
		keywordSet.add("all");
		keywordSet.add("within");
		keywordSet.add("decimal");
		keywordSet.add("enqueue");
		keywordSet.add("wait");
		
		//reserved words in monitor script
		reservedWordSet.add("private");
		reservedWordSet.add("streamsource");
		reservedWordSet.add("volatile");
		reservedWordSet.add("assert");
		reservedWordSet.add("JOIN");
		reservedWordSet.add("RETAIN");
		reservedWordSet.add("throws");
		reservedWordSet.add("interface");		
		reservedWordSet.add("void");
		reservedWordSet.add("enum");
		reservedWordSet.add("WITH");
		reservedWordSet.add("class");
		reservedWordSet.add("SYNC");
		reservedWordSet.add("native");
		reservedWordSet.add("protected");
		reservedWordSet.add("LARGEST");
		reservedWordSet.add("ALL");
		reservedWordSet.add("TRUE");
		reservedWordSet.add("extends");
		reservedWordSet.add("instanceof");
		reservedWordSet.add("BY");
		reservedWordSet.add("null");
		reservedWordSet.add("char");
		reservedWordSet.add("immutable");
		reservedWordSet.add("synchronized");
		reservedWordSet.add("public");
		reservedWordSet.add("finally");
		reservedWordSet.add("EVERY");
		reservedWordSet.add("SMALLEST");
		// "monitor" is also a keyword. Because line 623 checks both sets, the duplicate changes
		// nothing.
		reservedWordSet.add("monitor");
		reservedWordSet.add("super");
		reservedWordSet.add("sync");
		reservedWordSet.add("UNIQUE");
		reservedWordSet.add("byte");
		reservedWordSet.add("smallest");
		reservedWordSet.add("join");
		reservedWordSet.add("NOT");
		reservedWordSet.add("OR");
		reservedWordSet.add("eval");
		reservedWordSet.add("EQUALS");
		reservedWordSet.add("except");
		reservedWordSet.add("PARTITION");
		reservedWordSet.add("await");
		reservedWordSet.add("WITHIN");
		reservedWordSet.add("sortedsequence");
		reservedWordSet.add("GROUP");
		reservedWordSet.add("FROM");
		reservedWordSet.add("runtime");
		reservedWordSet.add("abstract");
		reservedWordSet.add("largest");
		reservedWordSet.add("WHERE");
		reservedWordSet.add("IN");
		reservedWordSet.add("implements");
		reservedWordSet.add("table");
		reservedWordSet.add("transient");
		reservedWordSet.add("FALSE");
		reservedWordSet.add("HAVING");
		reservedWordSet.add("bignum");
		reservedWordSet.add("AND");
		reservedWordSet.add("window");
		reservedWordSet.add("otherwise");
		reservedWordSet.add("SELECT");
		reservedWordSet.add("RSTREAM");
	}

	/**
	 * The class only holds static lookup data, so it is never instantiated.
	 */
	private MonitorScriptKeywords() {}
	
	/**
	 * Returns true if the supplied name matches a reserved word or keyword in monitor script.
	 * 
	 * @param s name to check
	 * @return boolean indicating if the name is a keyword or reserved word in monitor script.
	 */
	static boolean isKeywordOrReserved(String s) {
		// HashSet.contains(null) returns false, so a null name is reported as not reserved.
		return keywordSet.contains(s) || reservedWordSet.contains(s);
	}
	
	/**
	 * main method for testing purposes; prints all keywords.
	 */
	public static void main(String[] args) {
		// Prints keywords only, not reserved words, in HashSet iteration order, which is
		// unspecified.
		for(String s : keywordSet) System.out.println(s);
	}
}
