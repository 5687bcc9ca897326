package com.ibm.tivoli.maximo.skd.applet;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import psdi.util.MXSession;

/**
 * Fetches a reply object from the server for a request: a subclass names the request's address
 * (createUrl) and asks the server's service for the object through the client's session
 * (getRemoteObjectInstance). A fetch runs either in the caller's thread (fetchAndWait) or in its
 * own thread, the reply then being handed on the Swing event thread (fetch).
 */
public abstract class SerializedDataManager<RequestType, ReplyType>
{
	/** The client's session to the server; set by the window that hosts the managers. */
	private static MXSession session;

	public interface AsyncReply<T>
	{
		void onSuccess(T data);

		void onError(Throwable t);
	}

	/**
	 * Holds the keys of the requests in progress (see getHashKey). It is guarded by this manager's
	 * lock.
	 */
	private final Set<String> busy = new HashSet<String>();

	public static void setSession(MXSession s)
	{
		session = s;
	}

	public static MXSession getSession()
	{
		return session;
	}

	protected abstract String createUrl(RequestType args);

	protected abstract ReplyType getRemoteObjectInstance(MXSession session, RequestType args) throws Exception;

	protected String getHashKey(RequestType args)
	{
		// By default a request's address is its key, so two requests with the same address count
		// as one for isBusy.
		return createUrl(args);
	}

	/**
	 * fetch and fetchAndWait do not call this method; whoever fetches marks the request itself.
	 */
	protected synchronized void setBusy(RequestType args)
	{
		busy.add(getHashKey(args));
	}

	protected synchronized void clearBusy(RequestType args)
	{
		busy.remove(getHashKey(args));
	}

	/** Whether a fetch for this request is under way. */
	public synchronized boolean isBusy(RequestType args)
	{
		return busy.contains(getHashKey(args));
	}

	protected void log(String msg)
	{
		System.out.println(getClass().getSimpleName() + ": " + msg);
	}

	public ReplyType fetchAndWait(RequestType args) throws Exception
	{
		MXSession s = getSession();
		if (s == null)
		{
			// Fails before any log line or server call when setSession has not been called.
			throw new IllegalStateException("no session to the server for " + createUrl(args));
		}
		log("fetching " + createUrl(args));
		return getRemoteObjectInstance(s, args);
	}

	public void fetch(final RequestType args, final AsyncReply<ReplyType> reply)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Any Throwable reaches onError, including the IllegalStateException for a
					// missing session.
					final ReplyType data = fetchAndWait(args);
					// Both callbacks run on the Swing event thread, so they may update components.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							reply.onSuccess(data);
						}
					});
				}
				catch (final Throwable e)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							reply.onError(e);
						}
					});
				}
			}
		}, "fetch " + createUrl(args));
		// A daemon thread, so an unfinished fetch does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}
}
