package com.raldemex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Set of AP_TIMESTAMP_* events defined between either the client and 
 * a correlator/IAF pair or two correlators.
 */
public class TimestampSet implements 
	Iterable<Map.Entry<Integer, Double>>,
	Map<Integer, Double>
{
	/**
	 * Each pipeline stage owns a numeric band of indices. The downstream IAF band is split into
	 * four 250-wide stages, e.g. transport 1000-1249.
	 */
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MIN = 1000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_TRANSPORT_ENTRY = 1000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_TRANSPORT_EXIT = 1249;
	
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_DECODER_ENTRY = 1250;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_DECODER_EXIT = 1499;
	
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAPPER_ENTRY = 1500;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAPPER_EXIT = 1749;
	
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_RALDEMEX_ENTRY = 1750;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_RALDEMEX_EXIT = 1999;
	
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAX = 1999;
	
	public static final int
			AP_TIMESTAMP_DOWNSTREAM_SENDER_MIN = 3000,
			AP_TIMESTAMP_DOWNSTREAM_SENDER_MAX = 3999;
	
	public static final int
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_MIN = 5000,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_INPUT_MIN = 5000,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_INPUT_MAX = 5099,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_SERVICE_MONITOR_MIN = 5100,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_SERVICE_MONITOR_MAX = 5299,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED1_MIN = 5300,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED1_MAX = 5499,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED2_MIN = 5500,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED2_MAX = 5699,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_APPLICATION_MIN = 5700,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_APPLICATION_MAX = 5899,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_OUTPUT_MIN = 5900,
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_OUTPUT_MAX = 5999,
			
			AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_MAX = 5999;

	public static final int
			AP_TIMESTAMP_DOWNSTREAM_MERGER_MIN = 7000,
			AP_TIMESTAMP_DOWNSTREAM_MERGE_MAX = 7999;

	public static final int AP_TIMESTAMP_DOWNSTREAM_CLIENT_MIN = 9000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CLIENT_MAX = 9999;
	
	
	public static final int AP_TIMESTAMP_UPSTREAM_CLIENT_MIN = 11000;
	public static final int AP_TIMESTAMP_UPSTREAM_CLIENT_MAX = 11999;
	
	
	public static final int AP_TIMESTAMP_UPSTREAM_SENDER_MIN = 13000;
	public static final int AP_TIMESTAMP_UPSTREAM_SENDER_MAX = 13999;

	/**
	 * The upstream correlator bands list the stages in reverse order of the downstream ones: input
	 * first, output last, service monitor just before output.
	 */
	public static final int
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_MIN = 15000,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_INPUT_MIN = 15000,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_INPUT_MAX = 15099,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_APPLICATION_MIN = 15100,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_APPLICATION_MAX = 15299,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED2_MIN = 15300,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED2_MAX = 15499,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED1_MIN = 15500,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED1_MAX = 15699,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_SERVICE_MONITOR_MIN = 15700,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_SERVICE_MONITOR_MAX = 15899,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_OUTPUT_MIN = 15900,
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_OUTPUT_MAX = 15999,
			
			AP_TIMESTAMP_UPSTREAM_CORRELATOR_MAX = 15999;
	
	
	public static final int
			AP_TIMESTAMP_UPSTREAM_MERGER_MIN = 17000,
			AP_TIMESTAMP_UPSTREAM_MERGER_MAX = 17999;
	
	public static final int
			AP_TIMESTAMP_UPSTREAM_IAF_MIN = 19000,
			
			AP_TIMESTAMP_UPSTREAM_IAF_RALDEMEX_ENTRY = 19000,
			AP_TIMESTAMP_UPSTREAM_IAF_RALDEMEX_EXIT = 19249,
			
			AP_TIMESTAMP_UPSTREAM_IAF_MAPPER_ENTRY = 19250,
			AP_TIMESTAMP_UPSTREAM_IAF_MAPPER_EXIT = 19499,
			
			AP_TIMESTAMP_UPSTREAM_IAF_ENCODER_ENTRY = 19500,
			AP_TIMESTAMP_UPSTREAM_IAF_ENCODER_EXIT = 19749,
			
			AP_TIMESTAMP_UPSTREAM_IAF_TRANSPORT_ENTRY = 19750,
			AP_TIMESTAMP_UPSTREAM_IAF_TRANSPORT_EXIT = 19999,
					
			AP_TIMESTAMP_UPSTREAM_IAF_MAX = 19999;

	private static final Logger logger = Logger.getLogger(TimestampSet.class);
	
	/**
	 * All Map operations delegate to this HashMap; only put rejects a null index.
	 */
	protected final Map<Integer, Double> map;

	/**
	 * Create a new TimestampSet.
	 */
	public TimestampSet() {
		map = new HashMap<Integer, Double>();
	}
	
	/**
	 * Create a new TimestampSet from the given Map of indices and
	 * time-values.
	 * 
	 * @param m The map of indices, timestamps.
	 */
	public TimestampSet(Map<Integer, Double> m) {
		// The given map is copied, so later changes to m do not reach this set.
		map = new HashMap<Integer, Double>(m);
	}

	/**
	 * {@inheritDoc}
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Add a new timestamp for the given index, using the current system
	 * time for the timestamp.
	 * 
	 * @param index
	 * @throws TimestampSetException 
	 */
	public void addNow(Integer index) throws TimestampSetException {
		// put then restore leaves an existing timestamp unchanged and only logs a warning. A null
		// index throws from put before anything changes.
		Double old = this.put(index, getMicroTime());
		if (null != old) {
			logger.warn("Ignoring timestamp addition ("+index+"), timestamp already exists");			
			this.put(index, old);
		}	
	}

	/**
	 * Add the given timestamp for the given index.
	 * 
	 * @param index
	 * @param theTime
	 * @throws TimestampSetException If <code>index</code> is <code>null</code>
	 */
	public void addTime(Integer index, Double theTime) throws TimestampSetException {
		// The first time recorded for an index wins; use put or putNow to overwrite.
		Double old = this.put(index, theTime);
		if (null != old) {
			logger.warn("Ignoring timestamp addition ("+index+"), timestamp already exists");
			this.put(index, old);
		}
	}

	/**
	 * Replace the given new timestamp for the given index, returning the previous
	 * value associated with the given index, if any.
	 * (equivalent to {@link #put(Integer, Double)}).
	 * @param index
	 * @param newTime
	 * @return The previous timestamp associated with the given index,
	 * 		   <code>null</code> if there was no such index
	 * @throws TimestampSetException If <code>index</code> is <code>null</code>
	 */
	@Deprecated
	public Double replace(Integer index, Double newTime) throws TimestampSetException {
		Double oldTime = this.put(index, newTime);
		return oldTime;
	}

	/**
	 * Replace the timestamp for the given index, using the
	 * current system time for the timestamp
	 * (equivalent to {@link #put(Integer, Double)}).
	 * @param index
	 * @throws TimestampSetException 
	 */
	public void replaceWithNow(Integer index) throws TimestampSetException {
		// Overwrites any existing timestamp without a warning, unlike addNow.
		this.put(index, getMicroTime());
	}

	/**
	 * Put the current timestamp into the specified position in the
	 * {@link TimestampSet}.
	 * (equivalent to {@link #put(Integer, Double)}).
	 * @param index
	 * @throws TimestampSetException 
	 */
	public void putNow(Integer index) throws TimestampSetException {
		this.put(index, getMicroTime());
	}

	/**
	 * Lookup a TimeStampEvent in a timestamp set, given an index.
	 * 
	 * @param index
	 * @return The value of the timestamp, or null if not found
	 */
	public Double findTime(Integer index) {
		return map.get(index);
	}

	/**
	 * Lookup a TimeStampEvent in the set, given an index. If found,
	 * the index:value entry is also removed from the TimestampSet
	 * (equivalent to {@link #remove(Object)}, but typed as a Double).
	 * @param index
	 * @return The double value of the timestamp, or <code>null</code> if the index was missing
	 */
	public Double findTimeAndRemove(Integer index) {
		Double tmp = this.map.remove(index);
		return tmp;
	}

	
	/**
	 * Returns a String in valid JSON object format. The index is
	 * intended to be displayed as a String but is not required to
	 * be one.  The times are expected to be Doubles, but may be
	 * other objects, in which case their {@link Object#toString()}
	 * methods are invoked, and double-quoted.
	 */
	public String toString()
	{
		final StringBuilder buf = new StringBuilder("{");
		// Indices are sorted so the output order does not depend on HashMap iteration. For
		// example, {5000=2.0, 1000=1.5} prints {"1000":"1.5", "5000":"2.0"}.
		final List<Integer> indices =  new ArrayList<Integer>(keySet());
		Collections.sort(indices);
		for (Integer index :indices) {
			buf.append('"');
			buf.append(index);
			buf.append('"');
			buf.append(':');
			final Double time = map.get(index);
			// put accepts null times, and they print as an unquoted null.
			if (time == null) {
				buf.append("null");
			} else {
				buf.append('"');
				buf.append(time);
				buf.append('"');
			}
			buf.append(", ");
		}
		// Only an appended entry leaves a trailing ", "; an empty set stays "{" and ends up as
		// "{}".
		if (buf.length() >= 3) {
			// Remove final comma and space.
			buf.setLength(buf.length() - 2);
		}
		buf.append('}');

		return buf.toString();
	}

	public boolean equals(Object o) {
		return o == this || (o instanceof Map && map.equals(o));
	}

	public int hashCode() {
		return map.hashCode();
	}

	public Iterator<Entry<Integer, Double>> iterator() {
		// The iterator is over the live entry set, so Iterator.remove changes this set.
		return map.entrySet().iterator();
	}
	
	public Double put(Integer index, Double time) throws TimestampSetException {
		// Null times are allowed; only the index is checked.
		if (index == null)
			throw new TimestampSetException("null index specified");
		return map.put(index, time);
	}

	public Set<Entry<Integer, Double>> entrySet() {
		// These are live views of the backing map rather than copies.
		return map.entrySet();
	}

	public Set<Integer> keySet() {
		return map.keySet();
	}

	public void clear() {
		map.clear();
	}
	
	/** {@inheritDoc}<br>
	* Should only be called with an Integer argument. 
	*/
	public boolean containsKey(Object index) {
		return map.containsKey(index);
	}

	/** {@inheritDoc}<br>
	* Should only be called with a Double argument. 
	*/
	public boolean containsValue(Object time) {
		return map.containsValue(time);
	}

	/** {@inheritDoc}<br>
	* Should only be called with an Integer argument. 
	*/
	public Double get(Object index) {
		return map.get(index);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public void putAll(Map<? extends Integer, ? extends Double
		> m) {
		map.putAll(m);
	}
	
	/** {@inheritDoc}<br>
 	* Should only be called with an Integer argument. 
 	*/
	public Double remove(Object index) {
		return map.remove(index);
	}

	public Collection<Double> values() {
		return map.values();
	}

	public static double getMicroTime() {
		return CommonNativeMethods.getMicroTime();
	}

	
	// Conversion of the contents to/from arrays of index and time entries.
	
	private MapEntryList getMapEntryArray() {
		// indices[i] and times[i] always come from the same entry, in map iteration order.
		final int len = map.size();
		final Object[] indices = new Object[len];
		final Object[] times = new Object[len];
		int i = 0;
		for (Entry<Integer, Double> entry: map.entrySet()) {
			indices[i] = entry.getKey();
			times[i] = entry.getValue();
			i++;
		}
		return new MapEntryList(indices, times);
	}
	
	private TimestampSet(Entry<?,?>[] contents) {
		map = new HashMap<Integer, Double>();
		for (int i = 0; i < contents.length; i++) {
			// A key that is not an Integer or a value that is not a Double throws
			// ClassCastException.
			put((Integer)contents[i].getKey(), (Double)contents[i].getValue());
		}
	}
	
	private static class MapEntryImpl implements Map.Entry<Object,Object>
	{
		private Object index;
		private Object time;
		
		public MapEntryImpl(Integer index, Double time) {
			this.index = index;
			this.time = time;
		}
		public boolean equals(Object o) {
			return false;
		}
		public int hashCode() {
			// A null time hashes on the index alone.
			if (time == null) {
				return index.hashCode();
			}
			return index.hashCode() ^ time.hashCode();
		}
		public Object getKey() {
			return this.index;
		}
		public Object getValue() {
			return this.time;
		}
		public Object setValue(Object time) {
			final Object last = this.time;
			this.time = time;
			return last;
		}
		
	}
	
	private static class MapEntryList
	{
		private Object[] indices;
		private Object[] times;
		
		public MapEntryList(Object[] indices, Object[] times) {
			this.indices = indices;
			this.times = times;
		}
		
		public String toString() {
			return "MapEntryList("+ Arrays.toString(indices) + " -> " + Arrays.toString(times) + ")";
		}
	}
}
