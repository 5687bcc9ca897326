package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.util.HashMap;
import java.util.Map;

import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;

import psdi.security.UserInfo;

/**
 * A request to a bus resource: the user it runs as, whether the answer is lean JSON, and its
 * where filter (oslc.where terms name="v1","v2" joined by " and ", each name with its values).
 */
public class BusRequest
{
	/**
	 * The user can be changed after construction, unlike the other fields.
	 */
	private UserInfo userInfo;
	private final boolean leanJson;
	private final Map<String, String[]> where = new HashMap<String, String[]>();

	public BusRequest(OslcRequest request)
	{
		this(request.getUserInfo(), request.isLeanJSON(), request.getQueryParam("oslc.where"));
	}

	public BusRequest(UserInfo userInfo, boolean leanJson, String oslcWhere)
	{
		this.userInfo = userInfo;
		this.leanJson = leanJson;
		if (oslcWhere != null)
		{
			// The where text is split on "and" between spaces in any case. status="ok","warn" and
			// host="a" gives status [ok, warn] and host [a].
			for (String term : oslcWhere.split("(?i)\\s+and\\s+"))
			{
				int eq = term.indexOf('=');
				// Terms without '=', or with an empty name, are skipped.
				if (eq <= 0)
					continue;
				String[] values = term.substring(eq + 1).trim().split("\\s*,\\s*");
				for (int i = 0; i < values.length; i++)
					values[i] = values[i].replaceAll("^\"|\"$", "");
				where.put(term.substring(0, eq).trim(), values);
			}
		}
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public boolean isLeanJson()
	{
		return leanJson;
	}

	public Map<String, String[]> getWhere()
	{
		return where;
	}
}
