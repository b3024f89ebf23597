package com.raldemex.event;

import com.raldemex.event.parser.EventParser;
import com.raldemex.event.parser.EventType;
import com.raldemex.event.parser.Field;
import com.raldemex.event.parser.FieldType;
import com.raldemex.event.parser.ParserRuntimeException;
import com.raldemex.util.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class provides a means of encapsulating correctly formed Raldemex events
 * for sending to an Raldemex correlator instance.
 * 
 */
public class Event
{

	/*-----------
	Data Members
	-----------*/

	private String eventText = null;
	private String name = null;
	private EventType eventType = null;
	/**
	 * Stays null for a text-built event with empty text. Then setField does nothing and getField
	 * returns null.
	 */
	private Map<String, Object> fields = null; // field name vs. value
	private EventParser eventParser = null;
	private static final Logger logger = Logger.getLogger(Event.class);
	/**
	 * Becomes true even when there is no text to parse. A failed parse throws before this is set,
	 * so every later access parses again and throws again.
	 */
	private boolean initialized = false;
	private double timeStamp = 0;
	private String channel = null;
	/*------------
	Constructors
	------------*/

	/**
	 * Public constructor for Event
	 * 
	 * @param eventString The event string used to basis the event.  Will be parsed lazily.
	 * @param channel	The channel the event will be sent on.
	 */
	public Event(String eventString, String channel)
	{
		eventText = eventString;
		this.channel = channel;
	}
	
	/**
	 * Public constructor for Event
	 * 
	 * @param eventString
	 *            The event string used to prime the event
	 */
	public Event(String eventString)
	{
		eventText = eventString;
	}

	/**
	 * Creates an Event of the event type given
	 * 
	 * @param eventType
	 *            The event type used as the basis for this event
	 */
	public Event(EventType eventType)
	{
		// The empty text makes initialize skip parsing and keep this synchronized map. The text is
		// then produced from the type on demand.
		this.name = eventType.getName();
		this.fields = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		this.eventType = eventType;
		this.eventText = "";
	}

	/*--------------------
	PUBLIC IMPLEMENTATION
	---------------------*/

	/**
	 * Returns the String definition of an event as per Raldemex event string
	 * specification.
	 * 
	 * @return The event string format of the event
	 */
	public String getText()
	{
		// Once the type is known, the text is rebuilt from the current fields on each call, so it
		// reflects setField changes. Before parsing, the raw text is returned unchanged.
		if(eventType != null)
			eventText = eventType.format(this);
		return eventText;
	}

	/**
	 * Returns the event type, parsing the event string first if needed.
	 * Can return null if the event could not be parsed.
	 */
	public EventType getEventType()
	{
		// Parse failures are logged rather than thrown, so callers must handle a null type.
		if(!this.initialized)
		{
			try {
				initialize();
			} catch (ParserRuntimeException pre) {
				logger.warn("EventType.getEventType() exception.",pre);
			}
		}
		return this.eventType;
	}

	/**
	 * Gets the name of the event.
	 * 
	 * @return The event name
	 */
	public String getName()
	{
		// Reads only the type name from the raw text, without a full parse.
		if (this.name == null && this.eventText != null)
		{
			// warn if the event string is invalid
			if ((this.name = EventParser.getTypeName(this.eventText)) == null)
				logger.warn("Event.getName(): eventString \"" + this.eventText + "\" is invalid");
		}
		return this.name;
	}

	/**
	 * Returns the String definition of an event as per Raldemex event string
	 * specification.
	 * 
	 * @return The event string format of the event
	 */
	public String toString()
	{
		return getText();
	}

	/**
	 * Sets the event parser for this event.
	 * <p>
	 * If no EventParser has been set then when the event is parsed the
	 * default parser is used.
	 * 
	 * @param eventParser
	 *            the EventParser
	 */
	public synchronized void setEventParser(EventParser eventParser)
	{
		if (eventParser != null)
		{
			this.eventParser = eventParser;
		}
		else
		{
			logger.error("Event.setEventParser() - eventParser parameter cannot be null");
		}
	}

	/**
	 * Sets the value of a field in the event.
	 * 
	 * @param name
	 *            The name or field path to the field being set
	 * @param value
	 *            The value of the field being set
	 * @throws ParserRuntimeException 
	 */
	public void setField(String name, Object value) throws ParserRuntimeException
	{
		if(name == null)
		{
			logger.warn("Event.setField() - name cannot be null");
			throw new ParserRuntimeException("Event.setField() - name cannot be null");
		}

		if (!initialized)
			initialize();
		if (fields != null)
		{
			// The name must be a field of the type, and the value must pass that field type's
			// check. Null passes the checks in the field types shown here.
			Field<?> f=eventType.getField(name);
			if(null==f)
				throw new ParserRuntimeException("Invalid field name \""+name+"\" for event of type \""+this.eventType.getName()+"\"");
			f.getType().assertAssignable(value, name);
			fields.put(name, value);
		}
	}

	/**
	 * Sets the field given by the field definition to value, with type safety.
	 * 
	 * @return This Event
	 * @throws ParserRuntimeException 
	 */
	public <T> Event setField(Field<T> f, T value) throws ParserRuntimeException {
		// Unlike setField(String, Object), a null value is rejected here.
		if(value==null) 
			throw new ParserRuntimeException("Cannot specify a null value for field \""+f.getName()+"\"");
		setField(f.getName(),value);
		return this;
	}

	/**
	 * Sets the field specified by 'name' to value.  Using a field type allows for the type safety.
	 * 
	 * @return This Event
	 * @throws ParserRuntimeException 
	 */
	public <T> Event setField(String name, FieldType<T> type, T value) throws ParserRuntimeException {
		if(value==null)
			throw new ParserRuntimeException("Cannot specify a null value for field \""+name+"\"");
		// The type argument only constrains T at compile time and is not checked again at runtime.
		setField(name,value);
		return this;
	}

	/**
	 * Gets a field value or returns null if it does not exist.
	 * 
	 * @param name
	 *            The name or field path to the field being accessed
	 * @return The value of the nominated field or null if it is not available (see {@link Event#setEventParser(EventParser)}).
	 * @throws ParserRuntimeException 
	 */
	public Object getField(String name) throws ParserRuntimeException
	{
		if(name == null)
		{
			logger.warn("Event.getField() - name cannot be null");
			return null;
		}
		
		if (!initialized)
			initialize();
		if (fields != null)
			return fields.get(name);
		return null;
	}


	/**
	 * Look up the field and return its value cast to the field's defined type.
	 * @param f the field to return
	 * @return field.type.getTypeClass().cast(event.getField(field.name)).
	 * @throws ParserRuntimeException if the field has no value
	 */
	public <T> T getField(Field<T> f) throws ParserRuntimeException {
		return getField(f.getName(), f.getType());
	}


	/**
	 * Look up the field and return its value cast to the given field type.
	 * @return type.getTypeClass().cast(event.getField(name))
	 * @throws ParserRuntimeException if the field has no value
	 */
	@SuppressWarnings("unchecked")
	public <T> T getField(String name, FieldType<T> type) throws ParserRuntimeException {
		Object o=getField(name);
		// A field holding null and a missing field both throw here.
		if(o==null)
			throw new ParserRuntimeException("Field \""+name+"\" does not exist in event "+getText());
		return (T) type.getTypeClass().cast(o);
	}


	/**
	 * Returns the map of field names to values backing this event.
	 * 
	 * @return The map representation of this event
	 * @throws ParserRuntimeException 
	 */
	public Map<String, Object> getFieldsMap() throws ParserRuntimeException
	{
		if (!initialized)
			initialize();
		// Returns the backing map itself. Puts into it skip the field-name and type checks done by
		// setField.
		return fields;
	}


	/**
	 * Returns the timestamp of the event.
	 * 
	 * @return Local time when this communication was received or sent (undefined
	 * 			if the event has not crossed the interface.
	 */
	public double getTime()
	{
		return timeStamp;
	}

	/**
	 * Sets the timestamp of the event.
	 * 
	 * @param t
	 * 		Local time when this communication was received or sent
	 */
	public void setTime(double t)
	{
		timeStamp = t;
	}
	
	/** Returns the channel the event is (to be sent on).
	 * @return The channel the event is (to be sent on).
	 */
	public String getChannel()
	{
		return channel;
	}
	
	/** Sets the channel the event is (to be sent on).
	 * @param newChannel The channel the event is (to be sent on).
	 */
	public void setChannel(String newChannel)
	{
		// Null becomes "", although the constructors can still leave the channel null.
		channel = (null == newChannel) ? "" : newChannel;
	}

	/*-------------------
	PRIVATE IMPLEMENTATION
	-------------------*/

	private synchronized void initialize () throws ParserRuntimeException
	{
		// Checked again under the lock because callers test the flag without holding it.
		if (!initialized)
		{
			// Null or empty text: the event is marked initialized without parsing, and the fields
			// are left as constructed.
			if (null != eventText && 0 != eventText.length())
			{
				fields = new LinkedHashMap<String, Object>();

				try
				{
					if (eventParser == null)
					{
						eventParser = EventParser.getDefaultParser();
					}

					Event tmpEvent = eventParser.parse(eventText);

					if (tmpEvent == null)
					{ // error in parsing
						logger.warn("Event.initialize() - parse error: " + eventText);
						// Caught by the handler below and rethrown with this exception as the
						// cause.
						throw new ParserRuntimeException("Error while parsing - " + eventText);
					}
					else
					{
						this.fields = tmpEvent.fields;
						this.name = tmpEvent.name;
						this.eventType = tmpEvent.eventType;
					}

				}
				catch(Exception pe)
				{
					logger.info("Event.initialize() error while parsing - " + eventText + ": " + pe.getMessage());
					throw new ParserRuntimeException("Error while parsing - " + eventText + ": "
							+ pe.getMessage(),pe);
				}

			} // end of null checks
			this.initialized = true;
		} // end of initialized check
	} // end initialize

}
