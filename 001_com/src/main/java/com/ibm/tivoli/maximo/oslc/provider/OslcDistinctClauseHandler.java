/*
 * Collects the distinct non-null values of the attribute named by the distinct query parameter
 * across the request's set, in first-seen order.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.json.java.JSONArray;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The distinct values of an attribute (the "distinct" parameter) over the records of a request.
 */
public class OslcDistinctClauseHandler
{
	private final MboSetRemote mboSet;
	private final OslcRequest request;

	public OslcDistinctClauseHandler(MboSetRemote mboSet, OslcRequest request)
	{
		this.mboSet = mboSet;
		this.request = request;
	}

	public JSONArray toJSON() throws MXException, RemoteException
	{
		String attr = request.getQueryParam("distinct");
		// The linked set drops repeats but keeps order, so values A, B, A give [A, B].
		Set<String> values = new LinkedHashSet<String>();
		// A missing parameter ends the loop at once and yields an empty array. Otherwise records
		// are read by position until getMbo returns null.
		for (int i = 0; attr != null; i++) {
			MboRemote mbo = mboSet.getMbo(i);
			if (mbo == null)
				break;
			if (!mbo.isNull(attr))
				values.add(mbo.getString(attr));
		}
		JSONArray ja = new JSONArray();
		ja.addAll(values);
		return ja;
	}
}
