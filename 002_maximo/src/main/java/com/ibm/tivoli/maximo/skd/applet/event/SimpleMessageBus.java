/*
 * Delivers messages by name through one shared instance: registerListener files a handler under a
 * message id with a flag for the Swing event thread, removeListener drops it, and postMessage
 * calls each handler filed under that id. The handler map is guarded by the instance's lock, but
 * handlers run outside it on a copied list.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Hands messages posted under a name to the handlers registered for that name, either at once on
 * the posting thread or later on the Swing event thread.
 */
public class SimpleMessageBus
{
	public interface MessageHandler
	{
		void handleMessage(String msgId, Object... args);
	}

	private static final SimpleMessageBus instance = new SimpleMessageBus();

	private final Map<String, List<Registration>> handlers = new HashMap<String, List<Registration>>();

	private static class Registration
	{
		final MessageHandler handler;
		final boolean onSwingThread;

		Registration(MessageHandler handler, boolean onSwingThread)
		{
			this.handler = handler;
			this.onSwingThread = onSwingThread;
		}
	}

	public static SimpleMessageBus getInstance()
	{
		return instance;
	}

	/**
	 * A handler registered twice under the same id is filed twice, so it is called twice per
	 * message.
	 */
	public synchronized void registerListener(String msgId, MessageHandler handler, boolean onSwingThread)
	{
		List<Registration> list = handlers.get(msgId);
		if (list == null)
		{
			list = new ArrayList<Registration>();
			handlers.put(msgId, list);
		}
		list.add(new Registration(handler, onSwingThread));
	}

	public synchronized void removeListener(String msgId, MessageHandler handler)
	{
		List<Registration> list = handlers.get(msgId);
		if (list != null)
		{
			// Walking backwards keeps the indices valid while removing. Every registration of the
			// handler goes, matched by identity, and an emptied list stays in the map.
			for (int i = list.size() - 1; i >= 0; i--)
			{
				if (list.get(i).handler == handler)
				{
					list.remove(i);
				}
			}
		}
	}

	public void postMessage(final String msgId, final Object... args)
	{
		List<Registration> list;
		synchronized (this)
		{
			List<Registration> l = handlers.get(msgId);
			if (l == null)
			{
				return;
			}
			// The copy lets handlers register or remove listeners while this loop runs.
			list = new ArrayList<Registration>(l);
		}
		for (final Registration r : list)
		{
			// When posted from the event thread, a Swing-thread handler runs at once. Otherwise it
			// is queued and runs after postMessage returns.
			if (r.onSwingThread && !SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						r.handler.handleMessage(msgId, args);
					}
				});
			}
			else
			{
				r.handler.handleMessage(msgId, args);
			}
		}
	}
}
