// Stand-in for the web UI framework's controller helpers (psdi.webclient.system.controller): a message box is kept as a session warning.
package psdi.webclient.system.controller;

import psdi.util.MXApplicationException;

public class Utility
{
	public static void showMessageBox(WebClientEvent event, String group, String key, Object[] params)
	{
		if (event != null && event.getWebClientSession() != null)
			event.getWebClientSession().addWarning(new MXApplicationException(group, key, params));
	}

	// warnings shown to the user are kept on the session
	public static void addMXWarnings(psdi.webclient.system.session.WebClientSession session, psdi.util.MXException[] warnings)
	{
		if (session != null && warnings != null)
			for (psdi.util.MXException w : warnings)
				session.addWarning(w);
	}

	// an event sent to the page is queued on its session
	public static void sendEvent(WebClientEvent event)
	{
		if (event != null && event.getWebClientSession() != null)
			event.getWebClientSession().queueEvent(event);
	}
}
