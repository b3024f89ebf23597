package com.raldemex.event;

import com.raldemex.event.parser.EventParser;
import com.raldemex.event.parser.EventType;
import com.raldemex.event.parser.Field;
import com.raldemex.event.parser.ParserRuntimeException;
import com.raldemex.util.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * This class represents the in-memory object for one event.  It is typically
 * used in conjunction with a particular parser configuration to create 
 * live event objects, and it can use formatters to output the text return.
 * </p>  
 * 
 * <p>
 * This class assumes that all standard IEvent parsing is performed in a raw 
 * text form and can be subsequently converted using either a user-specified 
 * EventParser or the IEvent default text format specification.
 * </p>
 * 
 */
public class Event {

    /**
     * This variable represents the actual event as a string, in IEvent format
     */
    private String eventText = null;

    /**
     * This variable represents the name of the IEvent and is calculated
     * from eventText.
     */
    private String name = null;

    /**
     * This variable represents the EventType that this IEvent class is tied to.
     * It may be lazily instantiated so this variable may contain a null
     * value until it's used.
     */
    private EventType eventType = null;

    /**
     * Stays null for an event built from text until initialize() parses it. An event built from
     * null or empty text keeps it null, so getField returns null and setField stores nothing.
     */
    private Map<String, Object> fields = null;
    private EventParser eventParser = null;

    private static final Logger logger = Logger.getLogger(Event.class);

    /**
     * Set only after a successful parse, or when there is no text to parse. A failed parse leaves
     * it false, so the next access tries to parse again.
     */
    private boolean initialized = false;
    
    /**
     * This indicates whether eventText has to be regenerated from the
     * fields before it is returned.
     */
    private boolean eventTextDirty = true;

    private double timeStamp = 0;

    private String channel = null;

    /**
     * Create an IEvent represented by the passed in string, and
     * using the default parser.
     * 
     * @param eventString The event text
     */
    public Event(String eventString) {
        eventText = eventString;
    }

    /**
     * Create an IEvent using the passed in EventType.
     * 
     * @param eventType The EventType which will be used to create the fields
     *        of this IEvent.
     */
    public Event(EventType eventType) {
        this.name = eventType.getName();
        // Wrapped in a synchronized map because setField and getField do not lock the event. The
        // LinkedHashMap keeps fields in insertion order.
        this.fields = Collections.synchronizedMap(new LinkedHashMap());
        this.eventType = eventType;
        // Empty text makes initialize() skip parsing, so the field map created above is kept.
        eventText = "";
    }

    /**
     * Returns the event as a string, using the default format specification.
     * @return Well formed IEvent text
     */
    public String getText() {
        // Text given to the string constructor is returned unchanged until an EventType is known.
        // Once initialize() has set the type, the dirty flag is still true, so the next call
        // re-formats the text from the fields.
        if (eventTextDirty && eventType != null) {
            eventText = eventType.format(this);
            eventTextDirty = false;
        }
        return eventText;
    }

    /**
     * Returns the EventType (meta-event) description for this event
     * 
     * @return EventType
     */
    public EventType getEventType() {
        // Parse failures are logged and dropped here, so a null result can mean the text did not
        // parse.
        if (initialized == false)
            try {
                initialize();
            } catch (ParserRuntimeException pre) {
                logger.warn("EventType.getEventType() exception.", pre);
            }
        return eventType;
    }

    /**
     * Returns the name of the EventType set for this instance. 
     * If there is no EventType set, it returns the name from the eventString.
     */
    public String getName() {
        // The name comes from the text alone, without parsing, so it can be returned for a type
        // that is not registered.
        if (this.name == null && eventText != null) {
            this.name = EventParser.getTypeName(eventText);
            if (this.name == null)
                logger.warn("Event.getName(): eventString \"" + eventText
                        + "\" is invalid");
        }
        return name;
    }

    /**
     * Get the event text.
     * This is equivalent to getText()
     */
    @Override
    public String toString() {
        return getText();
    }

    /**
     * Takes effect only if called before the first initialize(). After that, the fields are never
     * parsed again.
     */
    public synchronized void setEventParser(EventParser eventParser) {
        if (eventParser != null) {
            this.eventParser = eventParser;
        } else {
            logger
                    .error("Event.setEventParser() - eventParser parameter cannot be null");
        }
    }

    /**
     * Set a field of the IEvent.
     * 
     * @param name Name of the field as specified by the field definition.
     * @param value Value of that field.
     * @throws ParserRuntimeException If the value is invalid for that field.
     */
    public void setField(String name, Object value)
            throws ParserRuntimeException {
        if (name == null) {
            logger.warn("Event.setField() - name cannot be null");
            throw new ParserRuntimeException(
                    "Event.setField() - name cannot be null");
        }

        // Parses first so that eventType is set before it is used below. For a text-built event
        // this may throw.
        if (initialized == false) {
            initialize();
        }

        if (fields != null) {
            Field field = eventType.getField(name);

            if (null == field) {
                throw new ParserRuntimeException("Invalid field name \"" + name
                        + "\" for event of type \"" + eventType.getName()
                        + "\"");
            }

            // A null value skips the type check and is stored as null.
            if (value != null
                    && !field.getType().getTypeClass().isAssignableFrom(
                                                                        value
                                                                                .getClass()))
                throw new ParserRuntimeException("Invalid value type for \""
                        + field.getName() + "\".  Expecting type of "
                        + field.getType().getTypeClass()
                        + " but parameter value type is "
                        + value.getClass().getName());

            fields.put(name, value);
        }
        // Marks the text dirty even when fields is null and nothing was stored.
        eventTextDirty = true;
    }

    /**
     * Get a field value from the IEvent.
     * 
     * @param name Name of the field as specified by the field definition.
     * @throws ParserRuntimeException For parsing errors. 
     * @return Value of the given field.
     */
    public Object getField(String name) throws ParserRuntimeException {
        if (name == null) {
            logger.warn("Event.getField() - name cannot be null");
            return null;
        }

        if (initialized == false) {
            initialize();
        }

        if (fields != null) {
            return fields.get(name);
        } else {
            return null;
        }
    }

    /**
     * Get the internal fields map. The fields map contains the field name as
     * the key and its value as the values. 
     *
     * @return the fields
     * @throws ParserRuntimeException 
     */
    public Map<String, Object> getFieldsMap() throws ParserRuntimeException {
        if (this.initialized == false) {
            this.initialize();
        }

        return this.fields;
    }

    /**
     * Gets the timeStamp.
     * 
     * @return the timeStamp
     */
    public double getTime() {
        return this.timeStamp;
    }

    /**
     * Sets the timeStamp.
     * 
     * @param time the timeStamp to set
     */
    public void setTime(double time) {
        this.timeStamp = time;

    }

    /**
     * Gets the channel.
     * @return the channel.  May be null.
     */
    public String getChannel() {
        return this.channel;
    }

    /**
     * Sets the desired (impersonated) channel.
     * 
     * @param newChannel The new channel.  May be null.
     */
    public void setChannel(String newChannel) {
        // A null channel is stored as "", so getChannel returns null only if setChannel was never
        // called.
        this.channel = (null == newChannel) ? "" : newChannel;
    }

    private synchronized void initialize() throws ParserRuntimeException {
        if (this.initialized == false) {
            if (null != eventText && 0 != eventText.length()) {

                // Replaced below on success. If the parse throws, this empty map stays in place
                // until a retry.
                this.fields = new LinkedHashMap();

                // parse the event text
                try {
                    if(this.eventParser == null)
                        this.eventParser = EventParser.getDefaultParser();
                    
                    // The parser returns a separate Event. Its field map is then adopted by
                    // reference, not copied.
                    Event tmpEvent = this.eventParser.parse(eventText);

                    if (tmpEvent != null) {
                        this.fields = tmpEvent.fields;
                        this.name = tmpEvent.name;
                        this.eventType = tmpEvent.eventType;
                    } else {
                        logger
                                .warn("Event.initialize() - parse error");
                        throw new ParserRuntimeException(
                                "Error while parsing - " + eventText);
                    }

                } catch (Exception pe) {
                    logger
                            .warn("Event.initialize() - parse error");
                    throw new ParserRuntimeException(
                            "Error while parsing - " + eventText, pe);
                }
            }
            
            this.initialized = true;
        }
    }
}
