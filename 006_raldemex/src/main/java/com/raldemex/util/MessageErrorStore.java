package com.raldemex.util;

import java.util.HashMap;
import java.util.Vector;

/**
 * A class to manage a list of errors for a message.  
 * 
 * 
 */
public class MessageErrorStore
{
	public static class ErrorEntry
	{
		private int errorLevel;
		private String message;
		
		ErrorEntry(int errorLevel, String message)
		{
			this.errorLevel = errorLevel;
			this.message = message;
		}
		
		public ErrorEntry() { }
		
		public int getErrorLevel()
		{
			return errorLevel;
		}
		
		public String getMessage()
		{
			return message;
		}
	}
	
	/**
	 * Maps a message sequence number to its errors, kept in the order they were added.
	 */
	HashMap<Long, Vector<ErrorEntry>> map = new HashMap<Long, Vector<ErrorEntry>>();
	
	/**
	 * Add an error to the current store.
	 * 
	 * @param sequenceNum the sequence number of the message in question
	 * @param level the error level
	 * @param message the error message
	 */
	public void addError(long sequenceNum, int level, String message)
	{
		Vector<ErrorEntry> v;
		// Long keys compare by value, so any Long with the same number finds the entry.
		Long seqKey = new Long(sequenceNum);
		if(map.containsKey(seqKey))
		{
			v = map.get(seqKey);
		}
		else
		{
			v = new Vector<ErrorEntry>();
			map.put(seqKey, v);
		}
		
		v.add(new ErrorEntry(level, message));
	}
	
	/**
	 * Return the number of errors for the given sequence number.
	 * 
	 * @param sequenceNum the message sequence number
	 * @return the number of errors
	 */
	public int numErrors(long sequenceNum)
	{
		Long seqKey = new Long(sequenceNum);
		if(map.containsKey(seqKey))
			return map.get(seqKey).size();
		// A sequence number with no entry counts as zero errors.
		return 0;
	}
	
	/**
	 * Returns the specified error for a particular message.
	 * 
	 * @param sequenceNum the message sequence number to get the error for 
	 * @param i the index into the list of errors for the particular sequence
	 * @return the error, or null if there is none
	 */
	public ErrorEntry getError(long sequenceNum, int i)
	{
		Long seqKey = new Long(sequenceNum);
		if(map.containsKey(seqKey))
		{
			Vector<ErrorEntry> v = map.get(seqKey);
			// An index at or past the end returns null, but a negative index makes elementAt
			// throw.
			if(i < v.size())
				return v.elementAt(i);
		}
		
		return null;
	}
	
	/**
	 * Clear all errors associated with a particular sequence number.
	 * @param sequenceNum the message sequence number to clear errors for
	 */
	public void clearErrors(long sequenceNum)
	{
		// Removing a sequence number that is not present does nothing.
		map.remove(new Long(sequenceNum));
	}
}
