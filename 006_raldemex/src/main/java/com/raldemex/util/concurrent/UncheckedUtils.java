package com.raldemex.util.concurrent;

/**
 * Blocking calls that do not throw InterruptedException.
 */
public class UncheckedUtils
{
	/**
	 * Waits up to millis for the thread to die. If interrupted, the interrupt status is set again.
	 * @return true if the thread has finished, false on timeout or interrupt.
	 */
	public static boolean join(Thread t, long millis)
	{
		try {
			t.join(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return !t.isAlive();
	}
}
