/*
 * Lists the name of every REST system action as a JSON array and can wrap it as a response. The
 * list is the same whatever resource or record is given.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The system actions a resource allows (restsysaction rows).
 */
public class OslcActionsMetaProvider
{
	private final String osName;
	private final OslcRequest oslcRequest;
	private final MboRemote mbo;

	public OslcActionsMetaProvider(String osName, OslcRequest oslcRequest, MboRemote mbo)
	{
		this.osName = osName;
		this.oslcRequest = oslcRequest;
		this.mbo = mbo;
	}

	public JSONArray getAllowedActionsJSON() throws MXException, RemoteException
	{
		JSONArray ja = new JSONArray();
		// Names come from the key set of the system action cache, in that map's iteration order.
		for (String name : RESTSysActionCache.getInstance().getAllActions().keySet())
			ja.add(name);
		return ja;
	}

	public OslcResourceResponse getAllowedActionsList() throws MXException, RemoteException
	{
		JSONObject o = new JSONObject();
		// The body is an object with one key, for example {"allowedactions":["a","b"]}, sent as
		// application/json.
		o.put("allowedactions", getAllowedActionsJSON());
		return new OslcResourceResponse(OslcUtils.jsonToBytes(o), "application/json", null);
	}
}
