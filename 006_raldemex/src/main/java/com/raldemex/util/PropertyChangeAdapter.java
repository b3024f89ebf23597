package com.raldemex.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/** Provides a convenient way to ensure consistent behaviour for a class that 
 * produces property changed events.
 *
 * This class is convenient to inherit from or to add as a member.
 */
public class PropertyChangeAdapter implements Serializable, PropertyChangeListener {
	static final long serialVersionUID = 7324602009265316105L;

	protected static final Logger logger = Logger.getLogger(PropertyChangeAdapter.class);

	/** Default property change prefix. */
	public static final String DEFAULT_PREFIX = "PropertyChangeAdapter";

	
	protected PropertyChangeSupport propertyChangeSupport;

	protected String prefix;

	
	/** Construct a new <code>PropertyChangeAdapter</code> with no supplied 
	 * <code>PropertyChangeSupport</code> object or prefix. */
	public PropertyChangeAdapter() {
		this(null, null);
	}

	/** Construct a new <code>PropertyChangeAdapter</code> with the provided 
	 * <code>PropertyChangeSupport</code> object and no prefix.
	 *
	 * @param initialPropertyChangeSupport the <code>PropertyChangeSupport</code> 
	 *	to use
	 */
	public PropertyChangeAdapter(PropertyChangeSupport initialPropertyChangeSupport) {
		this(initialPropertyChangeSupport, null);
	}

	/** Construct a new <code>PropertyChangeAdapter</code> with the provided 
	 * prefix and no <code>PropertyChangeSupport</code> object.
	 *
	 * @param initialPrefix the prefix to use when in debug mode
	 */
	public PropertyChangeAdapter(String initialPrefix) {
		this(null, initialPrefix);
	}

	/** Construct a new <code>PropertyChangeAdapter</code> with the provided 
	 * <code>PropertyChangeSupport</code> object and prefix.
	 *
	 * @param initialPropertyChangeSupport the <code>PropertyChangeSupport</code> 
	 *	to use
	 * @param initialPrefix the prefix to use when in debug mode
	 */
	public PropertyChangeAdapter(PropertyChangeSupport initialPropertyChangeSupport, String initialPrefix) {
		// With no support object given, the new one names this adapter as its event source.
		if (initialPropertyChangeSupport == null) {
			// PropertyChangeSupport needs a source, and this adapter is the only object to hand.
			propertyChangeSupport = new PropertyChangeSupport(this);
		} else {
			propertyChangeSupport = initialPropertyChangeSupport;
		}

		prefix = initialPrefix;
	}


	/** Set a new <code>PropertyChangeSupport</code> object.
	 *
	 * @param newPropertyChangeSupport the object to use, a new object is created
	 *	if <code>null</code> is supplied
	 */
	public void setPropertyChangeSupport(PropertyChangeSupport newPropertyChangeSupport) {
		if (newPropertyChangeSupport == null) {
			// Listeners registered on the replaced support object stay there and receive nothing
			// fired through this adapter afterwards.
			propertyChangeSupport = new PropertyChangeSupport(this);
		} else {
			propertyChangeSupport = newPropertyChangeSupport;
		}
	}

	/** Get the <code>PropertyChangeSupport</code> object in use.
	 *
	 * @return the <code>PropertyChangeSupport</code> object
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}


	/** Set a new prefix.
	 *
	 * @param newPrefix the new prefix
	 */
	public void setPrefix(String newPrefix) {
		// A null prefix turns off renaming in propertyChange even when debug logging is on.
		prefix = newPrefix;
	}

	/** Get the prefix.
	 *
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}


	
	/** Removes a listener from the support object.
	 *
	 * @param l the listener to remove
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		// Listeners live on whichever support object is current when this runs.
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/** Adds a listener to the support object.
	 *
	 * @param l the listener to add
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}


	/** Get property change events from other components.
	 *
	 * @param evt the property change event received
 	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Renaming happens only with debug logging on and a prefix set. For example, prefix
		// "Chart." and property "value" rebroadcast as "Chart.value", keeping the original source
		// and values. Otherwise the event is forwarded unchanged.
		if (logger.debugEnabled() && (prefix != null)) {
			propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(evt.getSource(), 
											prefix + evt.getPropertyName(),
											evt.getOldValue(), evt.getNewValue()));
		} else {
			propertyChangeSupport.firePropertyChange(evt);
		}
	}

}
