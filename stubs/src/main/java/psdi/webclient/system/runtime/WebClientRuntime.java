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

	// the warnings' messages, one a line
	public static String createStatusText(psdi.util.MXException[] warnings, psdi.webclient.system.session.WebClientSession session)
	{
		StringBuilder text = new StringBuilder();
		if (warnings != null)
			for (psdi.util.MXException w : warnings)
				text.append(text.length() == 0 ? "" : "\n").append(w.getMessage());
		return text.toString();
	}

	// the server's address as the request names it, with its context path
	public static String getMaximoRequestContextURL(javax.servlet.http.HttpServletRequest request)
	{
		if (request == null)
			return "";
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
	}

	// null or empty text; the runtime; licence keys (no licence is installed here: always refused)
	private static final WebClientRuntime RUNTIME = new WebClientRuntime();

	public static boolean isNull(String value)
	{
		return value == null || value.trim().isEmpty();
	}

	public static WebClientRuntime getWebClientRuntime()
	{
		return RUNTIME;
	}

	public boolean hasLicenseAccess(String licenseKey)
	{
		return false;
	}

	// an event of the type, for the target, queued on the session
	public static void sendEvent(psdi.webclient.system.session.WebClientSession session, String targetId, String type, Object value)
	{
		if (session != null)
			session.queueEvent(new WebClientEvent(type, targetId, value, session));
	}
}
