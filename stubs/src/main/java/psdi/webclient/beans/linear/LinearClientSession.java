// Stand-in for the web UI framework's linear-asset session (psdi.webclient.beans.linear): no linear layers, no linear service answers.
package psdi.webclient.beans.linear;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletException;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class LinearClientSession
{
	private static final Map<WebClientSession, LinearClientSession> SESSIONS = new WeakHashMap<WebClientSession, LinearClientSession>();

	private final WebClientSession wcs;

	private LinearClientSession(WebClientSession wcs)
	{
		this.wcs = wcs;
	}

	/** The linear session of a user's web session (one per session). */
	public static synchronized LinearClientSession getInstance(WebClientSession wcs)
	{
		LinearClientSession s = SESSIONS.get(wcs);
		if (s == null)
		{
			s = new LinearClientSession(wcs);
			SESSIONS.put(wcs, s);
		}
		return s;
	}

	public AppInstance getCurrentApp()
	{
		return wcs.getCurrentApp();
	}

	/** The linear set's navigation links: none. */
	public JSONObject getSetInfo(WebClientSession session) throws IOException
	{
		JSONObject info = new JSONObject();
		info.put("children", new JSONArray());
		return info;
	}

	/** The answer of the linear service for a path of ids: empty (no linear service here). */
	public JSONObject handleRequest(String[] tokens) throws MXException, IOException, ServletException
	{
		return new JSONObject();
	}
}
