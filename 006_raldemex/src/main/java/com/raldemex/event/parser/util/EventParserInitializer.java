/*
 * Builds an EventParser from event-type XML. EventTypeXMLParser supplies the event definitions,
 * and each one becomes an EventType whose fields are mapped from member type names to field types.
 * That EventType is then registered with the parser and recorded in an insertion-ordered map.
 * Registration runs in passes, so a definition that refers to a not-yet-registered event type is
 * retried after the others. All of this happens inside the constructor; the getters only expose
 * the results.
 */
package com.raldemex.event.parser.util;

import com.raldemex.event.parser.BooleanFieldType;
import com.raldemex.event.parser.DecimalFieldType;
import com.raldemex.event.parser.DictionaryFieldType;
import com.raldemex.event.parser.EventParser;
import com.raldemex.event.parser.EventType;
import com.raldemex.event.parser.Field;
import com.raldemex.event.parser.FieldType;
import com.raldemex.event.parser.FloatFieldType;
import com.raldemex.event.parser.IntegerFieldType;
import com.raldemex.event.parser.SequenceFieldType;
import com.raldemex.event.parser.StringFieldType;
import com.raldemex.util.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class takes event XML and registers an <code>EventType</code> for each of the events
 * with an <code>EventParser</code>.
 * <p>
 * 
 * Processing for this utility is as follows 
 * <ul>
 * <li>Parse event xml into a <code>List</code> of <code>EventDefinition</code> objects</li>
 * <li>Each <code>EventDefinition</code> object is converted to an <code>EventType</code> object and registered</li>
 * <li>Definitions that depend on an event type that is not yet registered are kept and
 * attempted again in the next pass.</li>
 * <li>This cycle continues until either no definitions remain, or a pass registers nothing
 * because some of the events' dependencies don't exist.</li>
 * </ul>
 */
public class EventParserInitializer {
	
	
	private String eventTypeXML;
	private EventParser eventParser;
	private EventTypeXMLParser evtXmlParser;
	private static final Logger logger = Logger.getLogger(EventParserInitializer.class);
	/**
	 * Constructor for <code>EventParserInitializer</code>
	 * @param eventTypeXML string containing all the event types
	 * @param ignoreList passed on to the <code>EventTypeXMLParser</code>
	 */
	public EventParserInitializer(String eventTypeXML, String... ignoreList) 
	{
		this.eventTypeXML = eventTypeXML;
		setupParser(ignoreList);
		// Field initializers run before the constructor body, so the LinkedHashMap exists and is
		// filled by setupParser before being wrapped here; the wrapped view rejects any later put.
		this.registeredEventTypes = Collections.unmodifiableMap(this.registeredEventTypes);
	} 
	public EventParser getParser() {
		return eventParser;
	}
	public EventTypeXMLParser getXmlParser(){
	    return evtXmlParser;
	}
	
	public Map<String, EventType> getEventTypes() {
		return registeredEventTypes;
	}
	private Map<String, EventType> registeredEventTypes = new LinkedHashMap<String, EventType>();
	
	/**
	 * Sets up the parser with all the event type information
	 * 
	 * @param ignoreList passed on to the <code>EventTypeXMLParser</code>
	 */
	private void setupParser(String... ignoreList)
	{
		evtXmlParser=new EventTypeXMLParser(eventTypeXML, true,ignoreList);
		// A copy is taken so definitions can be removed as they register without altering the list
		// the XML parser returned.
		List<EventDefinition>eventDefs = new LinkedList<EventDefinition>(evtXmlParser.getEventDefs());
		eventParser = new EventParser();
		
		
		int i = 0;
		while (eventDefs!=null && !eventDefs.isEmpty()) {
			int originalSizeOfEventDefs=eventDefs.size();
			List<EventDefinition>newEventDefinitions = new LinkedList<EventDefinition>(eventDefs);
			for (EventDefinition eventDefinition : newEventDefinitions) {
				try {
					// Example: if A has a field of event type B and A is listed first, the first
					// pass fails A with EventTypeNotFoundException and registers B; the second
					// pass registers A.
					registerEventDefinition(eventDefinition);
					eventDefs.remove(eventDefinition);
					// i counts definitions that returned normally, including ones skipped because
					// their name was already registered.
					i++;
				}catch (EventTypeNotFoundException e) {
					if(logger.debugEnabled()) {
						logger.debug("Event type not found: ", e);
					}
				}
			}
			// When a whole pass registers nothing, the remaining definitions depend on types that
			// are missing or on each other, and looping again could never end.
			if(originalSizeOfEventDefs == eventDefs.size()){
			    //If the previous list size is equal to current list size, there is an event dependency that cannot be handled, so exit the loop
				logger.warn( "EventParserInitializer.setupParser() - Some events failed to parse and hence will be unavailable");
				break;
			}
		}
		
		// "location" is taken out only after the passes, so other events could still use it as a
		// field type while they registered; its entry in registeredEventTypes is not removed here.
		EventType locationEventType=eventParser.getEventType("location");
		if(locationEventType!=null) {
			eventParser.deregisterEventType(locationEventType);
		}
		EventDefinition locDef=evtXmlParser.getEventDef("location");
		if(locDef!=null) {
			evtXmlParser.getEventDefs().remove(locDef);
		}
		logger.debug( "Number of events registered with parser: "+i);
	}

	private void registerEventDefinition(EventDefinition eventDefinition) throws EventTypeNotFoundException {
		// An already registered name returns without error, so the caller treats the definition as
		// done.
		if(eventParser.getEventType(eventDefinition.getFullyResolvedEventName())!=null) return;
		EventType re=new EventType(eventDefinition.getFullyResolvedEventName());
		if(eventDefinition.members!=null)
			for (EventField member : eventDefinition.members) {
				// An unknown member type, even one nested in a sequence or dictionary, skips only
				// that member; the event is still registered without it.
				try {
			        Field<?> field=null;
					if(member.type.equals("string"))
					{
						field=StringFieldType.TYPE.newField(member.name);
					}
					else if(member.type.equals("integer")){
						field=IntegerFieldType.TYPE.newField(member.name);
					}
					else if(member.type.equals("float")){
						field=FloatFieldType.TYPE.newField(member.name);
					}
                    else if(member.type.equals("decimal")){
                        field=DecimalFieldType.TYPE.newField(member.name);
                    }
					else if(member.type.equals("boolean")){
						field=BooleanFieldType.TYPE.newField(member.name);
					}
					else if(member.type.equals("sequence")){
						// The element type is resolved recursively through getFieldType from the
						// nested item description.
						field=new Field<>(member.name, new SequenceFieldType<>(getFieldType(eventParser,re,member.item.type, member.item.eventPackage, member.item.eventName, member.item.key, member.item.item)));
					}
					else if(member.type.equals("dictionary")){
						field=new Field<>(member.name, new DictionaryFieldType<>(getFieldType(eventParser, re, member.key.type, member.key.eventPackage, member.key.eventName, member.key.key, member.key.item), getFieldType(eventParser, re, member.item.type, member.item.eventPackage, member.item.eventName, member.item.key, member.item.item)));
					}
					else if(member.type.equals("event")){
						// member.type is "event" here, so getFieldType resolves the referenced
						// event from its package and name.
						field = new Field<>(member.name, getFieldType(eventParser, re, member.type, member.eventPackage, member.eventName, null, null));
					}
					else {
                        throw new UnknownMemberTypeException(eventDefinition.getFullyResolvedEventName()+" has a member of type '"+member.type +"' which is invalid invalid; ignoring member '"+member.name+"'");
					}
					re.addField(field);
				} catch (UnknownMemberTypeException e) {
				    logger.warn(e.getMessage());
	            }
			}		
		// Registration comes only after every field resolved, so a definition that threw
		// EventTypeNotFoundException leaves nothing behind and is retried whole in the next pass.
		eventParser.registerEventType(re);
		this.registeredEventTypes.put(re.getName(), re);
	}
	
	
	
	/**
	 * Maps a type name to a field type, recursing for sequence items and dictionary keys and
	 * items. For "event", package "a.b" with name "Tick" gives "a.b.Tick", and a null or empty
	 * package gives "Tick". A name equal to the event being built resolves to that EventType
	 * itself, so self-referencing events work. Any other event name must already be registered.
	 */
	private static FieldType<?> getFieldType(EventParser parser, EventType re, String type, String eventPackage, String eventName, FieldKey key, FieldItem item) throws EventTypeNotFoundException, UnknownMemberTypeException {
		if(type.equals("string")){
			return StringFieldType.TYPE;
		}
		else if(type.equals("integer")){
			return IntegerFieldType.TYPE;
		}
		else if(type.equals("float")){
			return FloatFieldType.TYPE;
		}
        else if(type.equals("decimal")){
            return DecimalFieldType.TYPE;
        }
		else if(type.equals("boolean")){
			return BooleanFieldType.TYPE;
		}
		else if(type.equals("sequence")){
			return new SequenceFieldType<>(getFieldType(parser,re,item.type, item.eventPackage, item.eventName, item.key, item.item));
		}
		else if(type.equals("dictionary")){
			return new DictionaryFieldType<>(getFieldType(parser, re, key.type, key.eventPackage, key.eventName, key.key, key.item), getFieldType(parser, re, item.type, item.eventPackage, item.eventName, item.key, item.item));
		}
		else if(type.equals("event")){
			String fqName = (eventPackage != null && eventPackage.length() != 0 )? eventPackage+"."+ eventName : eventName;
		    EventType eventType = null;
		    if( fqName.equals( re.getName()) ) {
		        eventType = re;
		    } else {
		        eventType = parser.getEventType(fqName);
		    }
			if(eventType == null){
				throw new EventTypeNotFoundException(fqName);
			}
			return eventType;
		}
		else {
			throw new UnknownMemberTypeException(re.getName()+" has a member of type '"+type +"' which is invalid invalid; ignoring it");
		}
	}
	/**
	 * Raised for a type name with no matching field type; caught per member, so only that member
	 * is dropped, with a warning.
	 */
	private static class UnknownMemberTypeException extends Exception {
		private static final long serialVersionUID = -5224294539055806971L;

        public UnknownMemberTypeException(String message) {
            super(message);
        }
	}
	
	/**
	 * Raised for a reference to an unregistered event type; it escapes registerEventDefinition so
	 * setupParser can retry the definition in a later pass.
	 */
	private static class EventTypeNotFoundException extends Exception {

		private static final long serialVersionUID = -6787459472555892048L;
		public EventTypeNotFoundException(String eventType)
		{
			super("Event type '"+eventType+"' not found");
		}
	}
}
