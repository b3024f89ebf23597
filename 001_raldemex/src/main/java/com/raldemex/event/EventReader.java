package com.raldemex.event;

import com.raldemex.util.CompoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Each call to getNextEvents returns either one event or every event inside one BATCH block.
 */
public class EventReader {
	/**
	 * Utility class to strip comments from a BufferedReader stream.
	 */
	public static class CommentStripper
	{
		BufferedReader stream;

		public CommentStripper(BufferedReader stream){
			this.stream = stream;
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
							next_escaped = !escaped;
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

	
	CommentStripper bufferedReader = null;
	String line = null;
	/**
	 * True means the current line has not been used yet. It stays true after a batch ends on the
	 * next BATCH line, so that line is reprocessed on the next call.
	 */
	boolean first = false;
	
	public EventReader(BufferedReader source) {
		this.bufferedReader = new CommentStripper(source);
		
		this.line = null;
		this.first = false;
	}
	
	/**
	 * gets the Event(s) from the existing Event file
	 * 
	 * @param batchInfo used to check whether this Vector of Event, reflects a BATCH in a Event file
	 * @param noMoreObjs flag to check if the Event file has any more objects [helpful to know if this is the last Vector of Event?]
	 * @return the events read: a single event, or all events of one BATCH
	 * @throws CompoundException
	 */
	public Vector<Event> getNextEvents(Long[] batchInfo, Boolean[] noMoreObjs) throws CompoundException {
		
		Vector<Event> vec = new Vector<Event>();
		
		// Null or empty arrays are replaced by local ones, so the caller gets no result back
		// through them.
		if(batchInfo == null || batchInfo.length == 0) batchInfo = new Long[1];
		batchInfo[0] = null;

		if(noMoreObjs == null || noMoreObjs.length == 0) noMoreObjs = new Boolean[1];
		noMoreObjs[0] = new Boolean(false);
		
		if(!this.first) {
			// The current line has already been consumed, so read the next one.
			// Otherwise the current line (e.g. the start of the next BATCH) is
			// still to be processed.
			try {
				this.line = this.bufferedReader.readLine();
				if (this.line == null) {
					// vec is always empty at this point, so this stores true.
					noMoreObjs[0] = new Boolean ((vec.size() == 0));
				}
			}
			catch (IOException ioe) {
				noMoreObjs[0] = new Boolean ((vec.size() == 0));
				this.line = null;
			}
			this.first = true;
		}
		
		do {
			if (this.line == null || this.line.length() == 0 || this.line.charAt(0) == '#') {
				try {
					this.line = this.bufferedReader.readLine();
					if (this.line == null) {
						noMoreObjs[0] = new Boolean ((vec.size() == 0));
					}
				}
				catch (IOException ioe) {
					this.line = null;
				}
			}
			else if(this.line.startsWith("BATCH") && !this.line.startsWith("BATCH(")) {
				// start scanning after seeing the word "BATCH" as the first word on the line.
				// If it's not the first word then it'll be parsed as an event and rejected.
				
				if (this.line.length() > 5) {
					// If there was a timestamp for the start of the Batch 
					// store it. Otherwise the reference in the array will remain null
					batchInfo[0] = new Long(this.line.substring(5).trim());	
				}
				do {
					try {
						this.line = this.bufferedReader.readLine();						
						if (this.line == null) {
							noMoreObjs[0] = new Boolean ((vec.size() == 0));
						}
					}
					catch (IOException ioe) {
						noMoreObjs[0] = new Boolean ((vec.size() == 0));
						this.line = null;
					}

					if (this.line != null && this.line.length() != 0 && this.line.charAt(0) != '#') {
						// The line is kept in this.line, and first stays true, so the next call
						// starts the new batch from it.
						if (this.line.startsWith("BATCH") && !this.line.startsWith("BATCH(")) {
							// end of this batch
							return vec;
						}
						//read in each ievent
						this.line = this.line.trim();
						if (this.line.length() != 0) {
							vec.addElement(new Event(this.line));
						}
					}
				} while (this.line != null);
			}
			else {
				this.line = this.line.trim();
				if (this.line.length() != 0) {
					// Forces the next call to read a new line before processing.
					this.first = false;
					vec.addElement(new Event(this.line));
					return vec;
				}
			}
		} while (this.line != null);
		
		return vec;
	}
}
