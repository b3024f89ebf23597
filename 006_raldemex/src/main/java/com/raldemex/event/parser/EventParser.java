package com.raldemex.event.parser;

import com.raldemex.event.Event;
import com.raldemex.util.Substring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * EventParser uses a set of registered EventType definitons to parse strings into {@link Event} objects
 * as if they were defined in an Event definition in EPL.
 * 
 */
public class EventParser {
	/**
	 * The map of event types registred into this parser, keyed on a string of
	 * the EventType's name.
	 */
	private final Map<String, EventType> registeredEventTypes = Collections.synchronizedMap(new HashMap<String, EventType>());

	/*
	 * A thread-safe parser constant
	 */
	private final static EventParser staticThreadSafeParser = new EventParser();

	/**
	 * Create the EventParser and optionally specify one or more EventTypes to register with it.
	 * 
	 * @param eventTypes Zero or more EventTypes to register.
	 */
	public EventParser(EventType ...eventTypes) {
		for (EventType t : eventTypes) {
			registerEventType(t);
		}
	}

	/**
	 * Get a common, static EventParser. 
	 * This is thread safe to use, that is, its parser access and registration function is
	 * synchronised on.
	 * 
	 * @return Returns the static thread safe default EventParser object.
	 */
	public static EventParser getDefaultParser() {
		// Shared by all callers, so types registered through it are visible to every user of the
		// default parser.
		return staticThreadSafeParser;
	}
	
	/**
	 * Add an {@link EventType} to the set of registered EventTypes that this EventParser can parse.
	 * 
	 * @param type The event type to register.
	 */
	public void registerEventType(EventType type) {
		// Keyed on the type name, so registering a second type with the same name replaces the
		// first.
		registeredEventTypes.put(type.getName(), type);
	}

	/**
	 * Remove an {@link EventType} from the set of EventTypes this EventParser can parse.
	 * 
	 * @param type The event type to deregister.
	 */
	public void deregisterEventType(EventType type) {
		// Removes whatever type is registered under this name, even if it is a different object.
		registeredEventTypes.remove(type.getName());
	}

	/**
	 * Get a previously registered {@link EventType} object with this name.
	 * 
	 * @return Returns the EventType object with this name, or null if no such EventType has been registered.
	 */
	public EventType getEventType(String name) {
		return registeredEventTypes.get(name);
	}

	/**
	 * This will parse the given event string using any registered {@link EventType}s to build the correct event.
	 * It is thread safe.
	 * 
	 * @param eventString The string representation of the event to parse.
	 * 
	 * @return Returns the newly created {@link Event} object.
	 * 
	 * @throws ParserRuntimeException Throws this if the event could not be parsed.
	 */
	public Event parse(String eventString) throws ParserRuntimeException {
		Substring trimmedEventString = new Substring(eventString).trim();
		// Checked after trimming, so surrounding whitespace is allowed; e.g. " Tick(1) " passes.
		if (!trimmedEventString.endsWith(")")) {
			throw new ParserRuntimeException("EventParser.parse() : \"" + eventString + "\" is not a valid event string.");
		}
		// get the event's type name.
		String typeName = getTypeName(trimmedEventString);

		// retrieve the correct entry in registeredEventTypes.
		EventType type = registeredEventTypes.get(typeName);
		// When the string has no '(' the name is null and the lookup fails here.
		if (type == null) {
			throw new ParserRuntimeException("EventParser.parse() : The EventType \"" + typeName + "\" is not a known type in this parser.");
		} 
		// A fresh object list per call, so "@n" references resolve only within this event string.
		return type.parse(trimmedEventString, new ArrayList<Object>());
	}
	
	/**
	 * Return the name of this event type extracted from a string that should be an event string.
	 * 
	 * @param eventString The event string.
	 * 
	 * @return Returns the type name in this event string.
	 */
	public static String getTypeName(String eventString) {
		if (eventString != null) {
			int pos = eventString.indexOf("(");
			if (pos != -1) { 
				// Text before the first '(' with surrounding whitespace removed, e.g. " Tick (1)"
				// gives "Tick".
				return eventString.substring(0, pos).trim();
			}
		}
		return null;
	}

	/**
	 * Return the name of this event type extracted from a string that should be an event string.
	 * 
	 * @param eventString The event string.
	 * 
	 * @return Returns the type name in this event string.
	 */
	protected static String getTypeName(Substring eventString) {
		if (eventString != null) {
			int pos = eventString.indexOf("(");
			if (pos != -1) { 
				return eventString.substring(0, pos).trim().toString();
			}
		}
		return null;
	}

}
