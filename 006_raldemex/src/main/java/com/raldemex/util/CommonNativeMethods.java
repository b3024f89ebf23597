package com.raldemex.util;

import java.time.Instant;

/**
 * Timing calls, in plain Java.
 */
public class CommonNativeMethods
{
	/** @return the current time in microseconds since the epoch. */
	public static double getMicroTime()
	{
		Instant now = Instant.now();
		return now.getEpochSecond() * 1e6 + now.getNano() / 1e3;
	}
}
