/*
 * Holds two fixed word sets, filled once when the class loads, and answers whether a given string
 * appears in either one. Matching is exact and case-sensitive, so "join" and "JOIN" both match
 * while "Join" matches neither. Nothing in the class changes either set after the static block
 * runs, so every later lookup sees the same contents. Package code calls isKeywordOrReserved, and
 * main prints the first set.
 */
package com.raldemex.util;

import java.util.HashSet;

class MonitorScriptKeywords {

		/**
		 * These are the only words that main prints; they are assigned in the static block below
		 * rather than at this declaration.
		 */
		private static HashSet<String> keywordSet;
		/**
		 * Created at its declaration, which runs before the static block because static
		 * initializers execute in textual order, so the adds below never see a null set.
		 */
		private static HashSet<String> reservedWordSet = new HashSet<String>();
		
		static {
			keywordSet = new HashSet<String>();
			keywordSet.add("returns");
			keywordSet.add("unique");
			keywordSet.add("completed");
			keywordSet.add("with");
			keywordSet.add("sequence");
			keywordSet.add("retain");
			keywordSet.add("not");
			keywordSet.add("enqueue");
			keywordSet.add("wildcard");
			keywordSet.add("optional");
			keywordSet.add("throw");
			keywordSet.add("monitor");
			keywordSet.add("wait");
			keywordSet.add("every");
			keywordSet.add("from");
			keywordSet.add("unbounded");
			keywordSet.add("while");
			keywordSet.add("for");
			keywordSet.add("at");
			keywordSet.add("having");
			keywordSet.add("xor");
			keywordSet.add("print");
			keywordSet.add("persistent");
			keywordSet.add("catch");
			keywordSet.add("by");
			keywordSet.add("if");
			keywordSet.add("event");
			keywordSet.add("new");
			keywordSet.add("unmatched");
			keywordSet.add("where");
			keywordSet.add("then");
			keywordSet.add("as");
			keywordSet.add("continue");
			keywordSet.add("currentTime");
			keywordSet.add("ifpresent");
			keywordSet.add("false");
			keywordSet.add("bounded");
			keywordSet.add("join");
			keywordSet.add("select");
			keywordSet.add("import");
			keywordSet.add("decimal");
			keywordSet.add("try");
			keywordSet.add("or");
			keywordSet.add("return");
			keywordSet.add("break");
			keywordSet.add("switch");
			keywordSet.add("boolean");
			keywordSet.add("send");
			keywordSet.add("string");
			keywordSet.add("else");
			keywordSet.add("aggregate");
			keywordSet.add("case");
			keywordSet.add("float");
			keywordSet.add("route");
			keywordSet.add("group");
			keywordSet.add("static");
			keywordSet.add("all");
			keywordSet.add("and");
			keywordSet.add("any");
			keywordSet.add("stream");
			keywordSet.add("action");
			keywordSet.add("integer");
			keywordSet.add("using");
			keywordSet.add("on");
			keywordSet.add("in");
			keywordSet.add("rstream");
			keywordSet.add("package");
			keywordSet.add("dictionary");
			keywordSet.add("spawn");
			keywordSet.add("die");
			keywordSet.add("emit");
			keywordSet.add("to");
			keywordSet.add("within");
			keywordSet.add("log");
			keywordSet.add("true");
			keywordSet.add("constant");
			keywordSet.add("equals");
			keywordSet.add("partition");
			keywordSet.add("default");
				
			// Some words also appear in the first set, such as "monitor" and "join". This is
			// harmless because the lookup checks both sets with an or. Upper-case spellings such
			// as "IN" and "AND" are separate entries, not aliases of the lower-case keywords.
			reservedWordSet.add("public");
			reservedWordSet.add("interface");
			reservedWordSet.add("JOIN");
			reservedWordSet.add("protected");
			reservedWordSet.add("extends");
			reservedWordSet.add("immutable");
			reservedWordSet.add("bignum");
			reservedWordSet.add("volatile");
			reservedWordSet.add("sortedsequence");
			reservedWordSet.add("IN");
			reservedWordSet.add("BY");
			reservedWordSet.add("FROM");
			reservedWordSet.add("implements");
			reservedWordSet.add("void");
			reservedWordSet.add("eval");
			reservedWordSet.add("GROUP");
			reservedWordSet.add("transient");
			reservedWordSet.add("native");
			reservedWordSet.add("table");
			reservedWordSet.add("WITH");
			reservedWordSet.add("EQUALS");
			reservedWordSet.add("OR");
			reservedWordSet.add("finally");
			reservedWordSet.add("instanceof");
			reservedWordSet.add("HAVING");
			reservedWordSet.add("null");
			reservedWordSet.add("AND");
			reservedWordSet.add("NOT");
			reservedWordSet.add("super");
			reservedWordSet.add("WITHIN");
			reservedWordSet.add("UNIQUE");
			reservedWordSet.add("byte");
			reservedWordSet.add("SMALLEST");
			reservedWordSet.add("char");
			reservedWordSet.add("RSTREAM");
			reservedWordSet.add("TRUE");
			reservedWordSet.add("synchronized");
			reservedWordSet.add("FALSE");
			reservedWordSet.add("runtime");
			reservedWordSet.add("largest");
			reservedWordSet.add("SELECT");
			reservedWordSet.add("EVERY");
			reservedWordSet.add("join");
			reservedWordSet.add("otherwise");
			reservedWordSet.add("sync");
			reservedWordSet.add("monitor");
			reservedWordSet.add("await");
			reservedWordSet.add("SYNC");
			reservedWordSet.add("assert");
			reservedWordSet.add("WHERE");
			reservedWordSet.add("streamsource");
			reservedWordSet.add("abstract");
			reservedWordSet.add("except");
			reservedWordSet.add("PARTITION");
			reservedWordSet.add("throws");
			reservedWordSet.add("class");
			reservedWordSet.add("ALL");
			reservedWordSet.add("private");
			reservedWordSet.add("enum");
			reservedWordSet.add("RETAIN");
			reservedWordSet.add("smallest");
			reservedWordSet.add("LARGEST");
			reservedWordSet.add("window");
		}

		/**
		 * Private so the class is never instantiated; every member is static.
		 */
		private MonitorScriptKeywords () { }
		
		/**
		 * Returns true when s is in either set, checking the first set before the second. Both
		 * lookups are plain HashSet.contains calls, so a null argument returns false rather than
		 * throwing.
		 */
		static boolean isKeywordOrReserved(String s) {			
			return (keywordSet.contains(s) || reservedWordSet.contains(s));
		}
		
		/**
		 * Prints one keyword per line in HashSet iteration order, which is unspecified. The args
		 * are ignored, and reservedWordSet is never printed.
		 */
		public static void main(String args[]) {
			for (String s : keywordSet) {
				System.out.println(s);
			}
		}
}
