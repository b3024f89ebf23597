package com.raldemex.util.concurrent;

/**
 * Something whose work can be cancelled.
 */
public interface Cancellable
{
	/** Requests cancellation. */
	void cancel();

	/** @return true once cancellation was requested. */
	boolean isCancelled();
}
