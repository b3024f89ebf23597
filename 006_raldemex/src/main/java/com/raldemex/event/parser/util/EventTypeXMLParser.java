package com.raldemex.event.parser.util;

import com.raldemex.event.parser.ParserRuntimeException;
import com.raldemex.util.Logger;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A parser to parse event type xml data into event definitions.
 */
public class EventTypeXMLParser {
    private static final Logger logger = Logger.getLogger(EventTypeXMLParser.class);

    // event type xml data
    private String eventTypeXML;
    // event definitions
    private List<EventDefinition> eventDefs;
    // ignored types of this parser: the built-in ones plus any custom ones
    private Set<String> ignoredTypes;
    /**
     * Types that cause the owning event to be dropped when a member, key or item has them.
     * Matching is by exact string, so the short and qualified Channel names are both listed.
     */
    private static Set<String> ignoredTypeSet = new HashSet<String>();
    static {
        String[] ignoredTypeList = { "action", "context", "listener", "chunk",
                "stream", "Channel", "com.raldemex.Channel" };
        for (String s : ignoredTypeList) {
            ignoredTypeSet.add(s);
        }
    }   

    /**
     * Creates a <code>EventTypeXMLParser</code> with given xml data.
     * 
     * @param eventTypeXML
     *            event type xml data
     * @throws ParserRuntimeException
     *             if xml parsing fails
     */
    public EventTypeXMLParser(String eventTypeXML) throws ParserRuntimeException {
        // This drops the location event and adds no custom ignore types.
        this(eventTypeXML, false);
    }

    /**
     * Creates a <code>EventTypeXMLParser</code> with given xml data and a
     * flag to indicate whether <code>location</code> event definition should
     * be kept in the event definitions.
     * 
     * @param eventTypeXML
     *            event type xml data
     * @param keepLocationEvent
     *            the flag to indicate whether <code>location</code> event
     *            definition should be kept in the event definitions
     * @param ignoreList
     *            the custom ignore types, the array can be null
     */
    public EventTypeXMLParser(String eventTypeXML, boolean keepLocationEvent, String... ignoreList) {
        this.eventTypeXML = eventTypeXML;

        ignoredTypes = new HashSet<String>(ignoredTypeSet);
        // Callers may pass null explicitly for the varargs array.
        if (ignoreList != null) {
            for (String s : ignoreList) {
                ignoredTypes.add(s);
            }
        }

        // Parsing and filtering happen eagerly, so bad XML fails construction with
        // ParserRuntimeException rather than failing later in getEventDefs.
        parseXML(keepLocationEvent);
    }

    /**
     * Returns all parsed event definitions after removing events with
     * <code>ignored types</code> which are:
     * <ul>
     * <li>action</li>
     * <li>context</li>
     * <li>listener</li>
     * <li>chunk</li>
     * <li>stream</li>
     * <li>Channel</li>
     * <li>com.raldemex.Channel</li>
     * </ul>
     * For example, if event A has a member X with type B and B has a member Y
     * with type <code>action</code>, both event A and B are to be removed.
     * <p>
     * If the <code>keepLocationEvent</code> flag is set to <code>true</code>
     * in the constructor, the <code>location</code> event definition will be
     * kept in the returned list.
     * 
     * @return The parsed event definitions
     */
    public List<EventDefinition> getEventDefs() {
        // Returns the parser's own list, not a copy, already filtered.
        return eventDefs;
    }

    /**
     * Parses the xml data and removes events with <code>ignored types</code>.
     * 
     * @param keepLocationEvent the flag to indicate whether <code>location</code>
     * event definition should be kept in the event definitions
     * @throws ParserRuntimeException
     *             If parsing fails.
     */
    private void parseXML(boolean keepLocationEvent) throws ParserRuntimeException {
        // Permissions start from no allowed types and then admit only null, primitives, String,
        // collections and this package's classes. The XML cannot name any other class to
        // instantiate.
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypesByWildcard(new String[] {
                EventDefinition.class.getPackage().getName() + ".*" });
        // Element names map to these classes; "parameter" and "returns" both become
        // EventFieldMetaData.
        xstream.alias("event", EventDefinition.class);
        xstream.alias("member", EventField.class);
        xstream.alias("key", FieldKey.class);
        xstream.alias("item", FieldItem.class);
        xstream.alias("parameter", EventFieldMetaData.class);
        xstream.alias("returns", EventFieldMetaData.class);
        // The XML attribute is "package", a Java reserved word, so it is stored in the field pack.
        xstream.aliasAttribute("package", "pack");
        // These fields come from XML attributes rather than child elements.
        xstream.useAttributeFor(EventDefinition.class, "name");
        xstream.useAttributeFor(EventDefinition.class, "pack");
        xstream.useAttributeFor(EventField.class, "name");
        xstream.useAttributeFor(EventField.class, "type");
        xstream.useAttributeFor(EventField.class, "eventName");
        xstream.useAttributeFor(EventField.class, "eventPackage");
        xstream.useAttributeFor(EventField.class, "wildcard");
        xstream.useAttributeFor(FieldKey.class, "type");
        xstream.useAttributeFor(FieldKey.class, "eventName");
        xstream.useAttributeFor(FieldKey.class, "eventPackage");
        xstream.useAttributeFor(FieldItem.class, "type");
        xstream.useAttributeFor(FieldItem.class, "eventName");
        xstream.useAttributeFor(FieldItem.class, "eventPackage");
        // Repeated child elements go straight into the list field with no wrapper element around
        // them.
        xstream.addImplicitCollection(EventDefinition.class, "members");
        xstream
                .addImplicitCollection(EventField.class, "parameter",
                        FieldItem.class);
        xstream.addImplicitCollection(FieldItem.class, "parameter",
                EventFieldMetaData.class);
        xstream.addImplicitCollection(EventFieldMetaData.class, "parameter",
                EventFieldMetaData.class);
        try
        {
            // The input holds top-level event elements with no single root. Wrapping them in
            // <list> makes one document that XStream returns as a List.
            eventDefs = (List<EventDefinition>) xstream.fromXML("<list>" + eventTypeXML + "</list>");
        }
        catch(Exception e)
        {
            // Any failure, including a class refused by the permissions above, surfaces as
            // ParserRuntimeException with the cause attached.
            throw new ParserRuntimeException(e);
        }

        // Filtering runs on the complete list, because member references are resolved against it.
        removeIgnoredEvents(keepLocationEvent);
    }

    /**
     * Returns the event definition for a given event name and package name.
     * Returns <code>null</code> if given event name does not exist.
     * 
     * @param packageName
     *            The name of the package this definition belongs to
     * @param eventName
     *            The name of the definition
     * @return The event definition with given event name and package name.
     */
    private EventDefinition getEventDef(String packageName, String eventName) {
        // Returns the first match in list order. A null package and an empty package count as the
        // same, so a lookup without a package matches events whose pack is null or empty.
        if (eventDefs != null) {
            for (EventDefinition event : eventDefs) {
                if (event.name.equals(eventName)) {
                    if ((packageName == null || packageName.length() == 0)
                            && (event.pack == null || event.pack.length() == 0)) {
                        return event;
                    }
                    // Otherwise the packages must be exactly equal; there is no prefix match.
                    if (packageName != null && event.pack != null
                            && packageName.equals(event.pack)) {
                        return event;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the event definition for a given event name which can have
     * <code>package</code> prefix.
     * 
     * @param eventName
     *            The name of the event, which can have <code>package</code>
     *            prefix.
     * @return The event definition that has the given event name.
     */
    public EventDefinition getEventDef(String eventName) {
        // Null, empty, or a name ending in a dot yields null.
        if (eventName != null && eventName.length() > 0) {
            // Splits at the last dot, so "a.b.Foo" looks up package "a.b" and event "Foo". A name
            // without a dot is looked up with no package.
            int i = eventName.lastIndexOf('.');
            if (i == -1) {
                return getEventDef(null, eventName);
            } else if (i < (eventName.length() - 1)) {
                String p = eventName.substring(0, i);
                String e = eventName.substring(i + 1, eventName.length());
                return getEventDef(p, e);
            }
        }

        return null;
    }

    /**
     * Removes event definitions whose attributes has ignored types.
     */
    private void removeIgnoredEvents(boolean keepLocationEvent) {
        if (eventDefs == null) {
            return;
        }

        // Removals are collected and applied after the loop. Removing from eventDefs while
        // iterating it would throw ConcurrentModificationException.
        List<EventDefinition> toBeRemovedList = new ArrayList<EventDefinition>();
        List<EventDefinition> checkedList = new ArrayList<EventDefinition>();
        
        // Seeding checkedList with the location event means it is never examined. It is therefore
        // never marked, and events that refer to it are kept on its account.
        EventDefinition locationEvent = getEventDef(null, "location");
        // A cycle can leave an event unmarked on one pass even though an event it refers to
        // is marked later, so unmarked events are checked again until no new event is marked.
        int markedCount;
        do {
            markedCount = toBeRemovedList.size();
            checkedList.clear();
            checkedList.addAll(toBeRemovedList);
            if(locationEvent != null) {
                checkedList.add(locationEvent);
            }
        
            for (EventDefinition evt : eventDefs) {
                checkEvent(evt, toBeRemovedList, checkedList);
            }
        } while (toBeRemovedList.size() != markedCount);
        
        // The location event is removed only after all checks, and only when the caller did not
        // ask to keep it.
        if(!keepLocationEvent && (locationEvent != null)) {
            eventDefs.remove(locationEvent);
        }
        
        // removeAll drops every occurrence, so an event marked more than once is still fully
        // removed.
        eventDefs.removeAll(toBeRemovedList);
    }

    /**
     * Checks a given event for ignored attributes and put it into a given list,
     * if any of its attribute has ignored type. Call this method on an event
     * only once to avoid duplicated checking.
     * 
     * @param event
     *            event to be checked
     * @param toBeRemovedList
     *            list of all events to be removed.
     * @param checkedList
     *            list of all checked events, used to avoid duplicated checking 
     *            when there is circular reference in events
     */
    private void checkEvent(EventDefinition event,
            List<EventDefinition> toBeRemovedList, 
            List<EventDefinition> checkedList) {
        // Unresolved references arrive here as null and count as not ignored.
        if (event == null) {
            return;
        }

        // An event reached again through a cycle returns here before its own check finishes, so
        // the caller may see it as unmarked on that pass. removeIgnoredEvents checks unmarked
        // events again until no new event is marked.
        if(checkedList.contains(event)) {
            // Has been checked
            return;
        } else {
            // Add to checkedList first to avoid duplicated check due to circular reference
            checkedList.add(event);
        }
        
        // An event with no members is kept.
        List<EventField> memberFields = event.members;
        if (memberFields == null) {
            return;
        }
        for (EventField field : memberFields) {
            // The first ignored member marks the event and ends its check; later members are not
            // examined.
            if (ignoredTypes.contains(field.type)) {
                if (logger.debugEnabled())
                {
                    logger.debug("EventContext.removeIgnoredEvents() - Removing evt = "
                                + (event.pack == null ? "<no package>" : event.pack)
                                + "."
                                + event.name);
                }
                toBeRemovedList.add(event);
                return;
            }

            // Check event type field
            if (field.type.equals("event")) {
                EventDefinition subEvt = getEventDef(field.eventPackage,
                        field.eventName);
                // Depth-first: the referenced event is checked fully before deciding on this one,
                // so removal spreads up through chains of event members.
                checkEvent(subEvt, toBeRemovedList, checkedList);
                // The events to be ignored have been marked for removal already
                if (toBeRemovedList.contains(subEvt)) {
                    if (logger.debugEnabled())
                    {
                        logger.debug("EventContext.removeIgnoredEvents() - Removing evt = "
                                + (event.pack == null ? "<no package>" : event.pack)
                                + "."
                                + event.name
                                + ", due to its member is an action event");
                    }
                    toBeRemovedList.add(event);
                    return;
                }
            }

            // Check dictionary or sequence type field
            if (field.type.equals("dictionary") || field.type.equals("sequence")) {
                // Only the value or element item is followed here; a dictionary key is not
                // examined on this path.
                FieldItem item = field.item;
                if (isDictionaryOrSequenceToBeIgnored(item, toBeRemovedList, checkedList)) {
                    if (logger.debugEnabled())
                    {
                        logger.debug("EventContext.removeIgnoredEvents() - Removing evt = "
                                + (event.pack == null ? "<no package>" : event.pack)
                                + "."
                                + event.name
                                + ", due to its member's item field is an action event");
                    }
                    toBeRemovedList.add(event);
                    continue;
                }
            }
            
        }
    }

    /**
     * Returns <code>true</code> if a given dictionary or sequence field item
     * has ignored field types.
     * 
     * @param item
     *            item of the dictionary or sequence field
     * @param toBeRemovedList
     *            list of all events to be removed.
     * @param checkedList
     *            list of all checked events, used to avoid duplicated checking 
     *            when there is circular reference in events
     * @return Whether the given field has ignore types.
     */
    private boolean isDictionaryOrSequenceToBeIgnored(FieldItem item,
            List<EventDefinition> toBeRemovedList, 
            List<EventDefinition> checkedList) {
        // A dictionary or sequence without an item is kept.
        if (item == null) {
            return false;
        }

        // For an event item, the referenced event is checked first, and the answer is whether it
        // ended up marked.
        if (item.type.equals("event")) {
            String eventName = item.eventName;
            String eventPackage = item.eventPackage;
            EventDefinition subEvt = getEventDef(eventPackage, eventName);
            checkEvent(subEvt, toBeRemovedList, checkedList);
            // The events to be ignored have been marked for removal already
            if (toBeRemovedList.contains(subEvt)) {
                return true;
            }
        } else {
            if (ignoredTypes.contains(item.type)) {
                return true;
            } else {
                // Check the nested item, if any
                if (item.item != null) {
                    // Walks nested items down to the innermost type, such as the action type
                    // inside a sequence of sequences of action. Only item chains are followed,
                    // never keys.
                    return isDictionaryOrSequenceToBeIgnored(item.item, toBeRemovedList, checkedList);
                }
            }
        }
        
        return false;

    }

    /**
     * Returns <code>true</code> if a given dictionary field item has ignored
     * field types.
     * 
     * @param key
     *            key of field
     * @param item
     *            item of field
     * @param toBeRemovedList
     *            list of all events to be removed.
     * @param checkedList
     *            list of all checked events, used to avoid duplicated checking 
     *            when there is circular reference in events
     * @return Whether the given field has ignore types.
     */
    private boolean isDictionaryToBeIgnored(FieldKey key, FieldItem item,
            List<EventDefinition> toBeRemovedList, 
            List<EventDefinition> checkedList) {
        if (key == null && item == null) {
            return false;
        }

        // Check key
        if (key != null) {
            if (key.type.equals("event")) {
                String eventName = key.eventName;
                String eventPackage = key.eventPackage;
                EventDefinition subEvt = getEventDef(eventPackage, eventName);
                checkEvent(subEvt, toBeRemovedList, checkedList);
                // The events to be ignored have been marked for removal already
                if (toBeRemovedList.contains(subEvt)) {
                    return true;
                }
            } else {
                if (ignoredTypes.contains(key.type)) {
                    return true;
                } else if (key.type.equals("dictionary")) {
                    if (isDictionaryToBeIgnored(key.key, key.item,
                            toBeRemovedList, checkedList)) {
                        return true;
                    }
                } else if (key.type.equals("sequence")) {
                    if (isSequenceToBeIgnored(key.item, toBeRemovedList, checkedList)) {
                        return true;
                    }
                }
            }
        }

        // Check item
        if (item != null) {
            if (item.type.equals("event")) {
                String eventName = item.eventName;
                String eventPackage = item.eventPackage;
                EventDefinition subEvt = getEventDef(eventPackage, eventName);
                checkEvent(subEvt, toBeRemovedList, checkedList);
                // The events to be ignored have been marked for removal already
                if (toBeRemovedList.contains(subEvt)) {
                    return true;
                }
            } else {
                if (ignoredTypes.contains(item.type)) {
                    return true;
                } else {
                    if (item.type.equals("dictionary")) {
                        if (isDictionaryToBeIgnored(item.key, item.item,
                                toBeRemovedList, checkedList)) {
                            return true;
                        }
                    } else if (item.type.equals("sequence")) {
                        if (isSequenceToBeIgnored(item.item, toBeRemovedList, checkedList)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns <code>true</code> if a given sequence field item has ignored
     * field types.
     * 
     * @param item
     *            item of field
     * @param toBeRemovedList
     *            list of all events to be removed.
     * @param checkedList
     *            list of all checked events, used to avoid duplicated checking 
     *            when there is circular reference in events
     * @return Whether the given field is to be ignored.
     */
    private boolean isSequenceToBeIgnored(FieldItem item,
            List<EventDefinition> toBeRemovedList, 
            List<EventDefinition> checkedList) {
        if (item == null) {
            return false;
        }

        if (item.type.equals("event")) {
            String eventName = item.eventName;
            String eventPackage = item.eventPackage;
            EventDefinition subEvt = getEventDef(eventPackage, eventName);
            checkEvent(subEvt, toBeRemovedList, checkedList);
            // The events to be ignored have been marked for removal already
            if (toBeRemovedList.contains(subEvt)) {
                return true;
            }
        } else {
            if (ignoredTypes.contains(item.type)) {
                return true;
            } else if (item.type.equals("dictionary")) {
                if (isDictionaryToBeIgnored(item.key, item.item,
                        toBeRemovedList, checkedList)) {
                    return true;
                }
            } else if (item.type.equals("sequence")) {
                if (isSequenceToBeIgnored(item.item, toBeRemovedList, checkedList)) {
                    return true;
                }
            }
        }

        return false;
    }
}
