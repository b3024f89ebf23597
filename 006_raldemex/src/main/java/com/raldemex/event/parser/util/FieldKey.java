/*
 * Holds a dictionary key's type, its referenced event, and a nested key or item.
 */
package com.raldemex.event.parser.util;

public class FieldKey {
    public String type;

    // event type fields
    public String eventName;
    public String eventPackage;

    public FieldKey key;

    public FieldItem item;
}
