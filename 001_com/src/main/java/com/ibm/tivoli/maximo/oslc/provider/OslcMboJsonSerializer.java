package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Map;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A resolved record that is not a member of the structure (a related record asked for by path),
 * written as JSON of its selected attributes.
 */
public class OslcMboJsonSerializer
{
	private final OslcRequest oslcRequest;
	private final Map<String, OslcResourceProperty> resourceProperties;

	public OslcMboJsonSerializer(OslcRequest oslcRequest, Map<String, OslcResourceProperty> resourceProperties)
	{
		this.oslcRequest = oslcRequest;
		this.resourceProperties = resourceProperties;
	}

	/** A serializer of the attributes a select expression names. */
	public OslcMboJsonSerializer(String selectExp, OslcRequest oslcRequest) throws MXException
	{
		// The select expression is parsed into the property map before any record is written.
		this(oslcRequest, OslcUtils.parseSelect(selectExp));
	}

	/** The selected attributes of a record into the JSON object. */
	public void serializeMbo(JSONObject o, MboRemote mbo, Object linkedCache) throws MXException, RemoteException
	{
		// Only explicitly named attributes are written; "*" adds nothing. Null values are left
		// out, keys are lower-cased and values are strings. With no properties the object is
		// unchanged.
		if (resourceProperties != null)
			for (String attr : resourceProperties.keySet())
				if (!attr.equals("*") && !mbo.isNull(attr))
					o.put(attr.toLowerCase(), mbo.getString(attr));
	}

	public OslcResourceResponse serializeResolvedResource(LocalURIResolver.ResolvedResource rr) throws MXException, RemoteException
	{
		JSONObject o = new JSONObject();
		MboRemote mbo = rr.getMbo();
		// With no record or no properties, the answer is "{}".
		if (mbo != null && resourceProperties != null)
			for (String attr : resourceProperties.keySet())
				if (!attr.equals("*") && !mbo.isNull(attr))
					o.put(attr.toLowerCase(), mbo.getString(attr));
		return new OslcResourceResponse(OslcUtils.jsonToBytes(o), "application/json", null);
	}
}
