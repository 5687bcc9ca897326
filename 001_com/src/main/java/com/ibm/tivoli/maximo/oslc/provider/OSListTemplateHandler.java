package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The list template of a structure (lt=1): its name and the attributes a list shows (none defined here).
 */
public class OSListTemplateHandler
{
	public OslcResourceResponse generateListTemplate(String osName, OslcRequest request, MboSetRemote mboSet) throws MXException, RemoteException
	{
		JSONObject o = new JSONObject();
		o.put("osname", osName);
		o.put("attributes", new com.ibm.json.java.JSONArray());
		return new OslcResourceResponse(OslcUtils.jsonToBytes(o), "application/json", null);
	}
}
