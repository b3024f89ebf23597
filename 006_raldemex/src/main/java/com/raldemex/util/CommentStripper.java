package com.raldemex.util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Utility class to strip comments from a BufferedReader stream.
 */
public class CommentStripper
{
	BufferedReader stream;
	/**
	 * True where a backslash is an ordinary character, as in a list of Windows file names; false
	 * where it escapes the next character, as in MonitorScript strings.
	 */
	private final boolean literalBackslashes;

	public CommentStripper(BufferedReader stream, boolean literalBackslashes){
		this.stream = stream;
		this.literalBackslashes = literalBackslashes;
	}
	
	public long getLineNumber(){
	    return lineNumber;
	}
	protected long lineNumber = 0;

	/**
	 * CommentStripper.readLine
	 * Read lines from the stream, stripping out line comments and 
	 * ignoring multi-line comments.
	 * 
	 * Note that the stripping isn't fancy, we just keep track if we're in
	 * a string or not and strip out the appropriate characters if we're
	 * not.
	 * 
	 * @return A String representing the line or null if we're at the end of the file
	 */
	public String readLine() throws IOException
	{
		// Both flags are reset on each call. The loop keeps reading lines while a block
		// comment is open, so a comment spanning lines is consumed within one call.
		boolean in_mlcomment = false, in_string = false;

		String rl = null;
		StringBuffer l = new StringBuffer();
	
		// Lines that strip to nothing are skipped. The result is therefore never an empty
		// string, only text or null at end of input.
		while (l.length() == 0 || in_mlcomment){
			rl = stream.readLine();
			
			// Counts physical lines, including the final read that returns null.
			lineNumber++;
			
			// We've reached the end of the file
			if(rl == null) break;
			
			boolean line_comment = false, escaped = false;
			for (int i =0; i < rl.length(); ++i) {
				char c = rl.charAt(i);
				// 0 marks the end of the line.
				char cn = (i+1 < rl.length() ? rl.charAt(i+1) : 0);
				// A backslash escapes only the next character, so in \\" the quote is not
				// escaped.
				boolean next_escaped = false; //Make sure escaping is correct
				switch (c){
				case '/':
					if (!in_string && cn == '*' &&
							in_mlcomment == false &&
							line_comment == false){
						++i;
						in_mlcomment = true;
						break;
					}
					if (!in_mlcomment && cn == '/' && in_string == false){
						line_comment = true;
						++i;
						break;
					}
					// Deliberate fall through if we're not attempting to 
					// end or perpetuate a comment
				default:
					if (in_mlcomment == false && line_comment == false)
						l.append(c);
					break;
				// Outside strings, # starts a line comment even in the middle of a line.
				case '#':
					if (in_string == false && in_mlcomment == false)
						line_comment = true;
					
					if (! line_comment &&
							in_mlcomment == false)
						l.append(c);
					break;
				case '*':
					if (in_mlcomment && cn == '/'){
						++i;
						in_mlcomment = false;
						break;
					}
					if (in_mlcomment == false &&
							line_comment == false)
						l.append(c);
					break;
				case '\\':
					if (in_mlcomment == false &&
							line_comment == false){
						next_escaped = !escaped && !literalBackslashes;
						l.append(c);
					}
					break;
				case '"':
					if (in_mlcomment == false &&
							line_comment == false){
						if (! escaped)
							in_string = !in_string;
						l.append(c);
					}
					break;
				}
				escaped = next_escaped;
			}
		}
		
		// We go into an infinite loop if we don't return null at the end of the file
		if(l.length()==0 && rl == null) return null;

		return l.toString();
	}
}
