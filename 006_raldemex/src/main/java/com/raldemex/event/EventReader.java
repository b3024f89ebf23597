package com.raldemex.event;

import com.raldemex.event.parser.ParserRuntimeException;
import com.raldemex.event.parser.StringFieldType;
import com.raldemex.util.CommentStripper;
import com.raldemex.util.Logger;
import com.raldemex.util.MonitorScriptUtils;
import com.raldemex.util.Substring;

import java.io.BufferedReader;
import java.util.Vector;

/**
 * Utility class for reading a Matrix or Raldemex generated event file. Returns
 * Event objects when deciphered from the event file.
 */
public class EventReader
{

	/*-----------
	Data Members
	-----------*/

	private final CommentStripper bufferedReader;
	private final String defaultChannel;
	/**
	 * Read-ahead line. While first is true it holds the next line not yet processed.
	 */
	String line = null;

	boolean first = false;
	
	private Logger LOGGER = Logger.getLogger(EventReader.class);

	/**
	 * Creates an EventReader from the BufferedReader.
	 * 
	 * @param bufferedReader
	 *            the input buffer from which events will be generated.
	 */
	public EventReader(BufferedReader bufferedReader, String defaultChannel)
	{
		super();

		// add a comment stripper to the otherwise buffered reader
		this.bufferedReader = new CommentStripper(bufferedReader, false);
		this.defaultChannel=defaultChannel;
		line = null;
		first = false;
	}

	
	/**
	 * A line that begins with a quoted string is read as: channel, comma, event text. The channel
	 * is unescaped as a string field. Any other line uses the default channel.
	 */
	private Event createEvent(String line, String defaultChannel) {
		line=line.trim();
		if(line.startsWith("\"")) {
			String escapedChannel=MonitorScriptUtils.getNextStringTokenFrom(new Substring(line)).toString();
			int idx=escapedChannel.length();
			// skip whitespace then comma
			while(idx<line.length() && Character.isWhitespace(line.charAt(idx))) ++idx;
			if(idx>=line.length() || line.charAt(idx)!=',') {
				// Callers catch this, log the line and skip it.
				throw new ParserRuntimeException("Missing , after channel name");
			}
			// and any whitespace after
			++idx;
			while(idx<line.length() && Character.isWhitespace(line.charAt(idx))) ++idx;
			return new Event(line.substring(idx),StringFieldType.TYPE.parse(escapedChannel));
		} else {
			return new Event(line,defaultChannel);
		}
	}

	/**
	 * A batch marker is the word BATCH alone or followed by whitespace; BATCH( or BATCHED(
	 * starts an event.
	 */
	private static boolean isBatchLine(String line) {
		return line.startsWith("BATCH") && (line.length() == 5 || Character.isWhitespace(line.charAt(5)));
	}
	
	/**
	 * Get the events between this batch marker and the next one. Lines
	 * outside a batch are returned one event at a time.
	 * 
	 * The timestamp for each batch is provided as the first element in the
	 * timestamp array. A null will be set if no timestamp is specified for
	 * the batch.
	 * 
	 * The final parameter is an indication that the eventsource is finished.
	 * When this is set to false the user should continue to call getNextEvents
	 * until it is set to true.
	 * 
	 * @param timestampHolder
	 *            an array of size at least 1 in which the timestamp is stored.
	 *            If the array is null or of size zero, a new array of size 1 is
	 *            allocated and the timestamp is stored in that array.
	 * @param finishedHolder
	 *            A boolean which is set to true if the events have finished
	 *            (e.g if a read fails), as such clients should always check
	 *            the finished flag and continue reading while it is false
	 * 
	 * @return A vector of events.
	 */
	public Vector<Event> getNextEvents(Long[] timestampHolder, Boolean[] finishedHolder)
	{

		Vector<Event> vec = new Vector<Event>();

		// defensive in case these are null or zero length
		if (timestampHolder == null || timestampHolder.length == 0)
			timestampHolder = new Long[1];
		// Reset to null on every call; it stays null when the batch has no timestamp.
		timestampHolder[0] = null;

		if (finishedHolder == null || finishedHolder.length == 0)
			finishedHolder = new Boolean[1];
		finishedHolder[0] = new Boolean(false);

		// read the first line if none is pending
		if (first == false)
		{
			try
			{
				line = bufferedReader.readLine();
				if (line == null)
				{
					finishedHolder[0] = new Boolean(vec.size() == 0);
				}
			}
			catch (java.io.IOException ioe)
			{
				finishedHolder[0] = new Boolean(vec.size() == 0);
				line = null;
			}
			first = true;
		}
		//outer is for skipping blank/comment lines and restarting processing of events following a batch
		//(with or without comment characters or newline)
		do
		{
			// just ignore empty lines
			if (line != null && line.length() != 0 && line.charAt(0) != '#')
			{
				//have non-comment line
				if (isBatchLine(line))
				{

					// Text after the marker is the timestamp, e.g. "BATCH 1234" gives 1234.
					// Non-numeric text throws NumberFormatException out of this method.
					String timestamp = line.substring(5).trim();
					if (timestamp.length() > 0)
						timestampHolder[0] = new Long(timestamp);
					do
					{
						//since we're inside a batch, read the next line
						try
						{
							line = bufferedReader.readLine();
							if (line == null)
							{
								finishedHolder[0] = new Boolean(vec.size() == 0);
							}
						}
						catch (java.io.IOException ioe)
						{
							finishedHolder[0] = new Boolean(vec.size() == 0);
							line = null;
						}

						//skip blank/comment lines
						if (line != null && line.length() != 0 && line.charAt(0) != '#')
						{
							// The batch finishes when another BATCH starts
							if (isBatchLine(line))
							{
								// The next marker stays in line with first still true, so the next
								// call starts that batch without reading.
								return vec;
							}
							line = line.trim();
							if (line.length() != 0)
							{
								try
								{
									vec.addElement(createEvent(line,defaultChannel));
								}
								catch (ParserRuntimeException PRe)
								{
									// A line that fails to parse is skipped and the batch
									// continues.
									LOGGER.warn("Failed to parse: " + line);
								}
							}
						}
						//break out if we've eof
					} while (line != null);
				}
				else
				//monitor/no batches (e.g. matrix/debug mon file), so create and return
				{
					line = line.trim();
					if (line.length() != 0)
					{
						// A single event consumes its line, so the next call must read a fresh
						// one.
						first = false;
						try
						{
							vec.addElement(createEvent(line,defaultChannel));
						}
						catch (ParserRuntimeException PRe)
						{
							LOGGER.warn("Failed to parse: " + line);
						}
						return vec;
					}
				}
			}
			else
			{

				//skip the empty/comment line and read the next
				try
				{
					line = bufferedReader.readLine();
					if (line == null)
					{
						finishedHolder[0] = new Boolean(vec.size() == 0);
					}
				}
				catch (java.io.IOException ioe)
				{
					line = null;
				}
				//no need to loop around, since we run this again in the outer loop
			}
		} while (line != null);

		// At end of input the finished flag is true only when nothing was collected. The last
		// batch comes back with finished false, and the next call reports finished.
		return vec;
	}
}
