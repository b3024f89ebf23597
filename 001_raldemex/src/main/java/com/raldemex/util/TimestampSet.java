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
 * Map from a timestamp index to a time in microseconds. Each component that takes timestamps owns
 * a fixed index range, listed below; the ranges leave gaps, e.g. 2000-2999 belongs to none.
 */
public class TimestampSet implements Iterable<Map.Entry<Integer, Double>>, Map<Integer, Double>
{
	//	The min and max indices of the timestamps taken by the IAF.
	//	<b>Downstream timeline indices :</b>
	//<dl>
	//			<dt>transport</dt>		<dd>	1000 - 1249</dd>
	//			<dt>decoder</dt>		<dd>	1250 - 1499</dd>
	//			<dt>mapper</dt>			<dd>	1500 - 1749</dd>
	//			<dt>raldemex</dt>			<dd>	1750 - 1999</dd>
	//</dl>
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MIN	= 1000;
	/**
	 * Each IAF stage owns 250 indices, with its entry at the start and its exit at the end, e.g.
	 * transport 1000-1249.
	 */
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_TRANSPORT_ENTRY = (int)AP_TIMESTAMP_DOWNSTREAM_IAF_MIN;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_TRANSPORT_EXIT = 1249;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_DECODER_ENTRY = 1250;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_DECODER_EXIT = 1499;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAPPER_ENTRY = 1500;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAPPER_EXIT = 1749;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_RALDEMEX_ENTRY = 1750;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_RALDEMEX_EXIT = 1999;
	public static final int AP_TIMESTAMP_DOWNSTREAM_IAF_MAX = 1999;

	//	The min and max indices of the timestamps taken by the Sender
	public static final int AP_TIMESTAMP_DOWNSTREAM_SENDER_MIN	= 3000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_SENDER_MAX	= 3999;

	//	The min and max indices of the timestamps taken by the Correlator, before, during and after processing.
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_MIN = 5000;
	/**
	 * Correlator input and output get 100 indices each; the other correlator sub-ranges get 200.
	 */
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_INPUT_MIN = 5000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_INPUT_MAX = 5099;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_SERVICE_MONITOR_MIN = 5100;		// For use with service monitor timestamps.
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_SERVICE_MONITOR_MAX = 5299;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED1_MIN = 5300;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED1_MAX = 5499;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED2_MIN = 5500;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_RESERVED2_MAX = 5699;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_APPLICATION_MIN = 5700;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_APPLICATION_MAX = 5899;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_OUTPUT_MIN  = 5900;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_OUTPUT_MAX	= 5999;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CORRELATOR_MAX			= 5999;

	//	The min and max indices of the timestamps taken by the Merger
	public static final int AP_TIMESTAMP_DOWNSTREAM_MERGER_MIN = 7000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_MERGE_MAX = 7999;

	//	The min and max indices of the timestamps taken by the client
	public static final int AP_TIMESTAMP_DOWNSTREAM_CLIENT_MIN = 9000;
	public static final int AP_TIMESTAMP_DOWNSTREAM_CLIENT_MAX = 9999;

	//	The min and max indices of the timestamps taken by the client on the return trip.
	public static final int AP_TIMESTAMP_UPSTREAM_CLIENT_MIN	= 11000;
	public static final int AP_TIMESTAMP_UPSTREAM_CLIENT_MAX	= 11999;

	//	The min and max indices of the timestamps taken by the Sender on the return trip.
	public static final int AP_TIMESTAMP_UPSTREAM_SENDER_MIN	= 13000;
	public static final int AP_TIMESTAMP_UPSTREAM_SENDER_MAX	= 13999;

	//	The min and max indices of the timestamps taken by the Correlator on upstream
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_MIN = 15000;
	/**
	 * The middle sub-ranges run in the reverse of the downstream order: application sits next to
	 * input and service monitor next to output.
	 */
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_INPUT_MIN = 15000;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_INPUT_MAX = 15099;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_APPLICATION_MIN = 15100;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_APPLICATION_MAX = 15299;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED2_MIN = 15300;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED2_MAX = 15499;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED1_MIN = 15500;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_RESERVED1_MAX = 15699;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_SERVICE_MONITOR_MIN = 15700;		// For use with service monitor timestamps.
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_SERVICE_MONITOR_MAX = 15899;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_OUTPUT_MIN = 15900;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_OUTPUT_MAX	= 15999;
	public static final int AP_TIMESTAMP_UPSTREAM_CORRELATOR_MAX = 15999;

	// The min and max indices of the timestamps taken by the Merger on upstream
	public static final int AP_TIMESTAMP_UPSTREAM_MERGER_MIN = 17000;
	public static final int AP_TIMESTAMP_UPSTREAM_MERGER_MAX = 17999;

	//	The min and max indices of the timestamps taken by the IAF in the return trip
	//	Upstream timestamps
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_MIN = 19000;
	/**
	 * Upstream IAF stages run in the reverse of the downstream order: raldemex first, transport last.
	 */
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_RALDEMEX_ENTRY = (int)AP_TIMESTAMP_UPSTREAM_IAF_MIN;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_RALDEMEX_EXIT = 19249;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_MAPPER_ENTRY = 19250;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_MAPPER_EXIT = 19499;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_ENCODER_ENTRY = 19500;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_ENCODER_EXIT = 19749;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_TRANSPORT_ENTRY = 19750;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_TRANSPORT_EXIT = 19999;
	public static final int AP_TIMESTAMP_UPSTREAM_IAF_MAX = 19999;

	// The real body of the code - a map between an integer which is a timestamp
	// index and a double, which is a microtime.
	protected final Map<Integer, Double> map;

	private static final Logger logger = Logger.getLogger(TimestampSet.class);

	public TimestampSet()
	{
		map = new HashMap<Integer, Double>();
	}

	private TimestampSet(Map<Integer, Double> m)
	{
		// Copies the given map into a new HashMap, so later changes to m do not reach this set.
		this.map = new HashMap<Integer, Double>(m);
	}

	public int size()
	{
		return map.size();
	}

	public void addNow(Integer index) throws TimestampSetException
	{
		Double old = put(index, getMicroTime());
		if (null != old)
		{
			logger.warn("Ignoring timestamp addition (" + index + "), timestamp already exists");
			// put has already overwritten the entry, so the earlier time is written back; the
			// first timestamp recorded for an index always wins.
			put(index, old);
		}
	}

	public void addTime(Integer index, Double theTime) throws TimestampSetException
	{
		Double old = put(index, theTime);
		if (null != old)
		{
			logger.warn("Ignoring timestamp addition (" + index + "), timestamp already exists");
			// As in addNow, the existing time is restored, so a second addTime for the same index
			// leaves the first value in place.
			put(index, old);
		}
	}

	/**
	 * Overwrites unconditionally, unlike addTime, which keeps an existing value.
	 */
	public void replace(Integer index, Double newTime) throws TimestampSetException
	{
		put(index, newTime);
	}

	public void replaceWithNow(Integer index) throws TimestampSetException
	{
		put(index, getMicroTime());
	}

	public Double findTime(Integer index)
	{
		return map.get(index);
	}

	public Double findTimeAndRemove(Integer index) 
	{
	    return map.remove(index);
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder("{");
		List<Integer> indices = new ArrayList<Integer>(keySet());
		// Sorted so the output does not depend on HashMap order, e.g. {"1000":"5.0",
		// "1250":"7.0"}.
		Collections.sort(indices);
		for (Integer index : indices)
		{
			buf.append('"');
			buf.append(index);
			buf.append('"');
			
			buf.append(':');

			Double time = map.get(index);
			if (time==null) buf.append("null");
			else 
			{
				buf.append('"');
				buf.append(time);
				buf.append('"');
			}
			buf.append(", ");
		}
		// Drops the trailing ", " only when an entry was written: "{" alone has length 1, so an
		// empty set prints as {}.
		if (buf.length() >= 3) buf.setLength(buf.length()-2);
		buf.append('}');
		return buf.toString();
	}

	public boolean equals(Object o)
	{
		return o == this || (o instanceof Map && map.equals(o));
	}

	public int hashCode()
	{
		return map.hashCode();
	}

	public Iterator<Map.Entry<Integer, Double>> iterator()
	{
		return map.entrySet().iterator();
	}

	/**
	 * A null index is rejected here; a null time is stored, and toString prints it unquoted as
	 * null.
	 */
	public Double put(Integer index, Double time) throws TimestampSetException {
		if (index == null) throw new TimestampSetException("null index specified");
		return map.put(index, time);
	}

	public Set<Entry<Integer, Double>> entrySet()
	{
		return map.entrySet();
	}

	public Set<Integer> keySet()
	{
		return map.keySet();
	}

	public void clear()
	{
		map.clear();
	}

	public boolean containsKey(Object index)
	{
		return map.containsKey(index);
	}

	public boolean containsValue(Object time)
	{
		return map.containsValue(time);
	}

	public Double get(Object index)
	{
		return map.get(index);
	}

	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	public void putAll(Map<? extends Integer, ? extends Double> m)
	{
		map.putAll(m);
	}

	public Double remove(Object index)
	{
	    return map.remove(index);	
	}

	public Collection<Double> values()
	{
		return map.values();
	}

	/**
	 * Returns the current system time in microseconds.
	 * @return The current system time in microseconds.
	 */
	public static double getMicroTime() {
		return CommonNativeMethods.getMicroTime();
	}

	private static class MapEntryImpl implements Map.Entry<Object, Object>
	{
		private Object index, time;

		public MapEntryImpl(Integer index, Double time)
		{
			this.index=index;
			this.time=time;
		}

		@Override
		public boolean equals(Object o)
		{
			return false;
		}

		@Override
		public int hashCode()
		{
			// Key hash XOR value hash, as Map.Entry defines it; a null time leaves only the key
			// hash.
			if (time==null) return index.hashCode();
			return index.hashCode() ^ time.hashCode();
		}

		public Object getKey()
		{
			return index;
		}

		public Object getValue()
		{
			return time;
		}

		public Object setValue(Object time)
		{
			Object last = this.time;
			this.time=time;
			return last;
		}
	}

	private static class MapEntryList
	{
		private Object[] indices, times;

		public MapEntryList(Object[] indices, Object[] times)
		{
			this.indices=indices;
			this.times=times;
		}

		@Override public String toString() {
			return "MapEntryList(" + Arrays.toString(indices) + " -> " + Arrays.toString(times) + ")";
		}
	}

	private MapEntryList getMapEntryArray()
	{
		// Key and time are written at the same position i, so indices[i] and times[i] form one
		// entry; both arrays have the map's size.
		int len = map.size();
		Object[] indices = new Object[len];
		Object[] times = new Object[len];
		int i=0;
		for (Map.Entry<Integer,Double> entry : this.map.entrySet()) {
			indices[i] = entry.getKey();
			times[i++] = entry.getValue();
		}
		return new MapEntryList(indices, times);
	}

	private TimestampSet(Map.Entry<?, ?>[] contents)
	{
		map = new HashMap<Integer,Double>();
		// Each key must be an Integer and each value a Double, or the cast throws
		// ClassCastException; a null key makes put throw.
		for (int i = 0; i<contents.length; ++i)
			this.put((Integer)contents[i].getKey(), (Double)contents[i].getValue());
	}
}
