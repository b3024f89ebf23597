package com.raldemex.event;

import com.raldemex.util.CommentStripper;
import com.raldemex.util.CompoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Each call to getNextEvents returns either one event or every event inside one BATCH block.
 */
public class EventReader {

	
	CommentStripper bufferedReader = null;
	String line = null;
	/**
	 * True means the current line has not been used yet. It stays true after a batch ends on the
	 * next BATCH line, so that line is reprocessed on the next call.
	 */
	boolean first = false;
	
	public EventReader(BufferedReader source) {
		this.bufferedReader = new CommentStripper(source, false);
		
		this.line = null;
		this.first = false;
	}

	private static boolean isBatchLine(String l) {
		return l.startsWith("BATCH") && (l.length() == 5 || Character.isWhitespace(l.charAt(5)));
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
			else if(isBatchLine(this.line)) {
				// start scanning after seeing the word "BATCH" as the first word on the line.
				// If it's not the first word then it'll be parsed as an event and rejected.
				
				String timestamp = this.line.substring(5).trim();
				if (timestamp.length() > 0) {
					// If there was a timestamp for the start of the Batch 
					// store it. Otherwise the reference in the array will remain null
					batchInfo[0] = new Long(timestamp);	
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
						if (isBatchLine(this.line)) {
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
