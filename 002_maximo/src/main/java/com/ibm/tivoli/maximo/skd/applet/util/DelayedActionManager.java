package com.ibm.tivoli.maximo.skd.applet.util;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs an action once a burst of requests has settled: each execute() restarts the delay; when it
 * runs out, doInBackground() runs off the UI thread and its result is handed to runOnUI() on the UI
 * thread.
 */
public abstract class DelayedActionManager<T>
{
	private final Timer timer;

	public DelayedActionManager(long delayMillis)
	{
		// The timer fires on the Swing event thread, so fire() only starts a worker and returns.
		timer = new Timer((int) delayMillis, e -> fire());
		// Without this the timer would run the action again after every further delay.
		timer.setRepeats(false);
	}

	/** Asks for the action; requests within the delay of each other give one run. */
	public void execute()
	{
		timer.restart();
	}

	private void fire()
	{
		// Each firing gets its own thread, so runs from separate bursts can overlap.
		Thread t = new Thread(() -> {
			try
			{
				final T value = doInBackground();
				// runOnUI is reached only when doInBackground returned; an exception is logged and
				// runOnUI is skipped.
				SwingUtilities.invokeLater(() -> runOnUI(value));
			}
			catch (Exception e)
			{
				Log.e("Delayed action failed", e);
			}
		}, "DelayedAction");
		// A daemon worker does not keep the JVM alive at exit.
		t.setDaemon(true);
		t.start();
	}

	protected abstract T doInBackground() throws Exception;

	protected abstract void runOnUI(T value);
}
