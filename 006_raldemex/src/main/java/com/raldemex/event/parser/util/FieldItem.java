package com.raldemex.event.parser.util;

import java.util.List;

public class FieldItem {
    /**
     * Compared verbatim with ignored types; "event", "dictionary" and "sequence" select which
     * other fields apply.
     */
    public String type;
    // event type fields
    public String eventName;
    public String eventPackage;
    // dictionary key
    public FieldKey key;
    // nested dictionary value or sequence element
    public FieldItem item;
    public List<EventFieldMetaData> parameter;
}
