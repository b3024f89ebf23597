package com.raldemex.event.parser;

import com.raldemex.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * <p>
 * This class represents an Event parser with a particular set of registered
 * EventTypes.  It can be used in conjunction with the Event 
 * classes to parse abstract events into typed instances.
 * </p>  
 * 
 * <p>
 * There is a static (process-wide) default parser available.  All events
 * without their own parser use the VM default parser by default.  A user can
 * register their own EventTypes with this default parser or register them
 * with their own parser.
 * </p>
 * 
 */
public class EventParser {

    /** Maps event names to their EventType objects. */
    private final Map<String, EventType> registeredEventTypes = Collections
            .synchronizedMap(new HashMap<String, EventType>());
    
    /** The one and only static parser. */
    private static EventParser staticThreadSafeParser = null;

    /**
     * Returns a reference to the VM-wide default parser, creating it on
     * first use.
     * 
     * @return A reference to the default EventParser
     */
    public static synchronized EventParser getDefaultParser(){
        if (staticThreadSafeParser == null)
            staticThreadSafeParser = new EventParser();
        return staticThreadSafeParser;
    }

    /**
     * Registers an EventType with an EventParser. The EventType must be
     * registered before an IEvent can be parsed to be represented by that type.
     * 
     * @param eventType The fully defined EventType
     */
    public void registerEventType(EventType eventType){
        // Registering another type with the same name replaces the earlier one. Cycle flags for
        // the type tree are computed at this point.
        this.registeredEventTypes.put(eventType.getName(), eventType);
        eventType.setCanContainCyclesRec(new IdentityHashMap<Object, Object>());
    }

    /**
     * De-registers a pre-registered EventType with an EventParser. The EventType
     * will not be used in subsequent IEvent parsing (including parsing existing
     * events).
     * 
     * @param eventType The fully defined EventType
     */
    public void deregisterEventType(EventType eventType){
        // Removal is by name, so this removes whichever type is registered under that name, even a
        // different instance.
        this.registeredEventTypes.remove(eventType.getName());
    }

    /**
     * Gets the EventType represented by a name (or null if the type isn't registered).
     * 
     * @param typeName The type name as a String.
     * @return EventType instance corresponding to a particular instance of an event
     */
    public EventType getEventType(String typeName){
        return (EventType) this.registeredEventTypes.get(typeName);
    }
    
    /**
     * Creates an IEvent from an IEvent description. The type name 
     * in the IEvent instance and the actual types within the instance 
     * must be compatible with the EventType instance used by the parser.
     * 
     * @param eventString
     *            The string representation of the IEvent.
     * @return an Event.
     * @throws ParserRuntimeException if there are errors during
     * parsing (typically can't find an instance of the specified type).
     */
    public Event parse(String eventString) throws ParserRuntimeException {
        // Only the closing parenthesis is checked here. Surrounding whitespace is tolerated.
        String trimmedEventString = eventString.trim();
        if (!trimmedEventString.endsWith(")")){
            throw new ParserRuntimeException("EventParser.parse() : \""
                    + eventString + "\" is not a valid event string.");
        }

        // The name is the trimmed text before the first '(', e.g. "Tick(\"A\", 1.5)" gives "Tick".
        String typeName = EventParser.getTypeName(trimmedEventString);
        EventType eventType = (EventType) this.registeredEventTypes
                .get(typeName);

        if (eventType == null){
            throw new ParserRuntimeException("EventParser.parse() : The"
                    + " EventType \"" + typeName
                    + "\" is not a known type in this parser.");
        }

        // A fresh list for each event, so entries in objects never carry over between events.
        ArrayList<Object> objects = new ArrayList<Object>();
        return eventType.parse(trimmedEventString, objects);
    }

    /**
     * Returns the type name for an IEvent string, or null if a type name
     * can't be derived from the string.
     * 
     * @param eventString A string representation of an IEvent
     * @return The IEvent type described by the event.
     */
    public static String getTypeName(String eventString){
        if (eventString != null) {
            // Returns null when there is no '('. Text starting with '(' yields "".
            int pos = eventString.indexOf("(");
            if (pos != -1) {
                return eventString.substring(0, pos).trim();
            }
        }
        return null;
    }
}
