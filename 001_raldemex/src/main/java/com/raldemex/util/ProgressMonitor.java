package com.raldemex.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the progress of a task made of sub-tasks towards a final value, and tells its
 * listeners. Starting a sub-task completes the one before it; the percentage is
 * 100 * completed / final value (0 while the progress is indeterminate).
 */
public class ProgressMonitor
{
	/** Told of each change of the current sub-task or the percentage. */
	public interface ProgressListener
	{
		void progressChanged(String currentTask, int percentComplete, boolean isComplete);
	}

	private final double finalValue;
	private final boolean determinate;
	private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();
	private double done;
	private double currentIncrement;
	private String currentTask;

	public ProgressMonitor(double finalValue, boolean determinate)
	{
		this.finalValue = finalValue;
		this.determinate = determinate;
	}

	public void addProgressListener(ProgressListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Completes the current sub-task and starts the next, which adds increment when it completes.
	 */
	public void startTask(String task, double increment)
	{
		synchronized (this) {
			done += currentIncrement;
			currentIncrement = increment;
			currentTask = task;
		}
		fire(task, getPercentComplete(), false);
	}

	/** The current sub-task was not completed: it will add nothing. */
	public void resetTask()
	{
		synchronized (this) {
			currentIncrement = 0;
		}
		fire(getCurrentTask(), getPercentComplete(), false);
	}

	public synchronized String getCurrentTask()
	{
		return currentTask;
	}

	public void finish(String text)
	{
		finish(text, false);
	}

	/** Reports the task complete, with a final text; error tells whether it failed. */
	public void finish(String text, boolean error)
	{
		synchronized (this) {
			done = finalValue;
			currentIncrement = 0;
			currentTask = text;
		}
		fire(text, 100, true);
	}

	private synchronized int getPercentComplete()
	{
		if (!determinate || finalValue <= 0) return 0;
		return (int) Math.min(100, 100 * done / finalValue);
	}

	private void fire(String task, int percent, boolean complete)
	{
		for (ProgressListener listener : listeners) listener.progressChanged(task, percent, complete);
	}
}
