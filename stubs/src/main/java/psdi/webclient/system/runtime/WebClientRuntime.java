// Stand-in for the web UI framework's runtime helpers (psdi.webclient.system.runtime).
package psdi.webclient.system.runtime;

import psdi.webclient.system.controller.WebClientEvent;

public class WebClientRuntime
{
	public static String replaceString(String source, String find, String replace)
	{
		return source == null ? null : source.replace(find, replace);
	}

	/** Hands the event to its session's queue. */
	public static void sendEvent(WebClientEvent event)
	{
		if (event.getWebClientSession() != null)
		{
			event.getWebClientSession().queueEvent(event);
		}
	}
}
