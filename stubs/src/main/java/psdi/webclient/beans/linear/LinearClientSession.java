// Stand-in for the web UI framework's linear-asset session (psdi.webclient.beans.linear): the application record's linear data from the tables.
package psdi.webclient.beans.linear;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletException;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class LinearClientSession
{
	/** The lists along the record's asset: path id, object, and the attribute each element is labelled with. */
	private static final String[][] LISTS = { { "workorders", "WORKORDER", "WONUM" }, { "features", "ASSETFEATURE", "LABEL" } };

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

	/** The linear set's navigation links: none (no linear layer beans on the page). */
	public JSONObject getSetInfo(WebClientSession session) throws IOException
	{
		JSONObject info = new JSONObject();
		info.put("children", new JSONArray());
		return info;
	}

	/**
	 * The answer for a path of ids: "asset", the record's asset (its ASSETNUM) over the record's FROMMEASURE..TOMEASURE
	 * with its lists, deferred, titled by their objects' descriptions (maxobject); a list's id, one row per record of it on the asset (SITEID too), each with its element
	 * between its STARTMEASURE and ENDMEASURE. Empty without a record, for "reset" and for an unknown path.
	 */
	public JSONObject handleRequest(String[] tokens) throws MXException, IOException, ServletException
	{
		JSONObject answer = new JSONObject();
		AppInstance app = getCurrentApp();
		MboRemote record = app == null || app.getAppBean() == null ? null : app.getAppBean().getMbo();
		if (record == null || tokens == null || tokens.length == 0)
		{
			return answer;
		}
		JSONArray items = new JSONArray();
		if (tokens[0].equals("asset"))
		{
			answer.put("id", record.getString("ASSETNUM"));
			answer.put("startM", record.getDouble("FROMMEASURE"));
			answer.put("endM", record.getDouble("TOMEASURE"));
			for (String[] list : LISTS)
			{
				JSONObject item = new JSONObject();
				item.put("id", list[0]);
				MboSetRemote objects = MXServer.getMXServer().getMboSet("MAXOBJECT", record.getUserInfo());
				SqlFormat sqf = new SqlFormat("objectname = :1");
				sqf.setObject(1, "MAXOBJECT", "OBJECTNAME", list[1]);
				objects.setWhere(sqf.format());
				item.put("label", objects.getMbo(0) == null ? list[0] : objects.getMbo(0).getString("DESCRIPTION"));
				item.put("items", "deferred");
				items.add(item);
			}
		}
		for (String[] list : LISTS)
		{
			if (list[0].equals(tokens[tokens.length - 1]))
			{
				answer.put("attributeLabels", new JSONObject());
				MboSetRemote set = MXServer.getMXServer().getMboSet(list[1], record.getUserInfo());
				SqlFormat sqf = new SqlFormat("assetnum = :1 and siteid = :2 and startmeasure is not null");
				sqf.setObject(1, list[1], "ASSETNUM", record.getString("ASSETNUM"));
				sqf.setObject(2, list[1], "SITEID", record.getString("SITEID"));
				set.setWhere(sqf.format());
				set.setOrderBy("startmeasure");
				for (int i = 0; set.getMbo(i) != null; i++)
				{
					items.add(row(set.getMbo(i), list[2]));
				}
			}
		}
		if (!items.isEmpty())
		{
			answer.put("items", items);
		}
		return answer;
	}

	private static JSONObject row(MboRemote mbo, String labelAttribute) throws MXException, RemoteException
	{
		String id = String.valueOf(mbo.getUniqueIDValue());
		JSONObject element = new JSONObject();
		element.put("GRAPHICID", id);
		element.put("startM", mbo.getDouble("STARTMEASURE"));
		element.put("endM", mbo.isNull("ENDMEASURE") ? Double.NaN : mbo.getDouble("ENDMEASURE"));
		element.put("cssClass", "");
		element.put("elementLabel", mbo.getString(labelAttribute));
		element.put("elementTooltip", mbo.getString("DESCRIPTION"));
		JSONArray elements = new JSONArray();
		elements.add(element);
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("label", mbo.getString(labelAttribute) + " " + mbo.getString("DESCRIPTION"));
		row.put("elements", elements);
		return row;
	}
}
