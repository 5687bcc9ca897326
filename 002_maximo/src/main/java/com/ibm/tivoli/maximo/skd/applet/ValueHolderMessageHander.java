package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;

/**
 * Holds the value of the one reply message it waits for: the message's first argument, as text.
 * get returns null when no reply came within the timeout.
 */
public class ValueHolderMessageHander implements SimpleMessageBus.MessageHandler
{
	private String value;

	private boolean received;

	public synchronized void handleMessage(String msgId, Object... args)
	{
		// Only the first argument counts. No arguments, or a null first argument, store null, so a
		// null from get may also mean a reply without a value.
		value = args == null || args.length == 0 || args[0] == null ? null : String.valueOf(args[0]);
		// The flag is never cleared, so a later message overwrites the value and get returns at
		// once.
		received = true;
		notifyAll();
	}

	public synchronized String get(long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		// Loops against spurious wake-ups. The deadline is fixed, so the whole wait lasts at most
		// timeout ms.
		while (!received)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				return null;
			}
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag for the caller and returns null, as on a timeout.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}
}
